/*
 * Shows a popup whose button asks to open a treasure, at most once per user and treasure id, after
 * a delay. scheduleTip stores the id, text and parent and posts showTipRunnable. When it fires,
 * the runnable checks a preference flag and the global tips-disabled switch. showTip marks the
 * flag false, inflates the layout with the app context, sets the text and shows the popup. The
 * popup closes itself after 15 seconds. Tapping the button broadcasts "openTreasure" to
 * ITrueLoveClient listeners and dismisses. dismissTip also releases the views it held.
 */
package com.yy.mobile.ui.truelove;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.ITrueLoveClient;

/**
 * @Description Send gift to open treasure
 */
public class TreasureSendGiftTip {

    private PopupWindow popupWindow;

    private long treasureId;

    private ViewGroup parentView;

    private String tipText;

    private View tipView;

    private Handler handler = new UiHandler();

    /**
     * It reads treasureId at run time, so a later scheduleTip before firing changes which treasure
     * is checked.
     */
    private Runnable showTipRunnable = new Runnable() {

        @Override
        public void run() {
            if (isTipShown(treasureId) && !UiUtils.isTipsDisabled()) {
                showTip();
            }
        }
    };

    /**
     * Check if tip has shown
     *
     * @return true : not shown false : already shown
     */
    public boolean isTipShown(long treasureId) {
        final String selfUid = String.valueOf(LoginUtil.getUid());
        final String sessionIdKey = selfUid + ":" + treasureId;
        return PrefUtil.instance().getBoolean(sessionIdKey, true);
    }

    /**
     * The view is inflated against parentView only when the runnable fires, so the parent must
     * still be attached then.
     */
    public void scheduleTip(long treasureId, ViewGroup parentView, long delay, String tipText) {
        this.treasureId = treasureId;
        this.tipText = tipText;
        this.parentView = parentView;
        handler.postDelayed(showTipRunnable, delay);
    }

    private void showTip() {
        final String selfUid = String.valueOf(LoginUtil.getUid());
        final String sessionIdKey = selfUid + ":" + treasureId;
        // The flag is written before showing; if showAtLocation throws below, the tip still counts
        // as shown.
        PrefUtil.instance().putBoolean(sessionIdKey, false);
        tipView = LayoutInflater.from(AppConfig.getInstance().getContext()).inflate(R.layout.layout_treasure_send_gift, parentView, false);
        setupTipView();

    }

    private void setupTipView() {
        tipView.findViewById(R.id.dianliang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                statisticCore.sendEventStatistic(LoginUtil.getUid(), "51704", "0002");
                onOpenTreasureClicked();
            }
        });
        ((TextView) tipView.findViewById(R.id.mental)).setText(tipText);
        popupWindow = new PopupWindow(tipView, (int) DensityUtil.dpToPx(285, AppConfig.getInstance().getContext()), (int) DensityUtil.dpToPx(55, AppConfig.getInstance().getContext()));
        showPopup(parentView);
        // Auto-dismiss after 15 s. It shares the handler, so dismissTip also cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissTip();
            }
        }, 15000);
    }

    private void showPopup(View parentView) {
        int tmpX = 0, tmpY = 0;
        int orientation = AppConfig.getInstance().getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tmpX = (int) DensityUtil.dpToPx(183, AppConfig.getInstance().getContext());
            tmpY = (int) DensityUtil.dpToPx(10, AppConfig.getInstance().getContext());
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            tmpX = (int) DensityUtil.dpToPx(37, AppConfig.getInstance().getContext());
            tmpY = (int) DensityUtil.dpToPx(44, AppConfig.getInstance().getContext());
        }
        // Any Throwable from showing is caught and logged only at debug level. In that case the
        // touch settings and the exposure statistic are skipped, but the timed dismiss still runs.
        try {
            popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, tmpX, tmpY);
            // Touch and focus settings are applied after the window is shown.
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            final IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            statisticCore.sendEventStatistic(LoginUtil.getUid(), "51704", "0001");
        } catch (Throwable e) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "catch:" + e, new Object[0]);
            }
        }

    }

    /**
     * It nulls the popup, parent and tip view so the instance can be scheduled again. Removing all
     * callbacks also drops a show that has not fired yet.
     */
    public void dismissTip() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        handler.removeCallbacks(showTipRunnable);
        handler.removeCallbacksAndMessages(null);
        parentView = null;
        tipView = null;
    }

    /**
     * Open treasure
     */
    private void onOpenTreasureClicked() {
        // Listeners are notified before the popup is dismissed.
        ICoreManagerBase.notifyClients(ITrueLoveClient.class, "openTreasure");
        dismissTip();
    }

}
