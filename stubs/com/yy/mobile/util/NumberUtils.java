// Stand-in for the host app's NumberUtils helper: the number parsing of StringUtil.
package com.yy.mobile.util;

public class NumberUtils extends StringUtil {
}
