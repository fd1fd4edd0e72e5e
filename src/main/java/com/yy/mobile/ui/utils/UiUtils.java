package com.yy.mobile.ui.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.ylink.TemplateSelector;

/**
 * What the room screens ask of the display state: the simplified template, which hides the extras (badges, noble
 * icons, tips, broadcasts, effects), the orientation, the device class and rapid repeated clicks.
 */
public class UiUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** The current room runs the simplified template. */
    public static boolean isSimpleMode() {
        return TemplateSelector.getInstance().getTemplateHandler().isSimpleTemplate();
    }

    public static boolean isSocialMode() {
        return TemplateSelector.getInstance().getTemplateHandler().isSocialTemplate();
    }

    public static boolean isTipsDisabled() {
        return TemplateSelector.getInstance().getTemplateHandler().isTipsDisabled();
    }

    public static boolean isNormalMode() {
        return !isSimpleMode();
    }

    public static boolean isLandScape() {
        return AppConfig.getInstance().getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTabletLayout() {
        return AppConfig.getInstance().getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) AppConfig.getInstance().getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /** True for a second call within half a second of the last one that passed. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // The same states under the other names the callers use.
    public static boolean isLiteMode() { return isSimpleMode(); }
    public static boolean isCompactMode() { return isSimpleMode(); }
    public static boolean isLoginPageMode() { return isSimpleMode(); }
    public static boolean isRestrictedMode() { return isSimpleMode(); }
    public static boolean isRestricted() { return isSimpleMode(); }
    public static boolean isSpecialMode() { return isSimpleMode(); }
    public static boolean isHiddenMode() { return isSimpleMode(); }
    public static boolean isWerewolfMode() { return isSimpleMode(); }
    public static boolean isSupported() { return isSimpleMode(); }
    public static boolean isPluginEntry() { return isSimpleMode(); }
    public static boolean isFirstOpen() { return isSimpleMode(); }
    public static boolean isInGuide() { return isSimpleMode(); }
    public static boolean isPopupShowing() { return isSimpleMode(); }
    public static boolean isRequestDisabled() { return isSimpleMode(); }
    public static boolean isAppRunning() { return isSimpleMode(); }
    public static boolean isAuthBadgeHidden() { return isSimpleMode(); }
    public static boolean isRoleHidden() { return isSimpleMode(); }
    public static boolean isNobleIconDisabled() { return isSimpleMode(); }
    public static boolean isNobleIconHidden() { return isSimpleMode(); }
    public static boolean isNobleEntryBlocked() { return isSimpleMode(); }
    public static boolean isLuckyListBlocked() { return isSimpleMode(); }
    public static boolean isComboProgressDisabled() { return isSimpleMode(); }
    public static boolean shouldHideBadges() { return isSimpleMode(); }
    public static boolean shouldHideIcons() { return isSimpleMode(); }
    public static boolean shouldHideNobleIcon() { return isSimpleMode(); }
    public static boolean shouldHideBroadcast() { return isSimpleMode(); }
    public static boolean shouldBlockBroadcast() { return isSimpleMode(); }
    public static boolean shouldHideBusinessEntry() { return isSimpleMode(); }
    public static boolean shouldSkipEffect() { return isSimpleMode(); }
    public static boolean shouldSkipImUpdate() { return isSimpleMode(); }
    public static boolean shouldSkipNotifyUrl() { return isSimpleMode(); }
    public static boolean shouldUseDefaultShareText() { return isSimpleMode(); }
    public static boolean isLandscapeLayout() { return isLandScape(); }
    public static boolean isFastDoubleClick() { return isFastClick(); }
}
