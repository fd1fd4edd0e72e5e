package com.garvato.core.pluginsconfig;

/**
 * Properties of the live room a plug-in may set.
 */
public enum PluginPropertyKey {
    ComboAllChannelNotifyToSubSid,
    ImpressionLayout,
    NetWorkLossTips,
    NoblePrivilegeLayout,
    OpenAnchorCardSignLayout,
    OpenNobleIcon,
    RevenueMarqueSpeed,
    ShareTips,
    StreamLight,
    UserInfoCardUseReserve;

    public String getKey() {
        return name();
    }
}
