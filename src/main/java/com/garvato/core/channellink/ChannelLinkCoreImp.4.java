package com.garvato.core.channellink;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import com.yy.android.small.Small;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChangeFolderResponse;
import com.yy.mobile.sdkwrapper.yylive.event.SessJoinResponse;
import com.yy.mobile.statistic.StatisticsManager;
import com.yy.mobile.ui.timing.TimingTracker;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.ArrayUtils;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelAdminListInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.ChannelUserInfo;
import com.garvato.core.channel.ChannelAppIdConfig;
import com.garvato.core.channel.ChannelChatConfigManager;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.mobilelive.IMobileLiveSoundEffectCore;
import com.garvato.core.noble.NobleCore2;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.ChannelGetInfoSampling;
import com.garvato.core.statistic.ChannelEnterSampling;
import com.garvato.core.statistic.ChannelDurationSampling;
import com.garvato.core.statistic.JoinChannelEventStatistic;
import com.garvato.core.statistic.ChannelStatisticCore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.dkr;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class ChannelLinkCoreImp extends AbstractBaseCore implements ChannelLinkCore {

    private IMediaCore mediaCore;
    private int[] hashSeeds;
    private long lastTopASid;
    private long lastTopSid;
    private long lastSubSid;
    private long changedTopSid;
    private long changedSubSid;
    private ArrayList<Integer> adminUids;
    private TreeMap<Long, Integer> onlineCounts;
    private boolean flagE;
    private boolean flagF;
    private HashMap<String, String> extendInfo;
    private boolean isOnlineStatScheduled;
    private String bulliteTimestamp;
    private Disposable requestDisposable = null;
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    private boolean isChannelReady = false;
    private LongSparseArray<ChannelUserInfo> channelUserInfos = new LongSparseArray<>();
    private String templateId = "0";
    private ArrayList<Long> channelUids = new ArrayList<>();
    /**
     * Largest number of uids sent in one queryUserStruct call.
     */
    private int batchSize = 60;
    private ChannelState channelState;
    private ChannelInfo currentChannelInfo;
    private List<ChannelInfo> channelInfoList;
    private int batchIndex;
    private ChannelLoginUserPowerInfo loginUserPowerInfo;
    private ChannelAdminListInfo adminListInfo;
    private List<Long> channelSidList;
    private LongSparseArray<Long> micMutiList;
    private LongSparseArray<Long> micIndexMap;

    @Override
    public synchronized void requestChannelUserInfos(List<Long> channelUids) {
        // Nothing is sent while topSid is 0 or the list is null or empty. The list is turned into
        // a long[] and goes through the same batching as the array form.
        if (channelUids != null && channelUids.size() > 0 && currentChannelInfo.topSid != 0) {
            Logger2.info("ChannelLinkCoreImp", "requestChannelUserInfos channelUids.size = " + channelUids.size());
            requestUserStructs(ArrayUtils.toPrimitive(channelUids.toArray(new Long[channelUids.size()])));
        }
    }

    public synchronized void requestChannelUserInfos(long[] channelUids) {
        if (channelUids != null && channelUids.length > 0 && currentChannelInfo.topSid != 0) {
            Logger2.info("ChannelLinkCoreImp", "requestChannelUserInfos channelUids.length = " + channelUids.length);
            requestUserStructs(channelUids);
        }
    }

    private void requestUserStructs(final long[] channelUids) {
        // Up to batchSize uids go out in one query with no timer.
        if (channelUids.length <= batchSize) {
            Logger2.info("ChannelLinkCoreImp", "~ request size < 60, so request now");
            YyLiveSdk.ChannelApi.getInstance().queryUserStruct(currentChannelInfo.topSid, ArrayUtils.subArray(channelUids, 0, channelUids.length));
        } else {
            //生成带时间的数据模型
            releaseDisposable(requestDisposable);
            // With more than 60 uids, the list is sent in batches on the ticks of this timer, with
            // the results handled on the main thread. Tick i sends [i*60, (i+1)*60). For 150 uids:
            // tick 0 sends 0–59, tick 1 sends 60–119, tick 2 sends 120–149 and stops. Any earlier
            // batch run is released first, so only one run is active.
            requestDisposable = dkr.aayy(0, 1, TimeUnit.SECONDS)
                    .abku(Schedulers.ahjr())
                    .abgy(AndroidSchedulers.mainThread())
                    .abko(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long i) {
                            int beginIndex = i.intValue() * batchSize;
                            int endIndex = (i.intValue() + 1) * batchSize;
                            Logger2.info("ChannelLinkCoreImp", "~ send request beginIndex = %d, endIndex = %d, index = %d", beginIndex, endIndex, i);
                            // The last batch is the tail up to the array end. The timer is
                            // disposed before that send, so no later tick fires. With an exact
                            // multiple such as 120 uids, tick 1 sees endIndex 120 and stops, so no
                            // empty batch is sent.
                            if (endIndex >= channelUids.length) {
                                releaseDisposable(requestDisposable);

                                // topSid is read when each batch is sent, not when the request
                                // started, so later batches use whatever channel is current then.
                                YyLiveSdk.ChannelApi.getInstance().queryUserStruct(currentChannelInfo.topSid, ArrayUtils.subArray(channelUids, beginIndex, channelUids.length));
                            } else {
                                YyLiveSdk.ChannelApi.getInstance().queryUserStruct(currentChannelInfo.topSid, ArrayUtils.subArray(channelUids, beginIndex, endIndex));
                            }
                        }
                    }, Functions.acwt());
        }
    }

    /**
     * communicate to server to acquire user info
     */
    public void requestChannelUserInfo(long channelUid) {
        // A single uid is sent right away in a one-element array. A uid of 0 or a topSid of 0
        // sends nothing.
        if (channelUid != 0 && currentChannelInfo.topSid != 0) {
            Logger2.info("ChannelLinkCoreImp", "requestChannelUserInfos channelUid = " + channelUid);
            YyLiveSdk.ChannelApi.getInstance().queryUserStruct(currentChannelInfo.topSid, new long[]{channelUid});
        }
    }

    @Override
    public String getTemplateId() {
        // The same templateId is returned in both branches. The channel state only adds a log
        // line.
        if (channelState != ChannelState.No_Channel) {
            return templateId;
        } else {
            Logger2.info("ChannelLinkCoreImp", "getTemplateId is channelState is no in channel");
            return templateId;
        }
    }

    @Override
    public HashMap<String, String> getExtendInfo() {
        if (channelState != ChannelState.No_Channel) {
            // A missing map gives a new empty map that is not stored, so writes to it are lost.
            // The channel state only adds a log line here.
            return extendInfo == null ? new HashMap<String, String>() : extendInfo;
        } else {
            Logger2.info("ChannelLinkCoreImp", "getExtendInfo is channelState is no in channel");
            return extendInfo == null ? new HashMap<String, String>() : extendInfo;
        }

    }

    @Override
    public boolean isChannelReady() {
        return this.isChannelReady;
    }

    @Override
    public ChannelAdminListInfo getAdminListInfo() {
        // When nothing is loaded, a new empty object is returned but not stored, so changes to it
        // are lost.
        return adminListInfo == null ? new ChannelAdminListInfo() : adminListInfo;
    }

    @Override
    public LongSparseArray<AdminInfo> getManagerAdmins() {
        LongSparseArray<AdminInfo> managerAdminInfos = null;
        if (adminListInfo != null && adminListInfo.channelAdminMap != null && adminListInfo.channelAdminMap.size() > 0) {
            managerAdminInfos = new LongSparseArray<>();
            for (int i = 0; i < adminListInfo.channelAdminMap.size(); i++) {
                // Only admins with a role of at least 230 are kept.
                if (adminListInfo.channelAdminMap.valueAt(i).role >= 230) {
                    managerAdminInfos.put(adminListInfo.channelAdminMap.keyAt(i), adminListInfo.channelAdminMap.valueAt(i));
                }
            }
        }
        // Returns null, not an empty array, when the admin map is missing or empty, so callers
        // must check for null.
        return managerAdminInfos;
    }

    @Override
    public ArrayList<Long> getChannelUids() {
        // Returns the live list, which leaveChannel clears. A null field is replaced with an empty
        // list.
        if (channelUids == null) {
            channelUids = new ArrayList<>();
        }
        return channelUids;
    }

    @Override
    public void leaveChannel() {
        // Stops any pending user-info batches, even when no channel is active.
        releaseDisposable(requestDisposable);
        TimingTracker.getInstance().startPhase2();
        // Full teardown runs only while entering or inside a channel. Otherwise only
        // isChannelReady is cleared, and the timing phase still ends in both paths.
        if (channelState != ChannelState.No_Channel) {
            ChannelStatisticCore.getInstance().onLeaveChannel();
            ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class))
                    .reportTimeEvent(LoginUtil.getUid(), false, "TotalResidenceTime");
            ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class))
                    .reportLeaveChannel(LoginUtil.getUid(), currentChannelInfo.topSid,currentChannelInfo.subSid);
            ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class)).reportSwitchEnd(LoginUtil.getUid(),
                    0);
            ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class)).reportSwitchEnd(LoginUtil.getUid(),
                    1);
            ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class)).reportSwitchEnd(LoginUtil.getUid(),
                    2);
            ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class)).reportSwitchEnd(LoginUtil.getUid(),
                    3);
            ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class))
                    .reportChannelSwitch(LoginUtil.getUid(), null, 3,
                            getCurrentMicUid(), ICoreManagerBase.getMediaCoreInstance().getElapsedTime());
            if (currentChannelInfo.channelMode == ChannelInfo.ChannelMode.Free_Mode) {
                ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class))
                        .reportTimeEnd(LoginUtil.getUid(), "FreeSchemaTime");
            }
            // The IM update is sent only after the channel was fully entered, not while entering.
            // Any failure here is logged and does not stop the teardown.
            if (channelState == ChannelState.In_Channel) {
                try {
                    if (!UiUtils.shouldSkipImUpdate()) {
                        Intent channelIntent = new Intent("IM_TO_UPDATE_CHANNEL_INFO");
                        channelIntent.putExtra("channel_info_topsid", -1L);
                        channelIntent.putExtra("channel_info_data2", "");
                        channelIntent.putExtra("channel_info_data2", "");
                        channelIntent.putExtra("channel_info_data3", "");
                        Small.startAction(channelIntent, null);
                    }
                } catch (Throwable ignored) {
                    Logger2.error(this, ignored);
                }
            }
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [leaveChannel] topSid: " + currentChannelInfo.topSid
                    + " subSid: " + currentChannelInfo.subSid);
            // This undoes the subscribeService(hashSeeds, true) done in onChannelEntered, using
            // the same seeds.
            YyLiveSdk.ChannelApi.getInstance().subscribeService(hashSeeds, false);
            subscribeChannelOnlineStat(currentChannelInfo.topSid, false);
            cancelChannelInfoRetry();
            stopChatCtrlRequest();
            cancelAllTasks();
            // Per-channel data is cleared after the unsubscribe and request cancels above, and
            // before the SDK leave and release below.
            adminListInfo.clear();
            isChannelReady = false;
            channelInfoList.clear();
            channelUserInfos.clear();
            batchIndex = 0;
            onlineCounts = null;
            channelSidList.clear();
            micIndexMap.clear();
            micMutiList.clear();
            flagE = false;
            flagF = false;
            resetMicCore();
            closeMic();
            resetMicCard();
            resetChannelMic();
            bulliteTimestamp = null;
            isOnlineStatScheduled = false;
            if (channelUids != null) {
                channelUids.clear();
            }
            ((IMobileLiveSoundEffectCore) ICoreManagerBase.getCore(IMobileLiveSoundEffectCore.class)).applySoundEffects();
            if (mediaCore != null) {
                mediaCore.resetVideoState();
                mediaCore.switchCamera();
                mediaCore.clearTranscoding();
            }
            YyLiveSdk.ChannelApi.getInstance().leave();
            YyLiveSdk.ChannelApi.getInstance().release();
            // This must run before channelState is set to No_Channel below. Only a leave while
            // still entering is recorded. Elapsed milliseconds are cut to whole seconds, so 7500
            // ms gives 7 and is recorded, while 5900 ms gives 5 and is not.
            if (channelState == ChannelState.Entering_Channel) {
                long mTimeInterval = ((ChannelDurationSampling) (Object) StatisticsManager.getInstance().getStatistic(ChannelDurationSampling.class)).getTimeSinceBegin() / 1000L;
                if (mTimeInterval > 5) {
                    ((ChannelDurationSampling) (Object) StatisticsManager.getInstance().getStatistic(ChannelDurationSampling.class)).onResult(false, 1002);
                    ((ChannelEnterSampling) (Object) StatisticsManager.getInstance().getStatistic(ChannelEnterSampling.class)).onResult(false, 1002);
                }
            }
            channelState = ChannelState.No_Channel;
            ((JoinChannelEventStatistic) (Object) StatisticsManager.getInstance().getStatistic(JoinChannelEventStatistic.class)).cancel();
            // Listeners are notified before reset() so they still see the topSid and subSid of the
            // channel being left.
            notifyClients(IChannelLinkClient.class, "leaveCurrentChannel", currentChannelInfo);
            currentChannelInfo.reset();
        } else {
            isChannelReady = false;
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [leaveChannel] error: No Channel!");
        }
        TimingTracker.getInstance().endPhase2();
    }

    @Override
    public void forbidUser(long topSid, long operUid, boolean forbidden, long forbitUid, byte[] utf8_content) {
        YyLiveSdk.ChannelApi.getInstance().forbitUser(forbitUid, topSid, operUid, forbidden, utf8_content);
    }

    @Override
    public void requestSubChannelForbiddenList(long topSid, long subSid) {
        YyLiveSdk.ChannelApi.getInstance().reqSubChannelForbiddenList(topSid, subSid);
    }

    @Override
    public void requestForbidText(long topSid, long subSid, int type) {
        YyLiveSdk.ChannelApi.getInstance().reqForbitText(topSid, subSid, type);
    }

    /**
     * =========================================================事件响应€
     */

    private synchronized void onJoinChannelResponse(SessJoinResponse et) {
        Logger2.info("ChannelLinkCoreImp", "onJoinChannelSuccess  ETSessJoinRes = " + et);
        // The ids must be stored before onChannelEntered, which logs, reports and requests using
        // them.
        currentChannelInfo.topASid = et.getTopASid();
        currentChannelInfo.topSid = et.getTopSid();
        currentChannelInfo.subSid = et.getSubSid();
        loginUserPowerInfo.resetAll();
        ((NobleCore2) ICoreManagerBase.getCore(NobleCore2.class)).setJoinChannelFrom(1);
        onChannelEntered();
    }

    private synchronized void onChangeFolderResponse(ChangeFolderResponse et) {
        Logger2.info("ChannelLinkCoreImp", "onJoinChannelSuccess ETChangeFolderRes = " + et
                + " toUnsignedLong(et.getTopSid()) = " + et.getTopSid()
                + " toUnsignedLong(et.mSid) = " + et.getSubSid());
        currentChannelInfo.topASid = et.getTopASid();
        currentChannelInfo.topSid = et.getTopSid();
        currentChannelInfo.subSid = et.getSubSid();
        // A folder change resets the mode and mic flags to defaults. Newly requested channel info
        // is expected to set them again.
        currentChannelInfo.channelMode = ChannelInfo.ChannelMode.MicQueue_Mode;
        currentChannelInfo.channelType = ChannelInfo.ChannelType.NULL_TYPE;
        currentChannelInfo.isControlMic = false;
        currentChannelInfo.isDisableMic = false;
        changedTopSid = currentChannelInfo.topSid;
        changedSubSid = currentChannelInfo.subSid;
        cancelChannelInfoRetry();
        stopChatCtrlRequest();
        if (getMediaCore() != null) {
            mediaCore.resetVideoState();
        }
        channelSidList.clear();
        micMutiList.clear();
        micIndexMap.clear();
        flagE = false;
        flagF = false;
        channelUserInfos.clear();
        // Unsubscribes before onChannelEntered subscribes again with the same seeds.
        YyLiveSdk.ChannelApi.getInstance().subscribeService(hashSeeds, false);
        ((NobleCore2) ICoreManagerBase.getCore(NobleCore2.class)).setJoinChannelFrom(2);
        // onChannelEntered sends onJoinChannelSuccess first, so listeners get that and then
        // onChangeSubChannelSuccess for the same switch.
        onChannelEntered();
        notifyClients(IChannelLinkClient.class, "onChangeSubChannelSuccess", currentChannelInfo);
    }

    private synchronized void onChannelEntered() {
        // The state is set first so the network check and the requests below see In_Channel.
        channelState = ChannelState.In_Channel;
        ChannelChatConfigManager.getInstance().requestChannelChatConfig(UriProvider.channelChatConfigUrl);
        ChannelStatisticCore.getInstance().onJoinChannel();
        Logger2.info("ChannelLinkCoreImp", "onJoinChannelSuccess currentChannelInfo " +
                "topASid = " + currentChannelInfo.topASid +
                " topSid = " + currentChannelInfo.topSid +
                " subSid = " + currentChannelInfo.subSid);
        // Remembers the ids of the channel just entered. Unlike currentChannelInfo, these are not
        // reset on leave.
        lastTopSid = currentChannelInfo.topSid;
        lastTopASid = currentChannelInfo.topASid;
        lastSubSid = currentChannelInfo.subSid;
        if (NetworkUtil.isNetworkAvailable(getContext()) && channelState == ChannelState.In_Channel) {
            Logger2.info("ChannelLinkCoreImp", "ChannelGetInfoSampling.requestSent");
            ((ChannelGetInfoSampling) (Object) StatisticsManager.getInstance()
                    .getStatistic(ChannelGetInfoSampling.class)).requestSent();
        }
        adminUids = ChannelAppIdConfig.getInstance().resolveAppIds(currentChannelInfo.topSid, currentChannelInfo.subSid);
        YyLiveSdk.ChannelApi.getInstance().subscribeService(hashSeeds, true);

        // 初始化onlineCount
        batchIndex = 0;
        onlineCounts = null;
        adminListInfo.clear();
        loginUserPowerInfo.reset();
        mainHandler.removeCallbacks(onlineCountTask);
        isOnlineStatScheduled = false;

        resetMicCore();
        closeMic();
        resetMicCard();
        resetChannelMic();
        bulliteTimestamp = null;

        cancelChannelInfoRetry();
        stopChatCtrlRequest();

        requestSubChannelInfo2();
        requestChannelBulletin();
        requestChannelOnline(currentChannelInfo.topSid);
        requestSubChannelAdminList();
        // Chat control is requested only for a logged-in user.
        if (LoginUtil.isLogined()) {
            requestChatCtrl();
        }
        ((IChannelMicCore) ICoreManagerBase.getCore(IChannelMicCore.class)).queryMicInfo(currentChannelInfo.topSid, currentChannelInfo.subSid, Integer.MAX_VALUE);
        currentChannelInfo.enterChannelTime = DateUtils.Formatter.formatTime(System.currentTimeMillis());
        ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class))
                .setCurrentChannel(String.valueOf(currentChannelInfo.topSid),
                        String.valueOf(currentChannelInfo.subSid));
        ((IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class))
                .reportJoinChannel(LoginUtil.getUid(), currentChannelInfo.topSid,currentChannelInfo.subSid);
        sendMPJoinChannelReport(LoginUtil.getUid(), currentChannelInfo.topSid, currentChannelInfo.subSid);
        notifyClients(IChannelLinkClient.class, "onJoinChannelSuccess", currentChannelInfo);
    }
}
