// Stand-in for the DNS-SD Java API of the embedded mDNS responder.
package com.apple.dnssd;

public interface ResolveListener extends BaseListener {
    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, TXTRecord txtRecord);
}
