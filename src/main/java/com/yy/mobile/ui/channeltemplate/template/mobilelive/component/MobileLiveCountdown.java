/*
 * Plays a three-step countdown overlay. Each number image shrinks around its center, and after a
 * pause the next image is shown. After the last one the overlay hides itself and asks the channel
 * template to refresh its header. onCreateView starts the first step, onAnimationEnd lowers
 * remainingCount and schedules countdownRunnable, and the runnable either starts the next
 * animation or finishes. remainingCount is the state these callbacks share.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.ChannelSectionTemplate;
import com.yy.mobile.util.log.Logger2;

public class MobileLiveCountdown extends Component implements Animation.AnimationListener {
    public static final String TAG = "MobileLiveCountdown";

    //计数数字
    private int[] countImages = { R.drawable.mobilelive_count1, R.drawable.mobilelive_count2, R.drawable.mobilelive_count3 };
    //layout root view
    private ViewGroup rootView;
    //图片控件
    private RecycleImageView countdownImage;
    //缩小动画
    private Animation scaleAnimation;
    //剩余计数
    private int remainingCount = 3;

    public static MobileLiveCountdown newInstance() {
        return new MobileLiveCountdown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mobile_live_count_down, container, false);
        countdownImage = (RecycleImageView) rootView.findViewById(R.id.count_down);

        // Scales from full size to 20% around the view's center in 200 ms, and fillAfter holds the
        // shrunken frame until the next image restarts it. Each step takes 200 ms plus the 650 ms
        // delay, about 2.55 s for all three.
        scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(this);
        scaleAnimation.setFillAfter(true);

        // Reset here so a recreated view always starts again from three.
        remainingCount = 3;
        //进行第一次计数
        countdownImage.setVisibility(View.VISIBLE);
        countdownImage.setImageResource(countImages[2]);
        countdownImage.startAnimation(scaleAnimation);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending runnable keeps it from touching the destroyed image or hiding the
        // component after teardown.
        getHandler().removeCallbacks(countdownRunnable);
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        //每次动画结束，切换到下次计数图
        if (remainingCount == 3) {
            scheduleCount(2);
        } else if (remainingCount == 2) {
            scheduleCount(1);
        } else if (remainingCount == 1) {
            scheduleCount(0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * 控制下次计数时机
     *
     * @param count 下次的剩余计数
     */
    private void scheduleCount(int count) {
        //根据剩余计数进行设定
        remainingCount = count;
        //延迟650毫秒再进行计数
        getHandler().postDelayed(countdownRunnable, 650);
    }

    /**
     * 进行切换计数图和计数动画runnable
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            //进行计数动画播放
            Logger2.logDebug(this, "setReadyNumbers  " + remainingCount);
            //计数为0时隐藏计数图并关闭
            if (remainingCount == 0) {
                countdownImage.setVisibility(View.GONE);
                hideSelf();
                ChannelSectionTemplate template = (ChannelSectionTemplate) getTemplate().getRoot();
                //通知主组件，计数完毕，刷新HeaderUI
                template.refreshHeader();
            } else {
                // With remainingCount 2 this shows entry 1, the middle image, and with 1 it shows
                // entry 0.
                countdownImage.setImageResource(countImages[remainingCount - 1]);
                countdownImage.startAnimation(scaleAnimation);
            }
        }
    };
}
