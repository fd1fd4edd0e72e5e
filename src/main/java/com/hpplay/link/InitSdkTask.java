/*
 * Task whose execute passes the given context to ReportUtil.init and returns null;
 * HpplayConnectControl.connectDevice creates one on each connect with a null listener.
 */
package com.hpplay.link;

import android.content.Context;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;

class InitSdkTask extends BaseTask {

    final HpplayConnectControl owner;
    final Context context;

    InitSdkTask(HpplayConnectControl owner, TaskCallback listener, int what, Context context) {
        super(listener, what);
        this.owner = owner;
        this.context = context;
    }

    @Override
    public Object execute() {
        ReportUtil.init(this.context);
        return null;
    }
}
