/*
 * Receives a URL string as text and wraps it in a MirrorUrlTask, which sets up the mirror stream
 * from it.
 */
package com.hpplay.mirr.mirr;

import com.hpplay.callback.TextCallback;

class MirrorUrlCallback implements TextCallback {

    final MirrorSession encoder;
 
    MirrorUrlCallback(MirrorSession encoder) {
        this.encoder = encoder;
    }

    @Override
    public void onTextReceived(String data) {
        new MirrorUrlTask(this, null, 0, data);
    }
}
