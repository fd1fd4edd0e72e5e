/*
 * Android Handler that logs each message's what code under the ScreenCast tag, then passes the
 * message to the default Handler handling.
 */
package com.hpplay.mirr.mirr;

import android.os.Handler;
import android.os.Message;

import com.hpplay.util.Logger2;

class MessageLogHandler extends Handler {
    final MirrorSession encoder;

    MessageLogHandler(MirrorSession encoder) {
        this.encoder = encoder;
    }

    public void handleMessage(Message msg) {
        Logger2.debug("ScreenCast", "Message:" + msg.what);
        super.handleMessage(msg);
    }
}
