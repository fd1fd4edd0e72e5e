/*
 * Shows one tip bar inside a container, with three entry points: showTipInfo, onMoralQualityNotice
 * and onToastMoralQualityStateNotice. Each sets tipInfo, fills tipTextView, then shows the view
 * and the container and posts an 8000 ms auto-hide to the controller's handler. tipInfo decides
 * what a text tap does: type 1 does nothing; any other tip hides itself, notifies the listener and
 * opens the info web page. State notices are limited to one per state per calendar month through
 * stored preference strings. onCreateView must have run before any entry point, since each one
 * writes to tipTextView. onDestroy clears the tip and unregisters from ICoreManagerBase.
 */
package com.yy.mobile.ui.chatemotion;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.ui.chatemotion.data.MoralQualityPrefs;
import com.yy.mobile.ui.commontip.core.CommonTipInfo;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.Calendar;

/**
 * Shows moral quality notice tips. A tip opens the info page when clicked
 * and hides itself after a delay.
 */
public class MoralQualityTipController extends AbstractViewController {

    private FragmentActivity activity;
    private ViewGroup container;
    private TextView tipTextView;
    private CommonTipInfo tipInfo;

    /**
     * Hides the tip and collapses the container. The show methods post it with a delay, and the
     * close button removes it.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
            if (MoralQualityTipController.this.container != null) {
                MoralQualityTipController.this.container.setVisibility(View.GONE);
            }
        }
    };

    public interface TipClickListener {
        void onTipClick();
    }

    private TipClickListener tipListener;

    public void setTipListener(TipClickListener listener) {
        this.tipListener = listener;
    }

    public MoralQualityTipController(FragmentActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        ICoreManagerBase.addClient(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_tip, container, false);
        tipTextView = (TextView) view.findViewById(R.id.tv_tip_info);
        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tips of type 1 are plain notices and have no link to open
                if (tipInfo != null && tipInfo.type == 1) {
                    return;
                }
                hide();
                if (tipListener != null) {
                    tipListener.onTipClick();
                }
                // The navigation API may be absent. In that case the page is not opened, but the
                // hide, the listener call and the statistic still happen.
                if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                    NavigationUtilApi navigationUtilApi = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
                    navigationUtilApi.toJSSupportedWebView(activity, LinkUriProvider.RP_INFO_URL);
                }
                ICoreManagerBase.getCore(
                        IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                        "51020", "0002");
            }
        });
        view.findViewById(com.garvato.liveapi.R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending auto-hide keeps the delayed hide from running again after
                // the tip is closed by hand.
                if (hideTipRunnable != null) {
                    MoralQualityTipController.this.getHandler().removeCallbacks(hideTipRunnable);
                }
                hide();
                if (MoralQualityTipController.this.container != null) {
                    MoralQualityTipController.this.container.setVisibility(View.GONE);
                }
                ICoreManagerBase.getCore(
                        IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                        "51020", "0003");
            }
        });
        return view;
    }

    @Override
    protected void onDestroy() {
        tipInfo = null;
        ICoreManagerBase.removeClient(this);
        activity = null;
    }

    @Override
    protected void onShowStateChanged(boolean isShow) {
        super.onShowStateChanged(isShow);
        // Layout params only make sense once the view has a parent. The cast expects that parent
        // to be a RelativeLayout.
        if (rootView == null || rootView.getParent() == null) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        // Keeps the tip pinned bottom-centre. Showing lifts it 75 dp off the bottom, and hiding
        // resets the margin to 0.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (isShow) {
            params.bottomMargin = DensityUtil.dipToPx(activity, 75.0f);
        } else {
            params.bottomMargin = DensityUtil.dipToPx(activity, 0);
        }
        rootView.setLayoutParams(params);
    }

    private void showTipAutoHide() {
        super.show();

        if (this.container != null) {
            this.container.setVisibility(View.VISIBLE);
        }

        // Removing before posting restarts the timer rather than stacking hides. A second tip
        // shown 5 s after the first hides at 13 s, not 8 s.
        getHandler().removeCallbacks(hideTipRunnable);
        getHandler().postDelayed(hideTipRunnable, 8000);
    }

    public void showTipInfo(CommonTipInfo showTipInfo) {
        // Null or empty text is ignored entirely: nothing is shown and no statistic is sent.
        if (showTipInfo != null && showTipInfo.text != null && !showTipInfo.text.isEmpty()) {
            int index = showTipInfo.text.indexOf("查看详情>>");
            SpannableString spannableString = new SpannableString(showTipInfo.text.toString());
            // Colours are applied only when the text contains the link marker: white before it,
            // and yellow from one character past it to one before the end. Without the marker the
            // text keeps its default colour.
            if (index >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fac200")), index + 1, showTipInfo.text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tipTextView.setText(spannableString);
            // The click handler reads the stored tipInfo, so a tip from here is treated as
            // clickable unless its own type is 1.
            tipInfo = showTipInfo;
            showTipAutoHide();

            ICoreManagerBase.getCore(
                    IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51020", "0001");
        }
    }

    /**
     * Same steps as showTipAutoHide; the notice and state paths use this one.
     */
    private void showTipAutoHideAlt() {
        super.show();

        if (this.container != null) {
            this.container.setVisibility(View.VISIBLE);
        }

        getHandler().removeCallbacks(hideTipRunnable);
        getHandler().postDelayed(hideTipRunnable, 8000);
    }

    /**
     * Acts only while shouldShowMoralNoticeToast allows it. The tip is stored as type 1, so tapping
     * its text does nothing.
     */
    public void onMoralQualityNotice(String noticeInfo) {
        // The notice is logged only when the log level allows debug output.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onMoralQualityNotice] noticeInfo=" + noticeInfo);
        }
        // LiveSidebarApi decides whether a notice may show. saveMoralNoticeToastTime then records
        // that one was shown.
        if (ICoreManagerBase.getCore(LiveSidebarApi.class).shouldShowMoralNoticeToast()) {
            SpannableString spannableString = new SpannableString(noticeInfo);
            CommonTipInfo tipInfo = new CommonTipInfo();
            // The text is stored uncoloured; the notice shows with the TextView's default styling.
            tipInfo.text = spannableString.toString();
            tipInfo.type = 1;
            this.tipInfo = tipInfo;
            ICoreManagerBase.getCore(LiveSidebarApi.class).saveMoralNoticeToastTime();
            tipTextView.setText(spannableString);
            showTipAutoHideAlt();
        }
    }

    public void onToastMoralQualityStateNotice() {
        // A missing state reads as -1, which matches no case, so nothing is shown. Any non-zero
        // pilot flag suppresses all state tips.
        int state = PrefUtil.instance().getInt(MoralQualityPrefs.getMoralQualityStateKey(), -1);
        int pilotFlag = PrefUtil.instance().getInt(MoralQualityPrefs.getFlagKey(), 0);

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onToastMoralQualityStateNotice] moralQualityState = " + state);
        }

        // Each state has its own record key, storing the last month in yyyy-MM form. A second call
        // for state 2 in the same month does nothing; the next month it shows again. A change to
        // state 4 shows at once, because state 4 uses a different key.
        String date = TimeUtils.formatDate(Calendar.getInstance().getTime(), "yyyy-MM");
        String prefDate = PrefUtil.instance().getString(MoralQualityPrefs.getMonthStateRecordKey(state), "");
        boolean shouldNotify = !prefDate.equals(date);

        if (shouldNotify && pilotFlag == 0) {
            switch (state) {
                // States 1 to 3 share the level 1 text; state 4 gets the level 2 text.
                case 1:
                case 2:
                case 3:
                    this.showMoralQualityTip(1);
                    // The month is recorded whether or not anything was displayed, because
                    // showMoralQualityTip checks isAvailable only inside itself.
                    PrefUtil.instance().putString(MoralQualityPrefs.getMonthStateRecordKey(state), date);
                    break;
                case 4:
                    this.showMoralQualityTip(2);
                    PrefUtil.instance().putString(MoralQualityPrefs.getMonthStateRecordKey(state), date);
                    break;
                default:
                    break;
            }
        }
    }

    private void showMoralQualityTip(int level) {
        // Nothing is built or shown unless isAvailable returns true.
        if (isAvailable()) {
            String shownText;
            int redStart;
            if (level == 1) {
                shownText = this.getStringRes(R.string.str_tip_moral_quality_state_middle);

                // Unlike showTipInfo, this path applies the spans without checking the index, so
                // the string resource is expected to contain the link marker.
                int index = shownText.indexOf("查看详情>>");
                SpannableString spannableString = new SpannableString(shownText.toString());
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fac200")), index + 1, shownText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                CommonTipInfo tipInfo = new CommonTipInfo();
                tipInfo.hasLink = true;
                tipInfo.text = spannableString.toString();
                tipInfo.url = LinkUriProvider.RP_INFO_URL;
                // Type 2 means a text tap hides the tip and opens the info page.
                tipInfo.type = 2;
                this.tipInfo = tipInfo;
                ICoreManagerBase.getCore(LiveSidebarApi.class).saveMoralNoticeToastTime();
                tipTextView.setText(spannableString);
                showTipAutoHideAlt();
            } else if (level == 2) {
                shownText = this.getStringRes(R.string.str_tip_moral_quality_state_high);

                // The level 2 text has three colour bands: white up to the warning phrase, red
                // from there to the link marker, and yellow from the marker to the end.
                redStart = shownText.indexOf("无法在公屏发言。");
                int linkStart = shownText.indexOf("查看详情>>");
                SpannableString spannableString = new SpannableString(shownText.toString());
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, redStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4f4f")), redStart, linkStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fac200")), linkStart, shownText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Both levels store the same link and type, so they differ only in text and
                // colours.
                CommonTipInfo tipInfo = new CommonTipInfo();
                tipInfo.hasLink = true;
                tipInfo.text = spannableString.toString();
                tipInfo.url = LinkUriProvider.RP_INFO_URL;
                tipInfo.type = 2;
                this.tipInfo = tipInfo;
                ICoreManagerBase.getCore(LiveSidebarApi.class).saveMoralNoticeToastTime();
                tipTextView.setText(spannableString);
                showTipAutoHideAlt();
            }
        }
    }
}
