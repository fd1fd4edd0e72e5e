// Stand-in for the host app's medal rules: a true-love medal whose name holds "CBA" is the basketball medal.
package com.yy.mobile.richtext;

import java.util.Locale;

public class MedalRules {

    public static boolean isCbaMedal(String medalName) {
        return medalName != null && medalName.toUpperCase(Locale.US).contains("CBA");
    }

    // The same rule under the other names the callers use.
    public static boolean isCba(String medalName) { return isCbaMedal(medalName); }
    public static boolean isCbaMedalName(String medalName) { return isCbaMedal(medalName); }
}
