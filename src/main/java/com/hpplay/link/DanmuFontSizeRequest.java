/*
 * Checks a font size and stores it in the connection's lastCode without any network request; a
 * missing device or a size below 1 returns false.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;

class DanmuFontSizeRequest extends BaseTask {
	DanmuFontSizeRequest(HpplayConnectControl owner, TaskCallback outer, int type,int arg)
	{
		 super(outer, type);
		 connection = owner;
		 fontSize = arg;
	}
	
    @Override
    public Object execute() {
        boolean bSucc = false;
        if (null == connection.device){
        	return Boolean.valueOf(bSucc);
        }
        if (fontSize < 1)
        {
            bSucc = false;
            return Boolean.valueOf(bSucc);
        }
        // Only sizes of 1 or more reach here; for example 0 returns false and leaves lastCode
        // unchanged.
        connection.lastCode = fontSize;
        bSucc = true;
        ReportUtil.reportEvent("弹幕文字大小设置", null);
        return Boolean.valueOf(bSucc);
    }
	
	final HpplayConnectControl connection;
	final int fontSize;
}
