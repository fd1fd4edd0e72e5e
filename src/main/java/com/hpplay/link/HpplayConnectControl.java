/*
 * Keeps one control connection to a cast device and turns app commands into requests on it.
 * connectDevice closes any earlier link and stores the new device and callback. It then either
 * asks CastDeviceHolder to install onto the device or dispatches a server-info command. initSocket
 * opens the TCP socket when a request finds no stream, gives each attempt a new session id and
 * binds the shared ReverseControl session to it. Command methods create a task with this object as
 * owner; tasks such as VolumeTask build an HTTP-style request and pass it to sendRequest, which
 * writes it, reads one reply and reconnects once on failure. closeConnection and releaseAll tear
 * the link and the singleton down.
 */
package com.hpplay.link;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.hpplay.report.ReportUtil;
import com.hpplay.device.CastDevice;
import com.hpplay.bean.Danmaku;
import com.hpplay.model.DeviceInfo;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;
import com.hpplay.util.AirPlayManager;
import com.hpplay.callback.ObjectCallback;
import com.hpplay.callback.ConnectCallback;
import com.hpplay.callback.TaskCallback;
import com.hpplay.callback.ResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HpplayConnectControl {
    /**
     * Singleton slot; releaseAll sets it to null so the next getInstance builds a fresh
     * controller.
     */
    private static HpplayConnectControl instance;
    /**
     * Target device, read directly by task classes in this package; RateTask and VolumeTask return
     * false without sending anything while it is null.
     */
    CastDevice device;
    Context context;
    /**
     * New random UUID each time initSocket runs with a valid port, set before the connect attempt,
     * so a failed connect still replaces it; VolumeTask sends it as a header and the
     * ReverseControl session receives it.
     */
    String sessionId;
    String extraInfo;
    /**
     * Shared ReverseControl instance, created lazily by setListener, setRemoteCallback or
     * initSocket.
     */
    ReverseControl session;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private ObjectCallback listener;
    private ConnectCallback callback;
    boolean ready = false;
    int lastStatus = -1;
    int lastCode = -1;

    /**
     * Synchronized so concurrent first calls create only one controller.
     */
    public static synchronized HpplayConnectControl getInstance() {
        if (instance == null) {
            instance = new HpplayConnectControl();
        }
        return instance;
    }

    /**
     * A null device is ignored entirely, leaving the current link and fields untouched.
     */
    public void connectDevice(Context context, CastDevice device, ConnectCallback callback) {
        Logger2.d("HpplayLinkConnectControl", "~~~~castConnectDevice~~~~");
        if (device != null) {
            // Under the lock the old callback is dropped before closeConnection runs, so the
            // previous link is closed with no callback set; only then are the new callback and
            // device stored.
            synchronized (this) {
                this.callback = null;
                closeConnection();
                this.callback = callback;
                this.device = device;
            }
            Logger2.d("HpplayLinkConnectControl", (this.device == null) + "~~~~castConnectDevice~~~~" + this.device.getPort());
            // The SDK init task gets the raw context, which may be null, while this.context below
            // keeps only the application context.
            new InitSdkTask(this, null, 0, context);
            // With a null context neither the install nor the server-info step runs, and
            // this.context keeps its earlier value.
            if (context != null) {
                this.context = context.getApplicationContext();
                // A device whose tag lacks "APK" and whose version is below 50 goes through
                // CastDeviceHolder.install; a null tag or any other case dispatches
                // ServerInfoCommand, and only when AirPlayManager reports Wi-Fi. For example tag
                // "TV" with version 40 installs, while tag "APK_TV" or version 50 dispatches.
                if (device.getTag() != null && !device.getTag().contains("APK") && device.getVersion() < 50) {
                    CastDeviceHolder.getInstance().install(this.context, this.device);
                } else if (AirPlayManager.isWifiConnected(this.context)) {
                    dispatchTask(null, 0);
                }
            }
        }
    }

    /**
     * Ignored when the listener is null or no device is set yet. The listener is also kept so
     * initSocket can reattach it to a rebound session, unless closeConnection has cleared it
     * first.
     */
    public void setListener(ObjectCallback listener) {
        if (!(listener == null || this.device == null)) {
            if (this.session == null) {
                this.session = ReverseControl.getInstance();
                this.session.setCastDevice(this.device, this.sessionId, this.callback);
            }
            this.listener = listener;
            this.session.setReceiveCallback(listener);
        }
    }

    /**
     * Same lazy session creation as setListener, but the result listener is only handed to the
     * session and not kept here.
     */
    public void setRemoteCallback(ResultListener resultListener) {
        if (!(resultListener == null || this.device == null)) {
            if (this.session == null) {
                this.session = ReverseControl.getInstance();
                this.session.setCastDevice(this.device, this.sessionId, this.callback);
            }
            this.session.setTransportCallback(resultListener);
        }
    }

    public CastDevice getDevice() {
        return this.device;
    }

    /**
     * False until a session exists; otherwise whatever the session's isConnected reports.
     */
    public boolean isSessionActive() {
        return this.session != null ? this.session.isConnected() : false;
    }

    /**
     * Does nothing without a device or with a port of zero or less. Connect and read both time out
     * after 5000 ms. Any exception is printed and swallowed, so callers only see failure as
     * streams that are null or unusable.
     */
    private void initSocket() {
        Logger2.v("HpplayLinkConnectControl", "initSocket");
        try {
            if (!(this.device == null || this.device.getPort() <= 0)) {
                this.sessionId = UUID.randomUUID().toString();
                Logger2.d("HpplayLinkConnectControl", "~~~~initSocket~~~~" + this.device.getPort());
                this.socket = new Socket();
                this.socket.connect(new InetSocketAddress(this.device.getIp(), this.device.getPort()), 5000);
                this.socket.setReuseAddress(true);
                this.socket.setSoTimeout(5000);
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                // A server-info command is dispatched as soon as both streams are obtained.
                dispatchTask(null, 0);
                // An existing session has its old socket closed and is rebound with the new
                // session id, so the reverse channel follows each reconnect.
                if (this.session == null) {
                    this.session = ReverseControl.getInstance();
                } else {
                    this.session.closeSocket();
                }
                this.session.setCastDevice(this.device, this.sessionId, this.callback);
                if (this.listener != null) {
                    this.session.setReceiveCallback(this.listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so request and reply pairs from different tasks never interleave on the one
     * socket. A single read fills at most 1024 bytes, so a longer reply is cut off. When nothing
     * is read, the result is the empty string, which RateTask and VolumeTask count as failure
     * since it lacks "200 OK".
     */
    final synchronized String sendRequest(byte[] infos) {
        byte[] bytes = new byte[1024];
        // Only a null stream triggers a connect here; streams closed by closeConnection are not
        // nulled, so their write throws and the catch below reconnects.
        if (this.outputStream == null) {
            closeConnection();
            initSocket();
        }
        try {
            if (this.outputStream != null) {
                this.outputStream.write(infos);
            }
            if (this.inputStream != null) {
                this.inputStream.read(bytes);
            }
            Logger2.d("HpplayLinkConnectControl", new StringBuilder().append(this.outputStream == null).append("~~~read~~222~~~").append(this.inputStream == null).toString());
        } catch (Exception e) {
            // Reconnect once and retry the request
            closeConnection();
            initSocket();
            try {
                if (this.outputStream != null) {
                    this.outputStream.write(infos);
                }
                Logger2.d("HpplayLinkConnectControl", new StringBuilder().append(this.outputStream == null).append("~~~read~~~~~Exception~~~~~~~~").append(this.inputStream == null).toString());
                if (this.inputStream != null) {
                    this.inputStream.read(bytes);
                }
            } catch (Exception e2) {
                // A failed retry is only printed; the buffer may then still be all zero bytes.
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
        // trim also strips the zero padding, e.g. "HTTP/1.1 200 OK\r\n\r\n" followed by zeros
        // becomes "HTTP/1.1 200 OK".
        String retStr = new String(bytes).trim();
        // For the com.hpplay.lebo package an echoed request counts as success
        return "com.hpplay.lebo".equals(ReportUtil.packageName) && new String(infos).trim().equals(retStr) ? "200 OK" : retStr;
    }

    /**
     * Builds a ServerInfoCommand; connectDevice and initSocket both call this with no listener and
     * what 0.
     */
    private void dispatchTask(TaskCallback listener, int what) {
        new ServerInfoCommand(this, listener, what);
    }

    public void startPlayCheck(TaskCallback listener, int what, boolean first) {
        new BackgroundPlayRequest(this, listener, what, first);
    }

    /**
     * sendUrlRequest has the same body; the listener and type are passed to VideoPlayRequest
     * twice.
     */
    final void sendConnectRequest(TaskCallback listener, int type, String seekto, int watchnum, String direct_ip) {
        new VideoPlayRequest(this, listener, type, seekto, direct_ip, listener, type, watchnum);
    }

    /**
     * sendMediaRequest has the identical body; both build a VideoSeekPlayRequest.
     */
    public void sendSessionRequest(TaskCallback listener, int type, String seekto, int watchnum) {
        new VideoSeekPlayRequest(this, listener, type, seekto, watchnum, listener, type);
    }

    public void sendMediaRequest(TaskCallback listener, int type, String seekto, int watchnum) {
        new VideoSeekPlayRequest(this, listener, type, seekto, watchnum, listener, type);
    }

    final void sendUrlRequest(TaskCallback listener, int type, String seekto, int watchnum, String direct_ip) {
        new VideoPlayRequest(this, listener, type, seekto, direct_ip, listener, type, watchnum);
    }

    /**
     * Same request as sendConnectRequest with watchnum fixed at 0.
     */
    public void sendTextCommand(TaskCallback listener, int type, String seekto, String direct_ip) {
        new VideoPlayRequest(this, listener, type, seekto, direct_ip, listener, type, 0);
    }

    public void queryStatus(TaskCallback listener, int what) {
        new StopVideoTask(this, listener, what);
    }

    public void setVolume(TaskCallback listener, int what, boolean broadcasting) {
        new VolumeTask(this, listener, what, broadcasting);
    }

    public void setRate(TaskCallback listener, int what, boolean broadcasting) {
        new RateTask(this, listener, what, broadcasting);
    }

    public void setProgress(TaskCallback listener, int what, int volume) {
        new VolumeScrub(this, listener, what, volume);
    }

    public void setSeekPosition(TaskCallback listener, int what, int position) {
        new PositionScrub(this, listener, what, position);
    }

    public void sendCustomCommand(TaskCallback listener, int what, String mColorInfo) {
        new RemoteControlString(this, listener, what, mColorInfo);
    }

    // Capability check based on the length of the binary form of the device flags
    public boolean isHasMusicPush() {
        if (this.device != null) {
            String b = Integer.toBinaryString(this.device.getFlags());
            Logger2.d("HpplayLinkConnectControl", "---isHasMusicPush---" + b);
            // Example: flags 128 give "10000000", length 8, so true; 127 gives "1111111", length
            // 7, so false. Negative flags give 32 digits and always pass.
            if (b != null && b.length() > 7) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportMirror() {
        if (this.device != null) {
            String b = Integer.toBinaryString(this.device.getFlags());
            // Threshold is one lower than in isHasMusicPush: flags 64 ("1000000", length 7) pass,
            // 63 does not.
            if (b != null && b.length() > 6) {
                return true;
            }
        }
        return false;
    }

    public void pushPlaylist(TaskCallback listener, int what, List<Danmaku> list, int position) {
        new DanmakuListSender(this, listener, what, list, position);
    }

    public void pushItem(TaskCallback listener, int what, Danmaku items, int position) {
        new DanmakuSender(this, listener, what, items, position);
    }

    public void addToPlaylist(TaskCallback listener, int what, List<Danmaku> list, int position) {
        new SendDanmakuListCommand(this, listener, what, list, position);
    }

    public void addItem(TaskCallback listener, int what, Danmaku items, int position) {
        new SendDanmakuCommand(this, listener, what, items, position);
    }

    /**
     * From here on each setter only constructs one task with this controller, the listener, what
     * and its value.
     */
    public void setMute(TaskCallback listener, int what, boolean isOpen) {
        new DanmakuVisibilityCommand(this, listener, what, isOpen);
    }

    public void setLoop(TaskCallback listener, int what, boolean isLoop) {
        new DanmuPlayStateRequest(this, listener, what, isLoop);
    }

    public void setRepeatMode(TaskCallback listener, int what, int shouldStart) {
        new DanmuMaxLinesRequest(this, listener, what, shouldStart);
    }

    public void setDisplayMode(TaskCallback listener, int what, int displayMode) {
        new DanmuOpacityRequest(this, listener, what, displayMode);
    }

    public void setPlaybackSpeed(TaskCallback listener, int what, float volume) {
        new DanmuSpeedRequest(this, listener, what, volume);
    }

    public void setSubtitleEnabled(TaskCallback listener, int what, boolean isEnable) {
        new DanmuOverlapRequest(this, listener, what, isEnable);
    }

    public void setShuffle(TaskCallback listener, int what, boolean isShuffle) {
        new DanmuBottomRequest(this, listener, what, isShuffle);
    }

    public void setAspectRatio(TaskCallback listener, int what, int ratio) {
        new DanmuFontSizeRequest(this, listener, what, ratio);
    }

    /**
     * Yields a one-key object such as {"title":"x"} for buildJsonField("title", "x"); if put
     * throws, "{}" is returned.
     */
    final String buildJsonField(String name, String content) {
        JSONObject json = new JSONObject();
        try {
            json.put(name, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Fields put before any exception stay in the result. Without a context the screen fields are
     * left out; with one, size and resolution both hold width*height, e.g. "1080*1920".
     */
    final String buildDeviceInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mac", AirPlayManager.getMacAddress());
            json.put("ip", AirPlayManager.getIpAddress());
            json.put("device", Build.MODEL);
            json.put("product", Build.PRODUCT);
            json.put("linux", AirPlayManager.getLinuxVersion());
            json.put("bord", Build.BOARD);
            json.put("api", Build.VERSION.SDK_INT);
            json.put("build", Build.VERSION.RELEASE);
            if (this.context != null) {
                DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
                json.put("size", metrics.widthPixels + "*" + metrics.heightPixels);
                json.put("resolution", metrics.widthPixels + "*" + metrics.heightPixels);
                json.put("density", metrics.densityDpi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * A null info throws inside the try, so the result is "{}"; any other exception keeps only the
     * fields put before it.
     */
    final String buildDeviceDetailJson(DeviceInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", info.getName());
            json.put("mac", info.getMac());
            json.put("model", info.getModel());
            json.put("ver", info.getVersion());
            json.put("imei", info.getImei());
            json.put("idfa", info.getIdfa());
            json.put("ip", info.getIp());
            json.put("cpu", info.getCpu());
            json.put("mem", info.getMem());
            json.put("flash", info.getFlash());
            json.put("router", info.getRouter());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * DisplayNoticeTask is created only when a context is known. Socket and both streams are
     * closed in turn, each in its own try so one failure does not skip the rest. The fields are
     * not set to null, and the session is kept with only its socket closed.
     */
    public void closeConnection() {
        this.listener = null;
        Logger2.i("HpplayLinkConnectControl", "------closeHpplayLink------");
        if (this.context != null) {
            new DisplayNoticeTask(this, null, 0);
        }
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e22) {
                e22.printStackTrace();
            }
        }
        if (this.session != null) {
            this.session.closeSocket();
        }
    }

    /**
     * After closeConnection the session is released and dropped, callbacks cleared and the
     * singleton slot emptied, so getInstance then returns a new controller while existing
     * references keep this one. The device is cleared only when AirPlayManager reports Wi-Fi
     * connected.
     */
    public void releaseAll() {
        Logger2.i("HpplayLinkConnectControl", "------releaseLeReversed------");
        closeConnection();
        if (this.session != null) {
            this.session.release();
            this.session = null;
        }
        if (AirPlayManager.isWifiConnected(this.context)) {
            this.device = null;
        }
        this.listener = null;
        this.callback = null;
        instance = null;
        this.extraInfo = null;
    }
}
