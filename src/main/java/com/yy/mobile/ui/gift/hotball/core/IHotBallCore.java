/*
 * Core interface for fetching lottery-animation data, implemented by HotBallCoreImpl.
 */
package com.yy.mobile.ui.gift.hotball.core;

import com.garvato.core.IBaseCore;

public interface IHotBallCore extends IBaseCore {

    /**
     * 请求抽奖动效
     */
    void requestGiftAnimationZipUrl();
}
