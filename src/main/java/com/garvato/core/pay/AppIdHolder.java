package com.garvato.core.pay;

import com.yy.mobile.config.AppConfig;

/**
 * The id of the host app, which the pay requests name: its package name.
 */
public class AppIdHolder {

    private static final AppIdHolder INSTANCE = new AppIdHolder();

    public static AppIdHolder getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return AppConfig.getInstance().getAppContext().getPackageName();
    }
}
