package com.garvato.core.mobilelive;

import android.app.Activity;
import android.text.TextUtils;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.statistic.StatisticCenter;
import com.yy.mobile.ui.auth.AuthResultDialogs;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.MobileLiveTranscodingInfo;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.statistic.report.ChannelStatistic;
import com.garvato.core.utils.IHandlerCore;
import com.garvato.core.webview.IWebViewClient;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

// Mobile live core: anchor authorisation replies, live start and stop notifications,
// pricy config request, live state accessors and live-over queries.
public class MobileLiveCoreImpl extends AbstractBaseCore implements ConfigApi, ConfigListener, MobileLiveCoreExt {

    /**
     * Persisted under the key "MobileLiveCoreImpl" and defaults to true. setMobileLiveEnabled
     * writes the same key, so the choice carries over to the next instance.
     */
    private boolean mobileLiveEnabled = PrefUtil.getInstance().getBoolean("MobileLiveCoreImpl", true);

    private MobileLiveInfo mobileLiveInfo;

    /**
     * Lets onReceiveJSONP act on only the first transcoding info. Once it is true, later infos are
     * ignored until it is false again.
     */
    private boolean transcodeInfoReceived = false;

    private UiHandler handler = new UiHandler();

    private TranscodeContext liveInfoHolder;

    private MediaVideoViewSite videoViewSite =
            new MediaVideoViewSite();

    private String pendingUrl = "";
    private String pendingName = "";

    private String channelKey;

    private Runnable qualityReportTask;
    private Runnable linkBrokenTask;

    /**
     * Runnable that reports an RTMP publish status. The caller sets publishStatus before posting
     * it.
     */
    private class RtmpPublishStatusTask implements Runnable {

        // RTMP 推流状态
        public int publishStatus;

        /**
         * Only 1 and 2 count as success. Any other value is a failure, including 9 (stopped):
         * status 0 or 9 fails, status 2 does not.
         */
        public boolean isPublishFailed() {
            return publishStatus != 1 && publishStatus != 2;
        }

        public boolean isPublishStopped() {
            return publishStatus == 9;
        }

        @Override
        public void run() {
            // Clients are told only about failures. Success statuses do nothing.
            if (isPublishFailed()) {
                Logger2.info("MobileLiveCoreImpl", "RtmpPublishStatusTask run: " + publishStatus);

                ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyOtherClients(
                        IMobileLiveClient.class,
                        "onRtmpPublishFailed",
                        new Object[]{publishStatus});
            }
        }
    }

    /**
     * One reused instance, so handler.removeCallbacks in clearPendingTasks can find and drop it.
     */
    private RtmpPublishStatusTask rtmpPublishStatusTask = new RtmpPublishStatusTask();

    public void setVideoViewSite(MediaVideoViewSite videoViewSite) {
        this.videoViewSite = videoViewSite;
    }

    public MediaVideoViewSite getVideoViewSite() {
        return videoViewSite;
    }

    @Override
    public String getPricyUrl() {
        return pendingUrl;
    }

    @Override
    public String getPricyBtnText() {
        return pendingName;
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    /**
     * 直播开始，安排录制任务
     */
    public void onStartLive() {
        Logger2.info("MobileLiveCoreImpl", "anhe:record task notifiy");
        // Without mobileLiveInfo nothing is recorded. With recordFlag set, recording starts at
        // once. Otherwise a timed window is scheduled, but only when recordseconds > 0.
        if (mobileLiveInfo != null) {
            if (mobileLiveInfo.recordFlag) {
                ICoreManagerBase.getMediaCore().startRecord(mobileLiveInfo.programId);
            } else {
                if (mobileLiveInfo.recordseconds > 0) {
                    // Each task checks at run time that the user is still the anchor, because the
                    // role may change during the delay.
                    qualityReportTask = new Runnable() {
                        @Override
                        public void run() {
                            if (isCurrentUserAnchor()) {
                                ICoreManagerBase.getMediaCore().startRecord(mobileLiveInfo.programId);
                            } else {
                                // Cancels the stop task as well, so a non-anchor never reaches
                                // stopRecord.
                                cancelPendingTasks();
                            }
                        }
                    };
                    linkBrokenTask = new Runnable() {
                        @Override
                        public void run() {
                            if (isCurrentUserAnchor()) {
                                ICoreManagerBase.getMediaCore().stopRecord();
                            }
                        }
                    };
                    // Both delays count from now, in seconds times 1000. For example, recorddelay
                    // 5 and recordseconds 30 start recording at 5000 ms and stop it at 35000 ms.
                    TaskScheduler.getInstance().postDelayed(qualityReportTask, mobileLiveInfo.recorddelay * 1000);
                    TaskScheduler.getInstance().postDelayed(linkBrokenTask, (mobileLiveInfo.recorddelay + mobileLiveInfo.recordseconds) * 1000);
                }
            }
        }
    }

    /**
     * Also drops the RTMP status task from the UI handler. cancelPendingTasks alone touches only
     * the TaskScheduler tasks.
     */
    private void clearPendingTasks() {
        cancelPendingTasks();
        handler.removeCallbacks(rtmpPublishStatusTask);
    }

    /**
     * Removes only the tasks held in the two fields right now.
     */
    private void cancelPendingTasks() {
        if (qualityReportTask != null) {
            TaskScheduler.getInstance().removeCallbacks(qualityReportTask);
        }
        if (linkBrokenTask != null) {
            TaskScheduler.getInstance().removeCallbacks(linkBrokenTask);
        }
    }

    /**
     * Needs mobileLiveInfo to be set, since it is written before any check. The success path also
     * needs liveInfoHolder and a non-null extendInfo.
     */
    public void onAnchorAuthRsp(IEntProtocol entProtocol) {
        MobileLiveProtocol.AnchorAuthRsp rsp = (MobileLiveProtocol.AnchorAuthRsp) entProtocol;
        Logger2.info("MobileLiveCoreImpl", "onReceive: AnchorAuthRsp rsp.result = " + String.valueOf(rsp.result));
        String msg = "";
        String timestamp = "";
        String programID = "";
        long result = rsp.result.longValue();
        int continueFlag = 0;
        int auth_type = 0;
        // Set on every reply, so the next onStartLive records at once rather than scheduling a
        // window.
        mobileLiveInfo.recordFlag = true;
        if (rsp.extendInfo != null) {
            msg = rsp.extendInfo.get("msg");
            timestamp = rsp.extendInfo.get("timestamp");
            programID = rsp.extendInfo.get("programID");

            // anti == "1" replaces the server result with 111. Being nonzero, it skips the success
            // branch, and clients receive 111.
            if (rsp.extendInfo.containsKey("anti") && rsp.extendInfo.get("anti") != null
                    && rsp.extendInfo.get("anti").equals("1")) {
                result = 111L;
            }

            if (rsp.extendInfo.containsKey("binding") && rsp.extendInfo.get("binding") != null
                    && rsp.extendInfo.get("binding").equals("1")) {
                auth_type = 1;
            }

            // Checked after binding, so when both are "1" auth_type ends up as 2.
            if (rsp.extendInfo.containsKey("chtype") && rsp.extendInfo.get("chtype") != null
                    && rsp.extendInfo.get("chtype").equals("1")) {
                auth_type = 2;
            }
            if (rsp.extendInfo.containsKey("continue_flag") && rsp.extendInfo.get("continue_flag") != null) {
                continueFlag = StringUtil.safeParseInt(rsp.extendInfo.get("continue_flag"));
            }
            if (rsp.extendInfo.containsKey("ts") && rsp.extendInfo.get("ts") != null) {
                mobileLiveInfo.liveStartTime = StringUtil.safeParseLong(rsp.extendInfo.get("ts"));
            }
            // Missing keys give null here. These fields and programId are left unchanged when
            // extendInfo is null.
            mobileLiveInfo.horizontalStreamMeta = rsp.extendInfo.get("hrl");
            mobileLiveInfo.verticalStreamMeta = rsp.extendInfo.get("vrl");
            mobileLiveInfo.programId = programID;
        }
        mobileLiveInfo.cid = rsp.cid.longValue();

        // Only result 0 with cid > 0 defers the client notification. Every other outcome notifies
        // right away at the end.
        if (result == 0L) {
            mobileLiveInfo.authCid = rsp.cid.longValue();
            Logger2.info("MobileLiveCoreImpl", "set authCid " + mobileLiveInfo.authCid);
            if (rsp.cid.longValue() > 0L) {
                // All four keys must be present. If any is missing, the whole descant info is
                // cleared instead of partly filled.
                if (rsp.extendInfo.containsKey("flvUrl") && rsp.extendInfo.containsKey("rtmpUrl")
                        && rsp.extendInfo.containsKey("src_vstream_uid") && rsp.extendInfo.containsKey("src_vstream_appid")) {

                    mobileLiveInfo.descantLiveInfo.flvUrl = rsp.extendInfo.get("flvUrl");
                    mobileLiveInfo.descantLiveInfo.rtmpUrl = rsp.extendInfo.get("rtmpUrl");
                    mobileLiveInfo.descantLiveInfo.srcStreamUid = StringUtil.safeParseLong(rsp.extendInfo.get("src_vstream_uid"));
                    mobileLiveInfo.descantLiveInfo.srcStreamAppId = StringUtil.safeParseInt(rsp.extendInfo.get("src_vstream_appid"));

                } else {
                    mobileLiveInfo.descantLiveInfo.clear();
                }
                // Saved so startLiveAfterGetCodeConfig can send the same onGetAnchorAuth once
                // transcoding info arrives.
                liveInfoHolder.authType = auth_type;
                liveInfoHolder.cid = rsp.cid.longValue();
                liveInfoHolder.continueFlag = continueFlag;
                liveInfoHolder.timestamp = timestamp;
                liveInfoHolder.msg = msg;
                liveInfoHolder.programId = programID;
                liveInfoHolder.result = result;
                LiveConfig liveConfig = ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).getCameraConfig(true);
                long myUid = LoginUtil.getUid();
                Logger2.info("MobileLiveCoreImpl", "request trancodeconfig liveConfig" + liveConfig);
                this.startTranscode(liveConfig, myUid, rsp.cid.longValue(), rsp.cid.longValue(), 2);
                // Returns without notifying. onGetAnchorAuth for a success comes later, through
                // onReceiveJSONP.
                return;
            }
        }
        notifyClients(IMobileLiveClient.class, "onGetAnchorAuth", result, rsp.cid.longValue(), msg, timestamp, programID, auth_type, continueFlag);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onReceiveJSONP(MobileLiveTranscodingInfo info) {
        Logger2.info("MobileLiveCoreImpl", "onReceiveJSONP info = " + info);
        if (!transcodeInfoReceived) {// only the first received info is handled
            transcodeInfoReceived = true;
            if (info != null) {
                ((ChannelStatistic) StatisticCenter.getInstance().getStatistic(ChannelStatistic.class)).reportTranscodeReceived();
                ICoreManagerBase.getMediaCore().handleTranscodingInfo(info);
                // Only this uri starts the live. Another uri is still handled but starts nothing,
                // and the flag is already set, so later infos are ignored.
                if ("/mobtranscode/getTranscodeResultMob".equals(info.uri)) {
                    startLiveAfterGetCodeConfig();
                }
            }
        }
    }

    public void startLiveAfterGetCodeConfig() {

        Logger2.info("MobileLiveCoreImpl", "startLiveAfterGetCodeConfig");
        // Replays the values stored by onAnchorAuthRsp. Calling this before a successful auth
        // reply sends whatever liveInfoHolder holds.
        notifyClients(IMobileLiveClient.class, "onGetAnchorAuth", liveInfoHolder.result, liveInfoHolder.cid, liveInfoHolder.msg,
                liveInfoHolder.timestamp, liveInfoHolder.programId, liveInfoHolder.authType, liveInfoHolder.continueFlag);

        this.requestPricyConfig();
    }

    public void requestPricyConfig() {
        // The fetch runs only while pendingUrl is empty. Once a url is stored, later calls do
        // nothing. If flag is not "1", it stays empty and the next call fetches again.
        if (TextUtils.isEmpty(this.pendingUrl)) {

            Logger2.info("MobileLiveCoreImpl", "requestPricyConfig");
            HttpRequestManager.getInstance().submitGetRequest(UriProvider.PRICY_CONFIG_URL,
                    null, new ResponseListener<String>() {

                        @Override
                        public void onResponse(String result) {
                            Logger2.info("MobileLiveCoreImpl", "requestPricyConfig:" + result);
                            try {
                                JSONObject res_config = new JSONObject(result);

                                // getString throws on a missing key, and the catch below logs it.
                                // url is assigned before btntext is read, so a missing btntext
                                // leaves a new url with the old button text.
                                if (res_config.getString("flag").equals("1")) {
                                    pendingUrl = res_config.getString("url");
                                    pendingName = res_config.getString("btntext");
                                }
                            } catch (Throwable ex) {
                                Logger2.error("MobileLiveCoreImpl", "requestPricyConfig:" + ex);
                            }
                        }

                    },

                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(RequestError error) {
                            Logger2.error("MobileLiveCoreImpl", "requestPricyConfig:" + error);
                        }
                    });


        }
    }


    @Override
    public void requestUserLiveContext() {
        MobileLiveProtocol.GetUserLiveContextReq reqGLCC = new MobileLiveProtocol.GetUserLiveContextReq();
        this.sendEntRequest(reqGLCC);
        Logger2.info("MobileLiveCoreImpl", "getUserLiveContext req=" + reqGLCC);
    }

    /**
     * Backs getLiveStarted and setLiveStarted.
     */
    private boolean linkEnabled;

    public boolean getLiveStarted() {
        return this.linkEnabled;
    }

    @Override
    public void setLiveStarted(boolean linkEnabled) {
        this.linkEnabled = linkEnabled;
    }


    private class PendingLocationRequest {
        long taskId;
        int flag;
        String source;
        String extra;
        ResponseListener<String> callback;
        ErrorListener errorCallback;
    }

    public void queryUserReplayList2(long uid, int offset, int count, int type) {
        Logger2.info("MobileLiveCoreImpl", "queryUserReplayList(long uid, int offset, int count, int type) : " + uid + ", " + offset + ", " + count + ", " + type);
        MobileLiveProtocol.QueryUserReplayReq queryUserReplayReq = new MobileLiveProtocol.QueryUserReplayReq();
        // uid, offset and count go out as unsigned 32-bit values.
        queryUserReplayReq.uid = Uint32.toUInt(uid);
        queryUserReplayReq.offset = Uint32.toUInt(offset);
        queryUserReplayReq.count = Uint32.toUInt(count);
        // Type 0 asks for hot order. Any other type sends "order" with an empty value.
        if (type == 0) {
            queryUserReplayReq.extendInfo.put("order", "hot");
        } else {
            queryUserReplayReq.extendInfo.put("order", "");
        }
        this.sendEntRequest(queryUserReplayReq);
        Logger2.info("MobileLiveCoreImpl", "QueryUserReplayReq: req = " + queryUserReplayReq.toString());
    }


    private int liveSource;

    private int liveScene;

    @Override
    public void setLiveSource(int liveSource) {
        this.liveSource = liveSource;
    }

    @Override
    public void setLiveScene(int extra) {
        this.liveScene = extra;
    }

    public void showPersonPager(long uid,int userType) {
        Logger2.info("MobileLiveCoreImpl", "showPersonPagerInMobileLive(long uid, int userType) : " + uid + ", " + userType);

        notifyClients(IMobileLiveClient.class, "onShowPersonPagerInMobileLive", uid,userType);

    }

    public void showLiveDialog(Activity activity, int code) {
        AnchorAuthResult authResult = new AnchorAuthResult(code);
        AuthResultDialogs authDialogs = new AuthResultDialogs(activity);
        authDialogs.onAuthResult(authResult);
    }

    @Override
    public void stopMobileLiveToChannel2() {
        Logger2.info("MobileLiveCoreImpl", "stopMobileLiveToChannel()");

        MobileLiveModelManager.getInstance().stopModelImmediate(31, "");
    }

    /**
     * 通知关闭直播
     *
     */
    @Override
    public void notifyStopCurrentLive2() {
        Logger2.info("MobileLiveCoreImpl", "notifyStopCurrentLive()");

        notifyClients(IMobileLiveClient.class,
                "onNotifyStopCurrentLive");
    }

    /**
     * 通知直播结束
     */
    @Override
    public void notifyLiveEnd(Map<String, String> extend) {
        Logger2.info("MobileLiveCoreImpl", "onLiveEnd()");

        notifyClients(IMobileLiveClient.class,
                 "onLiveEndNotify",extend);
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    /**
     * 直播结束
     */
    public void onMediaVideoStop(StreamInfo streamInfo) {
        // streamInfo must not be null. Its fields are copied into the map now, so the delayed task
        // does not read streamInfo.
        Logger2.info("MobileLiveCoreImpl", "onMediaVideoStop : streamInfo=" + streamInfo.toString());
        final Map<String, String> extend = new HashMap<>();
        extend.put("streamToUid", String.valueOf(streamInfo.streamToUid));
        extend.put("streamFlag", String.valueOf(streamInfo.streamFlag));
        // The key is spelled as written here. Readers of onLiveEndNotify must use the same
        // spelling.
        extend.put("isConneectorLive", String.valueOf(streamInfo.isConnectorLive));
        extend.put("isTransChannelLianMai", String.valueOf(streamInfo.isTransChannelLianMai));
        extend.put("isDualCamera", String.valueOf(streamInfo.isDualCamera));
        extend.put("isVrStream", String.valueOf(streamInfo.isVrStream));

        // Clients hear of the end 500 ms later, on the UI handler. clearPendingTasks does not
        // remove this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyLiveEnd(extend);
            }
        }, 500L);

    }

    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void onStartUpYearPk(long sid, long ssid, int oper) {
        Logger2.info(this, "kql onStartUpYearPk MobileLiveCoreImpl onStartUpYearPk =====> sid=" + sid + " ssid="
                +  ssid + " status=" + oper);
        // The error code depends on the service setting: 22014 for Dev and Test, 15013 otherwise.
        // It is passed to both leaveAcrossLive and joinAcrossLive.
        int MAX_LIVING_ERROR_CODE =0;
        if(BaseEnv.getInstance().getSvcSetting() == BaseEnv.SvcSetting.Dev
                || BaseEnv.getInstance().getSvcSetting() == BaseEnv.SvcSetting.Test){
            MAX_LIVING_ERROR_CODE= 22014;
        }else{
            MAX_LIVING_ERROR_CODE= 15013;
        }
        // oper 0 leaves the across live and resets its state. oper 1 joins it. Any other value
        // does nothing.
        if(oper == 0 ){
            tempCloseLianMaiApply(false);
            ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isSupportedType(LiveConfig.Type.SINGLE);
            ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).leaveAcrossLive(MAX_LIVING_ERROR_CODE, sid, ssid, -1);
            ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).notifyAcrossLiveLeft();
            ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).resetAcrossState();
        }else if(oper == 1 ){
            // getLiveConfig must return a LiveConfig here. For DOUBLE, LIANMAI_1st and
            // YYCONNECTOR, clients are first told to stop the current live before the join.
            LiveConfig config = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
            if(config.type == LiveConfig.Type.DOUBLE || config.type == LiveConfig.Type.LIANMAI_1st || config.type == LiveConfig.Type.YYCONNECTOR){
                ((ConfigApi) CoreFactory.getCore(IMobileLiveCore.class)).notifyStopCurrentLive2();

            }
            tempCloseLianMaiApply(true);
            ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isSupportedType(LiveConfig.Type.ACROSS);
            ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).joinAcrossLive(MAX_LIVING_ERROR_CODE,sid, ssid, -1);
            ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).notifyAcrossLiveJoined();
        }

    }


    @Override
    public void queryLiveOverInfo() {
        sendEntRequest(new LiveOverProtocol.QueryAnchorHQSoundReq());
    }


    @Override
    public boolean getMobileLiveEnabled() {
        return this.mobileLiveEnabled;
    }

    @Override
    public void setMobileLiveEnabled(boolean enabled) {
        // Stored before the field is updated, so the preference and the field agree once the call
        // returns.
        PrefUtil.getInstance().putBoolean("MobileLiveCoreImpl", enabled);
        this.mobileLiveEnabled = enabled;
    }

    @Override
    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    @Override
    public String getChannelKey() {
        return channelKey;
    }

    @Override
    public void queryLiveOverHint() {
        sendEntRequest(new LiveOverProtocol.QueryLiveOverHintReq());
        // These debug lines are written only when the log level is not above debug.
        if (!Logger2.isAboveDebugLevel()) {
			Logger2.debug("xiaolu", "queryLiveOverHint done", new Object[0]);
		}
    }

    @Override
    public void queryLiveOverAchievement(String picUrl, String nick) {
        LiveOverProtocol.QueryLiveAchievementReq  req =  new LiveOverProtocol.QueryLiveAchievementReq();
        req.extend.put("photoURL", picUrl);
        req.extend.put("nickName",nick);
        this.sendEntRequest(req);
        if (!Logger2.isAboveDebugLevel()) {
			Logger2.debug("xiaolu", "queryLiveOverAchievement done", new Object[0]);
		}
        if (!Logger2.isAboveDebugLevel()) {
			Logger2.debug("xiaolu", req.toString(), new Object[0]);
		}
    }
}
