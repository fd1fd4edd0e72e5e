/*
 * Shows a bottom-centred bar telling the viewer that their medal is about to expire, with a close
 * button and a renew button. The controller starts hidden. updateDueDays fills in the
 * remaining-days text and the medal name, clears the hidden flag and calls show. show records in
 * preferences that the tip was shown for the current top channel and for today, and reports a
 * statistic event. Close and renew both hide the bar through a task posted on the controller's
 * handler, and renew also opens a web popup for renewal.
 */
package com.yy.mobile.ui.truelove;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.CommonWebPopupComponent;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 到期提示
 *
 * @Class TrueLoveDueTipController
 */
public class TrueLoveDueTipController extends AbstractViewController {

    private TextView noticeTimeText; //还剩几天
    private TextView medalText; //到期的牌子 牌子名称
    private ImageView closeNewIcon; //关闭这个提示
    private TextView renewText; //续费，转到web

    private final String loveTag = "truelove_tag";
    private final String webPopupTag = "COMMON_TIP_WEB_POPUP_TAG";
    /**
     * Prefix of a preference key written in show; the current date formatted as yyyy-MM-dd is
     * appended, so there is one flag per calendar day.
     */
    private final String todayShownKey = "TODAY_SHOWN_DUE_PERF";
    /**
     * Prefix of a preference key written in show; the current top channel sid is appended, so
     * there is one flag per channel.
     */
    private final String dueSidKey = "DUE_SID_PEFR";

    /**
     * Shared by both click listeners, so hiding always goes through the handler queue instead of
     * running inside the click callback.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            TrueLoveDueTipController.this.hide();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts hidden; in this class only updateDueDays clears the flag before showing.
        hidden = true;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root params are not applied; size and
        // position come from onOrientationChanged once the view sits in a RelativeLayout.
        return inflater.inflate(R.layout.truelove_layout_due, null);
    }

    @Override
    protected void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        noticeTimeText = (TextView) findViewById(R.id.tv_duo_notice_time);
        medalText = (TextView) findViewById(R.id.tv_due_notice_new_medal);
        closeNewIcon = (ImageView) findViewById(R.id.truelove_due_close_new);
        renewText = (TextView) findViewById(R.id.tv_due_notice_new_xufei);
        // Applies the current orientation right away, so the bar is sized without waiting for a
        // configuration change.
        boolean isLand = getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        onOrientationChanged(isLand);
        closeNewIcon.setOnClickListener(closeListener);
        renewText.setOnClickListener(renewListener);
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getHandler().post(hideTask);
        }
    };

    private View.OnClickListener renewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),
                    "51704",
                    "0011"
            );
            // The hide is only queued here, so it runs after showRenewWebPopup below has executed
            // within this same click.
            getHandler().post(hideTask);
            showRenewWebPopup();
        }
    };

    /**
     * 续费
     */
    private void showRenewWebPopup() {
        // Does nothing once the controller is detached, since the popup needs this controller's
        // context and fragment manager.
        if (isAttached()) {
            // The address is built from the current top mic id, the channel's top and sub sid and
            // the logged-in uid, and renew=1 is then appended.
            String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.ture_love_new_web, ICoreManagerBase
                            .getCore(IChannelLinkCore.class).getCurrentTopMicId(),
                    ICoreManagerBase
                            .getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid,
                    ICoreManagerBase
                            .getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid,
                    LoginUtil.getUid());

           String url2 = url + "&renew=1";
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "[toTreasureXuFeiPage],url2==" + url2 + ",url==" + url);
            }
            final CommonWebPopupComponent commonWebPopupComponent =
                    new CommonWebPopupComponent();
            commonWebPopupComponent.setUrl(url2);
            commonWebPopupComponent.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Full width and a fixed 302 dp tall, converted to pixels for the current screen
            // density.
            commonWebPopupComponent.setHeight((int) DensityUtil.dipToPx(302, getContext()));
            commonWebPopupComponent.show(getFragmentManager(), webPopupTag);
        }
    }

    /**
     * 更新到期时间
     */
    public void updateDueDays(int dueDays) {
        // The views exist only after onViewCreated; a call before that changes nothing and does
        // not show the bar.
        if (noticeTimeText != null) {
            // For example, 3 gives "3天后" (in 3 days), while 1, 0 or any negative count all read
            // "明天" (tomorrow).
            if (dueDays > 1) {
                noticeTimeText.setText(dueDays + "天后");
            } else if (dueDays <= 1) {
                noticeTimeText.setText("明天");
            }
            // Falls back to this default name when the badge cache has no current group or that
            // group has no actualMedal.
            String medal = "珍爱团";
            if (TreasureBadgeCache.getCurrentGroupData() != null &&
                    TreasureBadgeCache.getCurrentGroupData().actualMedal != null) {
                medal = TreasureBadgeCache.getCurrentGroupData().actualMedal;
            }
            medalText.setText(medal);
            hidden = false;
            show();
        }
    }

    @Override
    public void show() {
        super.show();
        // Each call marks the current top channel in preferences under dueSidKey followed by
        // topSid, before also marking today's date.
        PrefUtil.instance().putBoolean(dueSidKey + ICoreManagerBase
                .getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid, true);
        SimpleDateFormat dateFormat = DateFormats.getDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(new Date());
        PrefUtil.instance().putBoolean(todayShownKey + dateStr, true);
        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                .sendEventStatistic(LoginUtil.getUid(),
                        "51704",
                        "0010");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        // Layout is adjusted only once the root view is attached and carries RelativeLayout
        // params; otherwise the call leaves the view as it is.
        if (rootView != null && rootView.getParent() != null &&
                rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            // Pins the bar to the bottom centre of the parent, 44 dp above the edge, 300 dp wide
            // and 64 dp tall, in either orientation.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (isLandscape) {
                params.bottomMargin = (int) DensityUtil.dipToPx(44, getContext());
                params.height = (int) DensityUtil.dipToPx(64, getContext());
                params.width = (int) DensityUtil.dipToPx(300, getContext());
            } else {
                params.bottomMargin = (int) DensityUtil.dipToPx(44, getContext());
                params.height = (int) DensityUtil.dipToPx(64, getContext());
                params.width = (int) DensityUtil.dipToPx(300, getContext());
            }
            rootView.setLayoutParams(params);
        }
    }
}
