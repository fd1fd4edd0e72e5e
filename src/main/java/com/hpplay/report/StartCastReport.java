/*
 * Cast-start event built entirely in its constructor. It stores the caller's cast type, cast info
 * and client name, MAC and model, then stamps a token and a wall-clock time. Getters expose the
 * type, info and token, and toJson writes all eight values under snake_case keys.
 */
package com.hpplay.report;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StartCastReport extends ReportUtil.ReportEvent {

    private String reportType = "startcast";
    private String castType;
    private String castInfo;
    private String clientName;
    private String clientMac;
    private String clientModel;
    private String token;
    private String time;

    /**
     * The argument order puts clientMac before clientName, which differs from the field order and
     * the JSON order, so callers must match by position.
     */
    public StartCastReport(String castType, String castInfo, String clientMac, String clientName, String clientModel) {
        this.castType = castType;
        this.castInfo = castInfo;
        this.clientMac = clientMac;
        this.clientName = clientName;
        this.clientModel = clientModel;
        // The token is milliseconds since boot, deep sleep included; one hour after boot it reads
        // "3600000".
        token = SystemClock.elapsedRealtime() + "";
        // Formatted in local time when the report is created, with the same pattern as the login
        // and logout reports.
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public String getCastType() {
        return castType;
    }

    public String getCastInfo() {
        return castInfo;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", reportType);
            jsonObject.put("time", time);
            jsonObject.put("cast_type", castType);
            jsonObject.put("cast_info", castInfo);
            jsonObject.put("client_name", clientName);
            jsonObject.put("client_mac", clientMac);
            jsonObject.put("client_model", clientModel);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
