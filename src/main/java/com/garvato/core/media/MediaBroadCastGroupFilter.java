/*
 * Keeps a process-wide broadcast filter fetched over HTTP. It holds, per channel id, a list of
 * allowed broadcast ids, and a list of app version names for which lines are blocked.
 * queryGroupFilterConfig sends the request, parses the "broadCastV2" object on a TaskScheduler
 * worker, then posts the result to a handler on the thread that got the response. That handler
 * replaces the contents of the two static collections. Until a query succeeds both collections are
 * empty, so nothing is filtered and every version is allowed.
 */
package com.garvato.core.media;

import android.content.Context;
import android.os.Looper;

import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.utils.CommonParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MediaBroadCastGroupFilter {
    private static final String TAG = "MediaBroadCastGroupFilter";
    /**
     * Maps a channel id string to the broadcast ids allowed for that channel.
     */
    private static Map<String, List<Integer>> filterMap = new HashMap();
    /**
     * Version names for which isLineAllowed returns false.
     */
    private static List<String> lineBlankList = new ArrayList();

    public static void queryGroupFilterConfig() {
        Logger2.info(TAG, "queryBroadCastGroupFilterConfig");
        HttpRequestManager.getInstance().submitRequest(LinkUriProvider.BROADCAST_GROUP_FILTER_URL, CommonParamUtil.getCommonParams(),
            new ResponseListener<String>() {
                @Override
                public void onResponse(String o) {
                    handleResponse(o);
                }

                public void handleResponse(final String response) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(TAG, "onResponse:" + response);
                    }

                    // A null or empty body leaves the current filter unchanged.
                    if (response!=null && response.length()!=0) {
                        // [1] 过滤表, [2] 黑名单列表
                        final Object[] results = new Object[3];
                        // results uses slot 1 for the filter map and slot 2 for the blank list.
                        // The handler is bound to the looper of the thread that got the response,
                        // so the final swap runs back on that thread.
                        final UiHandler uiHandler = new UiHandler(Looper.myLooper());
                        TaskScheduler.getInstance().execute(new Runnable() {
                            @Override
                        public void run() {
                            try {
                                // If "broadCastV2" is missing, tempJ is null and keys() throws.
                                // The Throwable catch logs it and leaves both result slots null.
                                JSONObject tempJ = new JSONObject(response).optJSONObject("broadCastV2");
                                Map<String, List<Integer>> outFilterMap = new HashMap();
                                List<String> outLineBlankList = new ArrayList();
                                Iterator it = tempJ.keys();
                                while (it.hasNext()) {
                                    String key = (String) it.next();
                                    // The "lineBlank" key holds version names. Every other key is
                                    // treated as a channel id whose value is a list of integer
                                    // broadcast ids.
                                    if (key.equals("lineBlank")) {
                                        outLineBlankList.addAll(JsonParser.parseJsonList(tempJ.getString(key), String.class));
                                    } else {
                                        outFilterMap.put(key, JsonParser.parseJsonList(tempJ.getString(key), Integer.class));
                                    }
                                }
                                results[1] = outFilterMap;
                                results[2] = outLineBlankList;
                            } catch (Throwable e) {
                                Logger2.error(TAG, "queryBroadCastGroupFilterConfig onResponse error! " + e);
                            }
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Each collection is replaced only when its slot was filled,
                                    // so a failed parse keeps the previous config.
                                    if (results[1] != null && (results[1] instanceof Map<?, ?>))  {
                                        filterMap.clear();
                                        filterMap.putAll((Map)results[1]);
                                    }

                                    if (results[2] != null && results[2] instanceof ArrayList<?>) {
                                        lineBlankList.clear();
                                        lineBlankList.addAll((ArrayList)results[2]);
                                    }
                                }
                            }, 0);
                            }
                        }, 0);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {
                    Logger2.error(TAG, "queryBroadCastGroupFilterConfig onErrorResponse! " + error);
                }
            });
    }

    /**
     * True only when the channel has an entry and the id is missing from it. For example, with
     * {"123":[1,2]}, ("123",3) is filtered, ("123",1) is not, and ("456",3) is not.
     */
    public static boolean isBroadCastFiltered(String channelId, Integer broadCastId) {
        return filterMap != null &&
            filterMap.containsKey(channelId) &&
            !((List) filterMap.get(channelId)).contains(broadCastId);
    }

    public static boolean isLineAllowed(Context context) {
        String versionName = VersionUtil.getVersionName(context);
        // With an empty blank list every version is allowed.
        return !lineBlankList.contains(versionName);
    }
}
