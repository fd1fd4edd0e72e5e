/*
 * Sets the connected device's volume with a bodiless POST /scrub?volume=N over the shared
 * HpplayConnectControl connection. It returns true only if the reply contains "200 OK", and
 * returns false without sending when there is no device.
 */
package com.hpplay.link;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.util.Logger2;
import com.hpplay.callback.TaskCallback;

class VolumeScrub extends BaseTask {
    final HpplayConnectControl control;
    final int volume;

    VolumeScrub(HpplayConnectControl connectControl, TaskCallback callback, int id, int volume) {
        super(callback, id);
        this.control = connectControl;
        this.volume = volume;
    }

    @Override // com.hpplay.task.BaseTask
    public Object execute() {
        Boolean result = false;
        if (this.control.device != null) {
            StringBuffer bufferSplice = new StringBuffer();
            // The volume is inserted as given, with no range check, so any int value goes into the
            // query.
            bufferSplice.append("POST /scrub?volume=" + this.volume + " HTTP/1.1\r\n");
            // No session-id header is added. The request has no body, so the blank line after the
            // headers ends it.
            bufferSplice.append("Content-Length: 0\r\n");
            bufferSplice.append("DeviceType: Android\r\n");
            bufferSplice.append("User-Agent: HappyCast3,1\r\n");
            bufferSplice.append("\r\n");
            Logger2.log("HpplayLinkConnectControl", bufferSplice.toString());
            String response = this.control.sendRequest(bufferSplice.toString().getBytes());
            Logger2.log("HpplayLinkConnectControl", response);
            // A reply containing "200 OK" reports the volume event and yields true.
            if (response.contains("200 OK")) {
                ReportUtil.reportEvent("乐联控制TV端音量", null);
                result = true;
            }
            return result;
        }
        return result;
    }
}
