/*
 * Forwards a remote-control string to the connected device as a POST /remote_control_str whose
 * body is a single "Content-Location:" line. The string must be non-empty, at most 4096
 * characters, and must either parse as a JSON object or pass AirPlayManager.checkRemoteControl;
 * otherwise nothing is sent. When AirPlayManager.encrypted is set, the string is encrypted with
 * that class's key and iv before it goes into the body. The method returns true only when the
 * reply contains "200 OK".
 */
package com.hpplay.link;

import android.text.TextUtils;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.util.Crypto;
import com.hpplay.util.Logger2;
import com.hpplay.util.AirPlayManager;
import com.hpplay.callback.TaskCallback;

import org.json.JSONObject;

class RemoteControlString extends BaseTask {
    final HpplayConnectControl control;
    final String text;

    RemoteControlString(HpplayConnectControl connectControl, TaskCallback callback, int id, String str) {
        super(callback, id);
        this.control = connectControl;
        this.text = str;
    }

    @Override // com.hpplay.task.BaseTask
    public Object execute() {
        Boolean result = false;
        // The 4096 limit counts chars of the original string and is checked before any encryption.
        if (this.control.device != null && this.text != null && !TextUtils.isEmpty(this.text) && this.text.length() <= 4096) {
            boolean json = false;
            // Only a JSON object passes this test. A JSON array or plain text throws and leaves
            // json false.
            try {
                new JSONObject(this.text);
                json = true;
            } catch (Exception e) {
            }
            boolean normal = false;
            // An exception from the check counts as a failed check rather than aborting the task.
            try {
                normal = AirPlayManager.checkRemoteControl(this.text);
            } catch (Exception e2) {
            }
            // Either test is enough. A string that fails both returns false without contacting the
            // device.
            if (json || normal) {
                if (AirPlayManager.encrypted) {
                    // The ciphertext, not the original text, becomes the Content-Location value.
                    String text = Crypto.encrypt(AirPlayManager.key, this.text, AirPlayManager.iv);
                    String body = "Content-Location: " + text + "\r\n";
                    StringBuffer bufferSplice = new StringBuffer();
                    bufferSplice.append("POST /remote_control_str HTTP/1.1\r\n");
                    bufferSplice.append("User-Agent: HappyCast3,1\r\n");
                    // In this branch Content-Length is body.length(), the char count of the body
                    // string.
                    bufferSplice.append("Content-Length: " + body.length() + "\r\n");
                    bufferSplice.append("DeviceType: Android\r\n");
                    bufferSplice.append("Content-Type: text/parameters\r\n");
                    // A failure while reading the channel drops only this header; the request is
                    // still sent.
                    try {
                        bufferSplice.append("Mobile-Devices-Channel: " + ReportUtil.channel + "\r\n");
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    bufferSplice.append("LeLink-ET: 0\r\n");
                    bufferSplice.append("\r\n");
                    bufferSplice.append(body);
                    Logger2.log("HpplayLinkConnectControl", bufferSplice.toString());
                    String response = this.control.sendRequest(bufferSplice.toString().getBytes());
                    Logger2.log("HpplayLinkConnectControl", response);
                    if (response.contains("200 OK")) {
                        ReportUtil.reportEvent("摇控接口", null);
                        return true;
                    }
                    return result;
                }
                // This plain branch is reached only when encryption is off. The text goes into the
                // body unchanged, and Content-Length counts its default-charset bytes.
                String data = "Content-Location: " + this.text + "\r\n";
                StringBuffer contentLocation = new StringBuffer();
                contentLocation.append("POST /remote_control_str HTTP/1.1\r\n");
                contentLocation.append("User-Agent: HappyCast3,1\r\n");
                contentLocation.append("Content-Length: " + data.getBytes().length + "\r\n");
                contentLocation.append("DeviceType: Android\r\n");
                contentLocation.append("Content-Type: text/parameters\r\n");
                try {
                    contentLocation.append("Mobile-Devices-Channel: " + ReportUtil.channel + "\r\n");
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
                contentLocation.append("LeLink-ET: 0\r\n");
                contentLocation.append("\r\n");
                contentLocation.append(data);
                Logger2.log("HpplayLinkConnectControl", contentLocation.toString());
                String response2 = this.control.sendRequest(contentLocation.toString().getBytes());
                Logger2.log("HpplayLinkConnectControl", response2);
                // Both branches treat a reply containing "200 OK" as success and report the same
                // event.
                if (response2.contains("200 OK")) {
                    ReportUtil.reportEvent("摇控接口", null);
                    return true;
                }
                return result;
            }
            return result;
        }
        return result;
    }
}
