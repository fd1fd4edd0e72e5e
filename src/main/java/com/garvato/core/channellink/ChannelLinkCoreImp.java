/*
 * Keeps the client's one channel session and mirrors the server's view of it in memory.
 * joinChannel and its wrappers start a join through the channel SDK. initHandlers, run once from
 * the constructor, subscribes to the SDK's events, observed on the main thread, and these move
 * channelState from Entering_Channel to In_Channel, or back to No_Channel through leaveChannel. On
 * entry, onChannelEntered clears the per-channel caches and sends follow-up requests, whose
 * answers fill currentChannelInfo, loginUserPowerInfo, adminListInfo, channelUserInfos and the mic
 * queue in channelSidList. Runnables on mainHandler push online counts, retry requests and run the
 * mic clocks. Kick-off and account-change callbacks are delayed 1.5 s and passed to per-template
 * handlers chosen from templateId.
 */
package com.garvato.core.channellink;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.LiveCfzHolder;
import com.garvato.core.accountchanged.ChannelLinkAccountChangedManager;
import com.garvato.core.channellink.kick.ChannelLinkUserKickOffManager;
import com.garvato.core.prepare.ChannelLinkPrepareManager;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.ChannelLinkCore;
import com.garvato.core.live.LiveCore;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.basechannel.multikick.MultiKickOffCaseManager;
import com.garvato.core.channel.ChannelAdminListInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.ChannelUserInfo;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.channel.ChannelAppIdConfig;
import com.garvato.core.channel.ChannelChatConfigManager;
import com.garvato.core.channel.prepare.IChannelLinkPrepare;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.IMicSpeakerCore;
import com.garvato.core.utils.IHandlerCore;
import android.content.SharedPreferences;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.timing.TimingTracker;
import com.yy.mobile.util.CryptoUtil;
import com.yy.mobile.util.NumberUtil;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.pref.BasePrefs;
import com.garvato.core.CoreError;
import com.garvato.core.channel.prepare.ChannelPrepareInfo;
import com.garvato.core.statistic.ChannelEnterSampling;
import com.garvato.core.statistic.ChannelDurationSampling;
import com.garvato.core.statistic.JoinChannelEventStatistic;
import com.garvato.core.statistic.ChannelBaseStatistic;
import com.garvato.core.statistic.ChannelEnterStatistic;
import com.garvato.core.statistic.ChannelTimeStatistic;
import com.garvato.core.statistic.ChannelJoinStatistic;
import com.garvato.core.statistic.ChannelExitStatistic;
import android.content.Context;
import com.yy.mobile.sdkwrapper.login.LoginSdk;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.garvato.core.basechannel.SessOneChat;
import com.garvato.core.channel.miccard.ChannelMicCardCore;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.user.Gender;
import com.garvato.core.user.UserInfo;
import io.reactivex.disposables.Disposable;
import android.content.Intent;
import com.yy.android.small.Small;
import com.yy.mobile.sdkwrapper.yylive.event.ChangeFolderResponse;
import com.yy.mobile.sdkwrapper.yylive.event.SessJoinResponse;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.ArrayUtils;
import com.yy.mobile.util.DateUtils;
import com.garvato.core.CoreFactory;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.mobilelive.IMobileLiveSoundEffectCore;
import com.garvato.core.noble.NobleCore2;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.ChannelGetInfoSampling;
import com.garvato.core.statistic.ChannelStatisticCore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import android.text.TextUtils;
import android.widget.Toast;
import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import com.yy.mobile.bizmodel.userinfo.RolerItem;
import com.yy.mobile.liveapi.message.ChannelOneChatEvent;
import com.yy.mobile.liveapi.message.SessionListInfo;
import com.yy.mobile.liveapi.message.ChannelKickoffInfo;
import com.yy.mobile.liveapi.message.MultiKickInfo;
import com.yy.mobile.liveapi.message.VoiceRoomMessage;
import com.yy.mobile.sdkwrapper.yylive.UserInfoParser;
import com.yy.mobile.sdkwrapper.yylive.MicInfo;
import com.yy.mobile.sdkwrapper.yylive.event.PushChannelAdminEvent;
import com.yy.mobile.sdkwrapper.yylive.event.BulliteUpdateEvent;
import com.yy.mobile.sdkwrapper.yylive.event.UpdateChannelMemberEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SetUserSpeakableEvent;
import com.yy.mobile.sdkwrapper.yylive.event.CommonAuthEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SubChannelInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SetChannelTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.ForbiddenTextEvent;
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
import com.yy.mobile.util.log.YLog;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.basechannel.multikick.ChannelLinkMultiKickOffCaseInfo;
import com.garvato.core.basechannel.multikick.MultiKickOffCase;
import com.garvato.core.channel.IChannelVoiceClient;
import com.garvato.core.channel.OtherUserCurrentChannelKickoffInfo;
import com.garvato.core.channel.ChannelInfoUtils;
import com.garvato.core.channelrole.RolesChangeFeedbackUtils;
import com.garvato.core.pluginsconfig.PluginConfigManager;
import com.garvato.core.profile.LatestAccessPref;
import com.yy.mobile.liveapi.message.TlvReader;
import com.yy.mobile.sdkwrapper.yylive.event.SessMultiKickEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessOneChatEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessVoiceRoomEvent;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.ui.notify.INotifyClient;
import com.garvato.core.accountchanged.MobileLiveHostAccountChanged;
import com.garvato.core.accountchanged.ChannelLinkAccountChanged;
import com.garvato.core.channellink.kick.ChannelLinkKickOff;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.wspx.IFreeDataServiceCallback;
import com.garvato.core.wspx.IFreeDataServiceCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 频道连接Core实现类
 */
public class ChannelLinkCoreImp extends AbstractBaseCore implements ChannelLinkCore {
    private static final String TAG = "ChannelLinkCoreImp";
    /**
     * Numeric id sent with every join report through the login SDK's signal tunnel.
     * sendMPJoinChannelReport passes it together with the route name declared on the next line.
     */
    private static final int UDB_SAFE_REPORT_ID = 256266;
    private static final String UDB_SAFE_REPORT = "udbsafe.report";
    private static final int DEFAULT_COUNT = 1;
    /**
     * Prefix of the preference key for a saved sub-channel password. generateRequestId and
     * saveChannelPassword2 build the same key inline as the prefix, then topSid, "_" and subSid.
     * For example, topSid 100 and subSid 200 give the key sub_pwd_100_200.
     */
    public static final String SUB_PWD_PREFIX = "sub_pwd_";
    /**
     * Cached lazily by getMediaCore. openMic and closeMic use this field directly, but only after
     * getMediaCore has returned non-null. getCurrentMicUid and leaveChannel read the field without
     * fetching it first.
     */
    private IMediaCore mediaCore;
    private IMicSpeakerCore micSpeakerCore;
    /**
     * Two-element array filled by initHashSeeds and passed to subscribeService. onChannelEntered
     * subscribes with true. A sub-channel change and leaveChannel unsubscribe with false.
     */
    private int[] hashSeeds;
    private long joinRequestTime;
    private long joinResponseTime;
    private long pendingTopSid;
    private long pendingSubSid;
    private long lastJoinTime;
    private Runnable joinTimeoutTask;
    private ArrayList<Integer> statusCodes;
    private Runnable retryTask;
    private long inTopMicInterval;
    private boolean joinPending;
    private boolean leavePending;
    /**
     * Extra join parameters from the caller. joinChannel sets them. getRecommend, getToken and
     * getHomeClickToken read keys from them. A successful sub-channel change replaces them with
     * extraParamsBackup. leaveChannel does not clear them, so a rejoin after a kick reuses them.
     */
    private HashMap<String, String> extendInfo;
    private HashMap<String, String> lastExtendInfo;
    /**
     * Set by onSvcConnectChange whenever the service connection is not STATE_READY. While it is
     * true, KickOffTask and LoginAccountChangedTask postpone themselves by one second, up to four
     * times each.
     */
    private boolean isReleased;
    /**
     * The pending account-change task. A newer callback removes it from mainHandler and replaces
     * it before it runs.
     */
    private LoginAccountChangedTask loginChangeTask;
    private KickOffTask kickOffTask;
    /**
     * Guards against posting onlineCountTask twice. The first successful LineStatEvent sets it and
     * starts the task. The task clears it when it stops outside In_Channel. Entry, a move and
     * leaveChannel also clear it, so the next LineStatEvent can start the loop again.
     */
    private boolean isOnlineStatScheduled;
    private boolean chatCtrlEnabled;
    /**
     * Latest bulletin timestamp from the two bulletin events. getExtraTag returns it.
     * onChannelEntered, the TuoRen handler and leaveChannel set it back to null.
     */
    private String bulliteTimestamp;
    private Disposable disposable = null;
    /**
     * All timers, retries and deferred work are posted here, so they run on the main looper. The
     * event handlers also observe there, so most state is read and written from one thread.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    private boolean hasJoined = false;
    private boolean isRetrying = false;
    /**
     * Parsed user info keyed by uid. UserInfoEvent and UserInfoPageEvent fill it through
     * main-thread posts. getChannelUserInfo and the admin handlers read it. It is cleared on a
     * sub-channel change, on a TuoRen move and on leave.
     */
    private LongSparseArray<ChannelUserInfo> channelUserInfos = new LongSparseArray();
    /**
     * Template of the current join. It selects the prepare, multi-kick, account-change and
     * kick-off handlers through getLinkChannelTypeOrdinalFromTemplateId. The sub-channel info
     * handler overwrites it with the server's template.
     */
    private String templateId = "0";
    /**
     * Largest uid slice per queryUserStruct call. requestUserStructs sends a list up to this size
     * at once. A longer list is cut into slices of this size, sent one per second.
     */
    private int batchSize = 60;
    private ArrayList<Long> pendingUids = new ArrayList<>();
    /**
     * Pushes onlineCount and the per-sid map to listeners every 3 s while In_Channel. In any other
     * state it removes itself and clears isOnlineStatScheduled, so a later LineStatEvent can start
     * it again.
     */
    private Runnable onlineCountTask = new Runnable() {
        @Override
        public void run() {
            if (ChannelLinkCoreImp.this.channelState == ChannelState.In_Channel) {
                ICoreManagerBase.getCore(IHandlerCore.class)
                        .postNotifyClients(IChannelLinkClient.class, "updateCurrentChannelOnlineCount",
                        new Object[]{ChannelLinkCoreImp.this.onlineCount, ChannelLinkCoreImp.this.onlineCounts});
                ChannelLinkCoreImp.this.mainHandler.postDelayed(ChannelLinkCoreImp.this.onlineCountTask, 3000L);
            } else {
                ChannelLinkCoreImp.this.mainHandler.removeCallbacks(ChannelLinkCoreImp.this.onlineCountTask);
                ChannelLinkCoreImp.this.isOnlineStatScheduled = false;
            }
        }
    };
    public int joinCount = 0;
    public int joinSuccessCount = 0;
    private int reconnectCount = 0;
    /**
     * Counts micCountdown down by one per second. The final notification always carries 0, even
     * when the countdown ends early because the top mic list became empty.
     */
    private Runnable topMicIntervalTask = new Runnable() {
        @Override
        public void run() {
            // The loop runs while seconds remain and someone holds the queue. Example:
            // startMicCountdown sets 10 and posts at once. Ten runs bring the value to 0, and the
            // eleventh, one second after the tenth, takes the else branch and sends the stop
            // notification. An empty channelSidList stops it on the next run.
            if (ChannelLinkCoreImp.this.micCountdown > 0 && ChannelLinkCoreImp.this.channelSidList.size() > 0) {
                --ChannelLinkCoreImp.this.micCountdown;
                ChannelLinkCoreImp.this.mainHandler.postDelayed(ChannelLinkCoreImp.this.topMicIntervalTask, 1000L);
            } else {
                ChannelLinkCoreImp.this.micCountdown = 0;
                Logger2.info(TAG, "topMicIntervalTask is micCountdown is 0", new Object[0]);
                ChannelLinkCoreImp.this.notifyClients(IChannelMicStateClient.class, "channelMicStateFirstMicStopTenUpdateClock",
                        new Object[]{ChannelLinkCoreImp.this.currentChannelInfo, ChannelLinkCoreImp.this.micCountdown});
                ChannelLinkCoreImp.this.mainHandler.removeCallbacks(ChannelLinkCoreImp.this.topMicIntervalTask);
            }
        }
    };
    /**
     * Shows the time the first mic holder has left. startInTopMicIntervalClock sets the start time
     * and the total. Each run derives the remaining seconds from elapsed real time rather than
     * counting ticks, so a late handler run does not make the clock drift.
     */
    private Runnable inTopMicIntervalTask = new Runnable() {
        @Override
        public void run() {
            if (ChannelLinkCoreImp.this.inTopMicInterval > 0L && ChannelLinkCoreImp.this.channelSidList.size() > 0) {
                long elapsed = SystemClock.elapsedRealtime() - ChannelLinkCoreImp.this.inTopMicStartTime;
                // Example: a total of 120 s with 45,700 ms elapsed gives 120 − 45 = 75, because
                // the integer division drops the fraction. The value can fall to zero or below,
                // and the next run then takes the stop branch.
                ChannelLinkCoreImp.this.inTopMicInterval = ChannelLinkCoreImp.this.inTopMicIntervalTotalTime - elapsed / 1000L;
                ChannelLinkCoreImp.this.notifyClients(IChannelMicStateClient.class, "channelMicStateFirstMicUpdateClock",
                        new Object[]{ChannelLinkCoreImp.this.currentChannelInfo, ChannelLinkCoreImp.this.inTopMicInterval});
                // While the admin controls the mic, the clock freezes at the value just sent. The
                // mic-mute handler restarts it through startInTopMicIntervalClock when the control
                // is lifted.
                if (ChannelLinkCoreImp.this.currentChannelInfo.isControlMic) {
                    ChannelLinkCoreImp.this.mainHandler.removeCallbacks(ChannelLinkCoreImp.this.inTopMicIntervalTask);
                    Logger2.info(TAG, "inTopMicIntervalTask isControlMic=true", new Object[0]);
                } else {
                    ChannelLinkCoreImp.this.mainHandler.postDelayed(this, 1000L);
                }
            } else {
                // Reached when no time is left or the queue is empty. The value is forced to 0
                // before the stop notification, so listeners never get a negative remainder.
                Logger2.info(TAG,
                        "inTopMicIntervalTask is stop inTopMicInterval = " + ChannelLinkCoreImp.this.inTopMicInterval,
                        new Object[0]);
                ChannelLinkCoreImp.this.inTopMicInterval = 0L;
                ChannelLinkCoreImp.this.stopInTopMicIntervalClock();
                ChannelLinkCoreImp.this.notifyClients(IChannelMicStateClient.class, "channelMicStateFirstMicStopUpdateClock",
                        new Object[]{ChannelLinkCoreImp.this.currentChannelInfo, ChannelLinkCoreImp.this.inTopMicInterval});
                ChannelLinkCoreImp.this.mainHandler.removeCallbacks(ChannelLinkCoreImp.this.inTopMicIntervalTask);
            }
        }
    };
    private int linkRetryCount = 0;
    private ArrayList<Long> screenCapUids = new ArrayList<>();
    private long cardUid;
    private boolean stopFlag;
    private int timeoutSeconds = 60;
    private long lastRequestTime = 0L;
    private long requestInterval = 0L;
    /**
     * Lifecycle of the session. It is No_Channel at start and after leave. joinChannel sets
     * Entering_Channel. onChannelEntered sets In_Channel, and the join-failure, timeout and TuoRen
     * handlers also force it there.
     */
    private ChannelState channelState;
    /**
     * The one ChannelInfo object for the whole session. It is changed in place and reset on leave,
     * never replaced, so every reference handed to listeners is the same object and shows later
     * changes.
     */
    private ChannelInfo currentChannelInfo;
    private int onlineCount;
    /**
     * The logged-in user's rights in the current channel: roles per sub-channel, text and voice
     * bans, speakable list and free-voice permission. Its topSid stays 0 until a rights event for
     * this user arrives, and the chat-control retry loop tests for that.
     */
    private ChannelLoginUserPowerInfo loginUserPowerInfo;
    /**
     * Admins of the current view. channelAdminList holds their uids, and channelAdminMap holds
     * AdminInfo per uid with role, name and gender. The admin list, member update, admin push and
     * user info handlers keep both in step.
     */
    private ChannelAdminListInfo adminListInfo;
    private LongSparseArray<Long> channelRoleMap;
    private LongSparseArray<Long> subChannelRoleMap;

    /**
     * The SDK is initialised and given its event handler before initHandlers subscribes to its
     * events. The state fields are set up next. Then the configuration requests go out and the
     * default per-type handlers are installed.
     */
    public ChannelLinkCoreImp() {
        Logger2.info(TAG, "ChannelLinkCoreImp init", new Object[0]);
        YyLiveSdk.INSTANCE.getSdk().initialize();
        YyLiveSdk.INSTANCE.getSdk().initEventHandler(LiveCfzHolder.getEventHandler());
        initHandlers();
        channelState = ChannelState.No_Channel;
        initHashSeeds();
        currentChannelInfo = new ChannelInfo();
        channelInfoList = new ArrayList<>();
        onlineCount = 0;
        loginUserPowerInfo = new ChannelLoginUserPowerInfo();
        adminListInfo = new ChannelAdminListInfo();
        channelSidList = new ArrayList<>();
        channelRoleMap = new LongSparseArray();
        subChannelRoleMap = new LongSparseArray();
        // Registers this object with the core manager so the @CoreEvent methods below get service,
        // auth, phone-type and free-data health callbacks.
        ICoreManagerBase.addClient(this);
        ChannelAppIdConfig.getInstance().requestAppIdConfig(UriProvider.CHANNEL_APP_ID_CONFIG);
        ChannelChatConfigManager.getInstance().requestChannelChatConfig(UriProvider.CHANNEL_CHAT_CONFIG);
        ChannelChatConfigManager.getInstance().requestShowWindowState(UriProvider.CHANNEL_CHAT_EXTRA_CONFIG);
        // Install the default prepare, multi-kick, account-change and kick-off handlers for each
        // channel type. joinChannelWithPrepare can later replace the prepare handler for one
        // template.
        ChannelLinkPrepareManager.registerDefaults();
        MultiKickOffCaseManager.registerDefaults();
        ChannelLinkAccountChangedManager.registerDefaults();
        ChannelLinkUserKickOffManager.registerDefaults();
        // Example: performanceLevel 0 or 1 gives 200 ms, and 2 or higher gives 100 ms.
        requestInterval = AppConfig.getInstance().performanceLevel < 2 ? 200L : 100L;
    }

    /**
     * Fetched on first use and kept. Callers check the result for null before using it.
     */
    private IMediaCore getMediaCore() {
        if (mediaCore == null) {
            mediaCore = ICoreManagerBase.getMediaCore();
        }
        return mediaCore;
    }

    /**
     * Same lazy fetch as getMediaCore. openMic, closeMic and resetMicCore check the result for
     * null before using it.
     */
    private IMicSpeakerCore getMicSpeakerCore() {
        if (micSpeakerCore == null) {
            micSpeakerCore = ICoreManagerBase.getCore(IMicSpeakerCore.class);
        }
        return micSpeakerCore;
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onSvcConnectChange(IEntClient.SvcConnectState state) {
        Logger2.info(TAG, "onSvcConnectChange SvcEvent.ETSvcChannelState = " + state, new Object[0]);
        if (state == IEntClient.SvcConnectState.STATE_READY) {
            if (isReleased) {
                isReleased = false;
            }
        } else {
            isReleased = true;
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] strReason, int uReason) {
        Logger2.info(TAG, "IAuthClient onKickOff strReason = " + Arrays.toString(strReason) + " uReason = " + uReason, new Object[0]);
        if (channelState != ChannelState.No_Channel) {
            if (kickOffTask != null) {
                mainHandler.removeCallbacks(kickOffTask);
                kickOffTask = null;
            }
            kickOffTask = new KickOffTask(strReason, uReason);
            mainHandler.postDelayed(kickOffTask, 1500);
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginAccountChanged(long aOldYYId, long aNewYYId) {
        Logger2.info(TAG, "onLoginAccountChanged oldUid = " + aOldYYId + " newUid = " + aNewYYId + " channelState = " + channelState + " templateId = " + templateId, new Object[0]);
        if (channelState != ChannelState.No_Channel) {
            if (loginChangeTask != null) {
                mainHandler.removeCallbacks(loginChangeTask);
                loginChangeTask = null;
            }
            loginChangeTask = new LoginAccountChangedTask(aOldYYId, aNewYYId);
            mainHandler.postDelayed(loginChangeTask, 1500);
        }
    }

    /**
     * Fills the array used by every subscribeService call on entry, sub-channel change and leave.
     */
    private void initHashSeeds() {
        hashSeeds = new int[2];
        hashSeeds[0] = 31;
        hashSeeds[1] = 17;
    }

    /**
     * Only registers the prepare handler for the template's channel type and starts no join
     * itself. joinChannel later calls that handler with joinChannelType 2000, and
     * changeSubChannel2 calls it with 1000. A null prepare leaves the current handler in place.
     */
    public void joinChannelWithPrepare(String templateId, IChannelLinkPrepare prepare) {
        if (prepare != null) {
            ChannelLinkPrepareManager
                .registerPrepare(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId), prepare);
        }
    }

    @Override
    public void joinChannelNoPassword(long topSid, long subSid, String topToken, String loginToken, HashMap<String, String> extendInfo) {
        joinChannelWithTemplate(topSid, subSid, "", topToken, loginToken, extendInfo);
    }

    /**
     * Fills the SDK join extras by slot. Slot 2 holds "1" when onlyPub is set, and slots 3 and 4
     * carry p1 and p2 when they are given. No password is sent and slot 0 stays empty.
     */
    public void joinChannelWithFlags(long topSid, long subSid, boolean onlyPub, byte[] p1, byte[] p2, String topToken, String loginToken, HashMap<String, String> extendInfo) {
        SparseArray<byte[]> args = new SparseArray();
        if (onlyPub) {
            args.put(2, "1".getBytes());
        }
        if (p1 != null) {
            args.put(3, p1);
        }
        if (p2 != null) {
            args.put(4, p2);
        }
        joinChannel(topSid, subSid, "", args, topToken, loginToken, extendInfo);
    }

    @Override
    public void joinChannelWithTemplate(long topSid, long subSid, String pwd, String topToken, String loginToken, HashMap<String, String> extendInfo) {
        String requestId = null;
        if (StringUtils.isEmpty(pwd)) {
            requestId = generateRequestId(topSid, subSid);
        } else {
            requestId = pwd;
            saveChannelPassword2(topSid, subSid, pwd);
        }
        SparseArray<byte[]> sparse = new SparseArray();
        // 0-element
        sparse.put(0, requestId.getBytes());
        joinChannel(topSid, subSid, requestId, sparse, topToken, loginToken, extendInfo);
    }

    @Override
    public void joinChannelByKick(long topSid, long subSid, SessMultiKick multiCase, String topToken, String loginToken, HashMap<String, String> extendInfo) {
        SparseArray<byte[]> array = new SparseArray();
        array.put(1, multiCase.multiKickData);
        array.put(2, "1".getBytes());
        Logger2.info(TAG, "[ChannelLinkCoreImp Request] => [joinChannelByKickMulti] topSid: " + topSid + " subSid: " + subSid + " from = " + loginToken, new Object[0]);
        joinChannel(topSid, subSid, "", array, topToken, loginToken, extendInfo);
    }
    /**
     * Top sid of the channel last entered. onChannelEntered sets it, and the TuoRen handler sets
     * it to the pre-move channel.
     */
    private long lastTopSid;
    private long preTopSid;
    private long preSubSid;
    /**
     * Target of the latest joinChannel call. It is kept after entry and read by the duplicate
     * check at the start of joinChannel.
     */
    private long preJoiningTopSid;
    private long preJoiningSubSid;
    private Runnable channelInfoRetryTask;
    /**
     * App ids resolved from ChannelAppIdConfig for the current pair on join, entry and move.
     * getAdminUids falls back to the config's last list while this is null.
     */
    private ArrayList<Integer> adminUids;
    /**
     * Online count per sid, merged from LineStatEvents. It is null before the first event and
     * after entry or leave resets it.
     */
    private TreeMap<Long, Integer> onlineCounts;
    /**
     * Set when a sub-channel change is sent. The ChangeFolderResponse handler, the TuoRen handler,
     * the join timeout and leaveChannel clear it.
     */
    private boolean isChannelReady = false;
    /**
     * Retries already made by channelInfoRetryTask. Only cancelChannelInfoRetry sets it back to 0.
     */
    private int loopCount = 0;
    /**
     * Top and sub channel entries rebuilt by ChannelInfoListEvent. requestChannelInfoList answers
     * from it when it is not empty.
     */
    private List<ChannelInfo> channelInfoList;
    private int batchIndex;
    /**
     * The mic queue in order. Index 0 is the first mic holder, which getCurrentMicUid,
     * checkAdminCloseMic and the mic clocks depend on.
     */
    private List<Long> channelSidList;

    /**
     * Preferences file named ChannelLinkPref that holds encrypted sub-channel passwords under the
     * sub_pwd_ keys.
     */
    private static class ChannelLinkPref extends BasePrefs {
        private static volatile ChannelLinkPref instance;

        private ChannelLinkPref(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * Created once, from the application context, on the first call. The method itself is
         * synchronized.
         */
        private static synchronized ChannelLinkPref getInstance() {
            if (instance == null) {
                synchronized (ChannelLinkPref.class) {
                    if (instance == null) {
                        instance = new ChannelLinkPref(AppConfig.getInstance().getAppContext().getSharedPreferences("ChannelLinkPref", 0));
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Entry point for every join. A zero topSid leaves any held channel and reports error 3000. A
     * request for the channel already held, or a repeat of the last target while In_Channel,
     * reports 3001 and changes nothing. Otherwise the old channel is left, state becomes
     * Entering_Channel, the template's prepare handler runs, the SDK join is sent and the
     * statistics start. The result arrives later as SessJoinResponse or JoinChannelTimeoutEvent.
     */
    public synchronized void joinChannel(final long newTopSid, final long newSubSid, String password, SparseArray<byte[]> extras, String templateId,
                                         String from, HashMap<String, String> extendInfo) {
        // Stops samplings still running from an earlier join before this join can start new ones.
        // A failure here is logged and does not block the join.
        try {
            StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class).stop();
            StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class).stop();
            StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class).stop();
        } catch (Throwable e) {
            Logger2.printThrowable("ChannelLinkCoreImp", e);
        }
        if (newTopSid == 0) {
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] topSid is 0 ");

            if (channelState != ChannelState.No_Channel) {
                Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] topSid is 0 leaveChannel  topSid: " + currentChannelInfo.topSid + " subSid: " + currentChannelInfo.subSid + " templateId = "
                        + templateId + " extendInfo = " + extendInfo);

                leaveChannel();
            }
            notifyClients(IChannelLinkClient.class, "onRequestJoinChannelNoChannel", new Object[]{
                    getCurrentChannelInfo(), new CoreError(CoreError.Domain.Channel, 3000)});
            return;
        }

        // Example: current 100/200 and request 100/200 returns 3001 in any state. While
        // In_Channel, repeating the last requested pair also returns 3001. So does the case where
        // the last requested topSid equals newTopSid and the current subSid while its nonzero
        // subSid equals newSubSid.
        if ((currentChannelInfo.topSid == newTopSid && currentChannelInfo.subSid == newSubSid)
            || (channelState == ChannelState.In_Channel && ((preJoiningTopSid == newTopSid && preJoiningSubSid == newSubSid)
            || (preJoiningTopSid == newTopSid && preJoiningTopSid == currentChannelInfo.subSid && preJoiningSubSid == newSubSid && preJoiningSubSid != 0)))){
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] topSid: " + newTopSid + " subSid: " + newSubSid
                    + " is Join_Exist isLogin = " + LoginUtil.isLogin() + " isAnoymousLogin = " + LoginUtil.isAnonymousLogin()
                    + " AnoymousUid = " + ICoreManagerBase.getAuthCore().getAnonymousUid() + " LoginUserId = " + LoginUtil.getUid() +
                    " templateId = " + templateId + " extendInfo = " + extendInfo +
                    " preJoiningTopSid = " + preJoiningTopSid
                    + " preJoiningSubSid = " + preJoiningSubSid + " preTopSid = " + preTopSid);
            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IChannelLinkClient.class,
                    "onRequestJoinChannelExist", new Object[]{getCurrentChannelInfo(), new CoreError(CoreError.Domain.Channel, 3001)});
            return;
        }

        // The old channel is left before any field is overwritten, so its teardown, statistics and
        // leave notification still use its own ids.
        if (channelState != ChannelState.No_Channel) {
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] leaveChannel  topSid: " + currentChannelInfo.topSid + " subSid: " + currentChannelInfo.subSid);
            leaveChannel();
        }

        TimingTracker.getInstance().startPhase3();

        // The live core is reset only when a media core is available.
        if (getMediaCore() != null) {
            ICoreManagerBase.getCore(LiveCore.ILiveCore.class).reset();
        }
        // Set before the SDK call. The preJoining pair is what the duplicate check above compares
        // against on the next call, and templateId selects the prepare handler read just below.
        channelState = ChannelState.Entering_Channel;
        this.templateId = templateId;
        this.extendInfo = extendInfo;
        preJoiningTopSid = newTopSid;
        preJoiningSubSid = newSubSid;
        IChannelLinkPrepare channelLinkPrepare = ChannelLinkPrepareManager.getPrepare(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId));
        if (channelLinkPrepare != null) {
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] channelLinkPrepare =  " + channelLinkPrepare + " templateId = " + templateId + " extendInfo = " + extendInfo);
            ChannelPrepareInfo prepareInfo = new ChannelPrepareInfo();
            prepareInfo.topSid = newTopSid;
            prepareInfo.subSid = newSubSid;
            prepareInfo.joinChannelType = 2000;
            channelLinkPrepare.prepare(prepareInfo);
        }

        Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] topSid: " + newTopSid + " subSid: " + newSubSid
                + " templateId = " + templateId + " isLogin = " + LoginUtil.isLogin() + " isAnoymousLogin = " + LoginUtil.isAnonymousLogin()
                + " AnoymousUid = " + ICoreManagerBase.getAuthCore().getAnonymousUid() + " LoginUserId = " + LoginUtil.getUid() +
                " from = " + from);

        try {
            notifyClients(IChannelLinkClient.class, "onJoinChannelProgress", new Object[]{
                    newTopSid, newSubSid, LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId)});
        }catch (Throwable e){
            Logger2.printThrowable("ChannelLinkCoreImp", e);
        }

        YyLiveSdk.SdkChannelApi.getInstance().initEventHandler(LiveCfzHolder.getEventHandler());

        adminUids = ChannelAppIdConfig.getInstance().resolveAppIds(newTopSid, newSubSid);

        // A "src" extra must be a decimal integer. A non-numeric value makes parseInt throw here,
        // before the SDK join is sent.
        int entFrom = 0;
        if (extendInfo != null && extendInfo.containsKey("src")) {
            entFrom = Integer.parseInt(extendInfo.get("src"));
        }
        // Picks the media service type from the free-data service health just before the join.
        resetServiceType();

        // The last argument is a fixed tag for this join path, and entFrom comes from the "src"
        // extra, 0 when it is absent.
        YyLiveSdk.SdkChannelApi.getInstance().join(newTopSid, newSubSid, extras, entFrom, "app_join".getBytes());

        TimingTracker.getInstance().reset();

        try {
            StatisticManager.getInstance().getStatistic(ChannelJoinStatistic.class).setChannel(newTopSid, newSubSid);
            StatisticManager.getInstance().getStatistic(ChannelEnterStatistic.class).setSid(newTopSid, newSubSid);
            StatisticManager.getInstance().getStatistic(ChannelExitStatistic.class).setSid(newTopSid, newSubSid);

            StatisticManager.getInstance().getStatistic(ChannelTimeStatistic.class).beginTiming();

            StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).begin();
            // The base, enter and duration samplings start only with a network. The join response
            // handler later ends them, or cancels them when the network is gone.
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class).start();
                StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class).start();
                StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class).start();
            }
        } catch (Throwable e) {
            Logger2.printThrowable("ChannelLinkCoreImp", e);
        }
        TimingTracker.getInstance().endPhase3();
    }

    @Override
    public List<Long> getChannelSidList() {
        return channelSidList;
    }

    /**
     * 切换子频道
     */
    @Override
    public synchronized void changeSubChannel2(final long newTopSid, final long newSubSid, boolean isPlain, String password, String templateId, String from, HashMap<String, String> extendInfo) {
        Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [changeSubChannel] topSid: " + newTopSid + " subSid: " + newSubSid + " hasPassword = " + isPlain + " password = " + (password == null || password.isEmpty() ? password : "***") + " from = " + from);
        // A null password becomes empty so the isEmpty checks below treat both the same way.
        if (password == null) {
            password = "";
        }

        if (StringUtils.isEmpty(password) && isPlain) {
            password = generateRequestId(newTopSid, newSubSid);
        } else if (!StringUtils.isEmpty(password) && isPlain) {
            saveChannelPassword2(newTopSid, newSubSid, password);
        }


        if (channelState == ChannelState.In_Channel && currentChannelInfo.topSid != 0) {
            // Set while the change is pending. The ChangeFolderResponse handler clears it whatever
            // the result.
            isChannelReady = true;
            this.templateId = templateId;
            // The new extras are held back and become current only when ChangeFolderResponse
            // reports 200, so a failed change keeps the current parameters.
            extraParamsBackup = extendInfo;
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [changeSubChannel templateId = " + templateId);
            IChannelLinkPrepare channelLinkPrepare = ChannelLinkPrepareManager.getPrepare(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId));
            if (channelLinkPrepare != null) {
                ChannelPrepareInfo prepareInfo = new ChannelPrepareInfo();
                prepareInfo.topSid = newTopSid;
                prepareInfo.subSid = newSubSid;
                prepareInfo.joinChannelType = 1000;
                channelLinkPrepare.prepare(prepareInfo);
            }
            YyLiveSdk.SdkChannelApi.getInstance().changeSubChannel(newTopSid, newSubSid, password);
            // The join event statistic is cancelled, since this path sends a sub-channel change
            // instead of a join.
            StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).cancel();
        } else {
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [changeSubChannel] channelState == " + channelState + " topSid: " + newTopSid + " subSid: " + newSubSid + " currentChannelInfo.topSid = " + currentChannelInfo.topSid);
        }
    }

    @Override
    public long getPreSubSid() {
        return preSubSid;
    }

    @Override
    public long getPreTopSid() {
        return preTopSid;
    }

    public long getLastTopSid() {
        return lastTopSid;
    }

    @Override
    public LongSparseArray<ChannelUserInfo> getChannelDataCache() {
        return channelUserInfos;
    }

    /** Uids of the screen-capture streams the anchor has started in this channel. */
    @Override
    public void addScreenCapUid(long uid) {
        if (!screenCapUids.contains(uid)) {
            screenCapUids.add(uid);
        }
    }

    @Override
    public void removeScreenCapUid(long uid) {
        // Boxing to Long selects remove(Object), so the uid is removed by value and not used as an
        // index.
        screenCapUids.remove(Long.valueOf(uid));
    }

    /** The user whose card is open, so later channel queries can target that user. */
    @Override
    public void setCurrentUid(long uid) {
        cardUid = uid;
    }

    @Override
    public void setCurrentUid(long uid, boolean fromChannel) {
        cardUid = uid;
    }

    /** Set while the room's video is stopped by the user. */
    @Override
    public void setStopFlag(boolean stop) {
        stopFlag = stop;
    }

    @Override
    public ChannelInfo getCurrentChannelInfo() {
        // Falls back to a new, unshared ChannelInfo when the field is null, so callers never get
        // null.
        if (null != currentChannelInfo) {
            return currentChannelInfo;
        } else {
            return new ChannelInfo();
        }
    }

    @Override
    public ChannelState getChannelState() {
        return channelState;
    }

    //取出已保存的加密频道密码并解密，取不到时返回空串
    private String generateRequestId(long topSid, long subSid) {
        String inputCode = null;
        try {
            String key = "sub_pwd_" + topSid + "_" + subSid;
            String encryptPwd = ChannelLinkPref.getInstance().getString(key);
            if (StringUtil.isBlank(encryptPwd)) {
                encryptPwd = YyLiveSdk.SdkChannelApi.getInstance().fetchChannelPassword(topSid, subSid);
            }

            if (encryptPwd != null) {
                inputCode = CryptoUtil.decrypt(encryptPwd);
            }
        } catch (Exception e) {
            Logger2.error(this, "getSavedChannelPassword error! topSid = " + topSid + ", subSid = " + subSid + ", error = " + e.toString());
        }

        if (inputCode == null) {
            inputCode = "";
        }
        return inputCode;
    }

    //保存前默认先将新的密码进行加密算法加密一次
    private void saveChannelPassword2(long topSid, long subSid, String pwd) {
        // An empty password is ignored. The plain password goes to the SDK and the encrypted form
        // to preferences, which is written only when it differs from the stored value. The debug
        // log masks both values.
        if (!StringUtils.isEmpty(pwd)) {
            try {
                String encryptPwd = CryptoUtil.encrypt(pwd);
                String key = "sub_pwd_" + topSid + "_" + subSid;
                YyLiveSdk.SdkChannelApi.getInstance().saveChannelPassword(topSid, subSid, pwd);
                String oldEncryptPwd = ChannelLinkPref.getInstance().getString(key);
                if (!StringUtil.equal(oldEncryptPwd, encryptPwd)) {
                    ChannelLinkPref.getInstance().putString(key, encryptPwd);
                }
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug("ChannelLinkCoreImp", "kaiwen, pwd = ***, encryptPwd = ***");
                }
            } catch (Exception e) {
                Logger2.error(this, "saveChannelPassword error! topSid = " + topSid + ", subSid = " + subSid + ", error = " + e.toString());
            }
        }
    }

    /**
     * Widens SDK int fields, such as uids and mic times, to long through NumberUtil before they
     * are stored or compared with long values.
     */
    public long getLongFromInt(int valueA) {
        return NumberUtil.intToLong(valueA);
    }

    @Override
    public String getExtraTag() {
        return bulliteTimestamp;
    }

    /**
     * Sent only while In_Channel. onChannelEntered and the TuoRen handler call it after they have
     * set that state.
     */
    public void requestChannelBulletin() {
        if (channelState == ChannelState.In_Channel) {
            YyLiveSdk.SdkChannelApi.getInstance().reqBulletin(currentChannelInfo.topSid, currentChannelInfo.subSid);
            Logger2.info("ChannelLinkCoreImp", "requestOfficialChannelBulletin topSid = " + currentChannelInfo.topSid + " subSid = " + currentChannelInfo.subSid);
        }
    }

    /**
     * Each call also re-arms the 6 s retry, so a reply that leaves the channel type unknown is
     * asked for again.
     */
    public void requestSubChannelInfo2() {
        if (channelState == ChannelState.In_Channel) {
            YyLiveSdk.SdkChannelApi.getInstance().requestSubChannelInfo(currentChannelInfo.topSid, currentChannelInfo.subSid);
            scheduleChannelInfoRetry();
            Logger2.info("ChannelLinkCoreImp", "requestChannelInfo topSid = " + currentChannelInfo.topSid + " subSid = " + currentChannelInfo.subSid);
        }
    }

    /**
     * The task is built once and reused, and removing it before each post keeps at most one run
     * pending. Example with the type still NULL_TYPE: runs at 6, 12 and 18 s resend and raise
     * loopCount to 1, 2 and 3. The run at 24 s cancels, which makes three retries at most.
     */
    private void scheduleChannelInfoRetry() {
        if (channelInfoRetryTask == null) {
            channelInfoRetryTask = new Runnable() {
                @Override
                public void run() {
                    // Drops any other pending post of this same task before it decides whether to
                    // retry.
                    mainHandler.removeCallbacks(this);

                    /* 频道类型仍未知时最多重试3次 */
                    if (currentChannelInfo.channelType == ChannelInfo.ChannelType.NULL_TYPE) {
                        if (loopCount < 3) {
                            loopCount++;
                            Logger2.info("ChannelLinkCoreImp", "requestChannelRuanbable");
                            requestSubChannelInfo2();
                        } else {
                            cancelChannelInfoRetry();
                        }
                    } else {
                        cancelChannelInfoRetry();
                    }
                }
            };
        }

        mainHandler.removeCallbacks(channelInfoRetryTask);
        mainHandler.postDelayed(channelInfoRetryTask, 1000 * 6);
    }

    /**
     * Drops the task and resets loopCount, so the next schedule builds a new task with a full
     * retry budget. With no task, loopCount is left as it is.
     */
    private void cancelChannelInfoRetry() {
        if (channelInfoRetryTask != null) {
            mainHandler.removeCallbacks(channelInfoRetryTask);
            channelInfoRetryTask = null;
            loopCount = 0;
        }

    }

    @Override
    public void requestChannelInfoList() {
        if (channelState == ChannelState.In_Channel) {
            Logger2.info("ChannelLinkCoreImp", "requestChannelInfoList topSid:" + currentChannelInfo.topSid + " channelInfoList = " + channelInfoList.size());
            if (channelInfoList.size() > 0) {
                notifyClients(IChannelLinkClient.class, "onRequestCurrentChannelInfoList",
                        new Object[]{channelInfoList, null});
            } else {
                if (currentChannelInfo.topSid == 0) {
                    notifyClients(IChannelLinkClient.class, "onRequestCurrentChannelInfoList",
                            new Object[]{null, new CoreError(CoreError.Domain.Channel, 1001)});
                } else {
                    YyLiveSdk.SdkChannelApi.getInstance().requestChannelInfo(currentChannelInfo.topSid);
                }
            }
        } else {
            Logger2.info("ChannelLinkCoreImp", "requestChannelInfoList NO In_Channel topSid:" + currentChannelInfo.topSid + " channelInfoList = " + channelInfoList.size());
            if (currentChannelInfo.topSid == 0) {
                notifyClients(IChannelLinkClient.class, "onRequestCurrentChannelInfoList",
                        new Object[]{null, new CoreError(CoreError.Domain.Channel, 1003)});
            }
        }
    }

    @Override
    public void subscribeChannelOnlineStat(final long topSid, final boolean subscribe) {
        YyLiveSdk.SdkChannelApi.getInstance().subscribeOnlineStatChangeEvent(topSid, subscribe);
        Logger2.info("ChannelLinkCoreImp", "subscribeChannelOnlineBC topSid:" + topSid + ", subscribe:" + subscribe);
    }

    @Override
    public void requestUserStructByPos(long topSid, long subSid, int startPos) {
        YyLiveSdk.SdkChannelApi.getInstance().requestSubChannelUserStructByPos(topSid, subSid, startPos);
    }

    /**
     * Asks for the top channel's online count. It is called on entry, after a TuoRen move and when
     * the channel mode changes.
     */
    private void requestChannelOnline(final long topSid) {
        YyLiveSdk.SdkChannelApi.getInstance().requestOnlineCount(topSid);
        Logger2.info("ChannelLinkCoreImp", "requestChannelOnline topSid = " + topSid);
    }


    @Override
    public int getOnlineCount(long topSid) {
        if (onlineCounts != null && onlineCounts.size() > 0 && onlineCounts.containsKey(topSid)) {
            return onlineCounts.get(topSid);
        }
        return 0;
    }

    @Override
    public TreeMap<Long, Integer> getOnlineCounts() {
        return onlineCounts;
    }


    /**
     * Returns the batch index from the last successful LineStatEvent, not the size of
     * channelInfoList.
     */
    public int getChannelInfoCount() {
        return batchIndex;
    }

    @Override
    public ChannelLoginUserPowerInfo getUserPowerInfo() {
        return loginUserPowerInfo;
    }

    @Override
    public boolean isPolice() {
        // Like isOw and hasChannelVp, this checks the rights against the current top and sub
        // channel.
        return loginUserPowerInfo.isChannelPOLICE(currentChannelInfo.topSid, currentChannelInfo.subSid);
    }

    @Override
    public boolean isOw() {
        return loginUserPowerInfo.isChannelOW(currentChannelInfo.topSid, currentChannelInfo.subSid);
    }
    private long inTopMicIntervalTotalTime;
    private long inTopMicStartTime;
    private boolean loginFlag = false;
    private int micCountdown = 0;



    private boolean micQueueActive;
    private boolean freeMicMode;

    @Override
    public boolean hasChannelVp() {
        return loginUserPowerInfo.isChannelVP(currentChannelInfo.topSid, currentChannelInfo.subSid);
    }

    /**
     * Stops the 10 s countdown without a final notification, unlike a countdown that runs out.
     */
    private void resetMicCountdown() {
        micCountdown = 0;
        mainHandler.removeCallbacks(topMicIntervalTask);
    }

    /**
     * Restarts from 10. The first run is posted at once and lowers the value to 9, or sends 0 at
     * once when the queue is empty.
     */
    private void startMicCountdown() {
        micCountdown = 10;
        mainHandler.removeCallbacks(topMicIntervalTask);
        mainHandler.post(topMicIntervalTask);
    }

    @Override
    public int getMicCountdown() {
        return this.micCountdown;
    }

    @Override
    public long getInTopMicInterval() {
        return this.inTopMicInterval;
    }

    public boolean isMicQueueActive() {
        return this.micQueueActive;
    }

    public boolean isFreeMicMode() {
        return this.freeMicMode;
    }


    /**
     * Decides whether the user's mic must close after a queue or rights change. In mic-queue mode
     * a non-admin keeps it only while first in the queue or broadcasting mobile live. An admin
     * also keeps it with free-voice permission. Outside mic-queue mode only mobile live keeps it
     * open. The isMicList false branch is never reached from adminCloseMic.
     */
    private void checkAdminCloseMic(boolean isMicList) {
        if ( currentChannelInfo != null ) {
            if ( currentChannelInfo.channelMode == ChannelInfo.ChannelMode.MicQueue_Mode ) {
                if ( !loginUserPowerInfo.isChannelAdmin(currentChannelInfo.topSid, currentChannelInfo.subSid) ) {
                    if ( isMicList ) {
                        if ( (channelSidList.size() == 0 || (channelSidList.size() > 0 && channelSidList.get(0).longValue() != LoginUtil.getUid()))
                                && !ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive() ) {
                            Logger.info("ChannelLinkCoreImp", "adminCloseMic: not micList", new Object[]{});
                            this.closeMic();
                        }
                    } else if ( !ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive() ) {
                        Logger.info("ChannelLinkCoreImp", "adminCloseMic: not isLoginUserMobileLive", new Object[]{});
                        this.closeMic();
                    }
                } else if ( (channelSidList.size() == 0 || channelSidList.size() > 0
                        && channelSidList.get(0).longValue() != LoginUtil.getUid()) && !ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive()
                        && !loginUserPowerInfo.isFreeVoice ) {
                    Logger.info("ChannelLinkCoreImp", "adminCloseMic: isFreeVoice", new Object[]{});
                    this.closeMic();
                }
            } else if ( !ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive() ) {
                Logger.info("ChannelLinkCoreImp", "adminCloseMic: not MicQueue_Mode", new Object[]{});
                this.closeMic();
            }
        }

    }

    /**
     * Every caller in this class goes through here, so the mic-list rule always applies.
     */
    private void adminCloseMic() {
        checkAdminCloseMic(true);
    }


    @Override
    public void openMic(boolean clearMode) {
        if ( !this.isMicOpened() ) {
            if ( this.getMicSpeakerCore() != null && this.getMicSpeakerCore().openMic() ) {
                if ( this.getMediaCore() != null ) {
                    mediaCore.openMic(clearMode);
                }

                Logger.info("ChannelLinkCoreImp", "openMic: sucesss", new Object[]{});
                this.loginFlag = true;
                if ( this.channelState == ChannelState.In_Channel ) {
                    this.notifyClients(IChannelMicStateClient.class, "channelMicStateisOpen", new Object[]{currentChannelInfo});
                }
            } else {
                Logger.info("ChannelLinkCoreImp", "openMic: fail", new Object[]{});
            }
        } else {
            Logger.info("ChannelLinkCoreImp", "openMic: isMicphoneOpened is open", new Object[]{});
        }

    }

    @Override
    public void openMic() {
        this.openMic(false);
    }

    @Override
    public void closeMic() {
        if ( this.isMicOpened() ) {
            if ( this.getMediaCore() != null ) {
                mediaCore.closeMic();
            }

            if ( this.getMicSpeakerCore() != null && this.getMicSpeakerCore().closeMic() ) {
                Logger.info("ChannelLinkCoreImp", "closeMic: success", new Object[]{});
            } else {
                Logger.info("ChannelLinkCoreImp", "closeMic: fail", new Object[]{});
            }

            this.loginFlag = false;
            if ( this.channelState == ChannelState.In_Channel ) {
                this.notifyClients(IChannelMicStateClient.class, "channelMicStateisColse", new Object[]{currentChannelInfo});
            }
        } else {
            Logger.info("ChannelLinkCoreImp", "closeMic: isMicphoneOpened  is close", new Object[]{});
        }

    }

    /**
     * Resets the speaker core's state. Entry, moves, mode changes and leave call it before
     * closeMic.
     */
    private void resetMicCore() {
        if ( this.getMicSpeakerCore() != null ) {
            this.getMicSpeakerCore().resetMicSpeakers();
        }

    }

    private void resetMicCard() {
        ICoreManagerBase.getCore(ChannelMicCardCore.class).resetCard();
    }

    private void resetChannelMic() {
        ICoreManagerBase.getCore(IChannelMicCore.class).resetMic();
    }


    /**
     * Reads only loginFlag, which openMic sets and closeMic clears, not the device.
     */
    @Override
    public boolean isMicOpened() {
        return this.loginFlag;
    }


    /**
     * Records the start time and the total so inTopMicIntervalTask can work out the remaining
     * time. A time of 0 or less stores the values but posts nothing, so the clock stays stopped.
     */
    private void startInTopMicIntervalClock(long inTopMicIntervalTime) {
        this.inTopMicStartTime = SystemClock.elapsedRealtime();
        this.inTopMicInterval = inTopMicIntervalTime;
        this.inTopMicIntervalTotalTime = inTopMicIntervalTime;
        this.mainHandler.removeCallbacks(this.inTopMicIntervalTask);
        if ( inTopMicIntervalTime > 0L ) {
            this.mainHandler.post(this.inTopMicIntervalTask);
        }

        Logger.info("ChannelLinkCoreImp", "startInTopMicIntervalClockTask--inTopMicInterval=" + this.inTopMicInterval + " inTopMicIntervalTotalTime = " + this.inTopMicIntervalTotalTime, new Object[]{});
    }

    private void stopInTopMicIntervalClock() {
        this.inTopMicInterval = 0L;
        this.mainHandler.removeCallbacks(this.inTopMicIntervalTask);
        Logger.info("ChannelLinkCoreImp", "stopInTopMicIntervalClockTask", new Object[]{});
    }

    @Override
    public void sendMessage(ChannelSendRequest req) {
        try {
            if ( req != null ) {
                if ( LoginUtil.isLogin() ) {
                    String gender = null;
                    if ( ICoreManagerBase.getUserCore().getLoginUserInfo() != null ) {
                        gender = Integer.toString(this.getGenderCode(ICoreManagerBase.getUserCore().getLoginUserInfo()));
                    }

                    // Without a known gender, the request's own extra data is sent instead
                    if ( StringUtils.isNullOrEmpty(gender) && req.extraData != null && req.extraData.length > 0 ) {
                        gender = new String(req.extraData);
                    }

                    YyLiveSdk.SdkChannelApi.getSdkChannel().sendMessage(req, gender);
                } else {
                    Logger.warn("ChannelLinkCoreImp", "sendMessage is not login", new Object[]{});
                }
            } else {
                Logger.warn("ChannelLinkCoreImp", "sendMessage req is null", new Object[]{});
            }
        } catch (Throwable e) {
            Logger.error("ChannelLinkCoreImp", e);
        }

    }

    /**
     * Example: Gender.Female gives 0, Gender.Male gives 1 and any other value gives 2.
     */
    private int getGenderCode(UserInfo userInfo) {
        return userInfo.gender.equals(Gender.Female) ? 0 : (userInfo.gender.equals(Gender.Male) ? 1 : 2);
    }

    /**
     * Before any join has resolved app ids, returns the config's last resolved list.
     */
    public ArrayList<Integer> getAdminUids() {
        return this.adminUids == null ? ChannelAppIdConfig.getInstance().getLastAppIds() : this.adminUids;
    }

    public void requestSubChannelAdminList() {
        YyLiveSdk.SdkChannelApi.getSdkChannel().reqSubChannelAdminList(currentChannelInfo.topSid, currentChannelInfo.subSid);
    }

    /**
     * Chat-control retries made for the current channel. stopChatCtrlRequest resets it to 0.
     */
    private int chatCtrlRetryCount = 0;
    private Runnable chatCtrlRequestTask;

    /**
     * Asks for the user's own chat bans and arms the retry. Guests are skipped, and so is any call
     * before topSid is known.
     */
    private void requestChatCtrl() {
        if ( LoginUtil.isLogin() && currentChannelInfo.topSid != 0L ) {
            this.queryUserChatCtrl(LoginUtil.getUid());
            this.scheduleChatCtrlRequest();
            Logger.info("ChannelLinkCoreImp",
                    "sessUserChatCtrlReq  uid = " + LoginUtil.getUid() + " currentChannelInfo.topSid = " + currentChannelInfo.topSid + ", currentChannelInfo.subSid = " + currentChannelInfo.subSid,
                    new Object[0]);
        }

    }

    // Retries the chat control request after 6 s, at most twice, while no power info has arrived
    private void scheduleChatCtrlRequest() {
        if ( this.chatCtrlRequestTask == null ) {
            this.chatCtrlRequestTask = new Runnable() {
                @Override
                public void run() {
                    ChannelLinkCoreImp.this.mainHandler.removeCallbacks(this);
                    // A UserChatCtrlEvent for the user, or another rights event, fills topSid and
                    // stops the loop. Example with no answer: resends at 6 and 12 s, and the run
                    // at 18 s stops.
                    if ( ChannelLinkCoreImp.this.loginUserPowerInfo.topSid == 0L && ChannelLinkCoreImp.this.chatCtrlRetryCount < 2 ) {
                        ChannelLinkCoreImp.this.chatCtrlRetryCount = ChannelLinkCoreImp.this.chatCtrlRetryCount + 1;
                        ChannelLinkCoreImp.this.requestChatCtrl();
                        Logger.info("ChannelLinkCoreImp", "requestChannelsessUserChatCtrlReqRunnable", new Object[0]);
                    } else {
                        ChannelLinkCoreImp.this.stopChatCtrlRequest();
                    }

                }
            };
        }

        this.mainHandler.removeCallbacks(this.chatCtrlRequestTask);
        this.mainHandler.postDelayed(this.chatCtrlRequestTask, 6000L);
    }

    /**
     * Resetting the count along with the task gives the next channel two new retries.
     */
    private void stopChatCtrlRequest() {
        if ( this.chatCtrlRequestTask != null ) {
            Logger.info("ChannelLinkCoreImp", "stopRequestChannelsessUserChatCtrlReqRunnable", new Object[0]);
            this.mainHandler.removeCallbacks(this.chatCtrlRequestTask);
            this.chatCtrlRequestTask = null;
            this.chatCtrlRetryCount = 0;
        }

    }

    /**
     * Removes pending runs of the five timer and retry tasks but keeps the task objects and their
     * counters; cancelChannelInfoRetry and stopChatCtrlRequest reset those. KickOffTask and
     * LoginAccountChangedTask posts are not removed here.
     */
    private void cancelAllTasks() {
        if ( this.inTopMicIntervalTask != null ) {
            this.mainHandler.removeCallbacks(this.inTopMicIntervalTask);
        }

        if ( this.chatCtrlRequestTask != null ) {
            this.mainHandler.removeCallbacks(this.chatCtrlRequestTask);
        }

        if ( this.channelInfoRetryTask != null ) {
            this.mainHandler.removeCallbacks(this.channelInfoRetryTask);
        }

        if ( this.topMicIntervalTask != null ) {
            this.mainHandler.removeCallbacks(this.topMicIntervalTask);
        }

        if ( this.onlineCountTask != null ) {
            this.mainHandler.removeCallbacks(this.onlineCountTask);
        }

    }

    @Override
    public void requestMicStatus(boolean isDisableState) {
        if ( LoginUtil.isLogin() ) {
            Logger.info("ChannelLinkCoreImp",
                    "sessMicDisableReq userId = " + LoginUtil.getUid() + "topsic = " + currentChannelInfo.topSid, new Object[0]);
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicStatus(currentChannelInfo.topSid, isDisableState);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicDisableReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void requestMicLeave() {
        if ( LoginUtil.isLogin() ) {
            Logger.info("ChannelLinkCoreImp", "sessMicLeaveReq userId = " + LoginUtil.getUid(), new Object[0]);
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicUser(currentChannelInfo.topSid, false);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicLeaveReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void requestMicJoin() {
        if ( LoginUtil.isLogin() ) {
            Logger.info("ChannelLinkCoreImp", "sessMicJoinReq userId = " + LoginUtil.getUid(), new Object[0]);
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicUser(currentChannelInfo.topSid, true);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicJoinReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void requestKickOffMic(long uid) {
        if ( LoginUtil.isLogin() ) {
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicUserByAdmin(uid, currentChannelInfo.topSid, false);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicKickOffReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void requestMicInvite(long userId) {
        if ( LoginUtil.isLogin() ) {
            YyLiveSdk.SdkChannelApi.getSdkChannel().changeMicUserByAdmin(userId, currentChannelInfo.topSid, true);
            Logger.info("ChannelLinkCoreImp", "sessMicTuorenReq " + userId, new Object[0]);
        } else {
            Logger.info("ChannelLinkCoreImp", "sessMicTuorenReq userId is on login", new Object[0]);
        }

    }

    @Override
    public void inviteChorusMic(long micUid, boolean isOK) {
        Logger.info("ChannelLinkCoreImp", "sessInviteChorusMicReq micUid = " + micUid + " isOK = " + isOK, new Object[0]);
        YyLiveSdk.SdkChannelApi.getSdkChannel().processMicInvited(micUid, currentChannelInfo.topSid, isOK);
    }

    // Builds the report on a background thread and sends it through the signal tunnel on the main thread
    private void sendMPJoinChannelReport(long uid, long topSid, long subSid) {
        // The field order below is the wire layout: platform 1, version name, uid, client IP,
        // current time in ms, topSid, subSid. The writer is filled on the worker and read on the
        // main thread only after that post.
        ProtoWriter writer = new ProtoWriter();
        Context context = AppConfig.getInstance().getAppContext();
        // A local main-looper handler, separate from the field of the same name, takes the send
        // back to the main thread.
        UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Uint32 platIdValue = new Uint32(1);
                String verName = DateUtil.getVersionName(context);
                Uint64 uidValue = new Uint64(uid);
                String clientIp = NetworkUtil.getIpAddress();
                Uint64 timeValue = new Uint64(System.currentTimeMillis());
                Uint64 topSidValue = new Uint64(topSid);
                Uint64 subSidValue = new Uint64(subSid);
                writer.pushUint32(platIdValue);
                writer.pushString(verName);
                writer.pushUint64(uidValue);
                writer.pushString(clientIp);
                writer.pushUint64(timeValue);
                writer.pushUint64(topSidValue);
                writer.pushUint64(subSidValue);
                if ( !Logger.isLogLevelAboveDebug() ) {
                    Logger.debug("ChannelLinkCoreImp", "sendMPJoinChannelReport yyuid=" + uidValue.longValue() + ", clientIP=" + clientIp, new Object[0]);
                }

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginSdk.SessionHolder.getLoginSdk().transmitDataViaSignalTunel(UDB_SAFE_REPORT, UDB_SAFE_REPORT_ID, writer.toByteArray());
                    }
                }, 0L);
            }
        }, 0L);
    }

    @Override
    public long getCurrentMicUid() {
        long micUid;
        if ( this.channelSidList != null && this.channelSidList.size() > 0 ) {
            micUid = this.channelSidList.get(0).longValue();
        } else {
            micUid = ICoreManagerBase.getCore(IChannelMicCore.class).getMicInfo().uid;
            if ( micUid <= 0L ) {
                if ( this.mediaCore != null && this.mediaCore.getStreamCount() > 0 ) {
                    micUid = this.mediaCore.getFirstLianmaiUid();
                } else {
                    micUid = 0L;
                }
            }
        }

        return micUid;
    }

    @Override
    public ChannelUserInfo getChannelUserInfo(Long uid) {
        return this.channelUserInfos != null && this.channelUserInfos.size() > 0 && uid != null && this.channelUserInfos.indexOfKey(uid.longValue()) >= 0 ? this.channelUserInfos.get(uid.longValue()) : null;
    }

    @Override
    public void sendChannelOneChat(SessOneChat req) {
        try {
            if ( this.channelState == ChannelState.In_Channel ) {
                if ( LoginUtil.isLogin() ) {
                    if ( req != null ) {
                        if ( this.loginUserPowerInfo != null && this.loginUserPowerInfo.disableText ) {
                            Logger.info("ChannelCore", "sendChannelOneChatOne currentChannelInfo.topSid = " + currentChannelInfo.topSid + ", currentChannelInfo.subSid = " + currentChannelInfo.subSid
                                    + "is disableText = " + this.loginUserPowerInfo.disableText, new Object[0]);
                            this.notifyClients(IChannelLinkClient.class, "onCurrentSendChannelOneChatOneAuth", new Object[]{Integer.valueOf(7)});
                        } else {
                            Logger.info("ChannelCore", "sendChannelOneChatOne currentChannelInfo.topSid = " + currentChannelInfo.topSid + ", currentChannelInfo.subSid = " + currentChannelInfo.subSid,
                                    new Object[0]);
                            YyLiveSdk.SdkChannelApi.getSdkChannel()
                                    .reqPrivateChat(req.targetUid, currentChannelInfo.topSid, req.message, req.getExtras());
                        }
                    } else {
                        Logger.warn("ChannelLinkCoreImp", "sendChannelOneChatOne sessOneChatReq is null", new Object[0]);
                    }
                } else {
                    Logger.warn("ChannelLinkCoreImp", "sendChannelOneChatOne sessOneChatReq is no login", new Object[0]);
                }
            } else {
                Logger.warn("ChannelLinkCoreImp", "sendChannelOneChatOne channelState is no inChannel", new Object[0]);
            }
        } catch (Throwable e) {
            Logger.error("ChannelLinkCoreImp", e);
        }

    }

    @Override
    public List<ChannelInfo> getChannelInfoList() {
        return this.channelInfoList;
    }

    /**
     * Does nothing for null or already disposed values, so it can be called before any batch has
     * run.
     */
    private void releaseDisposable(Disposable disposable) {
        Logger.info("ChannelLinkCoreImp", "releaseDisposable", new Object[0]);
        if ( disposable != null && !disposable.isDisposed() ) {
            disposable.dispose();
        }

    }
    private long lastTopASid;
    private long lastSubSid;
    private long changedTopSid;
    private long changedSubSid;
    private boolean flagE;
    private boolean flagF;
    /**
     * The running batch timer from requestUserStructs. A new batch and leaveChannel dispose it.
     */
    private Disposable requestDisposable = null;
    /**
     * Uids banned from text in the current sub-channel. ForbidUsersListEvent replaces it, and the
     * chat-control and forbidden-text events add or remove single uids.
     */
    private ArrayList<Long> channelUids = new ArrayList<>();
    /**
     * Multi-mic group keyed and valued by uid. It is rebuilt with the first queue holder plus the
     * invited uids on each mic list update.
     */
    private LongSparseArray<Long> micMutiList = new LongSparseArray<>();
    /**
     * Last mic time seen per uid, from turn, mute, double-time, sync and top-leave events. Clear,
     * moves and leave empty it.
     */
    private LongSparseArray<Long> micIndexMap = new LongSparseArray<>();

    @Override
    public synchronized void requestChannelUserInfos(List<Long> channelUids) {
        if (channelUids != null && channelUids.size() > 0 && currentChannelInfo.topSid != 0) {
            Logger2.info("ChannelLinkCoreImp", "requestChannelUserInfos channelUids.size = " + channelUids.size());
            requestUserStructs(ArrayUtils.toPrimitive(channelUids.toArray(new Long[channelUids.size()])));
        }
    }

    /**
     * Array form of the call above, with the same guards.
     */
    public synchronized void requestChannelUserInfos(long[] channelUids) {
        if (channelUids != null && channelUids.length > 0 && currentChannelInfo.topSid != 0) {
            Logger2.info("ChannelLinkCoreImp", "requestChannelUserInfos channelUids.length = " + channelUids.length);
            requestUserStructs(channelUids);
        }
    }

    /**
     * Example with batchSize 60: 150 uids send 0–60 at once, 60–120 after 1 s, and at tick 2 the
     * end index 180 passes the length, so 120–150 goes out and the timer is disposed. A list of up
     * to 60 uids is sent in one call without a timer.
     */
    private void requestUserStructs(final long[] channelUids) {
        if (channelUids.length <= batchSize) {
            Logger2.info("ChannelLinkCoreImp", "~ request size < 60, so request now");
            YyLiveSdk.ChannelApi.getInstance().queryUserStruct(currentChannelInfo.topSid, ArrayUtils.subArray(channelUids, 0, channelUids.length));
        } else {
            //生成带时间的数据模型
            releaseDisposable(requestDisposable);
            // The previous timer was disposed just above, so only the newest list keeps sending.
            // Ticks are observed on the main thread, and each reads currentChannelInfo.topSid at
            // send time.
            requestDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long i) {
                            int beginIndex = i.intValue() * batchSize;
                            int endIndex = (i.intValue() + 1) * batchSize;
                            Logger2.info("ChannelLinkCoreImp", "~ send request beginIndex = %d, endIndex = %d, index = %d", beginIndex, endIndex, i);
                            // The last slice is clamped to the array length. A list of exactly 120
                            // ends at tick 1 with 60–120.
                            if (endIndex >= channelUids.length) {
                                releaseDisposable(requestDisposable);

                                YyLiveSdk.ChannelApi.getInstance().queryUserStruct(currentChannelInfo.topSid, ArrayUtils.subArray(channelUids, beginIndex, channelUids.length));
                            } else {
                                YyLiveSdk.ChannelApi.getInstance().queryUserStruct(currentChannelInfo.topSid, ArrayUtils.subArray(channelUids, beginIndex, endIndex));
                            }
                        }
                    }, Functions.emptyConsumer());
        }
    }

    /**
     * communicate to server to acquire user info
     */
    public void requestChannelUserInfo(long channelUid) {
        // Ignored for uid 0 and before topSid is known.
        if (channelUid != 0 && currentChannelInfo.topSid != 0) {
            Logger2.info("ChannelLinkCoreImp", "requestChannelUserInfos channelUid = " + channelUid);
            YyLiveSdk.ChannelApi.getInstance().queryUserStruct(currentChannelInfo.topSid, new long[]{channelUid});
        }
    }

    @Override
    public String getTemplateId() {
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
        return adminListInfo == null ? new ChannelAdminListInfo() : adminListInfo;
    }

    @Override
    public LongSparseArray<AdminInfo> getManagerAdmins() {
        LongSparseArray<AdminInfo> managerAdminInfos = null;
        if (adminListInfo != null && adminListInfo.channelAdminMap != null && adminListInfo.channelAdminMap.size() > 0) {
            managerAdminInfos = new LongSparseArray<>();
            for (int i = 0; i < adminListInfo.channelAdminMap.size(); i++) {
                if (adminListInfo.channelAdminMap.valueAt(i).role >= 230) {
                    managerAdminInfos.put(adminListInfo.channelAdminMap.keyAt(i), adminListInfo.channelAdminMap.valueAt(i));
                }
            }
        }
        return managerAdminInfos;
    }

    @Override
    public ArrayList<Long> getChannelUids() {
        if (channelUids == null) {
            channelUids = new ArrayList<>();
        }
        return channelUids;
    }

    @Override
    public void leaveChannel() {
        // The batch request timer is stopped even when no channel is held.
        releaseDisposable(requestDisposable);
        TimingTracker.getInstance().startPhase2();
        // With no channel, only isChannelReady is cleared. Otherwise it reports statistics, tears
        // down subscriptions, timers, caches, mic and media, leaves the SDK, sets No_Channel and
        // notifies listeners.
        if (channelState != ChannelState.No_Channel) {
            ChannelStatisticCore.getInstance().onLeaveChannel();
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportTimeEvent(LoginUtil.getUid(), false, "TotalResidenceTime");
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportLeaveChannel(LoginUtil.getUid(), currentChannelInfo.topSid,currentChannelInfo.subSid);
            CoreFactory.getCore(IHiidoStatisticCore.class).reportSwitchEnd(LoginUtil.getUid(),
                    0);
            CoreFactory.getCore(IHiidoStatisticCore.class).reportSwitchEnd(LoginUtil.getUid(),
                    1);
            CoreFactory.getCore(IHiidoStatisticCore.class).reportSwitchEnd(LoginUtil.getUid(),
                    2);
            CoreFactory.getCore(IHiidoStatisticCore.class).reportSwitchEnd(LoginUtil.getUid(),
                    3);
            // getCurrentMicUid is read here, before channelSidList is cleared further down, so the
            // report still sees the queue's first uid.
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportChannelSwitch(LoginUtil.getUid(), null, 3,
                            getCurrentMicUid(), ICoreManagerBase.getMediaCore().getVideoId());
            if (currentChannelInfo.channelMode == ChannelInfo.ChannelMode.Free_Mode) {
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .reportTimeEnd(LoginUtil.getUid(), "FreeSchemaTime");
            }
            // The IM update goes out only for a fully entered channel; a join that never completed
            // sends none.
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
            YyLiveSdk.ChannelApi.getInstance().subscribeService(hashSeeds, false);
            subscribeChannelOnlineStat(currentChannelInfo.topSid, false);
            cancelChannelInfoRetry();
            stopChatCtrlRequest();
            cancelAllTasks();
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
            ICoreManagerBase.getCore(IMobileLiveSoundEffectCore.class).clearSoundEffects();
            if (mediaCore != null) {
                mediaCore.resetVideoState();
                mediaCore.leave();
                mediaCore.stopSoundEffects();
            }
            YyLiveSdk.ChannelApi.getInstance().leave();
            YyLiveSdk.ChannelApi.getInstance().release();
            if (channelState == ChannelState.Entering_Channel) {
                // Example: a join still entering after 7,300 ms gives 7, which is over 5, so both
                // samplings record failure 1002, the code the timeout handler uses. At 5,900 ms
                // the value is 5 and nothing is recorded.
                long mTimeInterval = ((ChannelDurationSampling) (Object) StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class)).getTimeSinceBegin() / 1000L;
                if (mTimeInterval > 5) {
                    ((ChannelDurationSampling) (Object) StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class)).onResult(false, 1002);
                    ((ChannelEnterSampling) (Object) StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class)).onResult(false, 1002);
                }
            }
            // State becomes No_Channel before listeners are told, so a listener that calls back in
            // sees no channel. The reset comes after the notification, so listeners still get the
            // old ids.
            channelState = ChannelState.No_Channel;
            ((JoinChannelEventStatistic) (Object) StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class)).cancel();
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
        currentChannelInfo.topASid = et.getTopASid();
        currentChannelInfo.topSid = et.getTopSid();
        currentChannelInfo.subSid = et.getSubSid();
        loginUserPowerInfo.resetAll();
        ICoreManagerBase.getCore(NobleCore2.class).setJoinChannelFrom(1);
        onChannelEntered();
    }

    /**
     * Puts the channel back to mic-queue mode with an unknown type, so the next sub-channel info
     * is handled as a first load by the NULL_TYPE checks in its handler. It also drops the mic and
     * user caches and unsubscribes services, which onChannelEntered subscribes again.
     */
    private synchronized void onChangeFolderResponse(ChangeFolderResponse et) {
        Logger2.info("ChannelLinkCoreImp", "onJoinChannelSuccess ETChangeFolderRes = " + et
                + " toUnsignedLong(et.getTopSid()) = " + et.getTopSid()
                + " toUnsignedLong(et.mSid) = " + et.getSubSid());
        currentChannelInfo.topASid = et.getTopASid();
        currentChannelInfo.topSid = et.getTopSid();
        currentChannelInfo.subSid = et.getSubSid();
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
        YyLiveSdk.ChannelApi.getInstance().subscribeService(hashSeeds, false);
        ICoreManagerBase.getCore(NobleCore2.class).setJoinChannelFrom(2);
        onChannelEntered();
        notifyClients(IChannelLinkClient.class, "onChangeSubChannelSuccess", currentChannelInfo);
    }

    /**
     * Shared by join and sub-channel change. In_Channel is set first so that
     * requestSubChannelInfo2 and requestChannelBulletin, which need it, do send. It resets rights,
     * admins, online counts, mic and bulletin, sends the follow-up requests, stamps the entry time
     * and reports the join.
     */
    private synchronized void onChannelEntered() {
        channelState = ChannelState.In_Channel;
        ChannelChatConfigManager.getInstance().requestChannelChatConfig(UriProvider.channelChatConfigUrl);
        ChannelStatisticCore.getInstance().onJoinChannel();
        Logger2.info("ChannelLinkCoreImp", "onJoinChannelSuccess currentChannelInfo " +
                "topASid = " + currentChannelInfo.topASid +
                " topSid = " + currentChannelInfo.topSid +
                " subSid = " + currentChannelInfo.subSid);
        lastTopSid = currentChannelInfo.topSid;
        lastTopASid = currentChannelInfo.topASid;
        lastSubSid = currentChannelInfo.subSid;
        if (NetworkUtil.isNetworkAvailable(getContext()) && channelState == ChannelState.In_Channel) {
            Logger2.info("ChannelLinkCoreImp", "ChannelGetInfoSampling.requestSent");
            ((ChannelGetInfoSampling) (Object) StatisticManager.getInstance()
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

        // Cancelling first gives a new retry budget. requestSubChannelInfo2 and requestChatCtrl
        // below each re-arm their task.
        cancelChannelInfoRetry();
        stopChatCtrlRequest();

        requestSubChannelInfo2();
        requestChannelBulletin();
        requestChannelOnline(currentChannelInfo.topSid);
        requestSubChannelAdminList();
        if (LoginUtil.isLogined()) {
            requestChatCtrl();
        }
        ICoreManagerBase.getCore(IChannelMicCore.class).queryMicInfo(currentChannelInfo.topSid, currentChannelInfo.subSid, Integer.MAX_VALUE);
        // Stored in whole seconds. For example, 5,999 ms becomes 5 s.
        currentChannelInfo.enterChannelTime = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        CoreFactory.getCore(IHiidoStatisticCore.class)
                .setCurrentChannel(String.valueOf(currentChannelInfo.topSid),
                        String.valueOf(currentChannelInfo.subSid));
        CoreFactory.getCore(IHiidoStatisticCore.class)
                .reportJoinChannel(LoginUtil.getUid(), currentChannelInfo.topSid,currentChannelInfo.subSid);
        // The report is built on a worker thread and sent on the main thread. See
        // sendMPJoinChannelReport.
        sendMPJoinChannelReport(LoginUtil.getUid(), currentChannelInfo.topSid, currentChannelInfo.subSid);
        notifyClients(IChannelLinkClient.class, "onJoinChannelSuccess", currentChannelInfo);
    }

    /**
     * 最后上屏时间
     */
    private long lastMsgTime = 0;

    /**
     * Smallest gap between shown messages from other users, shared by the ChanTextEvent handler
     * and appendChannelMessage.
     */
    private long msgIntervalMs = 0;
    /**
     * Whether the logged-in user is in the multi-mic group. It is recomputed on every group
     * update, and mode changes and clears reset it.
     */
    private boolean isInMutiMic;
    private boolean isMutiInviteAccepted;
    /**
     * extendInfo for a pending sub-channel change. It is applied only when ChangeFolderResponse
     * reports 200.
     */
    private HashMap<String, String> extraParamsBackup;

    /**
     * Every registration passes AndroidSchedulers.mainThread() to observeOn. Handlers that hand work to
     * TaskScheduler touch fields from that task, and post user-cache and admin-map changes back
     * through mainHandler.
     */
    private void initHandlers() {
        /**
         * 加入频道结果
         */
        LiveCfzHolder.getLiveCfz().register(SessJoinResponse.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SessJoinResponse>() {
            // Ends the base sampling with the raw result when the network is up. Without a
            // network, all three samplings are cancelled.
            @Override
            public void accept(@NonNull SessJoinResponse e) {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    if (e.isSuccess()) {
                        StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class).endSampling(true, e.getCode());
                    } else {
                        StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class).endSampling(false, e.getCode());
                    }
                } else {
                    StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class).cancelSampling();
                    StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class).cancelSampling();
                    StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class).cancelSampling();
                }
                // Any failure, or any code other than 200, forces In_Channel before leaveChannel.
                // leaveChannel tears down only outside No_Channel and sends the IM update only for
                // In_Channel, so the failed join gets the full teardown. The server code is then
                // reported as onRequestJoinChannelError.
                if (!e.isSuccess() || 200 != e.getCode()) {
                    channelState = ChannelState.In_Channel;
                    StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class).cancelSampling();
                    StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class).cancelSampling();
                    leaveChannel();
                    notifyClients(IChannelLinkClient.class, "onRequestJoinChannelError", null, new CoreError(CoreError.Domain.Channel, e.getCode()));
                } else {
                    onJoinChannelResponse(e);
                }

            }
        }, Functions.ERROR_CONSUMER);

        LiveCfzHolder.getLiveCfz().register(JoinChannelTimeoutEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JoinChannelTimeoutEvent>() {
            // Same teardown as a failed join, reported as error 1002. isChannelReady is cleared
            // again after leaveChannel.
            @Override
            public void accept(@NonNull JoinChannelTimeoutEvent event) {
                YLog.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Response] => [onJoinChannelTimeout] onTimeout");
                StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class).endSampling(false, 1002);
                StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class).endSampling(false, 1002);
                StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class).endSampling(false, 1002);
                channelState = ChannelState.In_Channel;
                leaveChannel();
                isChannelReady = false;
                notifyClients(IChannelLinkClient.class, "onRequestJoinChannelTimeout", null, new CoreError(CoreError.Domain.Channel, 1002));
            }
        }, Functions.ERROR_CONSUMER);

        LiveCfzHolder.getLiveCfz().register(ChangeFolderResponse.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChangeFolderResponse>() {
            // On 200 the held-back extras become current before entry runs. Otherwise templateId
            // goes back to the template in currentChannelInfo, which undoes the value
            // changeSubChannel2 set, and the failure is reported with the folder id and name.
            @Override
            public void accept(@NonNull ChangeFolderResponse e) {
                isChannelReady = false;
                if (e.getCode() == 200) {
                    extendInfo = extraParamsBackup;
                    onChangeFolderResponse(e);
                } else {
                    templateId = currentChannelInfo.templateid;
                    notifyClients(IChannelLinkClient.class, "onChangeChannelError",
                            e.getFolderId(), e.getFolderName(), currentChannelInfo, new CoreError(CoreError.Domain.Channel, e.getCode()));
                }
            }
        }, Functions.ERROR_CONSUMER);


        /**
         * 托人
         */
        LiveCfzHolder.getLiveCfz().register(TuoRenEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TuoRenEvent>() {
            // Handles a move to another sub-channel of the same top channel, with the new subSid
            // from the event. Per-channel state is cleared as on entry, but without leaving the
            // SDK or changing service subscriptions, and the same follow-up requests go out. The
            // last* fields keep the channel from before the move.
            @Override
            public void accept(@NonNull TuoRenEvent e) {
                // Set first so requestSubChannelInfo2 and requestChannelBulletin, which need
                // In_Channel, do send.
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
                isOnlineStatScheduled = false;
                resetMicCard();
                resetChannelMic();
                cancelChannelInfoRetry();
                stopChatCtrlRequest();
                bulliteTimestamp = null;
                lastTopASid = currentChannelInfo.topASid;
                lastTopSid = currentChannelInfo.topSid;
                lastSubSid = currentChannelInfo.subSid;
                currentChannelInfo.subSid = e.getNewSubSid();
                currentChannelInfo.isControlMic = false;
                currentChannelInfo.isDisableMic = false;
                YLog.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Response] => [onTuoRen] topSid = " + currentChannelInfo.topSid + " subSid = " + currentChannelInfo.subSid);
                adminUids = ChannelAppIdConfig.getInstance().resolveAppIds(currentChannelInfo.topSid, currentChannelInfo.subSid);
                currentChannelInfo.enterChannelTime = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                requestSubChannelInfo2();
                requestChannelBulletin();
                requestChannelOnline(currentChannelInfo.topSid);
                requestSubChannelAdminList();
                if (LoginUtil.isLogined()) {
                    requestChatCtrl();
                }
                ICoreManagerBase.getCore(IChannelMicCore.class).requestMicInfo(currentChannelInfo.topSid, currentChannelInfo.subSid,
                        Integer.MAX_VALUE);
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IChannelLinkClient.class,
                        "onChannelTuoRenChanged", currentChannelInfo);
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 频道子频道信息推送
         */
        LiveCfzHolder.getLiveCfz().register(SubChannelInfoEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubChannelInfoEvent>() {
            @Override
            public void accept(@NonNull final SubChannelInfoEvent event) {
                // The parse and all the comparisons below run on the main thread, after this
                // event has been handled.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            StatisticManager.getInstance().getStatistic(ChannelGetInfoSampling.class).endSampling(true, 0);
                        } else {
                            StatisticManager.getInstance().getStatistic(ChannelGetInfoSampling.class).cancelSampling();
                        }
                        // The old mode, type and template are saved before the parse, so the
                        // checks below can tell a first load (old type NULL_TYPE) from a real
                        // change.
                        ChannelInfo.ChannelMode oldChannelMode = currentChannelInfo.channelMode;
                        ChannelInfo.ChannelType oldChannelType = currentChannelInfo.channelType;
                        String oldTemplateId = currentChannelInfo.templateid;
                        YLog.info(this, "currentChannelInfo11:" + currentChannelInfo);
                        ChannelInfoUtils.parseChannelInfo(event.getChannelList(), currentChannelInfo);
                        YLog.info(this, "currentChannelInfo22:" + currentChannelInfo);

                        // The free-mode statistics fire on any mode change with a known type,
                        // including the first load.
                        if (currentChannelInfo.channelType != ChannelInfo.ChannelType.NULL_TYPE) {
                            if (oldChannelMode != currentChannelInfo.channelMode) {
                                if (currentChannelInfo.channelMode == ChannelInfo.ChannelMode.Free_Mode) {
                                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(), "FreeSchemaIn");
                                    CoreFactory.getCore(IHiidoStatisticCore.class).sendDurationEvent("FreeSchemaTime");
                                }
                            }
                        }
                        boolean isModeChange = false;
                        // A mode change is acted on only when both the old and new types are
                        // known; on the first load the mode is simply taken over. Acting resets
                        // the multi-mic flags and mic cores, closes the mic unless a live
                        // broadcast has started, and asks again for online counts and mic info.
                        if (oldChannelMode != currentChannelInfo.channelMode &&
                                oldChannelType != ChannelInfo.ChannelType.NULL_TYPE && currentChannelInfo.channelType != ChannelInfo.ChannelType.NULL_TYPE) {
                            isModeChange = true;
                        }
                        if (isModeChange) {
                            isInMutiMic = false;
                            isMutiInviteAccepted = false;
                            resetMicCore();
                            if (!ICoreManagerBase.getCore(IMobileLiveCore.class).isLiveStarted()) {//没有开始直播
                                closeMic();
                            }
                            resetChannelMic();
                            requestChannelOnline(currentChannelInfo.topSid);
                            ICoreManagerBase.getCore(IChannelMicCore.class).requestMicInfo(currentChannelInfo.topSid,
                                    currentChannelInfo.subSid, Integer.MAX_VALUE);
                            YLog.info("ChannelLinkCoreImp", "onSubChInfo onChannelChannelModeChange" + " channelMode = " + oldChannelMode + " channelMode = " + currentChannelInfo.channelMode);
                            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IChannelLinkClient.class,
                                    "onChannelChannelModeChange", currentChannelInfo, oldChannelType, currentChannelInfo.channelType);
                        }
                        boolean isTypeChange = false;
                        // A type change from one known type to another counts; moving out of
                        // NULL_TYPE does not.
                        if (currentChannelInfo.channelType != oldChannelType && oldChannelType != ChannelInfo.ChannelType.NULL_TYPE) {
                            YLog.info("ChannelLinkCoreImp", "onSubChInfo onChannelChannelTypeChange" + " oldChannelType = " + oldChannelType + " newChannelType = " + currentChannelInfo.channelType);
                            isTypeChange = true;
                        }
                        // Template rule, case by case: both non-empty and different, new set while
                        // old empty, or both empty. When both are empty the template defaults to
                        // "1". templateId then follows the channel info, and only a change between
                        // two non-empty templates also counts as a type change.
                        if ((!TextUtils.isEmpty(currentChannelInfo.templateid) && !TextUtils.isEmpty(oldTemplateId)
                                && !currentChannelInfo.templateid.equals(oldTemplateId)) || !TextUtils.isEmpty(currentChannelInfo.templateid) && TextUtils.isEmpty(oldTemplateId)
                                || TextUtils.isEmpty(currentChannelInfo.templateid) && TextUtils.isEmpty(oldTemplateId)) {
                            if (TextUtils.isEmpty(currentChannelInfo.templateid)) {
                                currentChannelInfo.templateid = "1";
                            }
                            YLog.info("ChannelLinkCoreImp", "onSubChInfo " + " onCurrentChannelTemplateChange" + " oldtemplateid = " + oldTemplateId + " newtemplateid = " + currentChannelInfo.templateid);
                            templateId = currentChannelInfo.templateid;
                            if (!TextUtils.isEmpty(currentChannelInfo.templateid) && !TextUtils.isEmpty(oldTemplateId)) {
                                isTypeChange = true;
                            }
                        }
                        if (isTypeChange) {
                            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IChannelLinkClient.class,
                                    "onCurrentChannelTypeChange", currentChannelInfo, oldChannelType, currentChannelInfo.channelType);
                        }
                        // First load: the old type was NULL_TYPE in mic-queue mode, which is the
                        // state onChangeFolderResponse sets, and the type is now known. Only then
                        // does the IM side get the channel when the app is not running, do
                        // listeners get queryCurrentChannelInfo, and is the channel recorded as
                        // recently visited.
                        if (oldChannelType == ChannelInfo.ChannelType.NULL_TYPE && oldChannelMode == ChannelInfo.ChannelMode.MicQueue_Mode &&
                                currentChannelInfo.channelType != ChannelInfo.ChannelType.NULL_TYPE) {
                            YLog.info("ChannelLinkCoreImp", "onSubChInfo onChannelChannelTypeChange " + " is this one");
                            try {
                                if (!UiUtils.isAppRunning() && currentChannelInfo != null) {
                                    Intent intent = new Intent("IM_TO_UPDATE_CHANNEL_INFO");
                                    intent.putExtra("channel_info_topsid", currentChannelInfo.topSid);
                                    intent.putExtra("channel_info_data2", "");
                                    intent.putExtra("channel_info_data3", "");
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
                            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(
                                    IChannelLinkClient.class, "queryCurrentChannelInfo", currentChannelInfo);
                            try {
                                // Channels with template "3", and those whose topSid is at or
                                // above the plugin channel range start, are not recorded. The
                                // record is posted to the main thread.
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
                        // Sent after every parse, whether or not anything changed.
                        ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(
                                IChannelLinkClient.class, "updateCurrentChannelInfo", currentChannelInfo);

                    }
                }, 0);
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 频道信息推送
         */
        LiveCfzHolder.getLiveCfz().register(ChannelInfoListEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChannelInfoListEvent>() {
            // Ignored unless In_Channel. The list is rebuilt from scratch: the top entry, then the
            // sub entries, then sorted. The merged current info is sent only when it is non-null,
            // and the full list always follows.
            @Override
            public void accept(@NonNull final ChannelInfoListEvent event) {
                YLog.info("ChannelLinkCoreImp", "onChannelInfo" + "  channelState = " + channelState);
                if (channelState == ChannelState.In_Channel) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfoList.clear();

                            ChannelInfoUtils.editTopChannelInfo(event.getChannelList(), currentChannelInfo, channelInfoList);
                            ChannelInfoUtils.editSubChannelInfo(event.getChannelList(), currentChannelInfo, channelInfoList);
                            ChannelInfoUtils.sortAllChannelInfos(channelInfoList);
                            ChannelInfo mergedInfo = ChannelInfoUtils.fillFromChannelList(currentChannelInfo, channelInfoList);

                            if (mergedInfo != null) {
                                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(
                                        IChannelLinkClient.class, "updateCurrentChannelInfo", mergedInfo);
                            }
                            //频道列表详细信息推送给前端
                            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(
                                    IChannelLinkClient.class, "onRequestCurrentChannelInfoList", channelInfoList, null);
                        }
                    }, 0);
                }
            }
        }, Functions.ERROR_CONSUMER);


        /**
         * 聊天信息推送
         */
        LiveCfzHolder.getLiveCfz().register(ChanTextEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChanTextEvent>() {
            // Messages for another sub-channel are only logged. The user's own messages skip the
            // throttle and only trigger onSendChannelMessage. Example with 200 ms and a message
            // shown at t: messages at t+150 and t+250 are dropped and shown. A lastMsgTime in the
            // future, after the clock goes back, never throttles.
            @Override
            public void accept(@NonNull ChanTextEvent event) {
                long sid = event.getSubSid();
                if (sid == currentChannelInfo.subSid) {
                    SessOnText sessOnText = convertToSessOnText(event);
                    /**如果是自己的消息，就不需要节流**/
                    if (!(LoginUtil.isLogined() && event.getUid() == LoginUtil.getUid())) {
                        long nowTime = System.currentTimeMillis();
                        if (nowTime - lastMsgTime < msgIntervalMs && lastMsgTime <= nowTime) {
                            //接收的消息不在上屏节奏内，不上屏
                            YLog.info("ChannelLinkCoreImp", "thrown uid " + sessOnText.uid + " text " + sessOnText.text);
                        } else {
                            lastMsgTime = nowTime;
                            notifyClients(IChannelLinkClient.class, "updateCurrentChannelMessage",
                                    sessOnText);
                        }
                    } else {
                        notifyClients(IChannelLinkClient.class, "onSendChannelMessage");
                    }
                } else {
                    YLog.warn("ChannelLinkCoreImp", "onChanText message sid " + sid + "and channel subSid  " + currentChannelInfo.subSid + " are different");
                }
            }
        }, Functions.ERROR_CONSUMER);


        /**
         * 聊天成功返回提示
         */
        LiveCfzHolder.getLiveCfz().register(ChatSendFeedbackEvent.class).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Consumer<ChatSendFeedbackEvent>() {
            // Converts the SDK feedback with its extras. A conversion error is logged instead of
            // reaching the subscriber.
            @Override
            public void accept(@NonNull ChatSendFeedbackEvent event) {
                try {
                    VoiceRoomMessage voiceMessage = convertToSessionArg(event);
                    notifyClients(IChannelLinkClient.class, "onCurrentChatSendMessageFeedbackTips", voiceMessage);
                } catch (Throwable e) {
                    YLog.error(this, e);
                }
            }
        }, Functions.ERROR_CONSUMER);


        LiveCfzHolder.getLiveCfz().register(MultiKickOffEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MultiKickOffEvent>() {
            @Override
            public void accept(@NonNull MultiKickOffEvent event) {
                //根据配置在不同的场景下策略不同
                MultiKickOffCase multiKickOffCase = MultiKickOffCaseManager.get(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId));
                // Without a handler for the template's type, the event is dropped. The handler
                // gets only the kick info, wrapped in MultiKickInfo.
                if (multiKickOffCase != null) {
                    ChannelLinkMultiKickOffCaseInfo ipc = new ChannelLinkMultiKickOffCaseInfo();
                    MultiKickInfo multiKickErrInfo = new MultiKickInfo();
                    multiKickErrInfo.kickInfo = event.getKickInfo();
                    ipc.object = multiKickErrInfo;
                    multiKickOffCase.handle(ipc);
                }
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 顶人处理
         */
        LiveCfzHolder.getLiveCfz().register(MultiKickEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MultiKickEvent>() {
            @Override
            public void accept(@NonNull MultiKickEvent event) {
                //根据配置在不同的场景下策略不同
                MultiKickOffCase multiKickOffCase = MultiKickOffCaseManager.get(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId));
                // The handler gets the converted admin and kicked uids. Without a registered
                // handler, nothing is logged.
                if (multiKickOffCase != null) {
                    YLog.info("ChannelLinkCoreImp", "onCurrentMultiKick kick = " + event);
                    ChannelLinkMultiKickOffCaseInfo ipc = new ChannelLinkMultiKickOffCaseInfo();
                    ipc.object = convertToSessMultiKick(event);
                    multiKickOffCase.handle(ipc);
                }
            }
        }, Functions.ERROR_CONSUMER);
        /**
         * 踢人处理
         */
        LiveCfzHolder.getLiveCfz().register(SessKickoffEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SessKickoffEvent>() {
            // Self means the logged-in uid, or the user core's id for a guest. For self, toSubSid
            // -1 or 0 leaves and reports the kick; any other toSubSid leaves and rejoins that
            // sub-channel under the same top channel. For others, kick types 1, 2 and 3 go to
            // onOtherUserCurrentChannelKickoff.
            @Override
            public void accept(@NonNull SessKickoffEvent event) {
                //被踢用户是自己
                if ((LoginUtil.isLogined() && LoginUtil.getUid() == event.getUid()) ||
                        (!LoginUtil.isLogined() && ICoreManagerBase.getUserCore().getUserId() == event.getUid())) {
                    YLog.info("ChannelLinkCoreImp", "onETSessKickoff user uid " + event.getUid() + " topSid " + event.getTopSid() + " sid " +
                            event.getSid() + " amdin " + event.getAdmin() + " toCh " + event.getToSubSid() + " reason " +
                            event.getReason() + " et.kickType " + event.getKickType() + " et.secs " + event.getSecs());
                    if (event.getToSubSid() == -1 || event.getToSubSid() == 0) {
                        //用户退出频道
                        leaveChannel();
                        ChannelKickoffInfo kickoffInfo = convertToSessionInfo(event);
                        notifyClients(IChannelLinkClient.class, "onCurrentChannelKickoff", kickoffInfo);
                    } else {//用户重新进频道
                        // Falls back to the event's topSid when none is held. Both ids are read
                        // before leaveChannel, which resets currentChannelInfo.
                        long topSid = currentChannelInfo.topSid == 0 ? event.getTopSid() :
                                currentChannelInfo.topSid;
                        long subSid = event.getToSubSid();
                        leaveChannel();
                        // An empty password makes the join look up a saved one. templateId and
                        // extendInfo still hold the old values, because leaveChannel does not
                        // clear them.
                        joinChannelWithTemplate(topSid, subSid, "", templateId, "", extendInfo);
                    }
                } else {
                    //通知其他用户用户被踢出
                    if ((event.getKickType() == 3 ||
                            event.getKickType() == 1 ||
                            event.getKickType() == 2) && ((LoginUtil.isLogined() && LoginUtil.getUid() != event.getUid())
                            || (!LoginUtil.isLogined() && ICoreManagerBase.getUserCore().getUserId() != event.getUid()))) {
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
        }, Functions.ERROR_CONSUMER);

        /**
         * 踢小频道
         */
        LiveCfzHolder.getLiveCfz().register(SubChannelKickoffEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubChannelKickoffEvent>() {
            // Only other users' sub-channel kicks are forwarded, with kickType 0 to set them apart
            // from session kicks of types 1–3. A kick of the current user is ignored here.
            @Override
            public void accept(@NonNull SubChannelKickoffEvent event) {
                //被踢用户不是自己
                if ((LoginUtil.isLogined() && LoginUtil.getUid() != event.getUid()) ||
                        (!LoginUtil.isLogined() && ICoreManagerBase.getUserCore().getUserId() != event.getUid())) {
                    OtherUserCurrentChannelKickoffInfo otherUserCurrentChannelKickoffInfo = new OtherUserCurrentChannelKickoffInfo();
                    otherUserCurrentChannelKickoffInfo.uid = event.getUid();
                    otherUserCurrentChannelKickoffInfo.mAdmin = event.getAdmin();
                    otherUserCurrentChannelKickoffInfo.secs = event.getSecs();
                    otherUserCurrentChannelKickoffInfo.reason = event.getReason();
                    otherUserCurrentChannelKickoffInfo.toSubSid = event.getToSubSid();
                    otherUserCurrentChannelKickoffInfo.kickType = 0;
                    YLog.info("ChannelLinkCoreImp", "onKickoffSubChannel otherUserCurrentChannelKickoffInfo " + otherUserCurrentChannelKickoffInfo);
                    notifyClients(IChannelLinkClient.class, "onOtherUserCurrentChannelKickoff",
                            otherUserCurrentChannelKickoffInfo);
                }

            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 频道人数
         */
        LiveCfzHolder.getLiveCfz().register(LineStatEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LineStatEvent>() {
            // The merge runs on a TaskScheduler worker, so onlineCounts, batchIndex and
            // currentChannelInfo.onlineCount are written off the main thread, while
            // onlineCountTask reads them on it. The sub-channel count is looked up by subSid and
            // is 0 when absent. onlineCountTask starts once, 50 ms later, and then repeats every 3
            // s.
            @Override
            public void accept(@NonNull final LineStatEvent event) {
                TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A failed event is dropped without a log. The error log only fires when
                        // the merge returns null.
                        if (event.isSuccess()) {
                            batchIndex = event.getBatchIndex();
                            onlineCounts = ChannelInfoUtils.mergeTreeMaps(onlineCounts, event.getOnlineCounts());
                            if (onlineCounts != null) {
                                currentChannelInfo.onlineCount = onlineCounts.get(currentChannelInfo.subSid) != null ? onlineCounts.get(currentChannelInfo.subSid) : 0;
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
        }, Functions.ERROR_CONSUMER);

        /**
         *管理员禁言
         */
        LiveCfzHolder.getLiveCfz().register(UserChatCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserChatCtrlEvent>() {
            // For the user's own event in the current channel, the bans, speakable flag and
            // channel-wide text flags are copied. The nonzero topSid stops the chat-control retry.
            // Any uid in the current channel is added to or removed from channelUids to match
            // disableText. Listeners always get the stored power-info ids.
            @Override
            public void accept(@NonNull UserChatCtrlEvent event) {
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

                if (event.getTopSid() == currentChannelInfo.topSid && event.getSubSid() == currentChannelInfo.subSid) {
                    if (channelUids != null) {
                        if (!event.isDisableText() && channelUids.contains(event.getUid())) {
                            channelUids.remove(Long.valueOf(event.getUid()));
                        } else if (event.isDisableText() && !channelUids.contains(event.getUid())) {
                            channelUids.add(event.getUid());
                        }
                    }
                }
                notifyClients(IChannelLinkClient.class, "onRequestUserChatCtrl", loginUserPowerInfo.topSid,
                        loginUserPowerInfo.subSid, event.getUid(),
                        event.isDisableText(), event.isDisableVoice());
            }
        }, Functions.ERROR_CONSUMER);
        /**
         * 禁言当前频道用户
         */
        LiveCfzHolder.getLiveCfz().register(ForbiddenTextEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ForbiddenTextEvent>() {
            // Type 1 is text and type 0 is voice, as the branches below show. channelUids tracks
            // text bans only. Listeners always get onForbiddenUserText. When the target is the
            // logged-in user in the current channel, the matching flag is updated and disableVoice
            // or onDisableText follows.
            @Override
            public void accept(@NonNull ForbiddenTextEvent event) {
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
        }, Functions.ERROR_CONSUMER);
        /**
         * 全员禁言/解除禁言
         */
        LiveCfzHolder.getLiveCfz().register(SetChannelTextEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SetChannelTextEvent>() {
            // Operation 1 lifts all text bans, 2 bans everyone, and 3 lifts the full ban but bans
            // visitors. Only 1 and 2 notify. userId is set to the logged-in uid, whoever the
            // operator was.
            @Override
            public void accept(@NonNull SetChannelTextEvent event) {
                if (event.getTopSid() == currentChannelInfo.topSid &&
                        event.getSubSid() == currentChannelInfo.subSid) {
                    loginUserPowerInfo.topSid = event.getTopSid();
                    loginUserPowerInfo.subSid = event.getSubSid();
                    loginUserPowerInfo.userId = LoginUtil.getUid();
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
        }, Functions.ERROR_CONSUMER);

        /**
         * 用户发言权限设置
         */
        LiveCfzHolder.getLiveCfz().register(SetUserSpeakableEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SetUserSpeakableEvent>() {
            // Looks for the logged-in user in the uid list. Speakable false means disableVoice
            // true. No listener is told.
            @Override
            public void accept(@NonNull SetUserSpeakableEvent event) {
                if (event.getTopSid() == currentChannelInfo.topSid &&
                        event.getSubSid() == currentChannelInfo.subSid) {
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
        }, Functions.ERROR_CONSUMER);

        /**
         * 自己的频道权限返回
         */
        LiveCfzHolder.getLiveCfz().register(ChannelRolersEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChannelRolersEvent>() {
            // Merges the user's role per sub-channel into channelRolerMap, keeping entries for
            // sub-channels not listed. For an admin of the current view, permissions are
            // requested. The final true marks a full role list, and a single member update passes
            // false.
            @Override
            public void accept(@NonNull ChannelRolersEvent event) {
                if (event.getTopSid() == currentChannelInfo.topSid &&
                        LoginUtil.isLogined() && event.getUid() == LoginUtil.getUid()) {
                    loginUserPowerInfo.topSid = event.getTopSid();
                    for (RolerItem rolerItem : event.getRolers()) {
                        YLog.info("ChannelLinkCoreImp", "ETSessChannelRolers" + " mSubSid = " + rolerItem.getSubSid()
                                + " mUid = " + event.getUid() + " mRoler = " + rolerItem.getRoler());
                        loginUserPowerInfo.channelRolerMap.put(rolerItem.getSubSid(),
                                rolerItem.getRoler());
                    }
                    if (loginUserPowerInfo.isChannelAdmin(currentChannelInfo.topSid, currentChannelInfo.subSid)) {
                        //当前用户是频道主播或内部人员，获取权限值
                        reqUserPermissions2(currentChannelInfo.topSid, LoginUtil.getUid());
                    }
                    notifyClients(IChannelLinkClient.class, "onChannelCurrentLoginRolers",
                            currentChannelInfo, loginUserPowerInfo, true);
                }


            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 频道角色权限更新
         */
        LiveCfzHolder.getLiveCfz().register(UpdateChannelMemberEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpdateChannelMemberEvent>() {
            // Roles below 150 mean no admin. Roles 150–199 are kept or skipped depending on the
            // channel order type, and roles of 200 and up are always tracked. An update for the
            // user also changes loginUserPowerInfo. A changed role with known name and gender is
            // reported at once; otherwise the user info is requested and UserInfoEvent finishes
            // the change.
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
                    // Example: role 120 removes the uid from the list and the map. A downgrade is
                    // reported only when the entry already had a name and gender.
                    if (event.getRole() < 150) {
                        //移除管理员角色
                        if (adminListInfo.channelAdminList.contains(event.getUid())) {
                            adminListInfo.channelAdminList.remove(Long.valueOf(event.getUid()));
                        }
                        //角色低于150的话就需要移除管理员信息
                        if (adminListInfo.channelAdminMap.indexOfKey(event.getUid()) >= 0) {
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
                            // Admins below 200 are skipped for order type 0, for type 1 on another
                            // sub-channel, and for type 2 on the current one. They still stay in
                            // channelAdminList, added just above.
                            return;
                        }
                        if (event.getRole() < 200 && currentChannelInfo.channelOrderType() == 1 && event.getSubSid() != currentChannelInfo.subSid) {
                            return;
                        }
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
                        // Only a real role change goes further; the same role a second time
                        // changes nothing else.
                        adminInfo.uid = event.getUid();
                        //如果本身用户信息有更新，在更新后的信息如果不同，才继续执行后面的更新
                        if (adminInfo.role != event.getRole()) {
                            YLog.info("ChannelLinkCoreImp", "onUpdateChanelMember adminInfo " + adminInfo);
                            if (adminInfo.updateRoleNameAndGender) {
                                boolean isUpgrade = adminInfo.role < event.getRole();
                                adminInfo.preRole = adminInfo.role;
                                adminInfo.role = event.getRole();
                                adminInfo.isChange = false;
                                adminListInfo.channelAdminMap.put(event.getUid(), adminInfo);
                                notifyClients(IChannelLinkClient.class, "onChannelRolesChange",
                                        event.getUid(), adminInfo, isUpgrade);
                            } else {
                                // Without a known name and gender the cache is tried. If that also
                                // fails, isChange and preRole 0 mark the entry so the user info
                                // reply finishes it and reports the change.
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
        }, Functions.ERROR_CONSUMER);


        /**
         * 用户更新角色信息
         */
        LiveCfzHolder.getLiveCfz().register(PushChannelAdminEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PushChannelAdminEvent>() {
            @Override
            public void accept(@NonNull PushChannelAdminEvent event) {
                // A return inside the loop, taken for an unchanged role and in the order-type 2
                // case, ends the whole handler, so later users and the removed-uid pass are
                // skipped for that event.
                try {
                    List<UserInfoItem> userInfoItems = event.getItems();
                    for (UserInfoItem userInfo : userInfoItems) {
                        final long uid = userInfo.getUid();
                        // Slot 3 is gender and slot 100 is the name, the same slots the user info
                        // handlers read. A gender of -1 is treated as unknown below.
                        int gender = userInfo.readInt(3);
                        byte[] bytes_name = userInfo.readBytes(100);
                        String userName = new String(bytes_name);
                        //新角色的权限列表
                        TreeMap<Long, Integer> currentRolers = event.getMap().get(uid);
                        //依次按子频道、父频道、顶级频道取角色
                        int currentNewRole = 0;
                        // The role for the current view is taken from the sub-channel first, then
                        // the parent, then the top. A user with no role map is skipped, and a map
                        // without any of these keys gives role 0, which removes the admin.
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
                            // Under order type 2, an admin below 200 whose role comes from the
                            // sub-channel and not the parent is taken out of the map and the
                            // handler stops.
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
                                // -1 means unknown on both sides. The pushed gender is used first
                                // and the cache second; with neither, user info is requested.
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
                                    adminInfo.updateRoleNameAndGender = true;
                                }
                                adminInfo.isChange = false;
                                adminListInfo.channelAdminMap.put(uid, adminInfo);
                                // Roles of 200 and up skip the request once name and gender are
                                // complete or none was missing. Roles below 200 always request the
                                // user info.
                                if (currentNewRole >= 200 && (!needGetUserInfo || adminInfo.updateRoleNameAndGender)) {
                                    continue;
                                }
                                requestChannelUserInfo(uid);
                                continue;
                            } else {
                                if (!YLog.isRelease()) {
                                    YLog.verbose("ChannelLinkCoreImp", "onPushChannelAdmin update return");
                                }
                                return;
                            }
                        }
                    }
                    //查看是否有删除的管理员数据，有就移除
                    List<Long> removeAdminId = event.getRemovedUids();
                    // Uids listed as removed are taken out of both the map and the list.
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
        }, Functions.ERROR_CONSUMER);

        /**
         *子频道管理员列表
         */
        LiveCfzHolder.getLiveCfz().register(SubChannelAdminListEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SubChannelAdminListEvent>() {
            // Only the current top channel counts, and only the entry for the current subSid.
            // Admins already in the map are left unchanged but kept in the list.
            @Override
            public void accept(@NonNull SubChannelAdminListEvent event) {
                try {
                    YLog.info("ChannelLinkCoreImp", "onSubChAdminList topSid = " + event.getTopSid() + " et.admin = " +
                            event.getAdminMap().size());
                    if (event.getAdminMap().size() > 0 && event.getTopSid() == currentChannelInfo.topSid) {
                        long[] adminList = event.getAdminMap().get(currentChannelInfo.subSid);
                        if (adminList != null) {
                            YLog.info("ChannelLinkCoreImp", "onSubChAdminList topSid = " + event.getTopSid() +
                                    " subsid = " + currentChannelInfo.subSid + "  adminList = " + adminList.length);
                            adminListInfo.isReqSuccess = true;
                            List<Long> faileLongs = new ArrayList<Long>();
                            for (long uid : adminList) {
                                if (adminListInfo.channelAdminMap.indexOfKey(uid) < 0) {
                                    ChannelUserInfo channelUserInfo = getChannelUserInfo(uid);
                                    AdminInfo adminInfo = new AdminInfo();
                                    adminInfo.uid = uid;
                                    adminInfo.isChange = false;
                                    if (channelUserInfo != null) {
                                        adminInfo.uid = channelUserInfo.userId;
                                        adminInfo.gender = channelUserInfo.gender;
                                        adminInfo.userName = channelUserInfo.name;
                                        adminInfo.updateRoleNameAndGender = true;
                                        // The cached role is taken from the sub-channel, then the
                                        // parent, then the top. The entry's role stays at its
                                        // default when none is found.
                                        Integer cachedRole = channelUserInfo.channelRolerMap.containsKey(currentChannelInfo.subSid)
                                                ? channelUserInfo.channelRolerMap.get(currentChannelInfo.subSid)
                                                : channelUserInfo.channelRolerMap.containsKey(currentChannelInfo.parentSid)
                                                ? channelUserInfo.channelRolerMap.get(currentChannelInfo.parentSid)
                                                : channelUserInfo.channelRolerMap.get(currentChannelInfo.topSid);
                                        if (cachedRole != null) {
                                            adminInfo.role = cachedRole;
                                        }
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
                            // Admins missing from the cache are asked for in one batched query,
                            // which is skipped when the list is empty.
                            requestChannelUserInfos(faileLongs);
                        }
                    }
                } catch (Throwable e) {
                    YLog.error(this, e);
                }
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 麦上用户更新
         */
        LiveCfzHolder.getLiveCfz().register(MaixuEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MaixuEvent>() {
            // Handles queue events of the current top channel by type: 5 disable, 7 double time,
            // 12 mute, 17 and 18 invite and reply, 19 group list, 21 top group leave, 13 clear.
            // Every other type first reloads the queue and then handles its own case. Events for
            // another top channel are only logged.
            @Override
            public void accept(@NonNull MaixuEvent event) {
                if (!YLog.isDebug()) {
                    YLog.debug("ChannelLinkCoreImp", "LiveRxBus subscribe eventArgs:" + event.getTopSid() + "  " + event.getType());
                }
                if (event.getTopSid() == currentChannelInfo.topSid) {
                    // Each branch casts to the class matching its type number, so a new type must
                    // be handled before the general else below.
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
                        // The server's time is stored for the uid and starts the first-mic clock.
                        micIndexMap.put(micDoubleTimeEvent.getUid(), getLongFromInt(micDoubleTimeEvent.getTime()));
                        startInTopMicIntervalClock(getLongFromInt(micDoubleTimeEvent.getTime()));
                        notifyClients(IChannelMicStateClient.class, "channelMicStateMicTurn",
                                currentChannelInfo, micDoubleTimeEvent.getUid(), getLongFromInt(micDoubleTimeEvent.getTime()));
                    } else if (event.getType() == 12) {
                        MicMuteEvent micMuteEvent = (MicMuteEvent) event;
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[ETSessMicMute]" + " maixu mute admin " + micMuteEvent.getAdmin() + " ismute " +
                                micMuteEvent.isMute() + " time = " + micMuteEvent.getTime());
                        // isControlMic follows the mute flag. Mute may close the user's mic and
                        // freezes the clock. Unmute stores the time and restarts the clock.
                        currentChannelInfo.isControlMic = micMuteEvent.isMute();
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
                        // Argument 2 reads the group uid list used for micMutiList, and argument 1
                        // reads the queue used for channelSidList.
                        MicInfo multiMicInfo = MicInfo.of(2, event.getTopSid());
                        YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[SessMutiMicInfo]" + " maixu SessMutiMicInfo.uids.size = " + multiMicInfo.getUids().size());
                        micMutiList.clear();
                        // The first queue holder goes into the group before the invited uids. A
                        // user not in the group loses the accepted invite and may have the mic
                        // closed. The same rebuild follows types 21 and the general case.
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
                        // Example: queue [7, 9] reloads as [9], giving old 7, new 9 and
                        // isTopMicChange true. The clock restarts for the new first holder unless
                        // the admin controls the mic.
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
                        // Clear empties the queue, the group and the times, stops both clocks and
                        // reports a queue change with new first uid 0.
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
                        // Every remaining type first reloads channelSidList, so its own handling
                        // below already sees the new queue.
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
                            // A turn restarts the clock only when the admin does not control the
                            // mic.
                            if (!currentChannelInfo.isControlMic) {
                                micIndexMap.put(micTurnEvent.getUid(), getLongFromInt(micTurnEvent.getTime()));
                                startInTopMicIntervalClock(getLongFromInt(micTurnEvent.getTime()));
                                notifyClients(IChannelMicStateClient.class, "channelMicStateMicTurn",
                                        currentChannelInfo, micTurnEvent.getUid(), getLongFromInt(micTurnEvent.getTime()));
                            }
                        } else if (event.getType() == 9) {
                            MicTimeoutEvent micTimeoutEvent = (MicTimeoutEvent) event;
                            YLog.info("ChannelLinkCoreImp", "[onUpdateMaixu]=>[MIC_TIMEOUT]" + " maixu mic Timeout uid = " + micTimeoutEvent.getUid());
                            // Listeners learn whether the timed-out holder is the logged-in user.
                            if (LoginUtil.isLogined() && micTimeoutEvent.getUid() == (LoginUtil.getUid())) {
                                notifyClients(IChannelMicStateClient.class, "channelMicStateTimeOut",
                                        currentChannelInfo, micTimeoutEvent.getUid(), true);
                            } else {
                                notifyClients(IChannelMicStateClient.class, "channelMicStateTimeOut",
                                        currentChannelInfo, micTimeoutEvent.getUid(), false);
                            }
                        } else if (event.getType() == 4) {
                            // A sync restarts the clock from the reloaded queue's first holder,
                            // unless the admin controls the mic.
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
                                // Only the event uid starts the 10 s countdown; the target uid
                                // only gets the notification.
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
                                // Joining the queue starts the 10 s countdown for the user.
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
                                // A batch add that includes the user starts the same countdown as
                                // a single add.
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
                                // A leave that includes the user resets the countdown and may
                                // close the mic.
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
                                // Applies when the user is the one kicked or the admin who kicked.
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
                                // Reported only for add-to-queue failures, command 2, while the
                                // user is not in the queue.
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
                        // Every remaining type ends by reporting the queue with its old and new
                        // first uid and rebuilding the group, the same as type 19.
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
        }, Functions.ERROR_CONSUMER);


        /**
         * 频道中的用户详细信息
         */
        LiveCfzHolder.getLiveCfz().register(UserInfoEvent.class).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<UserInfoEvent>() {
                    @Override
                    public void accept(@NonNull final UserInfoEvent userInfoEvent) {
                        // Parsing runs on a worker. Each user's cache and admin update is posted
                        // to the main thread, and the list notification goes out from the worker
                        // after all posts are queued.
                        TaskScheduler.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                YLog.info("ChannelLinkCoreImp", "onUInfo uinfos.size = " + userInfoEvent.getUinfos().size());
                                if (userInfoEvent.getUinfos().size() > 0) {
                                    //返回用户信息
                                    List<ChannelUserInfo> userInfos = new ArrayList<ChannelUserInfo>();
                                    for (UserInfoItem userInfoItem : userInfoEvent.getUinfos()) {
                                        final ChannelUserInfo channelUserInfo = new ChannelUserInfo();
                                        // Slots: 1 is the uid, 100 the name, 3 the gender and 101
                                        // the sign. The roles come from UserInfoParser.
                                        channelUserInfo.userId = getLongFromInt(userInfoItem.readInt(1));
                                        channelUserInfo.name = new String(userInfoItem.readBytes(100));
                                        channelUserInfo.gender = userInfoItem.readInt(3);
                                        channelUserInfo.sign = new String(userInfoItem.readBytes(101));
                                        List<RolerItem> rolerItemList = UserInfoParser.parse(userInfoItem).getRolers();
                                        for (RolerItem rolerItem : rolerItemList) {
                                            channelUserInfo.channelRolerMap.put(rolerItem.getSubSid(), rolerItem.getRoler());
                                        }
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Finishes admin entries left waiting by member
                                                // updates. The role is taken from the sub-channel,
                                                // then the parent, then the top. For order type 2,
                                                // an admin below 200 with only a sub-channel role is
                                                // dropped, and the return also skips caching this
                                                // user.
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
                                                    if (adminInfo.role == 0) {
                                                        adminInfo.role = currentUinfosRole;
                                                    }
                                                    //如果数据发生了变化
                                                    if (adminInfo.isChange) {
                                                        if (adminInfo.preRole == 0) {
                                                            adminInfo.preRole = currentUinfosRole;
                                                        }
                                                        // isUpgrade is true when the stored role is at least
                                                        // the fetched one. The pending change is reported
                                                        // once and isChange is cleared.
                                                        boolean isUpgrade = adminInfo.role >= currentUinfosRole;
                                                        adminInfo.isChange = false;
                                                        adminListInfo.channelAdminMap.put(channelUserInfo.userId, adminInfo);
                                                        YLog.info("ChannelLinkCoreImp", "onUInfo onUpdateChanelMember adminInfo " + adminInfo);
                                                        notifyClients(IChannelLinkClient.class,
                                                                "onChannelRolesChange", channelUserInfo.userId, adminInfo, isUpgrade);
                                                    } else {
                                                        adminListInfo.channelAdminMap.put(channelUserInfo.userId, adminInfo);
                                                    }
                                                    // The user's role slot is overwritten with the admin
                                                    // entry's role, so later lookups agree with the
                                                    // admin map.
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
                                    ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(
                                            IChannelLinkClient.class, "onQueryCurrentChannelUserInfo", userInfos);
                                }

                            }
                        }, 0);
                    }
                }, Functions.ERROR_CONSUMER);

        /**
         * 频道分页用户信息推送
         */
        LiveCfzHolder.getLiveCfz().register(UserInfoPageEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserInfoPageEvent>() {
            @Override
            public void accept(@NonNull final UserInfoPageEvent pageEvent) {
                try {
                    // Same parse as UserInfoEvent without the admin handling. Each user is cached
                    // through the main thread, and the page goes out as onUpdateOnlineUidList.
                    TaskScheduler.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            //返回用户信息
                            List<ChannelUserInfo> userInfos = new ArrayList<ChannelUserInfo>();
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
                            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(
                                    IChannelLinkClient.class, "onUpdateOnlineUidList", userInfos);
                        }
                    }, 0);
                } catch (Throwable e) {
                    YLog.error("ChannelLinkCoreImp", e);
                }
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 返回当前频道的用户id列表
         */
        LiveCfzHolder.getLiveCfz().register(OnlineUserListEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OnlineUserListEvent>() {
            // Converts each list item into a TlvReader. A conversion error is logged instead of
            // notifying.
            @Override
            public void accept(@NonNull OnlineUserListEvent onlineUserListEvent) {
                try {
                    SessionListInfo onlineListInfo = convertToSessionList(onlineUserListEvent);
                    notifyClients(IChannelLinkClient.class, "onPushOnlineUserList", onlineListInfo);
                } catch (Throwable e) {
                    YLog.error("ChannelLinkCoreImp", e);
                }
            }
        }, Functions.ERROR_CONSUMER);


        /**
         * 用户信息更新
         */
        LiveCfzHolder.getLiveCfz().register(UserInfoChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserInfoChangedEvent>() {
            // Only users already in the cache are updated. Unknown uids and an empty cache are
            // ignored. Roles are kept while name, gender and sign are replaced.
            @Override
            public void accept(@NonNull UserInfoChangedEvent event) {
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
        }, Functions.ERROR_CONSUMER);

        /**
         * 私聊
         */
        LiveCfzHolder.getLiveCfz().register(OneChatEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OneChatEvent>() {
            // Forwarded whatever the channel state; the state is only logged.
            @Override
            public void accept(@NonNull OneChatEvent event) {
                YLog.info("ChannelLinkCoreImp", "onOneChat et = " + event + " mContext = " + event.getContext() +
                        " channelState = " + channelState);
                ChannelOneChatEvent chanOneChatEvent = convertToSessionKick(event);
                notifyClients(IChannelLinkClient.class, "onCurrentChannelOneChat", chanOneChatEvent);
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 用户频道发言权限更新
         */
        LiveCfzHolder.getLiveCfz().register(ChannelChatAuthEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChannelChatAuthEvent>() {
            // Forwarded to listeners as it is.
            @Override
            public void accept(@NonNull ChannelChatAuthEvent event) {
                notifyClients(IChannelLinkClient.class, "onCurrentChannelChatAuth", event);
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 频道被禁言的用户列表
         */
        LiveCfzHolder.getLiveCfz().register(ForbidUsersListEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ForbidUsersListEvent>() {
            // Replaces channelUids completely. An empty list clears it without notifying.
            @Override
            public void accept(@NonNull ForbidUsersListEvent event) {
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
        }, Functions.ERROR_CONSUMER);

        /**
         * VP动作
         */
        LiveCfzHolder.getLiveCfz().register(VpChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VpChangeEvent>() {
            // Result 0 means success and is reported only for command 0x80. For a failed 0x80,
            // result 13 triggers the role change feedback, 12 shows the limit toast, and other
            // results stay silent. Command 28 subtype 3 goes to onMicTuorenFailure. Every other
            // failure shows a generic toast.
            @Override
            public void accept(@NonNull VpChangeEvent event) {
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
        }, Functions.ERROR_CONSUMER);

        LiveCfzHolder.getLiveCfz().register(CommonAuthEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CommonAuthEvent>() {
            // Only tells listeners that the event came; no data is passed.
            @Override
            public void accept(@NonNull CommonAuthEvent event) {
                notifyClients(IChannelLinkClient.class, "onCommonAuthUnicast");
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 公告timestamp
         */
        LiveCfzHolder.getLiveCfz().register(BulliteTimestampEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BulliteTimestampEvent>() {
            // Both bulletin events only store the timestamp that getExtraTag returns.
            @Override
            public void accept(@NonNull BulliteTimestampEvent event) {
                bulliteTimestamp = event.getTimestamp();
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 公告timestamp
         */
        LiveCfzHolder.getLiveCfz().register(BulliteUpdateEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BulliteUpdateEvent>() {
            @Override
            public void accept(@NonNull BulliteUpdateEvent event) {
                bulliteTimestamp = event.getTimestamp();
                if (!YLog.isDebug()) {
                    YLog.debug("ChannelLinkCoreImp", "ETSvcBulliteUpdateBrocast timestamp " + bulliteTimestamp);
                }
            }
        }, Functions.ERROR_CONSUMER);

        /**
         * 自由麦权限
         */
        LiveCfzHolder.getLiveCfz().register(UserPermEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserPermEvent>() {
            // Permission 33 sets the free-voice flag that checkAdminCloseMic reads; losing it may
            // close the mic at once. The uid is compared with the login uid without a login check.
            @Override
            public void accept(@NonNull UserPermEvent event) {
                if (event.getUid() == LoginUtil.getUid()) {
                    boolean freeVoice = event.hasPermission(33);
                    loginUserPowerInfo.isFreeVoice = freeVoice;
                    YLog.info("ChannelLinkCoreImp", "onGetUserPermRes free speak=" + freeVoice);
                    if (!freeVoice) {
                        adminCloseMic();
                    }
                    notifyClients(IChannelLinkClient.class, "onGetUserPermRes", loginUserPowerInfo);
                }
            }
        }, Functions.ERROR_CONSUMER);
    }
    /**
     * Retry counters for KickOffTask and LoginAccountChangedTask, set back to 0 once a task goes
     * ahead.
     */
    public int kickOffRetryCount = 0;
    public int loginRetryCount = 0;

    /** 参考 IChannelLinkClient#onAppendChannelMsg 文档 */
    @Override
    public void appendChannelMessage(ChannelMessage message) {
        //只对他人发送的非公告消息做频率控制
        if (message.uid != LoginUtil.getUid() && !message.channel_message_type
                .equals(ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE)) {
            // lastMsgTime and msgIntervalMs are shared with the ChanTextEvent handler, so messages
            // from both paths throttle each other.
            long now = System.currentTimeMillis();
            // 单位是毫秒，间隔太短的消息直接丢弃
            if (now - lastMsgTime < msgIntervalMs && lastMsgTime <= now) {
                Logger2.info("ChannelLinkCoreImp", "appendChannelMsg interval too short, thrown away message :" + message);
            } else {
                lastMsgTime = now;
                notifyClients(IChannelLinkClient.class, "onAppendChannelMsg", message);
            }
        } else {
            //自己的消息和公告消息不用控制
            notifyClients(IChannelLinkClient.class, "onAppendChannelMsg", message);
        }
    }

    /**
     * True only when the current template is "1", the default that the sub-channel info handler
     * assigns when no template is given.
     */
    @Override
    public boolean isFlagOn() {
        String templateId = getTemplateId();
        return StringUtils.isNullOrEmpty(templateId) ? false : templateId.equals("1");
    }

    /**
     * msgIntervalMs stays 0 until this fires, and with 0 the throttle drops nothing. It uses
     * deviceLevel, while the constructor reads performanceLevel.
     */
    @CoreEvent(coreClientCls = INotifyClient.class)
    public void onPhoneTypeChange() {
        msgIntervalMs = AppConfig.getInstance().deviceLevel < 2 ? 200 : 100; // 低配机型间隔200毫秒，其它100毫秒
    }

    /** 参考 ChannelLinkCore#queryUserChatCtrl 文档 */
    @Override
    public void queryUserChatCtrl(long uid) {
        // 普通用户聊天状态在当前频道查询
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "reqeustUserChatCtrl uid=" + uid);
        }
        // Asks about the uid's bans in the current top and sub channel. requestChatCtrl uses it
        // for the logged-in user.
        YyLiveSdk.SdkChannelApi.getInstance().queryUserForbidden(uid, currentChannelInfo.topSid, currentChannelInfo.subSid);
    }

    /** 参考 ChannelLinkCore#setChatCtrlEnabled 文档 */
    @Override
    public void setChatCtrlEnabled(boolean enabled) {
        chatCtrlEnabled = enabled;
    }

    /** 参考 ChannelLinkCore#isChatCtrlEnabled 文档 */
    @Override
    public boolean isChatCtrlEnabled() {
        return chatCtrlEnabled;
    }

    /** 参考 ChannelLinkCore#getAdminInfo 文档 */
    @Override
    public AdminInfo getAdminInfo(long uid) {

        // Returns null when the uid is not in the admin map.
        return adminListInfo.channelAdminMap.get(uid);
    }

    /** 参考 ChannelLinkCore#setUserChannelRole 文档 */
    @Override
    public void setUserChannelRole(long sid, long sessionId, long uid, int type, int role) {
        // Guests only get a log line. The uid is recorded for the role change feedback that
        // VpChangeEvent result 13 triggers.
        if (LoginUtil.isLogined()) {
            YyLiveSdk.SdkChannelApi.getInstance().changeUserRole(uid, sid, sessionId, type, role);
            RolesChangeFeedbackUtils.getInstance().setAnchorUid(uid);
        } else {
            Logger2.info("ChannelLinkCoreImp", "setUserChannelRoler userId is on login");
        }
    }

    /**
     * Despite the name it checks the mic queue: true when the uid is nonzero and in
     * channelSidList.
     */
    @Override
    public boolean isInManagerList(long uid) { //管理员频道
        if (uid != 0 && channelSidList != null && channelSidList.size() > 0 && channelSidList
                .contains(uid)) {
            return true;
        }
        return false;
    }

    /** 参考 ChannelLinkCore#getUserRoleCache 文档 */
    @Override
    public LongSparseArray<Long> getUserRoleCache() {

        // Returns the multi-mic group map, creating it when it is null.
        if (micMutiList == null) {
            micMutiList = new LongSparseArray<>();
        }
        return micMutiList;
    }

    /**
     * Adds the sender's nickname from the user cache, empty when not cached, and copies the extra
     * info entries by key.
     */
    protected SessOnText convertToSessOnText(SessTextEvent onText) {

        SessOnText sessOnText = new SessOnText();

        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.topSid = onText.getTopSid();
        sessOnText.subSid = onText.getSubSid();
        sessOnText.uid = onText.getUid();
        sessOnText.text = onText.getText();
        ChannelUserInfo userInfo = getChannelUserInfo(onText.getUid());
        sessOnText.nickname = userInfo != null && userInfo.name != null ? userInfo.name : "";
        for (int i = 0; i < onText.getExtraInfo().size(); i++) {
            int key = onText.getExtraInfo().keyAt(i);
            sessOnText.extraInfo.append(key, onText.getExtraInfo().get(key));
        }
        return sessOnText;
    }

    /**
     * Copies the extras key by key into a new SparseArray.
     */
    protected VoiceRoomMessage convertToSessionArg(SessVoiceRoomEvent onText) {
        VoiceRoomMessage sessOnText = new VoiceRoomMessage();
        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.sid = onText.getSid();
        sessOnText.ssid = onText.getSsid();
        sessOnText.timestamp = onText.getTimestamp();
        sessOnText.resultCode = onText.getResultCode();
        sessOnText.extras = new SparseArray<>();
        for (int i = 0; i < onText.getExtras().getValues().size(); i++) {
            int key = onText.getExtras().getValues().keyAt(i);
            sessOnText.extras.append(key, onText.getExtras().getValue(key));
        }
        return sessOnText;
    }


    /**
     * Carries the admin and kicked uids over for the multi-kick case handler.
     */
    protected SessMultiKick convertToSessMultiKick(SessMultiKickEvent onText) {

        SessMultiKick sessOnText = new SessMultiKick();

        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.adminUid = onText.getAdminUid();
        sessOnText.kickedUids = onText.getKickedUids();
        return sessOnText;
    }

    /**
     * Carries every kick field over for onCurrentChannelKickoff.
     */
    protected ChannelKickoffInfo convertToSessionInfo(SessKickoffEvent onText) {
        ChannelKickoffInfo sessOnText = new ChannelKickoffInfo();
        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.topSid = onText.getTopSid();
        sessOnText.subSid = onText.getSubSid();
        sessOnText.adminUid = onText.getAdminUid();
        sessOnText.kickedUid = onText.getKickedUid();
        sessOnText.kickType = onText.getKickType();
        sessOnText.reason = onText.getReason();
        sessOnText.kickSeconds = onText.getKickSeconds();
        sessOnText.toSid = onText.getToSid();

        return sessOnText;
    }

    /**
     * Carries the sender, receiver and text over for onCurrentChannelOneChat.
     */
    protected ChannelOneChatEvent convertToSessionKick(SessOneChatEvent onText) {
        ChannelOneChatEvent sessOnText = new ChannelOneChatEvent();

        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());
        sessOnText.fromUid = onText.getFromUid();
        sessOnText.toUid = onText.getToUid();
        sessOnText.text = onText.getText();


        return sessOnText;
    }

    /**
     * updates stays unset when the event has no items.
     */
    protected SessionListInfo convertToSessionList(SessListEvent onText) {
        SessionListInfo sessOnText = new SessionListInfo();
        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.topSid = onText.getTopSid();
        if (onText.getItems().size() > 0) {
            sessOnText.updates = new TlvReader[onText.getItems().size()];
            for (int i = 0; i < onText.getItems().size(); i++) {
                sessOnText.updates[i] =
                        convertToSessionItem(onText.getItems().get(i));
            }
        }


        return sessOnText;
    }


    /**
     * Carries the record's int and bytes values over to a TlvReader.
     */
    protected TlvReader convertToSessionItem(UserInfoItem record) {
        TlvReader sessOnTextInfo = new TlvReader();

        sessOnTextInfo.intValues = record.getIntValues();
        sessOnTextInfo.bytesValues = record.getBytesValues();

        return sessOnTextInfo;
    }

    /**
     * Reads the key "recommed" as it is spelled here. A missing or empty value gives "0".
     */
    @Override
    public String getRecommend() {
        String recommend = "0";
        if (this.extendInfo != null) {
            if (this.extendInfo.containsKey("recommed")) {
                recommend = this.extendInfo.get("recommed");
            }
        }
        if (TextUtils.isEmpty(recommend)) {
            recommend = "0";
        }
        return recommend;
    }

    /**
     * A missing or empty "token" extra gives "0".
     */
    @Override
    public String getToken() {
        String token = "0";
        if (this.extendInfo != null) {
            if (this.extendInfo.containsKey("token")) {
                token = this.extendInfo.get("token");
            }
        }
        if (TextUtils.isEmpty(token)) {
            token = "0";
        }
        return token;
    }

    /**
     * Called when the user is an admin of the current view, after roles arrive or change.
     */
    @Override
    public void reqUserPermissions2(long sid, long uid) {
        YyLiveSdk.SdkChannelApi.getInstance().reqUserPermissions(sid, uid);
        Logger2.info("ChannelLinkCoreImp", "getUserPerm topSid = " + sid + " uid = " + uid);
    }

    /**
     * Same SDK call as reqMicInviteCancel below, with true instead of false.
     */
    @Override
    public void reqMicInvitedChorus(long sid, long chorusUid, long modUid) {
        YyLiveSdk.SdkChannelApi.getInstance().reqMicInvited(chorusUid, modUid, sid, true);
        Logger2.info("ChannelLinkCoreImp",
                "micInviteModChorusMic topSid:" + sid + ", inviteeUid:" + chorusUid + ", invitedUid:" + modUid);
    }

    @Override
    public void reqMicInviteCancel(long sid, long chorusUid, long modUid) {
        YyLiveSdk.SdkChannelApi.getInstance().reqMicInvited(chorusUid, modUid, sid, false);
    }
    /**
     * Null when there are no extras or the key is missing.
     */
    @Override
    public String getHomeClickToken(){
        return extendInfo!=null?extendInfo.get("home_click_token"):null;
    }

    // 根据免流服务的健康状态设置媒体传输的服务类型
    private void resetServiceType() {
        // Type 4 when the free-data service is healthy, otherwise 0. It runs again on each join
        // and on every health change.
        IFreeDataServiceCore freeDataServiceCore = ICoreManagerBase.getCore(
                IFreeDataServiceCore.class);

        int serviceType = 0;
        if (freeDataServiceCore.isHealth()) {
            serviceType = 4;
        }

        MediaEngine.Instance.getInstance().setServiceType(serviceType);

        Logger2.info("ChannelLinkCoreImp", "resetServiceType, health: %b, serviceType: %d", freeDataServiceCore.isHealth(), serviceType);
    }

    /**
     * Applies the new health to the media service type at once, even during a session.
     */
    @CoreEvent(coreClientCls = IFreeDataServiceCallback.class)
    public void onHealthChanged(boolean health) {
        resetServiceType();
    }

    /**
     * Counter values 0 to 3 each allow one more one-second wait, so with the 1.5 s delay the runs
     * are at 1.5, 2.5, 3.5, 4.5 and 5.5 s, and the last goes ahead even if the service is still
     * released. A mobile live host always uses MobileLiveHostAccountChanged.
     */
    public class LoginAccountChangedTask implements Runnable {
        long newUid;
        long oldUid;

        /**
         * Arguments are the old uid, then the new uid, as in onLoginAccountChanged.
         */
        public LoginAccountChangedTask(long uid, long uid1) {
            newUid = uid1;
            oldUid = uid;
        }

        @Override
        public void run() {
            // 条件不满足时每秒重试一次
            if (isReleased && loginRetryCount <= 3) {
                loginRetryCount++;
                mainHandler.postDelayed(this, 1000);
                return;
            }
            loginRetryCount = 0;

            ChannelLinkAccountChanged channelLinkAccountChanged;
            final IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
            if(mobileLiveCore.isMobileLiveHost()){
                channelLinkAccountChanged = new MobileLiveHostAccountChanged();
            }else{
                // The handler is picked from templateId when the task runs, not when it was
                // posted. A template change in between therefore decides which handler gets the
                // event.
                channelLinkAccountChanged = ChannelLinkAccountChangedManager.getAccountChanged(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId));
            }
            Logger2.info("ChannelLinkCoreImp", "onLoginAccountChangedRunnable onLoginAccountChanged oldUid = " + oldUid + " newUid " + newUid + " templateId = " + templateId + " channelLinkAccountChanged = " + channelLinkAccountChanged);
            if (channelLinkAccountChanged != null){
                channelLinkAccountChanged.onLoginAccountChanged(oldUid, newUid);
            }
        }
    }

    /**
     * Carries the kick reason bytes and code to the per-template handler. It runs 1.5 s after
     * onKickOff and can wait up to four more seconds.
     */
    public class KickOffTask implements Runnable {
        byte[] reasonBytes;
        int reasonCode;

        public KickOffTask(byte[] reason, int code) {
            this.reasonBytes = reason;
            this.reasonCode = code;
        }

        @Override
        public void run() {
            // 条件不满足时每秒重试一次
            if (isReleased && kickOffRetryCount <= 3) {
                // Example: with the service still released, counter values 0 to 3 each postpone by
                // one second; at 4 the task goes ahead anyway.
                kickOffRetryCount++;
                mainHandler.postDelayed(this, 1000);
                return;
            }
            kickOffRetryCount = 0;
            // The handler is picked from templateId at run time. If no handler is registered for
            // that type, the event is only logged.
            ChannelLinkKickOff channelLinkKickOff = ChannelLinkUserKickOffManager.getKickOff(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId));
            Logger2.info("ChannelLinkCoreImp", "onLoginKickOffRunnable onKickOff strReason = " + Arrays.toString(reasonBytes) + " uReason " + reasonCode + " templateId = " + templateId + " channelLinkKickOff = " + channelLinkKickOff);
            if (channelLinkKickOff != null ){
                channelLinkKickOff.channelLinkKickOff(reasonBytes, reasonCode);
            }
        }
    }

}
