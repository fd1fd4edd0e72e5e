// Stand-in for the host app's BlankUtil helper: the checks of StringUtils.
package com.yy.mobile.util;

public class BlankUtil extends StringUtils {
}
