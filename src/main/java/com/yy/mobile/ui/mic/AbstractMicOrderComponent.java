/*
 * Runs a popup panel for a channel's mic queue: a list of queued users fed through a
 * MicOrderAdapter, plus a bottom bar with a center speak button and a right-side button. The look
 * and tap action of each button come from the two UI state enums. Core events about channel, mic
 * state, voice, connectivity, co-host link, anchor auth and subscriptions arrive through the
 * @CoreEvent methods, and most of them call refreshMicState. That method recomputes both states
 * from the channel-link core and draws them. The click listeners switch on the stored states to
 * join or leave the queue, start or stop speaking, open the live page or end a link. Follow taps
 * on rows go to the subscribe core, and its results update the adapter's follow marks.
 */
package com.yy.mobile.ui.mic;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.mic.uicore.MicPanelView;
import com.yy.mobile.ui.subscribebroadcast.ISubscribeBroadcastCore;
import com.yy.mobile.ui.utils.MobilePhoneAccessUtils;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.CustomToast;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthClient;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthInfo;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthCore2;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.channel.IChannelVoiceClient;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.channel.micinfo.IChannelMicClient;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.mic.IMicClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.MicOrderStatistic;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排麦的面板 基类
 */
public abstract class AbstractMicOrderComponent extends BasePopupComponent implements MicPanelView {

    public static final String TAG = "AbstractMicOrderComponent";

    /**
     * Bundle key for businessId; onSaveInstanceState writes it and onCreate reads it back when the
     * fragment is recreated.
     */
    protected static final String businessIdKey = "businessId";
    /**
     * Static, so it is shared by every panel in the process. Once the user answers the
     * not-in-queue warning dialog either way, huanmaClickListener skips that warning until the
     * process ends.
     */
    private static Boolean speakWarningShown = false;
    /**
     * Set in onCreateView. setupOpenMicOrder and onChannelRolesChange look up the open/close
     * toggle inside it, so they need the view to exist.
     */
    private View rootView;

    /**
     * Filled in onCreate and used by almost every method here, so nothing that reads it may run
     * before onCreate.
     */
    private IChannelLinkCore channelLinkCore;
    private IChannelMicCore channelMicCore;

    /**
     * Shown only while the channel is in MicQueue_Mode; see updateBottomVisibility.
     */
    private RelativeLayout bottomLayout;
    /**
     * Right-side label drawn by applyOperateState. While it is null, that method stores the new
     * state but changes no views.
     */
    private TextView rightMicText;

    /** 当前状态 */
    private MicOperteUIState operateState = MicOperteUIState.noMic;
    /**
     * Last state stored by applySpeakState. centerClickListener switches on it, so a tap does
     * whatever the most recently stored state calls for, even if the channel has changed since.
     */
    private MicSpeakUIState speakState = MicSpeakUIState.guestrobSpeaking;

    /**
     * Center speak button and its icon and label. Only applySpeakState redraws them, and
     * centerClickListener handles their taps.
     */
    private View centerLayout;
    private RecycleImageView micIcon;
    private TextView micText;

    /**
     * Right-side button container and its icon. applyOperateState shows, hides and rebinds them by
     * operate state.
     */
    private LinearLayout huanmaButton;
    private ImageView huanmaPic;

    /**
     * Sids of the channel the list was last loaded for. updateCurrentChannelInfo compares them
     * with incoming info to detect a channel switch, and the guest checks in updateSpeakState pass
     * them to the power info. onDestroy sets them back to 0.
     */
    private long currentTopSid;
    private long currentSubSid;

    /** 选中的排麦人 */
    private AudienceInfo selectedMicInfo;

    /** 要加关注的人 */
    private long currentFollowUid;
    /**
     * Comes from saved state when present, or else from the template config. It stays null when
     * neither is available.
     */
    private String businessId;

    /**
     * States of the right-side button. updateOperateState picks one, applyOperateState draws it,
     * and huanmaClickListener acts on noLogin, downMic, huanmaRobSpeaking and huanmaSpeaking. Taps
     * in the other states do nothing.
     */
    public enum MicOperteUIState {
        huanmaRobSpeaking, /* 管理员要发言 */
        huanmaSpeaking, /* 正在发言 */
        downMic, /* 可以下麦 */
        noMic, /* 没有麦序 */
        noLintenerMic, /*听麦*/
        noLogin, /* 没有登录 */
    }

    /**
     * States of the center button. updateSpeakState picks one, disableVoice can also set
     * admindCloseCtrlMic, and applySpeakState draws it. centerClickListener acts on noLogin,
     * robSpeaking, speaking, clickSpeaking, startLiveing and lianmaicancel; the rest fall to its
     * default case.
     */
    public enum MicSpeakUIState {
        guestrobSpeaking, /* 访客抢麦 */
        robSpeaking, /* 抢麦 */
        waitSpeaking, /* 等待发言 */
        clickSpeaking, /* 点击发言 */
        speaking, /* 正在发言 */
        adminCtrlMic, /* 管理员控麦 */
        admindCloseCtrlMic, /* 已禁麦 */
        startLiveing, /* 连麦,开始直播 */
        /**
         * Chosen for a queued user whose anchor link auth is usable and who is not a channel
         * admin. Drawn as a disabled button.
         */
        waitLiveing,
        /**
         * Chosen whenever mobile live is on for a queued user who is not linking. Drawn as a
         * disabled button.
         */
        liveing,
        lianmaiinviting, /* 连麦邀请中 */
        lianmaicancel,   /* 取消连麦状态 */
        noLogin; /* 没有登录 */
    }

    public static final int ORDER_STATE_CANCEL = 2;
    public static final int ORDER_STATE_OTHER = 3;

    /**
     * Anchor link auth for the current user in the current channel. updateSpeakState and several
     * click handlers fetch it again before use, and each fetch overwrites it. onAnchorLunMaiAuth
     * also sets it, and onDestroy clears it.
     */
    private AnchorLunMaiAuthInfo anchorAuthInfo;//连麦主播端审核信息
    /**
     * Snapshot of the channel mode taken in onCreate. Only updateCurrentChannelInfo reads and
     * updates it; getChannelMode reads the live channel info instead.
     */
    private ChannelInfo.ChannelMode channelMode;
    /** 是否横屏直播 **/
    protected boolean isLandscape;

    /**
     * Replaces the orientation found in onCreate. micItemListener.isLandscape hands this value to
     * the adapter.
     */
    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    /**
     * Bound in onCreateView. listView is the inner ListView of this pull-to-refresh wrapper, and
     * header views are added to it.
     */
    protected PullToRefreshListView pullRefreshListView;
    protected ListView listView;
    /**
     * Either the subclass's adapter from getAdapter or the default one. onDestroy releases it and
     * sets it to null, so callbacks after that must check it.
     */
    protected MicOrderAdapter micOrderAdapter;


    /**
     * Picks the dialog style from the orientation, caches the cores and the current sids, and
     * restores businessId. It reads getCurrentChannelInfo without a null check, so channel info
     * must exist when the panel is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "onCreate", new Object[0]);

        // Orientation at creation time. It chooses between the fullscreen and the translucent
        // style, and setLandscape can change it later.
        isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            setStyle(STYLE_NO_TITLE, com.garvato.liveapi.R.style.fullscreen_micgragment);
        } else {
            setStyle(STYLE_NO_TITLE, com.garvato.liveapi.R.style.translucent_micgragment);
        }

        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        channelMode = channelLinkCore.getCurrentChannelInfo().channelMode;
        channelMicCore = ICoreManagerBase.getCore(IChannelMicCore.class);
        currentTopSid = channelLinkCore.getCurrentChannelInfo().topSid;
        currentSubSid = channelLinkCore.getCurrentChannelInfo().subSid;
        // Saved state wins over the template config. The default in getString is never used here,
        // because this branch runs only when the saved value is non-null.
        if (savedInstanceState != null && savedInstanceState.getString(businessIdKey) != null) {
            businessId = savedInstanceState.getString(businessIdKey, "general");
        } else if (TemplateConfigHolder.getInstance() != null && TemplateConfigHolder.getInstance().getTemplateConfig() != null) {
            businessId = TemplateConfigHolder.getInstance().getTemplateConfig().businessId;
        }
        // Debug logs throughout sit behind this level check, so their string concatenation is
        // skipped when debug logging is off.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "isLandscape = " + isLandscape);
        }
    }

    /**
     * Stores businessId so that the savedInstanceState branch in onCreate can restore it after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(businessIdKey, businessId);
    }

    /**
     * 创建布局文件
     */
    protected View createLayoutView(LayoutInflater inflater, ViewGroup container) {
        // Subclasses may override this to use another layout. onCreateView looks up
        // pull_refresh_listview, layout_mic_bottom, huanma_button and the other ids in the
        // returned view and calls methods on them, so a replacement layout must contain them all
        // or those calls fail on null.
        return inflater.inflate(R.layout.fragment_basic_mic_order, container, false);

    }


    /**
     * Inflates the layout, binds every view field, sets up the list with its adapter and optional
     * header, and wires the two button listeners. It returns the root, which onViewCreated then
     * fills with state and data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView", new Object[0]);
        // Reports to the statistic service that the panel was created. This happens on each view
        // creation, not once per fragment.
        StatisticManager.getInstance().getService(MicOrderStatistic.class).onPanelCreated();
        rootView = createLayoutView(inflater, container);
        pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listview);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.layout_mic_bottom);
        huanmaButton = (LinearLayout) rootView.findViewById(R.id.huanma_button);
        huanmaPic = (ImageView) rootView.findViewById(R.id.huanma_pic);
        // Pull-to-refresh is switched off, so the list never triggers a refresh by gesture. Data
        // comes only from requestData and the core events.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // A subclass may supply its own adapter through getAdapter(). The default adapter is
        // built only when that returns null.
        micOrderAdapter = getAdapter();
        if (micOrderAdapter == null) {
            micOrderAdapter = new MicOrderAdapter(getChildFragmentManager(), getActivity());
        }
        // The listener is attached whichever adapter is in use. onDestroy detaches it before
        // releasing the adapter.
        micOrderAdapter.setMicListener(micItemListener);
        pullRefreshListView.setAdapter(micOrderAdapter);
        listView = pullRefreshListView.getRefreshableView();
        // createView may return null, and then no header is added.
        View headerView = createView(inflater);
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }

        rightMicText = (TextView) rootView.findViewById(R.id.layout_right_mic);
        centerLayout = rootView.findViewById(R.id.layout_center);
        micIcon = (RecycleImageView) rootView.findViewById(R.id.iv_mic);
        micText = (TextView) rootView.findViewById(R.id.tv_mic);
        huanmaButton.setOnClickListener(huanmaClickListener);
        centerLayout.setOnClickListener(centerClickListener);
        // Link-auth banner views. onViewCreated and onCheckLianMaiAuth show them and fill them.
        authLayout = rootView.findViewById(R.id.lianmai_auth_layout);
        authMsgText = (TextView) rootView.findViewById(R.id.lianmai_auth_msg);
        authCloseView = (ImageView) rootView.findViewById(R.id.lianmai_auth_close);

        return rootView;
    }

    /**
     * Suffixes for per-user preference keys that remember a closed banner. For uid 10086 the key
     * becomes "10086_lianmai_phone_low_close".
     */
    public static final String PHONE_LOW_CLOSE_SUFFIX = "lianmai_phone_low_close";
    public static final String AUTH_FAILURE_CLOSE_SUFFIX = "lianmai_auth_failure_close";

    protected View authLayout;
    protected TextView authMsgText;
    protected ImageView authCloseView;

    /**
     * The co-host link core's answer on whether the link auth passed. onViewCreated uses it to
     * decide on the auth-failure banner, and subclasses may override it.
     */
    protected boolean hasLianMaiAuth(){
        return ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiAuthPassed();
    }

    /**
     * Draws the initial UI in a fixed order: bottom bar visibility, the open/close toggle, both
     * button states, and then the list data. After that it may show one link banner. The state
     * steps need the views bound in onCreateView, and requestData needs the adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.info(TAG, "onViewCreated", new Object[0]);
        /** 更新底部视图 */
        updateBottomVisibility();

        /** 设置开关麦序按钮 */
        setupOpenMicOrder();
        /** 刷新麦序管理状态 */
        refreshMicState();

        /** 请求数据 */
        requestData();

        // Banners are only for logged-in users outside restricted mode.
        if (LoginUtil.isLogined() && !UiUtils.isRestrictedMode()) {
            final long uid = LoginUtil.getUid();
            // 低配手机提示，关闭后按用户记住
            Logger2.info(TAG,"isPhoneLow = " + CoreFactory.getCore(ILianMaiCore.class).isPhoneLow());
            // The low-end-phone banner takes priority over the auth-failure banner, so at most one
            // of them is set up here. Each is suppressed for good once this user has closed it,
            // through the uid-keyed preference flag.
            if(CoreFactory.getCore(ILianMaiCore.class).isPhoneLow()
                    && !PrefUtil.instance().getBoolean(phoneLowCloseKey(uid), false)){
                authLayout.setVisibility(View.VISIBLE);
                authMsgText.setText(R.string.lianmai_phone_low_self);
                authMsgText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                // Closing hides the banner, records the per-user flag so it is not shown again,
                // and reports a statistic event. The event id depends on whether mobile live is
                // on.
                authCloseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        authLayout.setVisibility(View.GONE);
                        PrefUtil.instance().putBoolean(phoneLowCloseKey(uid), true);

                        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51306", "0004");
                        } else {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0004");
                        }
                    }
                });
            } else if(!hasLianMaiAuth()&&!PrefUtil.instance().getBoolean(authFailureCloseKey(uid), false)){//连麦方鉴权失败的入口
                // Auth-failure banner with a trailing arrow drawable. Unlike the phone-low banner,
                // its message is tappable.
                authLayout.setVisibility(View.VISIBLE);
                authMsgText.setText(R.string.lianmai_auth_failure);
                authMsgText.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.lianmai_auth_more,0);
                // Tapping the message opens the link-failure page and reports an event whose id
                // depends on mobile live.
                authMsgText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//连麦鉴权失败页面
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLianMaiFailed(AbstractMicOrderComponent.this.getActivity());

                        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51306", "0003");
                        } else {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0003");
                        }

                    }
                });
                // Same close behaviour as the phone-low banner, but with the auth-failure key.
                authCloseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        authLayout.setVisibility(View.GONE);
                        PrefUtil.instance().putBoolean(authFailureCloseKey(uid), true);

                        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51306", "0004");
                        } else {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0004");
                        }

                    }
                });
            }
        }

    }

    /**
     * Builds the per-user key from uid + "_" + PHONE_LOW_CLOSE_SUFFIX.
     */
    private String phoneLowCloseKey(long uid){
        return uid + "_" + PHONE_LOW_CLOSE_SUFFIX;
    }

    /**
     * Builds the per-user key for the auth-failure banner. onCheckLianMaiAuth uses it too.
     */
    private String authFailureCloseKey(long uid){
        return uid + "_" + AUTH_FAILURE_CLOSE_SUFFIX;
    }

    /**
     * Retry listener for a load or empty view. It shows the loading state and then runs
     * requestData, which either hides the status or shows the empty tip again.
     */
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                requestData();
            }
        };
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info(TAG, "onPause", new Object[0]);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.info(TAG, "onStop", new Object[0]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.info(TAG, "onDestroyView", new Object[0]);
    }

    /**
     * Detaches the listener before releasing the adapter, so a release can't call back into this
     * panel. It then unhooks the list and zeroes the sids and the follow uid. With
     * currentFollowUid at 0, no later subscribe result matches a pending tap, because followAnchor
     * is only ever called for uids above 0.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (micOrderAdapter != null) {
            micOrderAdapter.setMicListener(null);
            micOrderAdapter.release();
            micOrderAdapter = null;
        }

        if (pullRefreshListView != null) {
            pullRefreshListView.setAdapter(null);
        }

        currentTopSid = 0L;
        currentSubSid = 0L;
        currentFollowUid = 0L;
        anchorAuthInfo = null;
    }

    /**
     * Reloads the list from the mic info list the mic core already holds. It refreshes the cached
     * sids first. The list goes to the adapter only when the user is in the channel, the channel
     * is in MicQueue_Mode and the list is non-empty. Any other case shows the empty tip, and a
     * null list counts as empty. micOrderAdapter must be set, so this may only run after
     * onCreateView.
     */
    private void requestData() {
        Logger2.info(TAG, "requestData", new Object[0]);
        currentTopSid = channelLinkCore.getCurrentChannelInfo().topSid;
        currentSubSid = channelLinkCore.getCurrentChannelInfo().subSid;
        if ((channelLinkCore.getChannelState()== ChannelState.In_Channel) && (getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode)) {
            List<MicTopInfo> micInfoList = ICoreManagerBase.getCore(IChannelMicCore.class).getMicInfoList();
            // Reports a list request to the statistic service, but only on the queue-mode path.
            StatisticManager.getInstance().getService(MicOrderStatistic.class).onMicListRequested();
            Logger2.info(TAG, "requestData  micList.size() = " + (micInfoList != null ? micInfoList.size() : 0) + "  micList = " + micInfoList);
            if ((micInfoList != null) && (micInfoList.size() > 0)) {
                micOrderAdapter.setMicList(micInfoList);
                // Follow states are looked up for the same list that was just shown, so the row
                // follow marks can be filled in.
                querySubscribeStatus(micInfoList);
                hideStatus();
            } else {
                showNoData(com.garvato.liveapi.R.drawable.icon_no_anchors, R.string.mic_order_tips);
            }
        } else {
            showNoData(com.garvato.liveapi.R.drawable.icon_no_anchors, R.string.mic_order_tips);
            Logger2.info(TAG, "showNoDataView showNoData ");
        }
    }

    /**
     * Ends a link by notifying every ILianMaiClient listener with onInviteeStopLianMai rather than
     * by calling a core method. Both downMic and lianmaicancel taps end up here, and subclasses
     * may override it.
     */
    protected void stopLianMai() {
        ICoreManagerBase.notifyClients(ILianMaiClient.class, "onInviteeStopLianMai");
    }

    /**
     * Reacts only when logged in and the old queue passed in is non-empty; the other parameters
     * are not read. For example, an empty old queue followed by a queue of three users is ignored
     * here, and the other events have to refresh the panel.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micQueueOld, long topSid,
                                             long subSid, boolean micQueue) {
        if (LoginUtil.isLogined() && micQueueOld != null && micQueueOld.size() > 0) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "updateCurrentChannelMicQueue = " + micQueueOld.size());
            }
            requestData();
            refreshMicState();
        }
    }

    /**
     * Ignores its argument and reads the mic core's list again. It then updates the adapter and
     * the follow states and decides on the empty view. The core list must be non-null and the
     * fragment active.
     */
    @CoreEvent(coreClientClass = IChannelMicClient.class)
    public void onAudienceQueryTopMicInfo(List<MicTopInfo> micqueue) {
        if ((isFragmentActive()) && (channelMicCore != null) &&
                (channelMicCore.getMicInfoList()) != null) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onAudienceQueryTopMicInfo = " + channelMicCore.getMicInfoList());
            }
            if (micOrderAdapter != null) {
                micOrderAdapter.setMicList(channelMicCore.getMicInfoList());
            }
            querySubscribeStatus(channelMicCore.getMicInfoList());
            if ((channelLinkCore.getChannelState()== ChannelState.In_Channel) && (getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode)) {
                // The list counts as non-empty if either the channel queue or the mic info list
                // has entries. For example, a queue of 0 with 2 info entries hides the empty view.
                // A null channel queue shows the empty tip whatever the info list holds.
                if (channelLinkCore.getMicQueue() != null &&
                        (channelLinkCore.getMicQueue().size()
                                > 0 || channelMicCore.getMicInfoList().size() > 0)) {
                    Logger2.info(TAG, "showNoDataView hideStatus1 ");
                    hideStatus();
                } else {
                    showNoData(com.garvato.liveapi.R.drawable.icon_no_anchors, R.string.mic_order_tips);
                    Logger2.info(TAG, "showNoDataView showNoData ");
                }
            } else {
                showNoData(com.garvato.liveapi.R.drawable.icon_no_anchors, R.string.mic_order_tips);
                Logger2.info(TAG, "showNoDataView showNoData ");
            }
        }
    }

    /**
     * Called when the channel info changes. Leaving the channel empties the adapter list at once.
     * Otherwise the list is reloaded only when the sids or the channel mode changed. Both button
     * states are recomputed in every case that gets past the early returns.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo info) {
        if (channelLinkCore.getChannelState() == ChannelState.No_Channel) {
            if (micOrderAdapter != null) {
                micOrderAdapter.getMicTopList().clear();
                micOrderAdapter.notifyDataSetChanged();
            }
            return;
        }

        // A topSid of 0 is treated as info that isn't ready yet. A panel that is not visible to
        // the user is also skipped.
        if ((info.topSid == 0) || (!getUserVisibleHint())) {
            return;
        }

        updateBottomVisibility();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onChannelChanged topSid = " + info.topSid + ", subSid = " + info.subSid);
        }
        // A channel switch reloads the list and records the new sids. The channelMode field is
        // compared and updated only when the sids match, and a sid change does not update it.
        if ((currentTopSid != info.topSid) || (currentSubSid != info.subSid)) {
            currentTopSid = info.topSid;
            currentSubSid = info.subSid;
            requestData();
        } else {
            if (channelMode != info.channelMode) {
                channelMode = info.channelMode;
                requestData();
            }
        }
        refreshMicState();
    }

    /**
     * 回到当前频道 获取频道信息后回调
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelExist(ChannelInfo info, CoreError error){
        // Only a successful rejoin updates the sids. The list is not reloaded here, so a following
        // updateCurrentChannelInfo with the same sids reloads only if the mode differs.
        if(error==null&&info!=null){
            currentTopSid = info.topSid;
            currentSubSid = info.subSid;
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        // Records the joined channel's sids without loading data. A later updateCurrentChannelInfo
        // for this channel then sees no sid change.
        if(info!=null){
            currentTopSid = info.topSid;
            currentSubSid = info.subSid;
        }
    }


    /**
     * A mic turn can change who is first mic, and that changes both button states.
     */
    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateMicTurn(ChannelInfo info, long subTopSid, long subSubSid) {
        refreshMicState();
    }

    /**
     * The toggle text names the action a tap will perform, so a disabled queue shows the open
     * text. The adapter gets the disabled flag first with the other two flags false. Both button
     * states are then recomputed.
     */
    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateDisable(ChannelInfo info, boolean isDisableMic,
                                       long opUId) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicStateDisable  isDisableMic = " + isDisableMic);
        }
        if (openMicOrderText != null) {
            openMicOrderText.setText(isDisableMic ? R.string.open_mic_order : R.string.close_mic_order);
        }
        if (micOrderAdapter != null) {
            micOrderAdapter.updateHeadControlFlags(isDisableMic, false, false);
        }

        refreshMicState();
    }

    /**
     * Sets the control flag as the second adapter flag, then restarts the first-mic countdown in
     * the list from the core's first-mic time. It needs both the adapter and the list view.
     */
    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateControlMic(ChannelInfo info, boolean isControlMic, long time, long opUid) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicStateControlMic  isControlMicMic = " + isControlMic + " time = " + time);
        }
        if (micOrderAdapter != null && pullRefreshListView != null) {
            micOrderAdapter.updateHeadControlFlags(false, isControlMic, false);
            micOrderAdapter.setCountdown(1, pullRefreshListView.getRefreshableView(), channelLinkCore.getFirstMicTime());
        }

        refreshMicState();

    }

    /**
     * Countdown ticks are passed on only while the panel is visible and resumed, so a hidden list
     * does not redraw every second.
     */
    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateFirstMicUpdateClock(ChannelInfo info, long time) {
        if (getUserVisibleHint() && isResumed() && micOrderAdapter != null && pullRefreshListView != null) {
            micOrderAdapter.setCountdown(1, pullRefreshListView.getRefreshableView(), time);
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateFirstMicStopUpdateClock(ChannelInfo info, long time) {
        refreshMicState();
    }

    /**
     * After the first add to the mic, it recomputes the states, then asks the link core for this
     * user's link state in the event's channel, and then resets the local link state, in that
     * order.
     */
    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateFirstAddMic(ChannelInfo info, long micUid) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicStateFirstAddMic  micUid = " + micUid);
        }
        refreshMicState();
        ICoreManagerBase.getCore(ILianMaiCore.class).queryLianMaiState(LoginUtil.getUid(), info.topSid, info.subSid);
        ICoreManagerBase.getCore(ILianMaiCore.class).resetLianMaiState();
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateDragAddMic(ChannelInfo info, long srcId, long sbjId) {
        // Acts only when the current user is the source of the drag. Other users' drags change
        // nothing here.
        if (srcId == LoginUtil.getUid()) {
            refreshMicState();
            ICoreManagerBase.getCore(ILianMaiCore.class).queryLianMaiState(LoginUtil.getUid(), info.topSid, info.subSid);
            ICoreManagerBase.getCore(ILianMaiCore.class).resetLianMaiState();
        }
    }
    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateFirstMicStopTenUpdateClock(ChannelInfo info, int time) {
        refreshMicState();
    }
    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisMuti(ChannelInfo info, long micUid, boolean isMuti) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicStateisMuti  micUid = " + micUid + " isMuti = " + isMuti);
        }
        // Only a change to the current user's own multi-mic flag can change this panel's buttons.
        if (isUserLogined()) {
            if (LoginUtil.getUid() == micUid) {
                refreshMicState();
            }
        }
    }
    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicMutiReplyMutiInvi(ChannelInfo info, long mutiActUid, boolean accept) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicMutiReplyMutiInvi  micUid = " + mutiActUid + " accept = " + accept);
        }
        refreshMicState();
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisMutiList(ChannelInfo info, LongSparseArray<Long> micMutiList) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicStateisMutiList  micMutiList = " + micMutiList);
        }
        refreshMicState();
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisClear(ChannelInfo info) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicStateisClear");
        }
        refreshMicState();
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisLeave(ChannelInfo info) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicStateisLeave");

        }
        refreshMicState();
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateMicKickLeave(ChannelInfo info, long uid) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicStateMicKickLeave");

        }
        refreshMicState();
    }

    /**
     * Handles voice being disabled or enabled for a user in a channel, and acts only for the
     * current user. If they are speaking, an admin keeps speaking and a non-admin is stopped with
     * a toast. Both get admindCloseCtrlMic drawn. refreshMicState then runs and replaces that
     * state, unless updateSpeakState applies nothing, as when the channel is not in MicQueue_Mode.
     */
    @CoreEvent(coreClientClass = IChannelVoiceClient.class)
    public void disableVoice(long topSid, long subSid, long uid, boolean disableVoice) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "disableVoice topSid = " + topSid + " subSid = " + subSid + " uid = " + uid
                    + " disableVoice = " + disableVoice);
        }
        if (isUserLogined()) {
            if (uid == LoginUtil.getUid()) {
                if (channelLinkCore.isSpeaking()) {
                    if (channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid,
                            channelLinkCore.getCurrentChannelInfo().subSid)) {
                        applySpeakState(MicSpeakUIState.admindCloseCtrlMic);
                    } else {
                        channelLinkCore.stopSpeaking();
                        Toast.makeText(getActivity(), getString(R.string.str_channel_andmin_cannot_speak), Toast.LENGTH_SHORT).show();
                        applySpeakState(MicSpeakUIState.admindCloseCtrlMic);
                    }
                }

                refreshMicState();
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisOpen(ChannelInfo info) {
        refreshMicState();
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateisColse(ChannelInfo info) {
        refreshMicState();
    }


    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelCurrentLoginRolers(ChannelInfo channelInfo, ChannelLoginUserPowerInfo info, boolean isChanged) {
        refreshMicState();
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicaddMicOperaFailed(ChannelInfo info, int reason, int type) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "channelMicAddMicOperaFailed");
        }
        // The toast needs an active fragment, but both button states are recomputed whether or not
        // it is shown.
        if (isFragmentActive()) {
            Toast.makeText(getActivity(), "加入麦序失败", Toast.LENGTH_SHORT).show();
        }

        refreshMicState();
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState from, IConnectivityCore.ConnectivityState to) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onConnectivityChange " + from + " " + to);
        }
        // Reacts only to the step from some network state into NetworkUnavailable, and only when
        // no link is running. Regaining the network does not refresh here.
        if (from != IConnectivityCore.ConnectivityState.NetworkUnavailable && to == IConnectivityCore.ConnectivityState.NetworkUnavailable&&!ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiing()) {
            refreshMicState();
        }
    }

    /**
     * Set only when setupOpenMicOrder finds the user eligible and stays null otherwise. That is
     * why channelMicStateDisable checks it before use.
     */
    protected View openMicOrderLayout;
    protected TextView openMicOrderText;

    /**
     * 初始化开关麦序按钮的显示和逻辑
     */
    private void setupOpenMicOrder() {
        Logger2.info(TAG, " channelVPManager  isLogined()  = " + LoginUtil.isLogined() + " channelCore.isChannelOW() = " + channelLinkCore.isChannelOW() + " channelCore.isChannelVP() = " + channelLinkCore.isChannelVP());
        // The toggle shows only outside restricted mode, for logged-in users whose channel core
        // reports VP or OW. Its text names the next action: open when the queue is disabled, close
        // otherwise.
        if ((!UiUtils.isRestrictedMode()) && (LoginUtil.isLogined() && channelLinkCore != null &&
                (channelLinkCore.isChannelVP() || channelLinkCore.isChannelOW()))) {
            openMicOrderLayout = rootView.findViewById(R.id.open_mic_order_layout);
            openMicOrderLayout.setVisibility(View.VISIBLE);
            openMicOrderText = (TextView) rootView.findViewById(R.id.open_mic_order);

            if (ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().isDisableMic) {
                openMicOrderText.setText(R.string.open_mic_order);
            } else {
                openMicOrderText.setText(R.string.close_mic_order);
            }
            // The click reports the statistic event for the current direction and asks the core to
            // flip the disabled flag. The text is not changed here; channelMicStateDisable updates
            // it once the core reports the change.
            openMicOrderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().isDisableMic) {
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51306", "0002");
                    } else {
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51306", "0005");
                    }
                    ICoreManagerBase.getCore(IChannelLinkCore.class).setMicQueueDisabled(!ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().isDisableMic);
                }
            });
        }
    }

    /**
     * Falls back to MicQueue_Mode when the channel info or its mode is null, so a missing info
     * counts as queue mode in every check that uses this.
     */
    private ChannelInfo.ChannelMode getChannelMode() {
        ChannelInfo.ChannelMode channelMode = ChannelInfo.ChannelMode.MicQueue_Mode;
        if ((channelLinkCore.getCurrentChannelInfo() != null &&
                channelLinkCore.getCurrentChannelInfo().channelMode != null)) {
            channelMode = channelLinkCore.getCurrentChannelInfo().channelMode;
        }
        return channelMode;
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onInviteeLianMaiStateChanged(int fromType, long srcId, long sbjId, long opUid) {
        Logger2.info(TAG, "onInviteeLianMaiStateChanged " + " state =" + fromType + " uid =" + srcId + " tcid =" + sbjId + " scid =" + opUid);
        // Any change in the invitee link state may move the center button between the lianmai
        // states and the others.
        refreshMicState();
    }

    /**
     * 刷新说话和操作状态
     */
    private void refreshMicState() {
        // Speak state first, then operate state. Both read the same cores, and neither reads the
        // other's result.
        updateSpeakState();
        updateOperateState();
    }

    /**
     * 更新说话状态
     *
     * */
    private void updateSpeakState(){
        // Picks the center state only when the channel is in MicQueue_Mode, the user is in the
        // channel and its type is not NULL_TYPE. Otherwise nothing is applied and the last drawn
        // state stays. Users who are not logged in get noLogin. Queued and unqueued users then go
        // down separate branches.
        if ((getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode)
                && (channelLinkCore.getChannelState()== ChannelState.In_Channel)
                && (channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.NULL_TYPE)) {
            if (isUserLogined()) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "showSpeakMic  micQueue: " + ICoreManagerBase.getChannelLinkCore().getMicQueue());
                }
                // Branch for a user who is not in the channel queue, where a null queue counts as
                // not queued. Such a user can only grab the mic or see why they can't.
                if ((channelLinkCore.getMicQueue() == null) || (!ICoreManagerBase.getChannelLinkCore().getMicQueue().contains(
                        LoginUtil.getUid()))) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(TAG, "onMicQueue not channelCore.getCurrentChannelInfo().isDisableMic = " + channelLinkCore.getCurrentChannelInfo().isDisableMic);
                    }
                    if (micOrderAdapter != null) {
                        // A guest in a guest-limited channel that does not let guests join the
                        // queue gets the third adapter flag.
                        if ((channelLinkCore.getCurrentChannelInfo().isGuestLimited && !channelLinkCore.getCurrentChannelInfo().guestJoinMaixu) && channelLinkCore.getCurrentUserPowerInfo().isChannelGuest(this.currentTopSid, this.currentSubSid)) {
                            if (micOrderAdapter != null && pullRefreshListView != null) {
                                micOrderAdapter.updateHeadControlFlags(false, false, true);
                            }
                        }
                    }
                    // A disabled queue overrides everything else for users outside the queue and
                    // shows admindCloseCtrlMic.
                    if (channelLinkCore.getCurrentChannelInfo().isDisableMic) {
                        applySpeakState(MicSpeakUIState.admindCloseCtrlMic);
                        if (micOrderAdapter != null) {
                            micOrderAdapter.updateHeadControlFlags(true, false, false);

                        }
                    } else {
                        if (channelLinkCore.getCurrentChannelInfo().isControlMic && !channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid)
                                && micOrderAdapter != null) {
                            micOrderAdapter.updateHeadControlFlags(false, true, false);
                        }
                        // Guests that the channel keeps out of the queue, and any user in
                        // restricted mode, get the disabled guestrobSpeaking button. Everyone else
                        // gets robSpeaking, which joins the queue on tap.
                        if (channelLinkCore.getCurrentUserPowerInfo().isChannelGuest(this.currentTopSid, this.currentSubSid) && (channelLinkCore.getCurrentChannelInfo().isGuestLimited && !channelLinkCore.getCurrentChannelInfo().guestJoinMaixu)) {
                            if (!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug(TAG, "onMicQueue not MicSpeakUIState.guestrobSpeaking");
                            }
                            applySpeakState(MicSpeakUIState.guestrobSpeaking);
                        } else {
                            if (UiUtils.isRestrictedMode()) {
                                applySpeakState(MicSpeakUIState.guestrobSpeaking);
                            } else {
                                if (!Logger2.isLogLevelAboveDebug()) {
                                    Logger2.debug(TAG, "onMicQueue not MicSpeakUIState.robSpeaking");
                                }
                                applySpeakState(MicSpeakUIState.robSpeaking);
                            }
                        }
                    }

                } else {
                    // From here the user is in the queue. Control-mic mode locks non-admins into
                    // adminCtrlMic before any other check.
                    if (channelLinkCore.getCurrentChannelInfo().isControlMic && !channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid)) {
                        applySpeakState(MicSpeakUIState.adminCtrlMic);
                        if (micOrderAdapter != null) {
                            micOrderAdapter.updateHeadControlFlags(false, true, false);
                        }
                    } else {
                        if (channelLinkCore.getCurrentChannelInfo().isDisableMic && micOrderAdapter != null) {
                            micOrderAdapter.updateHeadControlFlags(true, false, false);
                        }
                        // Link states take priority over the live and speak states: 1 shows
                        // lianmaiinviting and 2 shows lianmaicancel.
                        if (getLianMaiState() == 1) {//连麦状态
                            applySpeakState(MicSpeakUIState.lianmaiinviting);
                        } else if(getLianMaiState() == 2){
                            applySpeakState(MicSpeakUIState.lianmaicancel);
                        } else {
                            anchorAuthInfo = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).getAnchorLunMaiAuthInfo(LoginUtil.getUid(), channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid);
                            // && binds tighter than ||, so this reads (auth usable && self on
                            // first mic && mobile living) || mobile living, which is true whenever
                            // mobile live is on. For example, a null auth with mobile live on
                            // still gives liveing.
                            if((anchorAuthInfo != null) && anchorAuthInfo.anchorLunMaiAuthAvailable()
                                    && (channelLinkCore.getFirstMicUid() == LoginUtil.getUid()) && ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()
                                    || ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()){//正在手机直播则显示直播中
                                applySpeakState(MicSpeakUIState.liveing);
                            } else if (isUserLogined() && (channelLinkCore.getMultiMicList().size() > 0) && (channelLinkCore.getMultiMicList().indexOfKey(LoginUtil.getUid()) >= 0) && !channelLinkCore.isSpeaking()) {
                                applySpeakState(MicSpeakUIState.clickSpeaking);
                            } else if (isUserLogined() && (channelLinkCore.getMultiMicList().size() > 0) && (channelLinkCore.getMultiMicList().indexOfKey(LoginUtil.getUid()) >= 0) && channelLinkCore.isSpeaking()) {
                                applySpeakState(MicSpeakUIState.speaking);
                            } else {
                                // With usable auth, being on first mic gives startLiveing.
                                // Otherwise a non-admin gets waitLiveing, and an admin falls
                                // through to the speak checks.
                                if((anchorAuthInfo != null) && anchorAuthInfo.anchorLunMaiAuthAvailable()
                                        && (channelLinkCore.getFirstMicUid() == LoginUtil.getUid())){//有主播权限且自己在首麦
                                    applySpeakState(MicSpeakUIState.startLiveing);
                                } else if((anchorAuthInfo != null) && anchorAuthInfo.anchorLunMaiAuthAvailable() && !channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid)){//有主播权限并且不是管理员
                                    applySpeakState(MicSpeakUIState.waitLiveing);
                                } else if (((channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid)) && channelLinkCore.getCurrentUserPowerInfo().isFreeVoice
                                        || (channelLinkCore.getMultiMicList().indexOfKey(
                                        LoginUtil.getUid()) >= 0) || (channelLinkCore.getFirstMicUid() == LoginUtil.getUid())
                                ) && channelLinkCore.isSpeaking()) {
                                    applySpeakState(MicSpeakUIState.speaking);
                                } else if ((!channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid) && (channelLinkCore.getMultiMicList().indexOfKey(LoginUtil.getUid()) < 0) && (channelLinkCore.getFirstMicUid() != LoginUtil.getUid()))
                                        || channelLinkCore.isSpeaking()) {
                                    if (channelLinkCore.getFirstMicUid() != LoginUtil.getUid()) {
                                        applySpeakState(MicSpeakUIState.waitSpeaking);
                                    }
                                } else if ((channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid)
                                        && (!channelLinkCore.getCurrentUserPowerInfo().isFreeVoice)) && (channelLinkCore.getFirstMicUid() != LoginUtil.getUid())) {
                                    applySpeakState(MicSpeakUIState.waitSpeaking);
                                } else {
                                    applySpeakState(MicSpeakUIState.clickSpeaking);
                                }
                            }
                        }
                    }
                }
            } else {
                Logger2.info(TAG, "onMicQueue not noLogin");
                applySpeakState(MicSpeakUIState.noLogin);
            }
        }
    }

    /**
     * 子类实现，确定是否正在连麦
     *
     * @return 获取连麦状态
     */
    protected int getLianMaiState() {
        // Returns 2 while the link core reports linking and 0 otherwise. The base never returns 1,
        // the value updateSpeakState maps to lianmaiinviting, so only an override can produce that
        // state.
        return ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiing() ? 2 : 0;
    }

    /**
     * 更新操作状态
     */
    private void updateOperateState() {
        if (!(UiUtils.isRestrictedMode())
                && (getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode)
                && (channelLinkCore.getChannelState()== ChannelState.In_Channel)
                && (channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.NULL_TYPE)) {
            if (isUserLogined()) {
                if (ICoreManagerBase.getChannelLinkCore().getMicQueue().contains(LoginUtil.getUid())) {
                    if(channelLinkCore.getMicListenMode()==0){
                        applyOperateState(MicOperteUIState.downMic);
                    } else {
                        applyOperateState(MicOperteUIState.noLintenerMic);
                    }
                } else if (channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid)
                        && channelLinkCore.isSpeaking() && !ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
                    if (channelLinkCore.getCurrentUserPowerInfo().isFreeVoice) {
                        applyOperateState(MicOperteUIState.huanmaSpeaking);
                    } else {
                        applyOperateState(MicOperteUIState.noMic);
                    }
                } else if (channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid) &&
                        !channelLinkCore.isSpeaking() && !ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
                    if (channelLinkCore.getCurrentUserPowerInfo().isFreeVoice) {
                        applyOperateState(MicOperteUIState.huanmaRobSpeaking);
                    } else {
                        applyOperateState(MicOperteUIState.noMic);
                    }
                } else {
                    applyOperateState(MicOperteUIState.noMic);
                }
            } else {
                applyOperateState(MicOperteUIState.noLogin);
            }
        } else if (UiUtils.isRestrictedMode()) {
            if (isUserLogined()) {
                applyOperateState(MicOperteUIState.noMic);
            } else {
                applyOperateState(MicOperteUIState.noLogin);
            }
        }
    }

    /**
     * Handles taps on the right-side button by the stored operate state. Logged-out users get the
     * login prompt before the switch is reached.
     */
    private View.OnClickListener huanmaClickListener = new View.OnClickListener() {
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void onClick(View v) {
            if (!isLogined()) {
                showLoginRequired();
            } else {
                switch (operateState) {
                    // Shows the login dialog only if LoginUtil also reports the user as logged
                    // out, and only when the fragment API is registered.
                    case noLogin:
                        if (!LoginUtil.isLogined()) {
                            if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(AbstractMicOrderComponent.this.getActivity(), "请先登录");
                            }
                        }
                        break;
                    // Leaving the queue needs a confirmation while a link is running or mobile
                    // live is on; otherwise it leaves at once. The statistic event is reported
                    // before any dialog, so it counts taps and not completed leaves.
                    case downMic:
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0005");
                        if(ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiing()){
                            final DialogLinkManager confirmDialog=new DialogLinkManager(getContext());
                            confirmDialog.showOkCancelDialog(getContext().getString(R.string.lianmai_cancel_msg), "结束连麦", "取消",
                                    true, false,
                                    new DialogLinkManager.OkCancelDialogListener() {
                                        @Override
                                        public void onOk() {
                                            // The link is stopped before leaving the queue. The
                                            // anchor statistic is reported only when the fetched
                                            // auth is usable.
                                            stopLianMai();
                                            anchorAuthInfo = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).getAnchorLunMaiAuthInfo(LoginUtil.getUid(), channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid);
                                            //有主播权限时上报统计
                                            if (anchorAuthInfo != null && anchorAuthInfo.anchorLunMaiAuthAvailable()){
                                                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51003","0006");
                                            }
                                            channelLinkCore.leaveMicQueue();
                                        }
                                        @Override
                                        public void onCancel() {
                                            confirmDialog.dismissDialog();
                                        }
                                    });
                        }else{
                            //正在手机直播就下麦并结束直播
                            if(ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()){
                                DialogLinkManager dialogLinkManager = new DialogLinkManager(AbstractMicOrderComponent.this.getActivity());
                                // The confirmation warns that leaving first mic ends the live
                                // stream. On Ok it leaves the queue and then posts
                                // notifyAnchorMobileLiveMic to IMicClient through the handler
                                // core. Cancel does nothing.
                                dialogLinkManager.showOkCancelDialog("你当前正在首麦，下麦后将会中断直播，确定下麦吗？", "下麦", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                                    @Override
                                    public void onOk() {
                                        anchorAuthInfo = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).getAnchorLunMaiAuthInfo(LoginUtil.getUid(), channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid);
                                        //有主播权限时上报统计
                                        if (anchorAuthInfo != null && anchorAuthInfo.anchorLunMaiAuthAvailable()){
                                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51003","0006");
                                        }
                                        channelLinkCore.leaveMicQueue();
                                        ICoreManagerBase.getCore(IHandlerCore.class).sendMessage(IMicClient.class, "notifyAnchorMobileLiveMic");
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            } else {
                                channelLinkCore.leaveMicQueue();
                            }
                        }
                        break;
                    // Starting to speak as an admin checks, in order, the record-audio permission,
                    // the channel-police ban and then the one-time warning. The warning applies in
                    // queue mode to an admin who is not in a non-empty queue. Any other case
                    // starts speaking at once.
                    case huanmaRobSpeaking: /* 管理员 抢麦发言 */
                        if (!MobilePhoneAccessUtils.hasRecordAudioPermission(getActivity())) {
                            CustomToast.show(getActivity(), getResources().getString(R.string.str_perssion_tip), Gravity.BOTTOM, 0,
                                    DensityUtils.dip2px(getActivity(), 50f), true);
                        } else if (channelLinkCore.isForbiddenByChannelPolice()) {
                            CustomToast.show(getActivity(), getResources().getString(R.string.str_forbid_send_with_userInfo_channelPolice), Gravity.BOTTOM, 0,
                                    DensityUtils.dip2px(getActivity(), 50f), true);
                        } else if(getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode && !speakWarningShown && channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid) && (channelLinkCore.getMicQueue() == null||channelLinkCore.getMicQueue().size()==0||!channelLinkCore.getMicQueue().contains(LoginUtil.getUid()))){
                            DialogLinkManager dialogLinkManager = new DialogLinkManager(getActivity());
                            String warningText="你当前不在麦序\n直接发言会造成卡麦，请谨慎使用";

                            // The whole text is black and centered. Characters 0 to 7 are the
                            // first line, up to the '\n' at index 7, and use the larger dimen. The
                            // rest uses the smaller one. Editing warningText means editing these
                            // offsets too.
                            SpannableString sp = new SpannableString(warningText);

                            sp.setSpan(new ForegroundColorSpan(Color.BLACK),0,sp.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(com.garvato.liveapi.R.dimen.long_text_button_fnt), false),
                                    0, 7,  Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            sp.setSpan(
                                    new AbsoluteSizeSpan(getContext().getResources()
                                            .getDimensionPixelSize(com.garvato.liveapi.R.dimen.short_text_navigation_fnt), false),
                                    7, sp.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),0,sp.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // If the fragment is not active no dialog appears, nothing starts, and
                            // speakWarningShown stays false, so the next tap warns again.
                            if(isFragmentActive()){
                                dialogLinkManager.showOkCancelColorDialog(sp, "继续发言", getResources().getColor(com.garvato.liveapi.R.color.dialog_styles_right_text_color), "暂不发言",0xff000000,false,false,new DialogLinkManager.OkCancelDialogListener() {
                                    @Override
                                    public void onOk() {//确认后不再提示
                                        // Both Ok and Cancel set the flag, but only Ok starts
                                        // speaking.
                                        speakWarningShown = true;
                                        channelLinkCore.startSpeaking();
                                    }

                                    @Override
                                    public void onCancel() {
                                        speakWarningShown = true;
                                    }
                                });
                            }
                        } else {
                            channelLinkCore.startSpeaking();
                        }
                        break;
                    case huanmaSpeaking: {/* 管理员 停止发言 */
                        // Stops an admin's free speaking; the next refreshMicState draws the
                        // button again.
                        channelLinkCore.stopSpeaking();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    //中间发言按钮点击
    private View.OnClickListener centerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLogined()) {
                showLoginRequired();
            } else {
                // States not listed below fall to default. Most of them are drawn with the center
                // layout disabled by applySpeakState, so their taps normally never arrive.
                switch (speakState) {
                    case noLogin:
                        if (!LoginUtil.isLogined()) {
                            if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(AbstractMicOrderComponent.this.getActivity(), "请先登录");
                            }
                        }
                        break;
                    case robSpeaking:        //抢麦发言
                        // A user banned by the channel police gets a toast. Otherwise the user
                        // joins the queue, and the anchor event is reported only with usable auth,
                        // before the general join event.
                        if (channelLinkCore.isForbiddenByChannelPolice()) {
                            CustomToast.show(getActivity(), getResources().getString(R.string.str_forbid_joinmic_with_userInfo_channelPolice), Gravity.BOTTOM, 0,
                                    DensityUtils.dip2px(getActivity(), 50f), true);
                        } else {
                            channelLinkCore.joinMicQueue();
                            anchorAuthInfo = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).getAnchorLunMaiAuthInfo(LoginUtil.getUid(), channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid);
                            if (anchorAuthInfo != null && anchorAuthInfo.anchorLunMaiAuthAvailable()){
                                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51003","0004");
                            }
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0002");
                        }
                        break;
                    // Any tap while speaking stops speaking; there is no confirmation.
                    case speaking:        //停止发言
                        channelLinkCore.stopSpeaking();
                        break;
                    case clickSpeaking:    //点击发言
                        // Three refusals are checked in order: voice disabled for a non-admin, no
                        // record-audio permission, and the channel-police ban. Only when all pass
                        // does speaking start, with the anchor event reported when auth is usable.
                        if (channelLinkCore.getCurrentUserPowerInfo().disableVoice && !channelLinkCore.getCurrentUserPowerInfo().isChannelAdmin(
                                channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid)) {
                            // 您已经被禁言，无法发言
                            CustomToast.show(getActivity(), getString(R.string.str_channel_andmin_cannot_speak), Gravity.BOTTOM, 0,
                                    DensityUtils.dip2px(getActivity(), 50f), true);

                        } else if (!MobilePhoneAccessUtils.hasRecordAudioPermission(getActivity())) {
                            CustomToast.show(getActivity(), getResources().getString(R.string.str_perssion_tip), Gravity.BOTTOM, 0,
                                    DensityUtils.dip2px(getActivity(), 50f), true);
                        } else if (channelLinkCore.isForbiddenByChannelPolice()) {
                            CustomToast.show(getActivity(), getResources().getString(R.string.str_forbid_send_with_userInfo_channelPolice), Gravity.BOTTOM, 0,
                                    DensityUtils.dip2px(getActivity(), 50f), true);
                        } else {
                            channelLinkCore.startSpeaking();
                            anchorAuthInfo = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).getAnchorLunMaiAuthInfo(LoginUtil.getUid(), channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid);
                            if (anchorAuthInfo != null && anchorAuthInfo.anchorLunMaiAuthAvailable()){
                                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51003","0005");
                            }
                        }
                        break;
                    case startLiveing:     //开始直播状态
                        // Fetches the auth again instead of trusting the field, and opens the
                        // anchor auth page with the current sids and the auth's ctype. If the auth
                        // is not usable the tap does nothing.
                        AnchorLunMaiAuthInfo anchorLunMaiAuth = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).getAnchorLunMaiAuthInfo(LoginUtil.getUid(), channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid);
                        Logger2.info(TAG, "startLiveing   anchorLunMaiAuth. =" + anchorLunMaiAuth);
                        if ((anchorLunMaiAuth != null) && anchorLunMaiAuth.anchorLunMaiAuthAvailable() && channelLinkCore != null) {
                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).showAnchorAuthJianqian(getActivity(), null, null, null, null, null, false,
                                    channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid, anchorLunMaiAuth.ctype);
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51003", "0009");
                        }
                        break;
                    case lianmaicancel:       //结束连麦状态
                        // The statistic event for the tap is sent before the dialog opens. Ok
                        // sends a second event only during mobile live and then ends the link.
                        // Cancel only closes the dialog.
                        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51306","0007");
                        } else {
                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51017","0008");
                        }
                        final DialogLinkManager cancelDialog=new DialogLinkManager(getContext());
                        cancelDialog.showOkCancelDialog(getContext().getString(R.string.lianmai_cancel_msg), "结束连麦", "取消",
                                true, true,
                                new DialogLinkManager.OkCancelDialogListener() {
                                    @Override
                                    public void onOk() {
                                        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
                                            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"51306","0008");
                                        }
                                        stopLianMai();
                                    }
                                    @Override
                                    public void onCancel() {
                                        cancelDialog.dismissDialog();
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Row callbacks from the adapter. Follow and unfollow both need two login checks and a valid
     * row before they call the subscribe core. onMoreClick does nothing here.
     */
    private MicOrderAdapter.MicListener micItemListener = new MicOrderAdapter.MicListener() {

        @Override
        public void onFollowLoading(int position, String txt, int loadState) {
            // showLoginRequired returns true when logged in. isUserLogined is then checked on its
            // own, and a failure there shows a different login prompt.
            if (AbstractMicOrderComponent.this.showLoginRequired()) {
                if (!isFragmentActive()) {
                    return;
                }
                if (!isUserLogined()) {
                    if (CoreApiManager.getInstance() != null&&CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(AbstractMicOrderComponent.this.getActivity(), "登录后才能使用该功能");
                    }
                    return;
                }
                // Non-MicTopInfo rows pass the row filter. MicTopInfo rows pass only if their uid
                // is neither -1 nor -2, and all rows need a uid above 0. For example, a MicTopInfo
                // row with uid -2 is ignored.
                selectedMicInfo = micOrderAdapter.getAudienceInfo(position);
                if (selectedMicInfo != null && (!(selectedMicInfo instanceof MicTopInfo) ||
                        (selectedMicInfo.uid != -2L && selectedMicInfo.uid != -1L))
                        && selectedMicInfo.uid > 0) {
                    // Remembering the uid lets onSubscribeResult show its toast only for the
                    // result of this tap.
                    currentFollowUid = selectedMicInfo.uid;
                    followAnchor(currentFollowUid);
                    Logger2.info("MicFollow", "onItemClickListener -> micInfo.uid " + selectedMicInfo.uid + " position  = " + position + " micInfo.isAnchor=  " + selectedMicInfo.isAnchor()
                            + " mListView.getRefreshableView().getHeaderViewsCount() = " + (pullRefreshListView.getRefreshableView() != null ? pullRefreshListView.getRefreshableView().getHeaderViewsCount() : "null"));
                }
            }
        }

        @Override
        public void onUnfollowLoading(int position, String txt, int loadState) {
            if (AbstractMicOrderComponent.this.showLoginRequired()) {
                if (!isFragmentActive()) {
                    return;
                }
                if (!isUserLogined()) {
                    if (CoreApiManager.getInstance() != null&&CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(AbstractMicOrderComponent.this.getActivity(), "登录后才能使用该功能");
                    }
                    return;
                }
                // The confirmation dialog reads selectedMicInfo when Ok is pressed, not when the
                // row was tapped, and the uid > 0 check is made there as well.
                selectedMicInfo = micOrderAdapter.getAudienceInfo(position);
                if (selectedMicInfo != null && (!(selectedMicInfo instanceof MicTopInfo) ||
                        (selectedMicInfo.uid != -2L && selectedMicInfo.uid != -1L))) {
                    DialogLinkManager manager = new DialogLinkManager(getActivity());
                    manager.showOkCancelDialog("确定不再关注吗?", "不再关注", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                        @Override
                        public void onOk() {
                            try {
                                if (selectedMicInfo != null && selectedMicInfo.uid > 0) {
                                    currentFollowUid = selectedMicInfo.uid;
                                    unfollowAnchor(currentFollowUid);
                                    Logger2.info("MicUnfollow", "onItemClickListener -> micInfo.uid " + selectedMicInfo.uid + " position  = " + position + " micInfo.isAnchor=  " + selectedMicInfo.isAnchor());
                                }
                            } catch (Throwable e) {
                                // Any error while unfollowing is logged and goes no further.
                                Logger2.error(TAG, e);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        }

        @Override
        public void onMoreClick(int position, MicTopInfo micTopInfo) {

        }

        @Override
        public boolean isLandscape() {
            return isLandscape;
        }
    };

    /**
     * Stores the state only while the fragment is active; a call made while inactive is lost. The
     * state is stored before the view check, so huanmaClickListener can act on a state that was
     * never drawn. Each case sets visibility, text and style, and rebinds the listener where a tap
     * should work.
     */
    private void applyOperateState(MicOperteUIState state) {
        if ((!isFragmentActive())) {
            return;
        }
        operateState = state;
        if (rightMicText == null) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "layout_right_mic is null");

            }
            return;
        }
        switch (state) {
            case huanmaRobSpeaking: {/* 管理员抢麦发言*/
                huanmaButton.setVisibility(View.VISIBLE);
                rightMicText.setVisibility(View.GONE);
                huanmaPic.setVisibility(View.VISIBLE);
                huanmaPic.setImageResource(R.drawable.huanma_mic);
                huanmaButton.setOnClickListener(huanmaClickListener);
            }
            break;
            case huanmaSpeaking: {/* 管理员停止发言 */
                huanmaButton.setVisibility(View.VISIBLE);
                rightMicText.setVisibility(View.VISIBLE);
                huanmaPic.setVisibility(View.VISIBLE);
                rightMicText.setText("点击闭麦");
                rightMicText.setTextColor(0xff4eb406);
                rightMicText.setTextSize(10);
                // A new copy of the animation is loaded from resources and started on every call
                // in this state.
                final AnimationDrawable micPics = (AnimationDrawable) getResources().getDrawable(R.drawable.mic_speak_anim);
                if (micPics != null) {
                    huanmaPic.setImageDrawable(micPics);
                    micPics.start();
                }
                huanmaButton.setOnClickListener(huanmaClickListener);
            }
            break;
            case downMic: {/* 下麦*/
                huanmaButton.setVisibility(View.VISIBLE);
                rightMicText.setText("下麦");
                rightMicText.setTextColor(0xff333333);
                rightMicText.setTextSize(13);
                rightMicText.setVisibility(View.VISIBLE);
                huanmaPic.setVisibility(View.GONE);
                huanmaButton.setOnClickListener(huanmaClickListener);
            }
            break;
            case noLintenerMic:/*队列中听麦序*/
                huanmaButton.setVisibility(View.VISIBLE);
                rightMicText.setText("下麦");
                rightMicText.setTextColor(0x42000000);
                rightMicText.setTextSize(13);
                rightMicText.setVisibility(View.VISIBLE);
                huanmaPic.setVisibility(View.GONE);
                // Shows the leave text in a faded color with no listener, so tapping it does
                // nothing until another state binds the listener again.
                huanmaButton.setOnClickListener(null);
                break;
            // noMic and noLogin draw the same thing: the whole right button is hidden and its text
            // is cleared.
            case noMic: {/* 不能上下麦*/
                huanmaButton.setVisibility(View.GONE);
                rightMicText.setText("");
                rightMicText.setBackgroundColor(0xF2FFFFFF);
                rightMicText.setVisibility(View.GONE);
                huanmaPic.setVisibility(View.GONE);
            }
            break;
            case noLogin: {/* 没有登录，不能上下麦*/
                huanmaButton.setVisibility(View.GONE);
                rightMicText.setText("");
                rightMicText.setBackgroundColor(0xF2FFFFFF);
                rightMicText.setVisibility(View.GONE);
                huanmaPic.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Takes a usable anchor auth for a logged-in user only when the channel queue is non-empty,
     * stores it and recomputes both states. Results that are not usable, and results that arrive
     * while the queue is empty or null, change nothing.
     */
    @CoreEvent(coreClientClass = AnchorLunMaiAuthClient.class)
    public void onAnchorLunMaiAuth(boolean result, AnchorLunMaiAuthInfo anchorLunMaiAuthInfo, boolean requestAnchor) {

        if (LoginUtil.isLogined()){
            if (anchorLunMaiAuthInfo != null && anchorLunMaiAuthInfo.anchorLunMaiAuthAvailable()){
                if (ICoreManagerBase.getChannelLinkCore().getMicQueue() == null ||
                        ICoreManagerBase.getChannelLinkCore().getMicQueue().size() <= 0){
                    return;
                }
                anchorAuthInfo = anchorLunMaiAuthInfo;
                refreshMicState();
            }
        }

    }

    /**
     * Same pattern as applyOperateState: a call made while inactive is lost, and the state is
     * stored even when the views are not bound yet. Enabled states use the selectable background.
     * Disabled states use the normal background so that taps never reach centerClickListener.
     */
    private void applySpeakState(MicSpeakUIState state) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "setMicSpeakState  state : " + state);
        }
        if ((!isFragmentActive())) {
            return;
        }
        speakState = state;
        if ((centerLayout == null) || (micText == null)) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "layout_center is null or tv_mic is null");
            }
            return;
        }
        switch (state) {
            case noLogin: /* 没有登录 */
            {
                // Enabled even though logged out, so a tap reaches the login prompt.
                centerLayout.setEnabled(true);
                micIcon.setVisibility(View.GONE);
                micText.setText("抢麦");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color));
                centerLayout.setBackgroundResource(R.drawable.get_mic_speak_bg_selector);
            }
            break;
            case guestrobSpeaking: /* 访客抢麦发言*/
            {
                centerLayout.setEnabled(false);
                micIcon.setVisibility(View.GONE);
                micText.setText("抢麦");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color1));
                centerLayout.setBackgroundResource(R.drawable.mic_no_speak_bg_normal);
            }
            break;
            case robSpeaking: /* 抢麦发言*/
            {
                centerLayout.setEnabled(true);
                micIcon.setVisibility(View.GONE);
                micText.setText("抢麦");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color));
                centerLayout.setBackgroundResource(R.drawable.get_mic_speak_bg_selector);
            }
            break;
            case waitSpeaking:  /* 等待发言 */
            {
                centerLayout.setEnabled(false);
                micIcon.setVisibility(View.VISIBLE);
                micIcon.setImageResource(R.drawable.mic_un_speaking);
                micText.setText("等待发言");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color1));
                centerLayout.setBackgroundResource(R.drawable.mic_no_speak_bg_normal);
            }
            break;
            case clickSpeaking:  /* 点击发言 */
            {
                centerLayout.setEnabled(true);
                micIcon.setVisibility(View.VISIBLE);
                micIcon.setImageResource(R.drawable.mic_un_speaking);
                micText.setText("点击发言");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color));
                centerLayout.setBackgroundResource(R.drawable.get_mic_speak_bg_selector);
            }
            break;
            case speaking:  /* 正在发言 */
            {
                centerLayout.setEnabled(true);
                micText.setText("正在发言");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color2));
                // A new copy of the speaking animation is loaded and started each time this state
                // is drawn.
                final AnimationDrawable micPics = (AnimationDrawable) getResources().getDrawable(R.drawable.common_mic_speak_anim);
                micIcon.setVisibility(View.VISIBLE);
                if (micPics != null) {
                    micIcon.setImageDrawable(micPics);
                    micPics.start();
                }
                centerLayout.setBackgroundResource(R.drawable.mic_speaking_bg_selector);
            }
            break;
            case adminCtrlMic: { /* 管理员控麦 */
                centerLayout.setEnabled(false);
                micText.setText("管理员控麦");
                micIcon.setVisibility(View.VISIBLE);
                micIcon.setImageResource(R.drawable.mic_un_speaking);
                micText.setTextColor(getResources().getColor(R.color.mic_text_color1));
                centerLayout.setBackgroundResource(R.drawable.mic_no_speak_bg_normal);
            }
            break;
            case admindCloseCtrlMic: { /* 已禁麦 */
                centerLayout.setEnabled(false);
                centerLayout.setBackgroundResource(R.drawable.mic_no_speak_bg_normal);
                micIcon.setVisibility(View.GONE);
                micText.setText("已禁麦");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color1));
            }
            break;
            case startLiveing: {/* 开始直播 */
                centerLayout.setEnabled(true);
                micIcon.setVisibility(View.GONE);
                micText.setText("开始直播");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color));
                centerLayout.setBackgroundResource(R.drawable.get_mic_speak_bg_selector);
            }
            break;
            case waitLiveing:{//可以连麦主播等待直播
                centerLayout.setEnabled(false);
                micIcon.setVisibility(View.GONE);
                micText.setText("等待直播");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color1));
                centerLayout.setBackgroundResource(R.drawable.mic_no_speak_bg_normal);
            }
            break;
            case liveing:{//正在直播
                centerLayout.setEnabled(false);
                micIcon.setVisibility(View.GONE);
                micText.setText("直播中");
                micText.setTextColor(getResources().getColor(R.color.mic_text_color1));
                centerLayout.setBackgroundResource(R.drawable.mic_no_speak_bg_normal);
            }
            break;
            case lianmaiinviting:{//连麦邀请中

                centerLayout.setEnabled(false);
                micIcon.setVisibility(View.GONE);
                micText.setText(R.string.str_multi_mic_inviting);
                micText.setTextColor(getResources().getColor(R.color.mic_text_color1));
                // Color.TRANSPARENT is 0, and a resource id of 0 removes the background.
                centerLayout.setBackgroundResource(Color.TRANSPARENT);

            }
            break;
            case lianmaicancel:{//可结束连麦

                centerLayout.setEnabled(true);
                micIcon.setVisibility(View.GONE);
                micText.setText(R.string.str_multi_mic_cancel);
                micText.setTextColor(getResources().getColor(R.color.mic_text_color2));
                centerLayout.setBackgroundResource(R.drawable.micqueue_lianmai_cancel);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Uses the live channel mode, where null info counts as queue mode. It is called at view
     * creation and on every accepted channel info update.
     */
    private void updateBottomVisibility() {
        ChannelInfo.ChannelMode channelMode = getChannelMode();
        if (channelMode == ChannelInfo.ChannelMode.MicQueue_Mode) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the uids into those whose follow state the subscribe core already knows and those it
     * doesn't. Known ones go to the adapter at once, and unknown ones are queried in one batch.
     * For example, with uids [1,2,3] where 1 and 3 are cached, the adapter gets {1, 3} and [2] is
     * queried. It does nothing for an empty list or a logged-out user. A repeated uid collapses in
     * the map but is queried twice.
     */
    private synchronized void querySubscribeStatus(List<? extends AudienceInfo> infoList) {
        if (StringUtils.isEmpty(infoList) || !isUserLogined()) {
            return;
        }
        List<Long> uidList = new ArrayList<>();
        Map<Long, Boolean> query = new HashMap<>();

        for (int i = 0; i < infoList.size(); i++) {
            if (CoreFactory.getCore(ISubscribeCore.class).hasSubscribeState(infoList.get(i).uid)) {
                query.put(infoList.get(i).uid, CoreFactory.getCore(ISubscribeCore.class).isSubscribed(infoList.get(i).uid));
            } else {
                uidList.add(infoList.get(i).uid);
            }
        }
        if (!StringUtils.isEmpty(uidList)) {
            //查询关注状态
            ICoreManagerBase.getCore(ISubscribeCore.class).querySubscribeStates(LoginUtil.getUid(), uidList);
        }
        //本地已知的关注状态
        if (!query.isEmpty() && micOrderAdapter != null) {
            micOrderAdapter.updateFollowStatus(query);
        }
    }

    private void followAnchor(long uid) {
        // The statistic event is reported before the login checks, so it counts taps and not
        // completed follows.
        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "0801", "01");
        if (!isLogined()) {
            showLoginRequired();
        } else if (!isUserLogined()) {
            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
        } else {
            // Following is allowed only in Ent, Ent_1931, FRIEND and PK channels. A NULL_TYPE
            // channel gets its own tip, and other types get the generic one.
            if (channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.Ent_Type
                    && channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.Ent_1931_Type
                    && channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.FRIEND
                    && channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.PK) {
                if (channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.NULL_TYPE) {
                    showTipRes(R.string.str_cant_channel_null_type_error);
                } else {
                    showTipRes(R.string.str_cant_follow_channel_type_error);
                }
            } else {
                ISubscribeCore channelFollowCore = CoreFactory.getCore(ISubscribeCore.class);
                channelFollowCore.subscribe(uid);
            }
        }
    }

    private void unfollowAnchor(long uid) {
        if (!isLogined()) {
            showLoginRequired();
        } else if (!isUserLogined()) {
            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
        } else {
            // Same channel-type rule as followAnchor, without a statistic event.
            if (channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.Ent_Type
                    && channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.Ent_1931_Type
                    && channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.FRIEND
                    && channelLinkCore.getCurrentChannelInfo().channelType != ChannelInfo.ChannelType.PK) {
                if (channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.NULL_TYPE) {
                    showTipRes(R.string.str_cant_channel_null_type_error);
                } else {
                    showTipRes(R.string.str_cant_follow_channel_type_error);
                }
            } else {
                ISubscribeCore channelFollowCore = CoreFactory.getCore(ISubscribeCore.class);
                channelFollowCore.unSubscribe(uid);
            }
        }
    }

    @CoreEvent(coreClientClass = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long uid, Map<Long, Boolean> AnchorAnchorList) {
        // Applies batch follow results only for the current user's own query. A detached fragment
        // ignores them, and the adapter is used without a null check.
        if (getActivity() == null) {
            return;
        }
        if (uid == LoginUtil.getUid()) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onQueryBookAnchorBatchResult  uid:" + uid + " AnchorAnchorList:" + AnchorAnchorList);
            }
            micOrderAdapter.updateFollowStatus(AnchorAnchorList);
        }
    }

    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onSubscribeResult(long uid, boolean success, String msg) {
        Logger2.info(TAG, "onSubscribeResult mCurrentFousUid =" + currentFollowUid + "  uid:" + uid + ",success=" + success);
        if (getActivity() == null) {
            return;
        }
        if (success) {
            micOrderAdapter.markSubscribed(uid);
            if (currentFollowUid == uid && getUserVisibleHint()) {
                showToast("关注成功！");
                ICoreManagerBase.getCore(ISubscribeBroadcastCore.class).broadcastSubscribe(String.valueOf(uid));
            }
            currentFollowUid = 0;
        } else {
            if (currentFollowUid == uid && getUserVisibleHint()) {
                if (!StringUtil.isNullOrEmpty(msg)) {
                    showToast(msg);
                } else {
                    showToast("关注失败！");
                }
            }
            currentFollowUid = 0;
        }
    }

    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onUnSubscribeResult(long anchorUid, boolean success) {
        Logger2.info(TAG, "onSubscribeResult mCurrentFousUid =" + currentFollowUid + "  anchorUid:" + anchorUid + ",success=" + success);
        if (getActivity() == null) {
            return;
        }
        // A missing adapter is treated like a failed unfollow. The failure toast shows only for
        // the pending uid, and the pending uid is cleared either way.
        if (micOrderAdapter == null || !success) {
            if (currentFollowUid == anchorUid && getUserVisibleHint()) {
                showToast("取消关注失败！");
            }
            currentFollowUid = 0;
        } else {
            micOrderAdapter.markUnsubscribed(anchorUid);
            if (currentFollowUid == anchorUid && getUserVisibleHint()) {
                showToast("取消关注成功！");
            }
            currentFollowUid = 0;
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onDisableAllText(long topSid, long subSid, long userId, boolean disableAllText) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onDisableAllText() called,topSid = " + topSid + ",subSid = " + subSid + ", userId = " + userId + ",disable = " + disableAllText);
        }
        // Reads the all-text flag from the current channel info, not from the parameter. The toast
        // and list refresh happen only during mobile live.
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
            if (channelInfo.disableAllText) {
                Toast.makeText(getActivity().getBaseContext(), "主播/管理员禁止了所有用户发言", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getActivity().getBaseContext(), "主播/管理员解除了禁止所有用户发言", Toast.LENGTH_SHORT).show();
            }
            micOrderAdapter.notifyDataSetChanged();

        }

    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onServerRespond(int apiType, long srcId, long sbjId, long opUid, long respData) {
        // Redraws the rows so they pick up link state after any link server response.
        micOrderAdapter.notifyDataSetChanged();
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onCheckLianMaiAuth(long errCode, long errSubCode, long reqNo, long reqType) {
        Logger2.info(TAG, "onCheckLianMaiAuth" + " result = " + errCode + " uid = " + errSubCode + " tcid = " + reqNo + " scid = " + reqType);
        micOrderAdapter.notifyDataSetChanged();
        // Shows the auth-failure banner when errCode is 1 and errSubCode equals the current uid,
        // outside restricted mode; otherwise the banner is hidden. Unlike onViewCreated, this
        // ignores the closed flag. Closing here stores the flag under errSubCode, which equals the
        // current uid on this path.
        if (errCode == 1 && errSubCode == LoginUtil.getUid() && !UiUtils.isRestrictedMode()) {
            authLayout.setVisibility(View.VISIBLE);
            authMsgText.setText(R.string.lianmai_auth_failure);
            authMsgText.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.lianmai_auth_more,0);
            authMsgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLianMaiFailed(AbstractMicOrderComponent.this.getActivity());

                    if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51306", "0003");
                    } else {
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0003");
                    }

                }
            });
            authCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    authLayout.setVisibility(View.GONE);
                    PrefUtil.instance().putBoolean(authFailureCloseKey(errSubCode), true);

                    if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiving()) {
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51306", "0004");
                    } else {
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0004");
                    }

                }
            });
        }else{
            authLayout.setVisibility(View.GONE);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelRolesChange(long userId, AdminInfo info, boolean added) {
        Logger2.info(TAG, " onChannelRolesChange  uid = " + userId + " isUp = " + added + " role = " + info.toString());
        // Reacts only to role changes for the logged-in user. A role value of 230 or more goes
        // through setupOpenMicOrder, which still checks VP or OW itself. Any lower value hides the
        // toggle layout.
        if(LoginUtil.isLogined()&&userId > 0 && userId == LoginUtil.getUid()) {
            if (info != null && info.role >= 230) {
                setupOpenMicOrder();
            } else {
                rootView.findViewById(R.id.open_mic_order_layout).setVisibility(View.GONE);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onForbiddenUserText(long topSid, long subSid, long userId, boolean disable, int channelType, long operatorId) {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(TAG, "onDisableText topSid = " + topSid + "; subSid = " + subSid + "; uid = " + userId + "; disable = " + disable
                    + "; type = " + channelType + " admin = " + operatorId);
        }
        ChannelInfo channelInfo = channelLinkCore.getCurrentChannelInfo();
        // Only for channelType 1 in the current channel, with the panel resumed, visible and not
        // hidden, and only when the current user performed the action. The toast then confirms the
        // result to that user for 1500 ms.
        if (channelType == 1 && topSid == channelInfo.topSid && subSid == channelInfo.subSid
                && isResumed() && getUserVisibleHint() && !isHidden()&&operatorId==LoginUtil.getUid()) {
            if (disable) {
                ToastUtils.showToast(getActivity().getBaseContext(), "Ta已被禁止文字发言", 1500L);
            } else {
                ToastUtils.showToast(getActivity().getBaseContext(), "Ta已被允许文字发言", 1500L);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onGetUserPermRes(ChannelLoginUserPowerInfo info) {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(TAG, "onGetUserPermRes ... ");
        }
        // Power info can change admin, free-voice and voice-disabled status, so both states are
        // recomputed; a null info is ignored.
        if (info != null) {
            if (!Logger2.isLogLevelAboveVerbose()) {
                Logger2.verbose(TAG, "onGetUserPermRes ...disableVoice " + info.isFreeVoice);
            }
            refreshMicState();
        }
    }

    /**
     * True when the user is logged in; otherwise asks the user to log in and returns false.
     */
    protected boolean showLoginRequired() {
        if (isLogined()) {
            return true;
        }
        // The dialog appears only when the fragment API is registered, and the method returns
        // false either way.
        BaseFragmentApi api = CoreApiManager.getInstance().getApi(BaseFragmentApi.class);
        if (api != null) {
            api.showLoginDialogWithText(getActivity(), "请先登录");
        }
        return false;
    }
}
