/*
 * Keeps the per-channel state of a live room's basic functions: the function menu options, the
 * business callbacks and their hidden flags, the action items, the slide-menu red-dot tags, the
 * brightness cache and the show mode. Most setters only store a value; several also broadcast an
 * IBasicFunctionClient event through notifyClients so listeners can re-read state through the
 * getters. onJoinChannelSuccess records the join time and top channel id and registers a
 * headset-plug receiver. leaveCurrentChannel calls clearActionInfos, which resets nearly all of
 * this state, unregisters the receiver and reports headset statistics for the finished stay.
 */
package com.yy.mobile.ui.basicfunction.uicore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicfunction.ActionInfoComparator;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.BrightnessHolder;
import com.yy.mobile.ui.basicfunction.HeadSetPlugListenner;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.MLog;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.report.IReportCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BasicFunctionCoreImpl extends AbstractBaseCore implements IBasicFunctionCore {
    /**
     * Defaults to 1, and clearActionInfos puts it back to 1.
     */
    private int showMode = 1;

    private CustomShareCallBack customShareCallBack;

    private boolean slideMenuVisible = false;

    private CustomReportCallBack customReportCallBack;

    private boolean customReportEnabled = false;

    private PrivateChatCallBack privateChatCallBack;

    /**
     * Starts at -1. clearActionInfos does not reset it, so the value outlives a channel leave.
     */
    private int liveRoomBrightnessCache = -1;

    /**
     * clearActionInfos resets sid, ssid and isValid on this object in place rather than replacing
     * it, so a holder passed to setBrightnessHolder is changed too.
     */
    private BrightnessHolder brightnessHolder = new BrightnessHolder();

    private LuckyWheelCallBack luckyWheelCallBack;

    private LoveHeartCallBack loveHeartCallBack;

    private VoteActionCallBack voteActionCallBack;

    /**
     * Unlike the vote and ambient-light flags, changing this one broadcasts no update.
     */
    private boolean luckyWheelHidden = false;

    private boolean voteActionHidden = false;

    private AmbientLightCallBack ambientLightCallBack;
    /**
     * 行动项列表
     */
    private List<ActionInfo> actionInfos = new ArrayList<>();

    private boolean ambientLightHidden = false;

    /**
     * May hold the exact list passed to setFunctionMenuOptions, so later resets change that
     * caller's list.
     */
    private List<FunctionMenuOption> functionMenuOptions;

    /**
     * Tags that currently want a red dot on the slide menu. The list is created lazily, duplicates
     * are allowed, and it is null again after clearActionInfos.
     */
    private List<String> slideMenuRedDotTags;

    /**
     * 记录用户加入频道的开始时间
     */
    private long channelStartTime;
    /**
     * 记录用户加入直播间时间
     */
    private long channelJoinTime;

    /**
     * Created once on the first registration and then reused for every later register and
     * unregister.
     */
    private BroadcastReceiver headsetReceiver;

    /**
     * Set from the channel-link core's current channel at join, sent with the leave statistic,
     * then reset to 0.
     */
    private long topSid;

    private boolean elementsViewVisible = false;

    /**
     * Starts true and is not touched by clearActionInfos, unlike most other flags.
     */
    private boolean slideFunctionsEnabled = true;

    /**
     * Changes only after a successful register or unregister call, so a failed attempt leaves it
     * as it was and the next join tries again.
     */
    private boolean headsetReceiverRegistered = false;

    /**
     * Registers with ICoreManagerBase, then seeds the three default menu options, so
     * getFunctionMenuOptions is non-null from the start.
     */
    public BasicFunctionCoreImpl() {
        ICoreManagerBase.addClient(this);
        resetFunctionMenuOptions();
    }

    /**
     * Refills the list in place when one exists and builds a new one only when the field is null,
     * for example after setFunctionMenuOptions(null).
     */
    private void resetFunctionMenuOptions() {
        if (functionMenuOptions == null) {
            functionMenuOptions = new ArrayList<>();
        }
        functionMenuOptions.clear();
        functionMenuOptions.add(FunctionMenuOption.LISTENSHOW);
        functionMenuOptions.add(FunctionMenuOption.PRIVATECHAT);
        functionMenuOptions.add(FunctionMenuOption.SUB_CHANNEL);
    }

    public void setDanmuArea(int left, int right) {
        // The two bounds are passed on unchanged as the arguments of the
        // onScreenOrientationChanged event.
        notifyClients(IBasicFunctionClient.class, "onScreenOrientationChanged", left, right);
    }

    public void showFunctionMenu() {
        notifyClients(IBasicFunctionClient.class, "onLiveRoomHangUp");
    }

    @Override
    public void setFunctionMenuOptions(List<FunctionMenuOption> mFunctionMenuOptions) {
        // Stores the caller's list itself, not a copy, and broadcasts that same reference.
        functionMenuOptions = mFunctionMenuOptions;
        notifyClients(IBasicFunctionClient.class, "onSetFunctionMenuOptionList", mFunctionMenuOptions);
    }

    @Override
    public List<FunctionMenuOption> getFunctionMenuOptions() {
        // An empty list is reported as null, so callers treat "no options" and "never set" the
        // same.
        if (functionMenuOptions == null || functionMenuOptions.size() <= 0) {
            return null;
        }
        return functionMenuOptions;
    }


    /**
     * 自定义分享回调接口
     */
    @Override
    public void setCustomShareCallBack(CustomShareCallBack callBack) {
        this.customShareCallBack = callBack;
    }

    public CustomShareCallBack getCustomShareCallBack() {
        return this.customShareCallBack;
    }

    /**
     * 设置页面展示模式
     */
    @Override
    public void setShowMode(int mode) {
        showMode = mode;
    }

    /**
     * 获取页面展示模式
     */
    @Override
    public int getShowMode() {
        return showMode;
    }

    @Override
    public void setSlideMenuVisible(boolean visible) {
        slideMenuVisible = visible;
    }

    @Override
    public boolean isSlideMenuVisible() {
        return slideMenuVisible;
    }

    /**
     * 设置自定义举报回调
     */
    public void setCustomReportCallBack(CustomReportCallBack callBack) {
        // The flag is kept beside the callback so clearActionInfos can reset both together.
        this.customReportCallBack = callBack;
        // customReportEnabled always matches whether a callback is set, and isCustomReportEnabled
        // returns it.
        if (callBack != null) {
            customReportEnabled = true;
        } else {
            customReportEnabled = false;
        }
    }

    /**
     * 是否设置了自定义举报回调
     */
    public boolean isCustomReportEnabled() {
        return customReportEnabled;
    }

    /**
     * 通知自定义举报回调
     */
    public void notifyCustomReport() {
        // Does nothing when no callback is set; check isCustomReportEnabled first if the caller
        // needs to know.
        if (customReportCallBack != null) {
            customReportCallBack.onReport();
        }
    }

    @Override
    public void reportEvent(int index, long partFlag, int columnId, long anchorUid, String jsonData, String pageId, String itemId, Map<String, String> values) {
        // The report core is looked up on every call and the arguments are forwarded unchanged.
        IReportCore reportStatstisicsCore = ICoreManagerBase.getCore(IReportCore.class);
        reportStatstisicsCore.sendReport(index, partFlag, columnId, anchorUid, jsonData, pageId, itemId, values);
    }

    /**
     * 设置直播间亮度值
     */
    @Override
    public void setLiveRoomBrightnessCache(int value) {
        // This guard is used throughout: the debug text is only built when debug logging is on.
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "[jdoe] setLiveRoomBrightnessCache value = " + value);
        }
        liveRoomBrightnessCache = value;
    }

    /**
     * 获取直播间亮度值
     */
    @Override
    public int getLiveRoomBrightnessCache() {
        return liveRoomBrightnessCache;
    }

    @Override
    public void setBrightnessHolder(BrightnessHolder brightnessHolder) {
        this.brightnessHolder = brightnessHolder;
    }

    @Override
    public BrightnessHolder getBrightnessHolder() {
        return this.brightnessHolder;
    }

    @Override
    public void showSlideFunctions() {
        notifyClients(IBasicFunctionClient.class, "onShowSlideFunctionsComponent");
    }

    @Override
    public void hideSlideFunctions() {
        notifyClients(IBasicFunctionClient.class, "onHideSlideFunctionsComponent");
    }

    @Override
    public void onCodeRateConfirm() {
        notifyClients(IBasicFunctionClient.class, "onCodeRateConfirm");
    }

    public void setLuckyWheelCallBack(LuckyWheelCallBack callBack) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "[jdoe] setLuckyWheelCallBack");
        }
        this.luckyWheelCallBack = callBack;
        // Broadcasting onBizFunctionCallBackUpdate lets listeners re-read all business callbacks
        // and hidden flags through the getters.
        notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
    }

    @Override
    public LuckyWheelCallBack getLuckyWheelCallBack() {
        return this.luckyWheelCallBack;
    }

    public void setLoveHeartCallBack(LoveHeartCallBack callBack) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "[jdoe] setLoveHeartCallBack");
        }
        this.loveHeartCallBack = callBack;
        notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
    }

    @Override
    public LoveHeartCallBack getLoveHeartCallBack() {
        return this.loveHeartCallBack;
    }

    @Override
    public void setVoteActionCallBack(VoteActionCallBack callBack) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "[jdoe] setVoteActionCallBack");
        }
        this.voteActionCallBack = callBack;
        notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
    }

    @Override
    public VoteActionCallBack getVoteActionCallBack() {
        return this.voteActionCallBack;
    }

    @Override
    public void setVoteActionHidden(boolean hide) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "[jdoe] setVoteActionHidden " + hide);
        }
        this.voteActionHidden = hide;
        notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
    }

    @Override
    public boolean isVoteActionHidden() {
        return this.voteActionHidden;
    }

    public void setAmbientLightCallBack(AmbientLightCallBack callBack) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "[jdoe] setAmbientLightCallBack");
        }
        this.ambientLightCallBack = callBack;
        notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
    }

    @Override
    public AmbientLightCallBack getAmbientLightCallBack() {
        return this.ambientLightCallBack;
    }

    public void setAmbientLightHidden(boolean hidden) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "[jdoe] setAmbientLightHidden " + hidden);
        }
        this.ambientLightHidden = hidden;
        notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
    }

    @Override
    public boolean isAmbientLightHidden() {
        return this.ambientLightHidden;
    }

    @Override
    public void setLuckyWheelHidden(boolean hide) {
        // Stores the flag only; listeners learn of it on the next onBizFunctionCallBackUpdate sent
        // by some other change.
        this.luckyWheelHidden = hide;
    }

    @Override
    public boolean isLuckyWheelHidden() {
        return this.luckyWheelHidden;
    }

    @Override
    public long getChannelStartTime() {
        return channelStartTime;
    }

    @Override
    public void setChannelStartTime(long startTime) {
        // Writes the same field that onJoinChannelSuccess sets to the join time, so
        // getChannelStartTime returns the join time unless this is called afterward.
        channelStartTime = startTime;
    }

    private int getHeadsetPlugState() {
        // The headset state is read from AudioManager at the moment of the call, not from the
        // broadcast receiver.
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Yields 1 when a wired headset is plugged in and 0 otherwise; clearActionInfos puts this
        // number in the leave statistic.
        int headsetPlugState = 0;
        if (mAudioManager.isWiredHeadsetOn()) {
            headsetPlugState = 1;
        }
        return headsetPlugState;
    }

    @Override
    public long getLastActionTime() {
        // Returns the time of the last successful join; clearActionInfos does not reset it, so
        // after leaving it still holds that join time.
        return channelJoinTime;
    }

    private void registerHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new HeadSetPlugListenner();
        }
        IntentFilter headsetIntentFilter = new IntentFilter();
        headsetIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // The flag check keeps a second join from registering the same receiver twice.
        if (headsetReceiver != null && !headsetReceiverRegistered) {
            try {
                getContext().registerReceiver(headsetReceiver, headsetIntentFilter);
                headsetReceiverRegistered = true;
            } catch (Throwable e) {
                if (!MLog.isLogLevelAboveDebug()) {
                    MLog.debug(this, "[jdoe] register audio receiver error!" + e);
                }
            }
        }
    }

    private void unregisterHeadsetReceiver() {
        // Skips the call when nothing was registered, so clearActionInfos can run on every leave
        // even if registration failed.
        if (headsetReceiver != null && headsetReceiverRegistered) {
            try {
                getContext().unregisterReceiver(headsetReceiver);
                headsetReceiverRegistered = false;
            } catch (Throwable e) {
                if (!MLog.isLogLevelAboveDebug()) {
                    MLog.debug(this, "[jdoe] unregister audio receiver error!" + e);
                }
            }
        }
    }

    @Override
    public void refreshSubChannel() {
        // Only broadcasts onShowScreenElementsView; it stores no state.
        ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onShowScreenElementsView");
    }

    @Override
    public void clearActions() {
        // Only broadcasts onHideScreenElementsView; the stored action list is not changed here.
        ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onHideScreenElementsView");
    }

    @Override
    public boolean addActionInfo(ActionInfo actionInfo) {
        // Returns false and sends no event when the item is rejected.
        if (actionInfo == null) {
            return false;
        }
        if (actionInfos != null) {
            for (ActionInfo action : actionInfos) {
                // An item is rejected if any stored item has the same position and business type,
                // or the same tag. Example: with a stored item at position 2, type 1, tag "a", a
                // new item at position 2, type 3, tag "b" is accepted, while one at position 5,
                // type 1, tag "a" is rejected for its tag.
                if (action.actionPos == actionInfo.actionPos && action.showBusinessType == actionInfo.showBusinessType) {
                    MLog.info(this, "[jdoe] the ation position has been used");
                    return false;
                }
                if (StringUtil.equal(action.actionTag, actionInfo.actionTag)) {
                    MLog.info(this, "[jdoe] the action tag has been used");
                    return false;
                }
            }
            actionInfos.add(actionInfo);
        } else {
            // The list may be null after clearActionInfos, so it is rebuilt here holding just the
            // new item.
            actionInfos = new ArrayList<>();
            actionInfos.add(actionInfo);
        }
        if (actionInfos.size() >= 2) {
            // Keeps the list in the order defined by ActionInfoComparator after every insert.
            Collections.sort(actionInfos, new ActionInfoComparator());
        }
        notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "setActionInfo isSuccess = " + true);
        }
        return true;
    }

    @Override
    public void removeActionInfo(String actionTag) {
        if (actionInfos != null) {
            // The explicit iterator allows removal during the loop. Every matching entry is
            // removed, and one update is sent per removal.
            Iterator it = actionInfos.iterator();
            while (it.hasNext()) {
                ActionInfo action = (ActionInfo) it.next();
                if (StringUtil.equal(action.actionTag, actionTag)) {
                    it.remove();
                    notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
                }
            }
        }
    }

    public void hideActionInfo(String actionTag) {
        if (actionInfos != null) {
            for (ActionInfo action : actionInfos) {
                // Entries accepted by addActionInfo carry distinct tags, so normally only one
                // entry matches. Unmatched tags change nothing and send no event.
                if (StringUtil.equal(action.actionTag, actionTag)) {
                    // ischanged 0 hides the action from getActionInfos. showActionInfo sets it back
                    // to 1.
                    action.ischanged = 0;
                    notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
                }
            }
        }
    }

    public void showActionInfo(String actionTag) {
        if (actionInfos != null) {
            for (ActionInfo action : actionInfos) {
                if (StringUtil.equal(action.actionTag, actionTag)) {
                    // Sets the visibility flag back to 1 so filterVisibleActionInfos includes the
                    // item again.
                    action.ischanged = 1;
                    notifyClients(IBasicFunctionClient.class, "onBizFunctionCallBackUpdate");
                }
            }
        }
    }

    @Override
    public List<ActionInfo> getActionInfos() {
        // Callers always get a new list, never null and never the stored one, so changing the
        // returned list leaves the stored order alone.
        if (actionInfos == null) {
            return new ArrayList<>();
        }
        return filterVisibleActionInfos();
    }

    /**
     * Preserves the sorted order but returns only items whose ischanged is 1. The items are the
     * same objects as in the stored list, so editing one edits the stored entry.
     */
    private List<ActionInfo> filterVisibleActionInfos() {
        List<ActionInfo> visibleActionInfos = new ArrayList<>();
        for (ActionInfo action : actionInfos) {
            if (action.ischanged == 1) {
                visibleActionInfos.add(action);
            }
        }
        return visibleActionInfos;
    }

    @Override
    public void addTag(String actionTag) {
        if (slideMenuRedDotTags == null) {
            slideMenuRedDotTags = new ArrayList<>();
        }
        // Null or empty tags are not stored, but the event below still fires if earlier tags
        // remain.
        if (!StringUtil.isNullOrEmpty(actionTag)) {
            slideMenuRedDotTags.add(actionTag);
        }
        // Sends onSwitchSlideRedDot(true) whenever at least one tag is stored, even when the tag
        // passed in added nothing.
        if (slideMenuRedDotTags != null && slideMenuRedDotTags.size() > 0) {
            MLog.info(this, "[addSlideMenuRedDtot] actionTag=" + actionTag);
            notifyClients(IBasicFunctionClient.class, "onSwitchSlideRedDot", true);
        }
    }

    @Override
    public void removeTag(String actionTag) {
        if (slideMenuRedDotTags != null) {
            for (Iterator it = slideMenuRedDotTags.iterator(); it.hasNext(); ) {
                String tag = (String) it.next();
                // Removes every copy of the tag, since addTag allows duplicates.
                if (StringUtil.equal(tag, actionTag)) {
                    it.remove();
                }
            }
        }
        // Sends onSwitchSlideRedDot(false) whenever no tags remain, even if this call removed
        // nothing or the list was never created.
        if (slideMenuRedDotTags == null || slideMenuRedDotTags.size() <= 0) {
            MLog.info(this, "[removeSlideMenuRedDot] actionTag=" + actionTag);
            notifyClients(IBasicFunctionClient.class, "onSwitchSlideRedDot", false);
        }
    }

    @Override
    public List<String> getTags() {
        // Returns the live list or null; it is not copied.
        return slideMenuRedDotTags;
    }

    @CoreEvent(IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo currentInfo) {
        MLog.info(this, "onJoinChannelSuccess channelInfo = " + currentInfo);
        // channelStartTime and channelJoinTime both get the join time. setChannelStartTime can later
        // overwrite channelStartTime, and the leave statistic reports whatever value it then
        // holds.
        channelStartTime = System.currentTimeMillis();
        // The top channel id comes from the link core's current channel, not from the argument. If
        // that lookup returns null, topSid keeps its old value, which is 0 after a leave.
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        if (channelInfo != null) {
            topSid = channelInfo.topSid;
        }
        channelJoinTime = System.currentTimeMillis();
        // Runs on every join; the registered flag keeps the receiver from being registered twice.
        registerHeadsetReceiver();
    }

    @Override
    public void clearActionInfos() {
        // Brightness data is cleared in place. The cached brightness value set through
        // setLiveRoomBrightnessCache is left as it was.
        if (brightnessHolder != null) {
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(this, "leave hangup channel,clean brightness data");
            }
            brightnessHolder.sid = 0;
            brightnessHolder.ssid = 0;
            brightnessHolder.isValid = false;
        }

        resetFunctionMenuOptions();

        customShareCallBack = null;

        showMode = 1;

        slideMenuVisible = false;

        customReportCallBack = null;

        customReportEnabled = false;

        privateChatCallBack = null;

        luckyWheelCallBack = null;

        loveHeartCallBack = null;

        voteActionCallBack = null;

        luckyWheelHidden = false;

        voteActionHidden = false;

        ambientLightCallBack = null;

        ambientLightHidden = false;

        // With the list set to null, getActionInfos returns an empty list until addActionInfo creates
        // a new one.
        if (actionInfos != null) {
            actionInfos.clear();
            actionInfos = null;
        }

        if (slideMenuRedDotTags != null) {
            slideMenuRedDotTags.clear();
            slideMenuRedDotTags = null;
        }

        // The receiver is unregistered before the statistic, which reads the headset state from
        // AudioManager directly rather than from the receiver.
        unregisterHeadsetReceiver();

        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "[jdoe] headset leaveCurrentChannel");
        }

        // A start time of 0 means no join was recorded since the last clear, so a second clear
        // sends no second report. Example: a join at 1,000,000 ms and a clear at 1,060,000 ms
        // report those two times, a 60-second stay, with the current headset state.
        if (channelStartTime > 0) {
            IHiidoStatisticCore statisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
            statisticCore.entRoomHeadPhoneInfoStatics(LoginUtil.getUid(), "51001", "0052", topSid, getHeadsetPlugState(), channelStartTime, System.currentTimeMillis());
        }
        // The start time and top channel id are reset only after the report has used them.
        channelStartTime = 0;
        topSid = 0;
    }

    @CoreEvent(IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo leaveInfo) {
        // leaveInfo must be non-null, because its fields are read for this log before any reset
        // happens.
        MLog.info(this, "BasicFunctionCoreImpl leaveChannel[sid=" + leaveInfo.topSid + " subSid=" + leaveInfo.subSid + "]");
        clearActionInfos();
    }

    @Override
    public void setSubChannelVisible(boolean visible) {
        elementsViewVisible = visible;
    }

    @Override
    public boolean isSubChannelVisible() {
        return elementsViewVisible;
    }

    public void setMenuVisible(boolean visible) {
        this.slideFunctionsEnabled = visible;
    }

    public boolean isMenuVisible() {
        return this.slideFunctionsEnabled;
    }
}
