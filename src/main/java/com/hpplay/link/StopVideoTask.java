package com.hpplay.link;

import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.util.Logger2;

/**
 * Stops the receiver's playback; the result is true on 200 OK.
 */
class StopVideoTask extends BaseTask {
    final HpplayConnectControl owner;

    StopVideoTask(HpplayConnectControl owner, TaskCallback listener, int what) {
        super(listener, what);
        this.owner = owner;
    }

    @Override
    public Object execute() {
        if (owner.device == null) {
            return Boolean.valueOf(false);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("POST /stop HTTP/1.1\r\n");
        sb.append("DeviceType: Android\r\n");
        sb.append("User-Agent: HappyCast3,1\r\n");
        sb.append("Content-Length: 0\r\n");
        sb.append("X-LeLink-Session-ID: " + owner.sessionId + "\r\n");
        sb.append("\r\n");
        Logger2.d("HpplayLinkConnectControl", sb.toString());
        String result = owner.sendRequest(sb.toString().getBytes());
        Logger2.d("HpplayLinkConnectControl", result);
        if (result.contains("200 OK")) {
            ReportUtil.reportEvent("stop", null);
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }
}
