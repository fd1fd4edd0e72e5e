// Stand-in for the host live API library's DanmuSwitchApi.
package com.yy.mobile.liveapi.danmu;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Turns the channel danmu on or off for the host.
 */
public abstract class DanmuSwitchApi extends BaseApi {

    public abstract void switchDanmu(boolean bg);
}
