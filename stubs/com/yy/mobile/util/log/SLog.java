// Stand-in for the host app's SLog log helper: the same operations as Logger2.
package com.yy.mobile.util.log;

public class SLog extends Logger2 {
}
