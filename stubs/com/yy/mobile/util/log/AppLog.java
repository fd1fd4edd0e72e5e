// Stand-in for the host app's AppLog log helper: the same operations as Logger2.
package com.yy.mobile.util.log;

public class AppLog extends Logger2 {
}
