package com.garvato.core.mobilelive;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.media.MobileLiveTranscodeInfo;
import com.garvato.core.media.MobileLiveTranscodingInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The transcoding server's JSONP answers: the transcoded outputs of a live and whether co-host
 * mics are allowed.
 */
public class MobileLiveTranscodingRsp {
    private static final String TAG = "MobileLiveTranscodingRsp";

    /** {uri, data: {code: {level: output}, mic: {level: output}}} -> the outputs; null when it cannot be read. */
    public static MobileLiveTranscodingInfo parseTranscodeInfo(String json, boolean fromServer) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            MobileLiveTranscodingInfo info = new MobileLiveTranscodingInfo();
            info.uri = root.optString("uri");
            if (data != null) {
                info.transCodeInfos = parseOutputs(data.optJSONObject("code"));
                info.transMicInfos = parseOutputs(data.optJSONObject("mic"));
            }
            return info;
        } catch (JSONException e) {
            Logger2.error(TAG, "parseTranscodeInfo fromServer=" + fromServer + " " + e);
            return null;
        }
    }

    private static ArrayList<MobileLiveTranscodeInfo> parseOutputs(JSONObject outputs) {
        ArrayList<MobileLiveTranscodeInfo> list = new ArrayList<>();
        if (outputs == null) {
            return list;
        }
        Iterator<String> keys = outputs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject output = outputs.optJSONObject(key);
            if (output != null) {
                MobileLiveTranscodeInfo info = new MobileLiveTranscodeInfo();
                info.index = key;
                info.width = output.optInt("width");
                info.height = output.optInt("height");
                info.bitrate = output.optInt("bitrate");
                info.framerate = output.optInt("framerate");
                list.add(info);
            }
        }
        return list;
    }

    /** Hands the parsed outputs to the mobile-live core (IMobileLiveClient.onReceiveJSONP). */
    public static void handleTranscodeResult(String json, boolean fromServer) {
        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onReceiveJSONP", parseTranscodeInfo(json, fromServer));
    }

    /** {data: {isAllow: 1}} tells the co-host core whether the audience may be invited to the mic. */
    public static void handleAllowMic(String json) {
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            boolean allow = data != null && data.optInt("isAllow", 0) == 1;
            ICoreManagerBase.notifyClients(ILianMaiClient.class, "isAllowMic", allow);
        } catch (JSONException e) {
            Logger2.error(TAG, "handleAllowMic " + e);
        }
    }
}
