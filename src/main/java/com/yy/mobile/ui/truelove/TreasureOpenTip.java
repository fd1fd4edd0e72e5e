/*
 * Shows a once-per-day popup inviting the user to send a gift, after a caller-given delay.
 * scheduleTip stores the name, context and parent and posts showTipRunnable. When it fires, the
 * runnable checks a preference flag keyed by uid, treasure name and date. If the flag is unset,
 * showTip writes it false, inflates the view and shows it anchored bottom-left. The popup closes
 * itself after five seconds, and a tap on the gift button sends a gift. dismissTip clears every
 * pending callback on the shared handler, including a show that has not fired yet.
 */
package com.yy.mobile.ui.truelove;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.Date;

/**
 * @Description Tip to send gift
 */
public class TreasureOpenTip {

    private PopupWindow popupWindow;

    private Context context;

    private ViewGroup parentView;

    private String treasureName;

    private View tipView;

    private Handler handler = new UiHandler();

    /**
     * If scheduleTip is called twice before firing, both posts run with the latest fields; the
     * first to show writes the flag false, so the second skips.
     */
    private Runnable showTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (TreasureOpenTip.isTipShownToday(treasureName)) {
                showTip();
            }
        }
    };

    /**
     * Check if tip has shown today
     *
     * @return true : not shown yet false : already shown
     */
    public static boolean isTipShownToday(String treasureName) {
        Date now = new Date();
        String today = DateFormats.getFormat("yyyy-MM-dd").format(now);
        final String selfUid = String.valueOf(LoginUtil.getUid());
        final String sessionIdKey = selfUid + ":" + treasureName + " : " + today;
        return PrefUtil.instance().getBoolean(sessionIdKey, true);
    }

    /**
     * Must be called on a path where the handler's looper runs. Later calls overwrite the fields
     * used by any pending run.
     */
    public void scheduleTip(String treasureName, Context context, ViewGroup parentView, long delay) {
        this.treasureName = treasureName;
        this.context = context;
        this.parentView = parentView;
        handler.postDelayed(showTipRunnable, delay);
    }

    private void showTip() {
        Date now = new Date();
        String today = DateFormats.getFormat("yyyy-MM-dd").format(now);
        final String selfUid = String.valueOf(LoginUtil.getUid());
        final String sessionIdKey = selfUid + ":" + treasureName + " : " + today;
        // The flag is written before inflating, so the tip counts as shown even if the popup later
        // fails.
        PrefUtil.instance().putBoolean(sessionIdKey, false);
        tipView = LayoutInflater.from(context).inflate(R.layout.layout_treasure_open_tip, parentView, false);
        setupTipView();

    }

    private void setupTipView() {
        tipView.findViewById(R.id.giftD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                statisticCore.sendEventStatistic(LoginUtil.getUid(), "51704", "0004");
                onGiftClicked();
            }
        });
        // The popup is 285 x 55 dp; it is created only after the click listener is attached to the
        // inflated view.
        popupWindow = new PopupWindow(tipView, (int) DensityUtil.dpToPx(285, context), (int) DensityUtil.dpToPx(55, context));
        showPopup(parentView);
        // Auto-dismiss after 5 s. It shares the handler, so dismissTip also cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissTip();
            }
        }, 5000);
    }

    private void showPopup(View parentView) {
        int tmpX = 0, tmpY = 0;
        // For orientations other than landscape or portrait, the offsets stay 0 and the popup sits
        // at the bottom-left corner.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tmpX = (int) DensityUtil.dpToPx(183, context);
            tmpY = (int) DensityUtil.dpToPx(10, context);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            tmpX = (int) DensityUtil.dpToPx(37, context);
            tmpY = (int) DensityUtil.dpToPx(44, context);
        }
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, tmpX, tmpY);
        final IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        statisticCore.sendEventStatistic(LoginUtil.getUid(), "51704", "0003");
    }

    /**
     * Leaves popupWindow set after dismissing; a later show creates a new window.
     */
    public void dismissTip() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Send money gift
     */
    private void onGiftClicked() {
        // Dismissed first, so the popup is gone and its timer is cancelled before the gift request
        // goes out.
        dismissTip();
        ICoreManagerBase.getCore(GiftCore.class).sendGift(
                1003,
                ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(),
                1,
                1);
        final IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        statisticCore.sendEventStatistic(LoginUtil.getUid(), "51704", "0005");
    }

}
