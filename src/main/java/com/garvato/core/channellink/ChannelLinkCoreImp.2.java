package com.garvato.core.channellink;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.SparseArray;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.timing.TimingTracker;
import com.yy.mobile.util.CryptoUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.NumberUtil;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefsHelper;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ChannelEventHandlerProvider;
import com.garvato.core.prepare.ChannelLinkPrepareManager;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.ChannelAppIdConfig;
import com.garvato.core.channel.prepare.ChannelPrepareInfo;
import com.garvato.core.channel.prepare.IChannelLinkPrepare;
import com.garvato.core.statistic.ChannelEnterSampling;
import com.garvato.core.statistic.ChannelDurationSampling;
import com.garvato.core.statistic.JoinChannelEventStatistic;
import com.garvato.core.statistic.ChannelBaseStatistic;
import com.garvato.core.statistic.ChannelEnterStatistic;
import com.garvato.core.statistic.ChannelTimeStatistic;
import com.garvato.core.statistic.ChannelJoinStatistic;
import com.garvato.core.statistic.ChannelExitStatistic;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 频道连接Core实现
 */
public class ChannelLinkCoreImp extends AbstractBaseCore implements ChannelLinkCore {
    private long lastTopSid;
    private long preTopSid;
    private long preSubSid;
    private long preJoiningTopSid;
    private long preJoiningSubSid;
    private Runnable channelInfoRetryTask;
    private ArrayList<Integer> adminUids;
    private TreeMap<Long, Integer> onlineCounts;
    private HashMap<String, String> mExtendInfo;
    private HashMap<String, String> mSubChannelExtendInfo;
    private String bulliteTimestamp;
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    private boolean isChannelReady = false;
    /**
     * "0" until a join or sub-channel change stores the caller's template id.
     */
    private String mTemplateId = "0";
    private int loopCount = 0;
    private ChannelState channelState;
    private ChannelInfo currentChannelInfo;
    private List<ChannelInfo> channelInfoList;
    private int batchIndex;
    private ChannelLoginUserPowerInfo loginUserPowerInfo;
    private List<Long> channelSidList;

    private static class ChannelLinkPref extends PrefsHelper {
        private static volatile ChannelLinkPref instance;

        private ChannelLinkPref(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * Created lazily on first use with mode 0 (MODE_PRIVATE). The field is volatile so the
         * inner null check sees a fully built instance.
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
     * Leaves any current channel before starting a new join, so only one channel is ever being
     * entered. A top sid of 0 only leaves and reports error 3000. A repeat of the current or
     * pending target reports 3001 and keeps the existing session.
     */
    public synchronized void joinChannel(final long newTopSid, final long newSubSid, String password, SparseArray<byte[]> extras, String templateId,
                                         String from, HashMap<String, String> extendInfo) {
        try {
            // Samplings are stopped before any early return so none keeps running across a leave.
            // They are started again at the end of a real join. Failures here are only logged so
            // statistics can never block the join.
            StatisticManager.getInstance().getStatistic(ChannelBaseStatistic.class).stop();
            StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class).stop();
            StatisticManager.getInstance().getStatistic(ChannelDurationSampling.class).stop();
        } catch (Throwable e) {
            Logger2.printThrowable("ChannelLinkCoreImp", e);
        }
        if (newTopSid == 0) {
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] topSid is 0 ");

            if (channelState != ChannelState.No_Channel) {
                Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] topSid is 0 leaveChannel  topSid: " + currentChannelInfo.topSid + " subSid: " + currentChannelInfo.subSid + " mTemplateId = "
                        + mTemplateId + " mExtendInfo = " + mExtendInfo);

                leaveChannel();
            }
            notifyClients(IChannelLinkClient.class, "onRequestJoinChannelNoChannel", new Object[]{
                    getCurrentChannelInfo(), new CoreError(CoreError.Domain.Channel, 3000)});
            return;
        }

        // Treated as a repeat request and answered with error 3001, with no leave or join, when
        // the target pair is already the current channel, or, while In_Channel, when it matches
        // the pair recorded at the last join, or when the recorded top sid equals the current sub
        // sid and the recorded non-zero sub sid is the new sub sid. currentChannelInfo must be
        // non-null here.
        if ((currentChannelInfo.topSid == newTopSid && currentChannelInfo.subSid == newSubSid)
            || (channelState == ChannelState.In_Channel && ((preJoiningTopSid == newTopSid && preJoiningSubSid == newSubSid)
            || (preJoiningTopSid == newTopSid && preJoiningTopSid == currentChannelInfo.subSid && preJoiningSubSid == newSubSid && preJoiningSubSid != 0)))){
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] topSid: " + newTopSid + " subSid: " + newSubSid
                    + " is Join_Exist isLogin = " + LoginUtil.isLogin() + " isAnoymousLogin = " + LoginUtil.isAnonymousLogin()
                    + " AnoymousUid = " + ICoreManagerBase.getAuthCore().getAnonymousUid() + " LoginUserId = " + LoginUtil.getLoginUserId() +
                    " mTemplateId = " + mTemplateId + " mExtendInfo = " + mExtendInfo +
                    " preJoiningTopSid = " + preJoiningTopSid
                    + " preJoiningSubSid = " + preJoiningSubSid + " preTopSid = " + preTopSid);
            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IChannelLinkClient.class,
                    "onRequestJoinChannelExist", new Object[]{getCurrentChannelInfo(), new CoreError(CoreError.Domain.Channel, 3001)});
            return;
        }

        if (channelState != ChannelState.No_Channel) {
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] leaveChannel  topSid: " + currentChannelInfo.topSid + " subSid: " + currentChannelInfo.subSid);
            leaveChannel();
        }

        TimingTracker.getInstance().startPhase3();

        if (getMediaCore() != null) {
            ICoreManagerBase.getLiveCore().reset();
        }
        // State, template and target are recorded before prepare and the SDK join, so callbacks
        // fired during the join already see Entering_Channel and the new template. The preJoining
        // pair is what the repeat check above compares against.
        channelState = ChannelState.Entering_Channel;
        mTemplateId = templateId;
        mExtendInfo = extendInfo;
        preJoiningTopSid = newTopSid;
        preJoiningSubSid = newSubSid;
        IChannelLinkPrepare channelLinkPrepare = ChannelLinkPrepareManager.getChannelLinkPrepare(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(mTemplateId));
        if (channelLinkPrepare != null) {
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] channelLinkPrepare =  " + channelLinkPrepare + " mTemplateId = " + mTemplateId + " mExtendInfo = " + mExtendInfo);
            ChannelPrepareInfo prepareInfo = new ChannelPrepareInfo();
            prepareInfo.topSid = newTopSid;
            prepareInfo.subSid = newSubSid;
            prepareInfo.joinChannelType = 2000;
            channelLinkPrepare.prepare(prepareInfo);
        }

        Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [joinChannel] topSid: " + newTopSid + " subSid: " + newSubSid
                + " templateId = " + templateId + " isLogin = " + LoginUtil.isLogin() + " isAnoymousLogin = " + LoginUtil.isAnonymousLogin()
                + " AnoymousUid = " + ICoreManagerBase.getAuthCore().getAnonymousUid() + " LoginUserId = " + LoginUtil.getLoginUserId() +
                " from = " + from);

        try {
            notifyClients(IChannelLinkClient.class, "onJoinChannelProgress", new Object[]{
                    newTopSid, newSubSid, LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(mTemplateId)});
        }catch (Throwable e){
            Logger2.printThrowable("ChannelLinkCoreImp", e);
        }

        YyLiveSdk.SdkChannelApi.getInstance().initEventHandler(ChannelEventHandlerProvider.getEventHandler());

        adminUids = ChannelAppIdConfig.getInstance().resolveAppIds(newTopSid, newSubSid);

        int entFrom = 0;
        // "src" must hold a decimal int, otherwise parseInt throws out of joinChannel before the
        // SDK join is sent. Without the key the value stays 0.
        if (extendInfo != null && extendInfo.containsKey("src")) {
            entFrom = Integer.parseInt(extendInfo.get("src"));
        }
        resetServiceType();

        YyLiveSdk.SdkChannelApi.getInstance().join(newTopSid, newSubSid, extras, entFrom, "app_join".getBytes());

        TimingTracker.getInstance().reset();

        try {
            StatisticManager.getInstance().getStatistic(ChannelJoinStatistic.class).setChannel(newTopSid, newSubSid);
            StatisticManager.getInstance().getStatistic(ChannelEnterStatistic.class).setSid(newTopSid, newSubSid);
            StatisticManager.getInstance().getStatistic(ChannelExitStatistic.class).setSid(newTopSid, newSubSid);

            StatisticManager.getInstance().getStatistic(ChannelTimeStatistic.class).beginTiming();

            StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).begin();
            // The three samplings stopped at the start are restarted only when the network is up.
            // With no network they stay stopped for this channel.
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
        // Logs the password only when it is null or empty, otherwise it is masked.
        Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [changeSubChannel] topSid: " + newTopSid + " subSid: " + newSubSid + " hasPassword = " + isPlain + " password = " + (password == null || password.isEmpty() ? password : "***") + " from = " + from);
        if (password == null) {
            password = "";
        }

        // With isPlain set, an empty password means reuse the one saved for this channel pair, and
        // a given password is saved for next time. Without isPlain the password is passed through
        // as given.
        if (StringUtils.isEmpty(password) && isPlain) {
            password = generateRequestId(newTopSid, newSubSid);
        } else if (!StringUtils.isEmpty(password) && isPlain) {
            saveChannelPassword2(newTopSid, newSubSid, password);
        }


        // A sub-channel change only happens from inside a joined channel with a non-zero top sid.
        // In any other state the request is just logged and dropped.
        if (channelState == ChannelState.In_Channel && currentChannelInfo.topSid != 0) {
            isChannelReady = true;
            mTemplateId = templateId;
            mSubChannelExtendInfo = extendInfo;
            Logger2.info("ChannelLinkCoreImp", "[ChannelLinkCoreImp Request] => [changeSubChannel templateId = " + mTemplateId);
            IChannelLinkPrepare channelLinkPrepare = ChannelLinkPrepareManager.getChannelLinkPrepare(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(mTemplateId));
            if (channelLinkPrepare != null) {
                ChannelPrepareInfo prepareInfo = new ChannelPrepareInfo();
                prepareInfo.topSid = newTopSid;
                prepareInfo.subSid = newSubSid;
                // 1000 marks a sub-channel change, while joinChannel sends 2000 for a full join.
                prepareInfo.joinChannelType = 1000;
                channelLinkPrepare.prepare(prepareInfo);
            }
            YyLiveSdk.SdkChannelApi.getInstance().changeSubChannel(newTopSid, newSubSid, password);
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
    public ChannelInfo getCurrentChannelInfo() {
        // Never returns null. The fallback is a fresh empty ChannelInfo that is not stored, so
        // changes to it are lost.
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
            // Key per channel pair, e.g. topSid 123 and subSid 456 give "sub_pwd_123_456". The
            // same format is used by saveChannelPassword2.
            String key = "sub_pwd_" + topSid + "_" + subSid;
            String encryptPwd = ChannelLinkPref.getInstance().getString(key);
            // A blank local value falls back to the password held by the SDK. Both sources hold
            // the encrypted form and are decrypted the same way.
            if (StringUtil.isBlank(encryptPwd)) {
                encryptPwd = YyLiveSdk.SdkChannelApi.getInstance().fetchChannelPassword(topSid, subSid);
            }

            if (encryptPwd != null) {
                inputCode = CryptoUtil.decrypt(encryptPwd);
            }
        } catch (Exception e) {
            Logger2.error(this, "getSavedChannelPassword error! topSid = " + topSid + ", subSid = " + subSid + ", error = " + e.toString());
        }

        // Never returns null: a missing value or any exception while reading or decrypting yields
        // "".
        if (inputCode == null) {
            inputCode = "";
        }
        return inputCode;
    }

    //保存前默认先将新的密码进行加密算法加密一次
    private void saveChannelPassword2(long topSid, long subSid, String pwd) {
        if (!StringUtils.isEmpty(pwd)) {
            try {
                String encryptPwd = CryptoUtil.encrypt(pwd);
                String key = "sub_pwd_" + topSid + "_" + subSid;
                // The SDK receives the plain password, while the preference keeps only the
                // encrypted form.
                YyLiveSdk.SdkChannelApi.getInstance().saveChannelPassword(topSid, subSid, pwd);
                String oldEncryptPwd = ChannelLinkPref.getInstance().getString(key);
                // Writes only when the stored value changed, which avoids a preference write on
                // every change of channel with the same password.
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

    public long getLongFromInt(int valueA) {
        return NumberUtil.intToLong(valueA);
    }

    @Override
    public String getExtraTag() {
        return bulliteTimestamp;
    }

    public void requestChannelBulletin() {
        if (channelState == ChannelState.In_Channel) {
            YyLiveSdk.SdkChannelApi.getInstance().reqBulletin(currentChannelInfo.topSid, currentChannelInfo.subSid);
            Logger2.info("ChannelLinkCoreImp", "requestOfficialChannelBulletin topSid = " + currentChannelInfo.topSid + " subSid = " + currentChannelInfo.subSid);
        }
    }

    public void requestSubChannelInfo2() {
        if (channelState == ChannelState.In_Channel) {
            YyLiveSdk.SdkChannelApi.getInstance().requestSubChannelInfo(currentChannelInfo.topSid, currentChannelInfo.subSid);
            scheduleChannelInfoRetry();
            Logger2.info("ChannelLinkCoreImp", "requestChannelInfo topSid = " + currentChannelInfo.topSid + " subSid = " + currentChannelInfo.subSid);
        }
    }

    private void scheduleChannelInfoRetry() {
        if (channelInfoRetryTask == null) {
            channelInfoRetryTask = new Runnable() {
                @Override
                public void run() {
                    // Drops any other pending post of this same task before deciding, so at most
                    // one retry is queued.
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
        // 1000 * 6 = 6000 ms. The earlier removeCallbacks keeps repeated requests from stacking
        // several pending retries.
        mainHandler.postDelayed(channelInfoRetryTask, 1000 * 6);
    }

    private void cancelChannelInfoRetry() {
        if (channelInfoRetryTask != null) {
            mainHandler.removeCallbacks(channelInfoRetryTask);
            // Clearing the task and loopCount lets the next schedule start a fresh task with a
            // full 3 retries.
            channelInfoRetryTask = null;
            loopCount = 0;
        }

    }

    @Override
    public void requestChannelInfoList() {
        // channelInfoList must be non-null here and in the else branch, since its size is logged.
        // A cached non-empty list is returned at once. Otherwise error 1001 is sent for top sid 0,
        // or the list is requested from the SDK.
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
            // Outside a channel, only top sid 0 gets an answer (error 1003). Any other top sid
            // gets no callback.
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

    private void requestChannelOnline(final long topSid) {
        YyLiveSdk.SdkChannelApi.getInstance().requestOnlineCount(topSid);
        Logger2.info("ChannelLinkCoreImp", "requestChannelOnline topSid = " + topSid);
    }


    @Override
    public int getOnlineCount(long topSid) {
        // Unknown top sids give 0. The containsKey check keeps a missing key from unboxing null.
        if (onlineCounts != null && onlineCounts.size() > 0 && onlineCounts.containsKey(topSid)) {
            return onlineCounts.get(topSid);
        }
        return 0;
    }

    @Override
    public TreeMap<Long, Integer> getOnlineCounts() {
        return onlineCounts;
    }


    public int getChannelInfoCount() {
        return batchIndex;
    }

    @Override
    public ChannelLoginUserPowerInfo getUserPowerInfo() {
        return loginUserPowerInfo;
    }

    @Override
    public boolean isPolice() {
        // Requires loginUserPowerInfo to be set. The power check is always against the current
        // channel pair.
        return loginUserPowerInfo.isChannelPOLICE(currentChannelInfo.topSid, currentChannelInfo.subSid);
    }

    @Override
    public boolean isOw() {
        return loginUserPowerInfo.isChannelOW(currentChannelInfo.topSid, currentChannelInfo.subSid);
    }
}
