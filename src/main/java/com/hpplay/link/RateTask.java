/*
 * Sends a bodyless POST /rate request on the controller's shared socket, with value 1.000000 when
 * rateUp is true and 0.000000 otherwise. It returns Boolean true only when the reply contains "200
 * OK".
 */
package com.hpplay.link;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.util.Logger2;
import com.hpplay.callback.TaskCallback;

class RateTask extends BaseTask {

    final HpplayConnectControl owner;
    final boolean rateUp;

    RateTask(HpplayConnectControl owner, TaskCallback listener, int what, boolean rateUp) {
        super(listener, what);
        this.owner = owner;
        this.rateUp = rateUp;
    }

    @Override
    public Object execute() {
        // No device means no request at all, just false.
        if (owner.device == null) {
            return Boolean.valueOf(false);
        }
        StringBuffer sb = new StringBuffer();
        if (rateUp) {
            sb.append("POST /rate?value=1.000000 HTTP/1.1\r\n");
        } else {
            sb.append("POST /rate?value=0.000000 HTTP/1.1\r\n");
        }
        // Unlike VolumeTask, this request carries no X-LeLink-Session-ID header.
        sb.append("DeviceType: Android\r\n");
        sb.append("User-Agent: HappyCast3,1\r\n");
        sb.append("Content-Length: 0\r\n");
        sb.append("\r\n");
        Logger2.d("HpplayLinkConnectControl", sb.toString());
        String result = owner.sendRequest(sb.toString().getBytes());
        Logger2.d("HpplayLinkConnectControl", result);
        // The event is reported only on a 200 reply; an empty reply from a failed retry returns
        // false.
        if (result.contains("200 OK")) {
            ReportUtil.reportEvent("乐联控制TV端播放暂停", null);
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }
}
