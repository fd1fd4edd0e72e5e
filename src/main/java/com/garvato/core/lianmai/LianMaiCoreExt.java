package com.garvato.core.lianmai;

import com.garvato.core.user.UserInfo;

/**
 * The names the rooms use for lian-mai members when they hold the core as LianMaiCoreExt.
 */
public interface LianMaiCoreExt extends ILianMaiCore {
    UserInfo get1stLianMaiUserInfo();

    default LianMaiAuthExInfo getLianMaiAuthInfo() { return getAuthExInfo(); }
    default boolean isLianMaiSwitchEnabled() { return isLianMaiSwitchShow(); }
    default void cacheUserInfo(UserInfo userInfo) { set1stLianMaiUserInfo(userInfo); }
    default boolean isLianMaiOff() { return !isLianMaiOpen(); }
    default boolean isLianMaiShowing() { return isLianMaiDialogShown(); }
    default void setLianMaiAccepted(boolean accepted) { setLianMaiActive(accepted); }
    default boolean isLianMaiAllowed() { return isAllowLink(); }
    default void closeLianMai() { changeLianMaiSwitch(false); }
    default void disableLianMai() { changeLianMaiSwitch(false); }
    default boolean isLianMaiRequesting() { return isInviting(); }
    default boolean isTransChannelMode() { return isTransChannelLianMaiOn(); }
    default boolean isTransChannelLianMai() { return isTransChannelLianMaiOn(); }
    default void setLianMaiMode(boolean transChannel) { setTransChannelLianMaiOn(transChannel); }
    default void clearLianMaiState() { }

    // A cross-channel PK runs as a cross-channel lian mai.
    default void setPkStartInfo(int tag, long uid, long tcid, int isMultiMicAuth) { startTransChannelLianMai(tag, uid, tcid, isMultiMicAuth); }
    default void onPkStarted() { toTransChannelLianMaiMode(); }
    default void setPkEndInfo(int tag, long uid, long tcid, int isMultiMicAuth) { exitTransChannelLianMai(tag, uid, tcid, isMultiMicAuth); }
    default void onPkEnded() { toUnTransChannelLianMaiMode(); }
    default void resetPkState() { transChannelLianMaiReset(); }
    default void cancelPk() { transChannelLianMaiReset(); }
}
