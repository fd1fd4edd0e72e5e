/*
 * Receives text from a TextCallback source and wraps it in a MirrorStartTask, which hands it to
 * the session's replayAuthorization.
 */
package com.hpplay.mirr.mirr;

import com.hpplay.callback.TextCallback;

class MirrorStartCallback implements TextCallback {

    final MirrorSession encoder;
 
 
    MirrorStartCallback(MirrorSession encoder) {
        this.encoder = encoder;
    }
 
    @Override
    public void onTextReceived(String data) {
        new MirrorStartTask(this, null, 0, data);
    }
	

}
