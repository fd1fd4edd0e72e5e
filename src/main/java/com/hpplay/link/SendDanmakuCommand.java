/*
 * Turns one Danmaku into the JSON body {"type", "data":[item]} and POSTs it to the receiver over
 * the shared connection, using the live endpoint when type is 1. Font size and alpha take the
 * connection's lastCode and lastStatus when those are positive, and the danmaku's own values
 * otherwise. It returns false for a null danmaku, a missing device, a field that fails to convert,
 * or a reply without "200 OK", and true otherwise.
 */
package com.hpplay.link;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.bean.Danmaku;
import com.hpplay.callback.TaskCallback;
import com.hpplay.util.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

class SendDanmakuCommand extends BaseTask {
	final HpplayConnectControl connection;
	final Danmaku danmaku;
	/**
	 * Picks the endpoint and becomes the payload's top-level "type"; the danmaku's own type goes
	 * inside the item.
	 */
	final int type;

	SendDanmakuCommand(HpplayConnectControl connection, TaskCallback callback, int taskId, Danmaku danmaku, int type) {
		super(callback, taskId);
		this.connection = connection;
		this.danmaku = danmaku;
		this.type = type;
	}

	@Override
	public Object execute() {
		if (this.danmaku == null) {
			return false;
		} else if (connection.device == null) {
			return false;
		} else {
			JSONArray jsonArray = new JSONArray();
			String fontColor = danmaku.getFontColor();
			String underlineColor = danmaku.getUnderlineColor();
			String shadowColor = danmaku.getShadowColor();
			String borderColor = danmaku.getBorderColor();
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("userid", danmaku.getUserId());
				jsonObject.put("danmakuid", danmaku.getDanmakuId());
				jsonObject.put("name", danmaku.getName());
				jsonObject.put("content", danmaku.getContent());
				jsonObject.put("delaytime", danmaku.getDelayTime());
				// Example: with lastCode 30 the item carries fontsize 30 whatever the danmaku
				// says; with 0 or below it carries the danmaku's size.
				if(connection.lastCode>0) {
					jsonObject.put("fontsize", connection.lastCode);
				}else {
					jsonObject.put("fontsize", danmaku.getFontSize());
				}
				jsonObject.put("type", danmaku.getType());
				jsonObject.put("padding", danmaku.getPadding());
				if(connection.lastStatus>0) {
					jsonObject.put("aplha", connection.lastStatus);
				}else {
					jsonObject.put("aplha", danmaku.getAlpha());
				}
				// colours go out as ARGB ints; six-digit values get an opaque alpha
				if (fontColor == null) {
					jsonObject.put("fontcolor", 0);
				} else if (fontColor.length() <= 6) {
					// Example: "ff0000" becomes "ffff0000", parsed as 4294901760 and cast to int
					// -65536. Strings shorter than six digits also land here, so "abc" becomes
					// 0xffabc with no full alpha byte.
					jsonObject.put("fontcolor", (int) Long.parseLong("ff" + danmaku.getFontColor(), 16));
				} else {
					// A string that is not hex throws NumberFormatException; the catch below then
					// makes the task return false before anything is sent.
					jsonObject.put("fontcolor", (int) Long.parseLong(danmaku.getFontColor(), 16));
				}

				if (underlineColor == null) {
					jsonObject.put("underlincolor", 0);
				} else if (underlineColor.length() <= 6) {
					jsonObject.put("underlincolor", (int) Long.parseLong("ff" + danmaku.getUnderlineColor(), 16));
				} else {
					jsonObject.put("underlincolor", (int) Long.parseLong(danmaku.getUnderlineColor(), 16));
				}

				if (shadowColor == null) {
					jsonObject.put("shadowcolor", 0);
				} else if (shadowColor.length() <= 6) {
					jsonObject.put("shadowcolor", (int) Long.parseLong("ff" + danmaku.getShadowColor(), 16));
				} else {
					jsonObject.put("shadowcolor", (int) Long.parseLong(danmaku.getShadowColor(), 16));
				}

				if (borderColor == null) {
					jsonObject.put("bordercolor", 0);
				} else if (borderColor.length() <= 6) {
					jsonObject.put("bordercolor", (int) Long.parseLong("ff" + danmaku.getBorderColor(), 16));
				} else {
					jsonObject.put("bordercolor", (int) Long.parseLong(danmaku.getBorderColor(), 16));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			jsonArray.put(jsonObject);
			JSONObject payload = new JSONObject();

			try {
				payload.put("type", this.type);
				payload.putOpt("data", jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String request = payload.toString();
			StringBuffer buf = new StringBuffer();
			if (type == 1) {
				buf.append("POST /app_danmu_sendtextlive HTTP/1.1\r\n");
			} else {
				buf.append("POST /app_danmu_sendtext HTTP/1.1\r\n");
			}
			buf.append("User-Agent: HappyCast3,1\r\n");
			buf.append("X-LeLink-Session-ID: " + connection.sessionId + "\r\n");
			// The length is the body's byte count in the default charset, the same charset
			// getBytes uses for the whole request below, so non-ASCII content is counted in bytes.
			buf.append("Content-Length: " + request.getBytes().length + "\r\n");
			buf.append("DeviceType: " + "Android" + "\r\n");
			buf.append("\r\n");
			buf.append(request);
			Logger2.logI("－－－－－sendBeantoJSon－－－－", buf.toString());
			String res = connection.sendRequest(buf.toString().getBytes());
			Logger2.logI("－－－－－－sendBeantoJSon－－－－", res);
			Boolean result;
			// Success is judged only by the "200 OK" substring and is reported as an event before
			// returning.
			if (res.contains("200 OK")) {
				ReportUtil.reportEvent("弹幕自发送单组数据", null);
				result= true;
			}else {
			  result=false;	
			}
			return result;
		}

	}
}
