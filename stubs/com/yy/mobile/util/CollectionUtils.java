// Stand-in for the host app's CollectionUtils helper: the empty checks and sizes of StringUtils.
package com.yy.mobile.util;

public class CollectionUtils extends StringUtils {
}
