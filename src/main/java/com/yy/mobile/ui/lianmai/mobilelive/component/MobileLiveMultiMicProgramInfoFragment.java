/*
 * Extends the program-info fragment with a popup tip shown to the anchor when their own video
 * upload reports loss. Each loss event for the logged-in uid shows the tip, at most three times
 * per fragment instance, and restarts a 3-second dismissal timer. onDestroyView cancels the timer
 * and drops the popup.
 */
package com.yy.mobile.ui.lianmai.mobilelive.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.programinfo.ProgramInfoFragment;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class MobileLiveMultiMicProgramInfoFragment extends ProgramInfoFragment {
    private PopupWindow lossTipPopup;

    private static final long LOSS_TIP_DURATION = 3000;

    /**
     * Counts showLossTip calls made under the limit, including those made while the tip was
     * already visible; it is never reset, so the count carries over to recreated views.
     */
    private int tipShowCount = 0;

    private Runnable dismissTipRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (lossTipPopup != null && lossTipPopup.isShowing()) {
                lossTipPopup.dismiss();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The callback is removed first so the runnable cannot touch a popup after the view is
        // gone; the popup is set to null so a new view builds its own.
        getHandler().removeCallbacks(dismissTipRunnable2);
        if (lossTipPopup != null) {
            if (lossTipPopup.isShowing()) {
                lossTipPopup.dismiss();
            }
            lossTipPopup = null;
        }
        super.onDestroyView();
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMobileLivePublishLossNotify(long uid, boolean loss) {
        // Events for other uids, or with loss false, are ignored.
        if (uid == LoginUtil.getUid() && loss) {
            showLossTip();
            // Dismissal is scheduled even when the count limit skipped the popup.
            scheduleDismissTip(LOSS_TIP_DURATION);
        }
    }

    private void showLossTip() {
        if (tipShowCount < 3) {
            // The popup is built lazily, only once; tapping its content dismisses it.
            if (lossTipPopup == null) {
                View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_mobilie_live_publish_loss_tips, null);
                lossTipPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lossTipPopup.setTouchable(true);
                lossTipPopup.setOutsideTouchable(true);
                lossTipPopup.setFocusable(true);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lossTipPopup.dismiss();
                    }
                });
            }
            // The statistic is sent only when the popup actually appears, not for repeat events
            // while it is visible.
            if (!lossTipPopup.isShowing()) {
                lossTipPopup.showAsDropDown(getView().findViewById(R.id.rl_noble_grade_anchor_info));
                reportLossTipShown();
            }
            tipShowCount++;
        }
    }

    private void scheduleDismissTip(long delayMillis) {
        // Removing first means only the latest event's timer counts: two loss events 1 s apart
        // keep the tip up until 3 s after the second.
        getHandler().removeCallbacks(dismissTipRunnable2);
        getHandler().postDelayed(dismissTipRunnable2, delayMillis);
    }

    private void reportLossTipShown() {
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51803", "0001");
    }

}
