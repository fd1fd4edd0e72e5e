/*
 * Shows an animated ball overlay on a given root view when a queued turntable lottery message
 * arrives for one of two gift ids, and lets the viewer tap it to grab a treasure. The constructor
 * registers the object with the core manager and adds a hidden full-size container. onExecute
 * filters queue messages, inflates the ball layout on first use and calls showBall. showBall
 * stores the treasure and gift ids that the click listener later sends to grabTreasure, then
 * starts the animations. The grab result arrives in onQueryTurnTableGrabChest, which rewrites the
 * tip text. A final fade hides everything again until the next message, and unregister must be
 * called to stop receiving core events.
 */
package com.yy.mobile.ui.gift.hotball;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.core.IChannelTurntableCore;
import com.yy.mobile.ui.turntable.info.TurnTableLottoryInfo;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.userinterfaceQueue.IQueueClient;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;

import java.util.List;
import java.util.Map;

/**
 * Not a View itself: it owns a RelativeLayout that it adds to the caller's root and fills lazily
 * with the inflated ball layout.
 */
public class HotBallView {

    /**
     * Set by showBall for the ball currently shown and read by the click listener, so a tap always
     * grabs the most recently shown treasure.
     */
    private String treasureId;
    private String giftId;
    private Context context;
    private String nobleLevel;//用户贵族等级

    private ImageView towerView; // 铁塔
    private ImageView leftCloudView; // 左边的云
    private ImageView rightCloudView; // 右边的云
    private RelativeLayout ballLayout;
    private LinearLayout sendInfoLayout;

    private TextView userNameText;
    private TextView tipText;

    private RelativeLayout container;
    private LinearLayout textContainer;
    private ImageView nobleIcon;
    private View ballView;
    /**
     * Measured size of ballLayout, filled in animateBall and used to turn the animated point into
     * a centre position rather than a top-left corner.
     */
    private int ballWidth;
    private int ballHeight;

    /**
     * Read by applyLayoutMargins; it can be set before the ball view exists and is applied when
     * the view is created.
     */
    private boolean compact;

    /**
     * When logged in, it requests the grab and disables clicking so that one shown ball yields one
     * request; showBall re-enables it for the next ball. When logged out, it opens a login dialog
     * with a prompt text, which requires the constructor's context to be an Activity because of
     * the cast.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginUtil.isLoggedIn()) {ICoreManagerBase.getCore(IChannelTurntableCore.class).grabTreasure(treasureId, giftId);
                ballView.setClickable(false);
            } else {
                // Both the manager and the fragment API are checked, so when either is absent a
                // tap while logged out does nothing.
                if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText((Activity) context, "请先登录");
                }
            }
        }
    };

    public HotBallView(Context context, ViewGroup root) {
        ICoreManagerBase.addClient(this);

        this.context = context;
        this.container = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.setVisibility(View.GONE);
        root.addView(container, rlParams);
    }

    /**
     * Inflated with a null parent, so the layout gets its placement only from the params built
     * below: full width, 300dp high, pinned to the container bottom. applyLayoutMargins must run
     * after the findViewById calls because it reads the layout params of the tower, send-info and
     * text views.
     */
    private void createBallView() {
        ballView = LayoutInflater.from(context).inflate(R.layout.heat_ball_layout, null);
        ballView.setOnClickListener(clickListener);
        sendInfoLayout = (LinearLayout) ballView.findViewById(R.id.ll_send_info);
        textContainer = (LinearLayout) ballView.findViewById(R.id.ll_ball_text_container);
        towerView = (ImageView) ballView.findViewById(R.id.iv_tower);

        leftCloudView = (ImageView) ballView.findViewById(R.id.iv_left_cloud);
        rightCloudView = (ImageView) ballView.findViewById(R.id.iv_right_cloud);
        ballLayout = (RelativeLayout) ballView.findViewById(R.id.rl_ball);

        userNameText = (TextView) ballView.findViewById(R.id.ball_user_name);
        nobleIcon = (ImageView) ballView.findViewById(R.id.noble_icon);
        // This id is resolved through a different R class from the other lookups.
        tipText = (TextView) ballView.findViewById(com.garvato.liveapi.R.id.tv_tip);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(300, context));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        applyLayoutMargins();
        container.addView(ballView, params);
    }

    /**
     * Does nothing until createBallView has run; onExecute guarantees that order.
     */
    private void showBall(String name, String treasureId, String giftId, String noble_level) {
        if (ballView != null) {
            this.treasureId = treasureId;
            this.giftId = giftId;
            this.nobleLevel = noble_level;
            userNameText.setText(name);
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                // The setter exists only from API 17.
                userNameText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            ballView.setVisibility(View.VISIBLE);
            ballView.setAlpha(1f);
            // The icon is shown only when a level is present, UiUtils does not ask to hide it and
            // the helper returns a positive resource id. Otherwise it keeps the GONE state set by
            // the previous dismiss.
            if (nobleLevel != null && !"".equals(nobleLevel) && !UiUtils.shouldHideNobleIcon() && NobleIconHelper.getNobleIcon(Integer.valueOf(nobleLevel)) > 0) {
                nobleIcon.setImageResource(NobleIconHelper.getNobleIcon(Integer.valueOf(nobleLevel)));
                nobleIcon.setVisibility(View.VISIBLE);
            }
            // Reset on each show because a grab result overwrites this text.
            tipText.setText("×1，戳热气球抢红钻！");
            ballView.setClickable(true);
            // All four animations start at the same moment and run independently of each other.
            startSendInfoAnimation();
            fadeInTower();
            animateClouds();
            animateBall();
        }
    }

    /**
     * The send-info row slides in from one own width to the left over 1000ms, and fillAfter keeps
     * it at its final place. It also pulses between 98% and 100% size about its centre every
     * 100ms, reversing without end. AnimationSet(false) lets each child keep its own interpolator.
     */
    private void startSendInfoAnimation() {
        TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        trans.setDuration(1000);
        trans.setFillAfter(true);

        ScaleAnimation scaleAnimation=new ScaleAnimation(0.98f,1f,0.98f,1f,TranslateAnimation.RELATIVE_TO_SELF,
                0.5f,TranslateAnimation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        scaleAnimation.setDuration(100);

        AnimationSet animationSet=new AnimationSet(false);
        animationSet.addAnimation(trans);
        animationSet.addAnimation(scaleAnimation);
        sendInfoLayout.startAnimation(animationSet);

    }

    /**
     * Fades the tower in from fully transparent over 4 seconds.
     */
    private void fadeInTower() {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(towerView, "alpha", 0.0f, 1.0f);
        objectAnimator.setDuration(4000);
        objectAnimator.start();
    }



    /**
     * The left cloud fades in over 600ms while drifting from -132dp to -37dp over 8 seconds. The
     * right cloud slides in from +264dp to its layout position with an accelerate-decelerate
     * curve, and all three start together.
     */
    private void animateClouds() {
        ObjectAnimator leftCloudAlphaAnimator = ObjectAnimator.ofFloat(leftCloudView, "alpha", 0.0f, 1.0f);
        leftCloudAlphaAnimator.setDuration(600);

        ObjectAnimator leftCloudAnimator = ObjectAnimator.ofFloat(leftCloudView, "translationX", -DensityUtil.dpToPx(132, context), -DensityUtil.dpToPx(37, context));
        leftCloudAnimator.setDuration(8000);

        ObjectAnimator rightCloudAnimator = ObjectAnimator.ofFloat(rightCloudView, "translationX", DensityUtil.dpToPx(264, context), 0);
        rightCloudAnimator.setDuration(8000);
        rightCloudAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(leftCloudAlphaAnimator, leftCloudAnimator, rightCloudAnimator);
        animatorSet.start();
    }

    private void animateBall() {
        // create ball animation
        PointF startPoint = new PointF(DensityUtil.dpToPx(187, context), DensityUtil.dpToPx(230, context));
        // The evaluator receives the start point, and the animator's two values are the end and
        // control points. Each evaluated PointF is treated as the ball's centre in the update
        // listener.
        BezierEvaluator bezierEvaluator = new BezierEvaluator(startPoint);
        PointF endPoint = new PointF(DensityUtil.dpToPx(70, context), DensityUtil.dpToPx(230, context));
        final PointF controllPoint = new PointF(DensityUtil.dpToPx(139, context), DensityUtil.dpToPx(96, context));
        AnimatorSet ballAnimatroSet = new AnimatorSet();
        final ValueAnimator valueAnimator = ValueAnimator.ofObject(bezierEvaluator, endPoint, controllPoint);
        valueAnimator.setDuration(2000);

        // Measuring with 0 specs, which means UNSPECIFIED, gives a size before layout has
        // happened. For example, a measured width of 200px puts the ball's x at the animated x
        // minus 100, using integer division.
        ballLayout.measure(0, 0);
        ballWidth = ballLayout.getMeasuredWidth();
        ballHeight = ballLayout.getMeasuredHeight();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF animatedValue = (PointF) animation.getAnimatedValue();
                ballLayout.setX(animatedValue.x - ballWidth / 2);
                ballLayout.setY(animatedValue.y - ballHeight / 2);
            }
        });

        ObjectAnimator ballXAnimator = ObjectAnimator.ofFloat(ballLayout, "scaleX", 0.5f, 0.9f);
        ballXAnimator.setDuration(1760);

        ObjectAnimator ballYAnimator = ObjectAnimator.ofFloat(ballLayout, "scaleY", 0.5f, 0.9f);
        ballYAnimator.setDuration(1760);

        // Tilts the ball to 2 degrees and back to level.
        ObjectAnimator ballRotateAnimator = ObjectAnimator.ofFloat(ballLayout, "rotation", 0, 2.0f, 0);
        ballRotateAnimator.setDuration(2000);

        ObjectAnimator ballAlphaAnimator = ObjectAnimator.ofFloat(ballLayout, "alpha", 0.0f, 1.0f);
        ballAlphaAnimator.setDuration(240);

        ObjectAnimator dismissBallAnimator = ObjectAnimator.ofFloat(ballView, "alpha", 1.0f, 0.0f);
        // Only the end of the fade hides the ball, clears the noble icon and collapses the whole
        // container.
        dismissBallAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ballView.setVisibility(View.INVISIBLE);
                nobleIcon.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dismissBallAnimator.setDuration(1000);

        // Timeline: the path and a 240ms fade-in start at 0; the scale-up runs from 240ms to
        // 2000ms; the rotation follows from 2000ms to 4000ms. The dismiss fade waits for both the
        // scale-up and a 5000ms delay counted from the start of the set, so it runs from 5000ms to
        // 6000ms.
        ballAnimatroSet.play(valueAnimator).with(ballAlphaAnimator);
        ballAnimatroSet.play(ballXAnimator).with(ballYAnimator).after(ballAlphaAnimator);
        ballAnimatroSet.play(ballRotateAnimator).after(ballXAnimator);
        ballAnimatroSet.play(dismissBallAnimator).after(ballXAnimator).after(5000);

        // Set in advance because the scale animators only begin after the 240ms fade-in; without
        // this the ball would be drawn at full size during that time.
        ballLayout.setScaleX(0.5f);
        ballLayout.setScaleY(0.5f);
        ballAnimatroSet.start();
    }

    /**
     * Ignored until the ball view exists. Result code 0 takes the success branch and any other
     * code takes the failure branch. Neither branch re-enables clicking, so the shown ball stays
     * disabled until the next showBall.
     */
    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void onQueryTurnTableGrabChest(long resultCode, Map<String, String> rewardMap, List<Map<String, String>> param3) {
        if (ballView != null) {
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(this, "------[onQueryTurnTableGrabChest],result==" + resultCode + ",redDiamond==" + rewardMap.get("RED_DIAMOND"), new Object[0]);
            }
            if (resultCode == 0) {
                String redCount = rewardMap.get("RED_DIAMOND");
                SpannableString spannableString = new SpannableString("×1，您抢得" + redCount + "活动红钻");
                // The spans cover only the reward count. For example, with redCount "5" the prefix
                // is 6 characters, so the colour and bold spans cover the characters from 6 to 7.
                int highlightStart = "×1，您抢得".length();
                int highlightEnd = highlightStart + redCount.length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.hot_ball_user_name));
                spannableString.setSpan(foregroundColorSpan, highlightStart, highlightEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(styleSpan, highlightStart, highlightEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipText.setText(spannableString);
            } else {
                String failInfo = "×1，您下手慢了";
                SpannableString spannableString = new SpannableString(failInfo);
                // The prefix has 4 characters and the highlighted phrase has 4 more, so the spans
                // cover the characters from 4 to 8, which is the whole tail of the message.
                int highlightStart = "×1，您".length();
                int highlightEnd = highlightStart + "下手慢了".length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.hot_ball_fail_info));
                spannableString.setSpan(foregroundColorSpan, highlightStart, highlightEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(styleSpan, highlightStart, highlightEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipText.setText(spannableString);
            }
        }
    }

    /**
     * Handles queue messages: it drops null messages and any whose data is not a lottery info, and
     * acts only for the two listed gift ids. The container is made visible before showBall because
     * the previous dismiss left it GONE.
     */
    @CoreEvent(coreClientClass = IQueueClient.class)
    public void onExecute(QueueMessage queueMessage) {
        if (queueMessage == null || !(queueMessage.data instanceof TurnTableLottoryInfo)) {
            return;
        }

        TurnTableLottoryInfo turnTableLottoryInfo = (TurnTableLottoryInfo) queueMessage.data;
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "----- run hot ball info= " + turnTableLottoryInfo, new Object[0]);
        }
        if (turnTableLottoryInfo.gift_id.equals("401") || turnTableLottoryInfo.gift_id.equals("5170")) {
            container.setVisibility(View.VISIBLE);
            if (ballView == null) {
                createBallView();
            }
            showBall(turnTableLottoryInfo.fromName, turnTableLottoryInfo.treasure_id, turnTableLottoryInfo.gift_id, turnTableLottoryInfo.noble);
        }
    }

    /**
     * Adjust margins according to compact mode.
     */
    private void applyLayoutMargins() {
        // The casts depend on the parent types in the inflated layout: the tower and text
        // container sit in RelativeLayouts and the send-info row sits in a LinearLayout. Each
        // field is assigned in both branches, so switching modes fully overwrites the previous
        // margins.
        RelativeLayout.LayoutParams towerLayoutParams = (RelativeLayout.LayoutParams) towerView.getLayoutParams();
        LinearLayout.LayoutParams sendInfoLayoutParams = (LinearLayout.LayoutParams) sendInfoLayout.getLayoutParams();
        RelativeLayout.LayoutParams textContainerLayoutParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        if (compact) {
            towerLayoutParams.bottomMargin = -(int) DensityUtil.dpToPx(10, context);
            sendInfoLayoutParams.bottomMargin = (int) DensityUtil.dpToPx(38, context);
            textContainerLayoutParams.leftMargin = (int) DensityUtil.dpToPx(143.04f, context);
        } else {
            towerLayoutParams.bottomMargin = 0;
            sendInfoLayoutParams.bottomMargin = (int) DensityUtil.dpToPx(48, context);
            textContainerLayoutParams.leftMargin = 0;
        }

    }

    /**
     * Call {@link #applyLayoutMargins} if parameters changed.
     *
     * @param compact value to be set
     * @see #applyLayoutMargins()
     */
    public void setCompactMode(boolean compact) {
        // The flag is stored even when there is no view yet, so createBallView applies it later.
        this.compact = compact;
        if (ballView != null) {
            applyLayoutMargins();
        }
    }

    /**
     * Counterpart of the constructor's addClient; after this call neither the queue nor the
     * grab-result events reach this object.
     */
    public void unregister() {
        ICoreManagerBase.removeClient(this);
    }
}
