/*
 * Keeps an in-memory table that maps template ids and "sid&ssid" channel pairs to plugin config
 * entries, answers plugin lookups from it, and refreshes it over HTTP. The constructor seeds
 * built-in entries. initConfig submits the request, and a successful response is parsed on a
 * background task and its data object saved to a file. parsePluginConfig then rebuilds the map on
 * the UI handler. On failure the saved file, or the preference string read at construction, is
 * parsed instead. Each getPlugin call and each return to the foreground after a backgrounding goes
 * through requestConfig, which refetches only when needed.
 */
package com.garvato.core.pluginsconfig;

import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.RequestConfig;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.json.JsonUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.pluginmanager.PluginConfigInfo.BasePluginConfigInfo;
import com.yy.mobile.ylink.pluginmanager.PluginConfigInfo.ChannelPluginConfigInfo;
import com.yy.mobile.ylink.pluginmanager.PluginConfigInfo.PluginChannelRangeConfigInfo;
import com.yy.mobile.ylink.pluginmanager.PluginConfigInfo.PluginMapConfigInfo;
import com.yy.mobile.ylink.pluginmanager.PluginConfigInfo.PluginVideoTypeConfigInfo;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.forebackground.IForeBackgroundClient;
import com.garvato.core.utils.CommonParamUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginConfigManager {
    public static final String TAG = "PluginConfigManager";

    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE = -1;

    public static final String KEY_CODE = "code";
    public static final String KEY_DATA = "data";

    /**
     * Returned by getChannelRangeBegin when no channel range was parsed or its begin is 0.
     */
    private static final long DEFAULT_CHANNEL_BEGIN = 3000000000L;
    public static final String PREF_KEY_PLUGIN_CONFIG = "plugin_config";
    /**
     * Holds the preference value read at construction. That preference is then blanked, so this
     * field is the only copy, and readConfigFromFile falls back to it when the config file cannot
     * be read.
     */
    private String cachedConfig;

    /**
     * Every rebuild of pluginConfigs is posted through this handler, so the map is cleared and
     * refilled on the UI thread, not on the background parsing task.
     */
    private UiHandler handler = new UiHandler();

    /**
     * Keys are either a template id as a decimal string or "sid&ssid". getPluginByKey looks up the
     * first kind and getPluginBySid the second.
     */
    private Map<String, BasePluginConfigInfo> pluginConfigs = new HashMap<>();
    private PluginChannelRangeConfigInfo channelRangeConfig;

    /**
     * Double-checked locking: volatile makes the fully constructed instance visible to threads
     * that skip the synchronized block.
     */
    public static volatile PluginConfigManager instance = null;

    public static PluginConfigManager getInstance() {
        if (instance == null) {
            synchronized (PluginConfigManager.class) {
                if (instance == null) {
                    instance = new PluginConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set true only when a response carries code 0 and never reset in this class. After that,
     * requestConfig refetches only on an empty map or on expiry.
     */
    private boolean requestSuccess = false;

    private long expireMinutes = 60;
    /**
     * Minutes since boot at the last non-empty response. Starting at 0 means the first check
     * compares against boot time: 90 minutes after boot, 90 - 0 > 60, so the config counts as
     * expired.
     */
    private long lastRequestMinutes = 0;

    /**
     * Seeding the map lets getPlugin answer before any response arrives. A later parsePluginConfig
     * clears all of these entries.
     */
    private PluginConfigManager() {
        pluginConfigs.put("1", new PluginMapConfigInfo(1, "entertainment"));
        pluginConfigs.put("0", new PluginMapConfigInfo(0, "general"));
        pluginConfigs.put("16777217", new PluginMapConfigInfo(16777217, "entertainment"));
        pluginConfigs.put("33554490", new PluginMapConfigInfo(33554490, "entertainment"));
        pluginConfigs.put("33554494", new PluginMapConfigInfo(1, "entertainment"));
        pluginConfigs.put("33554493", new PluginMapConfigInfo(1, "entertainment"));
        pluginConfigs.put("268435460", new PluginMapConfigInfo(268435460, "social"));
        pluginConfigs.put("33554465", new PluginMapConfigInfo(33554465, "pk"));
        pluginConfigs.put("33554514", new PluginMapConfigInfo(33554514, "onepiece"));
        pluginConfigs.put("33554519", new PluginMapConfigInfo(33554519, "voiceroom"));
        pluginConfigs.put("33554520", new PluginMapConfigInfo(33554520, "voiceroom"));
        // The cached string is read once and then overwritten with an empty string, so it survives
        // only in this instance's field.
        cachedConfig = PrefUtil.getInstance().getString(PREF_KEY_PLUGIN_CONFIG, null);
        if (!StringUtil.isEmpty(cachedConfig)) {
            PrefUtil.getInstance().putString(PREF_KEY_PLUGIN_CONFIG, "");
        }
        // isFirstLaunch turns false at the first move to the background. A foreground event before
        // that does not request, and each later one calls requestConfig, which fetches only if its
        // conditions hold.
        ICoreManagerBase.addClient(new Object() {

            private boolean isFirstLaunch = true;

            @CoreEvent(coreClientClass = IForeBackgroundClient.class)
            public void onBack2foreground() {
                if (!isFirstLaunch) {
                    PluginConfigManager.getInstance().requestConfig();
                }
            }

            @CoreEvent(coreClientClass = IForeBackgroundClient.class)
            public void onFore2background() {
                isFirstLaunch = false;
            }
        });

    }

    public void initConfig() {
        ResponseListener responseListener = new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                String response = result;
                onSuccess(response);
            }

            public void onSuccess(final String response) {
                if (StringUtils.isEmpty(response)) {
                    Logger2.info(TAG, "[pluginsconfig].[onResponse].[response is empty]");
                    return;
                }

                // Updated before the response code is checked, so even an error-code response
                // restarts the expiry clock.
                lastRequestMinutes = getCurrentMinutes();

                Logger2.info(TAG, "[pluginsconfig].[initConfig].response=" + response.length());
                // Parsing runs on TaskScheduler with zero delay, not on the listener's thread.
                TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject;
                        int code;
                        // A body that is not a JSON object, or lacks a numeric "code", is mapped
                        // to ERROR_CODE and takes the local-file branch below.
                        try {
                            jsonObject = parser.parse(response).getAsJsonObject();
                            code = jsonObject.get(KEY_CODE).getAsInt();
                        } catch (Throwable e) {
                            jsonObject = null;
                            code = ERROR_CODE;
                        }
                        if (code == SUCCESS_CODE) { //请求成功
                            requestSuccess = true;
                            // With code 0 but no "data", nothing is saved or parsed, and the map
                            // keeps its current entries.
                            if (jsonObject.has(KEY_DATA)) {
                                JsonObject data = jsonObject.getAsJsonObject(KEY_DATA);
                                // The data is written before parsing, so it is kept for the next
                                // fallback even if parsePluginConfig fails on it.
                                saveConfigToFile(data.toString());
                                parsePluginConfig(data);
                            }
                        } else {
                            // 请求插件配置失败，读取本地插件配置
                            Logger2.warn(TAG, "[pluginsconfig].[initConfig].[onResponse].[request plugin config error]");
                            try {
                                // readConfigFromFile may return an empty string. Parsing that does
                                // not yield an object, so it throws and is logged, leaving the map
                                // unchanged.
                                JsonObject data = parser.parse(readConfigFromFile()).getAsJsonObject();
                                parsePluginConfig(data);
                            } catch (Throwable e) {
                                Logger2.warn(TAG, "[pluginsconfig].[initConfig].[onResponse].[CommonPref config error]");
                            }
                        }
                    }
                }, 0);

            }
        };
        // On a network error, requestSuccess and lastRequestMinutes are left as they were, so the
        // next getPlugin triggers another request.
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {

                TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 请求插件配置失败，读取本地插件配置
                        Logger2.info(TAG, "[pluginsconfig].[onErrorResponse].[Request plugin config error]");
                        try {
                            JsonParser parser = new JsonParser();
                            JsonObject data = parser.parse(readConfigFromFile()).getAsJsonObject();
                            parsePluginConfig(data);
                        } catch (Throwable e) {
                            Logger2.warn(TAG, "[pluginsconfig].[initConfig].[onResponse].[CommonPref config error]");
                        }
                    }
                }, 0);
            }
        };
        // Common query parameters get a default RequestConfig. The full URL with query string is
        // logged before the request is submitted.
        HttpRequestParams urlParams = CommonParamUtil.createCommonParams();
        RequestConfig request = new RequestConfig();
        urlParams.setRequestConfig(request);
        Logger2.info(TAG, "[initConfig] urlWithQueryString = " + HttpRequestManager.getUrlWithQueryString(
                UrlSettings.PLUGINS_URL, urlParams), new Object[0]);
        HttpRequestManager.getInstance().submitRequest(UrlSettings.PLUGINS_URL, urlParams, responseListener, errorListener);
    }

    /**
     * A null config is written as an empty file rather than skipped.
     */
    private void saveConfigToFile(String config) {
        if (config == null) {
            config = "";
        }
        FileUtils.writeFile(AppConfig.getInstance().getAppContext().getFilesDir().getPath(), "Mypluginconfig.txt", config.getBytes());
    }

    /**
     * Prefers the file in the app's files directory. If that read returns null, it falls back to
     * the cached preference string, then to an empty string.
     */
    private String readConfigFromFile() {
        byte[] content = FileUtils.readFile(new File(AppConfig.getInstance().getAppContext().getFilesDir().getPath(), "Mypluginconfig.txt"));
        if (content != null) {
            return new String(content);
        }
        return cachedConfig == null ? "" : cachedConfig;
    }

    public void requestConfig() {
        Logger2.info(TAG, "[requestConfig] requestConfig", new Object[0]);
        // Fetches when no success has been recorded yet, the map is empty, or the expiry interval
        // has passed.
        if (!requestSuccess || StringUtils.isEmptyMap(pluginConfigs) || isConfigExpired()) {
            Logger2.info(TAG, "[requestConfig] isRequestSuccess " + requestSuccess + ",msize=" + pluginConfigs.size(), new Object[0]);
            initConfig();
        }
    }

    /**
     * Each of the three lists and both optional fields may be absent. A missing list stays null
     * and is skipped when the map is rebuilt. If a list fails to parse, the outer catch logs it
     * and no rebuild is posted, so the old map remains.
     */
    private void parsePluginConfig(JsonObject jsonObject) {
        try {
            final List<PluginMapConfigInfo> pluginMapConfigs;
            final List<ChannelPluginConfigInfo> channelPluginConfigs;
            final List<PluginVideoTypeConfigInfo> pluginVideoTypeConfigs;

            if (jsonObject.has("plugins")) {
                pluginMapConfigs = JsonUtils.parseJsonList(jsonObject.getAsJsonArray("plugins"), PluginMapConfigInfo.class);
            } else {
                pluginMapConfigs = null;
            }
            if (jsonObject.has("channelPlugins")) {
                channelPluginConfigs = JsonUtils.parseJsonList(jsonObject.getAsJsonArray("channelPlugins"), ChannelPluginConfigInfo.class);
            } else {
                channelPluginConfigs = null;
            }
            if (jsonObject.has("videoPlugins")) {
                pluginVideoTypeConfigs = JsonUtils.parseJsonList(jsonObject.getAsJsonArray("videoPlugins"), PluginVideoTypeConfigInfo.class);
            } else {
                pluginVideoTypeConfigs = null;
            }

            //expireTime
            try {
                if (jsonObject.has("expireTime")) {
                    // A non-numeric expireTime is caught below and leaves the previous expiry
                    // interval in place.
                    expireMinutes = jsonObject.get("expireTime").getAsLong();
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "[pluginsconfig] expireTime throwable " + e);
            }

            //pluginChannelRangeConfigInfo
            try {
                // A missing or unparsable channelRange clears the range, which disables range
                // matching in getPluginFromChannelRange.
                if (jsonObject.has("channelRange")) {
                    channelRangeConfig = JsonUtils.parseJsonObject(jsonObject.getAsJsonObject("channelRange"), PluginChannelRangeConfigInfo.class);
                } else {
                    channelRangeConfig = null;
                }
            } catch (Throwable e) {
                channelRangeConfig = null;
                Logger2.error(TAG, "[pluginsconfig] pluginChannelRangeConfigInfo throwable " + e);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing first means a rebuild with empty lists leaves an empty map, which
                    // makes requestConfig fetch again.
                    pluginConfigs.clear();
                    if (!StringUtils.isEmptyList(pluginMapConfigs)) {
                        for (PluginMapConfigInfo item : pluginMapConfigs) {
                            pluginConfigs.put(String.valueOf(item.tpl), item);
                        }
                    }
                    if (!StringUtils.isEmptyList(channelPluginConfigs)) {
                        for (ChannelPluginConfigInfo item : channelPluginConfigs) {
                            // Channel entries use the same "sid&ssid" form that getPluginBySid
                            // builds: sid 123 and ssid 456 give "123&456".
                            pluginConfigs.put(String.valueOf(item.sid + "&" + item.ssid), item);
                        }
                    }
                    if (!StringUtils.isEmptyList(pluginVideoTypeConfigs)) {
                        for (PluginVideoTypeConfigInfo item : pluginVideoTypeConfigs) {
                        }
                    }
                    Logger2.info(TAG, "[pluginsconfig].[parsePluginConfig].[size]=" + pluginConfigs.size());
                }
            });

        } catch (Throwable e) {
            Logger2.error(TAG, "[pluginsconfig].[parsePluginConfig].error " + e);
        }
    }


    private BasePluginConfigInfo getPluginByKey(String key) {
        if (pluginConfigs.containsKey(key)) {
            return pluginConfigs.get(key);
        }
        return null;
    }

    /**
     * Returns null when no channel entry exists for this exact pair.
     */
    private BasePluginConfigInfo getPluginBySid(long sid, long ssid) {
        String key = sid + "&" + ssid;
        if (pluginConfigs.containsKey(key)) {
            return pluginConfigs.get(sid + "&" + ssid);
        }
        return null;
    }

    /**
     * A sid strictly above begin, and also strictly below end when end is nonzero, yields a new
     * "mobilelive" entry; ssid is not consulted. With begin 3000000000 and end 0, sid 3000000001
     * matches but 3000000000 does not. The entry is created per call and never stored in the map.
     */
    private BasePluginConfigInfo getPluginFromChannelRange(long sid, long ssid) {
        BasePluginConfigInfo pc = null;
        if (channelRangeConfig != null) {
            if (channelRangeConfig.begin != 0 && sid > channelRangeConfig.begin) {
                if (channelRangeConfig.end != 0) {
                    if (sid < channelRangeConfig.end) {
                        pc = new BasePluginConfigInfo();
                        pc.plugin = "mobilelive";
                        Logger2.info(TAG, "[pluginsconfig].[getPlugin] is in pluginChannelRangeConfigInfo  " + channelRangeConfig);
                    }
                } else {
                    pc = new BasePluginConfigInfo();
                    pc.plugin = "mobilelive";
                    Logger2.info(TAG, "[pluginsconfig].[getPlugin] is in pluginChannelRangeConfigInfo " + channelRangeConfig);
                }

            }
        }
        return pc;
    }

    /**
     * Precedence runs channel range, then exact sid&ssid, then the template key. Any refresh
     * started by requestConfig is asynchronous, so this call returns what the current map holds.
     */
    public BasePluginConfigInfo getPlugin(String pcPlugin, long sid, long ssid) {
        Logger2.info(TAG, "[pluginsconfig].[getPlugin] pcPlugin=" + pcPlugin + ",sid=" + sid + ",ssid=" + ssid);

        BasePluginConfigInfo pc = getPluginFromChannelRange(sid, ssid);
        if (pc == null) {
            pc = getPluginBySid(sid, ssid);
        }
        if (pc == null) {
            pc = getPluginByKey(pcPlugin);
        }

        if (pc == null) {
            Logger2.info(TAG, "[pluginsconfig].[getPlugin] isRequestSuccess 1111111111=" + requestSuccess + ",msize=" + pluginConfigs.size());
        }

        requestConfig();

        return pc;
    }

    private long getCurrentMinutes() {
        // Uses time since boot, so wall-clock changes do not affect expiry. Integer division
        // truncates: 125999 ms gives 2 minutes.
        return SystemClock.elapsedRealtime() / 1000 / 60;
    }

    private boolean isConfigExpired() {
        // The comparison is strict: with an expiry of 60 and a last request at minute 10, minute
        // 70 is not expired but minute 71 is.
        return getCurrentMinutes() - lastRequestMinutes > expireMinutes;
    }

    public long getChannelRangeBegin() {
        // A begin of 0 is treated as unset, the same way getPluginFromChannelRange ignores it.
        if (channelRangeConfig != null && channelRangeConfig.begin != 0) {
            return channelRangeConfig.begin;
        } else {
            return DEFAULT_CHANNEL_BEGIN;
        }
    }

}
