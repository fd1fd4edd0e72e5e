/*
 * Sends a POST /play that asks the connected device to play a URL from position 0, with a fresh
 * session id and headers that describe the client. If the reply's status line carries 401, the
 * request asks LinkManager for authorization, and PlayAuthCallback later resends through the
 * connection using this request's stored fields. The task returns true only for a reply containing
 * 200 OK.
 */
package com.hpplay.link;

import android.text.TextUtils;

import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.report.ReportUtil;
import com.hpplay.util.AirPlayManager;
import com.hpplay.util.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class VideoPlayRequest extends BaseTask {
	/**
	 * data is sent as the Authorization header; position is kept as flags and msgType as typeCode,
	 * and these two are only passed on to the authorization retry.
	 */
	VideoPlayRequest(HpplayConnectControl owner, TaskCallback outer, int type, String url, String data, TaskCallback call2, int msgType, int position)
	{
		super(outer, type);
		connection = owner;
		this.url = url;
		authorization = data;
		this.listener = call2;
		this.typeCode = msgType;
		flags = position;
	}

    @Override
    public Object execute() {
        boolean bSucc = false;
        // A null or empty URL fails before anything is reported or sent.
        if (null == url || TextUtils.isEmpty(url))
        {
            return Boolean.valueOf(bSucc);
        }

        if (null==connection.device)
        {
        	return Boolean.valueOf(bSucc);
        }

        ReportUtil.reportPlay("lelink_video", null, connection.device.getName(), connection.device.getIp(), null);
        // Each play gets a new random id, which is set as the play session on the ReverseControl
        // session (created on first use) and also sent in the body as Content-URLID.
        String sessionId = UUID.randomUUID().toString();
        if (null != sessionId)
        {
            if (null == connection.session)
            {
                connection.session = ReverseControl.getInstance();
            }
            connection.session.setPlaySession(sessionId);
        }
        AirPlayManager.setConnectType(1);
        StringBuffer strRequest = new StringBuffer();
        String strBody = "Content-Location: "+url
                +"\r\nStart-Position: 0\r\nContent-URLID: "+sessionId+"\r\n";
       strRequest.append("POST /play HTTP/1.1\r\n");
       strRequest.append("User-Agent: HappyCast3,1\r\n");
       strRequest.append("DeviceType: Android\r\n");
       // The length is counted in bytes, so a URL with multi-byte characters still gets a correct
       // Content-Length.
       strRequest.append("Content-Length: "+strBody.getBytes().length+"\r\n");
       strRequest.append("Content-Type: text/parameters\r\n");
       strRequest.append("Authorization: "+authorization+"\r\n");
       // Each optional header sits in its own try block, so a failure while building it drops only
       // that header and the request still goes out.
       try {
           strRequest.append("Mobile-Devices-Channel: " + ReportUtil.channel + "\r\n");
       } catch (Exception e) {
           e.printStackTrace();
       }
        try {
            strRequest.append("Mobile-Devices-Info: " + connection.buildDeviceInfoJson() + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AirPlayManager.clientInfo != null) {
            try {
                strRequest.append("Client-Info: " + connection.buildDeviceDetailJson(AirPlayManager.clientInfo) + "\r\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
       strRequest.append("\r\n");
       strRequest.append(strBody);
       Logger2.debug("HpplayLinkConnectControl", strRequest.toString());
       String strRes = connection.sendRequest(strRequest.toString().getBytes());
       Logger2.debug("HpplayLinkConnectControl", strRes);
        // Only the first line of the reply is tested, so a 401 inside the headers or body does not
        // trigger a retry, while HTTP/1.1 401 Unauthorized does; the task still returns false
        // here.
        if (strRes.split("\n", 2)[0].contains("401"))
        {
            // Unauthorized: fetch an authorization and send the play request again
            LinkManager.getInstance().requestAuthorization(new PlayAuthCallback(this));
            return Boolean.valueOf(bSucc);
        }
        if (strRes.contains("200 OK"))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("视频地址", url);
            ReportUtil.reportEvent("乐联视频播放", map);
            return Boolean.valueOf(true);
        }

        return Boolean.valueOf(false);
    }

    final HpplayConnectControl connection;
    final String url;
	final String authorization;
    final TaskCallback listener;
    final int typeCode;
    final int flags;
}
