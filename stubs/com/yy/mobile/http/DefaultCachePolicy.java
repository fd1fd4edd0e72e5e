// Stand-in for the host's HTTP library: serves the cached response when there is one.
package com.yy.mobile.http;

public class DefaultCachePolicy implements CachePolicy {
    @Override
    public Cache.Entry resolveEntry(Request request, Cache.Entry cachedEntry) {
        return cachedEntry;
    }
}
