// Stand-in for the host app's TextUtil helper: the checks of StringUtils.
package com.yy.mobile.util;

public class TextUtil extends StringUtils {
}
