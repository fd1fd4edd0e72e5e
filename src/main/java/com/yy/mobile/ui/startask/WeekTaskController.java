/*
 * Runs the weekly task feature inside a live room: it adds a task entry to the function panel,
 * keeps its award label and red dot in step with task and reward events, and opens reward or
 * upgrade web dialogs. It also turns task, noble and group entry events into chat broadcasts and
 * marquee lines. bindComponent must run first, because it sets the activity, registers this object
 * for the @CoreEvent handlers and creates the widget and marquee that later handlers use. The red
 * dot and award label are driven by the rewardPending and entryVisible flags. Upgrade dialogs are
 * queued through comboPending and the static pendingType while a gift combo animation is on
 * screen, and only the higher-ranked type is kept.
 */
package com.yy.mobile.ui.startask;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.httpsparser.UrlCodec;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.data.ActionCallBack;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.marquee.MarqueeController;
import com.yy.mobile.ui.publicchat.PublicChatRevenueController;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.streamlight.StreamLightManager;
import com.yy.mobile.ui.swivelChair.TurnChairMessage;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.UrlParamParser;
import com.yy.mobile.ui.widget.comble.ComboGiftView;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.ComboBroadcastInfo;
import com.garvato.core.cavalier.ComsumeTaskFinishInfo;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.NTCommonInfo;
import com.garvato.core.cavalier.TaskMessage;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.GiftComboType;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.IGiftComboClient;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.INNobleClient;
import com.garvato.core.noble.NNobleEnterBroadCastEntity;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.paosao.IPaoSaoClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.turnchair.ITurnChairClient;
import com.garvato.core.webview.IWebViewClient;

import java.util.HashMap;

public class WeekTaskController {

    private FragmentActivity activity;

    private static final String WEEKTASK_MORE_REDDOC_KEY = "WEEKTASK_MORE_REDDOC";

    /**
     * Built once by initEntry and registered again on each channel join; onDestroy only removes it
     * from the panel when it exists.
     */
    private ActionInfo entryActionInfo;
    private View entryView;
    private TextView awardTextView;

    /**
     * Rewards waiting to be claimed. Any positive value makes an entry click open the reward
     * dialog instead of the task list page.
     */
    private int rewardCount;

    /**
     * Drives the red dot. It is set by a finish or reward event, cleared when the side panel opens
     * or the user logs out, and reapplied on channel join.
     */
    private boolean rewardPending;
    /**
     * Drives the award label on the entry, and is reapplied on channel join the same way as
     * rewardPending.
     */
    private boolean entryVisible;

    /**
     * Set when a consume-type finish arrives while paused, so onResume can show the reward dialog
     * then.
     */
    public boolean pendingTaskFinish;
    /**
     * Gates any dialog that a combo-end event would open; onResume handles whatever was deferred.
     */
    public boolean paused;
    private static final int CONSUME_TASK_TYPE = 2;
    private static final int COMBO_TASK_TYPE = 3;
    private WeekTaskRewardView weekTaskWidget;
    private NTCommonInfo pendingCommonInfo;
    /**
     * Static, so every instance shares it. Ranks the queued dialog as combo 3 > consume 2 > common
     * 1 > none -1, and is only reset to -1 when the reward web view reports it closed.
     */
    public static int pendingType = -1;
    public static final int TYPE_COMMON_TASK = 1;
    public static final int TYPE_CONSUME = 2;
    public static final int TYPE_COMBO = 3;
    public static final int TYPE_NONE = -1;
    MarqueeController marqueeController;

    /**
     * The activity must be set before initEntry, which inflates the entry view with it. addClient
     * registers this object so the annotated handlers below receive core events.
     */
    public void bindComponent(Component component, RelativeLayout rlMarquee) {
        activity = component.getActivity();

        ICoreManagerBase.addClient(this);
        ((NobleCore3) ICoreManagerBase.getCore(NobleCore3.class)).setInChannel(true);

        initEntry();

        marqueeController = new MarqueeController(activity, rlMarquee, MarqueeController.LiveRoomType.OTHERLIVE);
        weekTaskWidget = new WeekTaskRewardView();
        weekTaskWidget.init(component, rlMarquee);

        // Only queries when logged in; the answers come back later through onTaskReward and the
        // other handlers.
        loadTaskData();

        // The nick guide is shown at most once for a value other than -1. The reset right after
        // stops a later bind from showing it again.
        if (!LoginUtil.isLogined() &&
                ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).getNickGuidValue() != -1) {

            weekTaskWidget.showNickGuide(((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).getNickGuidValue());
            ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).resetNickGuidValue();

        }

        NNobleEnterBroadCastEntity data = ((NobleCore3) ICoreManagerBase.getCore(NobleCore3.class)).getEnterBroadCastEntity();

        // Marks the broadcast read before appending it, so a rebind does not post the same noble
        // entry message twice.
        if (data != null && !data.isRead) {
            ((NobleCore3) ICoreManagerBase.getCore(NobleCore3.class)).setEnterBroadCastRead(true);
            appendEnterMessage(LoginUtil.getUid(), data.nick, 0, data.noble_type, TaskChannelMessage.MessageType.Noble);
        }
    }


    public void onVisibilityChanged(boolean isVisibleToUser) {

        if (weekTaskWidget != null) {
            weekTaskWidget.onVisibilityChanged(isVisibleToUser);
        }

        if (marqueeController != null) {
            marqueeController.onVisibilityChanged(isVisibleToUser);
        }
    }

    /**
     * Replays work held back while paused. The pending reward dialog comes first, then any queued
     * upgrade dialog of pendingType.
     */
    public void onResume() {
        paused = false;
        if (pendingTaskFinish) {
            pendingTaskFinish = false;
            Logger2.info("TaskSystem", "onResume onTaskFinish", new Object[0]);
            showRewardDialog();
        }
        if (comboPending) {
            showTaskDialog(pendingType);
            comboPending = false;
        }
        if (marqueeController != null) {
            marqueeController.onResume();
        }
    }

    public void onPause() {
        paused = true;
        // Clearing the shared flag lets showTaskDialog open a fresh dialog after resume. Without
        // it, every queued dialog would be skipped as already showing.
        WeekTaskDialogFragment.isShowing = false;
        if (marqueeController != null) {
            marqueeController.onPause();
        }
    }

    /**
     * Undoes bindComponent: it unregisters from events, leaves the channel state in NobleCore3 and
     * drops the panel entry. The widget and marquee are also torn down.
     */
    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        ((NobleCore3) ICoreManagerBase.getCore(NobleCore3.class)).setInChannel(false);


        if (weekTaskWidget != null) {
            weekTaskWidget.onDestroy();
        }

        if (entryActionInfo != null) {
            ((IBasicFunctionCore) ICoreManagerBase.getCore(IBasicFunctionCore.class)).removeFunction("week_task_entry");
        }
        if (marqueeController != null) {
            marqueeController.onDestroy();
        }
    }

    /**
     * The action info and view are created only on the first call. addFunction still runs on every
     * call.
     */
    private void initEntry() {
        if (entryActionInfo == null) {
            entryActionInfo = new ActionInfo();
            entryActionInfo.position = 1;
            entryActionInfo.side = 1;
            entryActionInfo.id = "week_task_entry";

            entryView = LayoutInflater.from(activity).inflate(R.layout.weektask_entry_layout, null);
            entryView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any Throwable from the nested lookups is only logged at debug level. Either
                    // way the function panel is hidden afterwards, because that call sits after
                    // the try block.
                    try {
                        if (CoreApiManager.getInstance().getApi(LoginApi.class) != null && (CoreApiManager.getInstance().getApi(LoginApi.class)).isLogined()) {
                            // With rewards waiting it opens the reward dialog; otherwise it opens
                            // the task list web view. Both URLs get the current reward message
                            // appended as dateStr.
                            if (rewardCount > 0) {
                                showRewardDialog();
                            } else {
                                if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                                    String url = EntIdentity.buildWebEntryUrl(EntIdentity.WebEntry.task_list_web,
                                            ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(),
                                            ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, LoginUtil.getUid());
                                    url = url + "&dateStr=" + ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).getRewardMessage();
                                    (CoreApiManager.getInstance().getApi(NavigationUtilApi.class)).toJSSupportedWebView(activity, url, "任务");
                                }
                            }
                        } else {
                            if (CoreApiManager.getInstance().getApi(LoginApi.class) != null) {
                                (CoreApiManager.getInstance().getApi(BaseFragmentApi.class)).showLoginDialogWithText(activity, "请先登录");
                            }
                        }

                        // The statistic is sent whether or not the user is logged in. Its code is
                        // chosen only by rewardCount.
                        if (rewardCount > 0) {
                            ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(), "51028", "0008");
                        } else {
                            ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(), "51028", "0009");
                        }
                    } catch (Throwable e) {
                        Throwable e1 = e;
                        if (!Logger2.isLogLevelAboveDebug())
                            Logger2.debug((Object) this, e1.getMessage(), new Object[0]);

                    }
                    ((IBasicFunctionCore) ICoreManagerBase.getCore(IBasicFunctionCore.class)).hideFunctionPanel();
                }
            });

            awardTextView = (TextView) entryView.findViewById(R.id.week_task_award);

            entryActionInfo.callBack = new ActionCallBack() {
                @Override
                public View getView() {
                    return entryView;
                }
            };
        }

        ((IBasicFunctionCore) ICoreManagerBase.getCore(IBasicFunctionCore.class)).addFunction(entryActionInfo);
    }

    /**
     * Issues four queries for the logged-in uid and the current top and sub channel ids; when
     * logged out it does nothing.
     */
    private void loadTaskData() {
        if (LoginUtil.isLogined()) {
            ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).queryTaskList(LoginUtil.getUid());
            ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).queryTaskRewardList();
            ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).queryTaskConfig();
            long uid = LoginUtil.getUid();
            long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
            long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
            ((UserMedalCore) ICoreManagerBase.getCore(UserMedalCore.class)).queryComsumeTaskInfo(uid, topSid, subSid);
        }
    }

    private void showRedDot() {
        ((IBasicFunctionCore) ICoreManagerBase.getCore(IBasicFunctionCore.class)).showRedDot(WEEKTASK_MORE_REDDOC_KEY);
    }

    private void hideRedDot() {
        ((IBasicFunctionCore) ICoreManagerBase.getCore(IBasicFunctionCore.class)).hideRedDot(WEEKTASK_MORE_REDDOC_KEY);
    }

    /**
     * Also reports a statistic, but only when the entry view exists, so calls made before
     * initEntry do nothing.
     */
    private void showAward() {
        if (awardTextView != null) {
            awardTextView.setVisibility(View.VISIBLE);
            ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(), "51028", "0007");
        }
    }

    private void hideAward() {
        if (awardTextView != null) {
            awardTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the task list link, the full URL with its dateStr suffix is encoded with UrlCodec
     * before it goes to the dialog fragment.
     */
    private void showRewardDialog() {

        String url = EntIdentity.buildWebEntryUrl(EntIdentity.WebEntry.week_task_reward_web,
                ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(),
                ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, LoginUtil.getUid());
        url = url + "&dateStr=" + ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).getRewardMessage();
        WeekTaskDialogFragment.show(activity, UrlCodec.encode(url));
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onTaskNickGuid(int taskId, int isNew, int guidType) {
        // Only new guides for logged-out users are shown. The stored value is reset so
        // bindComponent does not replay it.
        if (isNew == 1 && !LoginUtil.isLogined()) {
            if (weekTaskWidget != null) {
                weekTaskWidget.showNickGuide(guidType);
            }
            ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).resetNickGuidValue();
        }
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onTaskFinish(int taskType, int finishType, int temp, String pickyWajaUrl, String nick) {
        // A finish event that arrives too soon after the previous guarded call is dropped
        // entirely, state changes included.
        if (UiUtils.isFastDoubleClick())
            return;

        // Any finish marks one reward as waiting and shows the award label, even if the widget is
        // busy animating and nothing else happens.
        rewardPending = true;
        rewardCount = 1;
        entryVisible = true;
        showAward();
        if (weekTaskWidget == null || !weekTaskWidget.isAnimating()) {
            // Task type 1 with finish type 2 opens the reward dialog, or defers it to onResume
            // when paused; other finish types animate in the widget. Type 2 shows a reward tip and
            // type 3 only lights the red dot.
            if (taskType == 1) {
                if (finishType == CONSUME_TASK_TYPE) {
                    if (paused) {
                        pendingTaskFinish = true;
                    } else {
                        Logger2.info("TaskSystem", "onTaskFinish", new Object[0]);
                        showRewardDialog();
                    }
                } else {
                    if (weekTaskWidget != null) {
                        weekTaskWidget.showTaskFinish(finishType, pickyWajaUrl, nick);
                    }
                }
                ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(), "51028", "0001");

            } else if (taskType == 2) {
                if (weekTaskWidget != null) {
                    weekTaskWidget.showRewardTip();
                }
                ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(), "51028", "0002");

            } else if (taskType == 3) {
                showRedDot();
                ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(), "51028", "0005");
            }
        }
    }

    /**
     * Sets rewardCount to num. A positive count shows the award label, but it lights the red dot
     * only if the stored read flag is unset. Zero or less clears both indicators.
     */
    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onTaskReward(int num) {
        rewardCount = num;
        if (num > 0) {
            if (!((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).isRewardRedDotRead()) {
                rewardPending = true;
                showRedDot();
            }
            entryVisible = true;
            showAward();
        } else {
            rewardPending = false;
            entryVisible = false;
            hideRedDot();
            hideAward();
        }
    }

    @CoreEvent(coreClientCls = IWebViewClient.class)
    public void onRefreshTaskSystem(int type) {
        // Any type other than -1 refreshes the light line, and only when the core reports a
        // positive line type; -1 is just logged.
        if (type != -1) {
            int lineType = ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).getLightLineType();
            if (lineType > 0 && weekTaskWidget != null) {
                weekTaskWidget.refreshLightLine(lineType);
            }
        } else {
            Logger2.info("TaskSystem", "onRefreshTaskSystem type=" + type, new Object[0]);
        }
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onTaskRewardAnimationEnd() {
        // Lights the red dot once the reward animation ends, but only if a reward is still
        // unclaimed and the user is logged in.
        if (LoginUtil.isLogined() && rewardPending) {
            showRedDot();
            ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(), "51028", "0005");
        }
    }

    @CoreEvent(coreClientCls = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // Clears the shared showing flag so the next channel can open task dialogs.
        WeekTaskDialogFragment.isShowing = false;
    }

    @CoreEvent(coreClientCls = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {

        // Re-registers the entry and restores the red dot and award label from the flags, which
        // outlive channel switches. The widget's static guide flags are cleared.
        if (entryActionInfo != null)
            ((IBasicFunctionCore) ICoreManagerBase.getCore(IBasicFunctionCore.class)).addFunction(entryActionInfo);

        if (rewardPending) {
            showRedDot();
        } else {
            hideRedDot();
        }

        if (entryVisible) {
            showAward();
        } else {
            hideAward();
        }

        WeekTaskRewardView.avatarGuidPending = false;
        WeekTaskRewardView.giftGuidPending = false;
    }

    @CoreEvent(coreClientCls = IBasicFunctionClient.class)
    public void onSlideFunctionComponentStateChanged(boolean isOpen) {
        // Opening the panel counts as seeing the reward. The red dot is cleared and the read state
        // is saved in CavalierCore, so onTaskReward will not light it again.
        if (isOpen) {
            if (rewardPending) {
                rewardPending = false;
                hideRedDot();
                ((CavalierCore) ICoreManagerBase.getCore(CavalierCore.class)).setRewardRedDotRead(true);
                ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendEventStatistic(LoginUtil.getUid(), "51028", "0006");
            }

            if (weekTaskWidget != null) {
                weekTaskWidget.onSlidePanelOpened();
            }
        }
    }

    @CoreEvent(coreClientCls = IAuthClient.class)
    public void onLoginSucceed(long uid) {
    }

    @CoreEvent(coreClientCls = IAuthClient.class)
    public void onLogout() {
        resetState();
    }

    @CoreEvent(coreClientCls = IAuthClient.class)
    public void onKickOff(byte[] NotifyReason, int reasontyp) {
        resetState();
    }

    /**
     * Clears only the indicator flags and the widget guides. rewardCount is left as it is.
     */
    private void resetState() {
        entryVisible = false;
        rewardPending = false;

        hideAward();
        hideRedDot();

        WeekTaskRewardView.avatarGuidPending = false;
        WeekTaskRewardView.giftGuidPending = false;
    }

    @CoreEvent(coreClientCls = ITurnChairClient.class)
    public void onTurnChairBroadcast(String userNick) {
        // A null or empty nick is ignored. Otherwise the same message goes both to danmaku clients
        // and to the channel message list.
        if (userNick != null && userNick.length() != 0) {
            TurnChairMessage message = new TurnChairMessage();
            message.channel_message_type = ChannelMessage.ChannelMsgType.TURNCHAIR_MESSAGE_TYPE;
            message.text = userNick;
            ICoreManagerBase.notifyClients(IGiftClient.class, "appendGiftDanMu", new Object[]{message});
            ICoreManagerBase.getChannelLinkCore().appendChannelMessage(message);
        }
    }

    /**
     * True while an upgrade dialog of pendingType is waiting for a gift combo to end or for
     * onResume.
     */
    private boolean comboPending = false;

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onComboTaskFinish() {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug((Object) this, "wwd taskManager onComboTaskFinish", new Object[0]);
        // Any open task dialog is asked to close so the combo upgrade can take its place.
        if (WeekTaskDialogFragment.isShowing) {
            ICoreManagerBase.notifyClients(IWebViewClient.class,
                    "onCloseTaskWebDialog", new Object[0]);
        }
        // While a combo animation shows, the combo dialog is queued instead. Because it is the
        // highest type, it replaces a queued consume or common dialog.
        if (!ComboGiftView.isComboShowing) {
            showTaskDialog(TYPE_COMBO);
        } else {
            if (!comboPending) {
                pendingType = TYPE_COMBO;
                comboPending = true;
            } else if (pendingType < TYPE_COMBO) {
                pendingType = TYPE_COMBO;
            }
        }
    }

    @CoreEvent(coreClientCls = IGiftComboClient.class)
    public void onComboFinish() {
        // Shows the queued dialog once the combo ends, unless paused; in that case onResume picks
        // it up.
        if (!paused && comboPending) {
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug((Object) this, "wwd taskManager onComboFinish!", new Object[0]);
            showTaskDialog(pendingType);
            comboPending = false;
        }
    }

    @CoreEvent(coreClientCls = IGiftComboClient.class)
    public void onGiftComboTypeState(boolean bstart, GiftComboType giftType) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug((Object) this, "onGiftComboTypeState: " + bstart + ", " + giftType, new Object[0]);
        // Only an end-of-combo state, with bstart false, releases the queue, under the same pause
        // check as onComboFinish.
        if (!bstart && !paused && comboPending) {
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug((Object) this, "wwd taskManager onGiftComboTypeState!", new Object[0]);
            showTaskDialog(pendingType);
            comboPending = false;
        }
    }

    private String nameColor = "#ffda81";
    private String textColor = "#7bf0d6";

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onComboTaskBroadcast(ComboBroadcastInfo comboBroadcastInfo) {
        // The name, fly flag, count and level fill the four slots of the template in order. The
        // message goes to the revenue chat at COMBOTASK priority.
        if (comboBroadcastInfo != null) {
            TaskChannelMessage message = new TaskChannelMessage();
            message.uid = comboBroadcastInfo.uid;
            message.level = comboBroadcastInfo.level;
            message.text = String.format("恭喜【%s】累计起飞【%s】%d架达成‘刷飞机才是土豪’第【%d级】成就", comboBroadcastInfo.name,
                    comboBroadcastInfo.flyFlag,
                    comboBroadcastInfo.flyNum,
                    comboBroadcastInfo.level);
            ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class,
                    "appendRevenueMessage", new Object[]{message, PublicChatRevenueController.Priority.COMBOTASK});
        }
    }

    /**
     * Builds the greeting, styles it and queues it on the marquee. The icon condition here must
     * match the placeholder condition in buildWelcomeText; otherwise indexOf would return -1 and
     * the span range would break.
     */
    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onComsueTaskMarquee(long uidDest, int userType, String nickName, int nobleLevel) {
        if (marqueeController != null) {
            String finalWelcomeStr = buildWelcomeText(nickName, nobleLevel, userType);
            Drawable nobleDrawable = null;
            if (nobleLevel > 0 && userType > 0) {
                // The icon is fixed at 20dp square, and the image span pads it with 3dp on each
                // side.
                int width = ((int) DensityUtil.dpToPx(20.0f, this.activity));
                int height = ((int) DensityUtil.dpToPx(20.0f, this.activity));
                nobleDrawable = this.activity.getResources().getDrawable(NobleIconHelper.getNobleIcon(nobleLevel));
                nobleDrawable.setBounds(0, 0, width, height);
            }

            SpannableString welcomeSs = new SpannableString(finalWelcomeStr);
            int nickNameLen = nickName.length();
            // The greeting always opens with a two-character prefix, so characters 0 to 2 keep
            // normal style, and the nickname offset below counts from 3, after the space.
            welcomeSs.setSpan(new StyleSpan(Typeface.NORMAL), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Example for nick "Ann": without an icon the text is the prefix plus "Ann ...", so
            // bold covers 3 to 6. With an icon the placeholder fills 3 to 12, so count becomes 12
            // and bold covers 12 to 15.
            int count = 3;
            if (nobleDrawable != null) {
                int start = finalWelcomeStr.indexOf("[noblelv]");
                int end = start + "[noblelv]".length();
                int spaceSize = ((int) DensityUtil.dpToPx(3.0f, activity));
                welcomeSs.setSpan(new CenteredImageSpan(nobleDrawable,
                                2, spaceSize, spaceSize),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                count = end;
            }
            // The bold nickname run starts at count. Count is 3 when no icon was inserted and the
            // end of the placeholder when one was. Normal style then covers everything after the
            // nickname.
            welcomeSs.setSpan(new StyleSpan(Typeface.BOLD), count,
                    nickNameLen + count,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            welcomeSs.setSpan(new StyleSpan(Typeface.NORMAL),
                    nickNameLen + count,
                    finalWelcomeStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A plain user (userType 0) with a noble level gets the noble marquee. All others,
            // including those with no noble level, get the user type marquee.
            if (userType == 0 && nobleLevel > 0) {
                marqueeController.addNobleMarquee(nobleLevel, welcomeSs);
            } else {
                marqueeController.addUserTypeMarquee(userType, welcomeSs);
            }
            marqueeController.startMarquee();
        }
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onComsueTaskMessageMarquee(TaskChannelMessage taskChannelMessage) {
        if (taskChannelMessage != null) {
            if (marqueeController != null) {
                // Only the group name is shown, using the group level as the marquee style key.
                SpannableString welcomeSs = new SpannableString(taskChannelMessage.paoSaoGroupName);

                marqueeController.addPaoSaoMarquee(taskChannelMessage.paoSaoGroupLevel, welcomeSs, null);

                marqueeController.startMarquee();
            }
        }
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onTaskMessageMarquee(TaskMessage taskMessage) {
    }

    /**
     * Produces the two-character prefix, a space, the optional placeholder, the nick and the
     * closing phrase. onComsueTaskMarquee relies on this fixed layout for its span offsets.
     */
    private String buildWelcomeText(String nickName, int nobleLevel, int userType) {
        StringBuilder welcomeSb = new StringBuilder();
        welcomeSb.append("欢迎").append(" ");
        if (nobleLevel > 0 && userType > 0) {
            // to replace identity icon
            welcomeSb.append("[noblelv]");
        }

        welcomeSb.append(nickName).append(" 进入直播间");
        return welcomeSb.toString();
    }

    @CoreEvent(coreClientCls = IPublicChatBroadcastClient.class)
    public void onShowRevenueMarque(boolean isShow) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug((Object) this, "wwd2 onShowRevenueMarque isShow=" + isShow, new Object[0]);
        // When a revenue marquee hides, the controller moves on to its next queued line.
        if (marqueeController != null && !isShow) {
            marqueeController.showNextMarquee();
        }
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onComsumeTaskEnterChannel(long uid, String nick, int level, int nobleLevel) {
        // In landscape this entry event is dropped rather than queued.
        if (isLandscape()) {
            return;
        }

        // Covers other users only, skipping uid 0 and the current uid. The current user's own
        // entry comes through onComsumeTaskJoinChannelSuccess.
        if (uid != 0 && uid != LoginUtil.getUid()) {
            if (level > 0) {
                appendEnterMessage(uid, nick, level, nobleLevel, TaskChannelMessage.MessageType.Normal);
            }
        }
    }

    @CoreEvent(coreClientCls = IPaoSaoClient.class)
    public void onPaoSaoWishEnterChannel(long uid, String groupName, int level) {
        if (isLandscape()) {
            return;
        }

        // The PaoSao entry carries a time of 4000 and the group details. It uses the same
        // COMSUME_TASK priority as other entry messages.
        TaskChannelMessage taskChannelMessage = new TaskChannelMessage();
        taskChannelMessage.uid = uid;
        taskChannelMessage.time = 4000;
        taskChannelMessage.paoSaoGroupName = groupName;
        taskChannelMessage.paoSaoGroupLevel = level;
        taskChannelMessage.type = TaskChannelMessage.MessageType.PaoSao;

        ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "appendRevenueMessage",
                new Object[]{taskChannelMessage, PublicChatRevenueController.Priority.COMSUME_TASK});
    }

    @CoreEvent(coreClientCls = INNobleClient.class)
    public void onNobleEnterBroadCast(long uid, String nick, int nobleLevel, HashMap<String, String> extMap) {
        if (isLandscape()) {
            return;
        }

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug((Object) this, "wwd onNobleEnterBroadCast", new Object[0]);
        }

        appendEnterMessage(uid, nick, 0, nobleLevel, TaskChannelMessage.MessageType.Noble);
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onComsumeTaskFinish(ComsumeTaskFinishInfo result) {
        // An open dialog of higher rank (combo) wins, and the consume result is dropped. A
        // lower-ranked open dialog (common or none) is asked to close first.
        if (result != null) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug((Object) this, "wwd onComsumeTaskFinish", new Object[0]);
            }
            if (WeekTaskDialogFragment.isShowing) {
                if (pendingType > TYPE_CONSUME) {
                    return;
                }
            }
            if (WeekTaskDialogFragment.isShowing) {
                if (pendingType < TYPE_CONSUME) {
                    ICoreManagerBase.notifyClients(IWebViewClient.class,
                            "onCloseTaskWebDialog", new Object[0]);
                }
            }
            // Besides the gift combo view, the stream light combo state also holds the dialog
            // back. The consume type replaces only a queued common dialog, never a queued combo.
            if (!ComboGiftView.isComboShowing && !StreamLightManager.getInstance().isComboShownState()) {
                showTaskDialog(TYPE_CONSUME);
            } else {
                if (!comboPending) {
                    pendingType = TYPE_CONSUME;
                    comboPending = true;
                } else if (pendingType < TYPE_CONSUME) {
                    pendingType = TYPE_CONSUME;
                }
            }
        }
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onComsumeTaskJoinChannelSuccess(int taskId, long uid, String nick, int level, int nobleLevel) {
        // Handles only the current user's own entry, and only with a positive level.
        if (uid == LoginUtil.getUid() && level > 0) {
            appendEnterMessage(uid, nick, level, nobleLevel, TaskChannelMessage.MessageType.Normal);
        }
    }

    /**
     * Normal messages get a time of 4000 and Noble ones 3000; other types keep the default. All
     * are sent at COMSUME_TASK priority.
     */
    private void appendEnterMessage(long uid, String nick, int level, int nobleLevel, TaskChannelMessage.MessageType messageType) {
        TaskChannelMessage taskChannelMessage = new TaskChannelMessage();
        taskChannelMessage.uid = uid;
        taskChannelMessage.nickname = nick;
        if (messageType == TaskChannelMessage.MessageType.Normal) {
            taskChannelMessage.time = 4000;
        } else if (messageType == TaskChannelMessage.MessageType.Noble) {
            taskChannelMessage.time = 3000;
        }
        taskChannelMessage.level = level;
        taskChannelMessage.nobleLevel = nobleLevel;

        ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class,
                "appendRevenueMessage", new Object[]{taskChannelMessage, PublicChatRevenueController.Priority.COMSUME_TASK});
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onRewardWebViewIsClose(int type) {
        final long uid = LoginUtil.getUid();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug((Object) this, "wwd onRewardWebViewIsClose type=" + type, new Object[0]);
        }

        // The only place the queue rank is reset, so a new common task can be accepted again after
        // the dialog closes.
        pendingType = TYPE_NONE;
        pendingCommonInfo = null;
    }

    /**
     * False when no activity is bound yet.
     */
    protected boolean isLandscape() {
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The parameter hides the static field of the same name, which this method leaves unchanged.
     * The showing flag is set before any dialog opens, so a second call skips until something
     * clears it.
     */
    private void showTaskDialog(int pendingType) {
        if (!WeekTaskDialogFragment.isShowing) {
            WeekTaskDialogFragment.isShowing = true;
            if (pendingType != TYPE_COMMON_TASK) {
                String url = "";
                final long uid = LoginUtil.getUid();
                // The combo or consume web state flag for the uid is cleared before its upgrade
                // page opens, each type with its own page.
                if (pendingType == TYPE_COMBO) {
                    ((UserMedalCore) ICoreManagerBase.getCore(UserMedalCore.class)).setComboTaskWebState(uid, false);
                    url = "https://web.example/tasksystem/comboUpgrade.html";
                } else if (pendingType == TYPE_CONSUME) {
                    ((UserMedalCore) ICoreManagerBase.getCore(UserMedalCore.class)).setComsumeTaskWebShown(uid, false);
                    url = "https://web.example/tasksystem/consumeUpgrade.html";
                }

                WeekTaskDialogFragment.showWithType(activity, url, true, true, pendingType);
            } else {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug((Object) this, "wwd ===> CommonTaskWebViewDialogType is Show!", new Object[0]);
                }
                // Expects pendingCommonInfo with a "url" entry. The parsed URL also supplies the
                // dialog width and height, and the pending info is consumed here.
                UrlParamParser.ParsedUrl parsedUrl =
                        UrlParamParser.parseUrl(pendingCommonInfo.extInfo.get("url"));
                pendingCommonInfo = null;
                WeekTaskDialogFragment.showFull(activity, parsedUrl.url,
                        true, true, pendingType, parsedUrl.width, parsedUrl.height);
            }
        } else {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug((Object) this, "wwd WeekTaskDialogFragment.WeekTaskDialogFragmentIsShow is true", new Object[0]);
            }
        }
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onNComboTaskFinishRsp(NTCommonInfo commonInfo) {
        // Accepted only when no combo or consume dialog is queued. A heavier or equal weight
        // replaces the pending one, and a lighter one is ignored. Example: pending "5" with new
        // "3" is dropped. New "7" closes an open dialog first. New "5" replaces it, but an open
        // dialog stays, so showTaskDialog only logs.
        if (commonInfo != null && !(this.pendingType > TYPE_COMMON_TASK)) {
            if (pendingCommonInfo == null
                    || (!(StringUtil.safeParseInt(pendingCommonInfo.weight) > StringUtil.safeParseInt(commonInfo.weight)))) {
                if (pendingCommonInfo != null &&
                        (StringUtil.safeParseInt(pendingCommonInfo.weight) < StringUtil.safeParseInt(commonInfo.weight))
                        && WeekTaskDialogFragment.isShowing) {
                    ICoreManagerBase.notifyClients(IWebViewClient.class,
                            "onCloseTaskWebDialog", new Object[0]);
                    pendingCommonInfo = commonInfo;
                    tryShowPending();
                    return;
                }
                pendingCommonInfo = commonInfo;
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug((Object) this, "wwd NTCommonInfo=>" + commonInfo.toString(), new Object[0]);
                tryShowPending();
            }
        }
    }

    /**
     * Opens the common dialog unless a combo is on screen. When something is already queued, the
     * queue is left alone so a higher type keeps its place.
     */
    private void tryShowPending() {
        if (!ComboGiftView.isComboShowing && !StreamLightManager.getInstance().isComboShownState()) {
            showTaskDialog(TYPE_COMMON_TASK);
        } else {
            if (!comboPending) {
                pendingType = TYPE_COMMON_TASK;
                comboPending = true;
            }
        }
    }

    @CoreEvent(coreClientCls = ICavalierClient.class)
    public void onToBeNobleByKnight(String uidStr, String nick) {
        // Posts a fixed type-3 reward message, built with level 9 and icon index 3, to both the
        // channel list and the gift message clients.
        long uid = StringUtil.safeParseLong(uidStr);
        TaskMessage taskMessage = buildRewardMessage(uid, nick, 9, 3, 3);
        ICoreManagerBase.getChannelLinkCore().appendChannelMessage(taskMessage);
        ICoreManagerBase.notifyClients(IGiftClient.class, "addNormalMessage",
                new Object[]{taskMessage});
    }

    /**
     * All three templates start with a two-character prefix followed by the nick, so the prefix
     * gets textColor, the nick gets nameColor, and the rest gets textColor again.
     */
    private TaskMessage buildRewardMessage(long userId, String nick, int level, int noblelevel, int type) {
        TaskMessage taskMessage = new TaskMessage();
        taskMessage.channel_message_type = ChannelMessage.ChannelMsgType.CUSTOMS_MESSAGE_TYPE;
        taskMessage.uid = (userId);
        taskMessage.nickname = (nick);
        if (type == 2) {
            taskMessage.text = (String.format("恭喜%s 通过悬赏任务,点亮任务尾灯", nick));
        } else if (type == 3) {
            taskMessage.text = (String.format("恭喜%s 通过悬赏任务,免费晋升勋爵", nick));
        } else {
            taskMessage.text = (String.format("恭喜%s 完成第%d级悬赏任务", nick, level));
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(taskMessage.text);

        sb.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)),
                0,
                2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.setSpan(new ForegroundColorSpan(Color.parseColor(nameColor)),
                2,
                taskMessage.nickname.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CenteredImageSpan span = null;
        // The icon is only added when level is at least 2 and noblelevel is positive. It is looked
        // up with noblelevel as an index into the knight icon table.
        if (level - 1 > 0 && noblelevel > 0) {
            Drawable drawable = ImageLoader
                    .loadDrawable(KnightIconHelper.knightIcons[noblelevel],
                            ImageOptions.defaultOptions());

            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());

            span = new CenteredImageSpan(drawable, 2.0f);
        }

        if (span != null) {
            // The image span covers the single character right after the nick, which is the space
            // in each template. The trailing colour then starts one character later.
            sb.setSpan(span,
                    taskMessage.nickname.length() + 2,
                    taskMessage.nickname.length() + 2 + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)),
                    taskMessage.nickname.length() + 2 + 1,
                    taskMessage.text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sb.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)),
                    taskMessage.nickname.length() + 2,
                    taskMessage.text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        taskMessage.spannable = (sb);

        return taskMessage;
    }
}
