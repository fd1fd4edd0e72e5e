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
import io.reactivex.disposables.dmh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * <p>
 * 频道连接Core实现类
 */
public class ChannelLinkCoreImp extends AbstractBaseCore implements ChannelLinkCore {
    private static final String TAG = "ChannelLinkCoreImp";
    private static final int UDB_SAFE_REPORT_ID = 256266;
    private static final String UDB_SAFE_REPORT = "udbsafe.report";
    private static final int DEFAULT_COUNT = 1;
    public static final String SUB_PWD_PREFIX = "sub_pwd_";
    private IMediaCore mediaCore;
    private IMicSpeakerCore micSpeakerCore;
    private int[] hashSeeds;
    private long joinRequestTime;
    private long joinResponseTime;
    private long pendingTopSid;
    private long pendingSubSid;
    private long lastJoinTime;
    private Runnable joinTimeoutTask;
    private ArrayList<Integer> statusCodes;
    private TreeMap<Long, Integer> subChannelOnlineCounts;
    private Runnable retryTask;
    private long inTopMicInterval;
    private long topMicIntervalTotal;
    private long topMicClockStartTime;
    private boolean joinPending;
    private boolean leavePending;
    private HashMap<String, String> extendInfo;
    private HashMap<String, String> lastExtendInfo;
    private boolean isReleased;
    private LoginChangeTask loginChangeTask;
    private KickOffTask kickOffTask;
    private boolean isOnlineStatScheduled;
    private boolean chatCtrlEnabled;
    private String bulliteTimestamp;
    private dmh disposable = null;
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    private boolean hasJoined = false;
    private int topMicInterval = 0;
    private boolean isRetrying = false;
    private LongSparseArray<ChannelUserInfo> channelUserInfos = new LongSparseArray();
    private String templateId = "0";
    private int batchSize = 100;
    private ArrayList<Long> pendingUids = new ArrayList<>();
    /**
     * Reposts itself every 3000 ms only while in a channel. Once the state changes, it clears
     * isOnlineStatScheduled so the report can be scheduled again later.
     */
    private Runnable onlineCountTask = new Runnable() {
        @Override
        public void run() {
            if (ChannelLinkCoreImp.this.channelState == ChannelState.In_Channel) {
                ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class))
                        .postToClients(IChannelLinkClient.class, "updateCurrentChannelOnlineCount",
                        new Object[]{ChannelLinkCoreImp.this.onlineCount, ChannelLinkCoreImp.this.subChannelOnlineCounts});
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
     * Counts topMicInterval down by one per second. The final notification always carries 0, even
     * when the countdown ends early because the top mic list became empty.
     */
    private Runnable joinTopMicTask = new Runnable() {
        @Override
        public void run() {
            if (ChannelLinkCoreImp.this.topMicInterval > 0 && ChannelLinkCoreImp.this.topMicList.size() > 0) {
                --ChannelLinkCoreImp.this.topMicInterval;
                ChannelLinkCoreImp.this.mainHandler.postDelayed(ChannelLinkCoreImp.this.joinTopMicTask, 1000L);
            } else {
                ChannelLinkCoreImp.this.topMicInterval = 0;
                Logger2.info(TAG, "joinTopMicTask is topMicInterval is 0", new Object[0]);
                ChannelLinkCoreImp.this.notifyClients(IChannelMicStateClient.class, "channelMicStateFirstMicStopTenUpdateClock",
                        new Object[]{ChannelLinkCoreImp.this.currentChannelInfo, ChannelLinkCoreImp.this.topMicInterval});
                ChannelLinkCoreImp.this.mainHandler.removeCallbacks(ChannelLinkCoreImp.this.joinTopMicTask);
            }
        }
    };
    /**
     * Ticks once a second while time remains and the top mic list is non-empty. When either runs
     * out, it resets the value to 0, calls onTopMicIntervalStop and sends the stop notification.
     */
    private Runnable inTopMicIntervalClockTask = new Runnable() {
        @Override
        public void run() {
            if (ChannelLinkCoreImp.this.inTopMicInterval > 0L && ChannelLinkCoreImp.this.topMicList.size() > 0) {
                long elapsed = SystemClock.elapsedRealtime() - ChannelLinkCoreImp.this.topMicClockStartTime;
                // The remaining time is recomputed from the elapsed real time rather than
                // decremented, so late handler callbacks do not add drift. For example, a total of
                // 60 and 12500 ms elapsed give 60 - 12500 / 1000 = 48.
                ChannelLinkCoreImp.this.inTopMicInterval = ChannelLinkCoreImp.this.topMicIntervalTotal - elapsed / 1000L;
                ChannelLinkCoreImp.this.notifyClients(IChannelMicStateClient.class, "channelMicStateFirstMicUpdateClock",
                        new Object[]{ChannelLinkCoreImp.this.currentChannelInfo, ChannelLinkCoreImp.this.inTopMicInterval});
                // Under mic control the clock stops posting without the stop notification or
                // onTopMicIntervalStop; it only resumes if reposted elsewhere.
                if (ChannelLinkCoreImp.this.currentChannelInfo.isControlMic) {
                    ChannelLinkCoreImp.this.mainHandler.removeCallbacks(ChannelLinkCoreImp.this.inTopMicIntervalClockTask);
                    Logger2.info(TAG, "inTopMicIntervalClockTask isControlMic=true", new Object[0]);
                } else {
                    ChannelLinkCoreImp.this.mainHandler.postDelayed(this, 1000L);
                }
            } else {
                Logger2.info(TAG,
                        "inTopMicIntervalClockTask is stop inTopMicInterval = " + ChannelLinkCoreImp.this.inTopMicInterval,
                        new Object[0]);
                ChannelLinkCoreImp.this.inTopMicInterval = 0L;
                ChannelLinkCoreImp.this.onTopMicIntervalStop();
                ChannelLinkCoreImp.this.notifyClients(IChannelMicStateClient.class, "channelMicStateFirstMicStopUpdateClock",
                        new Object[]{ChannelLinkCoreImp.this.currentChannelInfo, ChannelLinkCoreImp.this.inTopMicInterval});
                ChannelLinkCoreImp.this.mainHandler.removeCallbacks(ChannelLinkCoreImp.this.inTopMicIntervalClockTask);
            }
        }
    };
    private int linkRetryCount = 0;
    private int timeoutSeconds = 60;
    private long lastRequestTime = 0L;
    private long requestInterval = 0L;
    private ChannelState channelState;
    private ChannelInfo currentChannelInfo;
    private List<ChannelInfo> subChannelList;
    private int onlineCount;
    private ChannelLoginUserPowerInfo loginUserPowerInfo;
    private ChannelAdminListInfo adminListInfo;
    private List<Long> topMicList;
    private LongSparseArray<Long> channelRoleMap;
    private LongSparseArray<Long> subChannelRoleMap;

    public ChannelLinkCoreImp() {
        Logger2.info(TAG, "ChannelLinkCoreImp init", new Object[0]);
        // The SDK is initialised before its event handler is attached.
        YyLiveSdk.INSTANCE.getSdk().initialize();
        YyLiveSdk.INSTANCE.getSdk().initEventHandler(LiveCfzHolder.getEventHandler());
        initCore();
        channelState = ChannelState.No_Channel;
        initHashSeeds();
        currentChannelInfo = new ChannelInfo();
        subChannelList = new ArrayList<>();
        onlineCount = 0;
        loginUserPowerInfo = new ChannelLoginUserPowerInfo();
        adminListInfo = new ChannelAdminListInfo();
        topMicList = new ArrayList<>();
        channelRoleMap = new LongSparseArray();
        subChannelRoleMap = new LongSparseArray();
        // Registration comes after every field is initialised, so event handlers such as onKickOff
        // never read a null state or channel info.
        ICoreManagerBase.addClient(this);
        ChannelAppIdConfig.getInstance().setConfigUrl(UriProvider.CHANNEL_APP_ID_CONFIG);
        ChannelChatConfigManager.getInstance().setConfigUrl(UriProvider.CHANNEL_CHAT_CONFIG);
        ChannelChatConfigManager.getInstance().setExtraConfigUrl(UriProvider.CHANNEL_CHAT_EXTRA_CONFIG);
        ChannelLinkPrepareManager.init();
        MultiKickOffCaseManager.init();
        ChannelLinkAccountChangedManager.init();
        ChannelLinkUserKickOffManager.getInstance();
        // Devices with performanceLevel below 2 use a 200 ms request interval; the rest use 100
        // ms.
        requestInterval = AppConfig.getInstance().performanceLevel < 2 ? 200L : 100L;
    }

    /**
     * Looked up lazily and cached, so a null lookup is retried on the next call.
     */
    private IMediaCore getMediaCore() {
        if (mediaCore == null) {
            mediaCore = ICoreManagerBase.getMediaCore();
        }
        return mediaCore;
    }

    /**
     * Same lazy caching as getMediaCore; a null result is not cached.
     */
    private IMicSpeakerCore getMicSpeakerCore() {
        if (micSpeakerCore == null) {
            micSpeakerCore = (IMicSpeakerCore) ICoreManagerBase.getCore(IMicSpeakerCore.class);
        }
        return micSpeakerCore;
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onSvcConnectChange(IEntClient.SvcConnectState state) {
        Logger2.info(TAG, "onSvcConnectChange SvcEvent.ETSvcChannelState = " + state, new Object[0]);
        // Any state other than STATE_READY marks the core as released. Only a later STATE_READY
        // clears the flag.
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
        // Kick-offs are ignored when no channel is joined.
        if (channelState != ChannelState.No_Channel) {
            if (kickOffTask != null) {
                mainHandler.removeCallbacks(kickOffTask);
                kickOffTask = null;
            }
            // The kick-off is handled 1500 ms later. A newer kick-off cancels the pending one, so
            // only the latest reason is acted on.
            kickOffTask = new KickOffTask(strReason, uReason);
            mainHandler.postDelayed(kickOffTask, 1500);
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginAccountChanged(long aOldYYId, long aNewYYId) {
        Logger2.info(TAG, "onLoginAccountChanged oldUid = " + aOldYYId + " newUid = " + aNewYYId + " channelState = " + channelState + " mTemplateId = " + templateId, new Object[0]);
        if (channelState != ChannelState.No_Channel) {
            if (loginChangeTask != null) {
                mainHandler.removeCallbacks(loginChangeTask);
                loginChangeTask = null;
            }
            // Deferred by 1500 ms like the kick-off. Repeated account changes within that window
            // leave only the last old/new pair pending.
            loginChangeTask = new LoginChangeTask(aOldYYId, aNewYYId);
            mainHandler.postDelayed(loginChangeTask, 1500);
        }
    }

    private void initHashSeeds() {
        hashSeeds = new int[2];
        hashSeeds[0] = 31;
        hashSeeds[1] = 17;
    }

    public void joinChannelWithPrepare(String templateId, IChannelLinkPrepare prepare) {
        // A null prepare is ignored. Otherwise it is registered under the link channel type
        // derived from templateId.
        if (prepare != null) {
            ChannelLinkPrepareManager
                .addPrepare(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(templateId), prepare);
        }
    }

    @Override
    public void joinChannelNoPassword(long topSid, long subSid, String topToken, String loginToken, HashMap<String, String> extendInfo) {
        joinChannelWithTemplate(topSid, subSid, "", topToken, loginToken, extendInfo);
    }

    /**
     * Args slots: 2 holds the onlyPub flag as "1", 3 holds p1 and 4 holds p2. Null payloads and a
     * false flag leave their slot absent, and no password is sent.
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
        // With an empty or missing password, a request id is generated from the sids. Otherwise
        // the password itself becomes the request id and is saved for this channel pair.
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

}
