// Stand-in for the host's HTTP library: chooses a cached response for a request.
package com.yy.mobile.http;

public interface CachePolicy {
    Cache.Entry resolveEntry(Request request, Cache.Entry cachedEntry);
}
