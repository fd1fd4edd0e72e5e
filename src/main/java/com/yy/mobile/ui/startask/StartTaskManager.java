/*
 * Turns task events from the core into on-screen reward prompts. Handlers marked with @CoreEvent
 * decide whether to play a strong panel effect, a weak icon effect or the weekly-task dialog, or
 * only to update red-dot state by notifying ICavalierClient clients. The choice depends on state
 * shared across these handlers: the current page tag, the paused and in-channel flags, and several
 * pending flags. Those flags hold work back until onResume or onTagChanged runs. initTaskEffect
 * must run before any effect or dialog can appear, because it sets popupView and context, and
 * onDestroy unregisters the instance and cancels the delayed dialog check.
 */
package com.yy.mobile.ui.startask;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class StartTaskManager implements AbsTaskManager {

    public static final int TASK_STATE_ONE = 1;
    public static final int TASK_STATE_TWO = 2;
    /**
     * Preference key for the red-dot flag; the diamond and nick-guid paths set it true, and
     * showAppStartReward sets it false.
     */
    public static final String RED_DOT_TAG = "MeFragent_TaskIcon_RedDot_Tag_TaskManager";
    /**
     * Preference key for the diamond count; showAppStartReward resets it to 0.
     */
    public static final String DIAMOND_COUNT_TAG = "MeFragment_TaskProgress_DiamondCount_Tag";
    /**
     * 1 << 15 is 32768 and 1 << 16 is 65536.
     */
    public static final int TASK_FLAG_BIT_15 = 1 << 15;
    public static final int TASK_FLAG_BIT_16 = 1 << 16;
    private Context context;
    /**
     * Static, so every instance shares it; it starts as the live index home tag, and
     * onTaskNickGuid treats that tag like /Me/Home by holding the diamond reward back.
     */
    private static String currentTag = "/YY5LiveIndex/Home";
    private TaskEffectManager popupView;
    private final int maxCount = 2;
    /**
     * The pending* fields below hold one onTaskFinish effect that arrived while paused; onResume
     * replays it once, and a later paused event overwrites it.
     */
    private boolean pendingEffect = false;
    private int pendingHintType = 0;
    private String pendingTitle = "";
    private String pendingText = "";
    private int pendingType = 0;
    /**
     * Vertical offset passed to showStrongEffect by every strong effect.
     */
    private final int effectOffsetY = 46;
    /**
     * Set when a reward effect ends, or when a reward red dot is shown before the Me tab was
     * visited; the next arrival at /Me/Home sends a statistic, clears the red dot and resets the
     * flag.
     */
    private boolean awardRedDotPending = false;
    /**
     * Defers the start-task reward (type 1, hint 2) until the user is on /Me/Home.
     */
    private boolean pendingStartReward = false;
    private boolean paused = false;
    /**
     * These values match the type argument of onTaskFinish, so 1 gives the strong effect and 2 the
     * weak one.
     */
    private final int EFFECT_TYPE_STRONG = 1;
    private final int EFFECT_TYPE_WEAK = 2;
    private int lastEffectType = 0;
    /**
     * Icon x in px is a tenth of the screen width minus 45dp; for example, a 1080 px screen at
     * density 3 gives 108 - 135 = -27 px.
     */
    private int iconStartX = DensityUtil.getScreenWidth(AppConfig.getInstance().getAppContext())/10 - (int)DensityUtil.dip2px(45,AppConfig.getInstance().getAppContext());
    private int iconStartY = -(int)DensityUtil.dip2px(15,AppConfig.getInstance().getAppContext());
    /**
     * The pixel positions are converted back to dp for the effect calls, so the example gives
     * about -9 and -15 dp.
     */
    private int iconPxX = (int) DensityUtil.px2dip(iconStartX, AppConfig.getInstance().getAppContext());
    private int iconPxY = (int) DensityUtil.px2dip(iconStartY, AppConfig.getInstance().getAppContext());
    /**
     * Holds a diamond grant for the next tag change away from /Me/Home; diamondCount keeps its
     * amount for the message.
     */
    private boolean pendingDiamondReward = false;
    private int diamondCount = 0;
    /**
     * Set while a channel is joined; onTaskFinish ignores every event while it is true.
     */
    private boolean inChannel = false;
    private UiHandler handler = new UiHandler();

    /**
     * Passed to the TaskEffectManager constructor; its button sends a statistic and asks clients
     * to switch to tab 2.
     */
    private TaskEffectManager.ShowListener tabSwitchListener = new TaskEffectManager.ShowListener() {
        @Override
        public void onButtonClick() {
            IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            statisticCore.sendEventStatistic(LoginUtil.getUid(), "50208", "0003");
            ICoreManagerBase.notifyClients(ICavalierClient.class,"changeTab",2);
        }
    };

    /**
     * Given to each strong and weak effect; when one ends, it marks the award red dot for handling
     * on /Me/Home.
     */
    private TaskEffectManager.EndListener rewardClickListener = new TaskEffectManager.EndListener() {
        @Override
        public void onEnd() {
            IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            statisticCore.sendEventStatistic(LoginUtil.getUid(), "50208", "0005");
            awardRedDotPending = true;
        }
    };

    public StartTaskManager() {
        ICoreManagerBase.addClient(this);
        if (LoginUtil.isLogined()) {
            CavalierCore core = ICoreManagerBase.getCore(CavalierCore.class);
            core.queryTaskList(LoginUtil.getUid());
        }
    }

    @Override
    public void initTaskEffect(Context context, RelativeLayout viewGroup, View view) {
        this.context = context;
        if (popupView == null) {
            popupView = new TaskEffectManager(context, viewGroup, false, tabSwitchListener);
        }

        CavalierCore core = ICoreManagerBase.getCore(CavalierCore.class);
        // A cached count above -1 means a diamond grant arrived before this call, so it is
        // persisted and the cache reset, and the reward waits for onTagChanged.
        if (core.getNickGuidCache() > -1) {
            PrefUtil.instance().putBoolean(RED_DOT_TAG, true);
            diamondCount = core.getNickGuidCache();
            PrefUtil.instance().putInt(DIAMOND_COUNT_TAG, diamondCount);
            core.resetNickGuidCache();
            pendingDiamondReward = true;
        }

        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this,"wwd wwd TaskManager weakAppStarStateEffect:" + core.isRewardPending(), new Object[0]);

        // The pending flag is cleared first so a later initTaskEffect call does not play the weak
        // effect again.
        if (core.isRewardPending()) {
            if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this,"wwd TaskManager initTaskEffect playWeakEffect!", new Object[0]);
            core.setRewardPending(false);
            showTaskEffect(EFFECT_TYPE_WEAK, 0, "", "");
        }
    }

    @Override
    public void onPause() {
        // While paused, onTaskNickGuid drops its events and onTaskFinish stores them for onResume.
        paused = true;
        if (popupView != null && popupView.isPlaying()) {
            popupView.stopEffects();
        }
    }

    @Override
    public void onResume() {
        paused = false;
        if (LoginUtil.isLogined()) {
            CavalierCore core = ICoreManagerBase.getCore(CavalierCore.class);
            core.queryTaskRewardList();
        }
        // Any earlier post is removed so only one dialog check is queued; after 1000 ms the
        // runnable checks the tag and login again.
        if (currentTag.equals("/Me/Home") && pendingStartReward) {
            pendingStartReward = false;
            handler.removeCallbacks(delayedTagCheck);
            handler.postDelayed(delayedTagCheck, 1000);
        }
        // Replays the single effect stored while paused.
        if (pendingEffect) {
            pendingEffect = false;
            showTaskEffect(pendingType, pendingHintType, pendingText, pendingTitle);
        }
    }

    @Override
    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        if (popupView != null) {
            popupView.release();
            if (popupView.isPlaying()) {
                popupView.stopEffects();
            }
        }
        if (tabSwitchListener != null) {
            tabSwitchListener = null;
        }
        if (rewardClickListener != null) {
            rewardClickListener = null;
        }
        handler.removeCallbacks(delayedTagCheck);
    }

    @Override
    public void onTagChanged(String tag) {
        Logger2.info(this,"wwd PluginCurrentTag=" + tag,new Object[0]);
        currentTag = tag;
        if (tag.equals("/Me/Home")) {
            if (LoginUtil.isLogined()) {
                UserMedalCore core = ICoreManagerBase.getCore(UserMedalCore.class);
                core.queryMedalWall(LoginUtil.getUid());
            }
            CavalierCore core = ICoreManagerBase.getCore(CavalierCore.class);
            // Marks the Me tab visited, which lets onTaskReward clear the award red dot on later
            // pages.
            if (!core.isMeTabVisited()) {
                core.setMeTabVisited(true);
            }
            if (pendingStartReward) {
                pendingStartReward = false;
                showAppStartReward();
            }
            if (awardRedDotPending) {
                IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                statisticCore.sendEventStatistic(LoginUtil.getUid(), "50208", "0006");
                ICoreManagerBase.notifyClients(ICavalierClient.class,"onTaskAwardRedDotState",false);
                ICoreManagerBase.notifyClients(ICavalierClient.class,"redDotTaskReward",1);
                awardRedDotPending = false;
            }
            // lastEffectType is set only by showTaskEffect, so this statistic follows a weak
            // effect.
            if (lastEffectType == EFFECT_TYPE_WEAK) {
                IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                statisticCore.sendEventStatistic(LoginUtil.getUid(), "50208", "0004");
            }
            if (popupView != null && popupView.isPlaying()) {
                popupView.stopEffects();
            }
        } else {
            if (pendingDiamondReward) {
                pendingDiamondReward = false;
                // The flag is already cleared, so a deferred diamond reward gets at most one
                // chance, shown only when logged out and on a tag other than the live index home.
                if (!LoginUtil.isLogined() && !tag.equals("/YY5LiveIndex/Home")) {
                    CavalierCore core = ICoreManagerBase.getCore(CavalierCore.class);
                    core.resetNickGuidCache();
                    if (popupView != null) {
                        String tips1 = String.format("你有%d碎钻奖励，", diamondCount);
                        String tips2 = "快来领取吧！";
                        String tips3 = "去领奖";
                        popupView.showStrongEffect(0, effectOffsetY, 0, 0, iconPxX, iconPxY, rewardClickListener);
                        popupView.updatePanelInfo(tips1, tips2, tips3);
                    }
                }
            }
        }
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onTaskNickGuid(int result, int hint, int count) {
        Logger2.info(this,"wwd onTaskNickGuid result=%d hintType=%d count=%d currentTag=%s",new Object[]{result, hint, count, currentTag});
        // Unlike onTaskFinish, this handler drops events that arrive while paused instead of
        // storing them.
        if (paused) {
            return;
        }
        if (hint == 1) {
            PrefUtil.instance().putBoolean(RED_DOT_TAG, true);
            PrefUtil.instance().putInt(DIAMOND_COUNT_TAG, count);
            if (currentTag.equals("/Me/Home") || currentTag.equals("/YY5LiveIndex/Home")) {
                if (currentTag.equals("/YY5LiveIndex/Home") ||
                    currentTag.equals("/Me/Home")) {
                    Logger2.info(this,"wwd onTaskNickGuid in Tag_Living_Fragment",new Object[0]);
                    diamondCount = count;
                    pendingDiamondReward = true;
                }
            } else {
                CavalierCore core = ICoreManagerBase.getCore(CavalierCore.class);
                core.resetNickGuidCache();
                if (popupView != null) {
                    ICoreManagerBase.notifyClients(ICavalierClient.class,"onTaskAwardRedDotState",false);
                    String tips1 = String.format("你有%d碎钻奖励，", count);
                    String tips2 = "快来领取吧！";
                    String tips3 = "去领奖";
                    popupView.showStrongEffect(0, effectOffsetY, 0, 0, iconPxX, iconPxY, rewardClickListener);
                    popupView.updatePanelInfo(tips1, tips2, tips3);
                }
            }
        }
    }
    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onTaskFinishRedDotState() {
        ICoreManagerBase.notifyClients(ICavalierClient.class,"redDotTaskReward",1);
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onTaskFinish(int type, int hint, int count, String reward, String title) {
        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this,"wwd onTaskFinish!" + type + " " + hint + " currentTag=" + currentTag, new Object[0]);
        if (inChannel) {
            return;
        }
        if (!currentTag.equals("/Me/Home")) {
            if (hint == 2 && type == 1) {
                pendingStartReward = true;
            }
            if (!paused) {
                showTaskEffect(type, hint, reward, title);
            } else {
                pendingEffect = true;
                pendingHintType = hint;
                pendingTitle = title;
                pendingText = reward;
                pendingType = type;
            }
        } else {
            if (type == 1) {
                if (!paused) {
                    if (hint == 2) {
                        showAppStartReward();
                    }
                } else {
                    if (hint == 2) {
                        pendingStartReward = true;
                    }
                }
            }
        }

    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onTaskReward(int count) {
        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this,"wwd onTaskReward  size=%d",new Object[]{count});
        if (count > 0) {
            if (popupView != null && !popupView.isPlaying()) {
                CavalierCore core = ICoreManagerBase.getCore(CavalierCore.class);
                if (currentTag.equals("/Me/Home") || core.isMeTabVisited()) {
                    ICoreManagerBase.notifyClients(ICavalierClient.class,"onTaskAwardRedDotState",false);
                } else {
                    ICoreManagerBase.notifyClients(ICavalierClient.class,"onTaskAwardRedDotState",true);
                    awardRedDotPending = true;
                }
            }
            // While RechargeTaskProgress is not attached, a static flag on it records the pending
            // red dot.
            if (!RechargeTaskProgress.sAttached) {
                RechargeTaskProgress.sPendingRedDot = true;
            }
        } else {
            ICoreManagerBase.notifyClients(ICavalierClient.class,"onTaskAwardRedDotState",false);
        }
        ICoreManagerBase.notifyClients(ICavalierClient.class,"redDotTaskReward",count);

    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onExchangeSuccessToast() {
        Toast.makeText(context, "兑换成功！来发现主播吧！", Toast.LENGTH_LONG).show();
        ICoreManagerBase.notifyClients(ICavalierClient.class,"changeTab",1);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        inChannel = true;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        inChannel = false;
    }

    /**
     * Clears the red-dot count and both preferences, then opens the weekly-task dialog. Its URL
     * gets a dateStr query parameter taken from the core's reward message.
     */
    private void showAppStartReward() {
        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(this,"wwd TaskManager getAppStartReward()", new Object[0]);
        ICoreManagerBase.notifyClients(ICavalierClient.class,"redDotTaskReward",0);
        PrefUtil.instance().putBoolean(RED_DOT_TAG, false);
        PrefUtil.instance().putInt(DIAMOND_COUNT_TAG, 0);
        String url = EntIdentity.WEEK_TASK_URL;
        CavalierCore core = ICoreManagerBase.getCore(CavalierCore.class);
        String dateTime = core.getRewardMessage();
        url += "?dateStr=" + dateTime;
        // The cast requires the context given to initTaskEffect to be a FragmentActivity.
        WeekTaskDialogFragment.showWithDim(((FragmentActivity) context), url, true);
    }

    /**
     * Does nothing until initTaskEffect has created popupView. Any type records lastEffectType and
     * clears the award red dot, but only types 1 and 2 show an effect.
     */
    private void showTaskEffect(int type, int hint, String reward, String title) {
        if (popupView != null) {
            lastEffectType = type;
            ICoreManagerBase.notifyClients(ICavalierClient.class,"onTaskAwardRedDotState",false);
            if (type == EFFECT_TYPE_STRONG) {
                IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                statisticCore.sendEventStatistic(LoginUtil.getUid(), "50208", "0001");
                popupView.showStrongEffect(0, effectOffsetY, 0, 0, iconPxX, iconPxY, rewardClickListener);
                String tips1 = "任务玩法，钜惠来袭";
                String tips2 = "你完成了" + "%s，";
                String tips3 = "猛戳领奖";
                if (hint == 2) {
                    tips2 = "完成启动手机YY任务";
                } else {
                    // For hints other than 2, title and reward are joined and formatted into the
                    // %s, so title "A" with reward "B" reads 你完成了AB，.
                    tips2 = String.format(tips2, title + reward);
                }
                popupView.updatePanelInfo(tips1, tips2, tips3);
            } else if (type == EFFECT_TYPE_WEAK) {
                IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                statisticCore.sendEventStatistic(LoginUtil.getUid(), "50208", "0002");
                popupView.showWeakEffect(iconPxX, iconPxY, rewardClickListener);
            }
        }
    }

    /**
     * Posted from onResume with a delay; it opens the dialog only if the user is still on /Me/Home
     * and logged in when it runs.
     */
    private Runnable delayedTagCheck = new Runnable() {
        @Override
        public void run() {
            if (currentTag.equals("/Me/Home") && LoginUtil.isLogined()) {
                showAppStartReward();
            }
        }
    };
}
