/*
 * Sends the isbottom setting as a one-field JSON body, built by the connection, in a POST to
 * /app_danmu_isbottom, and returns true only when the reply contains 200 OK.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;
import com.hpplay.util.Logger2;

class DanmuBottomRequest extends BaseTask {
	DanmuBottomRequest(HpplayConnectControl owner, TaskCallback outer, int type, boolean arg)
	{
		super(outer, type);
		connection = owner;
		isBottom = arg;
	}

	@Override
	public Object execute() {
        boolean bSucc = false;
        // With no device on the connection nothing is sent and the result is false.
        if (null == connection.device){
        	return Boolean.valueOf(bSucc);
        }
        StringBuffer strRequest = new StringBuffer();
        String strBody = connection.buildJsonField("isbottom",""+isBottom);
        strRequest.append("POST /app_danmu_isbottom HTTP/1.1\r\n");
        strRequest.append("User-Agent: HappyCast3,1\r\n");
        strRequest.append("DeviceType: Android\r\n");
        strRequest.append("X-LeLink-Session-ID: "+connection.sessionId+"\r\n");
        // Content-Length is the body's char count, which equals the bytes sent only while the body
        // is single-byte text.
        strRequest.append("Content-Length: "+strBody.length()+"\r\n");
        strRequest.append("\r\n");
        strRequest.append(strBody);
        Logger2.debug("HpplayLinkConnectControl", strRequest.toString());
        String strRes = connection.sendRequest(strRequest.toString().getBytes());
        Logger2.debug("－－－－－－res－－－－", strRes);
        // The 200 OK match is made on the whole reply text, and the event is reported only on
        // success.
        if (strRes.contains("200 OK"))
        {
            bSucc = true;
            ReportUtil.reportEvent("弹幕弹幕是否底部设置", null);
            return Boolean.valueOf(bSucc);
        }
        return Boolean.valueOf(bSucc);
	}

	final HpplayConnectControl connection;
	final boolean isBottom;
}
