/*
 * Runs the phone side of a two-device live mode, in which another device pushes an RTMP stream to
 * a local server that start() opens. Media callbacks marked @CoreEvent drive a small state
 * machine. A first push records a connect time and uploads the game id from the stream's payload.
 * A disconnect while connected arms a main-looper timer that stops everything unless a push
 * arrives again in time, and a close or timeout runs stop(), which reports the session and resets
 * state. liveMode and layoutMode are read by the mode checks, the stream-limit check and the
 * report, and game-id requests are retried from onReceive.
 */
package com.garvato.core.doubledevice;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.stats.StatsApi;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.MediaCore;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.utils.IHandlerCore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileLiveDoubleDeviceCoreImpl extends AbstractBaseCore implements StatsApi {
    private static final String TAG = "MobileLiveDoubleDeviceCoreImpl";
    public static final int OPEN_MODE_SINGLE = 1;
    public static final int OPEN_MODE_DOUBLE = 2;
    public static final int OPEN_MODE_IDLE = 3;
    public static final int OPEN_MODE_OTHER = 4;
    public static final int LAYOUT_MODE_NONE = 0;
    public static final int LAYOUT_MODE_SPLIT = 1;
    public static final int OPEN_MODE_NONE = 0;
    public static final int OPEN_MODE_ACTIVE = 1;
    public static final int OPEN_MODE_DUAL = 2;
    private static final String LAYOUT_MODE_PREF_KEY = "PREF_KEY_DOUBLE_MOBILE_LIVE_LAYOUT_MODE";
    /**
     * Number of resends after a failed game-id response, so each uploadGameId sends at most three
     * requests.
     */
    private static final int MAX_RETRY_COUNT = 2;
    private int retryCount = 0;
    /**
     * Last game id passed to sendGameInfo, kept here so onReceive can resend the same id on a
     * retry.
     */
    private int gameId = -1;
    private static final int DEFAULT_WAIT_MS = 10000;
    /**
     * Starts at 3, which is OPEN_MODE_IDLE, the same value resetState restores.
     */
    private int liveMode = 3;
    private int layoutMode = 0;
    private boolean clientConnected = false;
    private Map<String, String> reportParams = new HashMap<String, String>();
    /**
     * Set only by waitReconnect, and cleared when a push resumes, when the wait timer fires, or in
     * resetState.
     */
    private boolean waitingReconnect;
    private WaitReconnectInfo waitInfo;
    private Handler handler;
    private Runnable stopWaitTask;
    /**
     * Stored in units of 10 ms, matching the value reportConnectSuccess computes for the end of
     * the session.
     */
    private long connectStartTime;

    public MobileLiveDoubleDeviceCoreImpl() {
        // Registers this instance as a client, then loads the stream limits and registers the
        // screen-capture protocol before any callback can need them.
        ICoreManagerBase.addClient(this);
        OpenLiveFilter.init3();
        ScreenCapProtocol.register();
    }

    @Override
    public void setRoomMode(@OpenLiveMode int liveMode) {
        // Acts only on a real change, so repeated calls with the same mode send no
        // onLiveModeChanged notification.
        if (this.liveMode != liveMode) {
            this.liveMode = liveMode;
            IHandlerCore core = ICoreManagerBase.getCore(IHandlerCore.class);

            // The flag passed to the ILianMaiCore is true exactly when the new mode is idle.
            ICoreManagerBase.getCore(ILianMaiCore.class).setModeFlag(this.liveMode == OPEN_MODE_IDLE);
            core.notifyClients(IMobileLiveClient.class, "onLiveModeChanged", liveMode);
        }
    }

    @Override
    public int getRoomMode() {
        return liveMode;
    }

    @Override
    public void setLayoutMode(@LayoutMode int layoutMode, boolean isManual) {
        // Compared before the field is overwritten below; clients hear of the change only when the
        // user picked it and it differs from the current mode.
        if (layoutMode != this.layoutMode && isManual) {
            ICoreManagerBase.notifyClients(IDoubleDeviceClient.class, "onSelectLayoutMode", layoutMode);
        }

        // Persisted on every call, so the value survives for getLayoutMode to read back in single
        // mode.
        PrefUtil.getInstance().putInt(LAYOUT_MODE_PREF_KEY, layoutMode);

        this.layoutMode = layoutMode;
    }

    private boolean isDoubleDeviceLive() {
        return isOpenModeSingle() || isOpenModeDouble();
    }

    @Override
    public boolean isOpenModeSingle() {
        return liveMode == OPEN_MODE_SINGLE;
    }

    @Override
    public boolean isOpenModeDouble() {
        return liveMode == OPEN_MODE_DOUBLE;
    }

    @Override
    public int getLayoutMode() {
        Logger2.i(TAG, "getLayoutMode mOpenLiveMode:%d", liveMode);
        // The getter overwrites the field: single mode restores the saved layout, and every other
        // mode forces LAYOUT_MODE_NONE, which the report later reads.
        if (liveMode == OPEN_MODE_SINGLE) {
            layoutMode = PrefUtil.getInstance().getInt(LAYOUT_MODE_PREF_KEY, LAYOUT_MODE_NONE);
        } else {
            layoutMode = LAYOUT_MODE_NONE;
        }

        return layoutMode;
    }

    @Override
    public boolean isClientConnected() {
        return clientConnected;
    }

    private void setClientConnected(boolean connected) {
        clientConnected = connected;
    }

    private void resetState() {
        setClientConnected(false);
        // Assigns liveMode directly instead of calling setRoomMode, so no onLiveModeChanged is
        // sent and the ILianMaiCore flag is not updated here.
        liveMode = OPEN_MODE_IDLE;
        waitingReconnect = false;
        reportParams.clear();

        // Cancels a pending wait timer so a stopped session is not stopped a second time.
        if (handler != null && stopWaitTask != null) {
            handler.removeCallbacks(stopWaitTask);
        }
    }

    @Override
    public void start() {
        // The server is started only when the media core is the concrete MediaCore, since
        // startRtmpServer is called through that class.
        final IMediaCore mediaCore = ICoreManagerBase.getCore(IMediaCore.class);
        if (mediaCore instanceof MediaCore) {
            Logger2.i(TAG, "startRtmpServer");
            ((MediaCore) mediaCore).startRtmpServer(null);
        }
    }

    @Override
    public void stop() {
        Logger2.i(TAG, "stopRtmpServer");
        // The report must run before resetState, which clears clientConnected and reportParams.
        if (isClientConnected()) {
            reportConnectSuccess();
        }

        final IMediaCore mediaCore = ICoreManagerBase.getCore(IMediaCore.class);
        // The server is stopped only in single or double mode; in idle or other modes only the
        // state reset happens.
        if (mediaCore instanceof MediaCore && isDoubleDeviceLive()) {
            Logger2.i(TAG, "real stopRtmpServer");
            ((MediaCore) mediaCore).stopRtmpServer(null);
            notifyClients(IDoubleDeviceClient.class, "onStopMergeStream");
        }

        resetState();
    }

    @CoreEvent(cls = IMobileLiveClient.class)
    public void onNotifyStopCurrentLive() {
        stop();
    }

    @CoreEvent(cls = IMediaClient.class)
    public void onNotifyRtmpClientStatusInfo(long streamId, int status, Map<String, String> extraInfo) {
        // Status codes come from the media layer. Status 1 marks the client connected, and status
        // 2 chooses between waiting for a reconnect and reporting a failed connect based on that
        // flag.
        switch (status) {
            case 0: // client connected
                this.notifyClients(IDoubleDeviceClient.class, "onRtmpClientConnected");
                break;
            case 1: // client started pushing the stream
                setClientConnected(true);
                Logger2.i(TAG, "mWaitingStatus:%b", waitingReconnect);
                // A push that resumes during the wait window goes through handleReconnect instead
                // of being treated as a fresh session.
                if (waitingReconnect) {
                    waitingReconnect = false;

                    handleReconnect(streamId, extraInfo);
                } else {
                    Logger2.i(TAG, "a new connect");

                    recordConnectTime();

                    uploadGameId(extraInfo);

                    notifyClients(IDoubleDeviceClient.class, "onRtmpClientStreamConnected", streamId, extraInfo);
                }
                break;
            case 2: // client disconnected
                // clientConnected stays true while waiting, so a second disconnect during the
                // window re-arms the timer with fresh extraInfo.
                if (isClientConnected()) {
                    waitReconnect(streamId, extraInfo);
                } else {
                    notifyClients(IDoubleDeviceClient.class, "onRtmpClientConnectFailed");
                }
                break;
            case 3: // client closed the connection
                // Runs stop() first so state is reset before clients learn that the connection
                // closed.
                stop();

                notifyClients(IDoubleDeviceClient.class, "onRtmpClientCloseConnection");
                break;
            case 4: // another device tried to connect
                notifyClients(IDoubleDeviceClient.class, "onRtmpAnotherDeviceConnectMsg");
                break;
        }
    }

    @CoreEvent(cls = IMediaClient.class)
    public void onNotifyRtmpServerStatusInfo(int port, int status) {
        // Only status 0 yields a push URL; any other status is logged and dropped.
        if (status != 0) {
            Logger2.w(TAG, "onNotifyRtmpServerStatusInfo status error, status:%d", status);
            return;
        }

        notifyClients(IDoubleDeviceClient.class, "showUrlPanel", buildPushUrl(port));
    }

    @CoreEvent(cls = IMediaClient.class)
    public void onNotifyRtmpMetaDataInfo(int width, int height, int bitrate, int videoFrameRate, int realFrameRate) {
        // Zero in any of these means the media layer has no usable metadata yet. Only the first
        // limit broken is reported, in the order size, bitrate, then frame rate.
        if (width == 0 || height == 0 || bitrate == 0) {
            Logger2.i(TAG, "onNotifyRtmpMetaDataInfo meta data is invalid");
            return;
        }

        if (liveMode != OPEN_MODE_DOUBLE) {
            Logger2.i(TAG, "onNotifyRtmpMetaDataInfo mOpenLiveMode:%d", liveMode);
            return;
        }

        // Area is compared, not width and height separately. With 1920x1080 limits (2,073,600
        // pixels), 2560x1440 (3,686,400) is rejected, while portrait 1080x1920 passes.
        if (width * height > OpenLiveFilter.getMaxWidth() * OpenLiveFilter.getMaxHeight()) {
            Logger2.i(TAG, "onNotifyRtmpMetaDataInfo video size exceed max value, rtmpWidth:%d, rtmpHeight:%d", width, height);
            notifyClients(IDoubleDeviceClient.class, "showSizeExceedDialog", OpenLiveFilter.getMaxWidth(), OpenLiveFilter.getMaxHeight());
            return;
        }

        if (bitrate > OpenLiveFilter.getMaxBitrate()) {
            Logger2.i(TAG, "onNotifyRtmpMetaDataInfo video bitrate exceed max value, rtmpBitrate:%d", bitrate);
            notifyClients(IDoubleDeviceClient.class, "showBitrateExceedDialog", OpenLiveFilter.getMaxBitrate());
            return;
        }

        // The declared frame rate wins, and the measured rate is used only when the declared one
        // is 0.
        int frameRate = videoFrameRate != 0 ? videoFrameRate : realFrameRate;
        if (frameRate > OpenLiveFilter.getMaxFrameRate()) {
            Logger2.i(TAG, "onNotifyRtmpMetaDataInfo video framerate exceed max value, rtmpFrameRate:%d", videoFrameRate);
            notifyClients(IDoubleDeviceClient.class, "showFrameRateExceedDialog", OpenLiveFilter.getMaxFrameRate());
            return;
        }

    }

    @Override
    public void processClientConnection(boolean result, long streamId, int code, Map<String, String> extraInfo) {
        Logger2.i(TAG, "processClientConnection, operation:%d", code);
        // Forwards the caller's accept or reject decision to the media core, provided it is the
        // concrete MediaCore.
        final IMediaCore mediaCore = ICoreManagerBase.getCore(IMediaCore.class);
        if (mediaCore instanceof MediaCore) {
            ((MediaCore) mediaCore).operateRtmpClient(result, streamId, code, extraInfo);
        }
    }

    private void recordConnectTime() {
        connectStartTime = System.currentTimeMillis() / 10;
    }

    private void reportConnectSuccess() {
        long now = System.currentTimeMillis() / 10;
        reportParams.clear();
        reportParams.put("key1", String.valueOf(connectStartTime));
        reportParams.put("key2", String.valueOf(now));
        reportParams.put("key3", String.valueOf(liveMode));
        reportParams.put("key4", String.valueOf(layoutMode));
        Logger2.i(TAG, "reportConnectSuccessEvent, key1:%s, key2:%s, key3:%s, key4:%s",
                                String.valueOf(connectStartTime), String.valueOf(now), String.valueOf(liveMode), String.valueOf(layoutMode));
        // reportParams are built and logged even when nothing is sent; the event goes out only
        // when the statistics core exists and a user is logged in.
        if (ICoreManagerBase.getCore(IHiidoStatisticCore.class) == null || !LoginUtil.isLogined()) {
            return;
        }

        Logger2.i(TAG, "real reportConnectSuccessEvent");

        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51302", "0045", reportParams);
    }

    private boolean isSameIp(String connectedIp) {
        // False when either side is null, so a reconnect with no recorded or no reported IP counts
        // as a new connection.
        return connectedIp != null && waitInfo != null && connectedIp.equals(waitInfo.pushStreamDeviceIp);
    }

    private void handleReconnect(long streamId, Map<String, String> extraInfo) {
        // The timer is cancelled first, so it cannot stop the session even when this method
        // returns early below.
        if (handler != null && stopWaitTask != null) {
            handler.removeCallbacks(stopWaitTask);
        }

        // With no wait info or extraInfo, the push is accepted silently: clientConnected is
        // already true, but no client is notified.
        if (waitInfo == null || extraInfo == null) {
            return;
        }

        // A push from the device that dropped is accepted with result true and code 0. One from a
        // different IP starts a new session with a new connect time and game-id upload.
        if (isSameIp(extraInfo.get("ip"))) {
            Logger2.i(TAG, "start reconnect");
            processClientConnection(true, streamId, 0, null);
        } else {
            Logger2.i(TAG, "a new connect");

            recordConnectTime();

            uploadGameId(extraInfo);

            notifyClients(IDoubleDeviceClient.class, "onRtmpClientStreamConnected", streamId, extraInfo);
        }
    }

    private void waitReconnect(long streamId, Map<String, String> extraInfo) {
        Logger2.i(TAG, "wait reconnect");
        // fillWaitInfo always leaves waitInfo non-null, so the log and postDelayed below can read
        // it.
        ensureWaitTask();
        fillWaitInfo(streamId, extraInfo);

        Logger2.i(TAG, "mWaitReConnectInfo:%s", waitInfo.toString());

        // Removing before posting keeps at most one pending timeout, even across repeated
        // disconnects.
        handler.removeCallbacks(stopWaitTask);
        handler.postDelayed(stopWaitTask, waitInfo.waitMilliSeconds);
        waitingReconnect = true;
    }

    private void ensureWaitTask() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        if (stopWaitTask == null) {
            // Created once and reused; the handler uses the main looper, so the timeout runs on
            // the main thread.
            stopWaitTask = new Runnable() {
                @Override
                public void run() {
                    Logger2.i(TAG, "end wait and stop rtmp server");

                    // Cleared before stop(), so a late handleReconnect cannot treat this session
                    // as resumable.
                    waitingReconnect = false;

                    stop();

                    notifyClients(IDoubleDeviceClient.class, "onRtmpClientCloseConnection");
                    notifyClients(IDoubleDeviceClient.class, "onRtmpClientCloseConnectForException");
                }
            };
        }
    }

    private void fillWaitInfo(long streamId, Map<String, String> extraInfo) {
        if (waitInfo == null) {
            waitInfo = new WaitReconnectInfo();
        }

        waitInfo.streamId = streamId;
        waitInfo.waitMilliSeconds = DEFAULT_WAIT_MS;

        if (extraInfo != null) {
            String sdkLastMediaFromNowMs = extraInfo.get("lastMediaFromNowMs");
            // The wait is shortened by the time already passed since the last media. For example,
            // "3000" gives 7000 ms, and "12000" gives -2000, which is clamped to 0 so the timer
            // fires at once.
            waitInfo.waitMilliSeconds = sdkLastMediaFromNowMs == null ? DEFAULT_WAIT_MS : DEFAULT_WAIT_MS - Integer.valueOf(sdkLastMediaFromNowMs);
            if (waitInfo.waitMilliSeconds < 0) {
                waitInfo.waitMilliSeconds = 0;
            }

            waitInfo.pushStreamDeviceIp = extraInfo.get("ip");
        }
    }

    /**
     * Holds the stream and IP of the dropped push, and the delay used for the timeout.
     */
    private static class WaitReconnectInfo {
        public long streamId;
        public int waitMilliSeconds;
        public String pushStreamDeviceIp;

        @Override
        public String toString() {
            return "streamId=" + streamId + ",waitMilliSeconds=" + waitMilliSeconds
                   + ", pushStreamDeviceIp=" + (pushStreamDeviceIp == null ? "null" : pushStreamDeviceIp);
        }
    }

    private void uploadGameId(Map<String, String> extraInfo) {
        Logger2.i(TAG, "uploadGameIdToServer");
        if (extraInfo == null || extraInfo.isEmpty()) {
            Logger2.i(TAG, "uploadGameIdToServer extraInfo is empty");
            return;
        }

        // The local gameId hides the field of the same name until it is assigned below.
        int gameId = parseGameId(extraInfo);
        Logger2.i(TAG, "uploadGameIdToServer, gameId:%d", gameId);
        // Integer.MIN_VALUE is the marker for a missing or unreadable id, so nothing is sent then.
        if (gameId == Integer.MIN_VALUE) {
            return;
        }

        // Resets the retry budget for each new id, so retries from an earlier id do not count
        // against this one.
        retryCount = 0;
        this.gameId = gameId;
        sendGameInfo(this.gameId);
    }

    private int parseGameId(Map<String, String> extraInfo) {
        int gameId = Integer.MIN_VALUE;
        String payload = extraInfo.get("payload");
        if (StringUtil.isEmpty(payload)) {
            Logger2.i(TAG, "uploadGameIdToServer getGameId no payload key");
        } else {
            try {
                JSONObject payloadJson = new JSONObject(payload);
                // A payload of {"game_id":123} gives 123; a missing key, a bad JSON string or any
                // parse exception gives Integer.MIN_VALUE.
                gameId = payloadJson.optInt("game_id", Integer.MIN_VALUE);
            } catch (Exception e) {
                Logger2.w(TAG, "uploadGameIdToServer getGameId e:" + e.toString());
                gameId = Integer.MIN_VALUE;
            }
        }

        return gameId;
    }

    private String buildPushUrl(int port) {
        String ip = NetworkUtil.getIpAddress();
        String url = "";

        if (!StringUtil.isEmpty(ip)) {
            // Built only when the device has an IP address; otherwise the empty string is sent to
            // showUrlPanel.
            url = "rtmp://" + ip + ":" + port + "/yylivemobile/1111";
            Logger2.i(TAG, "getQRCodeUrl, url:%s", url);
        }

        return url;
    }

    @CoreEvent(cls = IEntClient.class)
    public void onReceive(IEntProtocol data) {
        // Only start responses of the screen-capture service are handled. A nonzero result resends
        // the stored gameId until retryCount reaches MAX_RETRY_COUNT.
        if (data.getServiceId().equals(ScreenCapProtocol.ScreenCapModule.SERVICE_ID)) {
            if (data.getCommandId().equals(ScreenCapProtocol.ScreenCapCommands.START_RSP_CMD)) {
                ScreenCapProtocol.ScreenCapLiveStartRsp rsp = (ScreenCapProtocol.ScreenCapLiveStartRsp) data;
                Logger2.i(TAG, "onReceive: IDoubleDeviSwitchGameShowResp rsp = " + rsp.toString());

                if (rsp.result.intValue() != 0) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        Logger2.i(TAG, "retry to send gameId");
                        retryCount++;
                        sendGameInfo(gameId);
                    } else {
                        Logger2.d(TAG, "retry times end, do nothing");
                    }
                } else {
                    Logger2.d(TAG, "send game id success");
                }
            }
        }
    }

    /**
     * 游戏开播需要将游戏ID发送给服务器
     */
    private void sendGameInfo(int gameId) {
        // The request is sent without waiting; its response arrives in onReceive, which decides on
        // retries.
        Logger2.i(TAG, "reqSendGameInfo, gameId : " + gameId);
        ScreenCapProtocol.ScreenCapLiveStartReq req = new ScreenCapProtocol.ScreenCapLiveStartReq();
        req.gameId = new Uint32(gameId);
        req.operation = new Uint32(1);
        req.extendInfo.put("terminal", "4");
        req.extendInfo.put("screen_flag", "0");
        sendEntRequest(req);
    }

    /**
     * Both annotations have SOURCE retention, so they mark the int parameters of setLayoutMode and
     * setRoomMode only for tools and have no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutMode {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface OpenLiveMode {}
}
