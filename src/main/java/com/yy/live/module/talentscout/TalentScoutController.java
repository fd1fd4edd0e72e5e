/*
 * Shows a talent-scout bar with a gift count and a minutes:seconds countdown over the live view,
 * driven by core events. onTalentScoutInfo builds the bar lazily on the first status-1 event,
 * attaches it to the stored container and starts the countdown. Any other status, leaving the
 * channel, or the countdown reaching zero hides it again. The countdown is a Runnable that reposts
 * itself on the controller's handler and shares remainingTime with updateCountdown, so every
 * restart first removes pending callbacks. Showing and hiding also tell danmu clients to switch
 * between two-line and three-line layouts.
 */
package com.yy.live.module.talentscout;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.talentscout.ITalentScoutClient;
import com.garvato.core.talentscout.TalentScoutInfo;

import java.util.ArrayList;
import java.util.List;

public class TalentScoutController extends AbstractViewController {
    public static final String TAG = "TalentScoutController";
    private ViewGroup container;
    private View actBarView;
    private List<ImageView> timeDigitViews;
    /**
     * Indexed by digit value, so digitDrawables[d] is the image for digit d; setTimeDigits relies
     * on this order.
     */
    private int[] digitDrawables = {R.drawable.time_num_0, R.drawable.time_num_1, R.drawable.time_num_2, R.drawable.time_num_3,R.drawable.time_num_4,
            R.drawable.time_num_5,R.drawable.time_num_6,R.drawable.time_num_7,R.drawable.time_num_8, R.drawable.time_num_9};
    private TextView redDiamondNumView;
    /**
     * Seconds left on the countdown, written by updateCountdown and decremented by countdownTask.
     */
    private int remainingTime;
    /**
     * Each run decrements before calling updateCountdown, which posts this task again one second
     * later unless the new value is zero, so the chain stops itself at zero.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown(--remainingTime);
        }
    };

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null root, inflate attaches pk_layout to that root and returns the root, so
        // the field ends up holding the passed container, which must be a RelativeLayout for the
        // cast to succeed.
        container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.pk_layout, container);
        this.container = container;
        return container;
    }

    /**
     * Splits seconds into minutes and seconds across the four digit slots. For example, 125 gives
     * 2 and 5, shown as 0 2 0 5. Reaching zero hides the bar instead of drawing and rescheduling.
     */
    public void updateCountdown(int time) {
        remainingTime = time;
        if (remainingTime == 0) {
            hideActBar();
        } else {
            int time_02_value = time % 60;
            int time_01_value = time / 60;
            setTimeDigits(0, time_01_value);
            setTimeDigits(2, time_02_value);
            getHandler().postDelayed(countdownTask, 1000);
        }
    }

    /**
     * Writes a two-digit value into slots index and index+1, so timeDigitViews must already hold
     * four views. A value of 100 or more puts 0 in the first slot and its last digit in the
     * second, e.g. 123 shows 0 3.
     */
    private void setTimeDigits(int index, int time) {
        if (time < 10) {
            timeDigitViews.get(index).setImageResource(digitDrawables[0]);
            timeDigitViews.get(index + 1).setImageResource(digitDrawables[time]);
        } else {
            int time_tens_value = time / 10;
            if (time_tens_value >= 10) {
                timeDigitViews.get(index).setImageResource(digitDrawables[0]);
            } else {
                timeDigitViews.get(index).setImageResource(digitDrawables[time_tens_value]);
            }
            timeDigitViews.get(index + 1).setImageResource(digitDrawables[time % 10]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @CoreEvent(coreClientClass = ITalentScoutClient.class)
    public void onTalentScoutInfo(TalentScoutInfo info) {
        if (info == null) return;
        // Events arriving while there is no positive top mic id are only logged.
        if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() <= 0) {
            Logger2.info(TAG, "topm=" + ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()
                    + ",suid=" + info.scoutUid + ",tuid=" + info.talentUid);
            return;
        }

        // Status 1 shows or refreshes the bar; any other status hides it.
        if (info.status == 1) {
            // Orientation-based placement is chosen once at creation; onHiddenChanged applies it
            // again later.
            if (actBarView == null) {
                actBarView = LayoutInflater.from(getContext()).inflate(R.layout.talent_scout_act_bar_layout, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (isLandscape()) {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                actBarView.setLayoutParams(params);
            }
            // Adding only when detached keeps repeated events from adding the bar twice. After
            // hideActBar clears the root view, the next event re-attaches it.
            if (actBarView.getParent() == null) container.addView(actBarView);
            // The digit and text views are looked up once, which holds because actBarView itself
            // is created only once.
            if (this.timeDigitViews == null) {
                this.timeDigitViews = new ArrayList<>();
                this.timeDigitViews.add((ImageView) actBarView.findViewById(R.id.time_01));
                this.timeDigitViews.add((ImageView) actBarView.findViewById(R.id.time_02));
                this.timeDigitViews.add((ImageView) actBarView.findViewById(R.id.time_03));
                this.timeDigitViews.add((ImageView) actBarView.findViewById(R.id.time_04));
                TextView tx = (TextView) actBarView.findViewById(R.id.red_diamond_num_txt);
                tx.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                tx = (TextView) actBarView.findViewById(R.id.dead_line_txt);
                tx.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                this.redDiamondNumView = (TextView) actBarView.findViewById(R.id.red_diamond_num);
                redDiamondNumView.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            }
            redDiamondNumView.setText(String.valueOf(info.totalGiftNum));
            // Cancelling the pending tick before restarting keeps a single countdown chain running
            // instead of one more per event.
            getHandler().removeCallbacks(countdownTask);
            updateCountdown(info.leftSec);
            ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "setDanmuTwoLine");

        } else {
            getHandler().removeCallbacks(countdownTask);
            hideActBar();
            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideGiftComponent");
        }
    }

    /**
     * Clears every child of rootView when it is a ViewGroup, then restores the three-line danmu
     * layout that was switched to two lines when the bar was shown.
     */
    private void hideActBar() {
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).removeAllViews();
        }
        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "setDanmuThreeLine");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.dispatchHiddenChanged(hidden);
        // Rebuilds the bar's placement for the current orientation, but only while the bar is
        // attached.
        if (actBarView != null && actBarView.getParent() != null && actBarView.getLayoutParams() != null && actBarView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isLandscape()) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            actBarView.setLayoutParams(params);
        }
    }

    @Override
    protected void onDestroyView() {
        // Stops the countdown chain so no tick runs against a destroyed view.
        getHandler().removeCallbacks(countdownTask);
        remainingTime = 0;
        super.onDestroyView();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info) {
        getHandler().removeCallbacks(countdownTask);
        remainingTime = 0;
        hideActBar();
    }
}
