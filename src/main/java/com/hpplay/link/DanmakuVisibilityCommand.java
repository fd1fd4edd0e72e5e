/*
 * Builds a bodiless HTTP POST that tells the connected receiver to show or hide danmaku, sends it
 * over the shared connection and returns Boolean true only when the reply contains "200 OK". With
 * no device on the connection it returns false without sending anything.
 */
package com.hpplay.link;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.util.Logger2;

class DanmakuVisibilityCommand extends BaseTask {
	final HpplayConnectControl connection;
	final boolean show;

	DanmakuVisibilityCommand(HpplayConnectControl connection, TaskCallback callback, int taskId, boolean show) {
		super(callback, taskId);
		this.connection = connection;
		this.show = show;
	}
	
	@Override
	public Object execute() {
		StringBuffer buf = new StringBuffer();
		if (show) {
			buf.append("POST /app_danmu_show HTTP/1.1\r\n");
		} else {
			buf.append("POST /app_danmu_hide HTTP/1.1\r\n");
		}
		Boolean result;
		// The request line is already in the buffer at this point; on this branch it is simply
		// discarded.
		if (connection.device == null) {
			result= false;
		} else {
			buf.append("User-Agent: HappyCast3,1\r\n");
			buf.append("X-LeLink-Session-ID: " + connection.sessionId + "\r\n");
			buf.append("Content-Length: 0\r\n");
			buf.append("DeviceType: " + "Android" + "\r\n");
			buf.append("\r\n");
			Logger2.logI("HpplayLinkConnectControl", buf.toString());
			String res = connection.sendRequest(buf.toString().getBytes());
			Logger2.logI("－－－－－－res－－－－", res);
			// A success also fires a report event; any other reply text counts as failure.
			if (res.contains("200 OK")) {
				ReportUtil.reportEvent("弹幕显示设置", null);
				result= true;
			} else {
			  result= false;
			}
		}
		return result;
	}
}
