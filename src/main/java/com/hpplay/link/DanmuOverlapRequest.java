/*
 * Posts the overtext flag as a one-field JSON body to /app_danmu_overtext and returns true only
 * when the reply contains 200 OK.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;
import com.hpplay.util.Logger2;

class DanmuOverlapRequest extends BaseTask{
	DanmuOverlapRequest(HpplayConnectControl owner, TaskCallback outer, int type, boolean arg) {
		 super(outer, type);
		 connection = owner;
		 overText = arg;
	}

	@Override
	public Object execute() {
        boolean bSucc = false;
        // Without a device the request is skipped and false is returned.
        if (null == connection.device){
        	return Boolean.valueOf(bSucc);
        }
        StringBuffer strRequest = new StringBuffer();
        // The boolean becomes the text true or false before it goes into the JSON field.
        String strBody = connection.buildJsonField("overtext",""+overText);
        strRequest.append("POST /app_danmu_overtext HTTP/1.1\r\n");
        strRequest.append("User-Agent: HappyCast3,1\r\n");
        strRequest.append("DeviceType: Android\r\n");
        strRequest.append("X-LeLink-Session-ID: "+connection.sessionId+"\r\n");
        // Content-Length counts the body's chars, which equals the bytes sent while the body stays
        // single-byte.
        strRequest.append("Content-Length: "+strBody.length()+"\r\n");
        strRequest.append("\r\n");
        strRequest.append(strBody);
        Logger2.debug("HpplayLinkConnectControl", strRequest.toString());
        String strRes = connection.sendRequest(strRequest.toString().getBytes());
        Logger2.debug("－－－－－－res－－－－", strRes);
        // Any reply text containing 200 OK counts as success and triggers the event report.
        if (strRes.contains("200 OK"))
        {
            bSucc = true;
            ReportUtil.reportEvent("弹幕是否重叠设置", null);
            return Boolean.valueOf(bSucc);
        }

        return Boolean.valueOf(bSucc);
	}

    final HpplayConnectControl connection;
	final boolean overText;

}
