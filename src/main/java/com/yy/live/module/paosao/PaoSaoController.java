/*
 * Runs the group and wish features of one live room view in one of two modes chosen by fromType:
 * the broadcaster's open-live page or a viewer's channel. On view creation it asks core services
 * for the anchor's wish and the group gather state, and registers a sidebar action or
 * plugin-center entry. In channel mode it also subscribes to special IM messages on the main
 * thread. Replies arrive through the @CoreEvent callbacks, which show or remove the wish display
 * panel, the gather-count badge and the result view, or queue broadcasts for a marquee. The
 * marquee queue is drained by marqueeRunnable, one entry every 3 seconds. The callbacks share
 * state through isLandscape, currentAnchorId and isWaitingWishQuery, and onDestroyView disposes
 * the subscription and stops the marquee chain.
 */
package com.yy.live.module.paosao;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.module.paosao.wishtask.WishTaskManager;
import com.yy.live.module.paosao.wishtask.WishTipController;
import com.yy.live.module.paosao.wishtask.WishTaskController;
import com.yy.live.module.paosao.wishtask.WishTaskController2;
import com.yy.live.module.paosao.wishtask.WishDisplayController;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.marquee.MarqueeController;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.im.event.SpecialImMsgEventArgs;
import com.garvato.core.paosao.IPaoSaoClient;
import com.garvato.core.paosao.IWishsTaskClient;
import com.garvato.core.paosao.PaoSaoMember;
import com.garvato.core.paosao.PaoSaoCore;
import com.garvato.core.paosao.IWishsTask;
import com.garvato.core.paosao.PaoSaoUtil;
import com.garvato.core.paosao.UserTuanInfo;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;
import com.garvato.liveapi.plugincenter.ClickablePluginInfo;
import com.garvato.liveapi.plugincenter.PluginCenterApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PaoSaoController extends AbstractViewController {
    public static final String TAG = "PaoSaoController";
    /**
     * Only FROM_OPEN_LIVE is ever tested, so any other fromType takes the channel path, including
     * FROM_CHANNEL and the 0 left by the no-arg constructor.
     */
    public static final int FROM_OPEN_LIVE = 1;
    public static final int FROM_CHANNEL = 2;
    public static final String IM_GROUPCHAT_DIALOG_TAG = "im_groupchat_dialog";
    public static final String IM_GROUPCHAT_DIALOG_NAME = "im_groupchat_dialog";
    /**
     * Preference flag that is written true after the first successful click on the wish plugin
     * entry; while it is false the entry is marked new.
     */
    public static final String PLUGIN_CENTER_KEY = "KEY_PAOSAO_PLUGIN_CENTER";
    public static final String ACTION_PAOSAO_GROUP = "action_paosao_group";
    public RelativeLayout rootView;

    private WishTaskController wishTaskController;
    private WishDisplayController wishInfoController;
    private WishTaskController2 wishTaskController2;
    private MarqueeController marqueeController;
    /**
     * Holds the flag last passed to onVisibilityChanged. It picks the badge top margin, is passed
     * to every show call, and while true makes enqueueMarquee drop entries.
     */
    private boolean isLandscape = false;
    private boolean isShowing = true;
    private RecycleImageView iconView;
    private View hintView;
    private ChannelImDialogFragment imDialog;
    private Disposable imSubscription;
    private TextView wishTipView;
    /**
     * A value of -1 means no anchor is recorded. Only an endType 5 stop broadcast sets it, and a
     * mic change resets it. Local variables of the same name in the init methods and in the join
     * runnable never write this field.
     */
    private long currentAnchorId = -1;
    private LayoutInflater inflater;
    private RelativeLayout gatherCountView;
    private View wishRootView;
    //跑马灯使用的变量
    private Queue<MarqueeInfo> marqueeQueue = new ConcurrentLinkedQueue<>();
    /**
     * True while a marqueeRunnable chain is scheduled, so enqueueMarquee does not start a second
     * chain; only the runnable's empty-queue branch clears it.
     */
    private boolean mIsMarqueeRunning = false;
    private boolean isPending = false;
    /**
     * While true, the next successful anchor-wish reply in channel mode is handed to
     * wishInfoController.onQueryWishResult instead of opening the panel, and the flag is cleared.
     */
    private boolean isWaitingWishQuery = false;//是否在等待查询心愿回调

    /**
     * Each run shows one queued entry and reposts itself after 3000 ms; once the queue is empty it
     * hides the marquee and clears the running flag, so the next enqueue starts a new chain. For
     * example, three entries queued together appear at 0, 3 and 6 seconds and the marquee hides at
     * 9 seconds.
     */
    private Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            if (marqueeQueue.size() > 0) {
                MarqueeInfo info = marqueeQueue.poll();
                // Within this class only initOpenLiveMode calls initMarquee, so in channel mode
                // the controller is null and a polled entry is not shown.
                if (marqueeController != null) {
                    marqueeController.showPaoSao(info.getLevel(), info.getContent(), null);
                    marqueeController.show();
                    getHandler().postDelayed(marqueeRunnable, 3000);
                }
            } else {
                if (marqueeController != null) {
                    marqueeController.hide();
                    mIsMarqueeRunning = false;
                }
            }

        }
    };
    /**
     * 入口来源，FROM_OPEN_LIVE 为开播页，其他为频道
     */
    public int fromType;

    /**
     * Leaves fromType at 0, which selects channel mode.
     */
    public PaoSaoController() {
    }

    public PaoSaoController(int fromType) {
        this.fromType = fromType;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that showGatherCount can inflate the badge later, outside this callback.
        this.inflater = inflater;
        rootView = (RelativeLayout) inflater.inflate(R.layout.paosao_layout, container, false);
        wishTipView = (TextView) rootView.findViewById(R.id.tv_anchor_has_wish_tip);
        // The mode is chosen once here; callbacks read fromType again each time they run.
        if (fromType == FROM_OPEN_LIVE) {
            initOpenLiveMode();
        } else {
            initChannelMode();
        }
        return rootView;
    }


    private void initChannelMode() {
        // The current top mic user is treated as the anchor whose wish is queried.
        long currentAnchorId = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
        ICoreManagerBase.getCore(IWishsTask.class).queryAnchorWish(currentAnchorId);
        addGroupAction();
        initUserTuanInfo();
        // Held in imSubscription so onDestroyView can dispose it; results are observed on the main
        // thread because the handler builds views.
        imSubscription = EventBus.getDefault().register(SpecialImMsgEventArgs.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SpecialImMsgEventArgs>() {
            public void accept(@NonNull SpecialImMsgEventArgs args) {
                this.handleImMsg(args);
            }

            public void handleImMsg(@NonNull SpecialImMsgEventArgs args) {
                try {
                    Logger2.info(TAG, "im msg type=" + args.getMessage(), new Object[0]);
                    // A new WishTipController is built for each message. Types 1, 2 and 3 are
                    // passed through as the tip type, and any other type shows nothing.
                    WishTipController controller = new WishTipController(getActivity(), rootView, PaoSaoController.this);
                    if (args.getType() == 1l) {
                        controller.showTip(args.getMessage(), "立即打开", 1);
                    } else if (args.getType() == 2l) {
                        controller.showTip(args.getMessage(), "立即打开", 2);
                    } else if (args.getType() == 3l) {
                        controller.showTip(args.getMessage(), "立即打开", 3);
                    }
                } catch (Throwable e) {
                    Logger2.error(TAG, "onError t=" + e, new Object[0]);
                }

            }
        });
    }

    private void initOpenLiveMode() {
        initPluginCenterEntry();
        initMarquee();
        // In open-live mode the logged-in user's own uid is used as the anchor id.
        long currentAnchorId = LoginUtil.getUid();
        Logger2.info(this, "wish initOpenLiveClient current mAnchorId=" + currentAnchorId, new Object[0]);
        ICoreManagerBase.getCore(IWishsTask.class).queryAnchorWish(currentAnchorId);
        long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
        long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
        // The gather query is keyed by the current top and sub channel ids.
        ICoreManagerBase.getCore(IWishsTask.class).queryGroupGather(topSid, subSid);
    }

    private void initUserTuanInfo() {
        // Group info is requested only when the user is logged in and In_Channel. Otherwise
        // getGroupInfo may stay null, and the click handlers then skip statistics.
        if (isLogined()) {
            boolean isInChannel = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel;
            if (isInChannel) {
                long currentAnchorId = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
                Logger2.info(this, "wish initUserTuanInfo current mAnchorId=" + currentAnchorId, new Object[0]);
                ICoreManagerBase.getCore(PaoSaoCore.class).requestGroupInfo(currentAnchorId);
            }
        }

    }


    private void initPluginCenterEntry() {
        boolean hasShow = PrefUtil.instance().getBoolean(PLUGIN_CENTER_KEY, false);
        ClickablePluginInfo info = new ClickablePluginInfo();
        info.pluginKey = "paosao-wish";
        info.pluginName = "发心愿";
        info.sortIndex = Integer.MAX_VALUE;
        // The entry is shown as new until the click handler at 235 stores true.
        if (!hasShow) {
            info.isNew = true;
        } else {
            info.isNew = false;
        }
        info.iconResId = R.drawable.icon_wish;
        info.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 统计
                UserTuanInfo userTuanInfo = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
                // A statistic is sent only when group info is known, and teammates (isTeammate ==
                // 1) also send their teamId as key1.
                if (userTuanInfo != null) {
                    if (userTuanInfo.isTeammate == 1) {
                        Property property = new Property();
                        property.putString("key1", String.valueOf(userTuanInfo.teamId));
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51715", "0004", property);
                    } else {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51715", "0004");
                    }
                }
                // A uid of 0 is treated as not ready: the handler shows a toast and returns
                // without hiding the center or saving the seen flag, so the entry stays new.
                if (LoginUtil.getUid() == 0) {
                    Toast.makeText(getActivity(), "直播间正在初始化，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // The plugin center is hidden before the wish dialog opens over it.
                    ICoreManagerBase.notifyClients(IPluginCenterClient.class, "hidePluginCenter");

                    PaoSaoController.this.showWishDialog();
                    PrefUtil.instance().putBoolean(PLUGIN_CENTER_KEY, true);

                }
            }
        };
        CoreApiManager.getInstance().getApi(PluginCenterApi.class).addExPlugin(info);
        CoreApiManager.getInstance().getApi(PluginCenterApi.class).addExPlugin(info);
    }

    /**
     * 初始化跑马灯
     */
    public void initMarquee() {
        marqueeController = new MarqueeController(getActivity(), rootView, MarqueeController.LiveRoomType.ILIVE);
    }

    private void addGroupAction() {
        ActionInfo actionInfo = new ActionInfo();
        actionInfo.title = "跑骚团";
        actionInfo.actionPos = 3;
        actionInfo.iconResId = R.drawable.liveroom_sidbar_icon_run;
        actionInfo.actionTag = ACTION_PAOSAO_GROUP;
        // Sends the same statistic pattern as the plugin entry, then shares the routing in
        // onWishEntryClick.
        actionInfo.clickListener = new ActionInfo.ActionClickListener() {

            @Override
            public void onClick() {
                UserTuanInfo userTuanInfo = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
                if (userTuanInfo != null) {
                    if (userTuanInfo.isTeammate == 1) {
                        Property property = new Property();
                        property.putString("key1", String.valueOf(userTuanInfo.teamId));
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51715", "0001", property);
                    } else {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51715", "0001");
                    }
                }
                onWishEntryClick();
            }
        };
        ICoreManagerBase.getCore(IBasicFunctionCore.class).addActionInfo(actionInfo);
    }

    /**
     * Closes the slide panel, then routes the user. A logged-in user whose group info shows
     * isTeammate other than 0 gets the group chat dialog. A logged-in user who is not in a group,
     * or whose info has not loaded, goes to the pao sao page. A user who is not logged in gets a
     * login prompt, shown only when BaseFragmentApi is available.
     */
    public void onWishEntryClick() {
        ICoreManagerBase.getCore(IBasicFunctionCore.class).hideSlideFunctions();
        if (isLogined()) {
            UserTuanInfo userTuanInfo = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
            if (userTuanInfo != null && userTuanInfo.isTeammate != 0) {
                showImDialog(userTuanInfo);
            } else {
                PaoSaoUtil.gotoPaoSao(getActivity());
            }
        } else {
            if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
            }
        }

    }

    /**
     * Detaches the badge from whatever parent holds it but keeps the view for reuse by
     * showGatherCount; it does nothing if the badge was never created or is not attached.
     */
    public void removeGatherCountView() {
        if (gatherCountView != null) {
            ViewParent parent = gatherCountView.getParent();
            if (gatherCountView != null && parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(gatherCountView);
            }
        }
    }

    /**
     * Armed by callers before they start a wish query, so that the reply is routed to the display
     * controller.
     */
    public void setWaitingWishQuery(boolean waitingWishQuery) {
        isWaitingWishQuery = waitingWishQuery;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The flag is treated as landscape. It is stored and passed to the marquee layout and the
     * display controller, the badge is rebuilt, and a panel already on screen is shown again in
     * the new orientation.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onOrientationChanged(visible);
        isLandscape = visible;
        if (marqueeController != null) {
            marqueeController.updateLayout(visible);
        }
        if (wishInfoController != null) {
            wishInfoController.setLandscape(visible);
        }
        updateTopBanner();

        if (wishInfoController != null && wishInfoController.isDisplaying()) {
            wishInfoController.showDisplayView(visible);
        }

    }

    /**
     * Only a member with role 1 gets the badge. Removing it first lets showGatherCount re-add it
     * with the margin for the current orientation. The member's level is shown as the count, rank
     * as the total, and state picks the background.
     */
    public void updateTopBanner() {
        PaoSaoMember member = ICoreManagerBase.getCore(IWishsTask.class).getMember();
        if (member != null && member.getRole() == 1) {
            removeGatherCountView();
            showGatherCount(member.getLevel(), member.getRank(), member.state);
        }
    }

    /**
     * Removing the handler callbacks stops a pending marqueeRunnable from touching views after
     * they are destroyed.
     */
    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        if (imSubscription != null) {
            imSubscription.dispose();
        }
        getHandler().removeCallbacks(marqueeRunnable);
        if (wishInfoController != null) {
            wishInfoController.removeDisplayView();
        }
        if (marqueeController != null) {
            marqueeController.onDestroy();
        }
    }

    /**
     * The badge is removed only when a display controller exists.
     */
    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        Logger2.info(TAG, "WXF  leaveCurrentChannel", new Object[0]);

        if (wishInfoController != null) {
            wishInfoController.removeDisplayView();
            removeGatherCountView();
        }
    }

    /**
     * The action is added now and again from the delayed block. After 3000 ms the block reads the
     * top mic id, queries that anchor's wish, and queries gather state only when the group info
     * has a nonzero teamId.
     */
    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        addGroupAction();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long currentAnchorId = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
                Logger2.info(TAG, "WXF  onJoinChannelSuccess---mClientAnchorId：" + currentAnchorId, new Object[0]);

                ICoreManagerBase.getCore(IWishsTask.class).queryAnchorWish(currentAnchorId);
                UserTuanInfo groupInfo = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
                if (groupInfo != null && groupInfo.teamId != 0) {
                    long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
                    long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                    ICoreManagerBase.getCore(IWishsTask.class).queryGroupGather(topSid, subSid);
                }
                addGroupAction();
            }
        }, 3000);

    }

    /**
     * 返回当前主播心愿
     */
    @CoreEvent(clientClass = IWishsTaskClient.class)
    public void onQuerAnchorWishesNotify(int result, long anchorId, int beginTime, String message, int displayTime, int remainTime, int contentId) {
        Logger2.info(TAG, "onQuerAnchorWishesNotify result= " + result
                + " anchorId=" + anchorId
                + " score=" + beginTime
                + " message=" + message
                + " beginTime=" + displayTime
                + " remainTime=" + remainTime
                + " remainScore=" + contentId
                , new Object[0]);

        if (fromType == FROM_OPEN_LIVE) {
            if (result == 0) {
                // The type only takes effect when showWishTaskPanel first creates the display
                // controller; later calls reuse that controller whatever type they pass.
                showWishTaskPanel(1, message);
            }
        } else {
            if (result == 0) {
                if (isWaitingWishQuery && wishInfoController != null){
                    isWaitingWishQuery = false;
                    wishInfoController.onQueryWishResult(result,anchorId,beginTime,message,displayTime,remainTime,contentId);
                }else{
                    showWishTaskPanel(2, message);
                }
            }
        }
    }


    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micList, long oldTopUid, long topUid, boolean forceUpdate) {
        Logger2.info(TAG, "WXF  updateCurrentChannelMicQueue--from：" + fromType + "  oldTopUid:" + oldTopUid
                + "   newTopUid:" + topUid + "   mCurrentAnchorId:" + currentAnchorId, new Object[0]);
        // Acts only in channel mode, when the top mic really changed and the new top is not the
        // recorded anchor. For example, old 100 and new 200 with currentAnchorId -1 reset the core
        // wish and gather state and remove the panel. If an endType 5 broadcast had recorded 200,
        // the change to 200 is ignored.
        if (fromType != FROM_OPEN_LIVE && topUid != oldTopUid && currentAnchorId != topUid) {
            Logger2.info(TAG, "WXF  updateCurrentChannelMicQueue--", new Object[0]);
            currentAnchorId = -1;
            ICoreManagerBase.getCore(IWishsTask.class).resetWishState();
            ICoreManagerBase.getCore(IWishsTask.class).resetGatherCount();
            if (wishInfoController != null) {
                wishInfoController.onReceiveGatherChanged(micList, oldTopUid, topUid, forceUpdate);
                wishInfoController.removeDisplayView();
            }
        }
    }


    @CoreEvent(clientClass = ICavalierClient.class)
    public void onCurrentUserPaoSaoGroupInfo(String teamName, int teamLevel, long teamId, String medalUrl, int currentScore, HashMap<String, Object> MemberList) {
        Logger2.info(TAG, "WXF  onCurrentUserPaoSaoGroupInfo--teamID:" + teamId, new Object[0]);
        if (teamId != 0) {
            long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
            long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
            if (LoginUtil.isLogined()) {
                ICoreManagerBase.getCore(IWishsTask.class).queryGroupGather(topSid, subSid);
            }
        }
    }

    @CoreEvent(clientClass = IWishsTaskClient.class)
    public void onReceiveGroupGatherCount(long teamId, String teamName, int isShow, int gatherNum, int taskResult, int members) {
        Logger2.info(TAG, "WXF  onReceiveGroupGatherCount   isshow:" + taskResult + "   currentcnt:" + isShow + "   totalcnt:" + gatherNum + "  teamId:" + teamId, new Object[0]);
        if (taskResult == 0) {
            removeGatherCountView();
        } else {
            showGatherCount(isShow, gatherNum, members);
        }
        if (wishInfoController != null) {
            wishInfoController.onReceiveGroupGatherCount(teamId, teamName, isShow, gatherNum, taskResult, members);
        }
    }

    @CoreEvent(clientClass = IWishsTaskClient.class)
    public void onReceiveGroupGatherSuccessBC(long teamId, String teamName, int currentCount, String anchorName) {
        if (fromType == FROM_OPEN_LIVE) {
            MarqueeInfo info = new MarqueeInfo();
            info.setType(MarqueeInfo.Type.PAOSAO);

            SpannableString content = new SpannableString(teamName + " 在本直播间完成集结，威武霸气！");
            // The bold span covers exactly the team name characters at the start of the text.
            content.setSpan(new StyleSpan(Typeface.BOLD), 0, teamName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            info.setContent(content);
            info.setLevel(currentCount);
            enqueueMarquee(info);
        } else {
            Logger2.info(TAG, "WXF  onReceiveGroupGatherSuccessBC   teamId:" + teamId, new Object[0]);
            ICoreManagerBase.notifyClients(IPaoSaoClient.class, "onPaoSaoWishEnterChannel",
                    ICoreManagerBase.getAuthCore().getUserId(), teamName + " 在本直播间完成集结，威武霸气！", currentCount);
        }
    }

    /**
     * The badge is inflated once and reused. Its text is count, slash, total and a suffix, styled
     * so that the count is big and everything after the slash is small. For example, count 3 and
     * total 10 give "3/10人": big on index 0, the slash unstyled at index 1, and small from 2 to
     * the end.
     */
    public void showGatherCount(int count, int totalCount, int isShow) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) dpToPx(getActivity(), 10);
        if (gatherCountView == null) {
            // The view is inflated with no parent, so its layout params are set explicitly before
            // adding it.
            gatherCountView = (RelativeLayout) inflater.inflate(R.layout.paosao_gather_count_display, null, false);
        }

        TextView view = (TextView) gatherCountView.findViewById(R.id.team_gather_count_tv);
        String string = count + "/" + totalCount + "人";
        SpannableString content = new SpannableString(string);
        content.setSpan(new TextAppearanceSpan(getActivity(), R.style.big_text), 0, String.valueOf(count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new TextAppearanceSpan(getActivity(), R.style.small_text), String.valueOf(count).length() + 1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(content, TextView.BufferType.SPANNABLE);

        ViewGroup parent = getWishContainer();

        if (parent != null) {
            // Removing it from this container first lets repeated calls re-add the same view
            // without adding it twice.
            parent.removeView(gatherCountView);
            // The top margin is 135 dp in portrait and 174 dp in landscape, converted to pixels
            // for this screen.
            if (!isLandscape) {
                params.topMargin = (int) (dpToPx(getActivity(), 135));
            } else {
                params.topMargin = (int) (dpToPx(getActivity(), 174));
            }
            gatherCountView.setLayoutParams(params);
            parent.addView(gatherCountView);
        }
        // Only isShow == 1 gets the normal background; every other value gets the gray one.
        if (isShow == 1) {
            view.setBackgroundResource(R.drawable.liveroom_bg_run);
        } else {
            view.setBackgroundResource(R.drawable.liveroom_bg_run_gray);
        }

    }

    //查询是否有开启心愿的限制
    @CoreEvent(clientClass = IWishsTaskClient.class)
    public void onReceiveQueryLimitAndNum(int leftNum, int totalNum) {
        // Only channel mode forwards the limit reply, and only when a display controller exists.
        if (fromType == FROM_OPEN_LIVE) {
            //nothing
        } else {
            if (wishInfoController != null) {
                wishInfoController.onReceiveQueryLimitAndNum(leftNum, totalNum);
            }
        }

    }

    /**
     * Converts dp to pixels using the display density; for example, 10 dp at density 2.0 gives
     * 20.0, which callers cast to int by truncation.
     */
    private float dpToPx(Context context, int dps) {

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());

    }

    @CoreEvent(clientClass = IWishsTaskClient.class)
    public void onReceiveQryGroupGatherNumRsp(int leftCount, int gatherCount, int wishTaskState, long teamId, String teamName, int currentCount) {
        Logger2.info(TAG, "WXF  onReceiveQryGroupGatherNumRsp   isgather:" + leftCount + "    currentcnt:" + gatherCount + "   totalcnt:" + wishTaskState + "   teamId:" + teamId, new Object[0]);
        if (leftCount == 0) {
            removeGatherCountView();
        } else {
            showGatherCount(gatherCount, wishTaskState, currentCount);
        }
    }

    /**
     * 主播停止心愿广播
     */
    @CoreEvent(clientClass = IWishsTaskClient.class)
    public void onReceiveWishStopBC(long anchorId, long wishTaskId, long totalScore, int endType, int rankPos, int winScore, String anchorGameName, String teamName, String teamScore, String loseScore) {
        Logger2.info(TAG, "onReceiveWishStopBC anchorid=" + anchorId
                + "topcid=" + wishTaskId
                + " subcid=" + totalScore
                + " type=" + endType
                + " score=" + rankPos
                + " remainscore=" + winScore
                + " message=" + anchorGameName, new Object[0]);

        if (fromType == FROM_OPEN_LIVE) {
            if (endType == 0 || endType == 2) {
                dismissWishViews();
            } else if (endType == 1) {
                updateWishResult(endType, rankPos, winScore, anchorGameName);
                dismissWishViews();
            }
        } else {
            Logger2.info(TAG, "WXF  onReceiveWishStopBC   type:" + endType + "teamid为空  " + StringUtils.isEmpty(teamScore), new Object[0]);
            if (wishInfoController != null) {
                wishInfoController.onReceiveWishState(anchorId, wishTaskId, totalScore, endType, rankPos, winScore, anchorGameName, teamName, teamScore, loseScore);
            }
            if (endType == 0) {
                // The marquee is announced only when teamScore is non-empty and parses to nonzero.
                // loseScore is parsed as the level, and non-numeric text in either string makes
                // the parse throw NumberFormatException out of this handler.
                if (!StringUtils.isEmpty(teamScore) && Long.parseLong(teamScore) != 0) {
                    Logger2.info(TAG, "WXF  onReceiveWishStopBC   显示跑马灯   type:" + endType, new Object[0]);
                    ICoreManagerBase.notifyClients(IPaoSaoClient.class, "onPaoSaoWishEnterChannel",
                            ICoreManagerBase.getAuthCore().getUserId(), teamName + " 完成本直播间主播心愿，威武霸气！", Integer.parseInt(loseScore));

                }

                if (wishInfoController != null) {
                    wishInfoController.removeDisplayView();
                }
            } else if (endType == 4) {
                // Opens the panel again with the message text.
                showWishTaskPanel(2, anchorGameName);
            } else if (endType == 5) {
                showWishTaskPanel(2, anchorGameName);
                // Recording the anchor makes updateCurrentChannelMicQueue ignore a later mic
                // change to this same anchor.
                currentAnchorId = anchorId;
                ICoreManagerBase.getCore(IWishsTask.class).setWishState(4);
            } else {
                // Every endType other than 0, 4 and 5 just removes the panel.
                if (wishInfoController != null) {
                    wishInfoController.removeDisplayView();
                }
            }
        }

    }

    @CoreEvent(clientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long reqUid, UserInfo userInfo, boolean userBaseStrucRsp, CoreError coreError) {
        if (wishInfoController != null) {
            wishInfoController.onReceiveUserInfo(reqUid, userInfo, userBaseStrucRsp, coreError);
        }
    }

    /**
     * While the display panel is on screen a toast blocks a second wish. Otherwise a new
     * WishTaskController is built for each call, and nothing happens before rootView exists.
     */
    public void showWishDialog() {
        if (wishInfoController != null && wishInfoController.isDisplaying()) {
            Toast.makeText(getActivity(), "你当前有未完成的心愿", Toast.LENGTH_SHORT).show();
            return;
        }else{
            if(rootView != null){
                new WishTaskController(getActivity(), rootView, this).showWishConfig(isLandscape);
            }
        }
    }

    /**
     * Creates the display controller lazily inside getWishContainer, using the type from the first
     * call; later calls only set the text and show it again.
     */
    public void showWishTaskPanel(int type, String content) {
        if (rootView != null) {
            if (wishInfoController == null) {
                wishInfoController = new WishDisplayController(getActivity(), getWishContainer(), type, this);
            }
            wishInfoController.setDisplayText(content);
            wishInfoController.showDisplayView(isLandscape);
        }
    }

    /**
     * The result controller is created and shown once; later calls show it again only if it is not
     * already showing.
     */
    public void showWishResultView() {
        if (rootView != null) {
            if (wishTaskController2 == null) {
                wishTaskController2 = new WishTaskController2(getActivity(), rootView, this);
                wishTaskController2.showWishView(isLandscape);
            } else {
                if (!wishTaskController2.isShowing()) {
                    wishTaskController2.showWishView(isLandscape);
                }
            }
        }
    }

    /**
     * Both showing branches do the same thing. When no controller exists, one is created and
     * filled without calling showWishView. winScore is passed before score.
     */
    public void updateWishResult(int type, int score, int winScore, String anchorGameName) {
        if (wishTaskController2 != null) {
            if (wishTaskController2.isShowing()) {
                wishTaskController2.setWishState(type);
                wishTaskController2.updateWishResult(winScore, score, anchorGameName, 0l);
            } else {
                wishTaskController2.setWishState(type);
                wishTaskController2.updateWishResult(winScore, score, anchorGameName, 0l);
            }
        } else {
            wishTaskController2 = new WishTaskController2(getActivity(), rootView, this);
            wishTaskController2.setWishState(type);
            wishTaskController2.updateWishResult(winScore, score, anchorGameName, 0l);
        }
    }

    /**
     * Returns early while mView is null; otherwise a fresh WishTaskManager is built for each call
     * with the team count.
     */
    public void showWishInfo(long teamId, int currentCount, long members) {
        if (mView == null) {
            return;
        }
        WishTaskManager controller = new WishTaskManager(getActivity(), rootView, this, members);
        controller.setTeamCount(currentCount);
        controller.showWishView(isLandscape);
    }

    /**
     * Removes the panel view but keeps its controller for reuse, and drops the result controller
     * so the next result builds a new one.
     */
    public void dismissWishViews() {
        if (wishInfoController != null) {
            wishInfoController.removeDisplayView();
        }

        if (wishTaskController2 != null) {
            wishTaskController2 = null;
        }

    }


    /**
     * Entries are dropped in landscape. An entry added while a chain is running waits for that
     * chain; otherwise it starts a new chain at once.
     */
    public void enqueueMarquee(MarqueeInfo info) {
        if (!isLandscape) {
            marqueeQueue.offer(info);
            if (!mIsMarqueeRunning) {
                mIsMarqueeRunning = true;
                getHandler().postDelayed(marqueeRunnable, 0);
            }
        }
    }

    @CoreEvent(clientClass = ICavalierClient.class)
    public void onPaosaoTeamMateEnterChannelBroadcast(long tid, int team_id, String team_name, String roleName, int use_new) {
        MarqueeInfo info = new MarqueeInfo();

        String wholeString = team_name + " " + roleName +"进入直播间";

        SpannableString content = new SpannableString(wholeString);
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, team_name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        info.setLevel(use_new);
        info.setContent(content);
        info.setType(MarqueeInfo.Type.PAOSAO);
        enqueueMarquee(info);
    }



    /**
     * The dialog is built once from the first group id and reused by later calls, even when they
     * pass another group.
     */
    public void showImDialog(UserTuanInfo info) {
        if (imDialog == null && info != null) {
            imDialog = ChannelImDialogFragment.newInstance(info.groupId);
        }
        imDialog.show(getFragmentManager(), IM_GROUPCHAT_DIALOG_NAME);

    }

    public void openWishPage() {
        PaoSaoUtil.gotoPaoSao(getActivity());
    }

    /**
     * Open-live mode looks for fl_paosao_view in the activity; channel mode, or a missing view,
     * falls back to rootView, which is null before onCreateView.
     */
    public ViewGroup getWishContainer() {
        ViewGroup parent = null;
        if (fromType == FROM_OPEN_LIVE) {
            parent = (ViewGroup) getActivity().findViewById(R.id.fl_paosao_view);
        }
        return parent != null ? parent : rootView;
    }
}
