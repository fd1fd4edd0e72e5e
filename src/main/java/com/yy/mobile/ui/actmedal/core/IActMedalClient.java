package com.yy.mobile.ui.actmedal.core;

import com.garvato.core.ICoreClient;

/**
 * 活动徽章回调client类
 */
public interface IActMedalClient extends ICoreClient {
}
