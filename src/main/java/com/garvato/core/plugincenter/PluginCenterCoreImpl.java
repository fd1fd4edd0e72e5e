/*
 * Talks to a remote plugin-center HTTP service to fetch a channel's plugin list, report plugin
 * state, and read or set the channel's users that hold "ow" rights. Every request shares one
 * envelope: an appId and base URL chosen by BaseEnv's test flag, a one-time-password "sign", and a
 * data object with uid, topCid, subCid and platform. Response callbacks parse into pluginInfo,
 * owUserIds and owUserMap, then report to IPluginCenterClient listeners through notifyClients.
 * Locally pinned ClickablePluginInfo entries live in pinnedPlugins and are merged into
 * pluginInfo.plugs after each load and each pin change. Clicked plugin ids are kept in a
 * preference store for the current login uid and decide the isNew badge. Pushed service data for
 * this app id arrives through onSvcDataNotify and is routed by its header uri.
 */
package com.garvato.core.plugincenter;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yy.android.small.Small;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ReportRequestImpl;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.HttpRequest;
import com.yy.mobile.sdkwrapper.login.LoginSdk;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.yyapi.YYServiceApi;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreEvent;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.ISvcDataClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;
import com.garvato.liveapi.plugincenter.ClickablePluginInfo;
import com.garvato.liveapi.plugincenter.PluginItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginCenterCoreImpl extends AbstractBaseCore implements PluginCenterCore {

    /**
     * Both URLs are read under the same "plugincenter" key and differ only in their fallback;
     * getBaseUrl picks one per request from the test-environment flag.
     */
    private static String prodBaseUrl = EnvUriSetting.getServerUrl("plugincenter", "https://plugincenter.example/");
    private static String testBaseUrl = EnvUriSetting.getServerUrl("plugincenter", "https://test-plugincenter.example/");

    private static String logTag = "PluginCenterCoreImpl";
    private static final String separator = ",";
    private static final String clickListPrefKey = "PLUGINCENTER_CLICK_LIST_PREF";
    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000); requestSyncPluginState sends nothing
     * while less than this has passed since lastSyncTime.
     */
    private static final long syncIntervalMs = 2 * 60 * 1000;

    /**
     * Filled by onOwUsersLoaded and keyed by uid. A load clears owUserIds but not this map, so
     * entries from earlier loads stay until clearOwUsers runs.
     */
    private HashMap<Long, PluginInfo.AuthorityInfo> owUserMap = new HashMap<>();
    /**
     * Uids kept from the most recent ow-user load, in response order; this is the list passed to
     * IUserCore.requestUserInfos.
     */
    private List<Long> owUserIds = new ArrayList<>();
    /**
     * Latest parsed plugin list. It is null before the first successful parse and after
     * clearPluginInfo; mergePinnedPlugins creates an empty one when pins exist and nothing has
     * loaded yet.
     */
    private PluginInfo pluginInfo;
    /**
     * Loaded lazily from preferences. Null means "not read yet", which makes isPluginNew or
     * markPluginClicked load the list again.
     */
    private List<String> clickedPluginIds;
    /**
     * Entries pinned through addPinnedPlugin; they are reinserted into pluginInfo.plugs on every
     * merge, so they survive a fresh parsePlugins.
     */
    private List<ClickablePluginInfo> pinnedPlugins;
    private PluginItem currentActivatedPlugin = null;
    /**
     * Starts at 0, so the first sync always goes out. Only a successful sync response moves it
     * forward, so a failed sync does not start the two-minute wait.
     */
    private long lastSyncTime = 0L;

    public PluginCenterCoreImpl() {
        ICoreManagerBase.addClient(this);
        CoreApiManager.getInstance().getApi(YYServiceApi.class).cancelSubscribe(getAppId());
        CoreApiManager.getInstance().getApi(YYServiceApi.class).subscribe(getAppId());
        Logger2.info(logTag, "PluginCenterCoreImpl init appid" + getAppId());
        PlugProtocol.register();
    }

    @Override
    public HashMap<Long, PluginInfo.AuthorityInfo> getOwUserMap() {
        // Returns the live field, not a copy, so callers see later loads and clearOwUsers.
        return owUserMap;
    }

    @Override
    public List<Long> getOwUserIds() {
        return owUserIds;
    }

    @Override
    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    @Override
    public void clearPluginInfo() {
        // Dropping clickedPluginIds makes the next isPluginNew reload it from preferences.
        // pinnedPlugins is emptied in place rather than nulled, so later pins reuse the same list.
        pluginInfo = null;
        clickedPluginIds = null;
        if (pinnedPlugins != null)
            pinnedPlugins.clear();
    }

    @Override
    public void requestPlugins(long uid, long topCid, long subCid) {
        // Sends one POST with a JSON body to v1/channel/plugins. The response callback hands the
        // body to parsePlugins, which replaces pluginInfo and fires onGetPlugs. An HTTP error or a
        // JSON build failure fires onGetPlugsError instead.
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("appId", getAppId());
            String otp = LoginSdk.SessionHolder.getInstance().getOTP("OTP_APP_ID");
            requestObj.put("sign", otp);

            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", uid);
            dataObj.put("topCid", topCid);
            dataObj.put("subCid", subCid);
            // The role comes from the channel power map, where a subchannel entry wins over the
            // top channel entry and 0 is used when neither exists.
            dataObj.put("roleType", getUserRole(topCid, subCid, uid));
            dataObj.put("platform", "android");
            String version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
            dataObj.put("appVer", version);
            dataObj.put("systemVer", Build.VERSION.RELEASE);
            dataObj.put("device", ICoreManagerBase.getCore(IHiidoStatisticCore.class).getDeviceId(AppConfig.getInstance().getAppContext()));
            // entliveVer is always sent as an empty string.
            dataObj.put("entliveVer", "");
            requestObj.put("data", dataObj);

            // The endpoint path is appended directly, so both base URLs must end with a slash, as
            // the fallback values do.
            HttpRequest request = new HttpRequest(getBaseUrl() + "v1/channel/plugins", new ReportRequestImpl(), new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    handleGetPlugsResponse(response);
                }

                public void handleGetPlugsResponse(String response) {
                    parsePlugins(response);
                    Logger2.info(logTag, "[getPlugs] response=" + response);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {
                    notifyClients(IPluginCenterClient.class, "onGetPlugsError", error);
                    Logger2.error(logTag, "[getPlugs][onErrorResponse] error=" + error.toString());
                }
            });

            request.setBody(requestObj.toString());
            request.setPriority(Request.Priority.HIGH);
            HttpRequestManager.getInstance().submitRequest(request);
            Logger2.info(logTag, "[getPlugs] jsonParams=" + requestObj.toString());
        }  catch (JSONException e) {
            notifyClients(IPluginCenterClient.class, "onGetPlugsError", e);
            Logger2.error(logTag,  "[getPlugs]error=" + e.toString());
        }
    }

    @Override
    public void requestSyncPluginState(long uid, long topCid, long subCid) {
        // Worked example: a successful sync at time T sets lastSyncTime to T, a call at T+90s
        // returns here, and a call at T+120s goes through. Calls made before any response arrives
        // are all sent, because only the response updates lastSyncTime.
        if (System.currentTimeMillis() - lastSyncTime < syncIntervalMs) {
            return;
        }
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("appId", getAppId());
            String otp = LoginSdk.SessionHolder.getInstance().getOTP("OTP_APP_ID");
            requestObj.put("sign", otp);

            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", uid);
            dataObj.put("topCid", topCid);
            dataObj.put("subCid", subCid);
            dataObj.put("platform", "android");
            requestObj.put("data", dataObj);

            HttpRequest request = new HttpRequest(getBaseUrl() + "v1/channel/syncstats", new ReportRequestImpl(), new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    handleSyncStatsResponse(response);
                }

                public void handleSyncStatsResponse(String response) {
                    Logger2.info(logTag, "[requestSyncPluginState] response = %s", response);
                    // lastSyncTime is set only here, on success; the error listener leaves it
                    // alone so the next call can retry at once.
                    lastSyncTime = System.currentTimeMillis();
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {
                    Logger2.errorWithThrowable(logTag, "[requestSyncPluginState][onErrorResponse] error = %s", error);
                }
            });

            request.setBody(requestObj.toString());
            request.setPriority(Request.Priority.HIGH);
            HttpRequestManager.getInstance().submitRequest(request);
            Logger2.info(logTag, "[requestSyncPluginState] jsonParams = %s", requestObj);
        }  catch (JSONException e) {
            Logger2.logThrowable(logTag, e);
        }
    }

    @Override
    public void requestOwUsers(long uid, long topCid, long subCid) {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("appId", getAppId());
            String otp = LoginSdk.SessionHolder.getInstance().getOTP("OTP_APP_ID");
            requestObj.put("sign", otp);

            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", uid);
            dataObj.put("topCid", topCid);
            dataObj.put("subCid", subCid);
            dataObj.put("platform", "android");
            requestObj.put("data", dataObj);

            HttpRequest request = new HttpRequest(getBaseUrl() + "v1/channel/owRightsUsers", new ReportRequestImpl(), new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    handleOwUsersResponse(response);
                }

                public void handleOwUsersResponse(String response) {
                    parseOwUsers(response);
                    Logger2.info(logTag, "[getOwUsers] response=" + response);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {
                    notifyClients(IPluginCenterClient.class, "onGetOwUserError", error);
                    Logger2.error(logTag,  "[getOwUsers]error=" + error.toString());
                }
            });

            request.setBody(requestObj.toString());
            request.setPriority(Request.Priority.HIGH);
            HttpRequestManager.getInstance().submitRequest(request);
            Logger2.info(logTag,  "[getOwUsers] ");
        }  catch (JSONException e) {
            notifyClients(IPluginCenterClient.class, "onGetOwUserError", e);
            Logger2.error(logTag,  "[getOwUsers]error=" + e.toString());
        }
    }

    @Override
    public void setOwUsers(long uid, long topCid, long subCid, List<Long> opUids) {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("appId", getAppId());
            String otp = LoginSdk.SessionHolder.getInstance().getOTP("OTP_APP_ID");
            requestObj.put("sign", otp);

            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", uid);
            dataObj.put("topCid", topCid);
            dataObj.put("subCid", subCid);
            dataObj.put("platform", "android");
            JSONArray rightArray = new JSONArray();
            // A null opUids sends an empty owRightsUsers array rather than leaving the field out.
            if (opUids != null) {
                for (long opUid : opUids) {
                    rightArray.put(opUid);
                }
            }
            dataObj.put("owRightsUsers", rightArray);
            requestObj.put("data", dataObj);

            HttpRequest request = new HttpRequest(getBaseUrl() + "v1/channel/setOWRightsUsers", new ReportRequestImpl(), new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    handleSetOwUsersResponse(response);
                }

                public void handleSetOwUsersResponse(String response) {
                    parseSetOwUsers(response);
                    Logger2.info(logTag, "[setOwUsers] response=" + response);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {
                    notifyClients(IPluginCenterClient.class, "onSetOwUsersError", error);
                    Logger2.error(logTag,  "[setOwUsers]error=" + error.toString());
                }
            });

            request.setBody(requestObj.toString());
            request.setPriority(Request.Priority.HIGH);
            HttpRequestManager.getInstance().submitRequest(request);
            Logger2.info(logTag,  "[setOwUsers] ");
        }  catch (JSONException e) {
            notifyClients(IPluginCenterClient.class, "onSetOwUsersError", e);
            Logger2.error(logTag,  "[setOwUsers]error=" + e.toString());
        }
    }

    @Override
    public boolean isPluginNew(String pluginId) {

        if (TextUtils.isEmpty(pluginId)) {
            return false;
        }

        if (clickedPluginIds == null) {
            clickedPluginIds = loadClickedPluginIds(clickListPrefKey);
        }
        // When nothing is stored, an empty list is cached so preferences are not read again until
        // clearPluginInfo resets the field.
        if (clickedPluginIds == null) {
            clickedPluginIds = new ArrayList<>();
        } else {
            for (String id : clickedPluginIds) {
                if (pluginId.equals(id)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void markPluginClicked(String pluginId) {

        if (TextUtils.isEmpty(pluginId)) {
            return;
        }

        if (clickedPluginIds == null) {
            clickedPluginIds = loadClickedPluginIds(clickListPrefKey);
        }
        if (clickedPluginIds == null) {
            clickedPluginIds = new ArrayList<>();
        }
        clickedPluginIds.add(pluginId);
        // Also update local result list for this app life
        if (pluginInfo != null &&pluginInfo.plugs != null) {
            for (PluginItem plugin : pluginInfo.plugs) {
                if (plugin == null) {
                    continue;
                }
                // Clickable entries match on pluginKey. A match ends the scan, so only the first
                // matching entry is updated.
                if (plugin instanceof  ClickablePluginInfo && !TextUtils.isEmpty(((ClickablePluginInfo) plugin).pluginKey)
                        && pluginId.equals(((ClickablePluginInfo) plugin).pluginKey)) {
                    plugin.isNew = false;
                    break;
                }
                // Numeric ids also match any entry by pluginId. For example, "42" parses to 42 and
                // clears isNew on the plugin whose pluginId is 42. A non-digit id such as "abc"
                // only ever matches by pluginKey.
                if (TextUtils.isDigitsOnly(pluginId)) {
                    long pId = StringUtil.safeParseLong(pluginId);
                    if (plugin.pluginId == pId) {
                        plugin.isNew = false;
                        break;
                    }
                }

            }
        }
        // The whole list is rewritten as one comma-joined string under the per-uid preference key.
        saveClickedPluginIds(clickListPrefKey, clickedPluginIds);
    }

    @Override
    public boolean hasPendingPlugin() {
        if (pluginInfo != null &&pluginInfo.plugs != null) {
            for (PluginItem plugin : pluginInfo.plugs) {
                if (plugin == null) {
                    continue;
                }
                if (plugin instanceof ClickablePluginInfo && plugin.pluginId == Long.MIN_VALUE && plugin.isNew) {
                    return true;
                }
                if (plugin != null && plugin.isNew && plugin.showIcon && Small.isPluginShouldRun(plugin.packageId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setCurrentActivatedPlugin(@Nullable PluginItem plugin) {
        Logger2.info(logTag, "setCurrentActivatedPlugin " + plugin);
        currentActivatedPlugin = plugin;
    }

    @Nullable
    @Override
    public PluginItem getCurrentActivatedPlugin() {
        Logger2.info(logTag, "getCurrentActivatedPlugin " + currentActivatedPlugin);
        return currentActivatedPlugin;
    }

    /**
     * Replaces any entry that findSamePlugin treats as the same plugin, so inserting twice never
     * duplicates. A ClickablePluginInfo goes to its sortIndex, while any other item is appended.
     */
    private <T extends PluginItem> void insertPlugin(List<T> plugs, T inputPlug) {
        if (inputPlug == null) {
            return;
        }

        if (plugs == null) {
            plugs = new ArrayList<>();
        }

        // Drop an existing entry for the same plugin before inserting
        PluginItem samePlug = findSamePlugin(plugs, inputPlug);
        if (samePlug != null) {
            plugs.remove(samePlug);
        }

        // sortIndex is clamped to [0, size]. For example, with 3 remaining entries, a sortIndex of
        // 7 becomes 3 (the end) and -2 becomes 0 (the front).
        if (inputPlug instanceof ClickablePluginInfo) {
            int insertIndex = ((ClickablePluginInfo) inputPlug).sortIndex;
            if (insertIndex < 0) {
                insertIndex = 0;
            }
            if (insertIndex > plugs.size()) {
                insertIndex = plugs.size();
            }
            plugs.add(insertIndex, inputPlug);
        } else {
            plugs.add(inputPlug);
        }
    }

    @Override
    public void addPinnedPlugin(ClickablePluginInfo plugin) {
        if (plugin == null) return;
        if (pinnedPlugins == null) {
            pinnedPlugins = new ArrayList<>();
        }

        insertPlugin(pinnedPlugins, plugin);
        mergePinnedPlugins();
    }

    @Override
    public void removePinnedPlugin(ClickablePluginInfo plugin) {
        if (StringUtils.isEmpty(pinnedPlugins) || plugin == null) {
            return;
        }
        ClickablePluginInfo samePlugin = findSamePlugin(pinnedPlugins, plugin);
        if (samePlugin != null) {
            pinnedPlugins.remove(samePlugin);
            if (pluginInfo != null && pluginInfo.plugs != null) {
                pluginInfo.plugs.remove(findSamePlugin(pluginInfo.plugs, samePlugin));
            }
            mergePinnedPlugins();
        }
    }

    /**
     * The merge must run before notifying so onGetPlugs listeners receive the list with pinned
     * entries already placed.
     */
    private void notifyPluginsLoaded() {
        mergePinnedPlugins();
        notifyClients(IPluginCenterClient.class, "onGetPlugs", pluginInfo);
    }

    /**
     * Pins are reinserted in pinnedPlugins order, and each insert removes its old copy first, so
     * repeated merges keep one entry per plugin. Later pins are placed after earlier ones have
     * shifted the list.
     */
    private void mergePinnedPlugins() {
        if (pinnedPlugins != null) {
            if (pluginInfo == null) {
                pluginInfo = new PluginInfo();
            }

            for (ClickablePluginInfo plugin : pinnedPlugins) {
                insertPlugin(pluginInfo.plugs, plugin);
            }
        }
    }

    /**
     * Returns the first entry in list that counts as the same plugin, or null for a null plugin or
     * an empty list. A ClickablePluginInfo only matches another ClickablePluginInfo and a plain
     * item only matches a plain item. Matching is by pluginId unless the input id is
     * Long.MIN_VALUE; in that case clickable entries fall back to pluginKey and plain items never
     * match.
     */
    private <T extends PluginItem> T findSamePlugin(List<T> list, T plugin) {
        if (plugin == null || StringUtils.isEmpty(list)) {
            return null;
        }

        for (T p : list) {
            if (p == null) {
                continue;
            }

            if (p instanceof ClickablePluginInfo) {
                if (!(plugin instanceof ClickablePluginInfo)) {
                    continue;
                }
                if (plugin.pluginId != Long.MIN_VALUE && plugin.pluginId == ((ClickablePluginInfo) p).pluginId) {
                    return p;
                }
                if (plugin.pluginId == Long.MIN_VALUE && !TextUtils.isEmpty(((ClickablePluginInfo) plugin).pluginKey) && ((ClickablePluginInfo) plugin).pluginKey.equals(((ClickablePluginInfo) p).pluginKey)) {
                    return p;
                }
                continue;
            }
            if (plugin instanceof ClickablePluginInfo) {
                continue;
            }

            if (plugin.pluginId != Long.MIN_VALUE && plugin.pluginId == p.pluginId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Handles only PlugInfoProtocol messages with the plug uri. It forwards resultCode,
     * totalCount, pageIndex, message and extras, in that order, as the onPluginOpen arguments; the
     * log line labels the first three topCid, subCid and pluginid.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol entProtocol) {
        if (entProtocol.getMaxType().equals(PlugProtocol.PlugInfoProtocol.serviceType)) {
            if (entProtocol.getMinType().equals(PlugProtocol.UriConst.plugUri)) {
                PlugProtocol.PlugInfoProtocol rsp = (PlugProtocol.PlugInfoProtocol) entProtocol;
                Logger2.info(logTag,  "[PluginOpenRsp] rsp.topCid=" + rsp.resultCode.longValue() + ", rsp.subCid=" + rsp.totalCount.longValue()
                        + ", rsp.pluginid=" + rsp.pageIndex.longValue() + ", rsp.data=" + rsp.message);
                notifyClients(IPluginCenterClient.class, "onPluginOpen", rsp.resultCode.longValue(), rsp.totalCount.longValue(), rsp.pageIndex.longValue(), rsp.message, rsp.extras);
            }
        }
    }

    @CoreEvent(coreClientClass = ISvcDataClient.class)
    public void onSvcDataNotify(int appId, byte[] data) {
        if (appId == getAppId()) {
            try {
                String jsonStr = new String(data, "utf-8");
                Logger2.info(logTag, "[onReceiveSvcData] json string=" + jsonStr);
                JSONObject obj = new JSONObject(jsonStr);
                if (obj != null) {
                    JSONObject headerObj = obj.optJSONObject("header");
                    if (headerObj != null) {
                        dispatchSvcData(headerObj.optString("uri"), obj.optJSONObject("data"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Logger2.info(logTag, "onReceiveSvcData error=" + e.toString());
            } catch (JSONException e) {
                Logger2.info(logTag, "onReceiveSvcData error=" + e.toString());
            }
        }
    }

    /**
     * The subchannel role takes priority over the top channel role. Example: with map {100: 5, 10:
     * 3}, subCid 100 gives 5, while subCid 200 with topCid 10 gives 3. No power info or no entry
     * gives 0.
     */
    private int getUserRole(long topCid, long subCid, long uid){

        int role = 0;
        ChannelLoginUserPowerInfo powerInfo = ICoreManagerBase.getChannelCore().getChannelLoginUserPowerInfo();
        if (powerInfo!=null){
            Integer subCidRole = powerInfo.channelRolerMap.get(subCid);
            if (subCidRole!=null){
                role = subCidRole.intValue();
            } else {
                Integer topCidRole = powerInfo.channelRolerMap.get(topCid);
                if (topCidRole!=null){
                    role = topCidRole.intValue();
                }
            }
        }
        return role;
    }

    /**
     * Re-evaluated on every request, so switching the test flag takes effect on the next call
     * without rebuilding this object.
     */
    private String getBaseUrl() {
        return BaseEnv.getInstance().isTestEnv() ? testBaseUrl : prodBaseUrl;
    }

    /**
     * Used both as the request appId and to filter pushed service data in onSvcDataNotify, so both
     * sides always use the same environment.
     */
    private int getAppId() {
        return BaseEnv.getInstance().isTestEnv() ? 60144 : 10524;
    }

    /**
     * Builds a new PluginInfo and assigns the field only after the whole body parses. A
     * JSONException, including a missing "data" object since getJSONObject throws, leaves the
     * previous pluginInfo in place and fires onGetPlugsError.
     */
    private void parsePlugins(String response) {
        if (response == null) {
            Logger2.error(logTag, "[onParsePlugs] response is null");
            return;
        }

        try {
            JSONObject outObj = new JSONObject(response);
            JSONObject responObj = outObj.getJSONObject("data");
            if (responObj == null) {
                Logger2.error(logTag, "[onParsePlugs] responObj is null");
                return;
            }
            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.statusCode = responObj.optInt("statusCode");
            pluginInfo.statusMsg = responObj.optString("statusMsg");
            pluginInfo.ts = responObj.optLong("ts");
            pluginInfo.uid = responObj.optLong("uid");
            pluginInfo.topCid = responObj.optLong("topCid");
            pluginInfo.subCid = responObj.optLong("subCid");
            pluginInfo.owRights = responObj.optBoolean("owRights");

            JSONArray arr = responObj.optJSONArray("plugins");
            if (arr != null) {
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject plug = arr.optJSONObject(i);
                    if (plug != null) {
                        PluginItem pluginItem = new PluginItem();
                        pluginItem.pluginId = plug.optLong("pluginId");
                        pluginItem.pluginName = plug.optString("pluginName");
                        pluginItem.icon = plug.optString("icon");
                        pluginItem.showIcon = plug.optBoolean("showIcon");
                        pluginItem.mutexGroupId = plug.optLong("mutexGroupId");
                        pluginItem.living = plug.optBoolean("living");
                        pluginItem.isNew = plug.optBoolean("isNewPlugin");
                        // The server's isNewPlugin flag is kept only when the id has not been
                        // clicked locally. The key is the decimal pluginId, so pluginId 42 is
                        // looked up as "42".
                        if (pluginItem.isNew) {
                            pluginItem.isNew = isPluginNew(pluginItem.pluginId + "");
                        }
                        JSONObject pluginConfig = plug.optJSONObject("pluginConfig");
                        // A plugin without a pluginConfig.android object is left out of the list
                        // entirely, because the add happens only inside this branch.
                        if (pluginConfig != null) {
                            JSONObject pluginConfigAndroid = pluginConfig.optJSONObject("android");
                            if (pluginConfigAndroid != null) {
                                pluginItem.packageId = pluginConfigAndroid.optString("id");
                                pluginItem.packageVersion = pluginConfigAndroid.optString("version");
                                pluginInfo.plugs.add(pluginItem);
                            }
                        }
                    }
                }
            }
            // The field is replaced before notifyPluginsLoaded so the merge and the onGetPlugs
            // callback both work on the new list.
            this.pluginInfo = pluginInfo;
            notifyPluginsLoaded();
        } catch (JSONException e) {
            notifyClients(IPluginCenterClient.class, "onGetPlugsError", e);
            Logger2.error(logTag, "[onParsePlugs] error=" + e.toString());
        }
    }

    /**
     * Copies each user's id, nick and type as strings, and optString turns missing fields into
     * empty strings. The numbers are parsed later in onOwUsersLoaded. A body without "data" is
     * only logged, and listeners are not notified.
     */
    private void parseOwUsers(String response) {
        if (response == null) {
            Logger2.error(logTag, "[onParseOwUser] response is null");
            return;
        }

        try {
            JSONObject outObj = new JSONObject(response);
            JSONObject responseObj = outObj.optJSONObject("data");
            if (responseObj == null) {
                Logger2.error(logTag, "[onParseOwUser] responseObj is null");
                return;
            }
            long uid = responseObj.optLong("uid");
            long topCid = responseObj.optLong("topCid");
            long subCid = responseObj.optLong("subCid");

            ArrayList<HashMap<String, String>> owUsers = new ArrayList<>();
            JSONArray arr = responseObj.optJSONArray("owRightsUsers");
            if (arr != null) {
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject user = arr.optJSONObject(i);
                    if (user != null) {
                        HashMap<String, String> oneUser = new HashMap<>();
                        oneUser.put("id", user.optString("id"));
                        oneUser.put("nick", user.optString("nick"));
                        oneUser.put("type", user.optString("type"));
                        owUsers.add(oneUser);
                    }
                }
            }
            onOwUsersLoaded(uid, topCid, subCid, owUsers);
        } catch (JSONException e) {
            notifyClients(IPluginCenterClient.class, "onGetOwUserError", e);
            Logger2.error(logTag, "[onParseOwUser] error=" + e.toString());
        }
    }

    /**
     * Reports the server's statusCode and statusMsg together with the echoed uid and channel ids.
     * When "data" is missing it returns without notifying anyone.
     */
    private void parseSetOwUsers(String response) {
        if (response == null) {
            Logger2.error(logTag, "[onParseSetOwUsers] response is null");
            return;
        }

        try {
            JSONObject outObj = new JSONObject(response);
            JSONObject responseObj = outObj.optJSONObject("data");
            if (responseObj == null) {
                return;
            }

            int code = responseObj.optInt("statusCode");
            String msg = responseObj.optString("statusMsg");
            long uid = responseObj.optLong("uid");
            long topCid = responseObj.optLong("topCid");
            long subCid = responseObj.optLong("subCid");

            notifyClients(IPluginCenterClient.class, "onSetOwUsers", code, msg, uid, topCid, subCid);
        } catch (JSONException e) {
            notifyClients(IPluginCenterClient.class, "onSetOwUsersError", e);
            Logger2.error(logTag, "[onParseSetOwUsers] error=" + e.toString());
        }
    }

    /**
     * Only the owRights uri triggers a callback; any other uri is ignored.
     */
    private void dispatchSvcData(String uri, JSONObject dataObj) {
        if ("/v1/plugincenter/channel/plugin/living".equals(uri)) {
            // Plugin living notifications are not handled here.
        } else if ("/v1/plugincenter/channel/user/owRights".equals(uri)) {
            handleOwRightChange(dataObj);
        }
    }

    /**
     * Collects pluginId, living and payload as strings for each plugin object. It notifies
     * onPluginLiving even when dataObj is null or has no plugins, sending zeros and an empty list
     * in that case.
     */
    private void handlePluginLiving(JSONObject dataObj) {
        long topCid = 0;
        long subCid = 0;
        long backoffSeconds = 0l;
        List<HashMap<String, String>> pluginList = new ArrayList<>();
        if (dataObj != null) {
            topCid = dataObj.optLong("topCid");
            subCid = dataObj.optLong("subCid");
            backoffSeconds = dataObj.optLong("backoffTime");
            JSONArray pluginArray = dataObj.optJSONArray("plugins");
            if (pluginArray != null) {
                int len = pluginArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = pluginArray.optJSONObject(i);
                    if (item != null) {
                        HashMap<String, String> plugin = new HashMap<>();
                        plugin.put("pluginId", item.optString("pluginId"));
                        plugin.put("living", item.optString("living"));
                        plugin.put("payload", item.optString("payload"));
                        pluginList.add(plugin);
                    }
                }
            }
        }
        notifyClients(IPluginCenterClient.class, "onPluginLiving", topCid, subCid, backoffSeconds, pluginList);
    }

    /**
     * A null dataObj still produces an onOwRightChange callback, with zero ids and owRights false.
     */
    private void handleOwRightChange(JSONObject dataObj) {
        long uid = 0;
        long topCid = 0;
        long subCid = 0;
        boolean value = false;
        if (dataObj != null) {
            uid = dataObj.optLong("uid");
            topCid = dataObj.optLong("topCid");
            subCid = dataObj.optLong("subCid");
            value = dataObj.optBoolean("owRights");
        }
        // The check skips building the format arguments when debug logging is off.
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug("Authority", "onOwRightChange uid:%d  topCid:%d  subCid:%d  owRights:%s", uid, topCid, subCid, value);
        }
        notifyClients(IPluginCenterClient.class, "onOwRightChange", uid, topCid, subCid, value);
    }

    /**
     * Rebuilds owUserIds from the parsed rows and keeps only users whose numeric type is below
     * 230. For example, types "200" and "300" keep only the first user. Kept users also go into
     * owUserMap with select set to -1, user info is requested for them when any remain, and
     * getOwUserSuccess is broadcast even when the list is empty.
     */
    public void onOwUsersLoaded(long uid, long topCid, long subCid, ArrayList<HashMap<String, String>> owUsers) {
        Logger2.info("Authority", "getOwUserSuccess size: %d ", owUsers.size());
        owUserIds.clear();
        for (int i = 0; i < owUsers.size(); i++) {
            PluginInfo.AuthorityInfo info = new PluginInfo.AuthorityInfo();
            info.uid = Long.parseLong(owUsers.get(i).get("id"));
            info.nick = owUsers.get(i).get("nick");
            info.role = Integer.parseInt(owUsers.get(i).get("type"));
            info.select = -1;
            if (info.role < 230) {
                owUserIds.add(info.uid);
                owUserMap.put(info.uid, info);
            }
        }
        if (owUserIds.size() > 0)
            ICoreManagerBase.getCore(IUserCore.class).requestUserInfos(owUserIds, false);

        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "getOwUserSuccess");
    }

    @Override
    public void clearOwUsers() {
        owUserIds.clear();
        owUserMap.clear();
    }

    /**
     * An empty or null list returns early and leaves any stored value unchanged. Ids are joined
     * with a comma, which loadClickedPluginIds splits again.
     */
    private void saveClickedPluginIds(String key, List<String> list) {

        if (TextUtils.isEmpty(key) || StringUtils.isEmpty(list)) {
            return;
        }
        String savedList = TextUtils.join(separator, list);
        PreferenceUtil.getInstance(LoginUtil.getUid()).putString(key, savedList);
    }

    /**
     * Returns null when nothing is stored, so callers can tell "never saved" apart from a loaded
     * list. The result is wrapped in a new ArrayList because the Arrays.asList view is fixed-size
     * and markPluginClicked appends to it.
     */
    private List<String> loadClickedPluginIds(String key) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        List<String> list = null;
        String savedList = PreferenceUtil.getInstance(LoginUtil.getUid()).getString(key);
        if (!TextUtils.isEmpty(savedList)) {
            String[] ids = TextUtils.split(savedList, separator);
            if (!StringUtils.isEmpty(ids)) {
                list = new ArrayList<>(Arrays.asList(ids));
            }
        }
        return list;
    }
}
