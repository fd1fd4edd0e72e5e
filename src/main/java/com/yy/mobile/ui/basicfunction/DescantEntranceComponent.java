/*
 * Places a draggable entrance button over the live video and decides when it is shown.
 * hideEntrance(true) cancels any pending entry and posts mAnimationRunnable, which makes the
 * button visible, slides it and fades it; hideEntrance(false) sets it GONE at once. Several inputs
 * drive that one method: the server availability callback for the current channel, channel join,
 * gift panel and combo events, and a debug-only forced-on preference. A tap asks the user to log
 * in or opens a confirmation dialog. Its OK opens the current channel's mobile live page and
 * leaves the channel.
 */
package com.yy.mobile.ui.basicfunction;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.utils.DensityUtil2;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.gift.GiftComboType;
import com.garvato.core.gift.IGiftComboClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;
import com.garvato.core.mobilelive.MobileLiveCoreExt;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class DescantEntranceComponent extends Component implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "DescantEntranceComponent";

    private ImageView mEntranceIcon;
    private View mEntranceView;
    private RelativeLayout mRootView;
    private RelativeLayout mDescantLayout;
    private float mInitialY = 0;
    /**
     * Heights cached on ACTION_DOWN and used as the drag bounds during ACTION_MOVE.
     */
    int mRootHeight = 0;
    int mEntranceHeight = 0;
    /**
     * Set once a drag move happens. onTouch returns it on ACTION_UP so a drag is not also handled
     * as a click.
     */
    boolean mHasMoved = false;
    /**
     * Raw screen Y of the previous touch event. Deltas are taken between raw positions, so moving
     * the view under the finger does not skew them.
     */
    float mLastRawY = 0;
    /**
     * Time of the last onClick call, used by isDoubleClick.
     */
    private long mLastClickTime = 0;
    boolean mEntranceHidden = false;
    private IChannelLinkCore mChannelLinkCore;
    private MobileLiveCoreExt mMobileLiveCore;
    /** 是否因礼物界面激活而隐藏（用于区分是手动隐藏还是被礼物隐藏） */
    private boolean mHiddenByGift = false;
    /** 礼物面板是否正在显示 */
    private boolean mGiftUiShowing = false;
    /** 礼物 combo 是否处于激活状态 */
    private boolean mGiftComboActive = false;

    public static DescantEntranceComponent newInstance() {
        return new DescantEntranceComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the core's runtime type to be MobileLiveCoreExt; any other type throws
        // ClassCastException here.
        mMobileLiveCore = (MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class);
        mChannelLinkCore = ICoreManagerBase.getChannelLinkCore();
        // Replays the join callback for a channel that was already entered before this component
        // was created.
        if(mChannelLinkCore.getChannelState() == ChannelState.In_Channel){
            onJoinChannelSuccess(mChannelLinkCore.getCurrentChannelInfo());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.layout_descant_entrance, container, false);
        mDescantLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_descant);
        mEntranceView = mRootView.findViewById(R.id.cba_entrance_layout);
        mEntranceIcon = (ImageView) mRootView.findViewById(R.id.iv_entrance);
        mEntranceView.setOnClickListener(this);
        mEntranceView.setOnTouchListener(this);

        // hideEntrance takes a show flag, so true here starts the entry animation instead of
        // hiding.
        showEntranceIfForced();

        return mRootView;
    }

    /**
     * 强制开启开关打开时刷新入口状态
     */
    private void showEntranceIfForced() {
        if (isForceOnEnabled()) {
            hideEntrance(true);
        }
    }

    /**
     * 检查调试模式与入口强制开启开关是否都开启
     *
     * @return true 表示两个开关均开启
     */
    private boolean isForceOnEnabled() {
        // Both switches must be on, so a non-debuggable build never forces the entrance on,
        // whatever the preference holds.
        return AppConfig.getInstance().isDebuggable()
                && PrefUtil.getInstance().getBoolean("PREF_DESCANT_LIVE_ENTRANCE_FORCE_ON", false);
    }

    boolean isDoubleClick() {
        // The stored time is refreshed on every call, including dropped ones, so a steady run of
        // taps stays blocked. For example, with calls at 0, 800 and 1700 ms the first passes. The
        // second comes 800 ms after the first and the third 900 ms after the second, so both are
        // dropped.
        if (System.currentTimeMillis() - mLastClickTime < 1000) {
            mLastClickTime = System.currentTimeMillis();
            return true;
        }
        mLastClickTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public void onClick(View view) {
        // A short tap can reach here twice: through performClick in onTouch, and through the
        // view's own click handling when onTouch returns false. The 1000 ms window drops the
        // second call.
        if (isDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.cba_entrance_layout) {
                Logger2.info(this, "liming onClickDescantEntrance");
                if (!isLogined()) {
                    // 未登录，走正常登录流程
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                } else {
                    // 已登录，显示弹窗提示
                    getLinkDialogManager().showOkCancelDialog(getString(R.string.cba_descant_dialog_msg), getString(R.string.cba_descant_dialog_ok), getString(R.string.cba_descant_dialog_cancel), false, new DialogLinkManager.OkCancelDialogListener() {
                        @Override
                        public void onCancel() {
                            // 点击取消，隐藏入口
                            hideEntrance(false);
                        }

                        @Override
                        public void onOk() {
                            // 点击确定，跳转到当前频道对应的页面
                            ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                            LiveNavigationUtils.toMobileLiveMShow(getContext(), channelInfo.topSid, channelInfo.subSid);

                            // The channel is left only after navigation has read topSid and subSid
                            // from the current channel info.
                            ICoreManagerBase.getChannelLinkCore().leaveChannel();

                            // Hiido 埋点
                            IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                            hiidoStatisticCore.sendEventStatistic(LoginUtil.getUid(), "51031", "0001");
                        }
                    });
                }
        }

    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUICreated(RelativeLayout relativeLayout) {
        // 礼物面板创建时，若入口可见，主动隐藏（因为礼物界面会遮挡）
        if (mRootView != null && mRootView.getVisibility() == View.VISIBLE) {
            // The flag lets onGiftPanelStateChanged bring the entrance back later. The panel and
            // combo flags are not touched here.
            mHiddenByGift = true;
            hideEntrance(false);  // 立即隐藏
        }
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUIShow() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onGiftUIShow");
        }
        mGiftUiShowing = true;
        onGiftPanelStateChanged(true);
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUIHide() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onGiftUIHide");
        }
        mGiftUiShowing = false;
        onGiftPanelStateChanged(false);
    }

    @CoreEvent(coreClientClass = IGiftComboClient.class)
    public void onGiftComboTypeState(boolean active, GiftComboType giftComboType) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onGiftComboTypeState: " + active + ", " + giftComboType);
        }
        mGiftComboActive = active;
        // The combo state is passed on as showing. So a combo ending while the panel is still open
        // reaches the restore branch, where the panel flag still blocks the restore.
        onGiftPanelStateChanged(active);
    }

    /**
     * 礼物面板状态变化时统一处理：
     * - showing=true（面板显示或 combo 激活）：若入口可见，则隐藏并记录为被礼物隐藏
     * - showing=false（面板隐藏且 combo 结束）：若入口被礼物界面隐藏，则清除该标记并刷新入口状态
     */
    private void onGiftPanelStateChanged(boolean showing) {
        if (showing) {
            if (mRootView != null && mRootView.getVisibility() == View.VISIBLE) {
                // 礼物界面出现（面板或 combo 任一），隐藏入口
                if (mGiftUiShowing || mGiftComboActive) {
                    mHiddenByGift = true;
                    hideEntrance(false);
                }
            }
        } else {
            if (mRootView != null && mRootView.getVisibility() != View.VISIBLE && mHiddenByGift) {
                // 礼物界面面板和 combo 都结束了才处理
                if (!mGiftUiShowing && !mGiftComboActive) {
                    mHiddenByGift = false;
                    hideEntrance(true);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveLinkClient.class)
    public void onStartLive() {
        // Starting a live broadcast closes the hosting activity when it is still valid.
        if (checkActivityValid()) {
            Logger2.info(this, "onStartLive finish " + String.valueOf(getActivity()));
            this.getActivity().finish();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // 入频回调时隐藏入口
        if (mRootView != null) {
            // Joining always hides the entrance. It comes back only through onGetDescantAvailable,
            // the force-on switch or the gift restore.
            hideEntrance(false);
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveLinkClient.class)
    public void onGetDescantAvailable(long uid, long topSid, long subSid, boolean available) {
        Logger2.info(this, "onGetDescantAvailable uid:" + uid + ", topSid:" + topSid +
                ", subSid:" + subSid + ", available:" + available);
        // Results for any other channel are ignored; both ids must match the current channel info.
        if (topSid == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid
                && subSid == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) {
            // The change is posted to the component's handler instead of being applied on the
            // callback's thread, and the force-on check runs when the runnable executes.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 强制开启开关打开时忽略服务端返回
                    if (isForceOnEnabled()) {
                        return;
                    }
                    // The availability value maps directly to the show flag.
                    hideEntrance(available);
                }
            });
        }
    }

    @Override
    public void onVideoLayoutChanged(boolean isFullscreen) {
        super.onVideoLayoutChanged(isFullscreen);

        // 将入口纵向放在视频区域中部
        int videoTopY = CoreFactory.getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite().getY();
        int videoHeight = CoreFactory.getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite().getHeight();
        // Centres the entrance on the video vertically, shifted up by 18 dp. For example, with the
        // video at y=200, 600 px tall, on a density-3 screen, 18 dp is 54 px and the entrance
        // lands at 300 - 54 + 200 = 446.
        int buttonY = videoHeight / 2 - DensityUtil2.dip2px(getContext(), 18.0f) + videoTopY;
        mEntranceView.setY(buttonY);


    }

    private void hideEntrance(boolean showEntrance) {
        Logger2.info(TAG, "showEntrance :" + showEntrance);

        // Removing the pending runnable first means a hide that follows a not-yet-run show leaves
        // the entrance hidden. Two shows in a row run the animation once.
        getHandler().removeCallbacks(mAnimationRunnable);//取消尚未执行的入场动画
        mEntranceView.clearAnimation();

        if (showEntrance) {
            mEntranceHidden = false;
            // Visibility changes inside the runnable, so the entrance keeps its previous state
            // until the handler runs it.
            getHandler().post(mAnimationRunnable);
            return;
        }

        mEntranceView.setVisibility(View.GONE);
        mEntranceHidden = true;
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean isShowEmoji){
        // Only the icon changes here, not the entrance container. Opening the emoji panel hides
        // the icon in portrait only. Closing it restores a GONE icon in either orientation.
        if (mEntranceIcon != null) {
            if (isShowEmoji) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mEntranceIcon.setVisibility(View.GONE);
                }
            } else {
                if (mEntranceIcon.getVisibility() == View.GONE) {
                    mEntranceIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Sizes are read on every press, so the drag bounds follow layout changes. Alpha
                // returns to full while the entrance is touched.
                mEntranceHeight = mEntranceView.getHeight();
                mRootHeight = mRootView.getHeight();
                mEntranceView.setAlpha(1.0f);
                mLastRawY = motionEvent.getRawY();
                mHasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //处理滑动逻辑
                int minY = 0;
                // Movement is clamped inside the root view. For example, with a 1000 px root and a
                // 100 px entrance, maxY is 900, so dragging from y=880 by +50 stops at 900, not
                // 930.
                int maxY = mRootHeight - mEntranceHeight;

                float offsetY = motionEvent.getRawY() - mLastRawY;

                float toPosY = mEntranceView.getY() + offsetY;
                mLastRawY = motionEvent.getRawY();
                //限制view移动范围
                if (toPosY < minY) {
                    toPosY = minY;
                } else if (toPosY > maxY) {
                    toPosY = maxY;
                }

                mEntranceView.setY(toPosY);

                mHasMoved = true;
                break;
            case MotionEvent.ACTION_UP:

                //半透明
                ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(mEntranceView, "alpha", mEntranceView.getAlpha(), 0.5f);
                fadeOutAnim.setDuration(300l);
                fadeOutAnim.setStartDelay(300l);  //延迟300启动
                fadeOutAnim.start();

                // 按下时间很短时视为点击
                long eventTime = motionEvent.getEventTime();
                long downTime = motionEvent.getDownTime();

                // A press shorter than 300 ms counts as a tap even if the finger moved, since only
                // the elapsed time is checked.
                if (eventTime - downTime < 300) {
                    mEntranceView.performClick();
                }

                // Returning true after a drag consumes the up event, so the view's own click
                // handling does not fire. A tap without movement returns false.
                return mHasMoved;
            default:
                break;
        }

        return false;
    }


    Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.info(TAG, "mAnimationRunable run");
            final float initialX = mEntranceView.getTranslationX();
            int leftOfText = mRootView.findViewById(R.id.cba_entrance_tv).getLeft();
            int rightEdge = mEntranceView.getRight();
            int offsetToRight = mEntranceView.getWidth() - mRootView.findViewById(R.id.cba_entrance_tv).getLeft();

            // Slides right from the current translationX by the entrance width minus the text
            // view's left edge. For example, a 300 px wide entrance whose text starts at 80 px
            // moves 220 px.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mEntranceView, "translationX", initialX, initialX + offsetToRight);
            ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(mEntranceView, "alpha", 1.0f, 0.5f);

            // The view becomes visible just before the slide and the 1.0-to-0.5 fade run together
            // over 500 ms.
            mEntranceView.setVisibility(View.VISIBLE);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimator, fadeOutAnim);
            animatorSet.setDuration(500l);
            animatorSet.start();
        }
    };


}
