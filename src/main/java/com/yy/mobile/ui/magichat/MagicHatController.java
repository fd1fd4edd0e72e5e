/*
 * Shows a magic hat giveaway overlay when a queued TurnTableLottoryInfo message with gift_id "402"
 * arrives through onExecute. The hat layout is inflated lazily into a full-size overlay on the
 * parent, the message's ids and counts are stored, and slide-in, fade-in and light-rotation
 * animations run until the overlay fades out after about eight seconds. Tapping the hat while
 * logged in sends a grab request with the stored ids. The answer arrives in
 * onQueryTurnTableGrabChest, which rewrites the tip with the amount won or a failure line and
 * pulses the sender row. Both callbacks share the fields of the latest message, so a newer message
 * changes what a pending grab will display.
 */
package com.yy.mobile.ui.magichat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.userinterfaceQueue.IQueueClient;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;
import com.garvato.core.gift.GiftCore;

import java.util.List;
import java.util.Map;

public class MagicHatController {

    private RelativeLayout rootLayout;
    private Context context;
    private RelativeLayout hatContainer;
    private ImageView magicianImage;
    private ImageView rotatingLightImage;
    private ImageView magicHatImage;
    private View hatView;
    private TextView tipText;
    private LinearLayout sendInfoLayout;
    private TextView userNameText;
    private LinearLayout extraLayout;
    private ImageView nobleIcon;

    /**
     * Copied from the latest hat message by showHatInfo; the click handler sends the two ids and
     * the result handler builds its text from the two counts.
     */
    private String treasureId;
    private String giftId;
    private String comboCount;
    private String numPerCombo;
    private String noble;
    /**
     * The set now running; the fade-out listener compares against it so only the newest set hides
     * the overlay.
     */
    private AnimatorSet hatAnimatorSet;

    public MagicHatController(Context context, ViewGroup parent) {
        ICoreManagerBase.addClient(this);
        this.context = context;
        rootLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setVisibility(View.GONE);
        parent.addView(rootLayout, lp);
    }

    /**
     * Inflates the hat once and attaches it full width at the bottom of the overlay; onExecute
     * calls it only while hatView is null, so later messages reuse these views.
     */
    private void initHatView() {
        hatView = LayoutInflater.from(context).inflate(R.layout.magic_hat_layout, null);
        hatContainer = (RelativeLayout) hatView.findViewById(R.id.rl_magic);
        magicianImage = (ImageView) hatView.findViewById(R.id.iv_magician);
        rotatingLightImage = (ImageView) hatView.findViewById(R.id.iv_rotatinglight);
        magicHatImage = (ImageView) hatView.findViewById(R.id.iv_magichat);
        tipText = (TextView) hatView.findViewById(com.garvato.liveapi.R.id.tv_tip);
        sendInfoLayout = (LinearLayout) hatView.findViewById(R.id.ll_send_info);
        userNameText = (TextView) hatView.findViewById(R.id.magic_user_name);
        nobleIcon = (ImageView) hatView.findViewById(R.id.noble_icon);

        hatView.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams hatParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hatParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.addView(hatView, hatParams);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginUtil.isLogined()) {
                // Clicks are turned off before the request so repeated taps send no more grabs
                // until showHatInfo re-enables them for the next message.
                hatView.setClickable(false);
                ICoreManagerBase.getCore(IChannelTurntableCore.class).grabTreasure(treasureId, giftId);
            } else {
                // Guests get a login dialog instead; the cast requires an Activity context.
                if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText((Activity) context, "请先登录");
                }
            }
        }
    };


    @CoreEvent(coreClientClass = IQueueClient.class)
    public void onExecute(QueueMessage message) { // 收到魔术帽消息
        if (null == message || !(message.data instanceof TurnTableLottoryInfo)) {
            return;
        }
        TurnTableLottoryInfo magicMessage = (TurnTableLottoryInfo) message.data;

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "----- run magic hat info= "+ magicMessage, new Object[0]);
        }

        // Only a gift_id of "402" shows the hat; other lottery messages leave the view unchanged.
        if(magicMessage.gift_id.equals("402")) {
            rootLayout.setVisibility(View.VISIBLE);
            if (null == hatView) {
                initHatView();
            }
            showHatInfo(magicMessage);
        }
    }

    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void onQueryTurnTableGrabChest(long result, Map<String, String> resultMap, List<Map<String, String>> userChestAwards) { // 抢"魔术帽"结果返回

        // Results arriving before any hat was shown are dropped, since tipText and the animated
        // views do not exist yet.
        if (null == hatView) {
            return;
        }

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "------[onQueryTurnTableGrabChest]," + "result==" + result + ",redDiamond==" + resultMap.get("RED_DIAMOND"), new Object[0]);
        }

        String str = "";
        String redDiamond = "";
        // Result 0 is success; every other code gets the same too-slow message.
        if (result == 0l) {
            // A successful grab can change the gift box, so the free gift list is queried again.
            if (LoginUtil.isLogined()) {
                // 更新礼物盒子
                ICoreManagerBase.getCore(GiftCore.class).queryFreeGift();
            }
            redDiamond = resultMap.get("RED_DIAMOND");
            str = numPerCombo + "x" + comboCount + "组，" + "您抢得" + redDiamond + "魔术帽";
            SpannableString ss = new SpannableString(str);
            // The span covers only the amount: with counts "1" and "5" and RED_DIAMOND "30", the
            // text is "1x5组，您抢得30魔术帽", the prefix length is 8, so characters 8 to 10, "30", become
            // colored and bold.
            String start = numPerCombo + "x" + comboCount + "组，您抢得";
            int s = start.length();
            int e = s + redDiamond.length();
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.hot_ball_user_name)), s, e, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), s, e, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setText(ss);
            playScaleAnimation();
        } else { // 通用失败
            str = numPerCombo + "x" + comboCount + "组，" + "您下手慢了";
            SpannableString ss = new SpannableString(str);
            // Here the span covers 下手慢了: with "1" and "5" the prefix "1x5组，您" has length 6, so s
            // is 6 and e is 10.
            String start = numPerCombo + "x" + comboCount + "组，您";
            String ending = "下手慢了";
            int s = start.length();
            int e = s + ending.length();
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.hot_ball_fail_info)), s, e, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), s, e, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipText.setText(ss);
            playScaleAnimation();
        }
    }

    /**
     * Resets the hat to visible, clickable and opaque, since the previous fade-out leaves alpha at
     * 0 and the view INVISIBLE, then fills in sender and tip and starts the three intro animations
     * together.
     */
    private void showHatInfo(TurnTableLottoryInfo messageInfo) {
        if (null != hatView) {
            this.treasureId = messageInfo.treasure_id;
            this.giftId = messageInfo.gift_id;
            this.comboCount = messageInfo.comboCnt;
            this.numPerCombo = messageInfo.numPerCombo;
            this.noble = messageInfo.noble;

            hatView.setVisibility(View.VISIBLE);
            hatView.setClickable(true);
            hatView.setAlpha(1.0f);

            // The icon is set only for a non-empty noble number with icons not hidden and a
            // positive resource id; otherwise it keeps its visibility until a fade-out end sets it
            // GONE.
            if (this.noble != null && !"".equals(this.noble) && !UiUtils.isNobleIconHidden() && NobleIconHelper.getNobleIcon(Integer.valueOf(this.noble)) > 0) {
                nobleIcon.setImageResource(NobleIconHelper.getNobleIcon(Integer.valueOf(this.noble)));
                nobleIcon.setVisibility(View.VISIBLE);
            }
            this.userNameText.setText(messageInfo.fromName);
            // setTextDirection exists from API 17; the name is forced left-to-right.
            if (Build.VERSION.SDK_INT >= 17) {
                this.userNameText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            tipText.setText(numPerCombo + "x" + comboCount + "组，戳魔术师抢魔术帽！");
            playSlideInAnimation(); // 滑动进来
            playFadeInAnimation(); // 渐显
            playHatAnimation(); // 开始卖关子
        }
    }

    private void playSlideInAnimation() { // 滑动进来
        if (null != null) {
            ((TranslateAnimation) null).cancel();
        }
        // Slides the sender row in from one own width to the left over 1000 ms and keeps the end
        // position.
        TranslateAnimation tranAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        tranAni.setDuration(1000l);
        tranAni.setFillAfter(true);
        sendInfoLayout.startAnimation(tranAni);
    }

    private void playScaleAnimation() {
        if (null != null) {
            ((ScaleAnimation) null).cancel();
        }
        // Centered pulse from 0.98 to 1.0 scale, 100 ms per run, reversing each repeat; 10 repeats
        // give 11 runs, about 1.1 seconds.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.98f, 1.0f, 0.98f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(10);
        scaleAnimation.setDuration(100L);
        sendInfoLayout.startAnimation(scaleAnimation);
    }

    private void playFadeInAnimation() {
        if (null != null) {
            ((AlphaAnimation) null).cancel();
        }
        // One 240 ms alpha animation is started on both images so they appear together.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(240l);
        alphaAnimation.setFillAfter(true);
        magicianImage.startAnimation(alphaAnimation);
        magicHatImage.startAnimation(alphaAnimation);
    }

    private void playHatAnimation() { // 光圈的转动
        // The field is cleared before cancelling so the old set's fade-out listener sees a
        // different set and does not hide the overlay the new message is about to use; alpha is
        // reset because a cancel can stop hatView partly faded.
        if (hatAnimatorSet != null) {
            AnimatorSet oldSet = hatAnimatorSet;
            hatAnimatorSet = null;
            oldSet.cancel();
            hatView.setAlpha(1.0f);
        }
        final AnimatorSet set = new AnimatorSet(); // 动画汇总被执行
        ObjectAnimator fadeInAni = ObjectAnimator.ofFloat(rotatingLightImage, "alpha", 0.0f, 1.0f);
        fadeInAni.setDuration(240l);
        // 900 degrees is two and a half turns over 7520 ms.
        ObjectAnimator rotateAni = ObjectAnimator.ofFloat(rotatingLightImage, "rotation", 0f, 900f);
        rotateAni.setDuration(7520L);
        ObjectAnimator fadeOutAni = ObjectAnimator.ofFloat(hatView, "alpha", 1.0f, 0.0f);
        fadeOutAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends from a replaced or cancelled set are ignored so they cannot hide a newer
                // hat.
                if (hatAnimatorSet != set) {
                    return;
                }
                hatView.setVisibility(View.INVISIBLE);
                nobleIcon.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOutAni.setDuration(240);
        // Light fades in, then rotates, then the whole hat fades out: 240 + 7520 + 240 = 8000 ms
        // in total.
        set.play(fadeInAni);
        set.play(rotateAni).after(fadeInAni);
        set.play(fadeOutAni).after(rotateAni);
        hatAnimatorSet = set;
        set.start();
    }


    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Reverses the addClient call made in the constructor.
     */
    public void unregister() {
        ICoreManagerBase.removeClient(this);
    }

}
