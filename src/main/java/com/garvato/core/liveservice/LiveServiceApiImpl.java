package com.garvato.core.liveservice;

import com.yy.mobile.liveapi.liveservice.LiveServiceApi;

/**
 * The LiveServiceApi the plug-in puts into CoreApiManager.
 */
public class LiveServiceApiImpl extends LiveServiceApi {
}
