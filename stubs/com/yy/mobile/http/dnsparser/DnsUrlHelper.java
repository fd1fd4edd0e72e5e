// Stand-in for the host's HTTP library: a URL with the address its host resolves to, for logs.
package com.yy.mobile.http.dnsparser;

public class DnsUrlHelper {
    public static String formatUrl(String url) {
        return url + " (" + DnsParser.resolveHost(url) + ")";
    }
}
