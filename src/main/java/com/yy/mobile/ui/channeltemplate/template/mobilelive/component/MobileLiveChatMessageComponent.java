/*
 * Shows the live room's public chat list and revenue marquee, fed by a PublicChatEventHandler
 * presenter built around a PublicChatBaseModel that the revenue controller also uses. onCreate
 * creates or reuses the model and presenter, then registers messageListener as the presenter
 * callback. onCreateView sizes the chat container by orientation and wires the adapter and scroll
 * listener. Message queues arrive in onMessagesReceived, which may show one-time tips, then pass
 * to updateMessages, which refills the adapter and jumps to the bottom unless the user is
 * scrolling. The isPanelExpanded flag switches the view into a scaled fullscreen mode, blocks
 * marquee visibility changes and keeps the presenter alive on destroy.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardClient;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicvideomodel.ChatKeyboardAdapter;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveHostComponentRoot;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.ElapsedTimeBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.PublicChatBehavior;
import com.yy.mobile.ui.mshowlive.LiveShowComponent;
import com.yy.mobile.ui.profile.PersonCardHelper;
import com.yy.mobile.ui.publicchat.MergeChannelMessage;
import com.yy.mobile.ui.publicchat.PublicChatEventHandler;
import com.yy.mobile.ui.publicchat.PublicChatRevenueController;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.ui.publicchat.model.ChatComponentCallback;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;
import com.yy.mobile.ui.publicchat.model.PublicChatLiveModel;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MobileLiveChatMessageComponent extends Component implements PublicChatBehavior {

    private static final String TAG = "MobileLiveChatMessageComponent";
    private ChatKeyboardAdapter chatAdapter;
    private ListView chatListView;
    /**
     * True while the user is away from the newest row; updateMessages skips refreshes while it is
     * set, and reaching the last row or idleRunnable clears it.
     */
    private boolean isUserScrolling = false;
    /**
     * Starts at 36 and is overwritten in initChatList with the list's own fade length, except on
     * the excluded device model.
     */
    private int fadingEdgeLength = 36;
    /**
     * Milliseconds the list stays frozen after the user stops scrolling above the last row before
     * idleRunnable resumes auto-updates.
     */
    public static final int DELAY_MS = 5000;

    protected PublicChatEventHandler chatPresenter;
    protected PublicChatBaseModel chatModel;
    protected LinearLayout revenueLayout;
    protected PublicChatRevenueController revenueController;

    /**
     * Set by setPanelExpanded or by a right slide; while true, the layout is scaled to fullscreen
     * in onViewCreated, the marquee state is frozen and onDestroy keeps the presenter.
     */
    private boolean isPanelExpanded = false;
    private SlidableRelativeLayout chatListLayout;
    private RelativeLayout rootLayout;
    /**
     * Becomes false when a presenter was injected through setChatView before onCreate;
     * onViewCreated then calls refresh on that existing presenter.
     */
    private boolean shouldInitPresenter = true;

    public static MobileLiveChatMessageComponent createInstance() {
        return new MobileLiveChatMessageComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model and presenter may already have been injected through setChatModel and
        // setChatView, so only the missing ones are created here.
        if (null == chatModel) {
            chatModel = new PublicChatLiveModel();
        }
        if (null == chatPresenter) {
            chatPresenter = new PublicChatEventHandler(chatModel);
        } else {
            shouldInitPresenter = false;
        }
        // attach and setCallback run for both a new and a reused presenter, so its messages always
        // reach this instance's messageListener.
        chatPresenter.attach(getContext());
        chatPresenter.setCallback(messageListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.mobile_live_chat_message, container, false);
        chatListView = (ListView) rootLayout.findViewById(R.id.basic_live_plugin_chat_screen);

        chatListLayout = (SlidableRelativeLayout) rootLayout.findViewById(R.id.rl_chatlist_layout);
        chatListLayout.setOnSlideListener(slideListener);
        // Portrait width is the screen width minus 140dp, e.g. 1080px at density 3 gives 1080 -
        // 420 = 660px, keeping the layout's height; landscape uses a fixed 300dp by 140dp box.
        if (!isLandscape()) {
            int screenWidth = DensityUtil.getScreenWidth(getContext()) - com.yy.mobile.ui.utils.DensityUtil.dipToPx(getContext(), 140);
            chatListLayout.getLayoutParams().width = screenWidth;

        } else {
            chatListLayout.getLayoutParams().width = com.yy.mobile.ui.utils.DensityUtil.dipToPx(getContext(), 300);
            chatListLayout.getLayoutParams().height = com.yy.mobile.ui.utils.DensityUtil.dipToPx(getContext(), 140);
        }
        initChatList();

        revenueLayout = (LinearLayout) rootLayout.findViewById(R.id.public_chat_revenue);
        if (null != revenueLayout) {
            setRevenueVisible(true);

            if (null == chatModel) {
                chatModel = new PublicChatLiveModel();
            }
            // The revenue controller gets the same model instance the presenter holds.
            revenueController = new PublicChatRevenueController(chatModel);
            revenueController.attachActivity(getActivity());
            revenueController.create(savedInstanceState, revenueLayout);

            // The view is not measured yet, so getWidth is 0 and the layout-param width is used;
            // the second call only overrides it once a real measured width exists.
            revenueController.setMarqueeWidth(chatListLayout.getLayoutParams().width );
            if (null != chatListLayout && chatListLayout.getWidth() > 0) {
                int width =  chatListLayout.getWidth();
                revenueController.setMarqueeWidth(width);
            }
        }
        return rootLayout;
    }

    protected void setChatHeight(int viewHeight) {
        // rootLayout is only set in onCreateView, so this must not be called before the view
        // exists.
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.height = viewHeight;
        rootLayout.setLayoutParams(layoutParams);
        if (null != revenueController) {
            revenueController.setMarqueeWidth(viewHeight);
        }

    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onChannelCurrentLoginRolers(ChannelInfo channelInfo, ChannelLoginUserPowerInfo loginUserPowerInfo, boolean sameChannel) {
        // Reloads the presenter's switches one second after the channel login roles arrive, on the
        // component's handler.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chatPresenter.loadSwitches();
            }
        }, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A panel flagged as expanded before its view was created is scaled to fullscreen here,
        // before the base class handles the view.
        if (isPanelExpanded) {
            applyFullscreenScale();
        }

        if (!shouldInitPresenter) {
            chatPresenter.refresh();
        }

        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Portrait example with a 1080x1920 display, a 72px status bar and a 660px normal width:
     * listWidth = 660 * 1.076 = 710; listHeight = (660 * 1848 / 1080) * 1.076, where integer
     * division gives 1129 and the product truncates to 1214; ratioX = 1080 / 660 / 1.076 ≈ 1.52,
     * so 710 * 1.52 ≈ 1080 fills the screen width.
     */
    private void applyFullscreenScale() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int realHeight = display.getHeight() - statusBarHeight;

        int realWidth =  display.getWidth();

        int normalChatWidth = 0;
        if (!isLandscape()) {
            normalChatWidth = DensityUtil.getScreenWidth(getContext()) - com.yy.mobile.ui.utils.DensityUtil.dipToPx(getContext(), 140);
        } else {
            normalChatWidth = com.yy.mobile.ui.utils.DensityUtil.dipToPx(getContext(), 300);
            chatListLayout.getLayoutParams().width = normalChatWidth;
        }

        float scaleRatio = 1.076f;
        if (isLandscape()) {
            scaleRatio = 1.47f;
        }
        int listWidth = (int)(normalChatWidth * scaleRatio);
        // The inner product is integer arithmetic and truncates before the float scale is applied,
        // giving the list the display's aspect ratio.
        int listHeight = (int)((normalChatWidth * realHeight / realWidth) * scaleRatio);
        chatListView.setLayoutParams(new RelativeLayout.LayoutParams(listWidth, listHeight));

        chatListLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        float ratioX = (float) realWidth / normalChatWidth / scaleRatio;
        // Both axes use ratioX so the list keeps its proportions; pivot 0,0 and zero duration make
        // the scale take effect at once from the top-left corner.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(chatListLayout, "ScaleX", 1f, ratioX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(chatListLayout, "ScaleY", 1f, ratioX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(0);
        chatListLayout.setPivotX(0);
        chatListLayout.setPivotY(0);
        set.start();

        // With blur enabled, the background is a bitmap built for this same scale; otherwise it is
        // a flat translucent black fill.
        if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isBlurEnabled()) {
            chatListLayout.setBackgroundDrawable(createBackgroundDrawable(ratioX));
        } else {
            chatListLayout.setBackgroundColor(Color.parseColor("#cc000000"));
        }
    }

    /**
     * Draws three half-transparent black rectangles on a screen-sized bitmap: a band 82dp tall
     * across the top, a left strip half the screen wide below it, and everything below leftWdith.
     * Coordinates are divided by scale so they land at screen positions once the container's scale
     * is applied. With a 1080px width at density 3, leftWdith = 810 + 273 = 1083px, and the right
     * half between 82dp and that height stays transparent.
     */
    private Drawable createBackgroundDrawable(float scale) {
        int screenWidth = DensityUtil.getScreenWidth(AppConfig.getInstance().getContext());
        int screenHeight = DensityUtil.getScreenHeight(AppConfig.getInstance().getContext());
        float leftWdith = 0.75f * screenWidth + DensityUtil.dpToPx(91, getContext());
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Clear the bitmap to transparent before darkening the regions around the video area
        Paint paint = new Paint();
        // save and restore bracket the drawing so the canvas state is back to normal before the
        // bitmap is wrapped.
        canvas.save();
        paint.setARGB(0xff, 255, 0, 0);
        int color = paint.getColor();
        paint.setAlpha(0x0);
        AvoidXfermode avoid = new AvoidXfermode(color, 0, AvoidXfermode.Mode.TARGET);
        paint.setXfermode(avoid);
        canvas.drawPaint(paint);

        Paint background = new Paint();
        background.setColor(Color.BLACK);
        background.setAlpha(125);

        canvas.drawRect(new Rect(0, 0, (int)(screenWidth / scale), (int)(DensityUtil.dpToPx(82, getContext()) / scale  )), background);
        canvas.drawRect(new Rect(0, (int)(DensityUtil.dpToPx(82, getContext()) / scale), (int)(screenWidth / (2.0f * scale)), (int)(leftWdith / scale)), background);
        canvas.drawRect(new Rect(0, (int)( leftWdith / scale), (int)(screenWidth / scale), (int)(screenHeight / scale)), background);

        canvas.restore();
        return new BitmapDrawable(bitmap);
    }


    private void initChatList() {
        // A new adapter is created each time the view is built; scrollToBottom at this point does
        // nothing while the adapter is still empty.
        chatAdapter = new ChatKeyboardAdapter(getActivity());
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(scrollListener);

        // The vertical fading edge is turned on for every device model except one; the edge length
        // is read back only after enabling it.
        if (!Build.MODEL.contains("Meitu")) {
            chatListView.setVerticalFadingEdgeEnabled(true);
            fadingEdgeLength = chatListView.getVerticalFadingEdgeLength();
        }

        scrollToBottom();
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Over-scroll glow is disabled on API level 9 and above.
        if (currentapiVersion >= 9)
            chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }



    @CoreEvent(value = IPublicChatBroadcastClient.class)
    public void onShowRevenueMarque(boolean show) {
        setRevenueVisible(show);
    }

    /**
     * Returns early while expanded, and when the inflated layout has no revenue view.
     */
    private void setRevenueVisible(boolean visible) {
        if (isPanelExpanded) {
            return;
        }
        if (null == revenueLayout) {
            return;
        }
        if (visible) {
            revenueLayout.setVisibility(View.VISIBLE);
        } else {
            revenueLayout.setVisibility(View.GONE);
        }
    }
    public void scrollToBottom() {
        // Does nothing before the view exists, after onDestroy nulls the adapter, or when it has
        // no rows.
        if (chatListView != null && chatAdapter != null && chatAdapter.getCount() > 0) {
            chatListView.setSelection(chatAdapter.getCount() - 1);
        }
    }

    /**
     * Idle on the last row resumes auto-updates and cancels the timer; idle anywhere else restarts
     * the 5-second timer, removing it first so only one is pending. Touch and fling only set the
     * flag.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        isUserScrolling = false;
                        getHandler().removeCallbacks(idleRunnable);
                    } else {
                        isUserScrolling = true;
                        getHandler().removeCallbacks(idleRunnable);
                        getHandler().postDelayed(idleRunnable, DELAY_MS);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isUserScrolling = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    isUserScrolling = true;
                    break;
                default:
                    break;
            }


        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Fires DELAY_MS after the list came to rest above the bottom; it clears the flag so the next
     * updateMessages refills and jumps to the end, and reports a statistics action. It does not
     * scroll by itself.
     */
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            isUserScrolling = false;
            IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            statisticCore.reportAction(LoginUtil.getUid(), "51001", "0049");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is nulled so later gift, merge and message callbacks skip it.
        if (null != chatAdapter) {
            chatAdapter.release();
            chatAdapter = null;
        }
        // While expanded the presenter is left unreleased.
        if (null != chatPresenter && !isPanelExpanded) {
            chatPresenter.release();
        }
        if (null != revenueController) {
            revenueController.releaseResources();
        }
    }

    @CoreEvent(value = IAnchorInfoCardClient.class)
    public void onShowPersonCard(long uid) {
        PersonCardHelper.showPersonCard(true, uid, getActivity().getSupportFragmentManager());
    }

    /**
     * Returns false when the activity is not valid, so sizing falls back to the portrait branch.
     */
    private boolean isLandscape() {
        if (checkActivityValid()) {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return false;
        }
    }

    public void updateMessages(ConcurrentLinkedQueue<ChannelMessage> messages) {
        Logger2.debug(this,"checkActivityValid():" + checkActivityValid() + " getUserVisibleHint():" + getUserVisibleHint() + " isResumed():" + isResumed());
        // Updates when the activity is valid and the fragment visible, or when the second channel
        // flag is set; in every case an adapter must exist and the user must not be scrolling,
        // otherwise this queue is skipped.
        if ((checkActivityValid() && getUserVisibleHint()
                || ChannelFlags.getSecondFlag())
                && chatAdapter != null && !isUserScrolling) {
            chatAdapter.replaceMessages(messages);
            scrollToBottom();
        }
    }

    @Override
    public PublicChatBaseModel getChatModel() {
        return chatModel;
    }

    @Override
    public void setChatModel(PublicChatBaseModel chatModel) {
        this.chatModel = chatModel;
    }

    @Override
    public void setPanelExpanded(boolean expanded) {
        this.isPanelExpanded = expanded;
    }

    @Override
    public PublicChatEventHandler getChatView() {
        return chatPresenter;
    }

    @Override
    public void setChatView(PublicChatEventHandler chatView) {
        chatPresenter = chatView;
    }

    @Override
    public void showPendingFilterTips() {
        if (hasPendingFilterTips) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFilterTips();
                }
            }, 5000L);
            hasPendingFilterTips = false;
        }
    }

    /**
     * The layout-related callbacks are left empty; only message, gift and merge events and the
     * width query have effect.
     */
    private ChatComponentCallback messageListener = new ChatComponentCallback() {
        @Override
        public void measureChatListLocation(boolean chatInputShown) {

        }

        @Override
        public void applyChatListLayoutParams(boolean chatInputShown) {

        }

        @Override
        public void onStopFlagChanged(boolean chatInputShown, int width) {

        }

        @Override
        public int getChatListWidth(boolean chatInputShown) {
            // Before the view exists this returns 0. The argument is not used.
            return chatListLayout != null ? chatListLayout.getLayoutParams().width : 0;
        }

        @Override
        public void onMessagesReceived(final ConcurrentLinkedQueue<ChannelMessage> messages) {
            if (messages.size() == 10 && !PrefUtil.getInstance().getBoolean("HAS_SHOWN_ENLARGE_COMMONSCREEN_TIPS", false)) {
                PrefUtil.getInstance().putBoolean("HAS_SHOWN_ENLARGE_COMMONSCREEN_TIPS", true);
                final IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                statisticCore.reportEvent(LoginUtil.getUid(), "0038");

                Bundle args = new Bundle();
                args.putString("TIPS_TYPE", "enlarge");
                getTemplate().getComponent(MobileLiveFullscreenTipsComponent.class).show(args);
                ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onHideDualCameraGuide", new Object[0]);
            }
            // The filter tip needs at least 100 messages, an elapsed time of at least 60 from the
            // elapsed-time component, and an unset preference; both tips also hide the dual camera
            // guide.
            int filterThreshold = 100;
            if (!PrefUtil.getInstance().getBoolean("HAS_SHOWN_FILTER_COMMONSCREEN_TIPS", false) &&
                    messages.size() >= filterThreshold && getTemplate().findComponent(ElapsedTimeBehavior.class).getElapsedTime() >= 60L) {
                PrefUtil.getInstance().putBoolean("HAS_SHOWN_FILTER_COMMONSCREEN_TIPS", true);

                if (!getTemplate().getComponent(MobileLiveFullscreenTipsComponent.class).isShowing()) {
                    showFilterTips();
                } else {
                    // The enlarge tip is still showing, so the filter tip waits for showPendingFilterTips.
                    hasPendingFilterTips = true;
                }
                ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onHideDualCameraGuide", new Object[0]);
            }
            updateMessages(messages);
        }

        @Override
        public void onGiftMessage(GiftChannelMessage giftMessage) {
            if (chatAdapter != null) {
                chatAdapter.updateGiftSpannable(giftMessage);
            }
        }

        @Override
        public void onMergeMessage(MergeChannelMessage mergeMessage) {
            if (chatAdapter != null) {
                chatAdapter.updateMergeSpannable(mergeMessage);
            }
        }

        @Override
        public void updateLayoutParams(RelativeLayout.LayoutParams params) {

        }
    };

    /**
     * Set when the filter tip had to wait behind a tip that was still showing;
     * showPendingFilterTips consumes it.
     */
    private boolean hasPendingFilterTips = false;
    /**
     * A right slide expands only when collapsed, setting the flag before asking the root to
     * enlarge; a left slide restores only when expanded. The root is matched by exact class, so
     * subclasses or other root types get no call.
     */
    SlidableRelativeLayout.OnSlideListener slideListener = new SlidableRelativeLayout.OnSlideListener() {

        @Override
        public void onSlideLeft() {
            Logger2.debug(this, "devuser onSlideLeft");
            if (!isPanelExpanded) {
                return;
            }
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportClick(LoginUtil.getUid(), "51302", "0037");
            if (getTemplate().getRoot().getClass() == MobileLiveHostComponentRoot.class) {
                ((MobileLiveHostComponentRoot)getTemplate().getRoot()).restoreCommonScreen();
            } else if (getTemplate().getRoot().getClass() == LiveShowComponent.class) {
                ((LiveShowComponent)getTemplate().getRoot()).restoreCommonScreen();
            }
        }

        @Override
        public void onSlideRight() {
            Logger2.debug(this, "devuser onSlideRight");
            if (isPanelExpanded) {
                return;
            }
            isPanelExpanded = true;
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportClick(LoginUtil.getUid(), "51302", "0036");
            if (getTemplate().getRoot().getClass() == MobileLiveHostComponentRoot.class) {
                ((MobileLiveHostComponentRoot)getTemplate().getRoot()).enlargeCommonScreen();
            } else if (getTemplate().getRoot().getClass() == LiveShowComponent.class) {
                ((LiveShowComponent)getTemplate().getRoot()).enlargeCommonScreen();
            }
        }
    };

    /**
     * Reports a statistics event and shows the shared tips component in filter mode.
     */
    private void showFilterTips() {
        IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        statisticCore.reportEvent(LoginUtil.getUid(), "0039");
        Bundle args = new Bundle();
        args.putString("TIPS_TYPE", "filter");
        getTemplate().getComponent(MobileLiveFullscreenTipsComponent.class).show(args);
    }

    @CoreEvent(value = IMediaClient.class)
    public void onMediaVideoStop(StreamInfo streamInfo) {
        Logger2.debug(TAG, "onMediaVideoStop : streamInfo " + streamInfo);
        if (isPanelExpanded) {
            if (getTemplate().getRoot().getClass() == MobileLiveHostComponentRoot.class) {
                ((MobileLiveHostComponentRoot)getTemplate().getRoot()).restoreCommonScreen();
            } else if (getTemplate().getRoot().getClass() == LiveShowComponent.class) {
                ((LiveShowComponent)getTemplate().getRoot()).restoreCommonScreen();
            }
        }
    }

    @CoreEvent(value = IMobileLiveClient.class)
    public void onBasketballStateChanged(boolean start) {
        Logger2.debug(TAG, "onBasketballStateChanged start = %b", start);
        rootLayout.setVisibility(start ? View.INVISIBLE : View.VISIBLE);
    }
}
