/*
 * Posts a float speed as a one-field JSON body to /app_danmu_speed and returns true when the reply
 * contains 200 OK.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;
import com.hpplay.util.Logger2;

class DanmuSpeedRequest extends BaseTask {
	DanmuSpeedRequest(HpplayConnectControl owner, TaskCallback outer, int type, float arg)
	{
		 super(outer, type);
		 connection = owner;
		 speed = arg;
	}

	@Override
	public Object execute() {
        boolean bSucc = false;
        // With no device, no request is sent and the result is false.
        if (null == connection.device){
        	return Boolean.valueOf(bSucc);
        }
        StringBuffer strRequest = new StringBuffer();
        // String concatenation formats the float, so 1.5f gives "1.5" and 2f gives "2.0"; no range
        // check is made.
        String strBody = connection.buildJsonField("speed",""+speed);
        strRequest.append("POST /app_danmu_speed HTTP/1.1\r\n");
        strRequest.append("User-Agent: HappyCast3,1\r\n");
        strRequest.append("DeviceType: Android\r\n");
        strRequest.append("X-LeLink-Session-ID: "+connection.sessionId+"\r\n");
        // Content-Length is the body's char count, which equals the bytes sent for single-byte
        // text.
        strRequest.append("Content-Length: "+strBody.length()+"\r\n");
        strRequest.append("\r\n");
        strRequest.append(strBody);
        Logger2.debug("HpplayLinkConnectControl", strRequest.toString());
        String strRes = connection.sendRequest(strRequest.toString().getBytes());
        Logger2.debug("－－－－－－res－－－－", strRes);
        // A 200 OK anywhere in the reply sets success and reports the event.
        if (strRes.contains("200 OK"))
        {
            bSucc = true;
            ReportUtil.reportEvent("弹幕速度设置", null);
            return Boolean.valueOf(bSucc);
        }

        return Boolean.valueOf(bSucc);
	}

	final float speed;
	final HpplayConnectControl connection;
}
