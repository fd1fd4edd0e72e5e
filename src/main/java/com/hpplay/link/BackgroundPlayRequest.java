/*
 * Sends one POST /BackgroundPlay request over the owning connection, telling the receiver whether
 * playback should continue in the background, and reports whether the reply acknowledged it.
 */
package com.hpplay.link;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.util.AirPlayManager;
import com.hpplay.util.Logger2;

class BackgroundPlayRequest extends BaseTask {

    BackgroundPlayRequest(HpplayConnectControl owner, TaskCallback outer, int type, boolean arg)
    {
        super(outer, type);
        this.connection = owner;
        backgroundPlay = arg;
    }

    @Override
    public Object execute() {
        StringBuffer strRequest = new StringBuffer();
        strRequest.append("POST /BackgroundPlay HTTP/1.1\r\n");
        strRequest.append("X-LeLink-Device-ID: "+AirPlayManager.getDeviceId()+"\r\n");
        strRequest.append("Content-Length: 0\r\n");
        // The flag travels as Yes or No text in a header, so Content-Length stays 0.
        strRequest.append("BackgroundPlay: "+(backgroundPlay?"Yes":"No")+"\r\n");
        strRequest.append("User-Agent: HappyCast3,1\r\n");
        strRequest.append("DeviceType: Android\r\n");
        strRequest.append("X-LeLink-Session-ID: "+this.connection.sessionId+"\r\n");
        strRequest.append("\r\n");
        Logger2.debug("HpplayLinkConnectControl", strRequest.toString());
        String strRes = connection.sendRequest(strRequest.toString().getBytes());
        Logger2.debug("HpplayLinkConnectControl", strRes);
        // Success means the reply contains the text BackgroundPlay anywhere, not a status code, so
        // a reply without that text gives false even when it is 200 OK.
        if (strRes.contains("BackgroundPlay"))
        {
            return Boolean.valueOf(true);
        }
        
        return Boolean.valueOf(false);
    }

    final HpplayConnectControl connection;
    final boolean backgroundPlay;
}
