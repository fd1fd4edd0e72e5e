/*
 * Core-client callback that the personal replay activity broadcasts with a boolean.
 */
package com.yy.mobile.ui.mobilelive;

import com.garvato.core.ICoreClient;

/**
 * 主播是否可以显示回放入口
 */
public interface IReplayShowTipsClient extends ICoreClient {
    public void showReplayShowTips(boolean isLive);
}
