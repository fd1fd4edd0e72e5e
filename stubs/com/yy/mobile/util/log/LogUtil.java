// Stand-in for the host app's LogUtil log helper: the same operations as Logger2.
package com.yy.mobile.util.log;

public class LogUtil extends Logger2 {
}
