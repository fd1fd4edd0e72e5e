/*
 * Fetches live-room media settings over HTTP using the common parameters and caches two integers
 * in static fields that the getters return. The fast-play quality mode is also forwarded to the
 * media core. Until a response is parsed, or if parsing fails, the getters return the defaults 1
 * and Integer.MAX_VALUE.
 */
package com.garvato.core.media;

import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.utils.CommonParamUtil;

import org.json.JSONObject;

/**
 * @Description: 直播间业务端控制配置
 */

public class MediaConfigUtils {

    private static final String TAG = "MediaConfigUtils";

    private static int fastPlayHighQualityMode = 1;

    /**
     * Integer.MAX_VALUE is the value used when no response has been parsed or when the key is
     * missing.
     */
    private static int forbidBitrate = Integer.MAX_VALUE;

    /**
     * 请求业务端配置：秒开清晰度模式、禁用码率
     */
    public static void queryMediaConfig() {
        Logger2.info(TAG, "queryMediaConfig");
        HttpRequestManager.getInstance().get(LinkUriProvider.MEDIA_CONFIG_URL, CommonParamUtil.getCommonParams(), new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                handleQueryResponse(response);
            }

            public void handleQueryResponse(String response) {
                if (!Logger2.isDebug()) {
                    Logger2.debug(TAG, "onResponse:" + response);
                }
                // An empty or null response leaves both cached values unchanged.
                if (response == null || response.length() == 0) {
                    return;
                }
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    // Defaults to 1 when the key is missing. The mode is stored and forwarded
                    // before forbidBitrate is read, so if the forward throws, the mode is already
                    // updated while forbidBitrate keeps its old value.
                    fastPlayHighQualityMode = jSONObject.optInt("CCK_ENABLE_FASTPLAY_HIGHT_QUALITY_MODE_NEW", 1);
                    // 同步给媒体核心
                    ICoreManagerBase.getMediaCore().setMediaValue(333, fastPlayHighQualityMode);
                    forbidBitrate = jSONObject.optInt("forbidBitrate", Integer.MAX_VALUE);
                } catch (Throwable e) {
                    Logger2.error(TAG, "queryMediaConfig onResponse error! " + e);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                // Errors are only logged; both cached values stay as they were.
                Logger2.error(TAG, "queryMediaConfig onErrorResponse! " + error);
            }
        });
    }

    /**
     * 获取秒开清晰度模式
     */
    public static int getFastPlayHighQualityMode() {
        return fastPlayHighQualityMode;
    }

    public static int getForbidBitrate() {
        return forbidBitrate;
    }

}
