// Stand-in for the host app's SharedPrefHelper preferences: the app's shared preferences of PrefUtil.
package com.yy.mobile.util.pref;

public class SharedPrefHelper extends PrefUtil {
}
