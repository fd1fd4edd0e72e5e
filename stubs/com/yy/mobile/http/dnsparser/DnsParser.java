// Stand-in for the host's HTTP library: resolves the host of a URL.
package com.yy.mobile.http.dnsparser;

import android.net.Uri;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsParser {
    /** The address of the URL's host, or "" when it does not resolve. */
    public static String resolveHost(String url) {
        try {
            return InetAddress.getByName(Uri.parse(url).getHost()).getHostAddress();
        } catch (UnknownHostException | RuntimeException e) {
            return "";
        }
    }
}
