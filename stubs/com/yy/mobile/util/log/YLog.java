// Stand-in for the host app's YLog log helper: the same operations as Logger2.
package com.yy.mobile.util.log;

public class YLog extends Logger2 {
}
