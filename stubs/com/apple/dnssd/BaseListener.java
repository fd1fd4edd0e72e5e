// Stand-in for the DNS-SD Java API of the embedded mDNS responder.
package com.apple.dnssd;

/**
 * What every DNS-SD listener hears when its operation fails.
 */
public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
