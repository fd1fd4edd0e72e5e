// Stand-in for the host app's NetworkUtils helper: the operations of NetworkUtil.
package com.yy.mobile.util;

public class NetworkUtils extends NetworkUtil {
}
