/*
 * Thread whose run calls the session's startDisplayThread, so that work runs on this thread once
 * it is started.
 */
package com.hpplay.mirr.mirr;

class MirrorWorkerThread extends Thread {
	final MirrorSession encoder;
	 
	MirrorWorkerThread(MirrorSession encoder) {
		super();
		this.encoder = encoder;
	}
 
	public void run() {
		encoder.startDisplayThread();
	}

}
