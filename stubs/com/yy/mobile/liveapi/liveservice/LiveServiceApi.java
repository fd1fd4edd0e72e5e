// Stand-in for the host live API library's LiveServiceApi.
package com.yy.mobile.liveapi.liveservice;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * The plug-in's live service, offered to the host; the host asks for no member of it.
 */
public abstract class LiveServiceApi extends BaseApi {
}
