// Stand-in for the DNS-SD Java API of the embedded mDNS responder.
package com.apple.dnssd;

public class DNSSDException extends Exception {
    public DNSSDException(String message) {
        super(message);
    }
}
