// Stand-in for the host's service-data subscription API.
package com.yy.mobile.ylink.bridge.yyapi;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The service app ids whose data the plug-in has asked the host for.
 */
public class YYServiceApi extends BaseApi {
    private final Set<Integer> subscribed = new CopyOnWriteArraySet<Integer>();

    public void subscribe(int appId) {
        subscribed.add(appId);
    }

    public void cancelSubscribe(int appId) {
        subscribed.remove(appId);
    }

    public boolean isSubscribed(int appId) {
        return subscribed.contains(appId);
    }
}
