// Stand-in for the host app's ParseUtil helper: the number parsing of StringUtil.
package com.yy.mobile.util;

public class ParseUtil extends StringUtil {
}
