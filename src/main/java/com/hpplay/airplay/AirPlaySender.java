/*
 * Plays photos, video and audio on a cast receiver over one TCP connection by writing hand-built
 * HTTP/1.1 requests (PUT /photo, POST /play, POST /stop, GET /scrub) and reading one reply buffer
 * each time. Send methods call ensureReady to open the socket and the progress HandlerThread, then
 * send a stop before the new content. Play requests go out at once when an authorization token is
 * held. Otherwise the method starts a PlaybackThread and polls up to five seconds for the
 * acknowledged flag before sending play. Local file paths become URLs on the embedded port-8080
 * web server, named after sessionId. sendRequest reacts to 200, 401 and 453 status lines, while
 * the progress thread re-posts message 222 every second to poll /scrub and broadcast duration and
 * position.
 */
package com.hpplay.airplay;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.hpplay.airplay.nanohttpd.webserver.MediaWebServer;
import com.hpplay.device.CastDevice;
import com.hpplay.link.LinkManager;
import com.hpplay.report.ReportUtil;
import com.hpplay.util.AirPlayManager;
import com.hpplay.util.HttpDownloader;
import com.hpplay.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AirPlaySender {
	/**
	 * Reset to false at the start of each sendRequest and set just before a 401 reply registers a
	 * ReauthCallback.
	 */
	private boolean reauthTried = false;
	private CastDevice device;
	/**
	 * The socket and the four stream fields are created together in connectSocket and cleared
	 * together in closeConnection; ensureReady reconnects only when socket is null.
	 */
	private Socket socket = null;

	/**
	 * Bound to progressThread's looper with the thread as callback; replaced on every
	 * startProgressThread call.
	 */
	Handler handler;
	/**
	 * Milliseconds, parsed from /scrub seconds times 1000; reset to 0 by stopPlayback,
	 * stopProgressThread and before each untokened play.
	 */
	public int duration = 0;

	/**
	 * Both streams wrap the descriptor taken from the socket, so reads and writes share the one
	 * connection to the device.
	 */
	private ParcelFileDescriptor.AutoCloseInputStream inputStream;
	private ParcelFileDescriptor socketFd;
	private FileDescriptor fileDescriptor;
	private FileOutputStream outputStream;

	int pendingAction = -1; // 0: video; 1: audio; 2: audio from start
                            // 3: local photo; 4: photo; 5: media

    String currentUrl;
    float startPosition;
    private int mediaType;

	/**
	 * A random UUID per sender, sent as the session header and used as the file name on the local
	 * web server; assetKey copies it.
	 */
	private String sessionId = "";
	protected BroadcastReceiver receiver = null;
	// Authorization token
	String authToken = null;
	/**
	 * Playback position in milliseconds from the last /scrub reply.
	 */
	private int position = 0;
	private int reserved = 0;
	private String assetKey = "";
	/**
	 * Gates the once-a-second /scrub polling; cleared by the ProgressThread constructor, set by
	 * stopProgressThread and stopPlaybackThread.
	 */
	boolean stopped = false;
	/**
	 * Volatile so the send methods' wait loops see a change made on another thread while they
	 * sleep.
	 */
	volatile boolean acknowledged = false;
	ProgressThread progressThread = null;
	private PlaybackThread playbackThread = null;

	/**
	 * Builds the session id first, so the web server and all requests share it, then registers an
	 * ActionReceiver for seven playback actions.
	 */
	public AirPlaySender(CastDevice device) {
		this.device = device;
		sessionId = UUID.randomUUID().toString();
		assetKey = sessionId;
		startWebServer();
		AirPlayManager.playingUrl = null;
		try {
			if (receiver != null) {
				LinkManager.getInstance().getContext().unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		receiver = new ActionReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hpplaysdk.happycast.airplayreverseok");
		filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
		filter.addAction("com.hpplaysdk.happycast.airplaystopped");
		filter.addAction("com.hpplaysdk.happycast.airplayerror");
		filter.addAction("com.hpplaysdk.happycast.airplayended");
		filter.addAction("com.hpplaysdk.happycast.airplayplaying");
		filter.addAction("com.hpplaysdk.happycast.airplaypaused");
		// Registration is skipped when no context is available; release later unregisters and
		// swallows any exception.
		if (LinkManager.getInstance().getContext() != null) {
			LinkManager.getInstance().getContext().registerReceiver(receiver, filter);
		}
	}

	/* starts the local web server on port 8080 that serves the current directory */
	private void startWebServer() {
		List<File> rootDirs = new ArrayList<File>();
		// The list was just created empty, so the absolute current directory is always the single
		// root.
		if (rootDirs.isEmpty()) {
			rootDirs.add(new File(".").getAbsoluteFile());
		}
		MediaWebServer server = new MediaWebServer(null, 8080, rootDirs, false, null);
		try {
			// A start failure is only logged, so construction continues even if port 8080 cannot
			// be bound.
			server.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.d("photocast", "--Server started---");
	}

	/**
	 * Synchronized so that two callers arriving together cannot both open a socket or start a
	 * second progress thread.
	 */
	private synchronized void ensureReady() {
		if (socket == null)
			connectSocket();
		if (progressThread == null)
			startProgressThread();
	}

	final synchronized void startProgressThread() {
		if (progressThread == null) {
			progressThread = new ProgressThread("Progressthread");
			progressThread.start();
		}
		// HandlerThread.getLooper waits until the new thread has prepared its looper, so the
		// handler is never built on a null looper.
		handler = new Handler(progressThread.getLooper(), progressThread);
	}

	/**
	 * Closes any previous connection first and allows 5000 ms to connect. On failure the exception
	 * is only logged and socket may stay set while outputStream is null, which is why callers
	 * check outputStream and call connectSocket again.
	 */
	private void connectSocket() {
		closeConnection();
		if (device != null) {
			try {
				socket = new Socket();
				Logger2.d("photocast", "connect: " + device.getIp() + "-------------" + device.getPort());
				socket.connect(new InetSocketAddress(device.getIp(), device.getPort()), 5000);
				socketFd = ParcelFileDescriptor.fromSocket(socket);
				inputStream = new ParcelFileDescriptor.AutoCloseInputStream(socketFd);
				fileDescriptor = socketFd.getFileDescriptor();
				outputStream = new FileOutputStream(fileDescriptor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes in a fixed order; the first IOException skips the remaining steps, leaves those
	 * fields set and makes the result false.
	 */
	private boolean closeConnection() {
		Logger2.d("photocast", "---------disconnect-----------");
		boolean mResult = true;
		try {
			if (null != socket) {
				socket.close();
				socket = null;
			}
			if (null != inputStream) {
				inputStream.close();
				inputStream = null;
			}
			if (null != socketFd) {
				// Only the reference is dropped; closing the AutoCloseInputStream above also
				// closes this ParcelFileDescriptor.
				socketFd = null;
			}
			if (null != fileDescriptor) {
				fileDescriptor = null;
			}
			if (null != outputStream) {
				outputStream.close();
				outputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			mResult = false;
		}
		return mResult;
	}

	/**
	 * Unregisters the receiver, stops both threads, then returns closeConnection's result.
	 */
	public boolean release() {
		try {
			if (receiver != null) {
				LinkManager.getInstance().getContext().unregisterReceiver(receiver); 
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopProgressThread();
		return closeConnection();
	}

	/**
	 * Stops current playback before checking the file, so a missing path still interrupts playback
	 * and returns false.
	 */
	public boolean sendLocalPhoto(String filePath) {
		ensureReady();
		if (null == outputStream) {
			connectSocket();
		}
		currentUrl = filePath;
		pendingAction = 3;
		stopPlayback();
		Bitmap bitmap = null;
		byte[] stream;
		if (!new File(filePath).exists()) {
			return false;
		}
		try {
			// If decoding runs out of memory, bitmap stays null and the compress call below
			// throws, which is caught and returns false.
			bitmap = BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError e) {
			System.gc();
			Logger2.w("photocast", "OutOfMemoryError");
		}
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
			stream = byteStream.toByteArray();
			if (stream == null)
				return false;
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		// Content-Length is the compressed JPEG size; for a 120000-byte result the header reads
		// "Content-Length: 120000". The token variant only adds an Authorization line.
		String photoHdr = "PUT /photo HTTP/1.1\r\n" + "X-LeLink-AssetKey: " + assetKey + "\r\n" + "Content-Length: "
				+ stream.length + "\r\n" + "User-Agent: MediaControl/1.0\r\n" + "DeviceType: Android\r\n"
				+ "X-LeLink-Session-ID: " + assetKey + "\r\n" + "\r\n";
		if (authToken != null) {
			photoHdr = "PUT /photo HTTP/1.1\r\n" + "X-LeLink-AssetKey: " + assetKey + "\r\n" + "Content-Length: "
					+ stream.length + "\r\n" + "User-Agent: MediaControl/1.0\r\n" + "DeviceType: Android\r\n"
					+ "Authorization: " + authToken + "\r\n" + "X-LeLink-Session-ID: " + assetKey + "\r\n" + "\r\n";
		}
		return sendRequest(5, filePath, photoHdr.getBytes(), stream);
	}

	/**
	 * Paths containing "://" are downloaded into memory and sent as is; anything else goes through
	 * sendLocalPhoto, which re-encodes it as JPEG.
	 */
	public boolean sendPhoto(String photoUrl) {
		if (device == null) {
			return false;
		}
		ensureReady();
		if (null == outputStream) {
			connectSocket();
		}
		currentUrl = photoUrl;
		pendingAction = 4;
		// Reported before the branch, so even a failed download counts.
		ReportUtil.report("lelink_photo", null, device.getDeviceId(),device.getName(),null);
		if (photoUrl.contains("://")) {
			byte[] stream = HttpDownloader.download(photoUrl);
			// A failed download returns before stopPlayback, leaving current playback running.
			if (stream == null)
                return false;
			stopPlayback();
			String photoHdr = "PUT /photo HTTP/1.1\r\n" + "X-LeLink-AssetKey: " + assetKey + "\r\n" + "Content-Length: "
					+ stream.length + "\r\n" + "User-Agent: MediaControl/1.0\r\n" + "DeviceType: Android\r\n"
					+ "X-LeLink-Session-ID: " + assetKey + "\r\n" + "\r\n";
			if (authToken != null) {
				photoHdr = "PUT /photo HTTP/1.1\r\n" + "X-LeLink-AssetKey: " + assetKey + "\r\n" + "Content-Length: "
						+ stream.length + "\r\n" + "User-Agent: MediaControl/1.0\r\n" + "DeviceType: Android\r\n"
						+ "Authorization: " + authToken + "\r\n" + "X-LeLink-Session-ID: " + assetKey + "\r\n" + "\r\n";
			}

			return sendRequest(5, photoUrl, photoHdr.getBytes(), stream);
		} else {
			return sendLocalPhoto(photoUrl);
		}
	}

	/**
	 * Tags broadcasts with type 2, sends stop, then builds a play request whose Start-Position is
	 * always 0.
	 */
	public void sendVideo(String mediaUrl) {
		mediaType=2;
		Logger2.w("photocast", "" + (outputStream == null) + "----sendVideo----" + (socket == null));
		ensureReady();
		if (null == outputStream) {
			connectSocket();
		}
		currentUrl = mediaUrl;
		pendingAction = 0;
		stopPlayback();
        // playingUrl keeps the caller's original path, set before it is rewritten to a web server
        // URL.
        AirPlayManager.playingUrl = mediaUrl;
		if (!mediaUrl.contains("://")) {
			String mName = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
			mName = mName.lastIndexOf(".") >= 0 ? mName.substring(mName.lastIndexOf(".")) : "";
			mediaUrl = "http://" + AirPlayManager.getLocalIp() + ":8080/" + sessionId + mName;
			Logger2.d("photocast", "~~~~~~~~~sendVideo~~~~~~~~~" + mediaUrl);
		}
		String body;
		// With a token the play request is sent immediately, with no PlaybackThread and no wait
		// for acknowledgement.
		if (authToken != null) {
			body = "Content-Location: " + mediaUrl + "\r\n" + "Start-Position: 0\r\n" + "\r\n";
			String playHdr = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: "
					+ body.getBytes().length + "\r\n" + "User-Agent: MediaControl/1.0\r\n" + "Authorization: " + authToken + "\r\n"
					+ "X-LeLink-Session-ID: " + sessionId + "\r\n" + "DeviceType: Android\r\n" + "\r\n";
			sendRequest(4, mediaUrl, playHdr.getBytes(), body.getBytes());
		}
		else {
			Logger2.w("photocast", "----sendVideo----" + mediaUrl);
			acknowledged = false;
			// Any earlier PlaybackThread is terminated so only one runs; the new one is created
			// with type 2.
			if (playbackThread != null) {
				playbackThread.terminate();
				playbackThread = null;
			}
			if (playbackThread == null) {
				playbackThread = new PlaybackThread(device, sessionId, 2);
				playbackThread.start();
			}
			//阻塞等待
			for (int waited = 0; !acknowledged && waited < 5000; waited += 10) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Without acknowledgement within the wait, no play request is sent and the method
			// returns silently.
			if (acknowledged) {
				duration = 0;
				position = 0;
				body = "Content-Location: " + mediaUrl + "\r\n" + "Start-Position: 0\r\n" + "\r\n";
				String cmd = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: "
						+ body.getBytes().length + "\r\n" + "User-Agent: MediaControl/1.0\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n"
						+ "DeviceType: Android\r\n" + "\r\n";
				sendRequest(4, mediaUrl, cmd.getBytes(), body.getBytes());
			}
		}
	}

	/**
	 * Tags broadcasts with type 1 and, unlike sendVideo, passes the URL unchanged, so local paths
	 * are not mapped to the web server.
	 */
	public void sendMedia(String mediaUrl) {
        mediaType=1;
		ensureReady();
		if (null == outputStream) {
			connectSocket();
		}
		currentUrl = mediaUrl;
		pendingAction = 5;
		stopPlayback();
        AirPlayManager.playingUrl = mediaUrl;
        String body;
		if (authToken != null) {
			body = "Content-Location: " + mediaUrl + "\r\n" + "Start-Position: 0\r\n" + "\r\n";
			String playHdr = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: "
					+ body.getBytes().length + "\r\n" + "User-Agent: MediaControl/1.0\r\n" + "Authorization: " + authToken + "\r\n"
					+ "X-LeLink-Session-ID: " + sessionId + "\r\n" + "DeviceType: Android\r\n" + "\r\n";
			sendRequest(4, mediaUrl, playHdr.getBytes(), body.getBytes());
		} else {
			acknowledged = false;
			if (null != playbackThread && !acknowledged) {
				playbackThread.terminate();
				playbackThread = null;
			}
			if (playbackThread == null && !acknowledged) {
				// Same handshake as sendVideo but the PlaybackThread is created with type 1.
				playbackThread = new PlaybackThread(device, sessionId, 1);
				playbackThread.start();
			}
			for (int waited = 0; !acknowledged && waited < 5000; waited += 10) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (acknowledged) {
				duration = 0;
				position = 0;
				body = "Content-Location: " + mediaUrl + "\r\n" + "Start-Position: 0\r\n" + "\r\n";
				String cmd = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: "
						+ body.getBytes().length + "\r\n" + "User-Agent: MediaControl/1.0\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n"
						+ "DeviceType: Android\r\n" + "\r\n";
				sendRequest(4, mediaUrl, cmd.getBytes(), body.getBytes());
			}
		}
	}

    /**
     * Tags broadcasts with type 3 and sends time as Start-Position; Float.toString formatting
     * gives, for 12.5f, "Start-Position: 12.5" and for 0f "Start-Position: 0.0".
     */
    public void sendAudio(String url, String name, float time) {
        mediaType=3;
        ensureReady();
        if (null == outputStream) {
            connectSocket();
        }

        pendingAction = 1;
        stopPlayback();
        AirPlayManager.playingUrl = url;
		if (!url.contains("://")) {
			String mName = url.substring(url.lastIndexOf("/") + 1);
			mName = mName.lastIndexOf(".") >= 0 ? mName.substring(mName.lastIndexOf(".")) : "";
			url = "http://" + AirPlayManager.getLocalIp() + ":8080/" + sessionId + mName;
		}
        currentUrl = url;
        // Kept with currentUrl and pendingAction 1 until a 200 reply clears them.
        startPosition = time;
        Logger2.d("-----musicurl-----", url + "----------" + AirPlayManager.playingUrl);
		String body;
        if (authToken != null) {
            body = "Content-Location: " + url + "\r\n" + "Start-Position: " + time + "\r\n" + "\r\n";
            String playHdr = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: "
                    + body.getBytes().length + "\r\n" + "User-Agent: HappyCast/Audio 1.0\r\n" + "DeviceType: Android\r\n"
                    + "Authorization: " + authToken + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n" + "\r\n";
            sendRequest(3, url, playHdr.getBytes(), body.getBytes());
        } else {
            acknowledged = false;
            if (playbackThread != null) {
                playbackThread.terminate();
                playbackThread = null;
            }
            if (playbackThread == null) {
                playbackThread = new PlaybackThread(device, sessionId, 3);
                playbackThread.start();
            }
            for (int waited = 0; !acknowledged && waited < 5000; waited += 10) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (acknowledged) {
                duration = 0;
                position = 0;
                body = "Content-Location: " + url + "\r\n" + "Start-Position: " + time + "\r\n" + "\r\n";
                String cmd = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: "
                        + body.getBytes().length + "\r\n" + "DeviceType: Android\r\n" + "User-Agent: HappyCast/Audio 1.0\r\n"
                        + "X-LeLink-Session-ID: " + sessionId + "\r\n" + "\r\n";
                sendRequest(3, url, cmd.getBytes(), body.getBytes());
            }
        }
    }

    /**
     * Same as sendAudio except Start-Position is always 0, pendingAction is 2 and startPosition is
     * left unchanged.
     */
    public void sendAudioFromStart(String url, String name) {
        mediaType=3;
        ensureReady();
        if (null == outputStream) {
            connectSocket();
        }

        pendingAction = 2;
        stopPlayback();
        AirPlayManager.playingUrl = url;
		if (!url.contains("://")) {
			String mName = url.substring(url.lastIndexOf("/") + 1);
			mName = mName.lastIndexOf(".") >= 0 ? mName.substring(mName.lastIndexOf(".")) : "";
			url = "http://" + AirPlayManager.getLocalIp() + ":8080/" + sessionId + mName;
		}
        currentUrl = url;
        Logger2.d("-----musicurl-----", url + "----------" + AirPlayManager.playingUrl);
		String body;
        if (authToken != null) {
            body = "Content-Location: " + url + "\r\n" + "Start-Position: 0\r\n" + "\r\n";
            String playHdr = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: "
                    + body.getBytes().length + "\r\n" + "User-Agent: HappyCast/Audio 1.0\r\n" + "Authorization: " + authToken
                    + "\r\n" + "DeviceType: Android\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n" + "\r\n";
            sendRequest(3, url, playHdr.getBytes(), body.getBytes());
        } else {
            acknowledged = false;
            if (playbackThread != null) {
                playbackThread.terminate();
                playbackThread = null;
            }
            if (playbackThread == null) {
                playbackThread = new PlaybackThread(device, sessionId, 3);
                playbackThread.start();
            }
            for (int waited = 0; !acknowledged && waited < 5000; waited += 10) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (acknowledged) {
                duration = 0;
                position = 0;
                body = "Content-Location: " + url + "\r\n" + "Start-Position: 0\r\n" + "\r\n";
                String cmd = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: "
                        + body.getBytes().length + "\r\n" + "User-Agent: HappyCast/Audio 1.0\r\n" + "DeviceType: Android\r\n"
                        + "X-LeLink-Session-ID: " + sessionId + "\r\n" + "\r\n";
                sendRequest(3, url, cmd.getBytes(), body.getBytes());
            }
        }
    }

	/**
	 * Writes header then body, waits 20 ms, and if nothing is readable waits 100 ms more. A
	 * still-silent device triggers a reconnect and returns false. Only the first line of a single
	 * read of up to 2048 bytes is examined.
	 */
	private boolean sendRequest(int msgType, String mediaUrl, byte headBytes[], byte[] body) {
		boolean mResult = true;
		Logger2.d("photocast", "sendDataStream url=" + mediaUrl);
		reauthTried = false;
		switch (msgType) {
		default:
			try {
				byte[] buffer = new byte[2048];
				String replyHdr;
				Logger2.d("photocast", "~~~~~~sendDataStream~~~~~~mLocalFileOutputStream~~~~~~" + new String(headBytes));
				if (null == outputStream) {
					return false;
				}
				outputStream.write(headBytes);
				outputStream.write(body);
				outputStream.flush();

				Thread.sleep(20);
				if (inputStream.available() == 0) {
					Thread.sleep(100);
					if (inputStream.available() == 0) {
						// no reply yet: reconnect and give up on this request
						connectSocket();
						return false;
					}
				}
				int readCount = inputStream.read(buffer);
				Logger2.d("photocast", "~~~~~~sendDataStream~~~~~~url~~~~~~" + mediaUrl);
				if (readCount > 0) {
					replyHdr = new String(buffer, 0, readCount);
					Logger2.d("photocast", "~~~~~~sendDataStream~~~~~~~~~~~~" + replyHdr);
					String[] lines = replyHdr.split("\r\n");
					// A status line matching none of the three codes, or an empty read, leaves the
					// result true.
					if (lines.length > 0) {
						String res = lines[0];
						// Matched with contains, so "200" anywhere in the status line counts.
						// Success clears the token, pending action, URL and start position, so a
						// token serves one successful request.
						if (res.contains("200")) {
							authToken = null;
							pendingAction = -1;
							currentUrl = null;
							startPosition = 0;
						} else if (res.contains("401")) {
							authToken = null;
							if (!reauthTried) {
								reauthTried = true;
								LinkManager.getInstance().addReauthCallback(new ReauthCallback(this));
                                return false;
							}
							mResult = false;
						} else if (res.contains("453")) {
							AirPlayManager.sendAction("com.hpplaysdk.happycast.connectoccupy");
							Logger2.d("photocast", "--connectRefuse--");
							LinkManager.getInstance().notifyError(2);
							mResult = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		}
		return mResult;
	}

	/**
	 * Sends GET /scrub and converts the reply's seconds to milliseconds. For a line "duration:
	 * 120.5 position: 30.25", position becomes 30250 and the cut line "duration: 120.5 " gives
	 * 120500.
	 */
	public void requestScrubStatus() {

		if (null == outputStream) {
			connectSocket();
		}
		byte[] buffer = new byte[2048];
		int readLength = 0;
		String playbackHdr = "GET /scrub HTTP/1.1\r\n" + "Content-Type: text/x-LeLink-plist+xml\r\n"
				+ "Content-Length: 0\r\n" + "DeviceType: Android\r\n" + "User-Agent: MediaControl/1.0\r\n"
				+ "X-LeLink-Session-ID: " + sessionId + "\r\n" + "\r\n";
		try {
			if (outputStream != null) {
				outputStream.write(playbackHdr.getBytes());
				outputStream.flush();
				readLength = inputStream.read(buffer);
				if (readLength != -1) {
					String playback = new String(buffer, 0, readLength);
					String[] lines = playback.split("\r\n");
					for (int i = 0; i < lines.length; i++) {
						String line = lines[i];
						if (line.contains("duration:") && line.contains("position:")) {
							String num = line.substring(line.lastIndexOf(":") + 1).trim();
							try {
								position = (int)(Float.parseFloat(num)*1000);
							} catch (Exception e) {
								position = 0;
							}
							line = line.substring(0, line.lastIndexOf("position"));
						}
						// Runs for every line, so duration ends with the value from the last line;
						// a line whose text after its last colon is not a number sets it to 0.
						String num = line.substring(line.lastIndexOf(":") + 1).trim();
						try {
							duration = (int)(Float.parseFloat(num)*1000);
						} catch (Exception e) {
							duration = 0;
						}
					}

					// The extras carry mediaType (1 media, 2 video, 3 audio as set by the send
					// methods), duration and position, the latter under the option key.
					Intent its = new Intent("com.hpplaysdk.happycast.airplaysrub");
					its.putExtra("com.hpplaysdk.happycast.airplaytype", mediaType);
					its.putExtra("com.hpplaysdk.happycast.duration", duration);
					its.putExtra("com.hpplaysdk.happycast.option", position);

					if (LinkManager.getInstance().getContext() != null) {
						LinkManager.getInstance().getContext().sendBroadcast(its);
					}
					Logger2.i("photocast", "type=" + mediaType + ",postion=" + position
							+ ",duraction=" + duration);
				}
			}
		} catch (Exception e) {
			// Closing on any error leaves outputStream null, so the next call reconnects through
			// the null check at the top.
			closeConnection();
			e.printStackTrace();
		}
	}

	/**
	 * Reads and discards one reply and pauses 100 ms. Any exception, such as a null outputStream
	 * after a failed connect, is swallowed and yields false. playingUrl, duration and position are
	 * reset whether or not the stop was sent.
	 */
	public boolean stopPlayback() {
		ensureReady();
		if (null == outputStream) {
			connectSocket();
		}
		String stopCmd = "POST /stop HTTP/1.1\r\n" + "Content-Length: 0\r\n" + "DeviceType: Android\r\n"
				+ "User-Agent: MediaControl/1.0\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n" + "\r\n";
		boolean mResult = false;
		try {
			outputStream.write(stopCmd.getBytes());
			outputStream.flush();
			inputStream.read(new byte[2048]);
			Thread.sleep(100);
			Logger2.i("photocast", "airplayStop");
			mResult = true;
		} catch (Exception e) {
		}
		AirPlayManager.playingUrl = null;
		duration = 0;
		position = 0;
		return mResult;
	}

	/**
	 * Setting stopped first keeps an in-flight 222 message from re-posting itself before the
	 * looper quits.
	 */
	public void stopProgressThread() {
		stopped = true;
		if (progressThread != null) {
			duration = 0;
			position = 0;
			progressThread.quit();
		}
		stopPlaybackThread();
	}

	/**
	 * Also sets stopped, so stopping the playback thread halts /scrub polling as well.
	 */
	public void stopPlaybackThread() {
		stopped = true;
		if (null != playbackThread) {
			playbackThread.terminate();
			playbackThread = null;
		}
	}

	/**
	 * The HandlerThread is also the handler's callback, so requestScrubStatus runs on this thread;
	 * its constructor clears stopped so polling can resume.
	 */
	public class ProgressThread extends HandlerThread implements Handler.Callback {
		public ProgressThread(String threadName) {
			super(threadName);
			stopped = false;
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Each 222 polls once and schedules the next 1000 ms later; once stopped is true
			// nothing is re-posted and the chain ends.
			case 222:
				if (!stopped) {
					requestScrubStatus();
					handler.sendEmptyMessageDelayed(222, 1000);
				}
				break;
			default:
				break;
			}
			return true;
		}
	}
}
