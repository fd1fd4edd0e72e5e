package com.yy.mobile.ui.basicfunction;

import android.net.Uri;

import com.garvato.core.UrlSettings;

import java.util.Map;

/**
 * Builds the web link a room shares: the sharing user, three ids of what is shared (channel,
 * sub channel, live or replay) and extra query parameters.
 */
public class ShareUtil {

    public static String buildShareUrl(long uid, long firstId, long secondId, long thirdId, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(UrlSettings.DATA_BASE_URL + "/share/" + uid + "/" + firstId + "/" + secondId + "/" + thirdId).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }
}
