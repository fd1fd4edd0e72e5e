// Stand-in for the host's HTTP library: carries a URL inside another URL's parameter.
package com.yy.mobile.http.httpsparser;

import android.net.Uri;

public class UrlCodec {
    public static String encode(String url) {
        return Uri.encode(url);
    }

    /** The URL that encode carried, or url itself when it was not encoded. */
    public static String normalize(String url) {
        return url == null ? null : Uri.decode(url);
    }
}
