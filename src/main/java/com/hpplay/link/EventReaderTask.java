/*
 * Runs the read loop of the reverse event channel owned by a ReverseControl. It sends the prepared
 * app_scrub request, marks the channel active, then reads the socket until state drops to zero or
 * below, routing each message by its text: heartbeats get a keep-alive reply, event messages go as
 * parsed plists to receiveCallback, occupy reports the receiver busy, and TransportData bodies go
 * to transportCallback. On leaving, a disconnect is reported only if the channel was still marked
 * connected, and the socket is closed.
 */
package com.hpplay.link;

import com.hpplay.report.ReportUtil;
import com.hpplay.task.BaseTask;
import com.hpplay.util.Crypto;
import com.hpplay.util.Logger2;
import com.hpplay.util.PlistParser;
import com.hpplay.util.AirPlayManager;
import com.hpplay.callback.TaskCallback;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.json.JSONObject;

class EventReaderTask extends BaseTask {
	final ReverseControl owner;
	final StringBuffer requestBuffer;
	
	EventReaderTask(ReverseControl revCon,TaskCallback taskCallback, int delayMillis,StringBuffer buffer) {
		super(taskCallback, delayMillis);
		owner = revCon;
		requestBuffer = buffer;
	}

	@Override
	public Object execute() {

		Logger2.info("HpplayLinkReversedControl",(owner.inputStream == null) + "-------~~~");
		// One read takes at most 16 KB, and each read is matched on its own.
		byte[] result = new byte[1024 * 16];
		try {
			if (owner.outputStream != null) {
				owner.outputStream.write(requestBuffer.toString().getBytes());
			}
			// state 1 keeps the loop below running; connected set to true is what lets the finally
			// block report a disconnect later.
			owner.state = 1;
			owner.connected=true;
			// reply sent back for every heartbeat from the receiver
			StringBuffer keepAliveBuffer = new StringBuffer();
			keepAliveBuffer.append("HTTP/1.1 200 OK\r\n");
			keepAliveBuffer.append("Upgrade: PTTH/1.0\r\n");
			keepAliveBuffer.append("Connection: Upgrade\r\n");
			keepAliveBuffer.append("X-LeLink-Purpose: event\r\n");
			keepAliveBuffer.append("Content-Length: 0\r\n");
			keepAliveBuffer.append("User-Agent: HappyCast3,1\r\n");
			keepAliveBuffer.append("X-LeLink-Session-ID: " + owner.sessionId + "\r\n");
			try {
				requestBuffer.append("Mobile-Devices-Channel: " + ReportUtil.channel + "\r\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
			keepAliveBuffer.append("\r\n");
			while (owner.state > 0) {
		
				// The whole 16 KB buffer becomes the string, so old bytes are zeroed first; trim
				// then strips the trailing zero characters along with whitespace.
				Arrays.fill(result, (byte) 0);
				if (owner.inputStream != null) {
					owner.inputStream.read(result);
				
					String resultStr = new String(result).trim();
			
					if (resultStr == null || "".equals(resultStr)) {
						// An empty read ends the loop: none of the checks below match an empty
						// string, so the loop condition fails on the next pass.
						owner.state = -1;
					}
					// Checks run in this order and the first match wins, so a message holding both
					// the heartbeat marker and an event path is only answered as a heartbeat.
					if (resultStr.contains("heartbat")) {
						if (owner.outputStream != null) {
							owner.outputStream.write(keepAliveBuffer.toString().getBytes());
							owner.outputStream.flush();
						}
						continue;
					}
					if (resultStr.contains("/event")) {
						// Events tagged with urlID reach the callback only if they contain the
						// current playSession; the plist between the dict tags is parsed, with
						// true passed when it mentions media_completion. A message with no dict
						// section throws on split[1] and ends the loop through the outer catch.
						if (resultStr.contains("urlID")) {
							if (ReverseControl.playSession != null && resultStr.contains(ReverseControl.playSession) && owner.receiveCallback != null) {
								String[] split = resultStr.split("<dict>\r\n");
								String[] split2 = split[1].split("</dict>\r\n");
								if (split2[0] != null && split2[0].contains("media_completion")) {
									owner.receiveCallback.onObjectReceived(PlistParser.parse(new ByteArrayInputStream(split2[0].getBytes()), true));
								} else {
									owner.receiveCallback.onObjectReceived(PlistParser.parse(new ByteArrayInputStream(split2[0].getBytes()), false));
								}
							}
							continue;
						} else if (owner.receiveCallback != null) {
							String[] split = resultStr.split("<dict>\r\n");
							String[] split2 = split[1].split("</dict>\r\n");
							if (split2[0] != null && split2[0].contains("media_completion")) {
								owner.receiveCallback.onObjectReceived(PlistParser.parse(new ByteArrayInputStream(split2[0].getBytes()), true));
							} else {
								owner.receiveCallback.onObjectReceived(PlistParser.parse(new ByteArrayInputStream(split2[0].getBytes()), false));
							}
						}
						
						continue;
					}
					if (resultStr.contains("occupy")) {
						// After closeSocket below, connected is false, so the finally block does
						// not also report a disconnect; only the busy notice goes out.
						owner.state = -1;
						Logger2.info("HpplayLinkReversedControl", "~~~~~~HPPLAY_LINK_DISCONNECT~~~~~~~3");
						try {
							if (owner.connectCallback != null) {
								owner.connectCallback.onConnectionBusy();
							} else {
								AirPlayManager.sendActionWithCode("com.hpplay.revers.link.close", 3);
							}
						} catch (Exception e) {
							Logger2.warn("~~~~~~", e.toString());
						}
						owner.closeSocket();
						continue;
					}
					if (resultStr.contains("TransportData")) {
						if (owner.transportCallback != null) {

							if (AirPlayManager.encrypted) {
								// The body is whatever follows the first blank line; when
								// encrypted it is JSON whose data field is decrypted with
								// AirPlayManager's key and iv. A JSON or decrypt failure is only
								// printed, so the callback is not called for that message.
								String string = resultStr.split("\r\n\r\n")[1];
					
								try {
									JSONObject jsonObject1 = new JSONObject(string);
									string = jsonObject1.optString("data");
									string = Crypto.decrypt(AirPlayManager.key, string, AirPlayManager.iv);
									owner.transportCallback.onObjectResult(string);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Logger2.debug("HpplayLinkReversedControl", string);
							} else {
								owner.transportCallback.onObjectResult(resultStr.split("\r\n\r\n")[1]);
								Logger2.debug("HpplayLinkReversedControl", resultStr.split("\r\n\r\n")[1]);
							}

							continue;
						}
						continue;
					}
					if (resultStr.contains("453")) {
						continue;
					}
					continue;
				}
			}
		} catch (Exception e) {
			// Any exception, such as a failed write or parse, marks the channel closed so the
			// finally block reports the disconnect if it was still connected.
			owner.state = -1;
			e.printStackTrace();
		} finally {
			Logger2.info("HpplayLinkReversedControl", "~~~~~~HPPLAY_LINK_DISCONNECT~~~~~~~");
			if (owner.state == -1 && owner.connected) {
				if (owner.connectCallback != null) {
					owner.connectCallback.onDisConnect();
				} else {
					AirPlayManager.sendAction("com.hpplay.happycast.disconnect");
				}
			}
			owner.closeSocket();
		}
		return null;
		
	}

}
