// Stand-in for the host app's guide preferences: the app's shared preferences of PrefUtil.
package com.yy.mobile.guid;

import com.yy.mobile.util.pref.PrefUtil;

public class GuidPrefs extends PrefUtil {
}
