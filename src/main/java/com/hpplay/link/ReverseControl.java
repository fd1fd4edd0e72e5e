/*
 * Single shared client for the reverse event channel to a cast device. Setting a device or a
 * receive callback starts a connect task when no channel is open; initSocket then opens a TCP
 * connection, sends a POST /reverse upgrade and reads its reply, and hands a GET /app_scrub
 * request to an EventReaderTask that sends it and keeps reading events. The package-visible fields
 * are shared with those tasks, which read the streams and callbacks and move state and connected;
 * closeSocket resets them all.
 */
package com.hpplay.link;

import com.hpplay.device.CastDevice;
import com.hpplay.util.Logger2;
import com.hpplay.util.AirPlayManager;
import com.hpplay.callback.ObjectCallback;
import com.hpplay.callback.ConnectCallback;
import com.hpplay.callback.ResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseControl {

	private static ReverseControl instance;

	private CastDevice castDevice;
	private Socket socket;
	ConnectCallback connectCallback;
	String sessionId;
	InputStream inputStream;
	OutputStream outputStream;
	boolean connected;
	// 1 while the reverse channel is active, -1 once it is closed
	int state = -1;
	ObjectCallback receiveCallback;
	ResultListener transportCallback;
	/**
	 * Static, so it outlives release; EventReaderTask delivers urlID events only when they contain
	 * this value.
	 */
	static String playSession;

	public static synchronized ReverseControl getInstance() {
		if (instance == null) {
			instance = new ReverseControl();
		}
		return instance;
	}

	public void setPlaySession(String session) {
		playSession = session;
		Logger2.warn("HpplayLinkReversedControl", "playSession----" + session);
	}

	public void setCastDevice(CastDevice castDevice, String sessionId, ConnectCallback connectCallback) {
		this.sessionId = sessionId;
		this.castDevice = castDevice;
		this.connectCallback = null;
		this.connectCallback = connectCallback;
		// A connect task starts unless an output stream exists and state is 1, so on a live
		// channel this call only replaces device, session and callback.
		if (outputStream == null || state != 1) {
			Logger2.info("HpplayLinkReversedControl~~~~~~~~setCastDevice~~~~~", "~~~~~~111111111~~~~~~~");
			new ConnectTask(this, null, 0);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void setReceiveCallback(ObjectCallback receiveCallback) {
		Logger2.info("HpplayLinkReversedControl", (outputStream != null) + "~~~~~~initSocket~~~~~~~" + state);
		this.receiveCallback = receiveCallback;
		// Same open-channel test as setCastDevice; the new callback is stored before any reconnect
		// begins, so events from the new channel reach it.
		if (outputStream == null || state != 1) {
			Logger2.info("HpplayLinkReversedControl~~~~~~~~castDeviceCallback~~~~~", "~~~~~~111111111~~~~~~~");
			new CastConnectTask(this, null, 0);
		}
	}

	public void setTransportCallback(ResultListener transportCallback) {
		this.transportCallback = transportCallback;
	}

	final synchronized void initSocket() {
		Logger2.debug("HpplayLinkReversedControl", "initSocket");
		try {
			// Acts only with a device whose port is at least 1 and no open output stream, so a
			// call on a live channel does nothing; the lock keeps two tasks from opening sockets
			// at the same time.
			if (null != this.castDevice && this.castDevice.getPort() >= 1 && outputStream == null) {
				Logger2.info("HpplayLinkReversedControl", this.castDevice.getPort() + "~~~~~~initSocket~~~~~~~" + (outputStream == null));
				Logger2.info("HpplayLinkReversedControl", "~~~~~~initSocket~~~~~~111~" + this.castDevice.getPort());
				this.socket = new Socket();
				this.socket.setReceiveBufferSize(1024 * 16);
				// The connect waits at most 5000 ms.
				this.socket.connect(new InetSocketAddress(this.castDevice.getIp(), this.castDevice.getPort()), 5000);
				this.socket.setReuseAddress(true);
				this.inputStream = socket.getInputStream();
				this.outputStream = socket.getOutputStream();
				Logger2.info("HpplayLinkReversedControl", "~~~~~~initSocket~~~~~~222~" + this.castDevice.getPort());

				// sendReverseRequest can fail, reconnect through initSocket and replace
				// this.socket; the nested call then already sent the scrub and reported the
				// connection, so this call returns to avoid doing both twice.
				Socket current = this.socket;
				sendReverseRequest();
				if (this.socket != current) {
					return;
				}
				sendAppScrub();
				if (connectCallback != null) {
					connectCallback.onConnected();
					Logger2.debug("HpplayLinkReversedControl", "mConnetStateCallBack.onConnected");
				} else {
					AirPlayManager.sendAction("com.hpplay.happycast.connect");
				}
			}
		} catch (Exception e) {
			// On any failure the socket is closed and one more attempt is made. The retry reports
			// onConnected like the first attempt, and only its own failure reaches onConnectError.
			this.closeSocket();
			// one more connection attempt before reporting the error
			try {
				Logger2.info("HpplayLinkReversedControl", "~~~~~~initSocket~ IOException~~~~~~");
				if ((null != this.castDevice && this.castDevice.getPort() >= 1)) {
					this.socket = new Socket();
					this.socket.connect(new InetSocketAddress(this.castDevice.getIp(), this.castDevice.getPort()), 5000);
					this.socket.setReuseAddress(true);
					this.inputStream = this.socket.getInputStream();
					this.outputStream = this.socket.getOutputStream();
					Socket current = this.socket;
					sendReverseRequest();
					if (this.socket != current) {
						return;
					}
					sendAppScrub();
					if (connectCallback != null) {
						connectCallback.onConnected();
						Logger2.debug("HpplayLinkReversedControl", "mConnetStateCallBack.onConnected");
					} else {
						AirPlayManager.sendAction("com.hpplay.happycast.connect");
					}
				}
			} catch (Exception e2) {
				if (connectCallback != null) {
					connectCallback.onConnectError();
				}
				e2.printStackTrace();
			}

			e.printStackTrace();
		}
	}

	private byte[] sendReverseRequest() {
		StringBuffer reverseRequestbuff = new StringBuffer();
		reverseRequestbuff.append("POST /reverse HTTP/1.1\r\n");
		reverseRequestbuff.append("Upgrade: PTTH/1.0\r\n");
		reverseRequestbuff.append("Connection: Upgrade\r\n");
		reverseRequestbuff.append("X-LeLink-Purpose: event\r\n");
		reverseRequestbuff.append("Content-Length: 0\r\n");
		reverseRequestbuff.append("User-Agent: HappyCast3,1\r\n");
		reverseRequestbuff.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
		reverseRequestbuff.append("LeLink-ET: " + 0);
		reverseRequestbuff.append("\r\n");

		return sendData(reverseRequestbuff.toString().getBytes());
	}

	private void sendAppScrub() {
		StringBuffer requestBuffer = new StringBuffer();
		String requestBody = null;
		String autobps = null;
		String datapara = null;

		requestBody = buildScrubBody(null, autobps, null, datapara);
		requestBuffer.append("GET /app_scrub HTTP/1.1\r\n");
		requestBuffer.append("User-Agent: HappyCast3,1\r\n");
		requestBuffer.append("X-LeLink-Session-ID: " + sessionId + "\r\n");

		// Content-Length counts the body's characters, which equal its bytes for this ASCII JSON:
		// the fixed body is 69 characters long.
		requestBuffer.append("Content-Length: " + requestBody.length() + "\r\n");
		requestBuffer.append("\r\n");
		requestBuffer.append(requestBody);
		Logger2.info("HpplayLinkReversedControl", requestBuffer.toString());

		// The request is not written here; EventReaderTask writes it itself before it starts
		// reading.
		startEventListener(requestBuffer);
	}

	private void startEventListener(final StringBuffer stringBuffer) {
		new EventReaderTask(this, null, 0, stringBuffer);
	}

	/**
	 * Returns a fixed JSON object with source 7, para ReturnCode, para_type int and para_value 0.
	 */
	private String buildScrubBody(String source, String para, String para_type, String para_value) {
		JSONObject json = new JSONObject();
		try {
			json.put("source", "7");
			json.put("para", "ReturnCode");
			json.put("para_type", "int");
			json.put("para_value", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private byte[] sendData(byte[] data) {
		// Reads one chunk of at most 2048 bytes as the reply; the buffer is returned even when
		// nothing was read.
		byte[] result = new byte[1024 * 2];
		try {
			if (outputStream != null) {
				outputStream.write(data);
			}
			if (inputStream != null) {
				inputStream.read(result);
			}
		} catch (IOException e) {
			Logger2.warn("HpplayLinkReversedControl", "----sendData---IOException---");
			// On an IOException the channel is reopened: close, set state to 1, then initSocket,
			// which can connect once closeSocket has nulled outputStream.
			closeSocket();
			state = 1;
			initSocket();
			e.printStackTrace();
		}
		return result;
	}

	public void closeSocket() {
		try {
			// state and connected are reset first, so a running EventReaderTask leaves its loop at
			// the next check and its finally block reports no disconnect.
			this.state = -1;
			this.connected = false;
			Logger2.info("HpplayLinkReversedControl", "~~~~~~colseLeReversed~~~~~~~");
			if (outputStream != null) {
				Logger2.info("HpplayLinkReversedControl", "~~~~~~colseLeReversed~~~111~~~~");
				try {
					outputStream.close();
					// A stream is nulled only after it closed without error, and initSocket
					// reconnects only when outputStream is null.
					outputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		Logger2.info("HpplayLinkReversedControl", "~~~~~~releaseLeReversed~~~~~~~");
		this.closeSocket();
		receiveCallback = null;
		connectCallback = null;
		// Clearing instance makes the next getInstance call build a fresh object.
		instance = null;
	}

}
