/*
 * Asks ReportUtil to display a notice using the connection's context and returns null as the task
 * result, with no device check and no request sent.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;

class DisplayNoticeTask extends BaseTask {
    DisplayNoticeTask(HpplayConnectControl owner, TaskCallback outer, int type)
    {
        super(outer,type);
        connection = owner;
    }

    @Override
    public Object execute() {
        ReportUtil.displayNotice(connection.context);
        return null;
    }
    
    final HpplayConnectControl connection;
}
