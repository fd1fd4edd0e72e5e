/*
 * Runnable that calls stopMirror on the receiver's controller, so a stop can run off-thread.
 */
package com.hpplay.mirr;

class CastStopTask implements Runnable {

    final MessageEventReceiver receiver;

    CastStopTask(MessageEventReceiver receiver1) {
        receiver = receiver1;
    }

    @Override
    public void run() {
        receiver.mirror.stopMirror();
    }
}
