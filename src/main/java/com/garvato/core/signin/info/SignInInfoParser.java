package com.garvato.core.signin.info;

import com.yy.mobile.util.json.JsonParser;

/**
 * Parses the info JSON of the sign-in replies.
 */
public class SignInInfoParser {

    public static SignInRespInfo parseSignIn(String json) {
        return JsonParser.fromJson(json, SignInRespInfo.class);
    }

    public static CheckSignedRespInfo parseCheckSigned(String json) {
        return JsonParser.fromJson(json, CheckSignedRespInfo.class);
    }

    public static SignHistoryRespInfo parseHistory(String json) {
        return JsonParser.fromJson(json, SignHistoryRespInfo.class);
    }

    public static SignDetailsTodayRespInfo parseDetailsToday(String json) {
        return JsonParser.fromJson(json, SignDetailsTodayRespInfo.class);
    }
}
