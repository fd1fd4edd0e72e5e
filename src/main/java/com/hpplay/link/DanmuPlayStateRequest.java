/*
 * Sends a bodiless POST to /app_danmu_resume when resume is true, or to /app_danmu_pause when it
 * is false, and returns true when the reply contains 200 OK.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;
import com.hpplay.util.Logger2;

class DanmuPlayStateRequest extends BaseTask {
    DanmuPlayStateRequest(HpplayConnectControl owner, TaskCallback outer, int type, boolean arg)
    {
        super(outer, type);
        connection = owner;
        resume = arg;
    }

    @Override
    public Object execute() {
        boolean bSucc = false;
        StringBuffer strRequest = new StringBuffer();
        // The request line is chosen before the device check, so with no device the text built so
        // far is dropped and false is returned.
        if (resume){
            strRequest.append("POST /app_danmu_resume HTTP/1.1\r\n");
        }
        else {
            strRequest.append("POST /app_danmu_pause HTTP/1.1\r\n");
        }
        if (null == connection.device){
            return Boolean.valueOf(bSucc);
        }

        strRequest.append("User-Agent: HappyCast3,1\r\n");
        strRequest.append("X-LeLink-Session-ID: "+connection.sessionId+"\r\n");
        // Content-Length is 0 because the endpoint path alone carries the command.
        strRequest.append("Content-Length: 0\r\n");
        strRequest.append("DeviceType: Android\r\n");
        strRequest.append("\r\n");
        Logger2.debug("HpplayLinkConnectControl", strRequest.toString());
        String strRes = connection.sendRequest(strRequest.toString().getBytes());
        Logger2.debug("－－－－－－res－－－－", strRes);
        // Resume and pause both report the same event on success.
        if (strRes.contains("200 OK")) {
            bSucc = true;
            ReportUtil.reportEvent("弹幕播放暂停设置", null);
            return Boolean.valueOf(bSucc);
        }

        return Boolean.valueOf(bSucc);
    }

    final HpplayConnectControl connection;
    final boolean resume;
}
