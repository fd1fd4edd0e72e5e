// Stand-in for the host app's province and city table. The host's table is not part of this project, so no code is
// known here and every name is "".
package com.yy.mobile.util.provincecity;

import android.content.Context;

public class ProvinceCityManager {

    private static final ProvinceCityManager INSTANCE = new ProvinceCityManager();

    public static ProvinceCityManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getProvinceName(int province) {
        return "";
    }

    public String getCityName(int province, int city) {
        return "";
    }

    public String getProvinceCityName(int province, int city) {
        return "";
    }
}
