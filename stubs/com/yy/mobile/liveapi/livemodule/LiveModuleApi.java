// Stand-in for the host live API library's LiveModuleApi.
package com.yy.mobile.liveapi.livemodule;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * The plug-in's live modules, offered to the host; the host asks for no member of it.
 */
public abstract class LiveModuleApi extends BaseApi {
}
