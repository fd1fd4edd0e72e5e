// Stand-in for the DNS-SD Java API of the embedded mDNS responder.
package com.apple.dnssd;

/**
 * A running browse, resolve or query.
 */
public class DNSSDService {
    volatile boolean stopped;

    public void stop() {
        stopped = true;
    }
}
