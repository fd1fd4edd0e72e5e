// Stand-in for the host's HTTP library: request headers by name.
package com.yy.mobile.http;

import java.util.HashMap;

public class HttpHeaders extends HashMap<String, String> {
}
