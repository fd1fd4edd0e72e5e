/*
 * Shows a first-recharge promotion banner inside a host container and reacts to core events.
 * attach registers the object as a core client and stores the activity, container and mode, and
 * detach undoes this. Gift UI events run playNewEffectIfNeeded, which hides the banner and, for a
 * logged-in user in MODE_GIFT_NOBLE, asks FirstRechargeApi for recharge info. onFirstRechargeInfo
 * handles the info event and shows the day-count banner, the PK banner or nothing. Both banners
 * share bannerLayout, which is built once and then only switched between VISIBLE and GONE. Clicks
 * send statistics and notify clients by method name to open a dialog.
 */
package com.yy.mobile.ui.firstrecharge;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.livecore.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.pk.IPKClient;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.ui.firstrecharge.core.FirstRechargeApi;
import com.yy.mobile.ui.firstrecharge.core.FirstRechargeInfo;
import com.yy.mobile.ui.firstrecharge.core.FirstRechargeInfoExt;
import com.yy.mobile.ui.firstrecharge.core.IFirstRechargeBanner;
import com.yy.mobile.ui.firstrecharge.core.IFirstRechargeClient;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.gift.packages.IPackageClient;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.CustomStrokeTextView;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class FirstRechargeBanner implements IFirstRechargeBanner {
    /**
     * Mode values passed to attach. In the methods here, only MODE_GIFT_NOBLE triggers a query or
     * a banner.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ROOM = 1;
    public static final int MODE_GIFT_NOBLE = 2;

    private FragmentActivity activity;
    private ViewGroup container;
    private int mode;
    /**
     * Root of whichever banner was inflated most recently. Being non-null is the "already built"
     * guard in the show methods. Nothing in this class sets it back to null, detach included.
     */
    private RelativeLayout bannerLayout;
    private ImageView dayImage;
    private FirstRechargeInfoExt rechargeInfo;
    private String regDateText = "";
    /**
     * Set to "1", "2" or "3" by the show methods. The shared click listener uses it to pick which
     * click statistic to send.
     */
    private String bannerType = "";
    private ImageView pkBannerImage;
    private DialogLinkManager dialogManager;

    @Override
    public void attach(FragmentActivity activity, ViewGroup containerLayout, int mode) {
        ICoreManagerBase.addClient(this);
        this.activity = activity;
        this.container = containerLayout;
        this.mode = mode;
    }

    @Override
    public void detach() {
        // After this, isActivityAlive returns false, so hide, show and click handling become
        // no-ops. bannerLayout and the image views stay referenced.
        ICoreManagerBase.removeClient(this);
        activity = null;
        container = null;
        rechargeInfo = null;
    }

    @Override
    public void playNewEffectIfNeeded() {
        // Hiding first means the banner stays hidden whenever a check below returns early. Only a
        // later onFirstRechargeInfo can show it again.
        hideBanner();
        // The null check guards the second getApi call on the same line.
        if (CoreApiManager.getInstance().getApi(LoginApi.class) == null
                || !CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
            return;
        }
        // The key is the uid with a suffix appended, so the flag is per user (uid 123 gives
        // "123play_new_effect_finish"). When it is set, no query is made.
        if (PrefUtil.instance().getBoolean(LoginUtil.getUid() + "play_new_effect_finish", false)) {
            return;
        }
        if (MODE_GIFT_NOBLE == mode) {
            // The reply is handled by onFirstRechargeInfo, which listens for IFirstRechargeClient
            // events.
            ICoreManagerBase.getCore(FirstRechargeApi.class).queryFirstRechargeInfo();
        }
    }

    /**
     * Both gift UI events rerun the same check, so each creation or show of the gift UI hides the
     * banner and re-queries.
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUICreated(RelativeLayout root) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onGiftUICreated],request:", new Object[0]);
        }
        playNewEffectIfNeeded();
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUIShow() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onGiftUIShow],request:", new Object[0]);
        }
        playNewEffectIfNeeded();
    }

    @CoreEvent(coreClientClass = IFirstRechargeClient.class)
    public void onFirstRechargeInfo(FirstRechargeInfo info) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onFirstRechargeInfo],info:" + info, new Object[0]);
        }
        // The cast runs before the null check. A null info casts fine, but a FirstRechargeInfo
        // that is not a FirstRechargeInfoExt would throw ClassCastException.
        this.rechargeInfo = (FirstRechargeInfoExt) info;
        if (info != null && info.isFirstPay) {
            regDateText = info.regDate + "";
            // A first payer in a mode other than MODE_GIFT_NOBLE reaches the default case, and the
            // banner is neither shown nor hidden.
            switch (mode) {
                case MODE_GIFT_NOBLE:
                    showDayCountBanner(info.regDate);
                    // Splits at regDate 3, the same boundary showDayCountBanner uses for its text
                    // and images.
                    if (info.regDate < 3) {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51712", "0033");
                    } else {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51712", "0034");
                    }
                    break;
                default:
                    break;
            }
        } else if (info != null && info.payTimes == 0 && info.regDate == -1 && CoreFactory.getCore(PkStateCore.class).isPkReady()) {
            if (MODE_GIFT_NOBLE == mode) {
                showPkBanner();
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51712", "0018");
            }

        } else {
            hideBanner();
        }
    }

    /**
     * Variant for a RelativeLayout container. Inflating with the container as root attaches the
     * layout and returns the container, so findViewById searches the container.
     */
    private void addDayBannerInRelativeLayout(int dayImageRes) {
        if (bannerLayout == null && dayImage == null && isActivityAlive() && container instanceof RelativeLayout) {
            bannerType = "3";
            View root = LayoutInflater.from(activity).inflate(R.layout.firstrecharge_banner_layout, container);
            bannerLayout = (RelativeLayout) root.findViewById(R.id.firstrecharge_banner_layout);
            dayImage = (ImageView) root.findViewById(R.id.firstrecharge_day);
            dayImage.setImageResource(dayImageRes);
            bannerLayout.setOnClickListener(bannerClickListener);
            // Pins the banner to the container's bottom edge when the inflated params are
            // relative-layout params.
            if (bannerLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) bannerLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                bannerLayout.requestLayout();
            }
        }
    }

    private void addDayBannerInLinearLayout(int dayImageRes) {
        if (bannerLayout == null && dayImage == null && isActivityAlive() && container instanceof LinearLayout) {
            bannerType = "2";
            // Inflated with no parent, so it is added by hand at index 0, making it the
            // container's first child at full width.
            View root = LayoutInflater.from(activity).inflate(R.layout.firstrecharge_banner_layout, null);
            bannerLayout = (RelativeLayout) root.findViewById(R.id.firstrecharge_banner_layout);
            dayImage = (ImageView) root.findViewById(R.id.firstrecharge_day);
            dayImage.setImageResource(dayImageRes);
            bannerLayout.setOnClickListener(bannerClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(root, 0, params);
        }
    }

    /**
     * Variant with no check on the container type. The layout is attached directly to the
     * container.
     */
    private void addDayBanner(int dayImageRes) {
        if (bannerLayout == null && dayImage == null && isActivityAlive()) {
            bannerType = "1";
            View root = LayoutInflater.from(activity).inflate(R.layout.firstrecharge_banner_layout, container);
            bannerLayout = (RelativeLayout) root.findViewById(R.id.firstrecharge_banner_layout);
            dayImage = (ImageView) root.findViewById(R.id.firstrecharge_day);
            dayImage.setImageResource(dayImageRes);
            bannerLayout.setOnClickListener(bannerClickListener);
        }
    }

    /**
     * Shared by all day-count banners. The PK banner installs its own listener instead.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isActivityAlive()) {
                return;
            }
            // Any other bannerType value sends no per-type statistic.
            if (bannerType.equalsIgnoreCase("1")) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51706", "0001");
            } else if (bannerType.equalsIgnoreCase("2")) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51706", "0002");
            } else if (bannerType.equalsIgnoreCase("3")) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51706", "0003");
            }
            // Without rechargeInfo (for example after detach cleared it), only the per-type
            // statistic above is sent and no dialog is requested.
            if (rechargeInfo != null) {
                Property property = new Property();
                property.putString("key1", rechargeInfo.regDate + "");
                // The lottery query parameter is 60 below regDate 3 and 40 from 3 onward. For
                // example, regDate 5 gives lottery=40 and regday=5.
                int value = 60;
                if (rechargeInfo.regDate >= 3) {
                    value = 40;
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51712", "0031", property);
                } else {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51712", "0030", property);
                }
                String url = "https://web.giftpack.example/group_product/giftpack/recharge.html#/index?love=198&lottery=" + value + "&cherish=30&success=0&regday=" + rechargeInfo.regDate;
                // Dispatched by method-name string with the URL as its only argument. Whichever
                // IFirstRechargeClient handles it opens the dialog.
                ICoreManagerBase.notifyClients(IFirstRechargeClient.class, "showFirstRechargeDialog", new Object[]{url});
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51712", "0032");
            }
        }

    };

    private void showPkBanner() {
        if (!isActivityAlive()) {
            return;
        }
        // Sets the day-banner type. PK banner clicks go to their own listener, so this value is
        // not used by them.
        bannerType = "1";
        // If a day banner was built first, bannerLayout is set but pkBannerImage is null. The PK
        // layout is then inflated and replaces bannerLayout.
        if (bannerLayout == null || pkBannerImage == null) {
            View root = LayoutInflater.from(activity).inflate(R.layout.pk_firstrecharge_banner, container);
            pkBannerImage = (ImageView) root.findViewById(R.id.banner_img);
            // Picks the image for the current orientation. The else branch repeats this on each
            // re-show, so a rotation is picked up.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                pkBannerImage.setImageResource(R.drawable.banner_pk_portrait);
            } else {
                pkBannerImage.setImageResource(R.drawable.banner_pk_land);
            }
            bannerLayout = (RelativeLayout) root.findViewById(R.id.pkrecharge_banner_root);
            bannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.info("dev", "showPkBannerAtGiftNoble", new Object[0]);
                    if (!isActivityAlive()) {
                        return;
                    }
                    if (rechargeInfo != null) {
                        // When isGiveCrossPKPacket is true, the PK dialog is requested. Otherwise
                        // the gift component is hidden and an OK dialog says the packs are gone.
                        if (rechargeInfo.isGiveCrossPKPacket) {
                            ICoreManagerBase.notifyClients(IFirstRechargeClient.class, "showPkFirstRechargeDialog", new Object[]{"https://web.giftpack.example/group_product/giftpack/joy.html#/index?joy=198&lotto=50&success=0"});
                        } else {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51712", "0020");
                            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideGiftComponent", new Object[0]);
                            // Created lazily and then reused for later clicks.
                            if (dialogManager == null) {
                                dialogManager = new DialogLinkManager(activity);
                            }
                            dialogManager.showOkDialog("礼包已领完，明天再来吧", "我知道了", false, false, new DialogLinkManager.OkDialogListener() {
                                @Override
                                public void onOk() {
                                    dialogManager.dismissDialog();
                                }
                            });
                        }
                    }
                    // Sent on every click that passes the alive check, even when rechargeInfo is
                    // null.
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51712", "0019");
                }
            });

        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                pkBannerImage.setImageResource(R.drawable.banner_pk_portrait);
            } else {
                pkBannerImage.setImageResource(R.drawable.banner_pk_land);
            }
        }
    }

    /**
     * Builds the banner on the first call. Later calls only make it visible again, keeping the day
     * text set when it was first built.
     */
    private void showDayCountBanner(int regDate) {
        if (bannerLayout == null && dayImage == null && isActivityAlive()) {
            bannerType = "1";
            View root = LayoutInflater.from(activity).inflate(R.layout.firstrecharge_banner_layout_new, container);
            bannerLayout = (RelativeLayout) root.findViewById(R.id.firstrecharge_banner_layout);
            ImageView bannerImage1 = (ImageView) root.findViewById(R.id.banner_image1);
            ImageView bannerImage2 = (ImageView) root.findViewById(R.id.banner_image2);
            CustomStrokeTextView bannerDay = (CustomStrokeTextView) root.findViewById(R.id.banner_day);
            bannerDay.setStroke(12, 0x03, 0xCA, 0x19, 0);
            bannerDay.setTextColor(Color.rgb(0xFF, 0xDD, 0x00));
            if (regDate < 3) {
                // Subtraction runs before the string concatenation, so regDate 1 gives "2". From 3
                // to 6 the count is 7 - regDate, so 4 gives "3". A regDate of 7 or more leaves the
                // layout's default text and images.
                bannerDay.setText(3 - regDate + "");
                bannerImage1.setImageResource(R.drawable.banner_liveroom_firstgift_word1);
                bannerImage2.setImageResource(R.drawable.banner_liveroom_firstgift_number70);
            } else if (regDate >= 3 && regDate < 7) {
                bannerDay.setText(7 - regDate + "");
                bannerImage1.setImageResource(R.drawable.banner_liveroom_firstgift_word2);
                bannerImage2.setImageResource(R.drawable.banner_liveroom_firstgift_number60);
            }
            bannerLayout.setOnClickListener(bannerClickListener);
        } else if (bannerLayout != null && isActivityAlive()) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideBanner() {
        if (bannerLayout != null && isActivityAlive()) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private boolean isActivityAlive() {
        // Activity.isDestroyed exists only from API 17, so older devices check isFinishing alone.
        return activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }

    /**
     * Maps regDate 0 to 7 to a day drawable. Any other value, such as -1 or 8, keeps the day0
     * default.
     */
    private int getDayImageResource(int regDate) {
        int result = R.drawable.firstrecharge_day0;
        switch (regDate) {
            case 0:
                result = R.drawable.firstrecharge_day0;
                break;
            case 1:
                result = R.drawable.firstrecharge_day1;
                break;
            case 2:
                result = R.drawable.firstrecharge_day2;
                break;
            case 3:
                result = R.drawable.firstrecharge_day3;
                break;
            case 4:
                result = R.drawable.firstrecharge_day4;
                break;
            case 5:
                result = R.drawable.firstrecharge_day5;
                break;
            case 6:
                result = R.drawable.firstrecharge_day6;
                break;
            case 7:
                result = R.drawable.firstrecharge_day7;
                break;

        }
        return result;
    }

    @CoreEvent(coreClientClass = IPackageClient.class)
    public void onPackageGiftClick(GiftConfigItemBase item) {
        if (item instanceof GiftConfigParser.FreeGiftConfigItem) {
            GiftConfigParser.FreeGiftConfigItem itemTmp = (GiftConfigParser.FreeGiftConfigItem) item;
            if (itemTmp.business == GiftConfigParser.FreeGiftConfigItem.Business.first_charge && !itemTmp.isAvaliable
                    && bannerLayout != null) {
                bannerLayout.performClick();
            }
        }
    }

    @CoreEvent(coreClientClass = IPKClient.class)
    public void onPKStop() {
        if (rechargeInfo != null && rechargeInfo.payTimes == 0 && rechargeInfo.regDate == -1) {
            hideBanner();
        }
    }

    /**
     * Unlike hideBanner, this does not check the activity, so it can run after detach.
     */
    public void concealBanner() {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
    }
}
