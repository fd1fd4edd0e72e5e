package com.yy.mobile.ui.ylink;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.basicfunction.BrightnessUtils;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;

/**
 * Watches the screen brightness settings while the room is started and keeps the room's
 * brightness value in step with them.
 */
public class BrightnessObserver extends ContentObserver {

    private Activity activity;

    public BrightnessObserver(Activity activity) {
        super(new Handler(Looper.getMainLooper()));
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        IBasicFunctionCore core = ICoreManagerBase.getCore(IBasicFunctionCore.class);
        if (activity != null && core != null) {
            core.setLiveRoomBrightnessCache(BrightnessUtils.getScreenBrightness(activity));
        }
    }

    public void release() {
        activity = null;
    }
}
