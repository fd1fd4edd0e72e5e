// Stand-in for the host app's user-info API.
package com.yy.mobile.ylink.bridge.coreapi;

/**
 * The noble icons are the host's drawables; this host has none (0 means no icon).
 */
public class UserInfoApi extends BaseApi {

    public int getNobleIconResourId(int level) {
        return 0;
    }
}
