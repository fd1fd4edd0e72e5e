package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One item of the anchor's settings panel: its view, made from its layout, and its kind, which places it.
 */
public class SettingItem {
    public final View view;
    public final MobileLiveSettingViewLevelConfig type;

    public SettingItem(Context context, int layoutId, MobileLiveSettingViewLevelConfig type) {
        this.view = LayoutInflater.from(context).inflate(layoutId, null);
        this.type = type;
    }
}
