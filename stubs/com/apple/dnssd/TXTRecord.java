// Stand-in for the DNS-SD Java API of the embedded mDNS responder.
package com.apple.dnssd;

import java.nio.charset.Charset;

/**
 * A DNS TXT record in its wire form: entries of one length byte and "key=value".
 */
public class TXTRecord {
    private final byte[] raw;

    public TXTRecord(byte[] raw) {
        this.raw = raw;
    }

    /**
     * The value of the index-th entry (from 0), or null when the record has no such entry or the
     * entry has no value.
     */
    public String getValueAsString(int index) {
        int pos = 0;
        for (int i = 0; pos < raw.length; i++) {
            int len = raw[pos] & 0xff;
            if (i == index) {
                String entry = new String(raw, pos + 1, len, Charset.forName("UTF-8"));
                int eq = entry.indexOf('=');
                return eq < 0 ? null : entry.substring(eq + 1);
            }
            pos += len + 1;
        }
        return null;
    }
}
