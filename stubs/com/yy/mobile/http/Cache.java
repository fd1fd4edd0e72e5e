// Stand-in for the host's HTTP library: the response cache (this stand-in caches nothing).
package com.yy.mobile.http;

public interface Cache {
    class Entry {
    }
}
