// Stand-in for the host live API library's LiveStateApi.
package com.yy.mobile.liveapi;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Live state the plug-in offers the host; the host asks for no member of it.
 */
public abstract class LiveStateApi extends BaseApi {
}
