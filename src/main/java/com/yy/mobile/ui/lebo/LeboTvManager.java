/*
 * Casts the current channel's HLS stream to a TV. An ILeboTvClient event, or a direct call to
 * afreshProjectionScreen, starts a request for the stream URL, signed with the channel's top and
 * sub IDs. A successful reply stores the URL in mPendingHlsUrl and connects to the device held in
 * info. When onConnected fires, that URL is pushed to the TV. The link control and the device must
 * be set before the request returns, or connectTvDevice quietly drops the attempt. The constructor
 * registers the instance with the core, which lets it receive @CoreEvent callbacks.
 */
package com.yy.mobile.ui.lebo;

import com.google.gson.Gson;
import com.hpplay.device.CastDevice;
import com.hpplay.callback.ConnectCallback;
import com.hpplay.callback.TaskCallback;
import com.hpplay.link.HpplayConnectControl;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.ui.utils.StringUtils;
import com.yy.mobile.util.HashUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lebo.ILeboTvClient;
import com.garvato.core.utils.CommonParamUtil;

public class LeboTvManager {
    private static final String TAG = "LeboTvManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LeboTvManager instance;
    private HpplayConnectControl mHpplayLinkControl;
    private CastDevice info;
    /**
     * Written when the URL response arrives and read when the connection succeeds. If a second
     * response comes before the connect callback, it overwrites this field, so the newest URL is
     * the one pushed.
     */
    private String mPendingHlsUrl;
    private static final int LEBO_PORT = 19;

    private LeboTvManager() {
        ICoreManagerBase.addClient(this);
    }

    // The room's video stream (re)arrived: cast it again to the device the casting screen linked.
    @CoreEvent(coreClientClass = ILeboTvClient.class)
    public void onAfreshProjectionScreen() {
        CastDevice device = HpplayConnectControl.getInstance().getDevice();
        if (device != null) {
            setHpplayLinkControl(HpplayConnectControl.getInstance());
            setInfo(device);
            afreshProjectionScreen();
        }
    }

    public static LeboTvManager getInstance() {
        if (instance == null) {
            synchronized (LeboTvManager.class) {
                if (instance == null) {
                    instance = new LeboTvManager();
                }
            }
        }
        return instance;
    }

    public void setHpplayLinkControl(HpplayConnectControl linkControl) {
        this.mHpplayLinkControl = linkControl;
    }

    public void setInfo(CastDevice info) {
        this.info = info;
    }

    /**
     * 重新开始
     */
    public void afreshProjectionScreen() {
        // Both IDs are read when the request is built, so the stream matches the channel that is
        // current at this moment.
        long topSid = ICoreManagerBase.getChannelCore().getChannelInfo().topSid;
        long subSid = ICoreManagerBase.getChannelCore().getChannelInfo().subSid;
        // For example, topSid 100 and subSid 200 give "hls_100_200_2000_yy_mobile_tv". That string
        // is hashed and sent as the "sign" parameter.
        String s = "hls_" + topSid + "_" + subSid + "_2000_yy_mobile_tv";
        String sign = HashUtil.hash(s);
        // The base address comes from the environment setting for "hls", with a fixed default. The
        // path ends with topSid/subSid/2000, the same values that went into the signed string.
        String requestUrl = EnvUriSetting.getServerUrl("hls", "http://interface.example") + "/hls/get/client/yy_mobile_tv/0/" + topSid + "/" + subSid + "/2000";
        Logger2.d(TAG, "#requestUrl = " + requestUrl);
        HttpRequestParams params = CommonParamUtil.getCommonParams();
        params.put("sign", sign);
        HttpRequestManager.getInstance().get(requestUrl, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body is ignored. A body that fails to parse is only logged, so no
                // connection is attempted in either case.
                if (!StringUtils.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        final LeboUrlResponse urlResponse = gson.fromJson(response, LeboUrlResponse.class);
                        if (urlResponse != null) {
                            // Only code "0" together with a non-empty hls value goes on to
                            // connect. Any other reply is dropped without a log line.
                            if ("0".equals(urlResponse.code)) {
                                if (!StringUtils.isEmpty(urlResponse.hls)) {
                                    // The push is issued once onConnected reports the device link.
                                    mPendingHlsUrl = urlResponse.hls;
                                    // The info field is read when the response arrives, not when
                                    // the request started, so a later setInfo call changes which
                                    // device is connected.
                                    connectTvDevice(info);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger2.d(TAG, "#afreshProjectionScreen parse response error = " + e);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.d(TAG, "#afreshProjectionScreen request error = " + error);
            }
        });
    }

    //连接电视设备
    private void connectTvDevice(final CastDevice info) {
        Logger2.d(TAG, "#connectTvDevice CastDeviceInfo = " + info);
        // If either the link control or the device has not been set, this returns early, and the
        // pending URL stays stored but is never pushed.
        if (mHpplayLinkControl == null) {
            return;
        }
        if (info == null) {
            return;
        }
        mHpplayLinkControl.connectDevice(ICoreManagerBase.getAppContext(), info, new ConnectCallback() {
            @Override
            public void onConnectError() {
                Logger2.d(TAG, "#connectTvDevice CastDeviceInfo onConnectError");
            }

            @Override
            public void onConnected() {
                Logger2.d(TAG, "#connectTvDevice CastDeviceInfo onConnected");
                // The field is read at connect time rather than captured earlier, so the URL
                // pushed is the most recent one received.
                startPushMediaUrlToTv(mPendingHlsUrl);
            }

            @Override
            public void onConnectionBusy() {
                Logger2.d(TAG, "#connectTvDevice CastDeviceInfo onConnectionBusy");
            }

            @Override
            public void onDisConnect() {
                Logger2.d(TAG, "#connectTvDevice CastDeviceInfo onDisConnect");
            }
        });
    }

    //连接上电视设备 开始推流
    private void startPushMediaUrlToTv(String leboUrl) {
        Logger2.d(TAG, "#startPushMediaUrlToTv leboUrl = " + leboUrl);
        if (mHpplayLinkControl == null) {
            return;
        }
        // An empty URL sends no session request.
        if (StringUtils.isEmpty(leboUrl)) {
            return;
        }
        // The callback only logs the result and nothing reacts to it. Success or failure leaves
        // this manager's state unchanged.
        mHpplayLinkControl.sendSessionRequest(new TaskCallback() {
            @Override
            public void onResultDate(Object o, int i) {
                Logger2.d(TAG, "#startPushMediaUrlToTv castStartMediaPlay isSuccess = " + ((Boolean) o).booleanValue());
            }
        }, LEBO_PORT, leboUrl, 4);
    }
}
