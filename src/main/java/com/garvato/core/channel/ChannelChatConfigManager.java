/*
 * Fetches channel chat switches and a show-window state over HTTP and keeps the results where
 * other code can read them. The two chat requests send the same parameters and parse the same
 * response into the public chatTextEnabled and chatTicketEnabled fields. One is throttled by
 * lastRequestTime and uses a default cache policy; the other skips the throttle and any cached
 * entry. Both stamp lastRequestTime on every response, so a no-cache fetch also holds off the
 * throttled one. The window-state request saves its integer result in preferences under
 * GAME_LIVE_SHOW_WINDOW_KEY rather than in a field.
 */
package com.garvato.core.channel;

import android.text.TextUtils;

import com.yy.mobile.http.Cache;
import com.yy.mobile.http.CachePolicy;
import com.yy.mobile.http.DefaultCachePolicy;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.utils.CommonParamUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelChatConfigManager {

    /**
     * Preference key under which requestShowWindowState saves the state value; public so readers
     * can look it up.
     */
    public static final String GAME_LIVE_SHOW_WINDOW_KEY = "gameliveshowwindow";

    private static final String DATA_KEY = "data";
    private static final String CODE_KEY = "code";

    /**
     * Volatile so that a thread seeing a non-null instance in getInstance also sees it fully
     * constructed.
     */
    private static volatile ChannelChatConfigManager instance = null;
    /**
     * Both switches start off and only turn on when a response lists their item with a switchs
     * value of exactly "1".
     */
    public boolean chatTextEnabled = false;
    public boolean chatTicketEnabled = false;
    /**
     * Time in ms of the last chat response; the starting 0 lets the first throttled call through,
     * since now minus 0 far exceeds two minutes.
     */
    public long lastRequestTime = 0;

    private ChannelChatConfigManager() {
    }

    /**
     * Lazily builds the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ChannelChatConfigManager getInstance() {

        if (instance == null) {
            synchronized (ChannelChatConfigManager.class) {
                if (instance == null) {
                    instance = new ChannelChatConfigManager();
                }
            }
        }

        return instance;
    }

    public void requestChannelChatConfig(String url) {
        // The window is 120000 ms (1000 * 60 * 2): after a response at t, a call at t + 90000
        // returns here, while a call at t + 130000 goes ahead.
        if ((System.currentTimeMillis() - lastRequestTime) <= 1000 * 60 * 2) {
            Logger2.debug("ChannelChatConfig", "reqChannelChatConfig is return", new Object[0]);
            return;
        }

        ResponseListener<String> listener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger2.debug("ChannelChatConfig", "reqChannelChatConfig response = " + response, new Object[0]);
                    // Stamped before parsing, so even a malformed or nonzero-code body restarts
                    // the two-minute wait.
                    lastRequestTime = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when code is missing or not numeric, so such a body is
                    // handled as success.
                    if (jsonObject.optInt(CODE_KEY) == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray(DATA_KEY);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject configObj = jsonArray.optJSONObject(i);
                                if (configObj != null) {

                                    // Items matching neither name are skipped; if an item repeats,
                                    // the later entry wins, and any switchs value other than "1",
                                    // including a missing one, turns the flag off.
                                    if (configObj.optString("itemKey").equals("channelchattext")) {
                                        chatTextEnabled = configObj.optString("switchs").equals("1");
                                    }

                                    if (configObj.optString("itemKey").equals("channelchatticket")) {
                                        chatTicketEnabled = configObj.optString("switchs").equals("1");
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // A body that is not a JSON object fails before any flag is touched, so both
                    // keep their previous values.
                    Logger2.logException(this, e);
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError volleyError) {
                // Only logged; lastRequestTime is left alone, so the next throttled call is not
                // held back.
                Logger2.info(this, "requst reqChannelChatConfig data error.", new Object[0]);
            }
        };

        // typeKey=channelchat on top of the common parameters picks the chat config set; the
        // no-cache variant sends the same pair.
        HttpRequestParams requestParams = CommonParamUtil.createCommonParams();
        requestParams.put("typeKey", "channelchat");
        requestParams.setCachePolicy(new DefaultCachePolicy());

        Logger2.debug("ChannelChatConfig", "reqChannelChatConfig url = " + url, new Object[0]);
        HttpRequestManager.getInstance().submitRequest(url, requestParams, listener, errorListener);

    }

    /**
     * Runs on every call with no throttle check, yet its response still stamps lastRequestTime and
     * so delays a following requestChannelChatConfig.
     */
    public void requestNoCacheChannelChatConfig(String url) {

        ResponseListener<String> listener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger2.debug("ChannelChatConfig", "reqNoCacheChannelChatConfig response = " + response, new Object[0]);
                    lastRequestTime = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt(CODE_KEY) == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray(DATA_KEY);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject configObj = jsonArray.optJSONObject(i);
                                if (configObj != null) {

                                    if (configObj.optString("itemKey").equals("channelchattext")) {
                                        chatTextEnabled = configObj.optString("switchs").equals("1");
                                    }

                                    if (configObj.optString("itemKey").equals("channelchatticket")) {
                                        chatTicketEnabled = configObj.optString("switchs").equals("1");
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger2.logException(this, e);
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError volleyError) {
                Logger2.info(this, "requst reqNoCacheChannelChatConfig data error.", new Object[0]);
            }
        };

        HttpRequestParams requestParams = CommonParamUtil.createCommonParams();
        requestParams.put("typeKey", "channelchat");
        // Never serve a cached entry for this request
        requestParams.setCachePolicy(new CachePolicy() {
            @Override
            public Cache.Entry resolveEntry(Request request, Cache.Entry cachedEntry) {
                return null;
            }
        });

        Logger2.debug("ChannelChatConfig", "reqNoCacheChannelChatConfig url = " + url, new Object[0]);
        HttpRequestManager.getInstance().submitRequest(url, requestParams, listener, errorListener);
    }

    //请求是否需要显示window
    public void requestShowWindowState(String url) {
        // Sends the URL with no parameters; an empty body or an error leaves the stored state
        // unchanged.
        HttpRequestManager.getInstance().submitRequest(url, null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject json = new JSONObject(s);
                                // optInt gives 0 when state is absent or not numeric, and that 0
                                // is still written to preferences.
                                int state = json.optInt("state");
                                // The verbose message is only built when verbose logging is
                                // enabled.
                                if (!Logger2.isLogLevelAboveVerbose()) {
                                    Logger2.verbose("TvVendor", "[GameLiveHelper] state = " + state, new Object[0]);
                                }
                                PrefUtil.getInstance().putInt(GAME_LIVE_SHOW_WINDOW_KEY, state);
                            } catch (Exception ex) {
                                Logger2.error("TvVendor", "[GameLiveHelper].[IsShowWindowRequest] ERROR", ex, new Object[0]);
                            }
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError volleyError) {
                        Logger2.warn("TvVendor", "[GameLiveHelper].[IsShowWindowRequest].[Failure].[Error]" + volleyError, new Object[0]);
                    }
                });
    }


}
