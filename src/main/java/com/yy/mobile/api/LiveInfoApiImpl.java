package com.yy.mobile.api;

import com.yy.mobile.liveapi.LiveInfoApi;

/**
 * The LiveInfoApi the plug-in puts into CoreApiManager.
 */
public class LiveInfoApiImpl extends LiveInfoApi {
}
