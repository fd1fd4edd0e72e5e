package com.garvato.core.mobilelive;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ReportRequestImpl;
import com.yy.mobile.http.RetryPolicy;
import com.yy.mobile.http.UploadRequest;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ResponseData;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.valid.NameValidator;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.jsonp.IEntJSONPCore;
import com.garvato.core.media.ILiveConfig;
import com.garvato.core.statistic.channel.ChannelStatistic;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the mobile live state (type, preview, replay, live code, virtual users) and sends the
 * live-related requests. Starts as NOT_LIVING and enabled.
 */
public class MobileLiveCoreImpl extends AbstractBaseCore implements ConfigApi, ConfigListener, MobileLiveCoreExt
{
    private int liveScene;
    private int liveSource;
    private boolean transcodeResultReceived = false;
    private boolean replayEnabled;
    private boolean previewMode;
    /**
     * Number of ids from virtualUserIds that getVirtualUserList exposes.
     */
    private long virtualUserCount;
    private String liveCode;
    private boolean enabled = true;
    private LinkedList<Long> virtualUserIds = new LinkedList<Long>();
    private MobileLiveType liveType = MobileLiveType.NOT_LIVING;

    @Override
    public void uploadPhoto(Photo photo) {
        String uploadPath = "http://mobilelivephoto" + UriProvider.PHOTO_UPLOAD_PATH + File.separator + photo.file.getName();
        // The upload goes to PHOTO_UPLOAD_PATH, but clients are given the matching
        // PHOTO_UPLOAD_PATH_RESULT address. Both use the same file name.
        final String fakePath = "http://mobilelivephoto" + UriProvider.PHOTO_UPLOAD_PATH_RESULT + File.separator + photo.file.getName();
        // When the file does not exist, nothing is sent and no onUploadPhotoRsp is fired, so
        // callers get no callback.
        if (photo.file.exists()) {
            final UploadRequest request = new UploadRequest(uploadPath, null, new ResponseListener<String>()
            {
                @Override
                public void onResponse(String response) {
                    Logger2.i("onResponse", "[uploadToBS2SingleFile].onResponse=" + response, new Object[0]);
                    // Result code 0 means success and -1 means failure; both carry fakePath.
                    MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onUploadPhotoRsp",
                            0, fakePath);
                }
            }, new ErrorListener()
            {
                @Override
                public void onErrorResponse(RequestError error) {
                    MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onUploadPhotoRsp",
                            -1, fakePath);
                    Logger2.i("onResponse", "[uploadToBS2SingleFile].onErrorResponse", new Object[0]);
                    if (error != null) {
                        ResponseData data = error.responseData;
                        // Logged as "-1" when the error has no response data.
                        String code = "-1";
                        if (data != null) {
                            code = data.statusCode + "";
                        }
                        Logger2.i("onErrorResponse", "[uploadToBS2SingleFile].error=" + error.getMessage()
                                                           + ",code=" + code, new Object[0]);
                    }
                }
            }, new DownloadProgressCallback()
            {
                @Override
                public void onProgress(DownloadProgress progress) {
                    Logger2.i("onProgress",
                            "[uploadToBS2SingleFile].process=" + progress.getProgress(), new Object[0]);
                }
            }, photo.file)
            {
                // Every upload reports the same cache key.
                public String getCacheKey() {
                    return "DEFAULT";
                }
            };
            // Headers and retry settings are applied after construction and must be in place
            // before addRequest queues the request.
            request.getHeaders().put("Authorization", photo.authorization);
            request.getHeaders().put("Content-Type", "image/jpeg");
            request.setMaxRetries(2);
            request.setRetryPolicy(new RetryPolicy(8 * 1000, 1, 0f));
            request.setPriority(Request.Priority.HIGH);
            HttpRequestManager.getInstance().addRequest(request);
            Logger2.i("MobileLiveCoreImpl", "request=" + request, new Object[0]);
        }

    }

    public void queryRecentLive() {
        MobileLiveProtocol.QueryRecentLiveReq req = new MobileLiveProtocol.QueryRecentLiveReq();
        sendEntRequest(req);
        Logger2.i("MobileLiveCoreImpl", "queryRecentLive: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void queryLiveSetRecord(String pid) {
        MobileLiveProtocol.QueryLiveSetRecordReq req = new MobileLiveProtocol.QueryLiveSetRecordReq();
        req.pid = pid;
        // Unlike the other ent requests here, this one goes straight to the ent core with its own
        // DefaultEntRetryPolicy instead of through sendEntRequest.
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(
                10000, 0, 0.5F, false));
        Logger2.i("MobileLiveCoreImpl", "queryLiveSetRecordReq: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void resetReplay(String pid) {
        // Local state is reset before clients are told to clear replay info; the fan count is
        // requested only for a non-empty pid.
        reset();
        notifyClients(IMobileLiveClient.class, "onCleanAllReplayInfo", new Object[] {});
        if (!NameValidator.isEmpty(pid)) {
            ((IMobileLiveCore)ICoreManagerBase.getCore(IMobileLiveCore.class)).requestTapeFansCount(pid);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    public List<Long> getVirtualUserList() {
        if (virtualUserIds != null) {
            try {
                // Returns a view of the first virtualUserCount ids that stays backed by the list.
                // A count above the list size or below zero throws, and then the whole list is
                // returned instead.
                return virtualUserIds.subList(0, (int) virtualUserCount);
            } catch (Exception e) {
                Log.e("MobileLiveCoreImpl", "Empty Catch on getVirtualUserList", e);
            }
        }
        return virtualUserIds;
    }

    public void onChannelChanged(String s) {

    }

    @Override
    public void requestChannelShareTips() {
        ResponseListener<String> called = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null || response.length() <= 0) {
                    Logger2.w("MobileLiveCoreImpl", "response == null ", new Object[0]);
                    // Every failure path (empty body, no matching item, parse error, HTTP error)
                    // reports -1 with true.
                    MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", -1, true);
                } else {
                    try {
                        JSONObject ret = new JSONObject(response);
                        JSONArray array = ret.getJSONArray("data");

                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject temp = array.getJSONObject(i);
                            String itemKey = temp.getString("itemKey");
                            // Only the first item whose itemKey is "showTips" counts; switchs == 1
                            // turns the tip on, and any other value turns it off with result 0.
                            if (itemKey.equals("showTips")) {
                                boolean enable = temp.getInt("switchs") == 1;
                                MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", 0, enable);
                                return;
                            }
                        }

                        MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", -1, true);
                        Logger2.i("MobileLiveCoreImpl", "enable show tips = " + false, new Object[0]);
                    } catch (Exception e) {
                        Logger2.e("MobileLiveCoreImpl", "e = ", e, new Object[0]);
                        MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", -1, true);
                    }
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.e("MobileLiveCoreImpl", "requestChannelShareTipsParam onErrorResponse error = " + error, new Object[0]);
                MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTips", -1, true);

            }
        };

        String channel_share_tips_uri = UriProvider.CHANNEL_SHARE_TIPS_URI;
        String clientVersion = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        HttpRequestParams params = new ReportRequestImpl();
        // Query parameters for the share-tips switch: channel type, this client's version name and
        // the OS.
        params.put(MobileLiveConstant.CHANNEL_TYPE_KEY, "channelchat");
        params.put("yyVersion", clientVersion);
        params.put("os", "Android");

        HttpRequestManager.getInstance().postRequest(channel_share_tips_uri, params, called, errorListener);
    }

    @Override
    public void requestChannelShareTipsParam() {
        ResponseListener<String> called = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body or a parse failure sends no notification, and neither does the
                // error listener, so clients only hear about success.
                if (response != null && response.length() > 0) {

                    try {
                        JSONObject ret = new JSONObject(response);
                        int maxMinutes = ret.getInt("maxMinutes");
                        int minMinutes = ret.getInt("minMinutes");
                        int persions = ret.getInt("persions");
                        Logger2.i("MobileLiveCoreImpl", "requestChannelShareTipsParam " + "maxMinutes=" + maxMinutes + " minMinutes=" + minMinutes + " persions=" + persions, new Object[0]);
                        MobileLiveCoreImpl.this.notifyClients(IMobileLiveClient.class, "onGetChannelShareTipsParam", 0, maxMinutes, minMinutes, persions);
                    } catch (Exception e) {
                        Logger2.e("MobileLiveCoreImpl", e);
                    }
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.e("MobileLiveCoreImpl", "requestChannelShareTipsParam onErrorResponse error = " + error, new Object[0]);
            }
        };

        String channel_share_tips_uri = UriProvider.SHARE_TIPS_PARAM_URI;
        HttpRequestParams params = new ReportRequestImpl();

        HttpRequestManager.getInstance().postRequest(channel_share_tips_uri, params, called, errorListener);
    }

    @Override
    public void reportReplay() {
        notifyClients(IMobileLiveClient.class, "replayReport", new Object[] {});
    }

    @Override
    public void reportReplayFinish() {
        notifyClients(IMobileLiveClient.class, "replayReportFinish", new Object[] {});
    }

    /**
     * Probes microphone access by starting a 44.1 kHz stereo 16-bit PCM recording with the minimum
     * buffer size. It returns false only when recording did not reach the recording state.
     */
    public boolean checkRecordAuth() {
        try {
            int audioSource = MediaRecorder.AudioSource.MIC;
            int sampleRateInHz = 44100;
            int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSizeInBytes = AudioRecord
                    .getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

            AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,
                                          bufferSizeInBytes);
            if (audioRecord != null) {

                try {
                    // A throw here is only logged; the state check below decides the result.
                    audioRecord.startRecording();
                } catch (Throwable e) {
                    Logger2.e("MobileLiveCoreImpl", e);
                }

                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {

                    return false;
                }

                audioRecord.stop();
                audioRecord.release();
            }
        } catch (Throwable e) {
            Logger2.e("MobileLiveCoreImpl", e);
        }
        return true;
    }

    @Override
    public boolean checkCameraAuth() {
        // A stored true (also the default when nothing is stored) selects the front camera, false
        // selects the back camera.
        boolean isPref = PrefUtil.instance()
                .getBoolean(MobileLiveConstant.CAMERA_FACING_PREF_KEY, true);
        int cameraID = -1;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int cameraId = 0; cameraId < cameraCount; cameraId++) {
                Camera.getCameraInfo(cameraId, cameraInfo);

                if (isPref && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    //前置摄像头
                    cameraID = cameraId;
                    break;
                }
                if (!isPref && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    //后置摄像头
                    cameraID = cameraId;
                    break;
                }

            }
        } catch (Exception e) {
            Logger2.i("MobileLiveCoreImpl", "CameraInfo:" + e, new Object[0]);
        }

        // Falls back to camera 0 when no camera matches the preferred facing or the camera query
        // threw.
        if (cameraID == -1) {
            cameraID = 0;
        }
        Camera cameraInstance = null;
        // Opens the chosen camera up to three times and returns true on the first open whose
        // parameters can be read and written back; false only after all three attempts fail.
        for (int i = 0; i < 3; i++) {
            try {
                cameraInstance = Camera.open(cameraID);
                Camera.Parameters parameters = cameraInstance.getParameters();
                cameraInstance.setParameters(parameters);
                Logger2.i("MobileLiveCoreImpl", "openCamera OK cameraID:" + cameraID + " try time=" + i,
                          new Object[0]);

                return true;
            } catch (Exception e) {
                Logger2.e("MobileLiveCoreImpl",
                          "openCamera cameraID:" + cameraID + " try time="
                          + i + " " + e, new Object[0]);
            } finally {
                // This finally runs on the success path as well, after the return value is fixed,
                // so the camera is always released and the check never keeps it open.
                try {
                    if (cameraInstance != null) {
                        cameraInstance.release();
                        cameraInstance = null;
                    }
                } catch (Exception e) {
                    Logger2.e("MobileLiveCoreImpl", "checkRecordAuth release IOException " + e,
                              new Object[0]);
                }
            }
        }

        return false;
    }

    @Override
    public void queryChannelIdByUid(long uid)
    {
        MobileLiveProtocol.PGetChannelIdByUidReq req = new MobileLiveProtocol.PGetChannelIdByUidReq();
        req.uid = Uint32.toUInt(uid);
        sendEntRequest(req);
    }

    @Override
    public void querySingerIsGoldSinger(long uid)
    {
        MobileLiveProtocol.PQuerySingerIsGoldSingerReq req = new MobileLiveProtocol.PQuerySingerIsGoldSingerReq();
        req.uid = Uint32.toUInt(uid);
        sendEntRequest(req);
    }

    @Override
    public void findLiveRecordWhite(long uid, long cid)
    {
        MobileLiveProtocol.FindLiveRecordWhiteReq4MobileReq req = new MobileLiveProtocol.FindLiveRecordWhiteReq4MobileReq();
        req.uid = Uint32.toUInt(uid);
        req.cid = Uint32.toUInt(cid);
        sendEntRequest(req);
    }

    public void startTranscodeLegacy(int terminalType, int appType, String pid, int scale, long topcid,
                                     long subcid, long uid, int videoBitrate, boolean isRecord,
                                     int recordType
    ) {
        // Always throws; startTranscode takes its place.
        throw new UnsupportedOperationException("This method has been removed!");
    }

    public void startTranscode(ILiveConfig liveConfig, long uid, long cid, long subcid,
                               int terminalType
    ) {
        MobileLiveTranscodingReq mobileLiveTranscodingReq = new MobileLiveTranscodingReq();

        // JSONP_URI is static and shared with switchTranscode, so it has to be set on every call
        // before send(); the last of the two calls decides which path a request made after it
        // uses.
        MobileLiveTranscodingReq.JSONP_URI = "/mobtranscode/getTranscodeResultMob";
        mobileLiveTranscodingReq.setYyversion(
                VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
        mobileLiveTranscodingReq.setWidth(liveConfig.getVideoWidth());
        mobileLiveTranscodingReq.setHeight(liveConfig.getVideoHeight());
        mobileLiveTranscodingReq
                .setScale(liveConfig.isHardwareEncode() ? "16_9" : "9_16");
        mobileLiveTranscodingReq.setBitrate(liveConfig.getMinBitrate());
        mobileLiveTranscodingReq.setUid(uid);
        mobileLiveTranscodingReq.setCid(cid);
        mobileLiveTranscodingReq.setSubcid(subcid);
        // The framerate field is filled from the key frame interval.
        mobileLiveTranscodingReq.setFramerate(liveConfig.getKeyFrameInterval());
        mobileLiveTranscodingReq.setIsmac(liveConfig.isAudioOnly());
        mobileLiveTranscodingReq.setTerminalType(terminalType);

        if (null != liveConfig.getCodecType()) {
            String videocodetype = liveConfig.getCodecType().name();
            // Takes the last three characters of the codec enum name and prefixes "h", so a name
            // ending in "264" gives "h264". A name shorter than three characters throws
            // StringIndexOutOfBoundsException.
            String tempStr = videocodetype.substring(videocodetype.length() - 3);
            tempStr = "h" + tempStr;
            mobileLiveTranscodingReq.setExtendInfo(
                    Build.MODEL, liveScene, liveSource, tempStr);
        }
        else {
            mobileLiveTranscodingReq
                    .setExtendInfo(Build.MODEL, liveScene, liveSource);
        }

        // Cleared right before the send, so the flag only reflects a result that arrives after
        // this request.
        transcodeResultReceived = false;
        IEntJSONPCore iEntJSONPCore = ICoreManagerBase.getCore(IEntJSONPCore.class);
        iEntJSONPCore.send(mobileLiveTranscodingReq);
        Logger2
                .i("MobileLiveCoreImpl", "mobLiveTransCodeReq mobileLiveTranscodingReq：" + mobileLiveTranscodingReq,
                   new Object[0]);
        ((ChannelStatistic) StatisticManager.getInstance()
                .getProtocol(ChannelStatistic.class))
                .reportTranscode();

    }

    public void switchTranscodeLegacy(
            int terminalType, int appType, String pid, int scale, long topcid, long subcid, long uid,
            int newBitrate
    )
    {
        // Always throws; switchTranscode takes its place.
        throw new UnsupportedOperationException("This method has been removed!");
    }

    @Override
    public void switchTranscode(ILiveConfig liveConfig, long uid, long cid, long subcid) {
        MobileLiveTranscodingReq mobileLiveTranscodingReq = new MobileLiveTranscodingReq();

        // Same request as startTranscode on the switch path, but ismac and terminal type are not
        // set and no transcode statistic is reported.
        MobileLiveTranscodingReq.JSONP_URI = "/mobtranscode/switchTranscodeResultMob";
        mobileLiveTranscodingReq.setYyversion(
                VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
        mobileLiveTranscodingReq.setWidth(liveConfig.getVideoWidth());
        mobileLiveTranscodingReq.setHeight(liveConfig.getVideoHeight());
        mobileLiveTranscodingReq
                .setScale(liveConfig.isHardwareEncode() ? "16_9" : "9_16");
        mobileLiveTranscodingReq.setBitrate(liveConfig.getMinBitrate());
        mobileLiveTranscodingReq.setUid(uid);
        mobileLiveTranscodingReq.setCid(cid);
        mobileLiveTranscodingReq.setSubcid(subcid);
        mobileLiveTranscodingReq.setFramerate(liveConfig.getKeyFrameInterval());

        if (null != liveConfig.getCodecType()) {
            String videocodetype = liveConfig.getCodecType().name();
            String tempStr = videocodetype.substring(videocodetype.length() - 3);
            tempStr = "h" + tempStr;
            mobileLiveTranscodingReq.setExtendInfo(
                    Build.MODEL, liveScene, liveSource, tempStr);
        }
        else {
            mobileLiveTranscodingReq
                    .setExtendInfo(Build.MODEL, liveScene, liveSource);
        }

        transcodeResultReceived = false;

        IEntJSONPCore iEntJSONPCore = ICoreManagerBase.getCore(IEntJSONPCore.class);
        iEntJSONPCore.send(mobileLiveTranscodingReq);
        Logger2.i("MobileLiveCoreImpl", "mobLiveSwitchTransCodeReq", new Object[0]);
    }

    @Override
    public void shareRecord(String pid, long topCid, long subCid, long anchorUid, long userUid,
                            String channel
    ) {
        MobileLiveProtocol.ShareRecordReq req = new MobileLiveProtocol.ShareRecordReq();
        req.pid = pid;
        req.topCid = Uint32.toUInt(topCid);
        req.subCid = Uint32.toUInt(subCid);
        req.anchorUid = Uint32.toUInt(anchorUid);
        req.userUid = Uint32.toUInt(userUid);
        req.channel = channel;
        sendEntRequest(req);
        Logger2.i("MobileLiveCoreImpl", "shareRecordReq: pid=" + pid + ", topCid=" + topCid + ", subCid=" + subCid
                        + ", anchorUid=" + anchorUid + ", userUid=" + userUid + ", channel="
                        + channel,
                  new Object[0]);
    }

    @Override
    public void isNeedRecord(String pid) {
        MobileLiveProtocol.IsNeedRecordReq req = new MobileLiveProtocol.IsNeedRecordReq();
        req.pid = pid;
        sendEntRequest(req);
        Logger2.i("MobileLiveCoreImpl", "IsNeedRecord req=" + req, new Object[0]);
    }

    @Override
    public void setLiveType(MobileLiveType liveType) {
        this.liveType = liveType;
    }

    @Override
    public MobileLiveType getLiveType() {
        return liveType;
    }

    @Override
    public void setPreviewMode(boolean isPreviewMode) {
        Logger2.i("MobileLiveCoreImpl", "setMobileLiveIsPreviewMode isPreviewMode:" + isPreviewMode, new Object[0]);
        previewMode = isPreviewMode;
    }

    @Override
    public boolean isPreviewMode() {
        // Logs on every read as well as on every write.
        Logger2.i("MobileLiveCoreImpl", "getMobileLiveIsPreviewMode isPreviewMode:" + previewMode, new Object[0]);
        return previewMode;
    }

    @Override
    public void setReplayEnabled(boolean isReplayEnabled) {
        replayEnabled = isReplayEnabled;
    }

    @Override
    public boolean isReplayEnabled() {
        return replayEnabled;
    }

    @Override
    public void setLiveCode(String code) {
        this.liveCode = code;
    }

    @Override
    public String getLiveCode() {
        return liveCode;
    }
}
