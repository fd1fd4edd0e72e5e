// Stand-in for the host's share text services: loads the share configuration and texts over HTTP from the data server.
package com.garvato.core.share;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.UrlSettings;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.log.Logger2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers are {"code": 0, "data": {...}}. The configuration (/share/config) holds "defaults" and "banners", each keyed
 * "a_b_c" by the three ints of getDefaultShareInfo / getBannerCfg.
 */
public class ShareCore extends AbstractBaseCore implements IShareInfoCore, IShareTextConfigurationCore {
    private static final String TAG = "ShareCore";
    static final String CONFIG_URL = UrlSettings.DATA_BASE_URL + "/share/config";
    static final String DESC_URL = UrlSettings.DATA_BASE_URL + "/share/desc";
    static final String LANGUAGE_URL = UrlSettings.DATA_BASE_URL + "/share/language";

    private final Map<String, ShareLanguageDefaultInfo> defaults = new HashMap<String, ShareLanguageDefaultInfo>();
    private final Map<String, String> banners = new HashMap<String, String>();
    private long shareTimestamp;

    private interface DataHandler {
        void onData(JSONObject data);
    }

    /** Hands the data of a code-0 answer on, or null when the request or its answer failed. */
    private void load(String url, Map<String, String> query, final DataHandler handler) {
        HttpRequestParams params = new HttpRequestParams();
        params.putAll(query);
        HttpRequestManager.instance().submitRequest(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject data = null;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code", -1) == 0) {
                        data = json.optJSONObject("data");
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, "bad share answer: " + e);
                }
                handler.onData(data);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.error(TAG, "share request failed: " + error);
                handler.onData(null);
            }
        });
    }

    private static String key(int a, int b, int c) {
        return a + "_" + b + "_" + c;
    }

    @Override
    public void refreshShareInfo() {
        load(CONFIG_URL, new HashMap<String, String>(), new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                if (data == null) {
                    return;
                }
                defaults.clear();
                banners.clear();
                JSONObject configured = data.optJSONObject("defaults");
                Iterator<String> keys = configured == null ? new JSONObject().keys() : configured.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject item = configured.optJSONObject(key);
                    ShareLanguageDefaultInfo info = new ShareLanguageDefaultInfo();
                    info.id = item.optInt("id");
                    info.shareTitle = item.optString("shareTitle", null);
                    info.shareSummary = item.optString("shareSummary", null);
                    info.pTextTitle = item.optString("pTextTitle", null);
                    info.pTextSummary = item.optString("pTextSummary", null);
                    info.weiboTitle = item.optString("weiboTitle", null);
                    defaults.put(key, info);
                }
                JSONObject texts = data.optJSONObject("banners");
                keys = texts == null ? new JSONObject().keys() : texts.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    banners.put(key, texts.optString(key));
                }
            }
        });
    }

    @Override
    public ShareLanguageDefaultInfo getDefaultShareInfo(int contentType, int platform, int shareType) {
        return defaults.get(key(contentType, platform, shareType));
    }

    @Override
    public String getBannerCfg(int type, int page, int index) {
        return banners.get(key(type, page, index));
    }

    @Override
    public void clearShareCache() {
        shareTimestamp = 0;
    }

    @Override
    public long getShareTimestamp() {
        if (shareTimestamp == 0) {
            shareTimestamp = System.currentTimeMillis() / 1000;
        }
        return shareTimestamp;
    }

    @Override
    public void requestShareDescInfo(long topSid, long subSid, final long uid) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("topSid", String.valueOf(topSid));
        query.put("subSid", String.valueOf(subSid));
        query.put("uid", String.valueOf(uid));
        load(DESC_URL, query, new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                ShareDescInfo info = null;
                if (data != null) {
                    info = new ShareDescInfo();
                    info.uid = data.optLong("uid", uid);
                    info.title = data.optString("title", null);
                    info.thumb = data.optString("thumb", null);
                }
                notifyClients(IShareTextClient.class, "onResponeShareInfo", info);
            }
        });
    }

    @Override
    public void requestShareLanguage(int terminal, final int contentType, int platform, final int shareType, long uid,
            long topSid, long subSid, String channel) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("terminal", String.valueOf(terminal));
        query.put("contentType", String.valueOf(contentType));
        query.put("platform", String.valueOf(platform));
        query.put("shareType", String.valueOf(shareType));
        query.put("uid", String.valueOf(uid));
        query.put("topSid", String.valueOf(topSid));
        query.put("subSid", String.valueOf(subSid));
        query.put("channel", channel);
        load(LANGUAGE_URL, query, new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                ShareLanguagePersonalInfo info = null;
                if (data != null) {
                    info = new ShareLanguagePersonalInfo();
                    info.id = data.optInt("id");
                    info.shareType = shareType;
                    info.contentType = contentType;
                    info.title = data.optString("title", null);
                    info.shareTitle = data.optString("shareTitle", null);
                    info.shareSummary = data.optString("shareSummary", null);
                    info.weiboTitle = data.optString("weiboTitle", null);
                    info.thumb = data.optString("thumb", null);
                }
                notifyClients(IShareTextClient.class, "onShareLanguagePersonalInfo", info);
            }
        });
    }
}
