/*
 * Stores an opacity value in the connection's lastStatus, clamped to 0..255, and reports the
 * event; no request is sent, and the result is false only when no device is set.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;

class DanmuOpacityRequest extends BaseTask {
    DanmuOpacityRequest(HpplayConnectControl owner, TaskCallback outer, int type, int opacity){
        super(outer, type);
        connection = owner;
        this.opacity = opacity;
    }

    @Override
    public Object execute() {
        boolean bSucc = false;
        if (null == connection.device){
            return Boolean.valueOf(bSucc);
        }

        // The raw value is written first and then clamped in place, so 300 becomes 255 and -5
        // becomes 0.
        connection.lastStatus = opacity;
        // Keep the opacity within 0..255
        if (connection.lastStatus > 255)
        {
            connection.lastStatus = 255;
        }
        if (connection.lastStatus < 0)
        {
            connection.lastStatus = 0;
        }
        ReportUtil.reportEvent("弹幕透明度设置", null);
        bSucc = true;
        return Boolean.valueOf(bSucc);
    }

    final HpplayConnectControl connection;
    final int opacity;
}
