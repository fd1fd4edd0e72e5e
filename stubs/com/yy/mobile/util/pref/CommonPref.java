// Stand-in for the host app's CommonPref preferences: the app's shared preferences of PrefUtil.
package com.yy.mobile.util.pref;

public class CommonPref extends PrefUtil {
}
