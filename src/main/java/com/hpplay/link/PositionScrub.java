/*
 * Asks the connected device to seek by sending a bodiless POST /scrub?position=N over the shared
 * HpplayConnectControl connection, tagged with the control's sessionId. It returns true only when
 * the reply contains "200 OK", and returns false without sending when there is no device.
 */
package com.hpplay.link;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.util.Logger2;
import com.hpplay.callback.TaskCallback;

class PositionScrub extends BaseTask {
    final HpplayConnectControl control;
    final int position;

    PositionScrub(HpplayConnectControl connectControl, TaskCallback callback, int id, int position) {
        super(callback, id);
        this.control = connectControl;
        this.position = position;
    }

    @Override // com.hpplay.task.BaseTask
    public Object execute() {
        Boolean result = false;
        if (this.control.device != null) {
            StringBuffer bufferSplice = new StringBuffer();
            // Negative positions are clamped, so -5 is sent as position=0. Zero and larger values
            // go out unchanged.
            if (this.position < 0) {
                bufferSplice.append("POST /scrub?position=0 HTTP/1.1\r\n");
            } else {
                bufferSplice.append("POST /scrub?position=" + this.position + " HTTP/1.1\r\n");
            }
            bufferSplice.append("DeviceType: Android\r\n");
            bufferSplice.append("User-Agent: HappyCast3,1\r\n");
            bufferSplice.append("X-LeLink-Session-ID: " + this.control.sessionId + "\r\n");
            // There is no body, so Content-Length is 0 and the blank line ends the request.
            bufferSplice.append("Content-Length: 0\r\n");
            bufferSplice.append("\r\n");
            Logger2.log("HpplayLinkConnectControl", bufferSplice.toString());
            String response = this.control.sendRequest(bufferSplice.toString().getBytes());
            Logger2.log("HpplayLinkConnectControl", response);
            // Only a reply containing "200 OK" reports the event and yields true.
            if (response.contains("200 OK")) {
                ReportUtil.reportEvent("乐联控制TV端播放进度", null);
                result = true;
            }
            return result;
        }
        return result;
    }
}
