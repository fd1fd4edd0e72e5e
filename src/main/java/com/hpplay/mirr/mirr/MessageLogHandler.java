package com.hpplay.mirr.mirr;

import android.os.Handler;
import android.os.Message;

import com.hpplay.util.Logger;

class MessageLogHandler extends Handler {
    final MirrorSession encoder;

    MessageLogHandler(MirrorSession encoder) {
        this.encoder = encoder;
    }

    public void handleMessage(Message msg) {
        Logger.debug("ScreenCast", "Message:" + msg.what);
        super.handleMessage(msg);
    }
}
