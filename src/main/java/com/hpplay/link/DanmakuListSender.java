/*
 * Turns a list of Danmaku objects into one JSON payload and posts it as a raw HTTP/1.1 request
 * over the shared HpplayConnectControl connection. It returns whether the reply contains "200 OK".
 * execute reads the control's device, sessionId, lastCode and lastStatus when it runs, so changes
 * made to the control after construction still apply. Each list entry becomes one object in a
 * "data" array, which is wrapped together with the request type. When the list is null or the
 * control has no device, nothing is sent and false is returned.
 */
package com.hpplay.link;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.bean.Danmaku;
import com.hpplay.util.Logger2;
import com.hpplay.callback.TaskCallback;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DanmakuListSender extends BaseTask {
    /**
     * This is a raw List, and execute casts each element to Danmaku outside the try blocks, so an
     * element of another type throws ClassCastException out of execute.
     */
    final List danmakuList;
    final HpplayConnectControl control;
    /**
     * The request type is written into the outer JSON as "type". A value of 1 chooses the
     * /app_danmu_sendtextlive path; any other value chooses /app_danmu_sendtext.
     */
    final int type;

    DanmakuListSender(HpplayConnectControl connectControl, TaskCallback callback, int id, List list, int type) {
        super(callback, id);
        this.control = connectControl;
        this.danmakuList = list;
        this.type = type;
    }

    @Override // com.hpplay.task.BaseTask
    public Object execute() {
        Boolean result = false;
        if (this.danmakuList != null && this.control.device != null) {
            JSONArray jsonArray = new JSONArray();
            Iterator it = this.danmakuList.iterator();
            while (it.hasNext()) {
                Danmaku danmaku = (Danmaku) it.next();
                String fontcolor = danmaku.getFontColor();
                String underlinecolor = danmaku.getUnderlineColor();
                String shadowcolor = danmaku.getShadowColor();
                String bordercolor = danmaku.getBorderColor();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userid", danmaku.getUserId());
                    jsonObject.put("danmakuid", danmaku.getDanmakuId());
                    jsonObject.put("name", danmaku.getName());
                    jsonObject.put("content", danmaku.getContent());
                    jsonObject.put("delaytime", danmaku.getDelayTime());
                    // A positive lastCode on the control replaces every entry's own font size.
                    // Zero or a negative value keeps the font size from the Danmaku.
                    if (this.control.lastCode > 0) {
                        jsonObject.put("fontsize", this.control.lastCode);
                    } else {
                        jsonObject.put("fontsize", danmaku.getFontSize());
                    }
                    jsonObject.put("type", danmaku.getType());
                    jsonObject.put("padding", danmaku.getPadding());
                    // Alpha uses the same override, driven by a positive lastStatus, and is stored
                    // under the key "aplha" exactly as written.
                    if (this.control.lastStatus > 0) {
                        jsonObject.put("aplha", this.control.lastStatus);
                    } else {
                        jsonObject.put("aplha", danmaku.getAlpha());
                    }
                    // Colours are sent as ARGB ints; a six-digit RGB value gets a fully opaque alpha
                    if (fontcolor == null) {
                        jsonObject.put("fontcolor", 0);
                    } else if (fontcolor.length() <= 6) {
                        // Example: "ff0000" becomes "ffff0000", which parses as 4294901760 and is
                        // cast to the int -65536.
                        jsonObject.put("fontcolor", (int) Long.parseLong("ff" + danmaku.getFontColor(), 16));
                    } else {
                        // Longer values are parsed as long and narrowed the same way; the catch
                        // keeps the fields already put and the object is still added.
                        jsonObject.put("fontcolor", (int) Long.parseLong(danmaku.getFontColor(), 16));
                    }
                    if (underlinecolor == null) {
                        // The underline colour goes out under the key "underlincolor", spelled as
                        // the receiver's payload here uses it.
                        jsonObject.put("underlincolor", 0);
                    } else if (underlinecolor.length() <= 6) {
                        jsonObject.put("underlincolor", (int) Long.parseLong("ff" + danmaku.getUnderlineColor(), 16));
                    } else {
                        jsonObject.put("underlincolor", (int) Long.parseLong(danmaku.getUnderlineColor(), 16));
                    }
                    if (shadowcolor == null) {
                        jsonObject.put("shadowcolor", 0);
                    } else if (shadowcolor.length() <= 6) {
                        jsonObject.put("shadowcolor", (int) Long.parseLong("ff" + danmaku.getShadowColor(), 16));
                    } else {
                        jsonObject.put("shadowcolor", (int) Long.parseLong(danmaku.getShadowColor(), 16));
                    }
                    if (bordercolor == null) {
                        jsonObject.put("bordercolor", 0);
                    } else if (bordercolor.length() <= 6) {
                        jsonObject.put("bordercolor", (int) Long.parseLong("ff" + danmaku.getBorderColor(), 16));
                    } else {
                        jsonObject.put("bordercolor", (int) Long.parseLong(danmaku.getBorderColor(), 16));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            // Array order follows the list's iterator. An empty list still sends a request, with
            // an empty "data" array.
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("type", this.type);
                jsonObject2.putOpt("data", jsonArray);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            String sendMessageJSon = jsonObject2.toString();
            StringBuffer bufferSplice = new StringBuffer();
            if (this.type == 1) {
                bufferSplice.append("POST /app_danmu_sendtextlive HTTP/1.1\r\n");
            } else {
                bufferSplice.append("POST /app_danmu_sendtext HTTP/1.1\r\n");
            }
            bufferSplice.append("User-Agent: HappyCast3,1\r\n");
            bufferSplice.append("X-LeLink-Session-ID: " + this.control.sessionId + "\r\n");
            // Content-Length counts the JSON's bytes in the platform default charset. The whole
            // request is converted with that same charset when it is sent.
            bufferSplice.append("Content-Length: " + sendMessageJSon.getBytes().length + "\r\n");
            bufferSplice.append("DeviceType: Android\r\n");
            // The blank line ends the headers. The JSON body follows with no trailing CRLF.
            bufferSplice.append("\r\n");
            bufferSplice.append(sendMessageJSon);
            Logger2.log("－－－－－sendBeantoJSon－－－－", bufferSplice.toString());
            // sendRequest receives the complete request text as bytes. Its returned text is only
            // searched for "200 OK", so any other status leaves the result false.
            String response = this.control.sendRequest(bufferSplice.toString().getBytes());
            Logger2.log("－－－－－－sendBeantoJSon－－－－", response);
            if (response.contains("200 OK")) {
                // The analytics event is reported only after a successful reply.
                ReportUtil.reportEvent("弹幕发送数组数据", null);
                result = true;
            }
            return result;
        }
        return result;
    }
}
