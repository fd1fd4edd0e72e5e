// Stand-in for the host app's ScreenUtils helper: sizes of the host's screen, from its Context.
package com.yy.mobile.util;

import android.content.Context;
import android.content.res.Resources;

import com.yy.mobile.config.AppConfig;

public class ScreenUtils {

    private static final ScreenUtils INSTANCE = new ScreenUtils();

    public static ScreenUtils getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return AppConfig.getInstance().getAppContext();
    }

    public int getScreenWidth() {
        return DensityUtil.getScreenWidth(context());
    }

    public int getScreenHeight() {
        return DensityUtil.getScreenHeight(context());
    }

    public int getStatusBarHeight() {
        Resources res = context().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public int dip2px(float dp) {
        return DensityUtil.dpToPx(context(), dp);
    }

    public float px2dp(float px) {
        return DensityUtil.px2dip(px, context());
    }

    public int dp2px(float dp) { return dip2px(dp); }
}
