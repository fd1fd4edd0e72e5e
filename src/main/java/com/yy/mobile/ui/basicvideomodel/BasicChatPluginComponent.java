/*
 * Shows the public chat list of a live or replay channel as a fragment component. onCreate picks a
 * live or replay chat model, builds a PublicChatEventHandler around it, and registers chatCallback
 * so the handler can call back into this component's layout and message methods. The list sizing
 * methods combine screen size captured in onCreate, template layout params looked up by business
 * id, the reported web view width, and live or video state. Each sizing path ends by posting
 * chatListLocationTask, which broadcasts the list's position and size to
 * IPublicChatBroadcastClient listeners. Scroll state decides whether incoming messages refresh the
 * list, and a transparent touch layer forwards touches to the list and turns single taps into
 * like-lamp actions.
 */
package com.yy.mobile.ui.basicvideomodel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardClient;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.likelamp.ILikeLampComponentBehavior;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.profile.PersonCardHelper;
import com.yy.mobile.ui.publicchat.MergeChannelMessage;
import com.yy.mobile.ui.publicchat.PublicChatRevenueController;
import com.yy.mobile.ui.publicchat.PublicChatEventHandler;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;
import com.yy.mobile.ui.publicchat.model.ChatComponentCallback;
import com.yy.mobile.ui.publicchat.model.PublicChatLiveModel;
import com.yy.mobile.ui.publicchat.model.ReplayChatModel;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.widget.CustomSwipeTouchRelativeLayout;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.danmu.ChannelDanMuManager;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveType;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.webview.IWebViewClient;
import com.garvato.liveapi.plugincenter.PluginLivePropKey;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 公屏自定义层
 */
public class BasicChatPluginComponent extends Component {
    private static final String TAG = "BasicChatPluginComponent";
    /**
     * True while the user drags or flings, or while the list rests away from the bottom;
     * onChannelMessages drops message batches while it is set. It is cleared on reaching the
     * bottom or by scrollIdleRunnable once SCROLL_IDLE_DELAY_MS has passed.
     */
    private boolean isUserScrolling = false;

    /**
     * Milliseconds the list may rest away from the bottom before scrollIdleRunnable lets new
     * messages refresh it again.
     */
    public static final int SCROLL_IDLE_DELAY_MS = 5000;

    /**
     * Taken from the host activity in onCreate, used to show person cards, and set to null in
     * onDestroy.
     */
    private FragmentManager fragmentManager;

    /**
     * Root view inflated in onCreateView; setContainerHeight and setInputHidden change it
     * directly, so they need onCreateView to have run first.
     */
    private CustomSwipeTouchRelativeLayout swipeLayout;

    protected RelativeLayout chatListLayout;
    protected ListView chatListView;

    private ChatKeyboardAdapter chatListAdapter;


    private RelativeLayout likeLampTouchLayout;
    private GestureDetector gestureDetector;
    /**
     * Starts at 36 and is replaced with the list's own fading edge length when initChatList
     * enables the vertical fading edge.
     */
    private int fadingEdgeLength = 36;
    /**
     * Holds an ordinal of PublicChatBaseModel.ModelType. It is set by newInstance and restored
     * from saved state; REPLAY selects the replay model, and LIVE enables the revenue marquee.
     */
    protected int modelType;
    public static final String MODEL_TYPE_KEY = "model_type";
    public static final int NO_MODEL_TYPE = -2;
    protected PublicChatEventHandler chatPresenter;
    protected LinearLayout revenueLayout;
    protected PublicChatRevenueController revenueController;
    /**
     * screenWidth and screenHeight are stored for portrait: in landscape, onCreate swaps the
     * display's width and height, so screenWidth stays the portrait width that every width formula
     * below uses.
     */
    private int screenWidth;
    private int screenHeight;
    protected PublicChatBaseModel chatModel;
    // 右边距
    private int rightMarginPx;
    /**
     * Last width reported through webviewwidth, capped at half of screenWidth; 0 means no width
     * has been reported, and getLayoutWidth then returns 0.
     */
    private int webviewWidth;
    /**
     * While true, postChatListLocation and chatListLocationTask do nothing, so no bounds are
     * broadcast for a hidden list.
     */
    private boolean inputHidden;
    /**
     * Set by onPause and cleared by onResume; onShowPersonCard shows nothing while it is true.
     */
    private boolean isPaused = false;

    /**
     * Sits over the chat area: each event goes to the list and revenue marquee so they still
     * scroll, then to the gesture detector for tap detection. On ACTION_UP it broadcasts
     * onTouchPublicChat. Returning true keeps the rest of the gesture coming to this layer.
     */
    private View.OnTouchListener likeLampTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            chatListView.dispatchTouchEvent(event);
            if ( revenueLayout != null ) {
                revenueLayout.dispatchTouchEvent(event);
            }
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "onTouchPublicChat");
            }
            return true;
        }
    };

    /**
     * 获取chatListView的坐标和大小，并通知监听者
     */
    private Runnable chatListLocationTask = new Runnable() {

        @Override
        public void run() {

            // The task runs some time after it is posted, so attachment, input visibility and the
            // list are checked again at run time rather than trusted from the posting moment.
            if ((checkActivityValid() || isAdded()) && !inputHidden && chatListView != null && checkActivityValid()) {

                int[] location = new int[2];

                // 获取公屏当前的坐标
                chatListView.getLocationOnScreen(location);

                // The height comes from the layout params, not the measured view, so it reflects
                // the params just applied by a sizing method even before the next layout pass.
                ViewGroup.LayoutParams layoutParams = chatListView.getLayoutParams();

                // 获取公屏当前高度
                int height = layoutParams.height;

                // Non-positive values are the MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants,
                // not pixels; for example the closed small layout uses MATCH_PARENT, and the
                // template or resource default height is broadcast instead.
                if (height <= 0) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(TAG, "chatListLocationRunnable height < 0");
                    }

                    // 重新从模板获取（比如高度为MATCH_PARENT），获取默认高度
                    height = getDefaultChatListHeight();
                }

                //获取公屏当前的坐标和大小
                Rect rect = new Rect(location[0], location[1], layoutParams.width, height);

                // 通知监听公屏坐标和大小的代码更新
                ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "onChatListLocationChange", rect);
            }
        }
    };


    /**
     * Sets modelType directly; onSaveInstanceState stores it so a recreated instance gets the same
     * type back in onCreate.
     */
    public static BasicChatPluginComponent newInstance(int type) {
        BasicChatPluginComponent chatComponent = new BasicChatPluginComponent();
        chatComponent.modelType = type;
        return chatComponent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MODEL_TYPE_KEY, modelType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In landscape the whole chat layer is hidden, so bounds broadcasting starts disabled.
        inputHidden = isLandscape() ? true : false;
        if (savedInstanceState != null) {
            // The saved value replaces the field; Bundle.getInt returns 0 when the key is absent.
            modelType = savedInstanceState.getInt(MODEL_TYPE_KEY);
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // Swapping in landscape keeps screenWidth the short, portrait-width side. For example, a
        // 1920x1080 landscape display stores screenWidth 1080 and screenHeight 1920.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = wm.getDefaultDisplay().getHeight();
            screenHeight = wm.getDefaultDisplay().getWidth();
        } else {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onCreate screenWidth = " + screenWidth + " screenHeight = " + screenHeight);
        }

        fragmentManager = getActivity().getSupportFragmentManager();
        rightMarginPx = (int) ResolutionUtils.convertDpToPixel(40, AppConfig.getInstance().getAppContext());

        // 模式选择
        if (modelType == PublicChatBaseModel.ModelType.REPLAY.ordinal()) {
            if (chatModel == null || !(chatModel instanceof ReplayChatModel)) {
                chatModel = new ReplayChatModel();
            }

            chatPresenter = new PublicChatEventHandler(chatModel);
        } else {
            if (chatModel == null || !(chatModel instanceof PublicChatLiveModel)) {
                chatModel = new PublicChatLiveModel();
            }

            chatPresenter = new PublicChatEventHandler(chatModel);
        }

        // The handler is attached to the context and then given chatCallback, through which it
        // drives measureUILocation, setChatListLayoutParams, setSmallChatListLayoutParams and the
        // message updates.
        chatPresenter.attach(getContext());

        // cb 用来刷新UI
        chatPresenter.setCallback(chatCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onCreateView");
        }

        swipeLayout = (CustomSwipeTouchRelativeLayout) inflater.inflate(R.layout.fragment_live_chat, container, false);
        // Both lookups must happen before initChatList and the sizing calls below, which use
        // chatListView and chatListLayout.
        chatListView = (ListView) swipeLayout.findViewById(R.id.basic_live_plugin_chat_screen);
        chatListLayout = (RelativeLayout) swipeLayout.findViewById(R.id.chatlist_layout);

        // 屏蔽触摸
        chatListLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {}
        });

        initChatList();

        // Layout level 2 or higher uses measureUILocation; lower levels use
        // setChatListLayoutParams. Both are called with the input closed.
        if (ICoreManagerBase.getChannelLayoutCore().getLayoutLevel() >= 2) {
            measureUILocation(false);
        } else {
            setChatListLayoutParams(false);
        }
        likeLampTouchLayout = (RelativeLayout) swipeLayout.findViewById(R.id.rl_likelamp_touch);

        // 为给手势层设置触摸事件
        likeLampTouchLayout.setOnTouchListener(likeLampTouchListener);
        gestureDetector = new GestureDetector(getContext(), likeLampGestureListener);
        // The chat layer is shown only in portrait; setInputHidden repeats this check when input
        // visibility changes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            swipeLayout.setVisibility(View.GONE);
        } else {
            swipeLayout.setVisibility(View.VISIBLE);
        }
        revenueLayout = (LinearLayout) swipeLayout.findViewById(R.id.public_chat_revenue);

        if (revenueLayout != null) {
            ViewGroup.LayoutParams layoutParamsRevenue = revenueLayout.getLayoutParams();

            // 默认把宽度设置为-1（屏幕宽度）, 在某些插件配置里设置
            layoutParamsRevenue.width = (Integer) ICoreManagerBase.getCore(PluginConfigCore.class)
                    .getPluginProperty(PluginLivePropKey.RevenueMarqueWidth.getKey(), -1);
            revenueLayout.setLayoutParams(layoutParamsRevenue);

            // 直播流程
            if (modelType == PublicChatBaseModel.ModelType.LIVE.ordinal()) {
                setRevenueVisible(true);

                // For the live type, onCreate has already created a PublicChatLiveModel, so the
                // controller normally shares the same model instance as chatPresenter.
                if (chatModel == null || !(chatModel instanceof PublicChatLiveModel)) {
                    chatModel = new PublicChatLiveModel();
                }
                revenueController = new PublicChatRevenueController(chatModel);
                revenueController.attach(getActivity());
                revenueController.create(savedInstanceState, revenueLayout);

                if ( chatListLayout != null ) {

                    // 收益公告跑马灯宽度设为公屏的宽度
                    int width = chatListLayout.getWidth();
                    revenueController.setMarqueeWidth(width);
                }
            } else {
                setRevenueVisible(false);
            }
        }

        // 刚创建就获取坐标
        postChatListLocation();
        return swipeLayout;
    }

    /**
     * Returns the business id of the current template config, or null when no config is held.
     */
    private String getTemplateId() {
        String templateId = null;
        TemplateConfig templateConfig = TemplateConfigHolder.getInstance().getTemplateConfig();
        if (templateConfig != null) {
            templateId = templateConfig.businessId;
        }
        return templateId;
    }



    /**
     * The template's chat layout params give the height when a template id and params exist;
     * otherwise the new_chatlist_height dimension resource is used, converted to pixels by
     * getDimension.
     */
    protected int getDefaultChatListHeight() {
        String templateId = getTemplateId();
        int height;
        if (templateId != null) {
            RelativeLayout.LayoutParams params = ICoreManagerBase.getCore(ChannelDanMuManager.class).getChatLayoutParams(templateId);
            if (params != null) {
                height = params.height;
                Logger2.info(TAG, "templateId = " + templateId + "  getLayoutHeightDefaultParams : " + params.height);
            } else {
                height = (int) getResources().getDimension(R.dimen.new_chatlist_height);
                Logger2.info(TAG, "templateId = " + templateId + "  getLayoutHeightDefaultParams : " + 170 + "dp");
            }
        } else {
            height = (int) getResources().getDimension(R.dimen.new_chatlist_height);
            Logger2.info(TAG, "templateId = " + templateId + "  getLayoutHeightDefaultParams : " + 170 + "dp");
        }
        return height;
    }

    /**
     * True when there is no template id or no chat layout params for it; callers then derive the
     * width from screenWidth instead of the template.
     */
    protected boolean isTemplateMissing() {
        String templateId = getTemplateId();
        Logger2.info(TAG, "getLayoutHeightDefaultParams getTemplate id = " + templateId);
        if (templateId == null || ICoreManagerBase.getCore(ChannelDanMuManager.class).getChatLayoutParams(templateId) == null) {
            return true;
        }
        return false;
    }

    /**
     * Callers in this class call this only after isTemplateMissing returned false, which means
     * params exist for the same template id.
     */
    protected int getTemplateWidth() {
        RelativeLayout.LayoutParams params = ICoreManagerBase.getCore(ChannelDanMuManager.class).getChatLayoutParams(getTemplateId());
        return params.width;
    }

    /**
     * The template's overlay params give the height when available. Otherwise the height is
     * whatever lies below a 4:3 video area and a 130dp bar. For example, screen 1080x1920 at
     * density 3: 1920 - (810 + 390) = 720 px.
     */
    protected int getOpenInputHeight() {
        int height;
        String templateId = getTemplateId();
        Logger2.info(TAG, "getLayoutHeightOpenInputParams getTemplate id = " + templateId);
        if (templateId != null) {
            RelativeLayout.LayoutParams params = ICoreManagerBase.getCore(ChannelDanMuManager.class).getOverlayLayoutParams(templateId);
            if (params != null) {
                height = params.height;
            } else {
                int tabBarHeight = DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 130);
                height = screenHeight - (screenWidth * 3 / 4 + tabBarHeight);
            }
        } else {
            int tabBarHeight = DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 130);
            height = screenHeight - (screenWidth * 3 / 4 + tabBarHeight);
        }
        return height;
    }

    /**
     * Reached through chatCallback.updateLayoutParams; only the height of the supplied params is
     * applied, to the root swipeLayout.
     */
    protected void setContainerHeight(int height) {
        ViewGroup.LayoutParams layoutParams = swipeLayout.getLayoutParams();
        layoutParams.height = height;
        swipeLayout.setLayoutParams(layoutParams);
    }

    /**
     * 发布handler获取坐标任务
     */
    protected void postChatListLocation() {
        // Posting defers the bounds read to a later handler turn instead of reading inside the
        // sizing call that just changed the params.
        if (!inputHidden && chatListView != null && checkActivityValid() && getHandler() != null) {
            getHandler().post(chatListLocationTask);
        }
    }

    private void initChatList() {
        // The adapter has no messages yet, so the scrollToBottom below does nothing until
        // onChannelMessages fills it.
        chatListAdapter = new ChatKeyboardAdapter(getActivity());
        chatListView.setAdapter(chatListAdapter);
        chatListView.setOnScrollListener(scrollListener);

        // The fading edge is skipped on devices whose Build.MODEL contains the listed string;
        // everywhere else the list's own fading edge length is recorded.
        if (!Build.MODEL.contains("Meitu")) {
            chatListView.setVerticalFadingEdgeEnabled(true);
            fadingEdgeLength = chatListView.getVerticalFadingEdgeLength();
        }
        scrollToBottom();
        // setOverScrollMode exists from API 9 (GINGERBREAD), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Both revenue marquee events go to setRevenueVisible, which still refuses to show the marquee
     * outside the live type.
     */
    @CoreEvent(coreClientClass = IPublicChatBroadcastClient.class)
    public void onShowRevenueMarque(boolean show) {
        setRevenueVisible(show);
    }

    @CoreEvent(coreClientClass = IPublicChatBroadcastClient.class)
    public void onShowRevenueMarqueByCommonBc(boolean isShow) {
        setRevenueVisible(isShow);
    }

    private void setRevenueVisible(boolean visible) {
        if (revenueLayout != null) {
            // Shows the marquee only when it is both requested and the component is the live type;
            // replay always gets GONE.
            if (visible && modelType == PublicChatBaseModel.ModelType.LIVE.ordinal()) {
                revenueLayout.setVisibility(View.VISIBLE);
            } else {
                revenueLayout.setVisibility(View.GONE);
            }
        }
    }

    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void webviewwidth(int width) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "webviewwidth=" + width);
        }
        // Caps the width at half the screen. For example, with screenWidth 1080 a reported 700
        // becomes 540, while 300 stays 300. The list is then resized for the sidebar's current
        // input state.
        if (width > (screenWidth / 2)) {
            this.webviewWidth = screenWidth / 2;
        } else {
            this.webviewWidth = width;
        }
        setChatListLayoutParams(ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown());
    }


    /**
     * 设置公屏位置大小
     * @param chatInputSwitch 输入开关
     */
    public void measureUILocation(boolean chatInputSwitch) {

        Logger2.info(TAG, "measureUILocation : chatInputSwitch=" + chatInputSwitch);

        // Does nothing when the activity is no longer valid. Logged-in mobile-live users and video
        // modes other than the plain one get a bottom-left list sized from the template, or
        // screenWidth minus 140dp when it is missing (1080 - 420 = 660 px at density 3). The plain
        // mode (originalScreen 0 without mNeedSpecialDeal) delegates to
        // setSmallChatListLayoutParams with width 0.
        if (!checkActivityValid()) {
            return;
        }

        if (ICoreManagerBase.getCore(IMobileLiveCore.class) != null && ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive()) {
            if (chatListLayout != null) {
                int width;
                if (isTemplateMissing()) {
                    width = screenWidth - DensityUtil.dip2px(getActivity(), 140.0f);

                } else {
                    width = getTemplateWidth();
                }

                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "measureUILocation  isLoginUserMobileLive");
                }

                int height = getDefaultChatListHeight();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                // -1 is RelativeLayout.TRUE, the value addRule expects for these parent-alignment
                // verbs.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 0));
                chatListLayout.setLayoutParams(layoutParams);
                postChatListLocation();
                if ( revenueController != null ) {
                    revenueController.setMarqueeWidth(width);
                }
            }
        } else {
            if ((ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().originalScreen == 0) && !ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().mNeedSpecialDeal) {

                // A width of 0 makes setSmallChatListLayoutParams fall back to three quarters of
                // screenWidth.
                setSmallChatListLayoutParams(chatInputSwitch, 0);
            } else {

                if ( chatListLayout != null ) {
                    int width;
                    if (isTemplateMissing()) {
                        width = screenWidth - DensityUtil.dip2px(getActivity(), 140.0f);

                    } else {
                        width  = getTemplateWidth();
                    }

                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(TAG, "measureUILocation 0000");
                    }

                    int height = getDefaultChatListHeight();

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 0));
                    chatListLayout.setLayoutParams(layoutParams);
                    postChatListLocation();
                    if ( revenueController != null ) {

                        // 收益公告宽度一直设为公屏宽度
                        revenueController.setMarqueeWidth(width);
                    }
                }
            }
        }
    }

    /**
     * 设置公屏layoutParams, 这里根据chatInputSwitch设置不同的大小
     */
    public void setChatListLayoutParams(boolean chatInputSwitch) {

        Logger2.info(TAG, "setChatListLayoutParams : chatInputSwitch=" + chatInputSwitch);

        // An open AR treasure hunt overrides every other sizing rule: onARTreasureHuntStart
        // applies the small layout with the input open, and the method stops there.
        if ( ( CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class).isArOpen() )) {
            onARTreasureHuntStart();
            return;
        }

        if (chatListLayout == null) {
            return;
        }

        // Computed once for every branch below; 0 or less means there is no web-view-derived width
        // to use.
        int chatListWidth = getLayoutWidth(chatInputSwitch);
        if (ICoreManagerBase.getCore(IMobileLiveCore.class) != null && ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive()) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "setChatListLayoutParams isLoginUserMobileLive");
            }

            if ( chatListLayout != null ) {
                int width;
                // Width priority: the template width wins; if the template is missing, a positive
                // chatListWidth is used, and otherwise screenWidth minus 140dp.
                if (isTemplateMissing()) {
                    if (chatListWidth <= 0) {
                        width = screenWidth - DensityUtil.dip2px(getActivity(), 140.0f);
                    } else {
                        width = chatListWidth;
                    }
                } else {
                    width = getTemplateWidth();
                }

                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "setChatListLayoutParams isLoginUserMobileLive");
                }

                int height = getDefaultChatListHeight();

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 0));
                chatListLayout.setLayoutParams(layoutParams);
                postChatListLocation();
                if (revenueController != null ) {

                    // 收益公告宽度一直设为公屏宽度
                    revenueController.setMarqueeWidth(width);
                }
            }
        } else {
            boolean isNoVideo = ICoreManagerBase.getCore(IMediaVideoBasicCore.class).isVideoAutomaticallyStopped();
            // Because && binds tighter than ||, this reads (originalScreen == 0 &&
            // shouldUseSmallLayout()) || isNoVideo, so a stopped video alone selects the small
            // layout.
            if (ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().originalScreen == 0
                    && shouldUseSmallLayout() || isNoVideo) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "setChatListLayoutParams originalScreen == 0");
                }
                setSmallChatListLayoutParams(chatInputSwitch, chatListWidth);
            } else {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "setChatListLayoutParams originalScreen != 0");
                }

                int width, height;
                // The fallback here is three quarters of screenWidth rather than the 140dp inset;
                // for example 1080 * 3 / 4 = 810 px.
                if (isTemplateMissing()) {
                    if (chatListWidth <= 0) {
                        width = screenWidth * 3 / 4;
                    } else {
                        width = chatListWidth;
                    }
                } else {
                    width = getTemplateWidth();
                }

                height = getDefaultChatListHeight();

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                chatListLayout.setLayoutParams(layoutParams);
                postChatListLocation();
                if ( revenueController != null ) {
                    revenueController.setMarqueeWidth(width);
                }
            }
        }
    }

    /**
     * 设置小窗口公屏的大小, 这里根据chatInputSwitch设置不同的大小
     */
    public void setSmallChatListLayoutParams(boolean chatInputSwitch, int chatListWidth) {
        // Does nothing before onCreateView has found chatListLayout. In both branches a width of 0
        // or less becomes three quarters of screenWidth, and the revenue marquee is given the same
        // width.
        Logger2.info(TAG, "setSmallChatListLayoutParams : chatInputSwitch=" + chatInputSwitch + " ,width=" + chatListWidth);
        if (chatListLayout == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams;
        int width, height;
        // With the input open, the list sits at the bottom left with getOpenInputHeight as its
        // height.
        if (chatInputSwitch) {
            if (chatListWidth <= 0) {
                width = screenWidth * 3 / 4;
            } else {
                width = chatListWidth;
            }
            height = getOpenInputHeight();
            layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            chatListLayout.setLayoutParams(layoutParams);
            // 配置更新后重新获取坐标
            postChatListLocation();
            if (revenueController != null ) {
                revenueController.setMarqueeWidth(width);
            }
        } else {
            // With the input closed, the list hangs from a top margin below a 4:3 video area plus
            // 80dp. For example, screenWidth 1080 at density 3 gives 810 + 240 = 1050 px.
            if (chatListWidth <= 0) {
                width = screenWidth * 3 / 4;
            } else {
                width = chatListWidth;
            }
            // The plugin property defaults to true, giving MATCH_PARENT. chatListLocationTask then
            // broadcasts the default height, because the params height is negative.
            if ((Boolean) ICoreManagerBase.getCore(PluginConfigCore.class).getPluginProperty(PluginLivePropKey.SmallChatListLayoutHeightMatch.getKey(), true)) {
                height = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "setSmallChatListLayoutParams getLayoutHeight");
                }
                height = getDefaultChatListHeight();
            }
            layoutParams = new RelativeLayout.LayoutParams(width, height);
            int top = screenWidth * 3 / 4 + DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 80);
            layoutParams.setMargins(0, top, 0, 0);
            // The one-argument addRule sets the verb to RelativeLayout.TRUE, the same as the
            // explicit -1 used elsewhere.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "setSmallChatListLayoutParams : screenWidth * 3 / 4 = " + screenWidth * 3 / 4);
            }
            chatListLayout.setLayoutParams(layoutParams);
            postChatListLocation();
            if (revenueController != null ) {
                revenueController.setMarqueeWidth(width);
            }
        }
    }

    /**
     * 计算公屏宽度
     * 需要根据webview的宽度来计算公屏的宽度
     */
    public int getLayoutWidth(boolean chatInputSwitch) {
        int width = 0;
        Logger2.info(TAG, "getLayoutWidth : chatInputSwitch=" + chatInputSwitch);
        // Unless the layout level or live state enables a wide list with a site of style 0, the
        // width is what the web view leaves free. It is 0 when the input is open or no web view
        // width has been reported, so callers use their own fallbacks. For example, 1080 - 300 -
        // 120 = 660 px.
        MediaVideoViewSite videoSite = ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite();
        if (!(ICoreManagerBase.getChannelLayoutCore().getLayoutLevel() >= 2 || (TemplateConfigHolder.getInstance().getTemplateConfig() == null
                && (ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveType() != null
                && ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveType() != MobileLiveType.NOT_LIVING)
                && ICoreManagerBase.getChannelLayoutCore().getLayoutLevel() >= 1)) || videoSite == null || videoSite.getStyle() != 0) {
            if (chatInputSwitch || webviewWidth == 0) {
                width = 0;
            } else {
                width = screenWidth - webviewWidth - rightMarginPx;
            }
        } else {
            // This branch needs layout level 2 or higher, or no template with an active mobile
            // live at level 1 or higher, and also a media video site whose style is 0.
            width = screenWidth - DensityUtil.dip2px(getActivity(), 140.0f);
        }

        return width;
    }

    /**
     * 有新消息来之后，通知消息给适配器更新
     * @param list 要更新的数据队列
     */
    public void onChannelMessages(ConcurrentLinkedQueue<ChannelMessage> list) {
        // Only a visible, resumed, portrait component with an adapter takes updates. Batches that
        // arrive while the user scrolls are dropped, and each accepted delivery hands the whole
        // queue to the adapter before jumping to the newest entry.
        if (checkActivityValid() && Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation && getUserVisibleHint() && isResumed() && chatListAdapter != null) {
            if (isUserScrolling) { // 用户在滚动
                return;
            } else { // 用户滚动结束了 || 用户没滚动
                chatListAdapter.replaceMessages(list);
                scrollToBottom();
            }
        }
    }

    /**
     * 礼物消息更新
     */
    public void onGiftMessage(GiftChannelMessage message) {
        // Gift and merge updates go straight to the adapter without the scroll-state and
        // visibility checks that onChannelMessages applies.
        if (chatListAdapter != null) {
            chatListAdapter.updateGiftSpannable(message);
        }
    }

    public void onMergeMessage(MergeChannelMessage message) {
        if (chatListAdapter != null) {
            chatListAdapter.updateMergeSpannable(message);
        }
    }


    /**
     * 滚动公屏到底部
     */
    public void scrollToBottom() {
        // Selecting the last index (count - 1) brings the newest message into view; an empty
        // adapter is left alone.
        if (chatListView != null && chatListAdapter != null) {
            if (chatListAdapter.getCount() > 0) {
                chatListView.setSelection(chatListAdapter.getCount() - 1);
            }
        }
    }

    /**
     * 监听公屏滚动状态的监听器
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fling and touch scrolling both count as the user scrolling, so message refreshes
            // pause as soon as the list moves.
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 用户手指在滚动
                    isUserScrolling = true;
                    break;
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // The list is at the bottom when the last visible position is the final index;
                    // auto-refresh resumes at once and any pending idle timer is cancelled.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        // 已经滚动到底部
                        isUserScrolling = false;


                        getHandler().removeCallbacks(scrollIdleRunnable);
                    } else {

                        // 不在底部且滚动结束开启定时器
                        isUserScrolling = true;


                        // The timer is removed before it is posted again, so only one
                        // scrollIdleRunnable is pending and each new stop away from the bottom
                        // restarts the full 5000 ms wait.
                        getHandler().removeCallbacks(scrollIdleRunnable);
                        getHandler().postDelayed(scrollIdleRunnable, SCROLL_IDLE_DELAY_MS);
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * 停止滚动5秒后，恢复接收新消息时自动滚动
     */
    private Runnable scrollIdleRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the flag without scrolling; the next onChannelMessages batch refreshes the
            // list and scrolls to the bottom. A statistics event with the current uid is also
            // sent.
            isUserScrolling = false;

            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51001",
                    "0049");
        }
    };

    public void setInputHidden(boolean inputHidden) {
        this.inputHidden = inputHidden;
        // Showing the input again re-runs the sizing that onCreateView chose for the current
        // layout level, which also posts a fresh bounds broadcast.
        if (!inputHidden) {
            if (ICoreManagerBase.getChannelLayoutCore().getLayoutLevel() >= 2) {
                measureUILocation(false);
            } else {
                setChatListLayoutParams(false);
            }
        }
        // Visibility follows orientation whether the input was hidden or shown, as in
        // onCreateView.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            swipeLayout.setVisibility(View.GONE);
        } else {
            swipeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the touch listener, drops the gesture detector with the view and cancels a
        // pending bounds task. super runs last.
        gestureDetector = null;
        if (likeLampTouchLayout != null) {
            likeLampTouchLayout.setOnTouchListener(null);
        }
        if (getHandler() != null) {
            getHandler().removeCallbacks(chatListLocationTask);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the scroll and input flags, then releases the presenter, the revenue controller
        // and the adapter. The adapter and fragment manager are set to null so no later callback
        // uses them.
        isUserScrolling = false;

        inputHidden = false;

        if ( chatPresenter != null ) {
            chatPresenter.release();
        }

        if ( revenueController != null ) {
            revenueController.releaseResources();
        }

        if ( chatListAdapter != null ) {
            chatListAdapter.release();
            chatListAdapter = null;
        }

        fragmentManager = null;
    }

    @CoreEvent(coreClientClass = IAnchorInfoCardClient.class)
    public void onShowPersonCard(long uid) {
        // Nothing is shown while the component is paused. The replay type opens the replay-scene
        // personal info popup, and other types use PersonCardHelper; both use the fragment manager
        // saved in onCreate.
        if (!isPaused) {
            if (modelType == PublicChatBaseModel.ModelType.REPLAY.ordinal()) {
                PersonalInfoPopupComponent.newInstanceSceneReplay(uid, true).show(fragmentManager, "Personal_Info_Popup_-Fragment");
            } else {
                PersonCardHelper.showPersonCard(true, uid, fragmentManager);
            }
        }
    }

    private boolean shouldUseSmallLayout() {
        // True in landscape or whenever the video mode's verticalStyle is not 1.
        return (isLandscape() || ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().verticalStyle != 1);
    }

    private boolean isLandscape() {
        // Returns false when the activity is not valid, whatever the configuration says.
        return checkActivityValid()  && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onARTreasureHuntStart() {
        Logger2.info(TAG, "onARTreasureHuntStart()");
        // While the anchor's AR hunt runs, the list uses the input-open small layout at
        // screenWidth minus 140dp; on stop, a width of 0 gives three quarters of screenWidth.
        this.setSmallChatListLayoutParams(true, screenWidth - DensityUtil.dip2px(getActivity(), 140.0f));
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onARTreasureHuntStop() {
        Logger2.info(TAG, "onARTreasureHuntStop()");
        this.setSmallChatListLayoutParams(true, 0);
    }

    //for audience
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAudienceARTreasureHuntStart() {
        Logger2.info(TAG, "onAudienceARTreasureHuntStart()");

        // 延迟2秒后设置
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Both the activity and screenWidth are read when the delayed task runs, not when
                // the event arrives.
                setSmallChatListLayoutParams(true, screenWidth - DensityUtil.dip2px(getActivity(), 140.0f));
            }
        }, 2000);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAudienceARTreasureHuntEnd() {
        Logger2.info(TAG, "onAudienceARTreasureHuntEnd()");

        // 延迟2秒后设置
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Width 0 returns the list to the three-quarter-screen width of the input-open
                // small layout.
                setSmallChatListLayoutParams(true, 0);
            }
        }, 2000);
    }

    private GestureDetector.SimpleOnGestureListener likeLampGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap on the touch layer asks the component root's like-lamp behavior to add
            // a lamp; nothing happens when there is no root or no such behavior.
            if (getComponentRoot() != null) {
                ILikeLampComponentBehavior behavior = getComponentRoot().getBehavior(ILikeLampComponentBehavior.class);
                if (behavior != null) {
                    behavior.addLamp();
                }
            }
            return super.onSingleTapUp(e);
        }
    };


    // 公屏事件处理器回调，用于刷新公屏UI
    private ChatComponentCallback chatCallback = new ChatComponentCallback() {

        // The callback methods route the handler's layout and message requests to the matching
        // methods of this component, so each rule that applies to direct calls also applies here.
        @Override
        public void measureChatListLocation(boolean isInput) {
            measureUILocation(isInput);
        }

        @Override
        public void applyChatListLayoutParams(boolean isInput) {
            setChatListLayoutParams(isInput);
        }

        @Override
        public void onStopFlagChanged(boolean isInput, int width) {
            setSmallChatListLayoutParams(isInput, width);
        }

        @Override
        public int getChatListWidth(boolean isInput) {
            return BasicChatPluginComponent.this.getLayoutWidth(isInput);
        }

        @Override
        public void onMessagesReceived(ConcurrentLinkedQueue<ChannelMessage> list) {
            BasicChatPluginComponent.this.onChannelMessages(list);
        }

        @Override
        public void onGiftMessage(GiftChannelMessage message) {
            BasicChatPluginComponent.this.onGiftMessage(message);
        }

        @Override
        public void onMergeMessage(MergeChannelMessage list) {
            BasicChatPluginComponent.this.onMergeMessage(list);
        }

        @Override
        public void updateLayoutParams(RelativeLayout.LayoutParams layoutParams) {
            // Only the height of the supplied params is used, and it is applied to the root
            // swipeLayout rather than the chat list.
            setContainerHeight(layoutParams.height);
        }


    };



}
