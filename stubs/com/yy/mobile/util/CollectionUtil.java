// Stand-in for the host app's CollectionUtil helper: the empty checks and sizes of StringUtils.
package com.yy.mobile.util;

public class CollectionUtil extends StringUtils {
}
