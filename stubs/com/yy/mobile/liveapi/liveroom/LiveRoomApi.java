// Stand-in for the host live API library's LiveRoomApi.
package com.yy.mobile.liveapi.liveroom;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * The plug-in's live room, offered to the host; the host asks for no member of it.
 */
public abstract class LiveRoomApi extends BaseApi {
}
