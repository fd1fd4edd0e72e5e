package com.yy.mobile.ui.audience.uicore;

import com.garvato.core.ICoreClient;

/**
 * 麦序模式下，ui界面底层的组件
 */
public interface IMicAudienceClient extends ICoreClient {

    /**
     * 离开频道之前的点击事件
     *
     */
    void onPreLeaveChannel();

}
