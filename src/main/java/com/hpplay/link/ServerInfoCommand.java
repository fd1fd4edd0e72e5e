/*
 * Makes sure the receiver connection is usable. If the connection's session reports itself
 * connected, it returns true at once; otherwise it sends GET /server-info with the device id,
 * model, channel and session id and returns true only on a "200 OK" reply. Before each request it
 * turns AirPlayManager's encryption flag off, and it turns it back on, with a key and iv derived
 * from the channel, when the reply asks for it.
 */
package com.hpplay.link;

import android.os.Build;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.callback.TaskCallback;
import com.hpplay.util.AirPlayManager;
import com.hpplay.util.Crypto;
import com.hpplay.util.Logger2;

class ServerInfoCommand extends BaseTask {
   final HpplayConnectControl connection;

   ServerInfoCommand(HpplayConnectControl connection, TaskCallback callback, int taskId) {
	  super(callback, taskId);
	  this.connection = connection;
   }

   @Override
   public Object execute() {
	  if(connection.session!=null) {
		  // ready is refreshed from the session on every call, so an earlier true is overwritten
		  // once the session drops.
		  connection.ready = connection.session.isConnected();
		  if(connection.ready) {
			  return true;
		  }
	  }
      // Cleared before the request, so a failed or plain reply leaves encryption off.
      AirPlayManager.encrypted = false;
      Boolean result;
      StringBuffer buf = new StringBuffer();
      buf.append("GET /server-info HTTP/1.1\r\n");
      buf.append("X-LeLink-Device-ID: " + AirPlayManager.getDeviceId() + "\r\n");
      // If reading either value throws, that header is skipped and the request is still sent.
      try {
		buf.append("Mobile-Devices-Name: " + Build.MODEL + "\r\n");
	} catch (Exception e) {
		e.printStackTrace();
	}
      try {
		buf.append("Mobile-Devices-Channel: " + ReportUtil.channel + "\r\n");
	} catch (Exception e) {
		e.printStackTrace();
	}
      buf.append("DeviceType: " + "Android" + "\r\n");
      buf.append("Content-Length: 0\r\n");
      buf.append("User-Agent: HappyCast3,1\r\n");
      buf.append("X-LeLink-Session-ID: " + connection.sessionId + "\r\n");
      buf.append("\r\n");
      Logger2.logI("HpplayLinkConnectControl", buf.toString());
      String res = connection.sendRequest(buf.toString().getBytes());
      Logger2.logI("HpplayLinkConnectControl", "--------connectDevice----------" + res);
      // Encryption is only turned on inside a successful reply.
      if (res.contains("200 OK")) {
    	  // a LeLink-ET header means the receiver wants encrypted traffic; key and iv come from the channel
    	  if(res.contains("LeLink-ET")) {
    		  AirPlayManager.encrypted = true;
    		  AirPlayManager.key = Crypto.derive("lebo-key"+ReportUtil.channel);
    		  AirPlayManager.iv = Crypto.derive("lebo-iv"+ReportUtil.channel);
    	  }
         result= true;
      } else {
         result= false;
      }

      return result;
   }
}
