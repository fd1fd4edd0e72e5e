// Stand-in for the host's HTTP library: a request setting that this stand-in keeps but does not use.
package com.yy.mobile.http;

public class DefaultRequestOption {
}
