/*
 * Shows a bottom-centred guide tip that nudges the viewer to keep the streamer company, send gifts
 * or share the room, then hides it after five seconds. Callers pass a tip type and body text to
 * showTip, which sets the title, reports a statistic for types 1 and 2 and shows the tip. Each
 * show restarts the five-second hide timer on the controller's handler. Tapping the action text
 * reports a statistic, hides the tip and opens the fans web page. When the logged-in user's
 * profile is not cached yet, the page is opened later from the profile event instead.
 */
package com.yy.mobile.ui.truelove;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class TrueLoveGuideTipController extends AbstractViewController {

    private TextView titleText;
    private TextView contentText;
    private TextView clickText;
    /**
     * Stored by showTip so the click listener can report the statistic that matches the tip on
     * screen; it stays 0 until the first showTip.
     */
    private int tipType = 0; // 1 每天陪伴，2 每天送礼物，3 每周分享

    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            TrueLoveGuideTipController.this.hide();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts hidden; showTip clears the flag before calling show.
        hidden = true;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; onOrientationChanged sets the size once the view sits in a
        // RelativeLayout.
        return inflater.inflate(R.layout.truelove_guide_tip_new, null);
    }

    @Override
    protected void onViewCreated(View parent, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        titleText = (TextView) findViewById(R.id.truelove_txt_new_1);
        contentText = (TextView) findViewById(R.id.three_txt_new_3);
        clickText = (TextView) findViewById(R.id.txt_new_click);
        boolean isLand = getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // Applies the current orientation at creation, so the tip is sized without waiting for a
        // configuration change.
        onOrientationChanged(isLand);
        clickText.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type 3 and any other value send no statistic, but the tip is still hidden and the
            // fans page still opens.
            if (tipType == 1) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic( LoginUtil.getUid(),
                        "51704",
                        "0007"
                );
            } else if (tipType == 2) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic( LoginUtil.getUid(),
                        "51704",
                        "0009"
                );
            }
            // Hiding is only queued on the handler, so openFansPage below runs first within this
            // click.
            getHandler().post(hideTask);
            openFansPage();
        }
    };

    public void showTip(int type, String data) {
        // Ignored until onViewCreated has found the views, so an early call neither stores the
        // type nor shows anything.
        if (titleText != null && contentText != null) {
            tipType = type;
            if (type == 1) {
                titleText.setText("每天来陪伴主播");
                contentText.setText(data);
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic( LoginUtil.getUid(),
                        "51704",
                        "0006");
            } else if (type == 2) {
                titleText.setText("每天送礼物给主播");
                contentText.setText(data);
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic( LoginUtil.getUid(),
                        "51704",
                        "0008");
            } else if (type == 3) {
                titleText.setText("每周分享主播直播间");
                contentText.setText(data);
            }
            // A type outside 1 to 3 leaves the previous title and body in place, but it is still
            // stored and the tip is still shown.
            hidden = false;
            show();

        }
    }

    @Override
    public void show() {
        super.show();
        // Cancelling the pending hide first restarts the timer instead of stacking hides: a show
        // at 0 s and another at 3 s hide the tip at 8 s, not at 5 s.
        getHandler().removeCallbacks(hideTask);
        getHandler().postDelayed(hideTask, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        // Layout is adjusted only once the root view is attached with RelativeLayout params; the
        // tip is pinned bottom centre, 44 dp above the edge, 304 dp wide and 64 dp tall, in both
        // orientations.
        if (rootView != null && rootView.getParent() != null &&
                rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (isLandscape) {
                params.bottomMargin = (int) DensityUtil.dipToPx(44, getContext());
                params.height = (int) DensityUtil.dipToPx(64, getContext());
                params.width = (int) DensityUtil.dipToPx(304, getContext());
            } else {
                params.bottomMargin = (int) DensityUtil.dipToPx(44, getContext());
                params.height = (int) DensityUtil.dipToPx(64, getContext());
                params.width = (int) DensityUtil.dipToPx(304, getContext());
            }
            rootView.setLayoutParams(params);
        }

    }

    /**
     * Set when openFansPage had to request the profile; onRequestProfile acts only while it is
     * true, so profile events that arrive without a pending request are ignored.
     */
    private boolean pendingProfileRequest = false;
    private void openFansPage() {
        // Skipped entirely once detached, including the profile request.
        if (isAttached()) {
            String medal = "珍爱团";
            if (TreasureBadgeCache.getCurrentGroupData() != null &&
                    TreasureBadgeCache.getCurrentGroupData().actualMedal != null) {
                medal = TreasureBadgeCache.getCurrentGroupData().actualMedal;
            }
            // userType comes from the cached profile of the logged-in uid; the values 0 and 1 are
            // passed on as the strings "0" and "1".
            EntUserInfo info = ICoreManagerBase.getCore(IProfileCore.class).getCachedUserInfo( LoginUtil.getUid());
            // Stays empty when userType is neither 0 nor 1, and is passed to the URL that way.
            String userType = "";
            if (info == null) { // 没找到就再去异步获取一次
                // Without a cached profile the page is not opened now; this flag makes
                // onRequestProfile call the method again once a profile arrives.
                pendingProfileRequest = true;
                ICoreManagerBase.getCore(IProfileCore.class).requestProfile( LoginUtil.getUid());
                return;
            } else if (info.userType == 0) {
                userType = "0";
            } else if (info.userType == 1) {
                userType = "1";
            }
            String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.true_love_person_fans_web,
                    ICoreManagerBase
                            .getCore(IChannelLinkCore.class).getCurrentTopMicId(),
                    ICoreManagerBase
                            .getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid,
                    ICoreManagerBase
                            .getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid,
                    LoginUtil.getUid(), userType, medal);
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "[toTreasureFansPage],url==" + url);
            }
            // If no navigation API is registered, the URL is built and logged but nothing opens.
            if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                        .toJSSupportedWebView(getContext(), url);
            }
        }
    }

    /**
     * 个人信息
     */
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo userInfo) {
        // A null userInfo leaves the request pending. The flag is cleared before the retry, so a
        // retry that again finds no cached profile sets it anew and sends another request.
        if (userInfo != null && pendingProfileRequest) {
            pendingProfileRequest = false;
            openFansPage();
        }
    }
}
