package com.hpplay.device;

import com.hpplay.util.Logger2;

/**
 * The embedded responder failed: after a second the browse is started again.
 */
class ErrorRetryTask implements Runnable {
    final EmbeddedListener listener;

    ErrorRetryTask(EmbeddedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            return;
        }
        Logger2.log("HpplayCastDeviceDiscovery", "EmbededMDNS retry");
        listener.discovery.doBrowse();
    }
}
