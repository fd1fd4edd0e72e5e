/*
 * Sends a bodyless POST /add_volume or /sub_volume request on the controller's shared socket,
 * chosen by volumeUp. It returns Boolean true only when the reply contains "200 OK"; with no
 * device it returns false without sending.
 */
package com.hpplay.link;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.util.Logger2;
import com.hpplay.callback.TaskCallback;

class VolumeTask extends BaseTask {

    final HpplayConnectControl owner;
    final boolean volumeUp;

    VolumeTask(HpplayConnectControl owner, TaskCallback listener, int what, boolean volumeUp) {
        super(listener, what);
        this.owner = owner;
        this.volumeUp = volumeUp;
    }

    @Override
    public Object execute() {
        if (owner.device == null) {
            return Boolean.valueOf(false);
        }
        StringBuffer sb = new StringBuffer();
        if (volumeUp) {
            sb.append("POST /add_volume HTTP/1.1\r\n");
        } else {
            sb.append("POST /sub_volume HTTP/1.1\r\n");
        }
        sb.append("DeviceType: Android\r\n");
        sb.append("User-Agent: HappyCast3,1\r\n");
        sb.append("Content-Length: 0\r\n");
        // Uses the id made by the controller's initSocket; before any connect attempt it is null
        // and the header reads "null".
        sb.append("X-LeLink-Session-ID: " + owner.sessionId + "\r\n");
        sb.append("\r\n");
        Logger2.d("HpplayLinkConnectControl", sb.toString());
        String result = owner.sendRequest(sb.toString().getBytes());
        Logger2.d("HpplayLinkConnectControl", result);
        // An empty reply, as sendRequest gives when both tries fail, lacks "200 OK" and returns
        // false.
        if (result.contains("200 OK")) {
            ReportUtil.reportEvent("乐联控制TV端音量", null);
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }
}
