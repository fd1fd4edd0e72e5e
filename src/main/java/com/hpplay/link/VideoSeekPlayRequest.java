/*
 * Sends a POST /play that asks the connected device to play a URL from a given start position,
 * tagged with a fresh session id and headers that describe the client. The reply is checked in
 * order: a 401 status line starts authorization through LinkManager, after which
 * SeekPlayAuthCallback resends with this request's fields; a 453 anywhere reports error 1 to
 * LinkManager; a 200 OK gives true.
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

class VideoSeekPlayRequest extends BaseTask {
	/**
	 * position becomes startPosition, which is sent in the body and reused on the authorization
	 * retry; flags is kept as typeCode for that retry.
	 */
	VideoSeekPlayRequest(HpplayConnectControl owner, TaskCallback outer, int type, String url, int position, TaskCallback call, int flags)
	{
		super(outer, type);
		connection = owner;
		this.url = url;
		startPosition = position;
		listener = call;
		typeCode = flags;
	}

    @Override
    public Object execute() {
        boolean bSucc = false;
        // A negative start position is rejected, as is a null or empty URL.
        if (null == url || TextUtils.isEmpty(url) || startPosition < 0)
        {
            return Boolean.valueOf(bSucc);
        }

        if (null==connection.device)
        {
            return Boolean.valueOf(bSucc);
        }
            
        ReportUtil.reportPlay("lelink_video", null, connection.device.getName(), connection.device.getIp(), null);
        // A new random id per play becomes the session's play id, creating the ReverseControl
        // session on first use, and is sent as Content-URLID.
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
                +"\r\nStart-Position: "+startPosition+"\r\nContent-URLID: "+sessionId+"\r\n";
        strRequest.append("POST /play HTTP/1.1\r\n");
        strRequest.append("User-Agent: HappyCast3,1\r\n");
        strRequest.append("DeviceType: Android\r\n");
        // The length is counted in bytes, so non-ASCII characters in the URL are measured
        // correctly.
        strRequest.append("Content-Length: "+strBody.getBytes().length+"\r\n");
        strRequest.append("Content-Type: text/parameters\r\n");
        // Each optional header is built inside its own try block, so one that fails is left out
        // without stopping the request.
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
        Logger2.debug("HpplayLinkConnectControl", "~~~~~~~"+strRes);
        // Only the status line is tested for 401, while the later checks search the whole reply.
        if (strRes.split("\n", 2)[0].contains("401"))
        {
            // Unauthorized: fetch an authorization and send the play request again
            LinkManager.getInstance().requestAuthorization(new SeekPlayAuthCallback(this));
            return Boolean.valueOf(bSucc);
        }
        // 453 is tested before 200 OK, so a reply containing both reports the error and returns
        // false.
        if (strRes.contains("453"))
        {
            LinkManager.getInstance().notifyError(1);
            return Boolean.valueOf(bSucc);
        }
        
        if (strRes.contains("200 OK"))
        {
            Map<String, String> map = new HashMap<String, String>();
            map.put("视频地址", url);
            ReportUtil.reportEvent("乐联视频播放", map);
            return Boolean.valueOf(true);
        }
        
        return Boolean.valueOf(bSucc);
    }

    final HpplayConnectControl connection;
    final String url;
    final int startPosition;
    final TaskCallback listener;
    final int typeCode;
}
