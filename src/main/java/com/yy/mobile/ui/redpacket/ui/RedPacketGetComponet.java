/*
 * Shows the grab-red-packet dialog fragment: it renders the sender and the summary of yesterday's
 * top sender, sends a grab request, and animates into a result view. The packet arrives as a
 * Parcelable argument and is re-read each time the fragment is shown again. A rob click starts a
 * spinning button and calls the red-packet core; replies arrive through the core-event methods,
 * which switch the layout, open a result list or show a toast. Password packets skip the request,
 * open the command layout, then fire a root click that opens the input. The pageState object holds
 * category and enabled flags that change as this flow moves along.
 */
package com.yy.mobile.ui.redpacket.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.redpacket.PageCategory;
import com.yy.mobile.ui.redpacket.ListenerProvider;
import com.yy.mobile.ui.redpacket.RedPacketController;
import com.yy.mobile.ui.redpacket.PageStat;
import com.yy.mobile.ui.utils.NumberFormatUtil;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.widget.Rotate3dAnimation;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.redpacket.RedPacketBroadcast;
import com.garvato.core.redpacket.GrabRedPacketInfo;
import com.garvato.core.redpacket.RedPacketCore;

/**
 * 抢红包组件
 */
public class RedPacketGetComponet extends Component implements View.OnClickListener, ListenerProvider {
    public static final String TAG = "RedPacketGetComponet";
    /**
     * Static, so every instance shares it; onViewCreated overwrites it in portrait and
     * refreshViews and onShowChatInputBroadcast read it as the upward shift for the open chat
     * input.
     */
    private static int translationYOffset = -120;

    View rootView;
    RelativeLayout arcLayout;
    CircleImageView userIcon;
    ImageView redPacketBg;
    TextView userName;
    TextView sendTip;
    RelativeLayout robResultLayout;
    RelativeLayout robCommandLayout;
    TextView robMoney;
    TextView robInfo;
    TextView robCommand;
    Button robButton;
    TextView bottomText;
    View loadingView;

    //底部收益展示Gold与钻石
    protected TextView bottomGoldText;
    protected TextView bottomDiamondText;

    Animation shakeInAnimation;
    Animation shakeOutAnimation;
    /**
     * Recomputed in each refreshViews call; decides whether a rob click sends a grab request or
     * just reveals the password layout.
     */
    boolean isWordPacket;
    RedPacketBroadcast packetInfo;
    /**
     * Set by the spin animation's start and end callbacks; while true, rob clicks and root clicks
     * are ignored.
     */
    boolean isRobAnimating = false;
    /**
     * Returned by getPageStat; category moves between A and B and enabled is cleared while a grab
     * or load is in flight.
     */
    PageStat pageState = new PageStat();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Stays null when the key is absent; every later use of packetInfo is null-guarded
            // except showBottomInfo, which is only reached with it set.
            packetInfo = args.getParcelable("getpacketinfo");
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(this, "->onCreate getpacketinfo=" + packetInfo, new Object[0]);
            }
        }
    }

    /**
     * 加载进入动画
     */
    Animation getShakeInAnimation() {
        // Loaded lazily once and cached, so repeated fragment transitions reuse the same Animation
        // object.
        if (shakeInAnimation == null) {
            shakeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_shake_in_from_up);
        }
        return shakeInAnimation;
    }

    /**
     * 获取消失动画
     */
    Animation getShakeOutAnimation() {
        if (shakeOutAnimation == null) {
            shakeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_shake_out_to_bottom);
        }
        return shakeOutAnimation;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Ignores transit and nextAnim, so every enter or exit transition uses the shake-in or
        // shake-out animation.
        return enter ? getShakeInAnimation() : getShakeOutAnimation();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // If inflation throws, the error is logged and null is returned; onViewCreated then gets a
        // null view and binds nothing.
        try {
            view = inflater.inflate(R.layout.redpacket_get_layout, container, false);
            rootView = view;
        } catch (Throwable th) {
            Logger2.error(this, th.getMessage(), new Object[0]);
        }
        return view;
    }

    @CoreEvent(client = IRedPacketClient.class)
    public void onClickAreaDetection(MotionEvent event) {
        if (rootView != null) {
            // Compares the raw screen coordinates of the touch with this view's window rectangle;
            // any touch outside it asks listeners to hide the soft keyboard.
            Rect rect = ViewUtils.getWindowRect(rootView);
            boolean inArea =
                    rect.contains((int) event.getRawX(), (int) event.getRawY());
            if (!inArea) {
                ICoreManagerBase.notifyClients(IRedPacketClient.class, "onHideSoftKeyboard");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            if (!isLandscape()) {
                // Lifts the dialog so a 290dp region ends 120dp above screen center. Example at 3
                // px/dp on a 1920px screen: 870 - (960 - 360) = 270, so the offset is -270.
                translationYOffset = -(dpToPx(290) - (ScreenUtil.getScreenHeight(getActivity()) / 2 - dpToPx(120)));
            }
            arcLayout = (RelativeLayout) view.findViewById(R.id.arc_layout);
            View close = view.findViewById(R.id.icon_close);
            close.setOnClickListener(this);
            robButton = (Button) view.findViewById(R.id.btn_rob);
            robButton.setOnClickListener(this);
            userIcon = (CircleImageView) view.findViewById(R.id.icon_user);
            redPacketBg = (ImageView) view.findViewById(R.id.iv_red_packet_bg);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            sendTip = (TextView) view.findViewById(R.id.tv_send_tip);
            robResultLayout = (RelativeLayout) view.findViewById(R.id.layout_rob_result);
            robCommandLayout = (RelativeLayout) view.findViewById(R.id.layout_rob_commond);

            bottomGoldText = (TextView) view.findViewById(R.id.tv_bottom_gold);
            bottomDiamondText = (TextView) view.findViewById(R.id.tv_bottom_blud_diamond);

            robMoney = (TextView) view.findViewById(R.id.tv_rob_money);
            robInfo = (TextView) view.findViewById(R.id.tv_rob_info);
            robCommand = (TextView) view.findViewById(R.id.tv_rob_commond);
            // Clicking the password text first runs the root click, which opens the input if the
            // command layout is showing, then sends the packet's word to listeners.
            robCommand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.performClick();
                    if (packetInfo != null)
                        ICoreManagerBase.notifyClients(IRedPacketClient.class, "setRedPacketWords", packetInfo.getWord());
                }
            });
            bottomText = (TextView) view.findViewById(R.id.tv_bottom);
            loadingView = view.findViewById(com.duowan.mobile.livecore.R.id.view_loading);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the password layout reacts to root clicks; the guard drops clicks
                    // during the spin or while the loading view is visible.
                    if (!isRobAnimating && loadingView.getVisibility() != View.VISIBLE) {//正在执行抢钱的动画, 或者在请求红包抢到的钱, 点击无效
                        if (robCommandLayout.getVisibility() == View.VISIBLE) { //口令红包点击后弹出发送
                            RedPacketController.getInstance().showRedPacketInput(getChildFragmentManager(), packetInfo);
                        }
                    }
                }
            });
            // Must run after all views are bound, because refreshViews writes to most of them.
            refreshViews();
        }

    }

    private void refreshViews() {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "->initViews view " + rootView.getVisibility() + ",layoutParameters=" + rootView.getLayoutParams()
                    + ",parent=" + rootView.getParent(), new Object[0]);
        }
        // Puts back the small header background, which applyResultLayout replaces with the large
        // one.
        redPacketBg.setBackgroundResource(R.drawable.red_packet_top_bg);
        loadingView.setVisibility(View.GONE);
        if (packetInfo != null) {
            // True only for a logged-in viewer (uid > 0) who is neither the sender nor the anchor,
            // and only when the packet type is 2.
            isWordPacket = packetInfo.getUid() != LoginUtil.getUid() && LoginUtil.getUid() > 0 &&
                    LoginUtil.getUid() != packetInfo.getAnchorId() && packetInfo.getRedPacketType() == 2;
            ImageLoader.loadImage(packetInfo.getAvatarUrl(), userIcon,
                            ImageOptions.defaultOptions(),
                    com.garvato.liveapi.R.drawable.search_anchor_icon);
            userName.setText(packetInfo.getNick() == null ? "" : packetInfo.getNick());
            robCommand.setText(getString(R.string.red_packet_words, packetInfo.getWord() == null ? "" : packetInfo.getWord()));
            sendTip.setText(isWordPacket ? "发了一个口令红包" : "发了一个红包");
            // White text with a yellow nickname for the unopened state; applyResultLayout calls
            // this again with grey and gold.
            showBottomInfo(0xffffffff, 0xfffbe296);

            // Each refresh resets the stats to category A and enabled, tagged with this packet id
            // and the class name.
            pageState.category = PageCategory.A;
            pageState.redPacketId = packetInfo.getRedPacketId();
            pageState.enabled = true;
            pageState.pageName = getClass().getCanonicalName();
        }

        // The offset is applied only in portrait while the chat input is open and the view has not
        // already been moved, so repeated refreshes do not stack the shift.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && RedPacketController.getInstance().isChatInputShowing() && rootView.getTranslationY() == 0) {
            // Needed here as well as in onShowChatInputBroadcast, because that broadcast may
            // arrive before this view exists or while it is hidden.
            rootView.setTranslationY(translationYOffset);
        }
    }

    /**
     * Builds one line with color1 over the label and the amount text and color2 over the nickname
     * only. Requires packetInfo to be non-null.
     */
    private void showBottomInfo(int color1, int color2) {
        final int part2 = 6;
        StringBuilder builder = new StringBuilder();
        builder.append("昨日最高 ");
        // from and to bracket the nickname in the built string, for example 5 and 12 when the
        // nickname is cut to "abcdef…".
        int from = builder.length();
        String name = packetInfo.getYesterdayUserNick() == null ? "" : packetInfo.getYesterdayUserNick();
        // Nicknames longer than 6 characters keep their first 6 plus an ellipsis, so "abcdefgh"
        // becomes "abcdef…".
        if (name.length() > part2) {
            name = name.substring(0, part2) + "…";
        }
        builder.append(name);
        int to = builder.length();
        builder.append(" 共发 ");
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this,"showBottomInfo-> money="+packetInfo.getYesterdayMaxYBAmount()/1000f,new Object[0]);
        }
        // The debug log above divides the amount by 1000, but the displayed text formats the raw
        // amount.
        builder.append(NumberFormatUtil.formatCount(packetInfo.getYesterdayMaxYBAmount()));
        builder.append(" Y币");
        int end = builder.length();
        SpannableString spannableString = new SpannableString(builder.toString());
        spannableString.setSpan(new ForegroundColorSpan(color1), 0, from, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color2), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color1), to, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomText.setText(spannableString);
        // The span text is built and set first, then replaced with an empty string when there is
        // no positive amount or no nickname, so no partial line is shown.
        if (packetInfo.getYesterdayMaxYBAmount() <= 0 || StringUtils.isEmpty(packetInfo.getYesterdayUserNick())) {
            bottomText.setText("");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "->onHiddenChanged hidden=" + hidden, new Object[0]);
        }
        // On reshow the fragment is reused, so arguments are re-read and the layout is put back to
        // its unopened state before refreshing.
        if (!hidden) {
            if (rootView != null) {
                Bundle args = getArguments();
                if (args != null) {
                    packetInfo = args.getParcelable("getpacketinfo");
                    if (!Logger2.isDebugDisabled()) {
                        Logger2.debug(this, "->onHiddenChanged getpacketinfo=" + packetInfo, new Object[0]);
                    }
                }
                //恢复初始状态
                arcLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(150)));
                robButton.setVisibility(View.VISIBLE);
                robResultLayout.setVisibility(View.GONE);
                robCommandLayout.setVisibility(View.GONE);
                rootView.setBackgroundResource(R.drawable.redpacket_rob_bg_normal);
                refreshViews();
            }
        } else {
            // When hidden, the spin stops and any loading overlay is removed, so no in-flight
            // state shows on the next reshow.
            if (robButton != null) {
                robButton.clearAnimation();
                if (loadingView != null){
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
    }

    @Override
    public void onDestroyView() {
        if (robButton != null) {
            robButton.clearAnimation();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Listeners are notified before the superclass teardown; the controller forgets this
        // instance only after it.
        ICoreManagerBase.notifyClients(IRedPacketClient.class, "receiveMsgRedPacketList");
        super.onDestroy();
        RedPacketController.getInstance().removeComponentInstance(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_rob) {
            // The network check runs only when no spin is active and may show its own toast when
            // it fails.
            if (!isRobAnimating && checkNetToast()) {
                if (!isLogined()) {
                    BaseFragmentApi fragmentApi = CoreApiManager.getInstance().getApi(BaseFragmentApi.class);
                    if (fragmentApi != null) {
                        fragmentApi.showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                    }
                    // A logged-out user gets the login dialog (when that API is available) and no
                    // request is sent.
                    return;
                }
                // 口令红包
                if (isWordPacket) {
                    // Password packets send no grab here; passing true with a null grab shows the
                    // command layout and then opens the input.
                    showRobResult(true, null);
                    return;
                }
                // Stats are disabled and the spin starts before the request, so a fast reply still
                // finds the animation running to clear.
                pageState.enabled = false;
                startRobAnimation();

                // 发送请求
                if (packetInfo != null) {
                    ICoreManagerBase.getCore(RedPacketCore.class).grabRedPacket(packetInfo.getRedPacketId());
                }
            }
        } else if (v.getId() == R.id.icon_close) {
            // The close icon calls findComponent with true, while the result-2 reply path calls it
            // with false.
            RedPacketController.getInstance().findComponent(getActivity().getSupportFragmentManager(), TAG, true);
        }
    }

    /**
     * 抢红包返回结果
     */
    @CoreEvent(client = IRedPacketClient.class)
    public void onGrabRedPacketRsp(GrabRedPacketInfo grabInfo) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "->onGrabRedPakcetRsp GrabRedPacketInfo " + grabInfo, new Object[0]);
        }
        // Re-enabled for every reply. With result 0 and a null grabUser nothing else changes: the
        // spin and loading view stay as they are.
        pageState.enabled = true;
        if (grabInfo.result == 0) {
            if (grabInfo.grabUser != null) {
                // Three branches for a successful reply: positive money shows the amount, no money
                // with a non-empty ranking opens the result list, otherwise the empty result
                // layout is shown.
                if (grabInfo.grabUser.money > 0) {//直接显示抢到的红包结果
                    pageState.category = PageCategory.B;
                    showRobResult(isWordPacket, grabInfo);
                } else if (grabInfo.grabUserList != null && grabInfo.grabUserList.size() > 0) {
                    //显示抢钱排行榜
                    pageState.category = PageCategory.B;
                    RedPacketController.getInstance().showResultList(grabInfo, true);
                } else {//没有抢到红包，也没有结果列表的展示。
                    pageState.category = PageCategory.B;
                    showRobResult(isWordPacket, grabInfo);
                }
            }
        } else {
            // Failure first resets to category A and clears the spin and loading view; result 5
            // with a ranking or result may move it to B again.
            pageState.category = PageCategory.A;
            if (robButton != null) {
                robButton.clearAnimation();
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            // Check per stage result if failed.
            if (grabInfo.result == 5) {//本期红包已经结束
                if (grabInfo.grabUserList != null && grabInfo.grabUserList.size() > 0) {
                    //显示抢钱排行榜
                    pageState.category = PageCategory.B;
                    RedPacketController.getInstance().showResultList(grabInfo, true);
                } else {//本期已结束，并且没有抢到红包，也没有结果 的展示。
                    if (!Logger2.isDebugDisabled()) {
                        Logger2.debug(this, "->onGrabRedPakcetRsp result=5,本轮已结束", new Object[0]);
                    }
                    pageState.category = PageCategory.B;
                    showRobResult(isWordPacket, grabInfo);
                }
            } else if (grabInfo.result == 2) {
                Logger2.info(this, "->onGrabRedPakcetRsp had grab it!", new Object[0]);
                ToastUtils.showToast(grabInfo.errorMsg);
                // After result 2 the error message is toasted and the controller is called with
                // false.
                RedPacketController.getInstance().findComponent(getActivity().getSupportFragmentManager(), TAG, false);
            } else {
                ToastUtils.showToast(grabInfo.errorMsg);
            }
        }
    }

    /**
     * 红包请求超时
     */
    @CoreEvent(client = IRedPacketClient.class)
    public void onGrabRedPacketReqError() {
        // The timeout toast shows only while visible, but the reset of stats, spin and loading
        // view always runs.
        if (!isHidden()) {
            ToastUtils.showToast("请求超时,请重试");
        }
        pageState.enabled = true;
        if (robButton != null) {
            robButton.clearAnimation();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
        pageState.category = PageCategory.A;
    }

    /**
     * 请求红包信息，弹起请求中展示View
     */
    @CoreEvent(client = IRedPacketClient.class)
    public void onLoading() {
        // Without a bound view nothing changes, so pageState stays enabled.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            pageState.enabled = false;
        }
    }

    /**
     * 拆红包开始动画
     */
    private void startRobAnimation() {
        // Spins the button through 360 degrees about its center with a depth of 20, one turn per
        // second, repeating until cleared.
        Rotate3dAnimation animation = new Rotate3dAnimation(0, 360, robButton.getWidth() / 2, robButton.getHeight() / 2, 20.f, false);
        animation.setDuration(1000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setRepeatMode(Animation.INFINITE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Setting the flag in the start callback means it is still false between
                // startAnimation and the first frame.
                isRobAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRobAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        robButton.startAnimation(animation);
    }

    /**
     * 显示抢红包结果
     *
     * @param isLast 是否为口令红包
     * @param grab   抢到信息
     */
    private void showRobResult(boolean isLast, GrabRedPacketInfo grab) {
        // 先调整高度动画，再显示抢到结果
        if (arcLayout.getLayoutParams().height == dpToPx(120)) {
            applyResultLayout(grab);
        } else {
            // Shrinks the header from 150dp to 120dp over 500ms, converting each frame's dp value
            // to pixels, and skips updates once the activity is no longer valid.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(150f, 120f);
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    if (checkActivityValid()) {
                        arcLayout.getLayoutParams().height = floatDpToPx(value);
                        arcLayout.requestLayout();
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The result layout is applied at animation start, so the alpha fade runs on
                    // views that are already visible.
                    applyResultLayout(grab);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //口令红包，这里需要触发点击事件
                    if (isLast) {
                        // For password packets the root click opens the input once the shrink is
                        // over; the root handler checks that the command layout is visible.
                        rootView.performClick();
                    }
                }
            });

            // Fades in whichever panel the parameter selects: the command panel for true, the
            // result panel for false.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(isLast ? robCommandLayout : robResultLayout, "alpha", 0f, 1f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(500);
            animatorSet.playTogether(valueAnimator, alphaAnimator);
            animatorSet.start();
        }
    }

    /**
     * 应用结果布局界面
     */
    private void applyResultLayout(GrabRedPacketInfo grab) {
        ImageLoader.loadImageRes(R.drawable.red_packet_top_bg_big, redPacketBg, ImageOptions.resourceOptions());
        robButton.clearAnimation();
        robButton.setVisibility(View.GONE);
        rootView.setBackgroundResource(R.drawable.redpacket_rob_bg_result);
        // The password layout is chosen by isWordPacket, not by the argument; a non-null grab
        // below overrides this with the result layout.
        if (isWordPacket) {
            robCommandLayout.setVisibility(View.VISIBLE);
            robResultLayout.setVisibility(View.GONE);
            bottomText.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            bottomText.setVisibility(View.VISIBLE);
            robResultLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            robCommandLayout.setVisibility(View.GONE);
        }
        if (packetInfo != null) {
            // Redraws the bottom line in grey and gold for the result state.
            showBottomInfo(0xff999999, 0xfffac200);
        }
        if (grab != null) {
            robCommandLayout.setVisibility(View.GONE);
            robResultLayout.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.VISIBLE);
            robInfo.setVisibility(View.VISIBLE);

            bottomGoldText.setVisibility(View.INVISIBLE);
            bottomDiamondText.setVisibility(View.INVISIBLE);

            loadingView.setVisibility(View.GONE);
            updateRobMoney(grab);
            // With no money: if owerUid and toUId match and are positive, the plain bottom line
            // shows. Otherwise an anchor grabber sees diamond and gold conversions, and anyone
            // else sees the plain line.
            if (grab.grabUser == null || grab.grabUser.money <= 0) {
                robInfo.setVisibility(View.INVISIBLE);
                if (grab.owerUid > 0 && grab.owerUid == grab.toUId) {
                    bottomText.setVisibility(View.VISIBLE);
                    bottomGoldText.setVisibility(View.INVISIBLE);
                    bottomDiamondText.setVisibility(View.INVISIBLE);
                } else {//普通用户抢红包，没有抢到钱的展示
                    if (grab.grabUser != null && grab.grabUser.isAnchor) {//主播红包展示折算信息
                        bottomText.setVisibility(View.INVISIBLE);
                        bottomGoldText.setVisibility(View.VISIBLE);
                        bottomDiamondText.setVisibility(View.VISIBLE);
                        // The diamond count is shown raw, while gold goes through formatCount, the
                        // same formatter used for the bottom amount.
                        bottomDiamondText.setText(getString(R.string.red_packet_diamond, String.valueOf(grab.diamond)));// 折算钻石
                        bottomGoldText.setText(getString(R.string.red_packet_gold, NumberFormatUtil.formatCount(grab.gold)));//折算积分
                    } else {//非主播红包就是红包已抢光
                        bottomText.setVisibility(View.VISIBLE);
                        bottomGoldText.setVisibility(View.INVISIBLE);
                        bottomDiamondText.setVisibility(View.INVISIBLE);
                    }
                }
            } else {//有钱就展示谁发的谁抢到了多少钱
                bottomText.setVisibility(View.VISIBLE);
                robInfo.setVisibility(View.VISIBLE);
                bottomGoldText.setVisibility(View.INVISIBLE);
                bottomDiamondText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 更新显示抢到的钻石
     */
    private void updateRobMoney(GrabRedPacketInfo grab) {
        // Leaves the money text unchanged when there is no grabUser, so a reply without one keeps
        // whatever text was there before.
        if (robMoney == null || grab.grabUser == null) return;
        if (grab.grabUser.money > 0) {
            robMoney.setText(String.valueOf(grab.grabUser.money));
            robMoney.setCompoundDrawablesWithIntrinsicBounds(ImageLoader.loadDrawable(R.drawable.icon_red_diamond,
                    ImageOptions.defaultOptions()), null, null, null);
        } else {
            // result = 5:本期红包已经结束
            if (grab.result == 5) {
                robMoney.setText("本轮红包已结束");
            } else {
                robMoney.setText(getString(R.string.red_packet_over));
            }
            robMoney.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * 软键盘显示时界面协调整体上移
     */
    @CoreEvent(client = IRedPacketClient.class)
    public void onSoftKeyboardVisibie(boolean visibie) {
        // Applies only in landscape to a visible, bound view, moving it 100dp up while the
        // keyboard shows and back to 0 when it hides.
        if (!isLandscape() || isHidden() || rootView == null) return;
        rootView.animate().translationY(visibie ? dpToPx(-100) : 0);
    }

    /**
     * 界面上移处理
     */
    @CoreEvent(client = IChatEmotionClient.class)
    public void onShowChatInputBroadcast(boolean showChatInput) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "->onShowChatInputBroadcast showChatInput=" + showChatInput, new Object[0]);
        }
        // Portrait only, and only while the view sits at translation 0, so repeated broadcasts do
        // not stack the shift.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ||
                rootView == null || isHidden() || !showChatInput || rootView.getTranslationY() != 0) return;

        rootView.animate().translationY(translationYOffset);
    }

    /**
     * 界面下移
     */
    @CoreEvent(client = IChatEmotionClient.class)
    public void onChatEmotionComponentDismiss() {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "[onChatEmotionComponentDismiss] close input@@", new Object[0]);
        }
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ||
                rootView == null || isHidden()) return;

        // Always returns to 0 in portrait, whichever offset or keyboard shift was applied before.
        rootView.animate().translationY(0);
    }

    private int dpToPx(int dp) {
        return DensityUtil.dip2px(getActivity(), dp);
    }

    private int floatDpToPx(float dp) {
        return DensityUtil.floatDip2px(getActivity(), dp);
    }

    private boolean isLandscape() {
        // Reports false when detached from an activity; in onViewCreated that means the portrait
        // offset is recomputed.
        return (getActivity() != null) &&
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }


    @Override
    public PageStat getPageStat() {
        // Returns the live object itself, so callers see every change the grab flow makes.
        return pageState;
    }
}
