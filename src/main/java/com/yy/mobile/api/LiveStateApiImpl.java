package com.yy.mobile.api;

import com.yy.mobile.liveapi.LiveStateApi;

/**
 * The LiveStateApi the plug-in puts into CoreApiManager.
 */
public class LiveStateApiImpl extends LiveStateApi {
}
