// Stand-in for the host app's Logger log helper: the same operations as Logger2.
package com.yy.mobile.util.log;

public class Logger extends Logger2 {
}
