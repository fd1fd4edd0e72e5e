package com.garvato.core.channellink;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.widget.Toast;

import com.yy.android.small.Small;
import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import com.yy.mobile.bizmodel.userinfo.RolerItem;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.message.ChannelOneChatEvent;
import com.yy.mobile.liveapi.message.SessionListInfo;
import com.yy.mobile.liveapi.message.ChannelKickoffInfo;
import com.yy.mobile.liveapi.message.MultiKickInfo;
import com.yy.mobile.liveapi.message.VoiceRoomMessage;
import com.yy.mobile.sdkwrapper.yylive.UserInfoParser;
import com.yy.mobile.sdkwrapper.yylive.MicInfo;
import com.yy.mobile.sdkwrapper.yylive.event.PushChannelAdminEvent;
import com.yy.mobile.sdkwrapper.yylive.event.BulliteUpdateEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ChangeFolderResponse;
import com.yy.mobile.sdkwrapper.yylive.event.UpdateChannelMemberEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SetUserSpeakableEvent;
import com.yy.mobile.sdkwrapper.yylive.event.CommonAuthEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SubChannelInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SetChannelTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ForbiddenTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessJoinResponse;
import com.yy.mobile.sdkwrapper.yylive.event.JoinChannelTimeoutEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SubChannelKickoffEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessKickoffEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicAddEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicAddBatchEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicLeaveEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MaixuEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicDoubleTimeEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicDisableEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicMutiInviteEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicKickEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicOverMutiLimitEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicMuteEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicOperaFailedEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicDragEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicReplyMutiInviteEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicTimeoutEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicTopMutiLeaveEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MicTurnEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MultiKickOffEvent;
import com.yy.mobile.sdkwrapper.yylive.event.MultiKickEvent;
import com.yy.mobile.sdkwrapper.yylive.event.LineStatEvent;
import com.yy.mobile.sdkwrapper.yylive.event.OnlineUserListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ChannelChatAuthEvent;
import com.yy.mobile.sdkwrapper.yylive.event.OneChatEvent;
import com.yy.mobile.sdkwrapper.yylive.event.TuoRenEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UserChatCtrlEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UserInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.VpChangeEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ChatSendFeedbackEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ChannelInfoListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SubChannelAdminListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ForbidUsersListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UserInfoPageEvent;
import com.yy.mobile.sdkwrapper.yylive.event.BulliteTimestampEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UserInfoChangedEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UserPermEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ChannelRolersEvent;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LiveCfzHolder;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.basechannel.multikick.ChannelLinkMultiKickOffCaseInfo;
import com.garvato.core.basechannel.multikick.MultiKickOffCaseManager;
import com.garvato.core.basechannel.multikick.MultiKickOffCase;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelAdminListInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.ChannelUserInfo;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.channel.IChannelVoiceClient;
import com.garvato.core.channel.OtherUserCurrentChannelKickoffInfo;
import com.garvato.core.channel.ChannelAppIdConfig;
import com.garvato.core.channel.ChannelInfoUtils;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.channelrole.RolesChangeFeedbackUtils;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.pluginsconfig.PluginConfigManager;
import com.garvato.core.profile.LatestAccessPref;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.ChannelGetInfoSampling;
import com.garvato.core.statistic.ChannelEnterSampling;
import com.garvato.core.statistic.ChannelDurationSampling;
import com.garvato.core.statistic.ChannelBaseStatistic;
import com.garvato.core.utils.IHandlerCore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 进入频道相关
 */
public class ChannelLinkCoreImp extends AbstractBaseCore implements ChannelLinkCore {

    /**
     * Used to bring work from TaskScheduler tasks back to the main thread and to delay
     * onlineCountTask.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    private ArrayList<Integer> adminUids;

    /**
     * Cleared on join timeout, folder change and TuoRen.
     */
    private boolean isChannelReady = false;

    /**
     * 频道成员用户信息列表
     */
    private LongSparseArray<ChannelUserInfo> channelUserInfos = new LongSparseArray<ChannelUserInfo>();
    /**
     * 模版id
     */
    private String templateId = "0";

    /**
     * 当前频道被禁言的用户uid
     */
    private ArrayList<Long> channelUids = new ArrayList<Long>();

    /**
     * 最后上屏时间
     */
    private long lastMsgTime = 0;

    /**
     * Minimum gap between other users' chat lines; 0 turns throttling off.
     */
    private long msgIntervalMs = 0;

    private ChannelState channelState;
    private ChannelInfo currentChannelInfo;
    private List<ChannelInfo> channelInfoList;
    private int batchIndex;
    /**
     * Maps subSid to online count, merged across LineStatEvent batches.
     */
    private TreeMap<Long, Integer> onlineCounts;
    private long lastTopASid;
    private long lastTopSid;
    private long lastSubSid;
    private boolean isInMutiMic;
    private boolean isMutiInviteAccepted;
    /**
     * 当前用户在当前频道的权限信息
     */
    private ChannelLoginUserPowerInfo loginUserPowerInfo;
    /**
     * 管理员列表信息
     */
    private ChannelAdminListInfo adminListInfo;
    /**
     * True while an onlineCountTask run has been posted; cleared on TuoRen.
     */
    private boolean isOnlineStatScheduled;
    /**
     * Mic queue uids in order; index 0 is the top mic.
     */
    private List<Long> channelSidList;
    /**
     * Multi-mic uids, each stored as both key and value.
     */
    private LongSparseArray<Long> micMutiList;
    /**
     * Maps uid to the time taken from its last mic turn event.
     */
    private LongSparseArray<Long> micIndexMap;
    private HashMap<String, String> extendInfo;
    /**
     * Becomes extendInfo when a ChangeFolderResponse succeeds.
     */
    private HashMap<String, String> extraParamsBackup;
    private String bulliteTimestamp;

    private IMediaCore mediaCore;

    /**
     * Every registration passes AndroidSchedulers.mainThread() to acew. Handlers that hand work to
     * TaskScheduler touch fields from that task, and post user-cache and admin-map changes back
     * through mainHandler.
     */
    private void initHandlers() {
        /**
         * 加入频道结果
         */
        LiveCfzHolder.getLiveCfz().register(SessJoinResponse.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<SessJoinResponse>() {
            @Override
            public void accept(@NonNull SessJoinResponse e) {
                // The samplers record the join result only while the network is up. When offline,
                // all three are cancelled instead of recording a result.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    if (e.isSuccess()) {
                        ((ChannelBaseStatistic) StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class)).endSampling(true, e.getCode());
                    } else {
                        ((ChannelBaseStatistic) StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class)).endSampling(false, e.getCode());
                    }
                } else {
                    ((ChannelBaseStatistic) StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class)).cancelSampling();
                    ((ChannelEnterSampling) StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class)).cancelSampling();
                    ((ChannelDurationSampling) StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class)).cancelSampling();
                }
                // A join counts as failed when isSuccess() is false or the code is not 200, so a
                // success flag with any other code still leaves the channel. channelState is set
                // to In_Channel just before leaveChannel(), in the same order as the timeout
                // handler.
                if (!e.isSuccess() || 200 != e.getCode()) {
                    channelState = ChannelState.In_Channel;
                    ((ChannelEnterSampling) StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class)).cancelSampling();
                    ((ChannelDurationSampling) StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class)).cancelSampling();
                    leaveChannel();
                    notifyClients(IChannelLinkClient.class, "onRequestJoinChannelError", null, new CoreError(CoreError.Domain.Channel, e.getCode()));
                } else {
                    onJoinChannelResponse(e);
                }

            }
        }, Functions.acwc);

        LiveCfzHolder.getLiveCfz().register(JoinChannelTimeoutEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<JoinChannelTimeoutEvent>() {
            @Override
            public void accept(@NonNull JoinChannelTimeoutEvent event) {
                // Code 1002 goes to all three samplers and into the CoreError, so statistics and
                // clients report the same code.
                YLog.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Response] => [onJoinChannelTimeout] onTimeout");
                ((ChannelBaseStatistic) StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class)).endSampling(false, 1002);
                ((ChannelEnterSampling) StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class)).endSampling(false, 1002);
                ((ChannelDurationSampling) StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class)).endSampling(false, 1002);
                channelState = ChannelState.In_Channel;
                leaveChannel();
                // isChannelReady is cleared after leaveChannel(), and only then are clients told
                // about the timeout.
                isChannelReady = false;
                notifyClients(IChannelLinkClient.class, "onRequestJoinChannelTimeout", null, new CoreError(CoreError.Domain.Channel, 1002));
            }
        }, Functions.acwc);

        LiveCfzHolder.getLiveCfz().register(ChangeFolderResponse.class).acew(AndroidSchedulers.mainThread()).achu(new Consumer<ChangeFolderResponse>() {
            @Override
            public void accept(@NonNull ChangeFolderResponse e) {
                // isChannelReady is cleared whatever the result. On failure, templateId is
                // restored from currentChannelInfo, which still describes the channel in use.
                isChannelReady = false;
                if (e.getCode() == 200) {
                    // extraParamsBackup becomes extendInfo only once the change is confirmed. The
                    // kick handler's rejoin passes extendInfo on.
                    extendInfo = extraParamsBackup;
                    onChangeFolderResponse(e);
                } else {
                    templateId = currentChannelInfo.templateid;
                    notifyClients(IChannelLinkClient.class, "onChangeChannelError",
                            e.getFolderId(), e.getFolderName(), currentChannelInfo, new CoreError(CoreError.Domain.Channel, e.getCode()));
                }
            }
        }, Functions.acwc);


        /**
         * 托人
         */
        LiveCfzHolder.getLiveCfz().register(TuoRenEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<TuoRenEvent>() {
            @Override
            public void accept(@NonNull TuoRenEvent e) {
                // On TuoRenEvent all per-sub-channel state is reset before anything is requested
                // for the new sub-channel.
                channelState = ChannelState.In_Channel;
                resetMicCore();
                closeMic();
                channelUserInfos.clear();
                loginUserPowerInfo.reset();
                adminListInfo.clear();
                isChannelReady = false;
                channelSidList.clear();
                micMutiList.clear();
                micIndexMap.clear();
                if (getMediaCore() != null) {
                    mediaCore.resetVideoState();
                }
                cancelAllTasks();
                // Cleared so the next LineStatEvent can post onlineCountTask again; while the flag
                // is true, no new run is posted.
                isOnlineStatScheduled = false;
                resetMicCard();
                resetChannelMic();
                cancelChannelInfoRetry();
                stopChatCtrlRequest();
                bulliteTimestamp = null;
                // The old ids are saved before subSid is replaced with the event's new
                // sub-channel.
                lastTopASid = currentChannelInfo.topASid;
                lastTopSid = currentChannelInfo.topSid;
                lastSubSid = currentChannelInfo.subSid;
                currentChannelInfo.subSid = e.getNewSubSid();
                currentChannelInfo.isControlMic = false;
                currentChannelInfo.isDisableMic = false;
                YLog.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Response] => [onTuoRen] topSid = " + currentChannelInfo.topSid + " subSid = " + currentChannelInfo.subSid);
                // Resolved only after subSid is updated, so it matches the new sub-channel.
                adminUids = ChannelAppIdConfig.getInstance().resolveAppIds(currentChannelInfo.topSid, currentChannelInfo.subSid);
                currentChannelInfo.enterChannelTime = DateUtils.formatter.toTime(System.currentTimeMillis());
                requestSubChannelInfo2();
                requestChannelBulletin();
                requestChannelOnline(currentChannelInfo.topSid);
                requestSubChannelAdminList();
                // Chat control is requested only for logged-in users.
                if (LoginUtil.isLogined()) {
                    requestChatCtrl();
                }
                ((IChannelMicCore) ICoreManagerBase.getCore(IChannelMicCore.class)).requestMicInfo(currentChannelInfo.topSid, currentChannelInfo.subSid,
                        Integer.MAX_VALUE);
                ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(IChannelLinkClient.class,
                        "onChannelTuoRenChanged", currentChannelInfo);
            }
        }, Functions.acwc);

        /**
         * 频道子频道信息推送
         */
        LiveCfzHolder.getLiveCfz().register(SubChannelInfoEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<SubChannelInfoEvent>() {
            @Override
            public void accept(@NonNull final SubChannelInfoEvent event) {
                // The parse and all the comparisons below run on a TaskScheduler task, not on the
                // main thread.
                TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            ((ChannelGetInfoSampling) StatisticManager.getInstance().getStatistic(ChannelGetInfoSampling.class)).endSampling(true, 0);
                        } else {
                            ((ChannelGetInfoSampling) StatisticManager.getInstance().getStatistic(ChannelGetInfoSampling.class)).cancelSampling();
                        }
                        // Mode, type and template id must be captured before parseChannelInfo
                        // overwrites currentChannelInfo. Otherwise every change test below would
                        // compare the new values with themselves.
                        ChannelInfo.ChannelMode oldChannelMode = currentChannelInfo.channelMode;
                        ChannelInfo.ChannelType oldChannelType = currentChannelInfo.channelType;
                        String oldTemplateId = currentChannelInfo.templateid;
                        YLog.info(this, "currentChannelInfo11:" + currentChannelInfo);
                        ChannelInfoUtils.parseChannelInfo(event.getChannelList(), currentChannelInfo);
                        YLog.info(this, "currentChannelInfo22:" + currentChannelInfo);

                        if (currentChannelInfo.channelType != ChannelInfo.ChannelType.NULL_TYPE) {
                            if (oldChannelMode != currentChannelInfo.channelMode) {
                                if (currentChannelInfo.channelMode == ChannelInfo.ChannelMode.Free_Mode) {
                                    ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class)).sendEvent(LoginUtil.getUid(), "FreeSchemaIn");
                                    ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class)).sendDurationEvent("FreeSchemaTime");
                                }
                            }
                        }
                        boolean isModeChange = false;
                        // A mode change is counted only when both the old and the new type are
                        // known. A push whose old type is still NULL_TYPE never resets mic state
                        // here.
                        if (oldChannelMode != currentChannelInfo.channelMode &&
                                oldChannelType != ChannelInfo.ChannelType.NULL_TYPE && currentChannelInfo.channelType != ChannelInfo.ChannelType.NULL_TYPE) {
                            isModeChange = true;
                        }
                        if (isModeChange) {
                            isInMutiMic = false;
                            isMutiInviteAccepted = false;
                            resetMicCore();
                            if (!((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLiveStarted()) {//没有开始直播
                                closeMic();
                            }
                            resetChannelMic();
                            requestChannelOnline(currentChannelInfo.topSid);
                            ((IChannelMicCore) ICoreManagerBase.getCore(IChannelMicCore.class)).requestMicInfo(currentChannelInfo.topSid,
                                    currentChannelInfo.subSid, Integer.MAX_VALUE);
                            YLog.info("ChannelLinkCoreImp", "onSubChInfo onChannelChannelModeChange" + " channelMode = " + oldChannelMode + " channelMode = " + currentChannelInfo.channelMode);
                            ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(IChannelLinkClient.class,
                                    "onChannelChannelModeChange", currentChannelInfo, oldChannelType, currentChannelInfo.channelType);
                        }
                        boolean isTypeChange = false;
                        if (currentChannelInfo.channelType != oldChannelType && oldChannelType != ChannelInfo.ChannelType.NULL_TYPE) {
                            YLog.info("ChannelLinkCoreImp", "onSubChInfo onChannelChannelTypeChange" + " oldChannelType = " + oldChannelType + " newChannelType = " + currentChannelInfo.channelType);
                            isTypeChange = true;
                        }
                        // The template test passes in three cases: both ids are non-empty and
                        // differ, only the new id is non-empty, or both are empty. It does not
                        // pass when the new id is empty and the old one is not; then templateid
                        // stays empty and templateId keeps its earlier value. For example, old "2"
                        // and new "5" passes and flags a type change, while old "" and new ""
                        // passes and the id becomes "1" with no type change.
                        if ((!TextUtils.isEmpty(currentChannelInfo.templateid) && !TextUtils.isEmpty(oldTemplateId)
                                && !currentChannelInfo.templateid.equals(oldTemplateId)) || !TextUtils.isEmpty(currentChannelInfo.templateid) && TextUtils.isEmpty(oldTemplateId)
                                || TextUtils.isEmpty(currentChannelInfo.templateid) && TextUtils.isEmpty(oldTemplateId)) {
                            if (TextUtils.isEmpty(currentChannelInfo.templateid)) {
                                currentChannelInfo.templateid = "1";
                            }
                            YLog.info("ChannelLinkCoreImp", "onSubChInfo " + " onCurrentChannelTemplateChange" + " oldtemplateid = " + oldTemplateId + " newtemplateid = " + currentChannelInfo.templateid);
                            templateId = currentChannelInfo.templateid;
                            // Only a change between two non-empty ids counts as a type change. A
                            // first id after an empty one just updates templateId.
                            if (!TextUtils.isEmpty(currentChannelInfo.templateid) && !TextUtils.isEmpty(oldTemplateId)) {
                                isTypeChange = true;
                            }
                        }
                        if (isTypeChange) {
                            ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(IChannelLinkClient.class,
                                    "onCurrentChannelTypeChange", currentChannelInfo, oldChannelType, currentChannelInfo.channelType);
                        }
                        // This block runs only on the push that first gives a NULL_TYPE channel a
                        // real type while the old mode is MicQueue_Mode. Later pushes skip the
                        // intent, the queryCurrentChannelInfo notice and the recent-channel
                        // record.
                        if (oldChannelType == ChannelInfo.ChannelType.NULL_TYPE && oldChannelMode == ChannelInfo.ChannelMode.MicQueue_Mode &&
                                currentChannelInfo.channelType != ChannelInfo.ChannelType.NULL_TYPE) {
                            YLog.info("ChannelLinkCoreImp", "onSubChInfo onChannelChannelTypeChange " + " is this one");
                            try {
                                if (!UiUtils.isAppRunning() && currentChannelInfo != null) {
                                    Intent intent = new Intent("IM_TO_UPDATE_CHANNEL_INFO");
                                    intent.putExtra("channel_info_topsid", currentChannelInfo.topSid);
                                    intent.putExtra("channel_info_data2", "");
                                    intent.putExtra("channel_info_data3", "");
                                    Small.startAction(intent, null);
                                    if (currentChannelInfo.channelName != null && currentChannelInfo.channelName.length() >= 0) {
                                        intent.putExtra("channel_info_data1", currentChannelInfo.channelName);
                                    } else {
                                        intent.putExtra("channel_info_data1", "");
                                    }
                                    Small.startAction(intent, null);
                                }
                            } catch (Throwable e) {
                                YLog.error(this, e);
                            }
                            //当前频道详细信息推送给前端
                            ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(
                                    IChannelLinkClient.class, "queryCurrentChannelInfo", currentChannelInfo);
                            try {
                                // Channels with template "3", and those whose topSid is at or
                                // above the plugin channel range start, are not recorded. The
                                // record is posted to the main thread because this code runs on a
                                // TaskScheduler task.
                                if (!"3".equals(templateId) && currentChannelInfo.channelType != ChannelInfo.ChannelType.NULL_TYPE && currentChannelInfo.topSid < PluginConfigManager.getInstance().getChannelRangeBegin()) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LatestAccessPref.getInstance().recordChannel(currentChannelInfo);
                                        }

                                    });
                                }
                            } catch (Throwable e) {
                                YLog.error(this, e);
                            }
                        }
                        ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(
                                IChannelLinkClient.class, "updateCurrentChannelInfo", currentChannelInfo);

                    }
                }, 0);
            }
        }, Functions.acwc);

        /**
         * 频道信息推送
         */
        LiveCfzHolder.getLiveCfz().register(ChannelInfoListEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<ChannelInfoListEvent>() {
            @Override
            public void accept(@NonNull final ChannelInfoListEvent event) {
                YLog.info("ChannelLinkCoreImp", "onChannelInfo" + "  channelState = " + channelState);
                // Channel list pushes are ignored unless channelState is In_Channel.
                if (channelState == ChannelState.In_Channel) {
                    TaskScheduler.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The list is cleared and rebuilt on every push: top entries first,
                            // then sub entries, then sorting, and only then fillFromChannelList. A
                            // null mergedInfo sends only the list notice.
                            channelInfoList.clear();

                            ChannelInfoUtils.editTopChannelInfo(event.getChannelList(), currentChannelInfo, channelInfoList);
                            ChannelInfoUtils.editSubChannelInfo(event.getChannelList(), currentChannelInfo, channelInfoList);
                            ChannelInfoUtils.sortAllChannelInfos(channelInfoList);
                            ChannelInfo mergedInfo = ChannelInfoUtils.fillFromChannelList(currentChannelInfo, channelInfoList);

                            if (mergedInfo != null) {
                                ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(
                                        IChannelLinkClient.class, "updateCurrentChannelInfo", mergedInfo);
                            }
                            //频道列表详细信息推送给前端
                            ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(
                                    IChannelLinkClient.class, "onRequestCurrentChannelInfoList", channelInfoList, null);
                        }
                    }, 0);
                }
            }
        }, Functions.acwc);


        /**
         * 聊天信息推送
         */
        LiveCfzHolder.getLiveCfz().register(ChanTextEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<ChanTextEvent>() {
            @Override
            public void accept(@NonNull ChanTextEvent event) {
                long sid = event.getSubSid();
                // Text for another sub-channel is logged and dropped.
                if (sid == currentChannelInfo.subSid) {
                    SessOnText sessOnText = convertToSessOnText(event);
                    /**如果是自己的消息，就不需要节流**/
                    if (!(LoginUtil.isLogined() && event.getUid() == LoginUtil.getUid())) {
                        long nowTime = System.currentTimeMillis();
                        // Other users' chat lines are throttled here. A line is dropped when less
                        // than msgIntervalMs has passed since the last line shown. With
                        // msgIntervalMs 500 and lastMsgTime 1000, a line at 1300 is dropped, and a
                        // line at 1600 is shown and becomes the new lastMsgTime. If the clock has
                        // moved back so that lastMsgTime is later than now, the line is shown and
                        // the stamp is reset. With msgIntervalMs at 0 nothing is ever dropped.
                        if (nowTime - lastMsgTime < msgIntervalMs && lastMsgTime <= nowTime) {
                            //接收的消息不在上屏节奏内，不上屏
                            YLog.info("ChannelLinkCoreImp", "thrown uid " + sessOnText.uid + " text " + sessOnText.text);
                        } else {
                            lastMsgTime = nowTime;
                            notifyClients(IChannelLinkClient.class, "updateCurrentChannelMessage",
                                    sessOnText);
                        }
                    } else {
                        // The user's own messages skip the throttle and trigger
                        // onSendChannelMessage without the text.
                        notifyClients(IChannelLinkClient.class, "onSendChannelMessage");
                    }
                } else {
                    YLog.warn("ChannelLinkCoreImp", "onChanText message sid " + sid + "and channel subSid  " + currentChannelInfo.subSid + " are different");
                }
            }
        }, Functions.acwc);


        /**
         * 聊天成功返回提示
         */
        LiveCfzHolder.getLiveCfz().register(ChatSendFeedbackEvent.class).acew(AndroidSchedulers
                .mainThread()).achu(new Consumer<ChatSendFeedbackEvent>() {
            @Override
            public void accept(@NonNull ChatSendFeedbackEvent event) {
                try {
                    VoiceRoomMessage voiceMessage = convertToSessionArg(event);
                    notifyClients(IChannelLinkClient.class, "onCurrentChatSendMessageFeedbackTips", voiceMessage);
                } catch (Throwable e) {
                    YLog.error(this, e);
                }
            }
        }, Functions.acwc);


        LiveCfzHolder.getLiveCfz().register(MultiKickOffEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<MultiKickOffEvent>() {
            @Override
            public void accept(@NonNull MultiKickOffEvent event) {
                //根据配置在不同的场景下策略不同
                MultiKickOffCase multiKickOffCase = MultiKickOffCaseManager.get(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId));
                // The kick strategy is looked up by the template's type ordinal. Templates with no
                // registered case ignore the kick.
                if (multiKickOffCase != null) {
                    ChannelLinkMultiKickOffCaseInfo ipc = new ChannelLinkMultiKickOffCaseInfo();
                    MultiKickInfo multiKickErrInfo = new MultiKickInfo();
                    multiKickErrInfo.kickInfo = event.getKickInfo();
                    ipc.object = multiKickErrInfo;
                    multiKickOffCase.handle(ipc);
                }
            }
        }, Functions.acwc);

        /**
         * 顶人处理
         */
        LiveCfzHolder.getLiveCfz().register(MultiKickEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<MultiKickEvent>() {
            @Override
            public void accept(@NonNull MultiKickEvent event) {
                //根据配置在不同的场景下策略不同
                MultiKickOffCase multiKickOffCase = MultiKickOffCaseManager.get(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId));
                if (multiKickOffCase != null) {
                    YLog.info("ChannelLinkCoreImp", "onCurrentMultiKick kick = " + event);
                    ChannelLinkMultiKickOffCaseInfo ipc = new ChannelLinkMultiKickOffCaseInfo();
                    ipc.object = convertToSessMultiKick(event);
                    multiKickOffCase.handle(ipc);
                }
            }
        }, Functions.acwc);
        /**
         * 踢人处理
         */
        LiveCfzHolder.getLiveCfz().register(SessKickoffEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<SessKickoffEvent>() {
            @Override
            public void accept(@NonNull SessKickoffEvent event) {
                //被踢用户是自己
                if ((LoginUtil.isLogined() && LoginUtil.getUid() == event.getUid()) ||
                        (!LoginUtil.isLogined() && ICoreManagerBase.getAccountCore().getUserId() == event.getUid())) {
                    // "Self" means the logged-in uid, or the account core's user id when not
                    // logged in.
                    YLog.info("ChannelLinkCoreImp", "onETSessKickoff user uid " + event.getUid() + " topSid " + event.getTopSid() + " sid " +
                            event.getSid() + " amdin " + event.getAdmin() + " toCh " + event.getToSubSid() + " reason " +
                            event.getReason() + " et.kickType " + event.getKickType() + " et.secs " + event.getSecs());
                    // A toSubSid of -1 or 0 means the user is out of the channel. Any other value
                    // is the sub-channel to rejoin.
                    if (event.getToSubSid() == -1 || event.getToSubSid() == 0) {
                        //用户退出频道
                        leaveChannel();
                        ChannelKickoffInfo kickoffInfo = convertToSessionInfo(event);
                        notifyClients(IChannelLinkClient.class, "onCurrentChannelKickoff", kickoffInfo);
                    } else {//用户重新进频道
                        // Both ids are read before leaveChannel(), with the event's topSid as the
                        // fallback when the current one is 0. The rejoin reuses templateId and
                        // extendInfo.
                        long topSid = currentChannelInfo.topSid == 0 ? event.getTopSid() :
                                currentChannelInfo.topSid;
                        long subSid = event.getToSubSid();
                        leaveChannel();
                        joinChannelWithTemplate(topSid, subSid, "", templateId, "", extendInfo);
                    }
                } else {
                    //通知其他用户用户被踢出
                    if ((event.getKickType() == 3 ||
                            event.getKickType() == 1 ||
                            event.getKickType() == 2) && ((LoginUtil.isLogined() && LoginUtil.getUid() != event.getUid())
                            || (!LoginUtil.isLogined() && ICoreManagerBase.getAccountCore().getUserId() != event.getUid()))) {
                        // Other users are reported only for kick types 1, 2 and 3.
                        OtherUserCurrentChannelKickoffInfo otherUserCurrentChannelKickoffInfo = new OtherUserCurrentChannelKickoffInfo();
                        otherUserCurrentChannelKickoffInfo.uid = event.getUid();
                        otherUserCurrentChannelKickoffInfo.mAdmin = event.getAdmin();
                        otherUserCurrentChannelKickoffInfo.secs = event.getSecs();
                        otherUserCurrentChannelKickoffInfo.reason = event.getReason();
                        otherUserCurrentChannelKickoffInfo.toSubSid = event.getToSubSid();
                        otherUserCurrentChannelKickoffInfo.kickType = event.getKickType();
                        YLog.info("ChannelLinkCoreImp", "onETSessKickoff otherUserCurrentChannelKickoffInfo " + otherUserCurrentChannelKickoffInfo);
                        notifyClients(IChannelLinkClient.class, "onOtherUserCurrentChannelKickoff",
                                otherUserCurrentChannelKickoffInfo);
                    }
                }


            }
        }, Functions.acwc);

        /**
         * 踢小频道
         */
        LiveCfzHolder.getLiveCfz().register(SubChannelKickoffEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<SubChannelKickoffEvent>() {
            @Override
            public void accept(@NonNull SubChannelKickoffEvent event) {
                //被踢用户不是自己
                if ((LoginUtil.isLogined() && LoginUtil.getUid() != event.getUid()) ||
                        (!LoginUtil.isLogined() && ICoreManagerBase.getAccountCore().getUserId() != event.getUid())) {
                    OtherUserCurrentChannelKickoffInfo otherUserCurrentChannelKickoffInfo = new OtherUserCurrentChannelKickoffInfo();
                    otherUserCurrentChannelKickoffInfo.uid = event.getUid();
                    otherUserCurrentChannelKickoffInfo.mAdmin = event.getAdmin();
                    otherUserCurrentChannelKickoffInfo.secs = event.getSecs();
                    otherUserCurrentChannelKickoffInfo.reason = event.getReason();
                    otherUserCurrentChannelKickoffInfo.toSubSid = event.getToSubSid();
                    // Sub-channel kicks are passed on with kickType 0.
                    otherUserCurrentChannelKickoffInfo.kickType = 0;
                    YLog.info("ChannelLinkCoreImp", "onKickoffSubChannel otherUserCurrentChannelKickoffInfo " + otherUserCurrentChannelKickoffInfo);
                    notifyClients(IChannelLinkClient.class, "onOtherUserCurrentChannelKickoff",
                            otherUserCurrentChannelKickoffInfo);
                }

            }
        }, Functions.acwc);

        /**
         * 频道人数
         */
        LiveCfzHolder.getLiveCfz().register(LineStatEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<LineStatEvent>() {
            @Override
            public void accept(@NonNull final LineStatEvent event) {
                TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (event.isSuccess()) {
                            // This runs on a TaskScheduler task. Each batch is merged into
                            // onlineCounts, and the current sub-channel's count defaults to 0 when
                            // the map has no entry for it. A failed event changes nothing.
                            batchIndex = event.getBatchIndex();
                            onlineCounts = ChannelInfoUtils.mergeTreeMaps(onlineCounts, event.getOnlineCounts());
                            if (onlineCounts != null) {
                                currentChannelInfo.onlineCount = onlineCounts.get(currentChannelInfo.subSid) != null ? onlineCounts.get(currentChannelInfo.subSid) : 0;
                                // Batches that arrive close together trigger one onlineCountTask
                                // run. The flag blocks reposting until it is cleared, and
                                // removeCallbacks keeps at most one run pending, 50 ms after the
                                // first batch.
                                if (!isOnlineStatScheduled) {
                                    isOnlineStatScheduled = true;
                                    mainHandler.removeCallbacks(onlineCountTask);
                                    mainHandler.postDelayed(onlineCountTask, 50);
                                }
                            } else {
                                YLog.error("ChannelLinkCoreImp", "[onLineStat] et.mSuccess =" + event.isSuccess() +
                                        " et.mErrId = " + event.getErrId());
                            }
                        }
                    }
                }, 0);
            }
        }, Functions.acwc);

        /**
         *管理员禁言
         */
        LiveCfzHolder.getLiveCfz().register(UserChatCtrlEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<UserChatCtrlEvent>() {
            @Override
            public void accept(@NonNull UserChatCtrlEvent event) {
                // Only the logged-in user's own entry updates loginUserPowerInfo and the
                // channel-wide text flags.
                if (event.getTopSid() == currentChannelInfo.topSid &&
                        event.getSubSid() == currentChannelInfo.subSid) {
                    if (LoginUtil.isLogined() && event.getUid() == LoginUtil.getUid()) {
                        loginUserPowerInfo.topSid = event.getTopSid();
                        loginUserPowerInfo.subSid = event.getSubSid();
                        loginUserPowerInfo.userId = event.getUid();
                        loginUserPowerInfo.disableText = event.isDisableText();
                        loginUserPowerInfo.disableVoice = event.isDisableVoice();
                        loginUserPowerInfo.inSpeakableList = event.isInSpeakableList();
                        currentChannelInfo.disableAllText = event.isDisableAllText();
                        currentChannelInfo.disableVisitorText = event.isDisableVisitorText();
                        YLog.info("ChannelLinkCoreImp", "onUserChatCtrl currentChannelLoginUserPowerInfo = " + loginUserPowerInfo);
                    }
                }

                // channelUids holds the text-banned uids of this sub-channel without duplicates.
                // remove is given a boxed Long so the Object overload is used rather than
                // remove(int).
                if (event.getTopSid() == currentChannelInfo.topSid && event.getSubSid() == currentChannelInfo.subSid) {
                    if (channelUids != null) {
                        if (!event.isDisableText() && channelUids.contains(event.getUid())) {
                            channelUids.remove(Long.valueOf(event.getUid()));
                        } else if (event.isDisableText() && !channelUids.contains(event.getUid())) {
                            channelUids.add(event.getUid());
                        }
                    }
                }
                // This notice goes out for every event, including events for other channels. It
                // carries loginUserPowerInfo's sids, which may come from an earlier update.
                notifyClients(IChannelLinkClient.class, "onRequestUserChatCtrl", loginUserPowerInfo.topSid,
                        loginUserPowerInfo.subSid, event.getUid(),
                        event.isDisableText(), event.isDisableVoice());
            }
        }, Functions.acwc);
        /**
         * 禁言当前频道用户
         */
        LiveCfzHolder.getLiveCfz().register(ForbiddenTextEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<ForbiddenTextEvent>() {
            @Override
            public void accept(@NonNull ForbiddenTextEvent event) {
                // Type 1 is the text ban (it sets disableText below) and is the only type that
                // maintains channelUids. Type 0 is the voice ban.
                if (event.getType() == 1 && event.getTopSid() == currentChannelInfo.topSid &&
                        event.getSubSid() == currentChannelInfo.subSid) {
                    if (channelUids != null) {
                        if (!event.isForbidden() && channelUids.contains(event.getUid())) {
                            channelUids.remove(Long.valueOf(event.getUid()));
                        } else if (event.isForbidden() && !channelUids.contains(event.getUid())) {
                            channelUids.add(event.getUid());
                        }
                    }
                }
                // Clients are told about every event, before the own-user checks below.
                notifyClients(IChannelLinkClient.class, "onForbiddenUserText", event.getTopSid(),
                        event.getSubSid(), event.getUid(), event.isForbidden(), event.getType(), event.getAdmin());
                if (event.getTopSid() == currentChannelInfo.topSid &&
                        event.getSubSid() == currentChannelInfo.subSid) {
                    if (LoginUtil.isLogined() && event.getUid() == LoginUtil.getUid()) {
                        loginUserPowerInfo.topSid = event.getTopSid();
                        loginUserPowerInfo.subSid = event.getSubSid();
                        loginUserPowerInfo.userId = event.getUid();
                        if (event.getType() == 0) {
                            loginUserPowerInfo.disableVoice = event.isForbidden();
                            notifyClients(IChannelVoiceClient.class, "disableVoice", loginUserPowerInfo.topSid,
                                    loginUserPowerInfo.subSid, loginUserPowerInfo.userId,
                                    loginUserPowerInfo.disableVoice);
                        } else if (event.getType() == 1) {
                            loginUserPowerInfo.disableText = event.isForbidden();
                            notifyClients(IChannelLinkClient.class, "onDisableText", loginUserPowerInfo.topSid,
                                    loginUserPowerInfo.subSid, loginUserPowerInfo.userId,
                                    loginUserPowerInfo.disableText);
                        }
                        YLog.info("ChannelLinkCoreImp", "onDisableVoiceText mTopSid = " + event.getTopSid() + " mSubSid = " + event.getSubSid()
                                + " mUid = " + event.getUid() + " mAdmin =" + event.getAdmin() + "  currentChannelLoginUserPowerInfo.disableVoice = " +
                                loginUserPowerInfo.disableVoice + " currentChannelLoginUserPowerInfo.disableText = " +
                                loginUserPowerInfo.disableText);
                    }
                }
            }
        }, Functions.acwc);
        /**
         * 全员禁言/解除禁言
         */
        LiveCfzHolder.getLiveCfz().register(SetChannelTextEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<SetChannelTextEvent>() {
            @Override
            public void accept(@NonNull SetChannelTextEvent event) {
                if (event.getTopSid() == currentChannelInfo.topSid &&
                        event.getSubSid() == currentChannelInfo.subSid) {
                    loginUserPowerInfo.topSid = event.getTopSid();
                    loginUserPowerInfo.subSid = event.getSubSid();
                    loginUserPowerInfo.userId = LoginUtil.getUid();
                    // Operation 1 lifts both bans, 2 bans all text, and 3 bans visitors only while
                    // turning the all-text ban off. Operation 3 sends no notice, and any other
                    // value only updates the power info ids.
                    if (event.getOperation() == 1) {
                        currentChannelInfo.disableAllText = false;
                        currentChannelInfo.disableVisitorText = false;
                        notifyClients(IChannelLinkClient.class, "onDisableAllText", loginUserPowerInfo.topSid,
                                loginUserPowerInfo.subSid, loginUserPowerInfo.userId,
                                currentChannelInfo.disableAllText);
                    } else if (event.getOperation() == 2) {
                        currentChannelInfo.disableAllText = true;
                        notifyClients(IChannelLinkClient.class, "onDisableAllText", loginUserPowerInfo.topSid,
                                loginUserPowerInfo.subSid, loginUserPowerInfo.userId,
                                currentChannelInfo.disableAllText);
                    } else if (event.getOperation() == 3) {
                        currentChannelInfo.disableAllText = false;
                        currentChannelInfo.disableVisitorText = true;
                    }
                    YLog.info("ChannelLinkCoreImp", "onSetChannelText mTopSid = " + event.getTopSid() + " mSubSid = " + event.getSubSid()
                            + " mAdmin =" + event.getAdmin() + " currentChannelInfo.disableAllText = " +
                            currentChannelInfo.disableAllText);
                }
            }
        }, Functions.acwc);

        /**
         * 用户发言权限设置
         */
        LiveCfzHolder.getLiveCfz().register(SetUserSpeakableEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<SetUserSpeakableEvent>() {
            @Override
            public void accept(@NonNull SetUserSpeakableEvent event) {
                if (event.getTopSid() == currentChannelInfo.topSid &&
                        event.getSubSid() == currentChannelInfo.subSid) {
                    // Any number of uids may be listed. Only the logged-in user's entry changes
                    // loginUserPowerInfo, setting disableVoice to the opposite of isSpeakable().
                    for (int i = 0; i < event.getUids().size(); i++) {
                        if (LoginUtil.isLogined() && LoginUtil.getUid() ==
                                event.getUids().get(i)) {
                            loginUserPowerInfo.userId = LoginUtil.getUid();
                            loginUserPowerInfo.topSid = event.getTopSid();
                            loginUserPowerInfo.subSid = event.getSubSid();
                            loginUserPowerInfo.disableVoice = !event.isSpeakable();
                            YLog.info("ChannelLinkCoreImp", "onSetUserSpeakable mTopSid = " + event.getTopSid() + " mSubSid = " + event.getSubSid()
                                    + " mAdmin =" + event.getAdmin() + " currentChannelLoginUserPowerInfo = " +
                                    loginUserPowerInfo.disableVoice);
                        }
                    }
                }
            }
        }, Functions.acwc);

        /**
         * 自己的频道权限返回
         */
        LiveCfzHolder.getLiveCfz().register(ChannelRolersEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<ChannelRolersEvent>() {
            @Override
            public void accept(@NonNull ChannelRolersEvent event) {
                if (event.getTopSid() == currentChannelInfo.topSid &&
                        LoginUtil.isLogined() && event.getUid() == LoginUtil.getUid()) {
                    loginUserPowerInfo.topSid = event.getTopSid();
                    // Roles are merged into channelRolerMap per sub-channel, not replaced, so
                    // roles from earlier events for other sub-channels remain.
                    for (RolerItem rolerItem : event.getRolers()) {
                        YLog.info("ChannelLinkCoreImp", "ETSessChannelRolers" + " mSubSid = " + rolerItem.getSubSid()
                                + " mUid = " + event.getUid() + " mRoler = " + rolerItem.getRoler());
                        loginUserPowerInfo.channelRolerMap.put(rolerItem.getSubSid(),
                                rolerItem.getRoler());
                    }
                    // Permissions are fetched only when the user is an admin on the current
                    // sub-channel.
                    if (loginUserPowerInfo.isChannelAdmin(currentChannelInfo.topSid, currentChannelInfo.subSid)) {
                        //当前用户是频道主播或内部人员，获取权限值
                        reqUserPermissions2(currentChannelInfo.topSid, LoginUtil.getUid());
                    }
                    // The last argument is true here and false in the member-update handler.
                    notifyClients(IChannelLinkClient.class, "onChannelCurrentLoginRolers",
                            currentChannelInfo, loginUserPowerInfo, true);
                }


            }
        }, Functions.acwc);

        /**
         * 频道角色权限更新
         */
        LiveCfzHolder.getLiveCfz().register(UpdateChannelMemberEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<UpdateChannelMemberEvent>() {
            @Override
            public void accept(@NonNull UpdateChannelMemberEvent event) {
                if (event.getTopSid() == currentChannelInfo.topSid) {
                    YLog.info("ChannelLinkCoreImp", "onUpdateChanelMember currentChannelInfo.subSid = " + currentChannelInfo.subSid
                            + " mSubSid = " + event.getSubSid() + " otherUid = " + event.getUid() + " mRoler = " + event.getUid());
                    //如果是自己，更新当前用户的频道角色
                    final long authCore = event.getUid();
                    if (LoginUtil.isLogined() && authCore == LoginUtil.getUid()) {
                        YLog.info("ChannelLinkCoreImp", "onUpdateChanelMember mSubSid = " + event.getSubSid() + " authCore = " + authCore +
                                " mRoler = " + event.getRole());
                        loginUserPowerInfo.topSid = event.getTopSid();
                        loginUserPowerInfo.channelRolerMap.put(event.getSubSid(),
                                event.getRole());
                        if (loginUserPowerInfo.isChannelAdmin(currentChannelInfo.topSid, currentChannelInfo.subSid)) {
                            //当前用户是频道主播或内部人员，获取权限值
                            reqUserPermissions2(currentChannelInfo.topSid, LoginUtil.getUid());
                        }
                        notifyClients(IChannelLinkClient.class, "onChannelCurrentLoginRolers",
                                currentChannelInfo, loginUserPowerInfo, false);
                    }
                    // Role thresholds work as follows. Below 150, the user is dropped from both
                    // the admin list and the map. From 150 up, the uid always joins
                    // channelAdminList, but a role below 200 reaches channelAdminMap only as
                    // channelOrderType allows (see the returns below).
                    if (event.getRole() < 150) {
                        //移除管理员角色
                        if (adminListInfo.channelAdminList.contains(event.getUid())) {
                            adminListInfo.channelAdminList.remove(Long.valueOf(event.getUid()));
                        }
                        //角色低于150的话就需要移除管理员信息
                        if (adminListInfo.channelAdminMap.indexOfKey(event.getUid()) >= 0) {
                            // The entry is updated before it leaves the map so the notice carries
                            // both preRole and the new role. The notice is sent only when name and
                            // gender were already known.
                            AdminInfo adminInfo = adminListInfo.channelAdminMap.get(event.getUid());
                            adminInfo.preRole = adminInfo.role;
                            adminInfo.role = event.getRole();
                            adminInfo.isChange = true;
                            YLog.info("ChannelLinkCoreImp", "onUpdateChanelMember adminInfo " + adminInfo);
                            adminListInfo.channelAdminMap.remove(event.getUid());
                            if (adminInfo.updateRoleNameAndGender && adminInfo.isChange) {
                                notifyClients(IChannelLinkClient.class,
                                        "onChannelRolesChange", event.getUid(), adminInfo, false);
                            }
                        }
                    } else {//用户被设为管理员
                        //添加管理员角色
                        if (!adminListInfo.channelAdminList.contains(event.getUid())) {
                            adminListInfo.channelAdminList.add(event.getUid());
                        }
                        //按频道排序类型过滤角色低于200的管理员
                        if (event.getRole() < 200 && currentChannelInfo.channelOrderType() == 0) {
                            // With order type 0, admins below 200 stay in the list only and never
                            // enter the map. The return skips the rest of this handler.
                            return;
                        }
                        // With order type 1, a role below 200 counts only if it is granted on the
                        // current sub-channel. For example, role 175 on subSid 10 while the user
                        // is in subSid 20 stops here, after the uid was already added to the list.
                        if (event.getRole() < 200 && currentChannelInfo.channelOrderType() == 1 && event.getSubSid() != currentChannelInfo.subSid) {
                            return;
                        }
                        // With order type 2 the rule is reversed: a role below 200 granted on the
                        // current sub-channel itself is not shown.
                        if (event.getRole() < 200 && currentChannelInfo.channelOrderType() == 2 && event.getSubSid() == currentChannelInfo.subSid) {
                            return;
                        }
                        //添加管理员信息到map中，根据uid
                        AdminInfo adminInfo;
                        //判断是否该用户是否已经存在于管理员map，如果存在的画，就获取这个用户
                        if (adminListInfo.channelAdminMap.indexOfKey(event.getUid()) >= 0) {
                            adminInfo = adminListInfo.channelAdminMap.get(event.getUid());
                        } else {
                            //新new个用户信息
                            adminInfo = new AdminInfo();
                        }
                        adminInfo.uid = event.getUid();
                        //如果本身用户信息有更新，在更新后的信息如果不同，才继续执行后面的更新
                        if (adminInfo.role != event.getRole()) {
                            // An unchanged role does nothing, so repeated pushes do not send the
                            // notice again.
                            YLog.info("ChannelLinkCoreImp", "onUpdateChanelMember adminInfo " + adminInfo);
                            // updateRoleNameAndGender means name and gender are already known, so
                            // the change is announced at once. isUpgrade compares the old and new
                            // role; for example, 175 to 200 is an upgrade.
                            if (adminInfo.updateRoleNameAndGender) {
                                boolean isUpgrade = adminInfo.role < event.getRole();
                                adminInfo.preRole = adminInfo.role;
                                adminInfo.role = event.getRole();
                                adminInfo.isChange = false;
                                adminListInfo.channelAdminMap.put(event.getUid(), adminInfo);
                                notifyClients(IChannelLinkClient.class, "onChannelRolesChange",
                                        event.getUid(), adminInfo, isUpgrade);
                            } else {
                                ChannelUserInfo userInfo = getChannelUserInfo(event.getUid());
                                //本地已有用户名时直接更新，否则先更新权限再去获取用户信息
                                if (userInfo != null && !TextUtils.isEmpty(userInfo.name)) {
                                    boolean isUpgrade = adminInfo.role < event.getRole();//查看内存中进入时的角色和ets中更新后的角色信息进行比较
                                    adminInfo.preRole = adminInfo.role;
                                    adminInfo.role = event.getRole();
                                    adminInfo.userName = userInfo.name;
                                    adminInfo.gender = userInfo.gender;
                                    adminInfo.updateRoleNameAndGender = true;
                                    adminInfo.isChange = false;
                                    adminListInfo.channelAdminMap.put(event.getUid(), adminInfo);
                                    notifyClients(IChannelLinkClient.class, "onChannelRolesChange",
                                            event.getUid(), adminInfo, isUpgrade);
                                } else {
                                    // With no name yet, the role is stored with preRole 0 and
                                    // isChange true. The announcement is left to the UserInfoEvent
                                    // handler once requestChannelUserInfo answers, and there
                                    // preRole 0 is replaced by the fetched role.
                                    adminInfo.role = event.getRole();
                                    adminInfo.preRole = 0;
                                    adminInfo.updateRoleNameAndGender = false;
                                    adminInfo.isChange = true;
                                    adminListInfo.channelAdminMap.put(event.getUid(), adminInfo);
                                    requestChannelUserInfo(event.getUid());
                                }
                            }
                        }
                    }


                }
            }
        }, Functions.acwc);


        /**
         * 用户更新角色信息
         */
        LiveCfzHolder.getLiveCfz().register(PushChannelAdminEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<PushChannelAdminEvent>() {
            @Override
            public void accept(@NonNull PushChannelAdminEvent event) {
                try {
                    List<UserInfoItem> userInfoItems = event.getItems();
                    for (UserInfoItem userInfo : userInfoItems) {
                        final long uid = userInfo.getUid();
                        // Gender -1 or an empty name means the push lacked that field. The code
                        // below then falls back to the cached ChannelUserInfo or triggers a fetch.
                        // The name bytes are decoded with the platform default charset.
                        int gender = userInfo.readInt(3);
                        byte[] bytes_name = userInfo.readBytes(100);
                        String userName = new String(bytes_name);
                        //新角色的权限列表
                        TreeMap<Long, Integer> currentRolers = event.getMap().get(uid);
                        //依次按子频道、父频道、顶级频道取角色
                        int currentNewRole = 0;
                        // Roles are looked up on the sub-channel first, then the parent, then the
                        // top channel. A user with no role map at all is skipped. A user whose map
                        // has none of these three keys gets role 0 and is handled as a removed
                        // admin.
                        if (currentRolers != null && currentRolers.size() > 0) {
                            if (currentRolers.containsKey(currentChannelInfo.subSid)) {
                                currentNewRole = currentRolers.get(currentChannelInfo.subSid);
                            } else if (currentRolers.containsKey(currentChannelInfo.parentSid)) {
                                currentNewRole = currentRolers.get(currentChannelInfo.parentSid);
                            } else if (currentRolers.containsKey(currentChannelInfo.topSid)) {
                                currentNewRole = currentRolers.get(currentChannelInfo.topSid);
                            }
                        } else {
                            continue;
                        }
                        //角色低于150的话移除管理员
                        if (currentNewRole < 150) {
                            if (adminListInfo.channelAdminMap.indexOfKey(uid) >= 0) {
                                adminListInfo.channelAdminMap.remove(uid);
                            }
                            //移除list
                            if (adminListInfo.channelAdminList.contains(uid)) {
                                adminListInfo.channelAdminList.remove(new Long(uid));
                            }
                            continue;
                        } else {
                            //添加管理员角色
                            if (!adminListInfo.channelAdminList.contains(uid)) {
                                adminListInfo.channelAdminList.add(uid);
                            }
                            // Under order type 2, a role below 200 that is held only on the
                            // current sub-channel, and not on its parent, is kept out of the map.
                            // The return ends the whole handler, so later items and the
                            // removed-uid pass below are skipped for this event.
                            if (!(currentNewRole >= 200) && currentChannelInfo.channelOrderType() == 2 && currentRolers.containsKey(currentChannelInfo.subSid)
                                    && !currentRolers.containsKey(currentChannelInfo.parentSid)) {
                                adminListInfo.channelAdminMap.remove(uid);
                                return;
                            }
                            //添加管理员信息到map中，根据uid
                            AdminInfo adminInfo;
                            //判断是否该管理员已经存在，如果存在的画，就获取这个用户
                            if (adminListInfo.channelAdminMap.indexOfKey(uid) >= 0) {
                                adminInfo = adminListInfo.channelAdminMap.get(uid);
                            } else {
                                //新new个用户信息
                                adminInfo = new AdminInfo();
                            }
                            //如果本身用户信息有更新，在更新后的信息如果不同，才继续执行后面的更新
                            if (adminInfo.role != currentNewRole) {
                                adminInfo.role = currentNewRole;
                                adminInfo.uid = uid;
                                boolean needGetUserInfo = false;
                                // Gender -1 marks an entry that has never had a gender.
                                if (adminInfo.gender == -1) {//第一次管理员更新用户信息
                                    if (gender == -1) {//如果返回的gender数据有问题，再次去取本地存储的性别
                                        ChannelUserInfo userInfo1 = getChannelUserInfo(uid);
                                        if (userInfo1 != null) {
                                            adminInfo.gender = userInfo1.gender;
                                        } else {
                                            needGetUserInfo = true;
                                        }
                                    } else {
                                        adminInfo.gender = gender;
                                    }
                                }
                                //第一次管理员更新用户信息
                                if (TextUtils.isEmpty(adminInfo.userName)) {
                                    if (TextUtils.isEmpty(userName)) {//如果返回的userName数据有问题，再次去取本地存储userName
                                        ChannelUserInfo userInfo1 = getChannelUserInfo(uid);
                                        if (userInfo1 != null && !TextUtils.isEmpty(userInfo1.name)) {
                                            adminInfo.userName = userInfo1.name;
                                        } else {
                                            needGetUserInfo = true;
                                        }
                                    } else {
                                        adminInfo.userName = userName;
                                    }
                                }
                                //如果有gender和name信息，就设置标志位为true，下次操作就不需要再更新用户信息
                                if (!TextUtils.isEmpty(adminInfo.userName) && adminInfo.gender != -1) {
                                    // Once both name and gender are known, this flag lets later
                                    // role updates be announced at once without a fetch.
                                    adminInfo.updateRoleNameAndGender = true;
                                }
                                adminInfo.isChange = false;
                                adminListInfo.channelAdminMap.put(uid, adminInfo);
                                // Roles of 200 and up that already have a name and gender need no
                                // fetch. Any role from 150 to 199 is always followed by
                                // requestChannelUserInfo.
                                if (currentNewRole >= 200 && (!needGetUserInfo || adminInfo.updateRoleNameAndGender)) {
                                    continue;
                                }
                                requestChannelUserInfo(uid);
                                continue;
                            } else {
                                if (!YLog.isRelease()) {
                                    YLog.verbose("ChannelLinkCoreImp", "onPushChannelAdmin update return");
                                }
                                // An unchanged role also returns from the handler, which likewise
                                // skips later items and the removed-uid pass.
                                return;
                            }
                        }
                    }
                    //查看是否有删除的管理员数据，有就移除
                    List<Long> removeAdminId = event.getRemovedUids();
                    // Removed uids are dropped from both the map and the list. This pass runs only
                    // when the loop above finishes without returning.
                    for (long uid : removeAdminId) {
                        if (adminListInfo.channelAdminMap.indexOfKey(uid) >= 0) {
                            adminListInfo.channelAdminMap.remove(uid);
                        }
                        if (adminListInfo.channelAdminList.contains(uid)) {
                            adminListInfo.channelAdminList.remove(new Long(uid));
                        }
                    }
                } catch (Throwable e) {
                    YLog.error(this, e);
                }
            }
        }, Functions.acwc);

        /**
         *子频道管理员列表
         */
        LiveCfzHolder.getLiveCfz().register(SubChannelAdminListEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<SubChannelAdminListEvent>() {
            @Override
            public void accept(@NonNull SubChannelAdminListEvent event) {
                try {
                    YLog.info("ChannelLinkCoreImp", "onSubChAdminList topSid = " + event.getTopSid() + " et.admin = " +
                            event.getAdminMap().size());
                    // Only the current sub-channel's admin array is used, and only for the current
                    // top channel. An empty map or a missing entry leaves adminListInfo untouched
                    // and isReqSuccess unchanged.
                    if (event.getAdminMap().size() > 0 && event.getTopSid() == currentChannelInfo.topSid) {
                        long[] adminList = event.getAdminMap().get(currentChannelInfo.subSid);
                        if (adminList != null) {
                            YLog.info("ChannelLinkCoreImp", "onSubChAdminList topSid = " + event.getTopSid() +
                                    " subsid = " + currentChannelInfo.subSid + "  adminList = " + adminList.length);
                            adminListInfo.isReqSuccess = true;
                            List<Long> faileLongs = new ArrayList<Long>();
                            for (long uid : adminList) {
                                // Existing map entries are kept as they are. A new entry is filled
                                // from the user cache when possible; otherwise it is added bare
                                // and fetched in one batch after the loop.
                                if (adminListInfo.channelAdminMap.indexOfKey(uid) < 0) {
                                    ChannelUserInfo channelUserInfo = getChannelUserInfo(uid);
                                    AdminInfo adminInfo = new AdminInfo();
                                    adminInfo.uid = uid;
                                    adminInfo.isChange = false;
                                    if (channelUserInfo != null) {
                                        // The uid is replaced with the cached userId when the user
                                        // is known.
                                        adminInfo.uid = channelUserInfo.userId;
                                        adminInfo.gender = channelUserInfo.gender;
                                        adminInfo.userName = channelUserInfo.name;
                                        adminInfo.updateRoleNameAndGender = true;
                                        adminInfo.role = channelUserInfo.channelRolerMap.get(currentChannelInfo.subSid);
                                        adminListInfo.channelAdminMap.put(uid, adminInfo);
                                    } else {//查无个人信息
                                        faileLongs.add(uid);
                                        adminListInfo.channelAdminMap.put(uid, adminInfo);
                                    }
                                }
                                if (!adminListInfo.channelAdminList.contains(uid)) {
                                    adminListInfo.channelAdminList.add(uid);
                                }
                            }
                            // This is called even when every admin was found in the cache and the
                            // list is empty.
                            requestChannelUserInfos(faileLongs);
                        }
                    }
                } catch (Throwable e) {
                    YLog.error(this, e);
                }
            }
        }, Functions.acwc);

        /**
         * 麦上用户更新
         */
        LiveCfzHolder.getLiveCfz().register(MaixuEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<MaixuEvent>() {
            @Override
            public void accept(@NonNull MaixuEvent event) {
                if (!YLog.isDebug()) {
                    YLog.debug("ChannelLinkCoreImp", "LiveRxBus subscribe eventArgs:" + event.getTopSid() + "  " + event.getType());
                }
                // Events for another top channel are logged and ignored.
                if (event.getTopSid() == currentChannelInfo.topSid) {
                    // Each type code is paired with an event subclass and cast to it. A code sent
                    // with the wrong subclass throws, and only the branches wrapped in try/catch
                    // log the error instead.
                    if (event.getType() == 5) {
                        MicDisableEvent micDisableEvent = (MicDisableEvent) event;
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicDisable]" + " maixu disable admin " + micDisableEvent.getAdmin() + " isDisable " +
                                micDisableEvent.isDisable());
                        currentChannelInfo.isDisableMic = micDisableEvent.isDisable();
                        notifyClients(IChannelMicStateClient.class, "channelMicStateDisable",
                                currentChannelInfo, currentChannelInfo.isDisableMic, micDisableEvent.getAdmin());
                    } else if (event.getType() == 7) {
                        MicDoubleTimeEvent micDoubleTimeEvent = (MicDoubleTimeEvent) event;
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicDoubleTime]" + " chorus invitation reply from uid=" + micDoubleTimeEvent.getUid() +
                                " time=" + micDoubleTimeEvent.getTime() + " admin_uid = " + micDoubleTimeEvent.getAdmin());
                        // The time is stored per uid in micIndexMap and restarts the top-mic
                        // interval clock.
                        micIndexMap.put(micDoubleTimeEvent.getUid(), getLongFromInt(micDoubleTimeEvent.getTime()));
                        startInTopMicIntervalClock(getLongFromInt(micDoubleTimeEvent.getTime()));
                        notifyClients(IChannelMicStateClient.class, "channelMicStateMicTurn",
                                currentChannelInfo, micDoubleTimeEvent.getUid(), getLongFromInt(micDoubleTimeEvent.getTime()));
                    } else if (event.getType() == 12) {
                        MicMuteEvent micMuteEvent = (MicMuteEvent) event;
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicMute]" + " maixu mute admin " + micMuteEvent.getAdmin() + " ismute " +
                                micMuteEvent.isMute() + " time = " + micMuteEvent.getTime());
                        currentChannelInfo.isControlMic = micMuteEvent.isMute();
                        // Lifting mic control gives the admin's uid a turn with the event's time.
                        // Setting it closes the local mic.
                        if (!micMuteEvent.isMute()) {
                            micIndexMap.put(micMuteEvent.getAdmin(), getLongFromInt(micMuteEvent.getTime()));
                            notifyClients(IChannelMicStateClient.class, "channelMicStateMicTurn",
                                    currentChannelInfo, micMuteEvent.getAdmin(), getLongFromInt(micMuteEvent.getTime()));
                        } else {
                            adminCloseMic();
                        }
                        notifyClients(IChannelMicStateClient.class, "channelMicStateControlMic",
                                currentChannelInfo, micMuteEvent.isMute(), getLongFromInt(micMuteEvent.getTime()),
                                micMuteEvent.getAdmin());
                        
                        // While the mic is controlled, the interval task is removed; otherwise the
                        // clock restarts from the event's time.
                        if (currentChannelInfo.isControlMic) {
                            mainHandler.removeCallbacks(inTopMicIntervalTask);
                        } else {
                            startInTopMicIntervalClock(getLongFromInt(micMuteEvent.getTime()));
                        }
                    } else if (event.getType() == 17) {
                        MicMutiInviteEvent micMutiInviteEvent = (MicMutiInviteEvent) event;
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicMutiInvite]" + " chorus invitation from uid=" +
                                micMutiInviteEvent.getUid());
                        notifyClients(IChannelMicStateClient.class, "channelMicMutiInvite",
                                currentChannelInfo, micMutiInviteEvent.getUid());
                    } else if (event.getType() == 18) {
                        MicReplyMutiInviteEvent micReplyMutiInviteEvent = (MicReplyMutiInviteEvent) event;
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicReplyMutiInvi]" + " chorus invitation reply from uid=" + micReplyMutiInviteEvent.getUid() +
                                " accept=" + micReplyMutiInviteEvent.isAccept());
                        isMutiInviteAccepted = micReplyMutiInviteEvent.isAccept();
                        notifyClients(IChannelMicStateClient.class, "channelMicMutiReplyMutiInvi",
                                currentChannelInfo, micReplyMutiInviteEvent.getUid(), isMutiInviteAccepted);
                    } else if (event.getType() == 19) {
                        // Type 19 only refreshes the multi-mic list from MicInfo.of(2, …) and the
                        // user's own membership in it.
                        MicInfo multiMicInfo = MicInfo.of(2, event.getTopSid());
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[SessMutiMicInfo]" + " maixu SessMutiMicInfo.uids.size = " + multiMicInfo.getUids().size());
                        micMutiList.clear();
                        // When there are any multi-mic uids, the queue's top uid (channelSidList
                        // index 0) is added too. If the logged-in user is not among them, the
                        // invite state is cleared and the mic is closed.
                        if (multiMicInfo.getUids().size() > 0) {
                            if (channelSidList.size() > 0) {
                                //连麦的主播加进去
                                micMutiList.put(channelSidList.get(0), channelSidList.get(0));
                            }
                            for (long micUid : multiMicInfo.getUids()) {
                                micMutiList.put(micUid, micUid);
                            }
                            if (multiMicInfo.getUids().contains(LoginUtil.getUid())) {
                                isInMutiMic = true;
                            } else {
                                isInMutiMic = false;
                                isMutiInviteAccepted = false;
                                adminCloseMic();
                            }
                            notifyClients(IChannelMicStateClient.class, "channelMicStateisMuti",
                                    currentChannelInfo, LoginUtil.getUid(), isInMutiMic);
                        } else {
                            isInMutiMic = false;
                            isMutiInviteAccepted = false;
                            adminCloseMic();
                            notifyClients(IChannelMicStateClient.class, "channelMicStateisMuti",
                                    currentChannelInfo, LoginUtil.getUid(), isInMutiMic);
                        }
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[channelMicStateisMutiList]" + " micMutiList.size = " + micMutiList.size());
                        notifyClients(IChannelMicStateClient.class, "channelMicStateisMutiList",
                                currentChannelInfo, micMutiList);
                    } else if (event.getType() == 21) {
                        // Type 21 rebuilds the queue from MicInfo.of(1, …) and announces the new
                        // top unless mic control is on. It then refreshes the multi-mic list the
                        // same way type 19 does.
                        long oldTopMicUid = 0;
                        if (channelSidList.size() > 0) {
                            oldTopMicUid = channelSidList.get(0);
                        }
                        MicTopMutiLeaveEvent micTopMutiLeaveEvent = (MicTopMutiLeaveEvent) event;
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicTopMutiMicLeave]" + " chorus failed due to over limit first=" + micTopMutiLeaveEvent.getFirst());
                        MicInfo micInfo = MicInfo.of(1, event.getTopSid());
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[SessMicInfo]" + " maixu SessMicInfo.uids.size = " + micInfo.getUids().size() + " time =" + micInfo.getTime());
                        channelSidList.clear();
                        for (Long uid : micInfo.getUids()) {
                            channelSidList.add(uid);
                        }
                        if (channelSidList.size() > 0 && !currentChannelInfo.isControlMic) {
                            micIndexMap.put(channelSidList.get(0), getLongFromInt(micInfo.getTime()));
                            notifyClients(IChannelMicStateClient.class, "channelMicStateMicTurn",
                                    currentChannelInfo, channelSidList.get(0), getLongFromInt(micInfo.getTime()));
                            startInTopMicIntervalClock(getLongFromInt(micInfo.getTime()));
                        }
                        long newTopMicUid = 0;
                        if (channelSidList.size() > 0) {
                            newTopMicUid = channelSidList.get(0);
                        }
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[updateCurrentChannelMicQueue]=>" + " micList.size() = " + channelSidList.size() +
                                " oldTopMicUid = " + oldTopMicUid + " newTopMicUid =" + newTopMicUid);
                        // The top change compares the first uids, using 0 for an empty queue. For
                        // example, [5, 7] becoming [7] gives old 5, new 7, changed.
                        boolean isTopMicChange = oldTopMicUid != newTopMicUid;
                        notifyClients(IChannelLinkClient.class, "updateCurrentChannelMicQueue", channelSidList,
                                oldTopMicUid, newTopMicUid, isTopMicChange);
                        MicInfo multiMicInfo = MicInfo.of(2, event.getTopSid());
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[SessMutiMicInfo]" + " maixu SessMutiMicInfo.uids.size = " + multiMicInfo.getUids().size());
                        micMutiList.clear();
                        if (multiMicInfo.getUids().size() > 0) {
                            if (channelSidList.size() > 0) {
                                //连麦的主播加进去
                                micMutiList.put(channelSidList.get(0), channelSidList.get(0));
                            }
                            for (long micUid : multiMicInfo.getUids()) {
                                micMutiList.put(micUid, micUid);
                            }
                            if (multiMicInfo.getUids().contains(LoginUtil.getUid())) {
                                isInMutiMic = true;
                            } else {
                                isInMutiMic = false;
                                isMutiInviteAccepted = false;
                                adminCloseMic();
                            }
                            notifyClients(IChannelMicStateClient.class, "channelMicStateisMuti",
                                    currentChannelInfo, LoginUtil.getUid(), isInMutiMic);
                        } else {
                            isMutiInviteAccepted = false;
                            isInMutiMic = false;
                            adminCloseMic();
                            notifyClients(IChannelMicStateClient.class, "channelMicStateisMuti",
                                    currentChannelInfo, LoginUtil.getUid(), isInMutiMic);
                        }
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[channelMicStateisMutiList]" + " micMutiList.size = " + micMutiList.size());
                        notifyClients(IChannelMicStateClient.class, "channelMicStateisMutiList",
                                currentChannelInfo, micMutiList);
                    } else if (event.getType() == 13) {
                        //mic_clear
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[MIC_CLEAR]" + " maixu clear");
                        // The top uid is read before the queue is emptied, so the notice reports
                        // the old top changing to 0.
                        long oldTopMicUid = 0;
                        if (channelSidList.size() > 0) {
                            oldTopMicUid = channelSidList.get(0);
                        }
                        channelSidList.clear();
                        micMutiList.clear();
                        micIndexMap.clear();
                        isInMutiMic = false;
                        isMutiInviteAccepted = false;
                        resetMicCountdown();
                        stopInTopMicIntervalClock();
                        adminCloseMic();
                        notifyClients(IChannelMicStateClient.class, "channelMicStateisClear",
                                currentChannelInfo);
                        long newTopMicUid = 0;
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[updateCurrentChannelMicQueue]=>" + " micList.size() = " + channelSidList.size() +
                                " oldTopMicUid = " + oldTopMicUid + " newTopMicUid =" + newTopMicUid);
                        boolean isTopMicChange = oldTopMicUid != newTopMicUid;
                        notifyClients(IChannelLinkClient.class, "updateCurrentChannelMicQueue", channelSidList,
                                oldTopMicUid, newTopMicUid, isTopMicChange);
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[channelMicStateisMutiList]" + " micMutiList.size = " + micMutiList.size());
                        notifyClients(IChannelMicStateClient.class, "channelMicStateisMutiList",
                                currentChannelInfo, micMutiList);
                    } else {
                        // All other types first rebuild the queue from MicInfo.of(1, …), then
                        // handle their own case, then send the queue notice and the multi-mic
                        // notices in that order.
                        int micStartPoint = 1;
                        MicInfo micInfo = MicInfo.of(micStartPoint, event.getTopSid());
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[SessMicInfo]" + " maixu SessMicInfo.uids.size = " + micInfo.getUids().size() + " micList.size() = " +
                                channelSidList.size() + " time =" + micInfo.getTime());
                        long oldTopMicUid = 0;
                        if (channelSidList.size() > 0) {
                            oldTopMicUid = channelSidList.get(0);
                        }
                        channelSidList.clear();
                        for (Long uid : micInfo.getUids()) {
                            channelSidList.add(uid);
                        }
                        long newTopMicUid = 0;
                        if (channelSidList.size() > 0) {
                            newTopMicUid = channelSidList.get(0);
                        }
                        if (event.getType() == 20) {
                            MicOverMutiLimitEvent micOverMutiLimitEvent = (MicOverMutiLimitEvent) event;
                            YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicOverMutiMicLimit]" + " chorus failed due to over limit first = " +
                                    micOverMutiLimitEvent.getFirst());
                        } else if (event.getType() == 8) {
                            MicTurnEvent micTurnEvent = (MicTurnEvent) event;
                            YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicTurn]" + " maixu mic turn uid = " + micTurnEvent.getUid() + " time = " +
                                    micTurnEvent.getTime());
                            // Turns are not announced while the mic is controlled.
                            if (!currentChannelInfo.isControlMic) {
                                micIndexMap.put(micTurnEvent.getUid(), getLongFromInt(micTurnEvent.getTime()));
                                startInTopMicIntervalClock(getLongFromInt(micTurnEvent.getTime()));
                                notifyClients(IChannelMicStateClient.class, "channelMicStateMicTurn",
                                        currentChannelInfo, micTurnEvent.getUid(), getLongFromInt(micTurnEvent.getTime()));
                            }
                        } else if (event.getType() == 9) {
                            MicTimeoutEvent micTimeoutEvent = (MicTimeoutEvent) event;
                            YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[MIC_TIMEOUT]" + " maixu mic Timeout uid = " + micTimeoutEvent.getUid());
                            if (LoginUtil.isLogined() && micTimeoutEvent.getUid() == (LoginUtil.getUid())) {
                                notifyClients(IChannelMicStateClient.class, "channelMicStateTimeOut",
                                        currentChannelInfo, micTimeoutEvent.getUid(), true);
                            } else {
                                notifyClients(IChannelMicStateClient.class, "channelMicStateTimeOut",
                                        currentChannelInfo, micTimeoutEvent.getUid(), false);
                            }
                        } else if (event.getType() == 4) {
                            YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[MIC_SYNC]" + " maixu micList.size = " + channelSidList.size() + " time =" + micInfo.getTime());
                            if (channelSidList.size() > 0 && !currentChannelInfo.isControlMic) {
                                micIndexMap.put(channelSidList.get(0), getLongFromInt(micInfo.getTime()));
                                notifyClients(IChannelMicStateClient.class, "channelMicStateMicTurn",
                                        currentChannelInfo, channelSidList.get(0), getLongFromInt(micInfo.getTime()));
                                startInTopMicIntervalClock(getLongFromInt(micInfo.getTime()));
                            }
                        } else if (event.getType() == 11) {
                            try {
                                MicDragEvent micDragEvent = (MicDragEvent) event;
                                YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[MIC_DRAG]" + " maixu mic.uid = " + micDragEvent.getUid() + " LoginUserId =" + LoginUtil.getUid());
                                // Only drags involving the logged-in user are passed on. The
                                // countdown starts only for the user being dragged, not for the
                                // target.
                                if (LoginUtil.isLogined() && (micDragEvent.getUid() == LoginUtil.getUid() || micDragEvent.getTargetUid() == LoginUtil.getUid())) {
                                    if (micDragEvent.getUid() == LoginUtil.getUid()) {
                                        startMicCountdown();
                                    }
                                    notifyClients(IChannelMicStateClient.class, "channelMicStateDragAddMic", currentChannelInfo,
                                            micDragEvent.getUid(), micDragEvent.getTargetUid());
                                }
                            } catch (Throwable e) {
                                YLog.error(this, e);
                            }
                        } else if (event.getType() == 2) {
                            try {
                                MicAddEvent micAddEvent = (MicAddEvent) event;
                                YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[MIC_ADD]" + " maixu mic.uid = " + micAddEvent.getUid());
                                if (LoginUtil.isLogined() && micAddEvent.getUid() == LoginUtil.getUid()) {
                                    startMicCountdown();
                                    notifyClients(IChannelMicStateClient.class, "channelMicStateFirstAddMic", currentChannelInfo, micAddEvent.getUid());
                                }
                            } catch (Throwable e) {
                                YLog.error(this, e);
                            }
                        } else if (event.getType() == 3) {
                            try {
                                MicAddBatchEvent micAddBatchEvent = (MicAddBatchEvent) event;
                                YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[MIC_ADDBATCH]" + " maixu = mic.uid" + micAddBatchEvent.getUids());
                                if (LoginUtil.isLogined() && micAddBatchEvent.getUids().size() > 0 && micAddBatchEvent.getUids().contains(LoginUtil.getUid())) {
                                    startMicCountdown();
                                    notifyClients(IChannelMicStateClient.class, "channelMicStateFirstAddMic", currentChannelInfo, LoginUtil.getUid());
                                }
                            } catch (Throwable e) {
                                YLog.error(this, e);
                            }
                        } else if (event.getType() == 10) {
                            try {
                                MicLeaveEvent micLeaveEvent = (MicLeaveEvent) event;
                                YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[MIC_LEAVE]" + " maixu  mic.uid" + micLeaveEvent.getUids());
                                if (LoginUtil.isLogined() && micLeaveEvent.getUids().size() > 0 && micLeaveEvent.getUids().contains(LoginUtil.getUid())) {
                                    resetMicCountdown();
                                    notifyClients(IChannelMicStateClient.class, "channelMicStateisLeave",
                                            currentChannelInfo);
                                    adminCloseMic();
                                }
                            } catch (Throwable e) {
                                YLog.error(this, e);
                            }
                        } else if (event.getType() == 6) {
                            try {
                                MicKickEvent micKickEvent = (MicKickEvent) event;
                                YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicKick]" + " maixu  mic.uid = " + micKickEvent.getUid() + " admin_uid = " + micKickEvent.getAdmin());
                                // The logged-in user is affected both as the kicked user and as
                                // the admin doing the kick.
                                if (LoginUtil.isLogined() && (micKickEvent.getUid() == LoginUtil.getUid() || micKickEvent.getAdmin() == LoginUtil.getUid())) {
                                    resetMicCountdown();
                                    notifyClients(IChannelMicStateClient.class, "channelMicStateMicKickLeave",
                                            currentChannelInfo, micKickEvent.getAdmin());
                                    adminCloseMic();
                                }
                            } catch (Throwable e) {
                                YLog.error(this, e);
                            }
                        } else if (event.getType() == 23) {
                            try {
                                MicOperaFailedEvent micOperaFailedEvent = (MicOperaFailedEvent) event;
                                YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicOperaFailed]" + " maixu mic.res = " + micOperaFailedEvent.getRes() + " cmd = " + micOperaFailedEvent.getCmd());
                                // Failures are reported only for cmd 2, and only while the
                                // logged-in user is not in the queue.
                                if (LoginUtil.isLogined() && !channelSidList.contains(LoginUtil.getUid())) {
                                    if (micOperaFailedEvent.getCmd() == 2) {
                                        notifyClients(IChannelMicStateClient.class, "channelMicaddMicOperaFailed",
                                                currentChannelInfo, micOperaFailedEvent.getRes(), micOperaFailedEvent.getCmd());
                                    }
                                }
                            } catch (Throwable e) {
                                YLog.error(this, e);
                            }
                        }
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[updateCurrentChannelMicQueue]=>" + " micList.size() = " + channelSidList.size() +
                                " oldTopMicUid = " + oldTopMicUid + " newTopMicUid =" + newTopMicUid);
                        boolean isTopMicChange = oldTopMicUid != newTopMicUid;
                        notifyClients(IChannelLinkClient.class, "updateCurrentChannelMicQueue", channelSidList,
                                oldTopMicUid, newTopMicUid, isTopMicChange);
                        MicInfo multiMicInfo = MicInfo.of(2, event.getTopSid());
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[SessMutiMicInfo]" + " maixu SessMutiMicInfo.uids.size = " + multiMicInfo.getUids().size());
                        micMutiList.clear();
                        if (multiMicInfo.getUids().size() > 0) {
                            if (channelSidList.size() > 0) {
                                //连麦的主播加进去
                                micMutiList.put(channelSidList.get(0), channelSidList.get(0));
                            }
                            for (long micUid : multiMicInfo.getUids()) {
                                micMutiList.put(micUid, micUid);
                            }
                            if (multiMicInfo.getUids().contains(LoginUtil.getUid())) {
                                isInMutiMic = true;
                            } else {
                                isInMutiMic = false;
                                isMutiInviteAccepted = false;
                                adminCloseMic();
                            }
                            notifyClients(IChannelMicStateClient.class, "channelMicStateisMuti",
                                    currentChannelInfo, LoginUtil.getUid(), isInMutiMic);
                        } else {
                            isInMutiMic = false;
                            isMutiInviteAccepted = false;
                            adminCloseMic();
                            notifyClients(IChannelMicStateClient.class, "channelMicStateisMuti",
                                    currentChannelInfo, LoginUtil.getUid(), isInMutiMic);
                        }
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[channelMicStateisMutiList]" + " micMutiList.size = " + micMutiList.size());
                        notifyClients(IChannelMicStateClient.class, "channelMicStateisMutiList",
                                currentChannelInfo, micMutiList);
                    }
                } else {
                    YLog.error("ChannelLinkCoreImp", "onUpdateMaixu not in same channel, et.channel_id = " + event.getTopSid() +
                            ", topSid = " + currentChannelInfo.topSid);
                }
            }
        }, Functions.acwc);


        /**
         * 频道中的用户详细信息
         */
        LiveCfzHolder.getLiveCfz().register(UserInfoEvent.class).acew(AndroidSchedulers.mainThread()).
                achu(new Consumer<UserInfoEvent>() {
                    @Override
                    public void accept(@NonNull final UserInfoEvent userInfoEvent) {
                        TaskScheduler.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                YLog.info("ChannelLinkCoreImp", "onUInfo uinfos.size = " + userInfoEvent.getUinfos().size());
                                // An empty list sends nothing.
                                if (userInfoEvent.getUinfos().size() > 0) {
                                    //返回用户信息
                                    List<ChannelUserInfo> userInfos = new ArrayList<ChannelUserInfo>();
                                    for (UserInfoItem userInfoItem : userInfoEvent.getUinfos()) {
                                        final ChannelUserInfo channelUserInfo = new ChannelUserInfo();
                                        // The same field keys are read here and in the page
                                        // handler below, so keep the two in step.
                                        channelUserInfo.userId = getLongFromInt(userInfoItem.readInt(1));
                                        channelUserInfo.name = new String(userInfoItem.readBytes(100));
                                        channelUserInfo.gender = userInfoItem.readInt(3);
                                        channelUserInfo.sign = new String(userInfoItem.readBytes(101));
                                        List<RolerItem> rolerItemList = UserInfoParser.parse(userInfoItem).getRolers();
                                        for (RolerItem rolerItem : rolerItemList) {
                                            channelUserInfo.channelRolerMap.put(rolerItem.getSubSid(), rolerItem.getRoler());
                                        }
                                        // The user cache and the admin map are touched only from
                                        // the main thread. Parsing runs on a TaskScheduler task
                                        // and each result is posted back. The list notification
                                        // below does not wait for these posts.
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The role lookup falls back from subSid to
                                                // parentSid to topSid. When none of the three is
                                                // present the result is null and the admin map is
                                                // left alone.
                                                Integer currentUinfosRole;
                                                if (channelUserInfo.channelRolerMap.containsKey(currentChannelInfo.subSid)) {
                                                    currentUinfosRole = channelUserInfo.channelRolerMap.get(currentChannelInfo.subSid);
                                                } else if (channelUserInfo.channelRolerMap.containsKey(currentChannelInfo.parentSid)) {
                                                    currentUinfosRole = channelUserInfo.channelRolerMap.get(currentChannelInfo.parentSid);
                                                } else {
                                                    currentUinfosRole = channelUserInfo.channelRolerMap.get(currentChannelInfo.topSid);
                                                }
                                                //如果已经存在于管理员的map
                                                if (adminListInfo.channelAdminMap.indexOfKey(channelUserInfo.userId) >= 0
                                                        && currentUinfosRole != null) {
                                                    // The same order-type-2 rule applies as for pushed
                                                    // admins. A role below 200 held on the current
                                                    // sub-channel but not on its parent removes the
                                                    // entry, and the return skips caching this user.
                                                    if (currentUinfosRole < 200 && currentChannelInfo.channelOrderType() == 2
                                                            && channelUserInfo.channelRolerMap.containsKey(currentChannelInfo.subSid)
                                                            && !channelUserInfo.channelRolerMap.containsKey(currentChannelInfo.parentSid)) {
                                                        adminListInfo.channelAdminMap.remove(channelUserInfo.userId);
                                                        if (!YLog.isRelease()) {
                                                            YLog.verbose("ChannelLinkCoreImp", "onUInfo onUpdateChanelMember return");
                                                        }
                                                        return;
                                                    }
                                                    //获取已存在的信息
                                                    AdminInfo adminInfo = adminListInfo.channelAdminMap.get(channelUserInfo.userId);
                                                    adminInfo.uid = channelUserInfo.userId;
                                                    adminInfo.gender = channelUserInfo.gender;
                                                    adminInfo.userName = channelUserInfo.name;
                                                    adminInfo.updateRoleNameAndGender = true;
                                                    // A role of 0 means none was recorded yet, so the
                                                    // fetched role is taken.
                                                    if (adminInfo.role == 0) {
                                                        adminInfo.role = currentUinfosRole;
                                                    }
                                                    //如果数据发生了变化
                                                    if (adminInfo.isChange) {
                                                        // isChange is set where a role update arrived before
                                                        // the user's name. This is where that deferred
                                                        // onChannelRolesChange is finally sent.
                                                        if (adminInfo.preRole == 0) {
                                                            adminInfo.preRole = currentUinfosRole;
                                                        }
                                                        // Here adminInfo.role holds the role pushed earlier,
                                                        // and currentUinfosRole holds the one just fetched.
                                                        // A pushed 200 against a fetched 175 counts as an
                                                        // upgrade, and equal roles count as one too.
                                                        boolean isUpgrade = adminInfo.role >= currentUinfosRole;
                                                        adminInfo.isChange = false;
                                                        adminListInfo.channelAdminMap.put(channelUserInfo.userId, adminInfo);
                                                        YLog.info("ChannelLinkCoreImp", "onUInfo onUpdateChanelMember adminInfo " + adminInfo);
                                                        notifyClients(IChannelLinkClient.class,
                                                                "onChannelRolesChange", channelUserInfo.userId, adminInfo, isUpgrade);
                                                    } else {
                                                        adminListInfo.channelAdminMap.put(channelUserInfo.userId, adminInfo);
                                                    }
                                                    // The resolved admin role is written back under the
                                                    // same key it was read from (sub, then parent, then
                                                    // top), so the cache agrees with adminListInfo.
                                                    if (channelUserInfo.channelRolerMap.containsKey(currentChannelInfo.subSid)) {
                                                        channelUserInfo.channelRolerMap.put(currentChannelInfo.subSid, adminInfo.role);
                                                    } else if (channelUserInfo.channelRolerMap.containsKey(currentChannelInfo.parentSid)) {
                                                        channelUserInfo.channelRolerMap.put(currentChannelInfo.parentSid, adminInfo.role);
                                                    } else if (channelUserInfo.channelRolerMap.containsKey(currentChannelInfo.topSid)) {
                                                        channelUserInfo.channelRolerMap.put(currentChannelInfo.topSid, adminInfo.role);
                                                    }
                                                }
                                                //频道中所有用户信息
                                                channelUserInfos.put(channelUserInfo.userId, channelUserInfo);
                                            }
                                        });
                                        userInfos.add(channelUserInfo);
                                    }
                                    //频道中所有用户信息
                                    ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(
                                            IChannelLinkClient.class, "onQueryCurrentChannelUserInfo", userInfos);
                                }

                            }
                        }, 0);
                    }
                }, Functions.acwc);

        /**
         * 频道分页用户信息推送
         */
        LiveCfzHolder.getLiveCfz().register(UserInfoPageEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<UserInfoPageEvent>() {
            @Override
            public void accept(@NonNull final UserInfoPageEvent pageEvent) {
                try {
                    TaskScheduler.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            //返回用户信息
                            List<ChannelUserInfo> userInfos = new ArrayList<ChannelUserInfo>();
                            // Page results are cached on the main thread through mainHandler. The
                            // list notice is sent from the task without waiting, and the try only
                            // covers scheduling the task.
                            for (UserInfoItem userInfoItem : pageEvent.getUserInfos()) {
                                final ChannelUserInfo channelUserInfo = new ChannelUserInfo();
                                channelUserInfo.userId = getLongFromInt(userInfoItem.readInt(1));
                                channelUserInfo.name = new String(userInfoItem.readBytes(100));
                                channelUserInfo.gender = userInfoItem.readInt(3);
                                channelUserInfo.sign = new String(userInfoItem.readBytes(101));
                                List<RolerItem> rolerItemList = UserInfoParser.parse(userInfoItem).getRolers();
                                for (RolerItem rolerItem : rolerItemList) {
                                    channelUserInfo.channelRolerMap.put(rolerItem.getSubSid(), rolerItem.getRoler());
                                }
                                userInfos.add(channelUserInfo);
                                if (!YLog.isRelease()) {
                                    YLog.verbose("ChannelLinkCoreImp", "onUInfoPage channelUserInfo = " + channelUserInfo);
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        channelUserInfos.put(channelUserInfo.userId, channelUserInfo);
                                    }
                                });
                            }
                            //更新在线用户列表
                            ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(
                                    IChannelLinkClient.class, "onUpdateOnlineUidList", userInfos);
                        }
                    }, 0);
                } catch (Throwable e) {
                    YLog.error("ChannelLinkCoreImp", e);
                }
            }
        }, Functions.acwc);

        /**
         * 返回当前频道的用户id列表
         */
        LiveCfzHolder.getLiveCfz().register(OnlineUserListEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<OnlineUserListEvent>() {
            @Override
            public void accept(@NonNull OnlineUserListEvent onlineUserListEvent) {
                try {
                    SessionListInfo onlineListInfo = convertToSessionList(onlineUserListEvent);
                    notifyClients(IChannelLinkClient.class, "onPushOnlineUserList", onlineListInfo);
                } catch (Throwable e) {
                    YLog.error("ChannelLinkCoreImp", e);
                }
            }
        }, Functions.acwc);


        /**
         * 用户信息更新
         */
        LiveCfzHolder.getLiveCfz().register(UserInfoChangedEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<UserInfoChangedEvent>() {
            @Override
            public void accept(@NonNull UserInfoChangedEvent event) {
                // Only users already in the cache are updated. Uid 0 or an empty cache is ignored.
                if (event.getUid() > 0 && channelUserInfos != null && channelUserInfos.size() > 0) {
                    //频道信息
                    if (channelUserInfos.indexOfKey(event.getUid()) >= 0) {//获取已经存在的用户信息
                        ChannelUserInfo channelUserInfo = channelUserInfos.get(event.getUid());
                        channelUserInfo.userId = event.getUid();
                        channelUserInfo.name = event.getName();
                        channelUserInfo.gender = event.getGender();
                        channelUserInfo.sign = event.getSign();
                        if (!YLog.isRelease()) {
                            YLog.verbose("TAG", "onUserInfoChanged channelUserInfo = " + channelUserInfo);
                        }
                        channelUserInfos.put(channelUserInfo.userId, channelUserInfo);
                        notifyClients(IChannelLinkClient.class, "onChangeCurrentChannelUserInfo", channelUserInfo);
                    }
                }
            }
        }, Functions.acwc);

        /**
         * 私聊
         */
        LiveCfzHolder.getLiveCfz().register(OneChatEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<OneChatEvent>() {
            @Override
            public void accept(@NonNull OneChatEvent event) {
                YLog.info("ChannelLinkCoreImp", "onOneChat et = " + event + " mContext = " + event.getContext() +
                        " channelState = " + channelState);
                ChannelOneChatEvent chanOneChatEvent = convertToSessionKick(event);
                notifyClients(IChannelLinkClient.class, "onCurrentChannelOneChat", chanOneChatEvent);
            }
        }, Functions.acwc);

        /**
         * 用户频道发言权限更新
         */
        LiveCfzHolder.getLiveCfz().register(ChannelChatAuthEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<ChannelChatAuthEvent>() {
            @Override
            public void accept(@NonNull ChannelChatAuthEvent event) {
                notifyClients(IChannelLinkClient.class, "onCurrentChannelChatAuth", event);
            }
        }, Functions.acwc);

        /**
         * 频道被禁言的用户列表
         */
        LiveCfzHolder.getLiveCfz().register(ForbidUsersListEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<ForbidUsersListEvent>() {
            @Override
            public void accept(@NonNull ForbidUsersListEvent event) {
                // The list is replaced on every push. An empty list clears it without a notice.
                if (channelUids == null) {
                    channelUids = new ArrayList<Long>();
                }
                channelUids.clear();
                if (event.getUids().size() > 0) {
                    for (long uid : event.getUids()) {
                        channelUids.add(uid);
                    }
                    notifyClients(IChannelLinkClient.class, "onReqForbidUsersListRsp", event.getTopSid(),
                            event.getUids());
                }
            }
        }, Functions.acwc);

        /**
         * VP动作
         */
        LiveCfzHolder.getLiveCfz().register(VpChangeEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<VpChangeEvent>() {
            @Override
            public void accept(@NonNull VpChangeEvent event) {
                // Success is reported only for cmd 0x80. For a failed 0x80, result 13 dispatches a
                // roles change, 12 shows the VP limit toast, and any other result shows nothing. A
                // failed cmd 28 with subType 3 goes to mic clients, and every other failure shows
                // a generic toast.
                if (event.getResult() == 0) {
                    if (event.getCmd() == 0x80) {
                        notifyClients(IChannelLinkClient.class, "onChangeVPSuccess");
                    }
                } else {
                    if (event.getCmd() == 0x80) {
                        if (event.getResult() == 13) {
                            RolesChangeFeedbackUtils.getInstance().dispatchRolesChange();
                        } else if (event.getResult() == 12) {
                            Toast.makeText(getContext(), "VP多于限定值，操作失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if (event.getCmd() == 28 && event.getSubType() == 3) {
                        notifyClients(IChannelMicStateClient.class, "onMicTuorenFailure", event.getUid(),
                                event.getTopSid(), event.getSubSid());
                    } else {
                        Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, Functions.acwc);

        LiveCfzHolder.getLiveCfz().register(CommonAuthEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<CommonAuthEvent>() {
            @Override
            public void accept(@NonNull CommonAuthEvent event) {
                notifyClients(IChannelLinkClient.class, "onCommonAuthUnicast");
            }
        }, Functions.acwc);

        /**
         * 公告timestamp
         */
        LiveCfzHolder.getLiveCfz().register(BulliteTimestampEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<BulliteTimestampEvent>() {
            @Override
            public void accept(@NonNull BulliteTimestampEvent event) {
                // Stored as given; TuoRen clears it.
                bulliteTimestamp = event.getTimestamp();
            }
        }, Functions.acwc);

        /**
         * 公告timestamp
         */
        LiveCfzHolder.getLiveCfz().register(BulliteUpdateEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<BulliteUpdateEvent>() {
            @Override
            public void accept(@NonNull BulliteUpdateEvent event) {
                bulliteTimestamp = event.getTimestamp();
                if (!YLog.isDebug()) {
                    YLog.debug("ChannelLinkCoreImp", "ETSvcBulliteUpdateBrocast timestamp " + bulliteTimestamp);
                }
            }
        }, Functions.acwc);

        /**
         * 自由麦权限
         */
        LiveCfzHolder.getLiveCfz().register(UserPermEvent.class)
                .acew(AndroidSchedulers.mainThread()).achu(new Consumer<UserPermEvent>() {
            @Override
            public void accept(@NonNull UserPermEvent event) {
                if (event.getUid() == LoginUtil.getUid()) {
                    // Permission 33 is read as the free-voice right. Without it, the local mic is
                    // closed before clients are told.
                    boolean freeVoice = event.hasPermission(33);
                    loginUserPowerInfo.isFreeVoice = freeVoice;
                    YLog.info("ChannelLinkCoreImp", "onGetUserPermRes free speak=" + freeVoice);
                    if (!freeVoice) {
                        adminCloseMic();
                    }
                    notifyClients(IChannelLinkClient.class, "onGetUserPermRes", loginUserPowerInfo);
                }
            }
        }, Functions.acwc);
    }

}
