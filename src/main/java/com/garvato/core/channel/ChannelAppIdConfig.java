/*
 * Fetches a channel app id config over HTTP and keeps it as a default id list plus a map keyed by
 * top channel id. Each entry in that map holds its own map from channel ids to id lists. Lookups
 * try the sub-channel id, then the top channel id, then the defaults. A connectivity change to any
 * state except NetworkUnavailable triggers a request while this object is registered as a core
 * client. A non-empty response unregisters it, and a request error re-registers it so the next
 * connectivity change retries.
 */
package com.garvato.core.channel;

import com.yy.mobile.http.HttpRequestBody;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ReportRequestImpl;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAppIdConfig {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile ChannelAppIdConfig instance = null;

    private ArrayList<Integer> defaultAppIds;//默认返回的业务协议id，对所有子频道和顶级频道都适用

    private HashMap<String, ChannelAppIdInfo> specificAppIdInfo;//指定的业务协议id的信息

    /**
     * Answer from the latest resolveAppIds call; null until the first one.
     */
    private ArrayList<Integer> lastAppIds;

    private ChannelAppIdConfig() {
        defaultAppIds = new ArrayList<>();
        specificAppIdInfo = new HashMap<>();
        ICoreManagerBase.addClient(this);
    }

    public static ChannelAppIdConfig getInstance() {
        if (instance == null) {
            synchronized (ChannelAppIdConfig.class) {
                if (instance == null) {
                    instance = new ChannelAppIdConfig();
                }
            }
        }
        return instance;
    }

    @CoreEvent(value = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState previousState, IConnectivityCore.ConnectivityState currentState) {
        Logger2.info("ChannelAppID", "onConnectivityChange previousState:" + previousState + ", currentState:" + currentState);
        if (currentState != IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            requestAppIdConfig(UriProvider.CHANNEL_APP_ID_URL);
        }
    }

    /**
     * 请求频道业务协议id配置
     */
    public void requestAppIdConfig(String url) {
        Logger2.info("ChannelAppID", "request channel appId config");
        HttpRequestParams params = new ReportRequestImpl();
        params.setRequestBody(new HttpRequestBody());
        HttpRequestManager.getInstance().request(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Success goes straight to parseResponse, which also decides whether to stay
                // registered.
                parseResponse(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.info("ChannelAppID", "onErrorResponse " + error);
                // Removing and re-adding keeps a single registration, so the next connectivity
                // change retries the request.
                ICoreManagerBase.removeClient(ChannelAppIdConfig.this);
                ICoreManagerBase.addClient(ChannelAppIdConfig.this);
            }
        });
    }

    /**
     * 解析服务器返回的信息
     */
    private void parseResponse(String response) {

        // Expected shape is
        // {"supports":[1,2],"specific":[{"sids":[100],"supports":[3],"specific":[{"sids":[200],"supports":[4]}]}]}.
        // That gives defaults [1,2] and the map {"100": {"100":[3], "200":[4]}}. A missing or
        // empty top-level array leaves the earlier data of that kind in place.
        if (!StringUtils.isEmpty(response)) {
            try {
                Logger2.info("ChannelAppID", "response = " + response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject != null) {
                    JSONArray supportsAppIds = jsonObject.optJSONArray("supports");
                    if (supportsAppIds != null && supportsAppIds.length() > 0) {
                        defaultAppIds.clear();
                        for (int i = 0; i < supportsAppIds.length(); i++) {
                            int appId = supportsAppIds.optInt(i);
                            defaultAppIds.add(appId);
                        }
                    }

                    JSONArray specific = jsonObject.optJSONArray("specific");
                    if (specific != null && specific.length() > 0) {
                        specificAppIdInfo.clear();
                        for (int i = 0; i < specific.length(); i++) {
                            JSONObject specificObj = specific.optJSONObject(i);
                            if (specificObj != null) {
                                JSONArray specificSids = specificObj.optJSONArray("sids");
                                if (specificSids != null && specificSids.length() > 0) {
                                    JSONArray specificSids2AppIdsArr = specificObj.optJSONArray("supports");
                                    // Ends up holding the last sid read by the loop below; it
                                    // stays 0 when this entry has no supports array.
                                    int specificSid = 0;
                                    if (specificSids2AppIdsArr != null && specificSids2AppIdsArr.length() > 0) {
                                        ArrayList<Integer> appIds = new ArrayList<>();
                                        for (int j = 0; j < specificSids2AppIdsArr.length(); j++) {
                                            int appId = specificSids2AppIdsArr.optInt(j);
                                            appIds.add(appId);
                                        }
                                        // Each listed sid gets its own ChannelAppIdInfo, all
                                        // sharing one appIds list. A later entry with the same sid
                                        // replaces the earlier one.
                                        for (int k = 0; k < specificSids.length(); k++) {
                                            ChannelAppIdInfo cidInfo = new ChannelAppIdInfo();
                                            specificSid = specificSids.optInt(k);
                                            cidInfo.channelMapAppIds.put(specificSid + "", appIds);
                                            specificAppIdInfo.put(specificSid + "", cidInfo);
                                        }
                                    }
                                    // Nested entries add further channel ids to the info stored
                                    // under specificSid. With sids [100,101], they land only under
                                    // "101".
                                    JSONArray specificArr2 = specificObj.optJSONArray("specific");
                                    if (specificArr2 != null && specific.length() > 0) {
                                        for (int k = 0; k < specificArr2.length(); k++) {
                                            JSONObject obj = specificArr2.optJSONObject(k);
                                            if (obj != null) {
                                                JSONArray sids = obj.optJSONArray("sids");
                                                if (sids != null && sids.length() > 0) {
                                                    JSONArray appIdsInfo = obj.optJSONArray("supports");
                                                    if (appIdsInfo != null && appIdsInfo.length() > 0) {
                                                        ArrayList<Integer> appIds = new ArrayList<>();
                                                        for (int l = 0; l < appIdsInfo.length(); l++) {
                                                            int appId = appIdsInfo.optInt(l);
                                                            appIds.add(appId);
                                                        }
                                                        for (int l = 0; l < sids.length(); l++) {
                                                            long sid = sids.optLong(l);
                                                            // With specificSid 0, the nested entries are
                                                            // dropped.
                                                            if (specificSid != 0) {
                                                                ChannelAppIdInfo cidInfo = specificAppIdInfo.get(specificSid + "");
                                                                if (cidInfo != null) {
                                                                    cidInfo.channelMapAppIds.put(sid + "", appIds);
                                                                    specificAppIdInfo.put(specificSid + "", cidInfo);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Logger2.info("ChannelAppID", "defaultSupportsAppIds = " + defaultAppIds.toString() + " specificChannelAppIdInfo = " + specificAppIdInfo.toString());
                }
            } catch (JSONException e) {
                Logger2.error(this, e);
            }
            // Any non-empty response, parsed or not, unregisters this object, so connectivity
            // changes stop triggering requests until an error re-registers it.
            ICoreManagerBase.removeClient(this);
        } else {
            // An empty response wipes both tables, so lookups fall back to an empty default list.
            specificAppIdInfo.clear();
            defaultAppIds.clear();
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect every lookup.
     */
    public HashMap<String, ChannelAppIdInfo> getSpecificAppIdInfo() {
        if (specificAppIdInfo == null) {
            specificAppIdInfo = new HashMap<>();
        }
        return specificAppIdInfo;
    }

    public class ChannelAppIdInfo {

        public HashMap<String, ArrayList<Integer>> channelMapAppIds; //key:频道id，value:业务协议号id的数组

        public ChannelAppIdInfo() {
            channelMapAppIds = new HashMap<>();
        }

        @Override
        public String toString() {
            return "ChannelAppIdInfo{" +
                    "channelMapAppIdInfo=" + channelMapAppIds.toString() +
                    '}';
        }
    }

    /**
     * 按频道id获取业务协议id数组
     *
     * @return 返回业务协议号id的数组
     */
    public ArrayList<Integer> getSupportedAppIds(long tid, long sid) {
        //指定频道->默认
        ArrayList<Integer> appIds = null;
        // Both the sid lookup and the tid lookup happen inside the info stored for tid. With the
        // sample response, tid 100 and sid 200 give [4], tid 100 and sid 300 give [3], and tid 500
        // gives [1,2].
        if (specificAppIdInfo != null && specificAppIdInfo.size() > 0) {
            ChannelAppIdInfo info = specificAppIdInfo.get(tid + "");
            if (info != null && info.channelMapAppIds != null && info.channelMapAppIds.size() > 0) {
                appIds = info.channelMapAppIds.get(sid + "");
                if (StringUtils.isEmpty(appIds)) {
                    appIds = info.channelMapAppIds.get(tid + "");
                    if (StringUtils.isEmpty(appIds)) {
                        appIds = getDefaultAppIds();
                    }
                }
            } else {
                appIds = getDefaultAppIds();
            }
        } else {
            appIds = getDefaultAppIds();
        }
        return appIds;
    }

    /**
     * 按频道id获取业务协议id数组
     *
     * @return 返回业务协议号id的数组
     */
    public ArrayList<Integer> resolveAppIds(long tid, long sid) {
        //指定频道->默认
        ArrayList<Integer> appIds = null;
        // Same lookup order as getSupportedAppIds, but the answer is also stored in lastAppIds for
        // getLastAppIds.
        if (specificAppIdInfo != null && specificAppIdInfo.size() > 0) {
            ChannelAppIdInfo info = specificAppIdInfo.get(tid + "");
            if (info != null && info.channelMapAppIds != null && info.channelMapAppIds.size() > 0) {
                appIds = info.channelMapAppIds.get(sid + "");
                if (!StringUtils.isEmpty(appIds)) {
                    lastAppIds = appIds;
                    return appIds;
                }
                appIds = info.channelMapAppIds.get(tid + "");
                if (!StringUtils.isEmpty(appIds)) {
                    lastAppIds = appIds;
                    return appIds;
                }
            }
        }
        appIds = getDefaultAppIds();
        lastAppIds = appIds;
        return appIds;
    }

    public ArrayList<Integer> getLastAppIds() {
        // Before any resolveAppIds call, this is the default list.
        return (lastAppIds == null) ? getDefaultAppIds() : lastAppIds;
    }

    /**
     * 判断当前频道是否后台有配置特殊业务协议id
     *
     * @return true表示有，false表示无
     */
    public boolean hasSpecificAppIds(long tid, long sid) {
        //指定频道->默认
        boolean hasSpecificId = false;
        // True only when tid's info holds a non-empty list for sid or for tid; the defaults never
        // count.
        if (specificAppIdInfo != null && specificAppIdInfo.size() > 0) {
            ChannelAppIdInfo info = specificAppIdInfo.get(tid + "");
            if (info != null && info.channelMapAppIds != null && info.channelMapAppIds.size() > 0) {
                if (!StringUtils.isEmpty(info.channelMapAppIds.get(sid + ""))) {
                    hasSpecificId = true;
                } else {
                    if (!StringUtils.isEmpty(info.channelMapAppIds.get(tid + ""))) {
                        hasSpecificId = true;
                    }
                }
            }
        }
        return hasSpecificId;
    }

    /**
     * Returns the live list, which stays empty until a response with a non-empty supports array
     * arrives.
     */
    public ArrayList<Integer> getDefaultAppIds() {
        if (defaultAppIds == null) {
            defaultAppIds = new ArrayList<>();
        }

        return defaultAppIds;
    }
}
