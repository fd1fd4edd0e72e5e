package com.garvato.core;

import com.yy.mobile.config.AppConfig;

/**
 * The server environment the host runs against (AppConfig.envType, where 2 is the test environment).
 */
public class BaseEnv {
    public enum SvcSetting {
        Dev, Product, Test
    }

    private static final BaseEnv instance = new BaseEnv();

    public static BaseEnv getInstance() {
        return instance;
    }

    public SvcSetting getSvcSetting() {
        return AppConfig.getInstance().envType == 2 ? SvcSetting.Test : SvcSetting.Product;
    }

    public boolean isTestEnv() {
        return getSvcSetting() == SvcSetting.Test;
    }

    /** Whether the noble info is asked for again on every entry; a switch of test builds, off here. */
    public boolean isForceQuery() {
        return false;
    }
}
