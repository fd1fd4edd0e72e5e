/*
 * Shows a timed noble light effect for messages taken from the "noble_growup" queue. onViewCreated
 * binds the child views and starts that queue. onExecute receives each queued message, maps its
 * payload type to an effect type and calls showEffect with the message's delay. showEffect picks
 * either the approach layout or the light layout and fills in its text and icons; for the light
 * layout it also starts the rotation and alpha animators, and in every case it shows the view and
 * schedules hideRunnable after that same delay. onDestroyView ends the animators, drops the
 * pending hide and destroys the queue.
 */
package com.yy.mobile.ui.noble;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.channel.userinterfaceQueue.IQueueClient;
import com.garvato.core.channel.userinterfaceQueue.QueueRegistry;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;
import com.garvato.core.noble.EntIdentity;

/**
 * 贵族炫光通知控制器
 */
public class NobleLightController extends AbstractViewController {


    /**
     * Effect types stored in the type field. buildTipText chooses its text from these, and only
     * TYPE_ENTER_CHANNEL can switch showEffect to the approach layout.
     */
    public static final int TYPE_LEVEL_UP = 0;//贵族等级晋升
    public static final int TYPE_MONTH_TOP = 1;//贵族月荣耀值封顶
    public static final int TYPE_ENTER_CHANNEL = 2;//贵族进频道
    public static final int TYPE_TASK_PROMOTION = 3;//任务晋升
    public static final int TYPE_DIAMOND_EXCHANGE = 4;//碎钻兑换

    private RelativeLayout lightLayout;
    private RecycleImageView lightOne;
    private RecycleImageView lightTwo;//炫光，旋转和闪烁
    private RecycleImageView nobleIcon;//贵族icon
    private TextView nobleName, levelText, gongxiText;
    private View rootView;
    /**
     * Type of the effect being shown. showEffect writes it, and buildTipText reads the field
     * rather than taking it as a parameter.
     */
    private int type = TYPE_LEVEL_UP;
    private RelativeLayout lightRelativeLayout, approachLayout;
    private RecycleImageView approachIcon, approachNobleIcon;
    private TextView approachName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        autoHide = true;
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's placement comes from applyPortraitLayout and
        // onOrientationChanged rather than from a container.
        rootView = inflater.inflate(R.layout.noble_effect_layout_corelink, null);
        return rootView;
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs before the child lookups, and only changes layout params if the base class's view
        // is already attached to a parent.
        applyPortraitLayout();

        lightLayout = (RelativeLayout) findViewById(R.id.layout_light);
        lightOne = (RecycleImageView) findViewById(R.id.noble_light_one);
        lightTwo = (RecycleImageView) findViewById(R.id.noble_light_two);
        nobleIcon = (RecycleImageView) findViewById(R.id.noble_icon);
        nobleName = (TextView) findViewById(R.id.noble_name_new);
        levelText = (TextView) findViewById(R.id.other_level);
        gongxiText = (TextView) findViewById(R.id.other_gongxi);
        lightRelativeLayout = (RelativeLayout) findViewById(R.id.layout_light_relative);
        approachLayout = (RelativeLayout) findViewById(R.id.noble_approach_layout);
        approachIcon = (RecycleImageView) findViewById(R.id.approach_icon);
        approachNobleIcon = (RecycleImageView) findViewById(R.id.approach_noble_icon);
        approachName = (TextView) findViewById(R.id.approach_name);

        // The queue is looked up by name, and onDestroyView tears it down with destroyQueue, so
        // the name must match there. Its running flag is cleared before startProcessing is called.
        QueueRegistry.getQueue("noble_growup").setRunning(false);

        QueueRegistry.getQueue("noble_growup").startProcessing();


    }


    /**
     * Supplies no Animation for either direction; the visible motion comes from the
     * ObjectAnimators started in showEffect.
     */
    protected Animation onCreateAnimation(boolean enter) {
        return null;
    }

    @CoreEvent(value = IQueueClient.class)
    public void onExecute(QueueMessage message) {
        // When effects are to be skipped, the message is dropped: nothing is shown and no hide is
        // scheduled.
        if (UiUtils.shouldSkipEffect()) {
            return;
        }
        if (null != message) {
            // The last argument is showApproach. The values -1 and -2 never match the 2 or 3 that
            // showEffect checks, so these messages always use the light layout.
            if (message.data instanceof EntIdentity.NobleGrowthInfo) {//月荣耀值封顶通知
                EntIdentity.NobleGrowthInfo nobleGrowthInfo = (EntIdentity.NobleGrowthInfo) message.data;
                showEffect(nobleGrowthInfo.level, nobleGrowthInfo.nick, message.delay, TYPE_MONTH_TOP, -1);
            } else if (message.data instanceof EntIdentity.NobleVipEnterChannelInfo) {//vip贵族频道内提示
                EntIdentity.NobleVipEnterChannelInfo info = (EntIdentity.NobleVipEnterChannelInfo) message.data;
                // showInChn is passed as showApproach. For example, showInChn 2 selects the
                // approach layout with the dragon drawable. Any value other than 2 or 3 falls
                // through to the light layout, where buildTipText returns an empty tip because
                // TYPE_ENTER_CHANNEL has no case.
                showEffect(info.grade, info.nick, message.delay, TYPE_ENTER_CHANNEL, info.showInChn);
            }
            else if (message.data instanceof EntIdentity.BuyNobleBcInfo) {
                //购买贵族通知
                EntIdentity.BuyNobleBcInfo bcNoticeInfo = (EntIdentity.BuyNobleBcInfo) message.data;
                // Any other type value matches no branch, so nothing is shown for that message.
                if (bcNoticeInfo.type == 0) {//表示正常的升级通知
                    showEffect(bcNoticeInfo.level, bcNoticeInfo.nick, message.delay, TYPE_LEVEL_UP, -2);
                } else if (bcNoticeInfo.type == 1) {//任务晋升
                    showEffect(bcNoticeInfo.level, bcNoticeInfo.nick, message.delay, TYPE_TASK_PROMOTION, -2);
                } else if (bcNoticeInfo.type == 2) {//碎钻兑换
                    showEffect(bcNoticeInfo.level, bcNoticeInfo.nick, message.delay, TYPE_DIAMOND_EXCHANGE, -2);
                }
            }

        }
    }

    /**
     * delay is used both as the duration of one animation cycle and as the time until hideRunnable
     * hides the view.
     */
    public void showEffect(int nobelLevel, String nick, long delay, int type, int showApproach) {
        this.type = type;
        rootView.setVisibility(View.VISIBLE);
        if (!Logger2.isLogDisabled()) {
            Logger2.info(this, "nobelLevel==" + nobelLevel + ",nick==" + nick + ",delay==" + delay + ",type==" + type + ",showApproach==" + showApproach, new Object[0]);
        }
        // The approach branches hide the light layout and load a drawable plus the level icon.
        // They leave the rotation and alpha animators untouched.
        if (type == TYPE_ENTER_CHANNEL && showApproach == 2) {
            //2代表龙，显示临近光效
            lightRelativeLayout.setVisibility(View.INVISIBLE);
            approachLayout.setVisibility(View.VISIBLE);

            ImageLoader.loadImage(R.drawable.dragon_icon, approachIcon, ImageOptions.defaultOptions());
            ImageLoader.loadImage(NobleIconHelper.getNobleIcon(nobelLevel), approachNobleIcon, ImageOptions.defaultOptions());
            approachName.setText(nick == null ? "" : nick);

        } else if (type == TYPE_ENTER_CHANNEL && showApproach == 3) {
            //3代表虎，显示临近光效
            lightRelativeLayout.setVisibility(View.INVISIBLE);
            approachLayout.setVisibility(View.VISIBLE);

            ImageLoader.loadImage(R.drawable.tige_icon, approachIcon, ImageOptions.defaultOptions());
            ImageLoader.loadImage(NobleIconHelper.getNobleIcon(nobelLevel), approachNobleIcon, ImageOptions.defaultOptions());
            approachName.setText(nick == null ? "" : nick);
        } else {
            lightRelativeLayout.setVisibility(View.VISIBLE);
            approachLayout.setVisibility(View.INVISIBLE);

            nobleName.setText(nick == null ? "" : nick);

            // Must run after this.type is set at the top of the method, since buildTipText
            // switches on the field.
            levelText.setText(buildTipText(nobelLevel));

            ImageLoader.loadImage(NobleIconHelper.getNobleIcon(nobelLevel), nobleIcon, ImageOptions.defaultOptions());

            // The duration equals delay. With delay 3000 ms, the rotation keyframes 0, 180, 0,
            // -180, 0 are spaced 750 ms apart, and the alpha pulse reaches full opacity at 1500
            // ms.
            startRotation(lightOne, delay);
            startAlphaPulse(lightTwo, delay);
        }
        show();
        // Removing the pending hide first means each newer message restarts the timer, so an older
        // one cannot hide it early.
        handler().removeCallbacks(hideRunnable);
        handler().postDelayed(hideRunnable, delay);

    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        if (!Logger2.isLogDisabled()) {
            Logger2.info(this, "[onOrientationChanged],isLandscape==" + isLandscape, new Object[0]);
        }
        // Both branches anchor the view to the parent's right edge, 5 dp from the top. Landscape
        // uses a 120 dp right margin and portrait uses 35 dp, the same values applyPortraitLayout
        // applies. Params are replaced only while the view has a parent.
        if (view != null) {
            if (isLandscape) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The int cast truncates the dpToPx result; for example, 120 dp at density 1.5
                // gives 180 px.
                params.rightMargin = (int) DensityUtil.dpToPx(120, context());
                params.topMargin = (int) DensityUtil.dpToPx(5, context());
                if (view.getParent() != null) {
                    view.setLayoutParams(params);
                }
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.topMargin = (int) DensityUtil.dpToPx(5, context());
                params.rightMargin = (int) DensityUtil.dpToPx(35, context());
                if (view.getParent() != null) {
                    view.setLayoutParams(params);
                }
            }

        }
    }


    /**
     * Posted by showEffect and removed in onDestroyView. Besides calling hide(), it also sets the
     * view to GONE.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            NobleLightController.this.hide();
            view.setVisibility(View.GONE);
        }
    };


    /**
     * The animator is created once and bound to the first view passed. Later calls only reset its
     * duration and restart it, ending a running cycle first so start begins again from 0 degrees.
     */
    private void startRotation(View view, long duration) {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 180, 0, -180, 0); // 旋转动画
        }
        rotateAnimator.setDuration(duration);
        rotateAnimator.setRepeatMode(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatCount(Integer.MAX_VALUE);
        if (rotateAnimator.isRunning()) {
            rotateAnimator.end();
        }
        rotateAnimator.start();
    }

    /**
     * Same reuse pattern as startRotation, pulsing alpha from 0.25 up to 1 and back within one
     * duration.
     */
    private void startAlphaPulse(View view, long duration) {
        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.25f, 1, 0.25f); // 透明度动画
        }
        alphaAnimator.setDuration(duration);
        alphaAnimator.setRepeatMode(ObjectAnimator.INFINITE);
        alphaAnimator.setRepeatCount(Integer.MAX_VALUE);
        if (alphaAnimator.isRunning()) {
            alphaAnimator.end();
        }
        alphaAnimator.start();
    }

    /**
     * Null until the first light effect starts them, which is why onDestroyView checks each for
     * null before ending it.
     */
    ObjectAnimator rotateAnimator, alphaAnimator;

    /**
     * The level becomes a name only for level-up, task promotion and diamond exchange. Month top
     * uses fixed text, and TYPE_ENTER_CHANNEL or any other type yields an empty string.
     */
    private String buildTipText(int level) {
        String text = "";
        switch (type) {
            case TYPE_LEVEL_UP:
                text = "荣升" + EntIdentity.levelName(level) + "!";
                break;
            case TYPE_MONTH_TOP:
                text = "本月荣耀值封顶!";
                break;
            case TYPE_TASK_PROMOTION:
                text = "通过任务晋升" + EntIdentity.levelName(level);
                break;
            case TYPE_DIAMOND_EXCHANGE:
                text = "使用碎钻兑换" + EntIdentity.levelName(level);
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Applies the same portrait placement as onOrientationChanged, and does nothing while view is
     * null or has no parent.
     */
    private void applyPortraitLayout() {
        if (view != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = (int) DensityUtil.dpToPx(5, context());
            params.rightMargin = (int) DensityUtil.dpToPx(35, context());
            if (view.getParent() != null) {
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Child views are removed and the animators ended; then the pending hide is cancelled and
        // the named queue is destroyed, pairing with startProcessing in onViewCreated.
        if (view != null && view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
        // 停止动画，清理handler。
        if (rotateAnimator != null) {
            rotateAnimator.end();
        }
        if (alphaAnimator != null) {
            alphaAnimator.end();
        }
        handler().removeCallbacks(hideRunnable);
        QueueRegistry.destroyQueue("noble_growup");
    }
}
