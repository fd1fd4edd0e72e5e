/*
 * Sends a single Danmaku as JSON in a raw HTTP/1.1 POST over the shared HpplayConnectControl
 * connection and returns whether the reply contains "200 OK". The body has the same shape as the
 * list sender's: a "data" array wrapped together with the request type. Here the array always
 * holds exactly one object. lastCode and lastStatus on the control can override font size and
 * alpha, and they are read when execute runs. A null danmaku, or a control with no device, sends
 * nothing and returns false.
 */
package com.hpplay.link;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.bean.Danmaku;
import com.hpplay.util.Logger2;
import com.hpplay.callback.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

class DanmakuSender extends BaseTask {
    final Danmaku danmaku;
    final HpplayConnectControl control;
    /**
     * The request type is written into the outer JSON, and a value of 1 chooses the live endpoint.
     */
    final int type;

    DanmakuSender(HpplayConnectControl connectControl, TaskCallback callback, int id, Danmaku danmaku, int type) {
        super(callback, id);
        this.control = connectControl;
        this.danmaku = danmaku;
        this.type = type;
    }

    @Override // com.hpplay.task.BaseTask
    public Object execute() {
        Boolean result = false;
        if (this.danmaku != null && this.control.device != null) {
            JSONArray jsonArray = new JSONArray();
            String fontcolor = this.danmaku.getFontColor();
            String underlinecolor = this.danmaku.getUnderlineColor();
            String shadowcolor = this.danmaku.getShadowColor();
            String bordercolor = this.danmaku.getBorderColor();
            JSONObject jsonObject = new JSONObject();
            // An unparsable colour throws NumberFormatException and lands in the catch below.
            // Fields put before it stay, the colours after it are skipped, and the partial object
            // is still sent.
            try {
                jsonObject.put("userid", this.danmaku.getUserId());
                jsonObject.put("danmakuid", this.danmaku.getDanmakuId());
                jsonObject.put("name", this.danmaku.getName());
                jsonObject.put("content", this.danmaku.getContent());
                jsonObject.put("delaytime", this.danmaku.getDelayTime());
                // A positive lastCode replaces the danmaku's font size. Otherwise its own size is
                // used.
                if (this.control.lastCode > 0) {
                    jsonObject.put("fontsize", this.control.lastCode);
                } else {
                    jsonObject.put("fontsize", this.danmaku.getFontSize());
                }
                jsonObject.put("type", this.danmaku.getType());
                jsonObject.put("padding", this.danmaku.getPadding());
                // A positive lastStatus replaces the danmaku's alpha, which is sent under the key
                // "aplha" as written.
                if (this.control.lastStatus > 0) {
                    jsonObject.put("aplha", this.control.lastStatus);
                } else {
                    jsonObject.put("aplha", this.danmaku.getAlpha());
                }
                // Colours are sent as ARGB ints; a six-digit RGB value gets a fully opaque alpha
                if (fontcolor == null) {
                    jsonObject.put("fontcolor", 0);
                } else if (fontcolor.length() <= 6) {
                    // Example: "00ff00" becomes "ff00ff00", which parses as 4278255360 and is cast
                    // to the int -16711936.
                    jsonObject.put("fontcolor", (int) Long.parseLong("ff" + this.danmaku.getFontColor(), 16));
                } else {
                    // Longer values are parsed as long and narrowed the same way, so "ff000000"
                    // is sent as -16777216.
                    jsonObject.put("fontcolor", (int) Long.parseLong(this.danmaku.getFontColor(), 16));
                }
                if (underlinecolor == null) {
                    jsonObject.put("underlincolor", 0);
                } else if (underlinecolor.length() <= 6) {
                    jsonObject.put("underlincolor", (int) Long.parseLong("ff" + this.danmaku.getUnderlineColor(), 16));
                } else {
                    jsonObject.put("underlincolor", (int) Long.parseLong(this.danmaku.getUnderlineColor(), 16));
                }
                if (shadowcolor == null) {
                    jsonObject.put("shadowcolor", 0);
                } else if (shadowcolor.length() <= 6) {
                    jsonObject.put("shadowcolor", (int) Long.parseLong("ff" + this.danmaku.getShadowColor(), 16));
                } else {
                    jsonObject.put("shadowcolor", (int) Long.parseLong(this.danmaku.getShadowColor(), 16));
                }
                if (bordercolor == null) {
                    jsonObject.put("bordercolor", 0);
                } else if (bordercolor.length() <= 6) {
                    jsonObject.put("bordercolor", (int) Long.parseLong("ff" + this.danmaku.getBorderColor(), 16));
                } else {
                    jsonObject.put("bordercolor", (int) Long.parseLong(this.danmaku.getBorderColor(), 16));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The single object goes into a one-element array so the body has the same shape as a
            // list send.
            jsonArray.put(jsonObject);
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("type", this.type);
                jsonObject2.putOpt("data", jsonArray);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            String sendMessageJSon = jsonObject2.toString();
            StringBuffer bufferSplice = new StringBuffer();
            // Type 1 posts to /app_danmu_sendtextlive, and any other type posts to
            // /app_danmu_sendtext.
            if (this.type == 1) {
                bufferSplice.append("POST /app_danmu_sendtextlive HTTP/1.1\r\n");
            } else {
                bufferSplice.append("POST /app_danmu_sendtext HTTP/1.1\r\n");
            }
            bufferSplice.append("User-Agent: HappyCast3,1\r\n");
            bufferSplice.append("X-LeLink-Session-ID: " + this.control.sessionId + "\r\n");
            // Content-Length is the byte length of the JSON text appended as the body after the
            // blank line.
            bufferSplice.append("Content-Length: " + sendMessageJSon.getBytes().length + "\r\n");
            bufferSplice.append("DeviceType: Android\r\n");
            bufferSplice.append("\r\n");
            bufferSplice.append(sendMessageJSon);
            Logger2.log("－－－－－sendBeantoJSon－－－－", bufferSplice.toString());
            // The full request text is sent as default-charset bytes. Only the substring "200 OK"
            // in the reply counts as success.
            String response = this.control.sendRequest(bufferSplice.toString().getBytes());
            Logger2.log("－－－－－－sendBeantoJSon－－－－", response);
            if (response.contains("200 OK")) {
                // The analytics event fires only on success. Its label differs from the one the
                // list sender uses.
                ReportUtil.reportEvent("弹幕发送单组数据", null);
                result = true;
            }
            return result;
        }
        return result;
    }
}
