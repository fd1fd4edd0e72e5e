/*
 * Posts the maxlines value as a one-field JSON body to /app_danmu_maxlines over the owning
 * connection and returns true when the reply contains 200 OK.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;
import com.hpplay.util.Logger2;

class DanmuMaxLinesRequest extends BaseTask {
    DanmuMaxLinesRequest(HpplayConnectControl owner, TaskCallback outer, int type,int arg)
    {
        super(outer, type);
        this.connection = owner;
        maxlines = arg;
    }

    @Override
    public Object execute() {
        boolean bSucc = false;
        // With no device, no request is sent and the result is false.
        if (null == connection.device){
            return Boolean.valueOf(bSucc);
        }
        StringBuffer strRequest = new StringBuffer();
        // The int is turned into text first, so buildJsonField receives "3" for 3; no range check
        // is made here.
        String strBody = connection.buildJsonField("maxlines",""+maxlines);
        strRequest.append("POST /app_danmu_maxlines HTTP/1.1\r\n");
        strRequest.append("User-Agent: HappyCast3,1\r\n");
        strRequest.append("DeviceType: Android\r\n");
        strRequest.append("X-LeLink-Session-ID: "+connection.sessionId+"\r\n");
        strRequest.append("Content-Length: "+strBody.length()+"\r\n");
        strRequest.append("\r\n");
        strRequest.append(strBody);
        Logger2.debug("HpplayLinkConnectControl", strRequest.toString());
        String strRes = connection.sendRequest(strRequest.toString().getBytes());
        Logger2.debug("－－－－－－res－－－－", strRes);
        // A 200 OK anywhere in the reply sets success and reports the event, and any other reply
        // leaves the result false.
        if (strRes.contains("200 OK"))
        {
            bSucc = true;
            ReportUtil.reportEvent("弹幕显示最大行数设置", null);
        }

        return Boolean.valueOf(bSucc);
    }

    final HpplayConnectControl connection;
    final int maxlines;
}
