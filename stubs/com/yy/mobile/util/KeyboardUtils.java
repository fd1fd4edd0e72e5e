// Stand-in for the host app's KeyboardUtils helper: the operations of KeyboardUtil.
package com.yy.mobile.util;

public class KeyboardUtils extends KeyboardUtil {
}
