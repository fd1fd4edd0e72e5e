/*
 * Shows a small banner at the bottom of a live channel that warns the user about an expiring or
 * expired noble identity, coupon or rebate privilege, and links to a recharge page. After the view
 * is created, an active instance asks NobleCore2 for the logged-in user's growth card. The
 * IEntIdentityClient reply triggers showExpireInfo, which reads EntIdentity.growthInfo, fills the
 * two text views and then shows or dismisses the banner. The expireType chosen there is kept for
 * onClick, which sends a statistic event for that type before opening the web page. The static
 * statProperty carries the top channel id into those events and is refreshed when the view is
 * created and on every channel join.
 */
package com.yy.live.module.noble;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleProtocol;
import com.garvato.core.noble.NobleCore2;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class NobleExpireController extends AbstractViewController implements View.OnClickListener {
    /**
     * Static, so every instance shares one Property. Its key1 entry holds the current top channel
     * id as a string and is sent with each of the four click statistics.
     */
    public static final Property statProperty = new Property();
    TextView messageText;
    TextView actionText;
    /**
     * Starts empty, so a tap before any growth card is rendered sends no statistic. showExpireInfo
     * sets it to a value from "1" to "4", and it keeps the last value set.
     */
    private String expireType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner starts dismissed. Only showExpireInfo clears the flag, and it does so just
        // before calling show().
        dismissed = true;
    }

    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Seeds key1 with the top channel id before any join event, so statistics from this view
        // carry the channel even if onJoinChannelSuccess has not fired for it.
        statProperty.putString("key1",String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid));
        return inflater.inflate(R.layout.layout_noble_dueto, null);
    }

    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };



    @CoreEvent(coreClientClass = IEntIdentityClient.class)
    public void onNobelGrowupCardRsp(NobleProtocol.PMobNobelGrowupCardRsp card) {
        // The card argument is not read; the text comes from EntIdentity.growthInfo. Rendering
        // waits for the content view, because showExpireInfo writes into its text views.
        if (contentView != null)
            showExpireInfo();
    }

    @Override
    protected void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView,savedInstanceState);

            messageText = (TextView) findViewById(R.id.tv1);
            actionText = (TextView) findViewById(R.id.tv2);

            findViewById(R.id.tv_close).setOnClickListener(this);
            // Applies the bottom-centred size and margin once the view exists. The current
            // configuration supplies the flag, but the layout that gets set is the same in both
            // orientations.
            onOrientationChanged(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

            messageText.setOnClickListener(this);
            actionText.setOnClickListener(this);

        // Only an active instance requests the growth card. The reply arrives through
        // onNobelGrowupCardRsp.
        if (isActive()){
            ICoreManagerBase.getCore(NobleCore2.class).requestGrowupCard(LoginUtil.getUid());
        }
    }

    private void showExpireInfo() {
        // Nothing happens without growth info for a user whose uid is above zero, and the banner
        // keeps its current state in that case.
        if (EntIdentity.growthInfo != null && EntIdentity.growthInfo.uid > 0) {
            String memessage = "";
            String naction = "";
            String nobleName = EntIdentity.levelName(EntIdentity.growthInfo.nobleType);
            memessage = "";
            int per = EntIdentity.growthInfo.rebatePercent;
            int status = EntIdentity.growthInfo.expireStatus;
            // Default action text built from rebatePercent; for example, a percent of 10 puts
            // "10%" into the rebate offer, followed by " >". Some branches below replace it.
            naction = "续费返利" + per + "%红钻券" + " >";

            // Mapping from status to expireType: 4 gives "1" (coupons expire today), 1 gives "2"
            // (identity expiring), 3 gives "3" (rebate privilege expiring today) and 2 gives "4"
            // (identity expired). Any other status leaves the message empty.
            if (status == 4) {
                expireType = "1";
                memessage = "您有" + EntIdentity.growthInfo.couponCount + "张" + nobleName + "抵用券今天将过期，";
            } else {
                if (status == 1) {
                    expireType = "2";
                    int days = EntIdentity.growthInfo.remainingDays;

                    // With remainingDays 3, the message says the identity expires in 3 days and
                    // keeps the rebate action. With 0 or less, it says the identity expires today,
                    // and the action switches to the renewReward amount.
                    if (days > 0) {
                        memessage = "您的" + nobleName + "身份" + days + "天后过期，";
                    } else {
                        memessage = "您的" + nobleName + "身份今天将过期，";
                        naction = "续费立得" + EntIdentity.growthInfo.renewReward + "红钻券" + " >";
                    }
                } else if (status == 3) {
                    expireType = "3";
                    memessage = "您的续费返利特权今天将过期，";
                    naction = "快去续费吧" + " >";
                } else if (status == 2) {
                    expireType = "4";
                    memessage = "您的" + nobleName + "身份已过期，";
                }
            }

            // An unmatched status leaves the message empty, so the banner is dismissed instead of
            // being shown with blank text.
            if (StringUtils.isEmpty(memessage)) {
                dismissed = true;
                dismiss();
            } else {
                messageText.setText(memessage);
                actionText.setText(naction);
                dismissed = false;
                show();

            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onOrientationChanged(boolean isLandScape) {
        super.onOrientationChanged(isLandScape);

        // Acts only once the content view is attached, and leaves any params that are not
        // RelativeLayout params untouched. The bottom-centre rules, the 66dp bottom margin and the
        // 44 by 240dp size are applied alike in both orientations.
        if (contentView != null && contentView.getParent() != null) {
            if (contentView.getLayoutParams() instanceof RelativeLayout.LayoutParams == false) return;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            layoutParams.bottomMargin = (int) DensityUtil.dpToPx(66, getContext());
            layoutParams.height = (int) DensityUtil.dpToPx(44, getContext());
            layoutParams.width = (int) DensityUtil.dpToPx(240, getContext());
            contentView.setLayoutParams(layoutParams);
        }



    }

    @Override
    public void onClick(View v) {
        // The close button only dismisses. A tap on either text first records a statistic for the
        // current expireType and then opens the recharge page.
        if (v.getId() == R.id.tv_close) {
            dismiss();
        } else {
            // An empty expireType skips the statistic, but the page still opens.
            if (expireType != null && !expireType.equals("")) {
                if (expireType.equals("1")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                            sendEventStatistic(LoginUtil.getUid(),
                                    "51010",
                                    "0011", statProperty);
                } else if (expireType.equals("2")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                            sendEventStatistic(LoginUtil.getUid(),
                                    "51010",
                                    "0012", statProperty);
                } else if (expireType.equals("3")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                            sendEventStatistic(LoginUtil.getUid(),
                                    "51010",
                                    "0013", statProperty);
                } else if (expireType.equals("4")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                            sendEventStatistic(LoginUtil.getUid(),
                                    "51010",
                                    "0014", statProperty);
                }
            }
            // Rebuilt on each tap from the current anchor uid, top and sub channel ids and the
            // user's uid, so the URL follows channel changes.
            String url =  EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelNobleRecharge, ICoreManagerBase.getChannelLinkCore().getAnchorUid(),
                    ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid,LoginUtil.getUid());
            // The page opens only when a NavigationUtilApi is registered; otherwise the tap does
            // nothing more.
            if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getContext(),url);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo cinfo) {
        if (!com.yy.mobile.util.log.Logger2.isDebugDisabled()) {
            com.yy.mobile.util.log.Logger2.debug(this, "[onJoinChannelSuccess]");
        }
        // Keeps key1 in step with the channel just joined, so later click statistics report its
        // top channel id.
        statProperty.putString("key1",String.valueOf(cinfo.topSid));
    }
}
