/*
 * Logout event that records the wall-clock time and the session length when it is constructed.
 * toJson then writes the type, time and duration keys.
 */
package com.hpplay.report;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutReport extends ReportUtil.ReportEvent {
    private String reportType = "logout";
    private String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    private String duration;

    public LogoutReport() {
        // Whole seconds since ReportUtil.startTime; integer division truncates, so 125,999 ms
        // gives "125".
        duration = (System.currentTimeMillis() - ReportUtil.startTime) / 1000 + "";
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", reportType);
            jsonObject.put("time", time);
            jsonObject.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
