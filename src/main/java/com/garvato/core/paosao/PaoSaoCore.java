/*
 * Contract for the feature's core service: group and medal requests, the cached group info, the
 * render switch, extra params and the true-love state.
 */
package com.garvato.core.paosao;

import com.garvato.core.IBaseCore;

import java.util.Map;

public interface PaoSaoCore extends IBaseCore {
    /**
     * 请求组信息
     */
    void requestGroupInfo(long uid);

    /**
     * 请求段位信息
     */
    void requestMedalInfo(long uid);

    void clearGroupInfo();

    UserTuanInfo getGroupInfo();

    boolean isRnSwitchOn();

    Map<String, String> getPaoSaoParams();

    boolean isCurrentAnchorTrueLove();
}
