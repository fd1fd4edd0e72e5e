package com.yy.mobile.api;

import com.yy.mobile.liveapi.livemodule.LiveModuleApi;

/**
 * The LiveModuleApi the plug-in puts into CoreApiManager.
 */
public class LiveModuleApiImpl extends LiveModuleApi {
}
