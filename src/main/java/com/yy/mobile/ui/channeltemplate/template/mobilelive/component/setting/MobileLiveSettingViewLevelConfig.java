package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.setting;

/**
 * The kinds of items of the anchor's settings panel, in the order the panel shows them.
 */
public enum MobileLiveSettingViewLevelConfig {
    SETTING_VIEW_CHANGE_ORIENTATION,
    SETTING_VIEW_YY_CONNECTOR,
    SETTING_VIEW_RED_PACKET,
    SETTING_VIEW_LIANMAI_SWITCH,
    SETTING_VIEW_INVITE,
    SETTING_VIEW_CHANGE_LIVE_QUALITY,
    SETTING_VIEW_FLASH_SWITCH,
    SETTING_VIEW_PRIVATE_CHAT,
    SETTING_VIEW_FORBID_CHAT,
    SETTING_VIEW_CHANNEL_MANAGE,
    SETTING_VIEW_SWITCH_CAMERA,
    SETTING_VIEW_DUAL_MODE,
    SETTING_DOUBLE_PHONE,
    SETTING_OUT_DEVICE
}
