package com.garvato.core.plugincenter;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * More of the plug-in center for the host; the host asks for no member of it.
 */
public abstract class PluginCenterApiExtend extends BaseApi {
}
