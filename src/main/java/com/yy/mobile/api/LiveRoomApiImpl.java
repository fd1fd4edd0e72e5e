package com.yy.mobile.api;

import com.yy.mobile.liveapi.liveroom.LiveRoomApi;

/**
 * The LiveRoomApi the plug-in puts into CoreApiManager.
 */
public class LiveRoomApiImpl extends LiveRoomApi {
}
