/*
 * Drives the rich-top strip of a live room: a contribution total or advert icon, an hour-rank
 * badge with animated tip text, a week-star panel and a sliding week-star broadcast banner.
 * onCreateView inflates a layout chosen from EnvType (for MULTI_MIC_OPEN_LIVE, also from whether
 * the logged-in user holds the top mic), and onViewCreated binds views by the same rule and sends
 * the first queries. Answers arrive as @CoreEvent callbacks from the rich-top, advert, channel,
 * true-love and week-star cores, which read and update shared fields such as hourRankCurrent,
 * hourRankResult, richTopTotal and needHourRankRefresh. Delayed re-queries and animations run on
 * the controller's handler; onDestroy removes the hour-rank and popup runnables and destroys the
 * popup and week-star controllers.
 */
package com.yy.mobile.ui.richtop;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.url.HourRankUrls;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.channelofficialInfo.uicore.IChannelInfoOfficialCore;
import com.yy.mobile.ui.noble.NobleSaleNotifyController;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.richtop.core.IRichTopClient;
import com.yy.mobile.ui.richtop.core.IRichTopCore;
import com.yy.mobile.ui.richtop.core.RichTopCore;
import com.yy.mobile.ui.richtop.ui.RichTopComponent;
import com.yy.mobile.ui.richtop.ui.RichTopFragment;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.weekstar.WeekStarController;
import com.yy.mobile.ui.weekstar.core.IWeekStarClient;
import com.yy.mobile.ui.weekstar.core.IWeekStarCore;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.CloseUtils;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.adposmintor.IAdPosMonitorCore;
import com.garvato.core.advertisement.Advertisement;
import com.garvato.core.advertisement.IAdvertisementClient;
import com.garvato.core.advertisement.IAdvertisementCore;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelAdminListInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.ent.EntError;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.ITrueLoveCore;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 直播间显示榜单相关控制
 */
public class RichTopAccess extends AbstractViewController implements View.OnClickListener {
    /**
     * Serves both as the log tag and as the fragment tag under which showRichTopFragment finds or
     * adds RichTopFragment, so changing it changes which existing fragment gets reused.
     */
    private static final String TAG = "RichTopAccess";

    public static final String MOBILE_LIVE_TYPE = "mobile live";

    /**
     * A rank from 0 to 10 takes the top-10 branch and 11 to 50 the top-50 branch of
     * onQueryHourRankInfoRsp; anything else counts as off the list. The badge's click handler also
     * uses the 50 limit to choose its statistic event.
     */
    private static int hourRankTop50Limit = 50;
    private static int hourRankTop10Limit = 10;
    /**
     * Delay between periodic hour-rank re-queries: 5 * 60 * 1000 = 300000 ms, five minutes. It is
     * public, static and not final, so any assignment changes the period for every instance from
     * the next post on.
     */
    public static int hourRankRefreshDelay = 5 * 60 * 1000;

    /**
     * Bound in onViewCreated from the layout that EnvType selected; clicks on it open
     * RichTopFragment, and the broadcast animations hide it while a banner plays and show it again
     * afterwards.
     */
    private RelativeLayout richTopLayout;
    /**
     * Container into which onViewCreated adds weekStarView's root view; the week-star callbacks
     * only toggle its visibility.
     */
    private RelativeLayout weekStarLayout;
    private WeekStarController weekStarView;

    /**
     * Hour-rank views are looked up lazily by initHourRankViews on the first hour-rank answer that
     * gets past the gate, so they stay null until then; resetHourRankView and the tip listener
     * check for null for that reason.
     */
    View hourRankLayout;
    ImageView hourRankImg;
    private ImageView hourRankImgBg;
    private TextView hourRankNum;
    TextView hourRankAnimTips;
    View hourRankNumLayout;
    /**
     * Holds the tip animation currently running; animateTipText ends and replaces it on every call
     * and resetHourRankView cancels it.
     */
    private AnimatorSet tipAnimatorSet;

    /**
     * The plain pair is bound only for LIVE and the OpenLive pair only for OPEN_LIVE, matching the
     * two branches of onBackWeekStarBroadcast; for MULTI_MIC_OPEN_LIVE all four stay null.
     */
    private RelativeLayout weekStarBroadcastLayout;
    private TextView weekStarBroadcastText;
    private RelativeLayout weekStarBroadcastLayoutOpenLive;
    private TextView weekStarBroadcastTextOpenLive;

    /**
     * Created by initPopupRunnable only when the channel is a mobile live, receives this
     * controller's visibility changes in onVisibilityChanged, and is destroyed and cleared in
     * onDestroy.
     */
    NobleSaleNotifyController richTopPopup;


    /**
     * Callback base whose methods all do nothing, so subclasses override only what they need.
     * animateTipText calls onTipShown when the grow animation ends, onTipHiding when the shrink
     * animation starts and onAnimationEnd when the shrink animation ends; it never calls
     * onAnimationStart, onAnimationCancel or onAnimationRepeat.
     */
    public class TipAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        public void onTipShown(Animator animation) {
        }


        public void onTipHiding(Animator animation) {
        }


    }

    /**
     * Chooses the inflated layout and the views bound from it: LIVE uses layout_richtop_view,
     * OPEN_LIVE uses mobile_live_rich_top, and MULTI_MIC_OPEN_LIVE uses mobile_live_rich_top only
     * when the logged-in uid equals the current top mic id, otherwise layout_richtop_view.
     */
    public static enum EnvType {
        LIVE,
        OPEN_LIVE,
        MULTI_MIC_OPEN_LIVE
    }

    private EnvType envType;
    IAdvertisementCore adCore;

    /**
     * Looked up in onViewCreated whatever the EnvType; updateAd and removeAd switch between
     * showing richTopText alone and showing the richTopValue and adImage pair.
     */
    TextView richTopText;
    TextView richTopValue;
    ImageView adImage;
    /**
     * Extra handlers run by onClick after RichTopFragment is shown, in the order added;
     * addClickListener appends without checking for duplicates, so a listener added twice runs
     * twice.
     */
    ArrayList<View.OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();

    /**
     * -2 means normal mode, in which setRichTopText writes the total; -1 means the badge is up
     * without a rank; 0 to 50 is the rank last shown, which the next answer compares against to
     * choose the rise, fall, enter or drop-out tip.
     */
    private int hourRankCurrent = -2;
    /**
     * Result of the last handled hour-rank answer, or -1 since the last reset. While it is -1,
     * rank changes update the badge without a tip, so the first answer after a join or reset is
     * silent; only tips with cascadeType 2 animate regardless.
     */
    private int hourRankResult = -1;
    /**
     * Last total passed to setRichTopText, kept even in hour-rank mode so that leaving hour-rank
     * mode can write it back; -1 means no total arrived yet and nothing is restored.
     */
    long richTopTotal = -1;
    /**
     * Gate for checkHourRank. It is cleared only once a query goes out with a non-zero top mic, so
     * a query sent while nobody holds the mic leaves it set for the next call.
     */
    private boolean needHourRankRefresh = false;
    /**
     * Number of 5-second retries scheduled while the admin list is empty; capped at 3 and reset to
     * 0 only by resetHourRankState.
     */
    private int retryTimes = 0;
    /**
     * Upper bound in ms for the random delay of postHourRankRefreshDelayed; starts at 3000 and is
     * replaced by every non-negative maxDelay in an hour-rank answer.
     */
    private int maxDelayTimes = 3 * 1000;
    private long lastUpdateTime = 0L;

    /**
     * Only stores the type; views, the week-star controller and the first queries come later from
     * onCreateView and onViewCreated.
     */
    public RichTopAccess(EnvType type) {
        this.envType = type;
        MLog.info(this, " richTop type =  " + type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewCreated(final View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        // updateRichTopVisibility writes rootView, so it relies on onCreateView having run first;
        // in a channel with official program info it hides the whole strip.
        updateRichTopVisibility();

        // Repeats onCreateView's choice of layout so that each lookup targets an id of the layout
        // that was actually inflated.
        if (this.envType == EnvType.OPEN_LIVE) {
            richTopLayout = (RelativeLayout) rootView.findViewById(R.id.mobile_live_new_richtop_layout);
            weekStarLayout = (RelativeLayout) rootView.findViewById(R.id.moble_live_add_week_star_layout);
            weekStarBroadcastLayoutOpenLive = (RelativeLayout) rootView.findViewById(R.id.weekstar_broadcast_anmi_mobile_live);
            weekStarBroadcastTextOpenLive = (TextView) rootView.findViewById(R.id.tv_info_weekstar_broadcast_moblie_live);

        } else if (this.envType == EnvType.MULTI_MIC_OPEN_LIVE) {
            long topMicUid = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentTopMicId();

            // Same top-mic test as onCreateView: the logged-in user on the top mic gets the
            // mobile-live ids, anyone else the ordinary live ids.
            if (topMicUid == LoginUtil.getUid()) {
                richTopLayout = (RelativeLayout) rootView.findViewById(R.id.mobile_live_new_richtop_layout);
                weekStarLayout = (RelativeLayout) rootView.findViewById(R.id.moble_live_add_week_star_layout);
            } else {
                richTopLayout = (RelativeLayout) rootView.findViewById(R.id.new_richtop_layout);
                weekStarLayout = (RelativeLayout) rootView.findViewById(R.id.add_week_star_layout);
            }
        } else if (this.envType == EnvType.LIVE) {
            richTopLayout = (RelativeLayout) rootView.findViewById(R.id.new_richtop_layout);
            weekStarLayout = (RelativeLayout) rootView.findViewById(R.id.add_week_star_layout);
            weekStarBroadcastLayout = (RelativeLayout) rootView.findViewById(R.id.weekstar_broadcast_anmi);
            weekStarBroadcastText = (TextView) rootView.findViewById(R.id.tv_info_weekstar_broadcast);

        }

        // weekStarView is created in onCreateView through initWeekStarView, which runs before this
        // method, so its root view exists here.
        if (weekStarLayout != null) {
            weekStarLayout.addView(weekStarView.getRootView());
        }
        if (richTopLayout != null) {
            richTopLayout.setOnClickListener(this);
        }

        richTopText = (TextView) rootView.findViewById(R.id.tv_richtop);
        richTopValue = (TextView) rootView.findViewById(R.id.tv_val);
        adImage = (ImageView) rootView.findViewById(R.id.iv_ad);

        adCore = ICoreManagerBase.getCore(IAdvertisementCore.class);
        // 已在频道内时查询周贡献值，并显示当前广告或官方默认logo
        if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid > 0) {
            MLog.info(this, "richtop view init");
            ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();

            // queryLiveCount's answer reaches onQueryLiveCountRsp, which either shows the live
            // total or falls back to the week total; queryWeekTotal is sent as well, and
            // onQueryWeekTotalRsp drops its answer once rich top is enabled, so a non-zero live
            // count wins whichever answer arrives first.
            ICoreManagerBase.getCore(RichTopCore.class).queryLiveCount(channelInfo.topSid, channelInfo.subSid, LoginUtil.getUid());
            ICoreManagerBase.getCore(RichTopCore.class).queryWeekTotal();
            if (adCore.getCurrentAd() != null) {
                updateAd(adCore.getCurrentAd());
            } else {
                // Without a current advert the default logo's bitmap goes to the program-info
                // image sender, and a second drawable, official_defaultlogo, becomes the official
                // core's icon.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.official_live_room_default_logo);
                if (bitmapDrawable != null) {
                    sendBitmapToProgramInfo(bitmapDrawable.getBitmap());
                    ICoreManagerBase.getCore(IChannelInfoOfficialCore.class).setIcon(getActivity().getResources().getDrawable(R.drawable.official_defaultlogo));
                }
            }
        }

        // The popup only exists in mobile live; posting it 100 ms later means initPopupRunnable
        // reads the root view's window position after this callback has returned.
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
            getHandler().postDelayed(initPopupRunnable, 100);
        }

        // Already in a channel: start the week-star room lookup for the current top mic and force
        // one hour-rank query by setting needHourRankRefresh before checkHourRank.
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel) {
            requestRoomIdForMic(ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentTopMicId());
            needHourRankRefresh = true;
            checkHourRank();
        }
    }

    /**
     * Reads the asset ads.json whole into a String with the platform default charset; returns null
     * when the asset cannot be opened or read, and the finally block closes the stream on both
     * paths.
     */
    private String readAdsJson() {
        InputStream input = null;
        try {
            input = getActivity().getResources().getAssets()
                    .open("ads.json");
            byte[] bytes = FileExistUtils.readStream(input);
            return new String(bytes);
        } catch (IOException e) {
            Log.e(TAG, "Empty Catch on getJson", e);
        } finally {
            CloseUtils.close(input);
        }
        return null;
    }


    /**
     * Builds a fresh popup controller on each run, sets its top margin to the top edge of this
     * controller's root view in window coordinates (left unset when the root view is null), and
     * creates it inside the activity's content view. updateCurrentChannelInfo removes a pending
     * run before reposting, so repeated updates queue only one.
     */
    private Runnable initPopupRunnable = new Runnable() {
        @Override
        public void run() {
            richTopPopup = new NobleSaleNotifyController();
            richTopPopup.attach(getActivity());
            View topAnchorView = getRootView();
            if (topAnchorView != null) {
                Rect rect = ViewUtils.getWindowRect(topAnchorView);
                richTopPopup.setTopMargin(rect.top);
            }
            richTopPopup.create(new Bundle(), (ViewGroup) getActivity().findViewById(android.R.id.content));
        }
    };

    /**
     * Resets the strip for the new channel. resetHourRankView comes before setRichTopText(0)
     * because setRichTopText writes nothing unless hourRankCurrent is -2, which the reset
     * restores; the label then shows 0 until an answer arrives. Rich top is disabled first so a
     * week-total answer can display until the live-count answer decides.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo currentChannelInfo) {
        MLog.info(this, "onJoinChannelSuccess richtop view ");
        hideWeekStarView();

        // Read only by the debug log in onQueryLiveCountRsp.
        switchingChannel = true;
        needHourRankRefresh = true;
        resetHourRankView();
        setRichTopText(0);

        ICoreManagerBase.getCore(RichTopCore.class).setRichTopEnabled(false);

        ICoreManagerBase.getCore(RichTopCore.class).queryLiveCount(currentChannelInfo.topSid,
                currentChannelInfo.subSid, LoginUtil.getUid());
        ICoreManagerBase.getCore(RichTopCore.class).queryWeekTotal();
        checkHourRank();

        updateRichTopVisibility();
    }

    /** The channel's info tells its template, so whether it is a mobile live, only after the join. */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo info) {
        // Acts only while no popup exists and the channel is a mobile live; removing before
        // posting keeps one pending run when several updates arrive within 100 ms.
        if (richTopPopup == null && ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
            getHandler().removeCallbacks(initPopupRunnable);
            getHandler().postDelayed(initPopupRunnable, 100);
        }
    }

    /**
     * Sends one hour-rank query for the current top mic when needHourRankRefresh is set, and does
     * nothing otherwise. With top mic 0 the query still goes out but the flag stays set, so the
     * next call queries again; with a non-zero mic the flag clears until a join, onViewCreated, an
     * admin-list retry or updateHourRankWhenMicChange sets it again. The answer arrives in
     * onQueryHourRankInfoRsp.
     */
    public void checkHourRank() {
        long currentMic = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
        if (needHourRankRefresh) {
            if (currentMic > 0) {
                needHourRankRefresh = false;
            }
            ((IRichTopCore) ICoreManagerBase.getCore(RichTopCore.class)).queryHourRank(currentMic);
        }
    }

    /**
     * OPEN_LIVE inflates against parent with attachToRoot false, so the layout's root layout
     * params are kept; the other branches inflate with a null parent, which drops those root
     * params. initWeekStarView runs here so onViewCreated can add the week-star view.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if(!MLog.isDisabled()){
           MLog.debug(this,"[onCreateView],mEnvType::"+this.envType);
        }
        if (this.envType == EnvType.OPEN_LIVE) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_live_rich_top,
                    parent, false);

        } else if (this.envType == EnvType.MULTI_MIC_OPEN_LIVE) {
            long topMicUid = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentTopMicId();
            if (topMicUid == LoginUtil.getUid()) {
                rootView = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_live_rich_top,
                        null);
            } else {
                rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_richtop_view, null);
            }

        } else if (this.envType == EnvType.LIVE) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_richtop_view, null);
        }

        initWeekStarView();
        return rootView;

    }

    @Override
    protected void onDestroy() {
        // Removes the periodic hour-rank check and the popup runnable, resets the hour-rank
        // fields, clears the rich-top component cache and AuthVManager callbacks, then destroys
        // the popup and week-star controllers before the superclass teardown.
        if (this.getHandler() != null) {
            getHandler().removeCallbacks(checkHourRankRunnable);
        }
        this.resetHourRankState();
        getHandler().removeCallbacks(initPopupRunnable);
        RichTopComponent.resetCache();
        ICoreManagerBase.getCore(AuthVManager.class).clearCallbacks();
        if (richTopPopup != null) {
            richTopPopup.destroy();
        }
        richTopPopup = null;
        if (weekStarView != null) {
            weekStarView.destroy();
            weekStarView = null;
        }
        super.onDestroy();
    }

    /**
     * Restores the sentinel values the rest of the class tests: hourRankCurrent -2 (normal mode),
     * richTopTotal -1 (nothing to restore), hourRankResult -1 (next answer is silent) and
     * retryTimes 0; views and needHourRankRefresh are left as they are.
     */
    public void resetHourRankState() {
        hourRankCurrent = -2;
        richTopTotal = -1;
        hourRankResult = -1;
        retryTimes = 0;
    }

    /**
     * Also stops the tip animation, hides tip and badge and restores the default background,
     * colour and diamond icon. The label keeps whatever text it had, which is why
     * onJoinChannelSuccess follows with setRichTopText to write a total.
     */
    public void resetHourRankView() {
        this.resetHourRankState();
        if (tipAnimatorSet != null) {
            tipAnimatorSet.cancel();
        }
        if (hourRankAnimTips != null) {
            hourRankAnimTips.setVisibility(View.GONE);
        }
        setDefaultRichTopStyle(richTopText);
        if (hourRankLayout != null) {
            hourRankLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each view is looked up once and kept. The badge's click handler opens the hour-rank web page
     * for the current top mic, or for the logged-in user's id when the top mic is 0, after sending
     * a statistic event.
     */
    public void initHourRankViews() {
        if (hourRankLayout == null) {
            hourRankLayout = rootView.findViewById(R.id.hour_rank_layout);
            hourRankLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long currentMic = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
                    if (currentMic == 0) {
                        currentMic = ICoreManagerBase.getAuthCore().getUserId();
                    }

                    // The event id depends on the rank shown: hourRankCurrent 7 or 50 sends
                    // "0025", while -2, -1, 0 or any value above 50 sends "0026".
                    if (hourRankCurrent <= hourRankTop50Limit && hourRankCurrent > 0) {
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(
                                LoginUtil.getUid(), "51010", "0025");
                    } else {
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(
                                LoginUtil.getUid(), "51010", "0026");
                    }
                    NavigationUtilApi navigationUtilApi = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
                    navigationUtilApi.toJSSupportedWebView(getActivity(), HourRankUrls.hourRankUrl + "?uid=" + currentMic);
                }
            });
        }
        if (hourRankImg == null) {
            hourRankImg = (ImageView) rootView.findViewById(R.id.hour_rank_img);
        }
        if (hourRankNum == null) {
            hourRankNum = (TextView) rootView.findViewById(R.id.hour_rank_num);
        }
        if (hourRankAnimTips == null) {
            hourRankAnimTips = (TextView) rootView.findViewById(R.id.hour_rank_anim_tips);
        }

        if (hourRankImgBg == null) {
            hourRankImgBg = (ImageView) rootView.findViewById(R.id.hour_rank_img_bg);
        }
        if (hourRankNumLayout == null) {
            hourRankNumLayout = rootView.findViewById(R.id.layout_hour_rank_num);
        }
    }

    /**
     * True only when both ids are positive and differ: top 100 with sub 100 gives false, top 100
     * with sub 200 gives true, and a null channel info or a sub id of 0 gives false.
     */
    public boolean isSubChannel() {
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        if (channelInfo != null && channelInfo.topSid > 0 && channelInfo.subSid > 0 && channelInfo.topSid != channelInfo.subSid) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the current top mic in the admin map; a missing entry, for example while the admin
     * list is still empty, is logged with the list's request flag and size and counts as false.
     * Only role 255 returns true.
     */
    public boolean isChannelOwner() {
        ChannelAdminListInfo channelAdminListInfo = ICoreManagerBase.getChannelLinkCore().getChannelAdminListInfo();
        AdminInfo info = channelAdminListInfo.channelAdminMap.get(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId());
        if (info == null) {
            MLog.info(TAG, "hour-rank info is null!!! mid=" + ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() + "," +
                    "channelAdminListInfo=" + channelAdminListInfo.isReqSuccess + ",channelAdminList=" + channelAdminListInfo.channelAdminMap.size());
            return false;
        }
        return info.role == 255 ? true : false;
    }

    @CoreEvent(coreClientClass = IRichTopClient.class)
    public void onQueryHourRankInfoRsp(int result, long topMic, int rank, int maxDelay) {
        if (!MLog.isDisabled()) {
            MLog.debug(TAG, "hour-rank onQueryHourRankInfoRsp result=" + result + ",u=" + topMic + ",r=" + rank + ",current=" + hourRankCurrent +
                    ",richtop=" + richTopTotal + ",current result=" + hourRankResult + ",m=" + maxDelay + ",md=" + maxDelayTimes);
        }
        // A pending periodic check is dropped first so that at most one is queued after this
        // answer.
        if (this.getHandler() != null) {
            this.getHandler().removeCallbacks(checkHourRankRunnable);
        }
        if (maxDelay >= 0) {
            maxDelayTimes = maxDelay;
        }
        // 麦上无人、非频道所有者、麦上已变更或处于子频道时不显示小时榜
        if (result == 0 && (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() == 0 || !isChannelOwner() || topMic != ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() || isSubChannel())) {
            MLog.info(TAG, "hour-rank onQueryHourRankInfoRsp result=" + result + ",u=" + topMic + ",r=" + rank + ",current=" + hourRankCurrent +
                    ",richtop=" + richTopTotal + ",current result=" + hourRankResult + ",topmic" + ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() +
                    ",issubchannel=" + isSubChannel() + ",isChannelOw=" + isChannelOwner() + ",mMaxDelayTimes=" + maxDelayTimes);
            // 管理员列表为空时，5秒后重新检查小时榜，最多重试3次
            if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() == topMic && topMic != 0 && !isSubChannel()
                    && (retryTimes < 3) && ICoreManagerBase.getChannelLinkCore().getChannelAdminListInfo().channelAdminMap.size() == 0) {
                // Each retry re-arms needHourRankRefresh and calls checkHourRank 5000 ms later;
                // after three retries an empty admin list leaves the badge hidden until
                // resetHourRankState zeroes the counter.
                retryTimes++;
                this.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MLog.info(TAG, "hour-rank retryTimes=" + retryTimes);
                        needHourRankRefresh = true;
                        checkHourRank();
                    }
                }, 5000);
            }
            // Stores the result even though the badge stays hidden, so a later answer that passes
            // the gate counts as a follow-up and animates its tip.
            hourRankResult = result;
        } else {
            // From here on the hour-rank views are used, so they are looked up now; result 2
            // reaches this call and nothing after it.
            this.initHourRankViews();
            if (result == 0 || result == 3) {
                //小时榜在进行中及热身
                if (rank <= hourRankTop50Limit && rank >= 0 && result != 3) {
                    if (rank <= hourRankTop10Limit) {//已上小时榜TOP10
                        // While in the top 10 the rank is re-queried every hourRankRefreshDelay;
                        // checkHourRankRunnable only queries if needHourRankRefresh has been set
                        // again by then.
                        if (this.getHandler() != null) {
                            this.getHandler().postDelayed(checkHourRankRunnable, hourRankRefreshDelay);
                        }
                        //小时榜No.X
                        hourRankNumLayout.setVisibility(View.VISIBLE);
                        hourRankImg.setPadding(0, 0, 0, 0);
                        // The outer test admits a previous rank of 0 to 10, the inner one 1 to 10.
                        // Previous 4 and new 2 gives the rise tip, previous 2 and new 4 the fall
                        // tip, equal ranks no tip; a previous 0 skips both, and the visibility
                        // check further down shows the badge.
                        if (hourRankCurrent <= hourRankTop10Limit && hourRankCurrent >= 0) {
                            if (hourRankCurrent > 0 && hourRankCurrent <= hourRankTop10Limit) {
                                if (hourRankLayout.getVisibility() == View.GONE) {
                                    hourRankLayout.setVisibility(View.VISIBLE);
                                    hourRankImg.setImageResource(R.drawable.hour_rank_top10);
                                    hourRankImgBg.setImageResource(R.drawable.hour_rank_top10_bg);
                                    setContributionStyle(richTopText, R.color.color_hour_rank_top10,R.drawable.bg_hour_rank_right_corner);
                                }
                                if (hourRankResult != -1) {
                                    if (hourRankCurrent > rank) {
                                        //上升至第X名
                                        animateTipText(hourRankAnimTips, "小时榜上升至第" + rank + "名", null, 2000);
                                    } else if (hourRankCurrent < rank) {
                                        //下降至第X名
                                        animateTipText(hourRankAnimTips, "小时榜下降至第" + rank + "名", null, 2000);
                                    }
                                }
                            }
                        } else {
                            //从非上小时榜到上小时榜，显示进入小时榜文案
                            hourRankLayout.setVisibility(View.VISIBLE);
                            // Reached with a previous rank of -2, -1 or 11 to 50; the enter-top-10
                            // tip is skipped only for the first answer since a reset.
                            hourRankImg.setImageResource(R.drawable.hour_rank_top10);
                            hourRankImgBg.setImageResource(R.drawable.hour_rank_top10_bg);
                            setContributionStyle(richTopText, R.color.color_hour_rank_top10, R.drawable.bg_hour_rank_right_corner);
                            if (hourRankResult != -1) {
                                //进入小时榜TOP10
                                this.animateTipText(hourRankAnimTips, "进入小时榜TOP10", null, 2000);
                            }
                        }

                        // Makes sure the badge is visible whatever the branch above did, for
                        // example after a previous rank of 0.
                        if (hourRankLayout.getVisibility() == View.GONE) {
                            hourRankLayout.setVisibility(View.VISIBLE);
                            hourRankImg.setImageResource(R.drawable.hour_rank_top10);
                            hourRankImgBg.setImageResource(R.drawable.hour_rank_top10_bg);
                            setContributionStyle(richTopText, R.color.color_hour_rank_top10, R.drawable.bg_hour_rank_right_corner);
                        }

                        // Saved so the next answer compares against it and setRichTopText keeps
                        // off the label.
                        hourRankCurrent = rank;
                        hourRankNum.setText(String.valueOf(rank));

                    } else {
                        // Rank 11 to 50: the same five-minute re-query as the top-10 branch.
                        if (this.getHandler() != null) {
                            this.getHandler().postDelayed(checkHourRankRunnable, hourRankRefreshDelay);
                        }
                        hourRankNumLayout.setVisibility(View.VISIBLE);
                        hourRankImg.setPadding(0, 0, 0, 0);
                        // A previous rank of 0 to 10 switches the badge to top-50 style with the
                        // dropped-out-of-top-10 tip; a previous 11 to 50 keeps the badge and only
                        // the number is updated after this block.
                        if (hourRankCurrent >= 0 && hourRankCurrent <= hourRankTop50Limit) {
                            //在TOP50：已上小时榜，只显示榜单，不显示变动文案hourRankAnimTips
                            if (hourRankCurrent <= hourRankTop10Limit) {//从TOP10调整到TOP50，动画 提示
                                hourRankLayout.setVisibility(View.VISIBLE);
                                setContributionStyle(richTopText, com.garvato.liveapi.R.color.live_common_color_10,R.drawable.bg_hour_rank_right_corner);
                                hourRankImg.setImageResource(R.drawable.hour_rank_top50);
                                hourRankImgBg.setImageResource(R.drawable.hour_rank_top50_bg);
                                if (hourRankResult != -1) {
                                    animateTipText(hourRankAnimTips, "掉出小时榜TOP10", null, 2000);
                                }
                            }
                        } else {
                            // 从非上小时榜到上小时榜，显示进入小时榜文案
                            hourRankLayout.setVisibility(View.VISIBLE);
                            // Reached with a previous rank of -2 or -1, since hourRankCurrent is
                            // only ever set to a rank of 50 or less; shows the top-50 badge and,
                            // after a first answer, the entered-list tip.
                            hourRankImg.setImageResource(R.drawable.hour_rank_top50);
                            hourRankImgBg.setImageResource(R.drawable.hour_rank_top50_bg);
                            setContributionStyle(richTopText, com.garvato.liveapi.R.color.live_common_color_10,R.drawable.bg_hour_rank_right_corner);
                            if (hourRankResult != -1) {
                                //进入小时榜TOP50
                                this.animateTipText(hourRankAnimTips, "进入小时排行榜", null, 2000);
                            }
                        }
                        if (hourRankLayout.getVisibility() == View.GONE) {
                            hourRankLayout.setVisibility(View.VISIBLE);
                            setContributionStyle(richTopText, com.garvato.liveapi.R.color.live_common_color_10,R.drawable.bg_hour_rank_right_corner);
                            hourRankImg.setImageResource(R.drawable.hour_rank_top50);
                            hourRankImgBg.setImageResource(R.drawable.hour_rank_top50_bg);
                        }
                        hourRankCurrent = rank;
                        hourRankNum.setText(String.valueOf(rank));
                    }
                } else {
                    // Reached for result 3 with any rank, or result 0 with a rank outside 0 to 50.
                    // Result 3 shows only the image, without number and with a 7 dp right padding;
                    // the tip reads as in progress, come and watch while hourRankCurrent is still
                    // -2 and as this round has ended otherwise, and cascadeType 2 makes it animate
                    // even on a first answer.
                    if (result == 3) {
                        hourRankLayout.setVisibility(View.VISIBLE);
                        hourRankImg.setImageResource(R.drawable.hour_rank_top50);
                        hourRankNumLayout.setVisibility(View.GONE);
                        hourRankImg.setPadding(0, 0, DensityUtil.dpToPx(getActivity(), 7), 0);
                        setContributionStyle(richTopText, com.garvato.liveapi.R.color.live_common_color_10,R.drawable.bg_hour_rank_right_corner);
                        if (hourRankCurrent == -2) {
                            showHourRankTips("小时榜火热进行中,快来围观吧\uff5e", 2, 5000);
                        } else {
                            showHourRankTips("本轮小时排行结束,快来看看谁上榜啦!", 2, 5000);
                        }
                    } else if (hourRankCurrent > 0) {
                        hourRankLayout.setVisibility(View.VISIBLE);
                        hourRankImg.setImageResource(R.drawable.hour_rank_top50);
                        hourRankImgBg.setImageResource(R.drawable.hour_rank_top50_bg);
                        setContributionStyle(richTopText, com.garvato.liveapi.R.color.live_common_color_10,R.drawable.bg_hour_rank_right_corner);
                        showHourRankTips("掉出小时榜TOP50", 0, 2000);
                    } else if (result == 0) {
                        hourRankLayout.setVisibility(View.VISIBLE);
                        hourRankImg.setImageResource(R.drawable.hour_rank_top50);
                        hourRankNumLayout.setVisibility(View.GONE);
                        hourRankImg.setPadding(0, 0, DensityUtil.dpToPx(getActivity(), 7), 0);
                        setContributionStyle(richTopText, com.garvato.liveapi.R.color.live_common_color_10,R.drawable.bg_hour_rank_right_corner);
                    }
                    // -1 keeps hour-rank mode, so setRichTopText keeps storing totals without
                    // writing them; the result is stored only after showHourRankTips, which reads
                    // the previous value.
                    hourRankCurrent = -1;
                    hourRankResult = result;
                }
                hourRankResult = result;
            } else if (result != 2) {
                //下小时榜，退榜
                hourRankCurrent = -2;
                this.getHandler().removeCallbacks(checkHourRankRunnable);
                showHourRankTips("本轮小时排行结束,快来看看谁上榜啦!", 1, 5000);
                hourRankResult = result;
            }
        }
    }

    /**
     * Does nothing unless the badge is visible. The tip animates if an earlier answer was recorded
     * or cascadeType is 2, and HourRankTipListener applies the cascade when it ends; otherwise,
     * while resumed, the cascade is applied at once: type 1 hides the badge and writes back the
     * stored total, type 0 hides the number. So cascadeType 0 with hourRankResult 0 animates,
     * while with -1 it hides the number immediately.
     */
    public void showHourRankTips(String text, int cascadeType, long startDelay) {
        if (hourRankLayout.getVisibility() == View.VISIBLE) {
            if (hourRankResult != -1 || (hourRankResult == -1 && cascadeType == 2)) {
                this.animateTipText(hourRankAnimTips, text, new HourRankTipListener(this, cascadeType), startDelay);
            } else if (this.isResumed()) {
                //疑似主动退榜，立即重置小时榜显示
                if (cascadeType == 1) {
                    if (hourRankLayout != null) {
                        hourRankLayout.setVisibility(View.GONE);
                    }
                    this.setDefaultRichTopStyle(richTopText);
                    if (richTopTotal >= 0) {
                        this.setRichTopText(richTopTotal);
                    }
                } else if (cascadeType == 0) {
                    if (hourRankNumLayout != null) {
                        hourRankNumLayout.setVisibility(View.GONE);
                    }
                    hourRankImg.setPadding(0, 0, DensityUtil.dpToPx(getActivity(), 7), 0);
                }
            }
        }
    }

    /**
     * Holds the controller through a WeakReference, so a running tip does not keep it reachable.
     * When the shrink animation ends it applies the cascade: type 1, only while resumed, hides the
     * badge, restores the default style and writes back the stored total if one exists; type 0
     * hides the number and adds a 7 dp right padding to the image; type 2 does nothing.
     */
    private class HourRankTipListener extends TipAnimatorListener {

        WeakReference<RichTopAccess> controller = null;
        int cascadeType = 0;

        public HourRankTipListener(RichTopAccess access, int cascadeType) {
            controller = new WeakReference<RichTopAccess>(access);
            this.cascadeType = cascadeType;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (controller == null) {
                return;
            }
            RichTopAccess access = controller.get();
            if (access != null) {
                if (cascadeType == 1 && (access.isResumed())) {
                    if (access.hourRankLayout != null) {
                        access.hourRankLayout.setVisibility(View.GONE);
                    }
                    access.setDefaultRichTopStyle(access.richTopText);
                    if (access.richTopTotal >= 0) {
                        access.setRichTopText(access.richTopTotal);
                    }
                } else if (cascadeType == 0) {
                    if (access.hourRankNumLayout != null) {
                        access.hourRankNumLayout.setVisibility(View.GONE);
                    }
                    access.hourRankImg.setPadding(0, 0, DensityUtil.dpToPx(access.getActivity(), 7), 0);
                }
            }
        }
    }

    /**
     * Posted by the hour-rank answer for the five-minute re-query and removed by onDestroy, mic
     * changes and each new answer; it queries only when needHourRankRefresh is set at run time.
     */
    public Runnable checkHourRankRunnable = new Runnable() {
        @Override
        public void run() {
            MLog.info(TAG, "hour-rank checkHourRankRunnable");
            checkHourRank();
        }
    };

    /**
     * Turns the label into the hour-rank tab: no icon, the given colour and background, and the
     * fixed text meaning contribution list. Does nothing without an activity. setRichTopText
     * leaves this text alone while hourRankCurrent is not -2.
     */
    public void setContributionStyle(TextView tv, int colorId, int backgroundId) {
        if (this.getActivity() != null) {
            tv.setCompoundDrawables(null, null, null, null);
            tv.setTextColor(this.getActivity().getResources().getColor(colorId));
            tv.setText("贡献榜");
            tv.setBackgroundResource(backgroundId);
        }
    }

    /**
     * Undoes setContributionStyle except for the text. The bounds are set by hand because
     * setCompoundDrawables draws with the drawable's own bounds, which are empty otherwise.
     */
    public void setDefaultRichTopStyle(TextView tv) {
        if (tv != null) {
            tv.setBackgroundResource(R.drawable.rich_top_backgroud);
            if (getActivity() != null) {
                tv.setTextColor(getActivity().getResources().getColor(com.garvato.liveapi.R.color.color_white));
                Drawable icon = getActivity().getResources().getDrawable(R.drawable.icon_red_diamond);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                tv.setCompoundDrawables(icon, null, null, null);
            }
        }
    }

    /**
     * Shows a tip by animating its layout width: 1 to 500 px over 500 ms, a pause of startDelay
     * ms, then 500 to 1 px over 500 ms, after which it is hidden. With startDelay 2000 the tip is
     * on screen for about 3000 ms. Text is replaced only when the new text is non-empty, and
     * listener receives onTipShown, onTipHiding and onAnimationEnd at the three boundaries.
     */
    public void animateTipText(final TextView tipsText, String text, final TipAnimatorListener listener, long startDelay) {
        if (tipsText != null) {
            if (!StringUtils.isEmpty(text)) {
                tipsText.setText(text);
            }
            if (tipsText != null) {
                tipsText.setVisibility(View.GONE);
            }
            // The ellipsize setting goes to the hourRankAnimTips field, whatever view was passed
            // in.
            if (hourRankAnimTips != null) {
                hourRankAnimTips.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (tipAnimatorSet == null) {
                tipAnimatorSet = new AnimatorSet();
            } else {
                if (!StringUtils.isEmpty(tipAnimatorSet.getChildAnimations())) {
                    for (Animator animator : tipAnimatorSet.getChildAnimations()) {
                        // Removing listeners before end() matters: end() fires onAnimationEnd,
                        // which would otherwise run the replaced tip's cascade, such as hiding the
                        // badge, just as the new tip starts.
                        animator.removeAllListeners();
                        animator.end();
                    }
                }
                tipAnimatorSet.end();
                tipAnimatorSet = new AnimatorSet();

            }
            ValueAnimator animator1 = ValueAnimator.ofInt(1, 500);
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (tipsText != null) {
                        int target = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams params = tipsText.getLayoutParams();
                        params.width = target;
                        tipsText.requestLayout();
                    }
                }
            });
            animator1.setDuration(500);
            animator1.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onTipShown(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            ValueAnimator animator2 = ValueAnimator.ofInt(500, 1);
            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (tipsText != null) {
                        int target = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams params = tipsText.getLayoutParams();
                        params.width = target;
                        tipsText.requestLayout();
                        // At the final value of 1 the tip is hidden, so a collapsed tip takes no
                        // space.
                        if (target == 1) {
                            tipsText.setVisibility(View.GONE);
                        }
                    }
                }
            });

            animator2.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onTipHiding(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator2.setDuration(500);
            // The delay before shrinking is how long the fully grown tip stays readable.
            animator2.setStartDelay(startDelay);


            tipAnimatorSet.playSequentially(animator1, animator2);
            tipAnimatorSet.start();
            tipsText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * With a root view present, switches the strip to advert mode: value and advert image shown,
     * contribution text hidden; the icon then loads through loadAdIcon.
     */
    @CoreEvent(coreClientClass = IAdvertisementClient.class)
    public void updateAd(Advertisement ad) {
        MLog.info(this, "updateAd ad=" + ad);
        if (rootView != null) {
            richTopValue.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.VISIBLE);
            richTopText.setVisibility(View.GONE);
            loadAdIcon(ad);
        }
    }

    /**
     * A cached drawable is used at once; otherwise the icon loads asynchronously with the
     * application context. Either way a shown icon is reported as an advert view, pushed as a
     * bitmap to the program-info sender and set as the official core's icon, and a failed load
     * falls back to removeAd.
     */
    private void loadAdIcon(final Advertisement ad) {
        final String adIconUrl = ad.adIcon;
        BitmapDrawable cache = ImageLoader.getCachedDrawable(adIconUrl, ImageOptions.cacheReadOptions());
        if (null != cache) {
            adImage.setImageDrawable(cache);
            if (cache != null) {
                sendBitmapToProgramInfo(cache.getBitmap());
                ICoreManagerBase.getCore(IChannelInfoOfficialCore.class).setIcon(cache);
            }
            ICoreManagerBase.getCore(IAdPosMonitorCore.class).reportAdShow("ContributionListAd", ad.id + "", false);
            return;
        }
        // The callback holds the image view weakly, so a late answer does not keep the view
        // reachable; if it has been collected, the bitmap is cached but neither shown nor
        // reported.
        final WeakReference<ImageView> weakImage = new WeakReference<ImageView>(adImage);
        final Resources res = adImage.getResources();
        ImageLoader.loadImage(AppConfig.getInstance().getAppContext(), adIconUrl, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                if (null != bitmap) {
                    MLog.info(this, "load richtop ad icon success!");
                    BitmapDrawable adDrawable = new BitmapDrawable(res, bitmap);
                    ImageLoader.putCachedDrawable(adIconUrl, adDrawable, ImageOptions.cacheWriteOptions());
                    if (null != weakImage) {
                        ImageView image = weakImage.get();
                        if (null != image) {
                            image.setImageDrawable(adDrawable);
                            ICoreManagerBase.getCore(IAdPosMonitorCore.class).reportAdShow("ContributionListAd", ad.id + "", false);

                            if (adDrawable != null) {
                                sendBitmapToProgramInfo(adDrawable.getBitmap());
                                ICoreManagerBase.getCore(IChannelInfoOfficialCore.class).setIcon(adDrawable);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception error) {
                MLog.error(this, "load richtop ad error " + (error == null ? "" : error));
                if (RichTopAccess.this != null) {
                    RichTopAccess.this.removeAd();
                }
            }
        });
    }

    /**
     * In mobile live it only makes the strip visible again. Otherwise a channel with official
     * program info hides the whole strip, and any other channel goes back to showing the
     * contribution text instead of value and advert image.
     */
    @CoreEvent(coreClientClass = IAdvertisementClient.class)
    public void removeAd() {
        MLog.info(this, "removeAd");
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
            if (rootView.getVisibility() == View.GONE) {
                rootView.setVisibility(View.VISIBLE);
            }
        } else {
            long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
            if (topSid > 0 && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(topSid) != null) {
                rootView.setVisibility(View.GONE);
            } else if (rootView != null) {
                richTopValue.setVisibility(View.GONE);
                adImage.setVisibility(View.GONE);
                richTopText.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean switchingChannel = false;

    /**
     * Dropped once onQueryLiveCountRsp has enabled rich top, so a live count keeps priority over
     * the week total.
     */
    @CoreEvent(coreClientClass = IRichTopClient.class)
    public void onQueryWeekTotalRsp(long total) {
        if (!ICoreManagerBase.getCore(RichTopCore.class).isRichTopEnabled()) {
            setRichTopText(total);
        }
    }

    /**
     * Always stores the total, then writes it only in normal mode (hourRankCurrent -2) and when
     * both labels exist. The number is formatted with StringUtil.NUMBER_FORMAT, or with
     * String.valueOf if that throws, placed into a live or week resource string, and also sent to
     * the program-info listener.
     */
    final void setRichTopText(long total) {
        richTopTotal = total;

        //小时榜模式下
        if (hourRankCurrent != -2) {
            MLog.info("RichTopAccess", "hour-rank setRichTopTextViewText in hour rank mode");
            return;
        }

        if (richTopText == null || richTopValue == null) {
            return;
        }

        String totalText = "";

        try {
            totalText = StringUtil.NUMBER_FORMAT.format(total);
        } catch (Exception e) {
            totalText = String.valueOf(total);
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(getActivity().getResources().getString(R.string.channel_contributiuon_total, totalText));
        // The coloured prefix covers the first 5 characters of the live-count string or the first
        // 3 of the week string; the indices count characters of the resource text and must stay
        // within its length, or setSpan throws.
        if (ICoreManagerBase.getCore(RichTopCore.class).isRichTopEnabled()) {
            sb = new SpannableStringBuilder(getActivity().getResources().getString(R.string.channel_live_contributiuon_total, totalText));
        	sb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(com.garvato.liveapi.R.color.live_common_color_10)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
        	sb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(com.garvato.liveapi.R.color.live_common_color_10)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        richTopText.setText(sb);
        richTopValue.setText(totalText);

        sendTextToProgramInfo(totalText);
    }

    /**
     * hasCount 0 disables rich top and asks for the week total, which onQueryWeekTotalRsp then
     * displays; any other value enables it and shows count, so hasCount 1 with count 800 writes
     * 800 into the live-count string.
     */
    @CoreEvent(coreClientClass = IRichTopClient.class)
    public void onQueryLiveCountRsp(int hasCount, long count) {
        if(!MLog.isDisabled()){
            MLog.debug(this,"[onQueryLiveCountRsp],micid::"+ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentTopMicId()+",isSwithChannel::"+switchingChannel);
        }
        if (!MLog.isDisabled()) {
            MLog.debug(this, "onQueryLiveCountRsp : {hasLiveRichTop : " + hasCount
                    + " , total : " + count + "}");
        }
        if (hasCount == 0) {
            ICoreManagerBase.getCore(RichTopCore.class).setRichTopEnabled(false);
            CoreFactory.getCore(RichTopCore.class).queryWeekTotal();
        } else {
        	ICoreManagerBase.getCore(RichTopCore.class).setRichTopEnabled(true);
        	setRichTopText(count);
        }
    }

    /**
     * An error is handled like hasCount 0: rich top is disabled and the week total requested
     * instead.
     */
    @CoreEvent(coreClientClass = IRichTopClient.class)
    public void onQueryLiveCountError(EntError error) {
        MLog.info(this, error.toString());
        ICoreManagerBase.getCore(RichTopCore.class).setRichTopEnabled(false);
        CoreFactory.getCore(RichTopCore.class).queryWeekTotal();
    }

    /**
     * Runs only while resumed with a FragmentActivity. The fragment tagged TAG is reused when
     * present; it is attached if detached, added if never added and shown if hidden, so a click
     * while it is already visible commits an empty transaction. commitAllowingStateLoss avoids an
     * exception when the state has already been saved.
     */
    private void showRichTopFragment() {
        if (isResumed() && getActivity() != null && (getActivity() instanceof FragmentActivity)) {
            FragmentManager fragmentManager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = RichTopFragment.newInstance();
            }
            if (fragment.isDetached()) {
                fragmentTransaction.attach(fragment);
            } else if (!fragment.isAdded()) {
                fragmentTransaction.add(fragment, TAG);
            } else if (fragment.isHidden()) {
                fragmentTransaction.show(fragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The fragment opens first, then the extra listeners run with the same view.
     */
    @Override
    public void onClick(View v) {
        showRichTopFragment();
        for (View.OnClickListener listener : clickListeners)
            listener.onClick(v);
    }

    /**
     * Forwards each visibility change to the popup when one exists.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (richTopPopup != null) {
            richTopPopup.dispatchVisibilityChanged(visible);
        }
    }

    public void addClickListener(View.OnClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * Only channels with official program info get the text, and only while AuthVManager holds a
     * listener. A sub id of 0 or below is sent as 0, so top 100 with sub -1 sends (100, 0, text).
     */
    private void sendTextToProgramInfo(String text) {
        long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
        long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
        if (topSid > 0 && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(topSid) != null) {
            AuthVManager.ContributionListener contributionListener = ICoreManagerBase.getCore(AuthVManager.class).getContributionListener();
            if (contributionListener != null) {
                if (subSid > 0) {
                    contributionListener.sendContributionText(topSid, subSid, text);
                } else {
                    contributionListener.sendContributionText(topSid, 0, text);
                }
            }
        }
    }

    /**
     * Same rule as sendTextToProgramInfo, for the advert or default-logo bitmap through
     * AuthVManager's image sender.
     */
    private static void sendBitmapToProgramInfo(Bitmap bitmap) {
        long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
        long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
        if (topSid > 0 && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(topSid) != null) {
            AuthVManager.ProgramInfoImageSender imageSender = ICoreManagerBase.getCore(AuthVManager.class).getImageSender();
            if (imageSender != null) {
                if (subSid > 0) {
                    imageSender.sendImage(topSid, subSid, bitmap);
                } else {
                    imageSender.sendImage(topSid, 0, bitmap);
                }
            }
        }
    }

    /**
     * Creates the week-star controller once, with no saved state and no parent; onViewCreated
     * later adds its root view to weekStarLayout.
     */
    private void initWeekStarView() {
        if (weekStarView == null) {
            weekStarView = new WeekStarController();
            weekStarView.attach(getActivity());
            weekStarView.create(null, null);
        }
    }

    /**
     * Outside a channel (topSid 0 or below) the visibility is left unchanged; inside one, official
     * program info hides the whole strip and anything else shows it.
     */
    private void updateRichTopVisibility() {
        long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
        if (topSid > 0) {
            if (ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(topSid) != null) {
                rootView.setVisibility(View.GONE);
            } else {
                rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set when a room-id query has been sent for the top mic; onQueryAnchorRoomId ignores answers
     * while it is false and clears it once the room matches.
     */
    private boolean needRequestRoomId = false;

    /**
     * Decides whether to show the week-star panel for topMic. A non-positive mic or an official
     * channel hides it. With the room id already known to the true-love core, a room equal to the
     * current topSid queries the week-star rank after 5000 ms and any other room hides the panel;
     * an unknown room (0 or below) is queried and handled in onQueryAnchorRoomId.
     */
    public void requestRoomIdForMic(long topMic) {
        if (topMic <= 0) {
            hideWeekStarView();
            return;
        } else {
            long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
            if (topSid > 0 && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(topSid) != null) {
                hideWeekStarView();
                return;
            } else {
                long roomId = ICoreManagerBase.getCore(ITrueLoveCore.class).getAnchorRoomId(topMic);
                if (roomId > 0) {
                    if (!MLog.isDisabled()) {
                        MLog.debug(this, "[isRequest],topAsid==" + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topASid
                                + ",topSid::" + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid + ",roomId::" + roomId);
                    }
                    if (roomId == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid) {

                        // The delayed query reads the top mic again when it runs, so it follows a
                        // mic change made during those 5 seconds rather than the topMic argument.
                        this.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ICoreManagerBase.getCore(IWeekStarCore.class).queryWeekStarRank(ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentTopMicId());
                            }
                        }, 5000);

                        needRequestRoomId = false;
                    } else {
                        hideWeekStarView();
                    }
                } else {
                    if (!MLog.isDisabled()) {
                        MLog.debug(this, "[isRequest],else:::");
                    }
                    needRequestRoomId = true;
                    ICoreManagerBase.getCore(ITrueLoveCore.class).queryAnchorRoomId(topMic);
                }
            }
        }


    }


    /**
     * Continues requestRoomIdForMic. The answer counts only when extern's channeltype parses to 1
     * and roomId is positive; a room equal to the current topSid then queries the week-star rank
     * after 5000 ms and clears needRequestRoomId. A missing or other channel type, or a
     * non-positive room, hides the panel; type 1 with a different positive room does nothing and
     * leaves the flag set.
     */
    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryAnchorRoomId(long roomId, Map<String, String> extern) {
        if (!MLog.isDisabled()) {
            MLog.debug(this, "[onQueryAnchorRoomId],roomId==" + roomId + ",isNeedReq::" + needRequestRoomId);
        }
        if (needRequestRoomId) {

            String channelTypeText = "";
            if (extern != null && extern.size() > 0) {
                channelTypeText = extern.get("channeltype");
            }

            if (!TextUtils.isEmpty(channelTypeText)) {
                int channelType = StringUtil.parseInt(channelTypeText);
                if (channelType == 1 && roomId > 0) {

                    if (!MLog.isDisabled()) {
                        MLog.debug(this, "[onQueryAnchorRoomId],topAsid==" + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topASid + "," + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
                    }

                    if (roomId == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid) {

                        this.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ICoreManagerBase.getCore(IWeekStarCore.class).queryWeekStarRank(ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentTopMicId());
                            }
                        }, 5000);

                        needRequestRoomId = false;
                    }
                } else {
                    hideWeekStarView();
                }
            } else {
                hideWeekStarView();
            }


        }
    }

    /**
     * Groups a week-star rank into levels: 1 to 3 give "1", 4 to 30 "2", 31 to 50 "3", and
     * anything else, such as 0 or 51, gives "0".
     */
    private String rankLevel(int rank) {
        if (rank >= 1 && rank <= 3) {
            return "1";
        } else if (rank >= 4 && rank <= 30) {
            return "2";
        } else if (rank >= 31 && rank <= 50) {
            return "3";
        } else {
            return "0";
        }
    }

    /**
     * Handles a queried week-star rank. A non-zero result hides the panel and clears rank-busy;
     * channels whose order type is 1 or 2 are left untouched. A missing icon or rank, or rank "0",
     * hides the panel; a rank of 30 or more stops with nothing changed; a rank of 1 to 3 raises
     * onShowWeekStar and stops. Other ranks below 30, or an empty extern, fall through to the
     * segment data in extern2.
     */
    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void onWeekStarRankRsp(int result, long anchor, long topMic,
                                  Map<String, String> extern,
                                  Map<String, String> extern2) {
        if (!MLog.isDisabled()) {
            MLog.debug(this, "[onWeekStarRankRsp],result:" + result);
        }
        if (result != 0) {
            hideWeekStarView();
            ICoreManagerBase.getCore(IWeekStarCore.class).setRankBusy(false);
            return;
        } else {
            ChannelInfo currChannelInfo = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo();
            if (currChannelInfo != null && currChannelInfo.channelOrderType() == 1) {
                return;
            } else if (currChannelInfo != null && currChannelInfo.channelOrderType() == 2) {
                return;
            } else {
                if (extern != null && extern.size() > 0) {
                    String giftIcon = extern.get("gift_icon"); //礼物模型
                    String rank = extern.get("rank"); //排名
                    String type = extern.get("type"); //排名类别
                    if (!MLog.isDisabled()) {
                        MLog.debug(this, "[onWeekStarRankRsp],giftIcon:" + giftIcon + ",rank:" + rank + "type:" + type);
                    }
                    if (giftIcon == null || rank == null) {
                        hideWeekStarView();
                        ICoreManagerBase.getCore(IWeekStarCore.class).setRankBusy(false);
                        return;
                    }

                    if (rank.equalsIgnoreCase("0")) {
                        //啥都不显示
                        hideWeekStarView();
                        ICoreManagerBase.getCore(IWeekStarCore.class).setRankBusy(false);
                        return;
                    }
                    int rankValue = StringUtil.parseInt(rank);
                    if (rankValue >= 30 || rankValue >= 50) {
                        return;
                    }

                    String strListMic = "";
                    // Listeners receive an empty marker for mobile live and "userLive" otherwise.
                    if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
                        strListMic = "";
                    } else {
                        strListMic = "userLive";
                    }

                    if (StringUtil.parseInt(rank) >= 1 && StringUtil.parseInt(rank) <= 3) {
                        if (weekStarLayout != null) {
                            weekStarLayout.setVisibility(View.VISIBLE);
                        }
                        // Rank-busy is set before the listeners are notified.
                        ICoreManagerBase.getCore(IWeekStarCore.class).setRankBusy(true);
                        ICoreManagerBase.notifyClients(IWeekStarClient.class, "onShowWeekStar", new Object[]{giftIcon, rank, type, strListMic});
                        return;
                    }

                }
                // A non-empty extern2 makes the panel visible even when dan_info is empty; only a
                // non-empty dan_info raises onShowSegmentWeekStar with the url and info.
                if (extern2 != null && extern2.size() > 0) {
                    if (weekStarLayout != null) {
                        weekStarLayout.setVisibility(View.VISIBLE);
                    }

                    String danInfo = extern2.get("dan_info");
                    String danUrl = extern2.get("dan_url");
                    if (!TextUtils.isEmpty(danInfo)) {
                        ICoreManagerBase.getCore(IWeekStarCore.class).setRankBusy(true);

                        ICoreManagerBase.notifyClients(IWeekStarClient.class, "onShowSegmentWeekStar", new Object[]{danUrl, danInfo});

                    }

                }

            }
        }
    }

    /**
     * Leaving hides the week-star panel and drops hour-rank mode; onJoinChannelSuccess sets
     * needHourRankRefresh again.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo curChannelInfo) {
        hideWeekStarView();
        resetHourRankView();
    }

    /**
     * Runs three mic-change reactions in order: the week-star re-request on a focus change, the
     * hour-rank update, then a mic-change query when the logged-in user newly heads the queue.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> defaultQueue,
                                             long oldTopUid,
                                             long newTopUid,
                                             boolean isFocusChange) {
        this.resetWeekStarRankAndRequest(defaultQueue, oldTopUid, newTopUid, isFocusChange);

        updateHourRankWhenMicChange(oldTopUid, newTopUid);

        if (defaultQueue != null && defaultQueue.size() > 0) {
            String userId = String.valueOf(defaultQueue.get(0));
            long uid = Long.valueOf("" + userId);
            // Only a new head that is the logged-in user triggers the query; lastMicUid is
            // recorded only for that user and stops repeats while the head stays the same. The
            // query carries the current topSid and 1L.
            if (uid != lastMicUid) {
                if(uid == LoginUtil.getUid()){
                    lastMicUid = uid;
                    if(!MLog.isDisabled()){
                        MLog.debug(this,"[updateCurrentChannelMicQueue],uid::"+uid+",userId::"+LoginUtil.getUid());
                    }
                    ICoreManagerBase.getCore(IWeekStarCore.class).setGiftBusy(false);
                    ICoreManagerBase.getCore(IWeekStarCore.class).queryAnchorChangeMic(uid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, 1L);
                }
            }
        } else {
            if (!MLog.isDisabled()) {
                MLog.debug(this, "[updateCurrentChannelMicQueue]userId::" + LoginUtil.getUid());
            }
            hideWeekStarView();
            // An empty or null queue hides the panel and clears lastMicUid, so the same user
            // taking the mic again is queried again.
            lastMicUid = 0;
        }

    }

    /**
     * Uid of the logged-in user when last sent through queryAnchorChangeMic; 0 after the queue
     * empties.
     */
    private long lastMicUid = 0;

    /**
     * Drops any pending periodic check, then looks at the new top mic's admin entry. No entry: a
     * change to a non-zero uid posts a randomly delayed check, while an unchanged uid or 0 sets
     * needHourRankRefresh and clears the badge. A role other than 255 sets the flag and clears the
     * badge. Role 255 with a changed uid posts the delayed check; an unchanged role-255 mic keeps
     * the current badge.
     */
    public void updateHourRankWhenMicChange(long oldTopUid, long newTopUid) {
        AdminInfo info = ICoreManagerBase.getChannelLinkCore().getChannelAdminListInfo().channelAdminMap.get(newTopUid);

        if (this.getHandler() != null) {
            this.getHandler().removeCallbacks(checkHourRankRunnable);
        }

        if (info == null) {
            if (oldTopUid != newTopUid && newTopUid != 0) {
                //延时请求小时榜
                postHourRankRefreshDelayed();
            } else {
                needHourRankRefresh = true;
                this.resetHourRankView();
            }
            MLog.info(TAG, "hour-rank updateHourRankWhenMicChange old=" + oldTopUid + ",new=" + newTopUid + ",isneed=" + needHourRankRefresh);
        } else if (info.role != 255) {
            needHourRankRefresh = true;
            //非所有者麦上，隐藏小时榜
            this.resetHourRankView();
            MLog.info(TAG, "hour-rank updateHourRankWhenMicChange old=" + oldTopUid + ",new=" + newTopUid + ",isneed=" + needHourRankRefresh);
        } else if (oldTopUid != newTopUid) {
            postHourRankRefreshDelayed();
        }
    }

    /**
     * The delay is uniform over 0 to maxDelayTimes - 1 ms: with the default 3000 it is 0 to 2999
     * ms, and with 0 the check is posted with no delay. The check runs checkHourRank, so it
     * queries only if needHourRankRefresh is set at that time.
     */
    private void postHourRankRefreshDelayed() {
        Random random = new Random();
        final int delayTimes = maxDelayTimes > 0 ? random.nextInt(maxDelayTimes) : 0;
        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MLog.isDisabled()) {
                    MLog.debug(TAG, "hour-rank delayTimes=" + delayTimes);
                }
                checkHourRank();
            }
        }, delayTimes < 0 ? 0 : delayTimes);
    }

    /**
     * Pushed week-star update, handled like onWeekStarRankRsp but without a result code and with
     * two extra checks against what weekStarView already shows: the same gift type and rank
     * returns early, and a segment update is raised only when dan_info differs from the current
     * segment type.
     */
    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void onWeekStarRankNotify(int result,
                                     long topMic,
                                     Map<String, String> extern,
                                     Map<String, String> extern2) {
        ChannelInfo currChannelInfo = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo();
        if (currChannelInfo != null && currChannelInfo.channelOrderType() == 1) {
            return;
        } else if (currChannelInfo != null && currChannelInfo.channelOrderType() == 2) {
            return;
        } else {
            if (extern != null && extern.size() > 0) {
                String giftIcon = extern.get("gift_icon"); //礼物模型
                String rank = extern.get("rank"); //排名
                String type = extern.get("type"); //排名类别
                if (!MLog.isDisabled()) {
                    MLog.debug(this, "[onWeekStarRankNotify],giftIcon:" + giftIcon + ",rank:" + rank + "type:" + type);
                }
                if (giftIcon == null || rank == null) {
                    hideWeekStarView();
                    ICoreManagerBase.getCore(IWeekStarCore.class).setRankBusy(false);
                    return;
                }
                if (rank.equalsIgnoreCase("0")) {
                    //啥都不显示
                    hideWeekStarView();
                    ICoreManagerBase.getCore(IWeekStarCore.class).setRankBusy(false);

                    return;
                }

                int rankValue = StringUtil.parseInt(rank);
                if (rankValue >= 30 || rankValue >= 50) {
                    return;
                }

                String rankOld = String.valueOf(weekStarView.getCurrentRank());
                String giftType = weekStarView.getGifType();
                if (!MLog.isDisabled()) {
                    MLog.debug(this, "[onWeekStarRankNotify],rank:" + rank + ",getRankNum::" + weekStarView.getCurrentRank() + " giftType::" + giftType + ",type::" + type + ",rankNew::" + rank + ",rankOld::" + rankOld);
                }
                // A shown type X at rank 2 followed by a notify of type X rank 2 returns here,
                // while rank 3 goes on to show.
                if (giftType.equalsIgnoreCase(type) && rank.equalsIgnoreCase(String.valueOf(weekStarView.getCurrentRank()))) {
                    // 已在显示相同的周星，无需更新
                    return;
                }

                String strListMic = "";
                if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
                    strListMic = "";
                } else {
                    strListMic = "userLive";
                }

                if (StringUtil.parseInt(rank) >= 1 && StringUtil.parseInt(rank) <= 3) {
                    ICoreManagerBase.getCore(IWeekStarCore.class).setRankBusy(true);
                    if (weekStarLayout != null) {
                        weekStarLayout.setVisibility(View.VISIBLE);
                    }
                    ICoreManagerBase.notifyClients(IWeekStarClient.class, "onShowWeekStar", new Object[]{giftIcon, rank, type, strListMic});
                    return;
                }
            }
            if (extern2 != null && extern2.size() > 0) {
                if (weekStarLayout != null) {
                    weekStarLayout.setVisibility(View.VISIBLE);
                }

                String danInfo = extern2.get("dan_info");
                String danUrl = extern2.get("dan_url");
                if (!TextUtils.isEmpty(danInfo)) {
                    ICoreManagerBase.getCore(IWeekStarCore.class).setRankBusy(true);
                    if (!MLog.isDisabled()) {
                        MLog.debug(this, "[onWeekStarRankNotify],danInfoMap,dan_info::" + danInfo + ",getDanInfo::" + weekStarView.getSegmentType());
                    }
                    if (!danInfo.equals(weekStarView.getSegmentType())) {
                        ICoreManagerBase.notifyClients(IWeekStarClient.class, "onShowSegmentWeekStar", new Object[]{danUrl, danInfo});
                    }
                }
            }
        }

    }

    public void setPendingText(String text) {
        pendingText = text;
    }

    public String getPendingText() {
        return pendingText;
    }

    private String pendingText = "";

    /**
     * Only on a focus change while in a channel: setting the shown rank to -1 makes the next rank
     * notify differ from it, so onWeekStarRankNotify does not skip it as a repeat, and the room
     * lookup starts again for the current top mic.
     */
    private void resetWeekStarRankAndRequest(List<Long> defaultQueue,
                                             long oldTopUid,
                                             long newTopUid,
                                             boolean isFocusChange) {

        if (isFocusChange && ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel) {

            weekStarView.setCurrentRank(-1);
            requestRoomIdForMic(ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentTopMicId());
        }

    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] cookie, int kickedOffTime) {

        boolean isOn = ICoreManagerBase.getCore(IWeekStarCore.class).getGiftBusy();
        ICoreManagerBase.getCore(IWeekStarCore.class).setGiftBusy(isOn);

    }

    /**
     * Only the container is hidden; weekStarView keeps its rank and gift type.
     */
    private void hideWeekStarView() {
        if (weekStarLayout != null) {
            weekStarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only LIVE and OPEN_LIVE have banner views bound; for MULTI_MIC_OPEN_LIVE the broadcast is
     * not shown.
     */
    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void onBackWeekStarBroadcast(SpannableString spannableString) {
        if (!MLog.isDisabled()) {
            MLog.debug("WeekStarBroadcast", "[onBackWeekStarBroadcast],spannableString::" + spannableString);
        }
        if (this.envType == EnvType.OPEN_LIVE) {
            playOpenLiveBroadcast(spannableString);
        } else if (this.envType == EnvType.LIVE) {
            playLiveBroadcast(spannableString);
        }

    }

    /**
     * Plays the banner once: the enter animation, whose start hides the week-star panel and strip
     * and sets the text, a 2000 ms pause, then the exit animation, whose end hides the banner and
     * sets both the strip and the panel visible. Width 630 and right margin 40 are raw pixels,
     * while the top margin is 48 dp converted for the screen.
     */
    private void playLiveBroadcast(final SpannableString spannableString) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(630,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = 40;
        layoutParams.topMargin = (int) ResolutionUtils.convertDpToPixel(48.0F, getActivity());

        if(!MLog.isDisabled()){
            MLog.debug("WeekStarBroadcast","[playAni],weekStarBroadcastRelativelayout visible value:::"+weekStarBroadcastLayout.getVisibility());
        }

        if (weekStarBroadcastLayout != null) {
            if(weekStarBroadcastLayout.getVisibility() == View.GONE){
                weekStarBroadcastLayout.setVisibility(View.VISIBLE);
            }
        }

        weekStarBroadcastLayout.setLayoutParams(layoutParams);
        weekStarBroadcastLayout
                .setBackgroundResource(R.drawable.weekstar_boardcast_bg);

        final Animation exitAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.weekstar_boardcast_exit);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                weekStarBroadcastLayout.setVisibility(View.GONE);
                showRichTopLayout();
                showWeekStarLayout();
            }
        });
        final Animation startAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.weekstar_boardcast_enter);
        startAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                hideWeekStarLayout();
                hideRichTopLayout();
                weekStarBroadcastText.setVisibility(View.VISIBLE);
                weekStarBroadcastText
                        .setText(spannableString);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        weekStarBroadcastLayout.startAnimation(exitAnimation);
                    }
                }, 2 * 1000L);
            }
        });
        weekStarBroadcastLayout.startAnimation(startAnimation);
    }

    /**
     * Same sequence as playLiveBroadcast on the OpenLive views, with a 1.5 dp top margin instead
     * of 48 dp.
     */
    private void playOpenLiveBroadcast(final SpannableString spannableString) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(630,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = 40;
        layoutParams.topMargin = (int) ResolutionUtils.convertDpToPixel(1.5f, getActivity());

        if (weekStarBroadcastLayoutOpenLive != null) {
            if(weekStarBroadcastLayoutOpenLive.getVisibility() == View.GONE){
                weekStarBroadcastLayoutOpenLive.setVisibility(View.VISIBLE);
            }
        }

        weekStarBroadcastLayoutOpenLive.setLayoutParams(layoutParams);
        weekStarBroadcastLayoutOpenLive
                .setBackgroundResource(R.drawable.weekstar_boardcast_bg);

        final Animation exitAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.weekstar_boardcast_exit);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                weekStarBroadcastLayoutOpenLive.setVisibility(View.GONE);
                showRichTopLayout();
                showWeekStarLayout();
            }
        });
        final Animation startAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.weekstar_boardcast_enter);
        startAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                hideWeekStarLayout();
                hideRichTopLayout();
                weekStarBroadcastTextOpenLive.setVisibility(View.VISIBLE);
                weekStarBroadcastTextOpenLive
                        .setText(spannableString);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        weekStarBroadcastLayoutOpenLive.startAnimation(exitAnimation);
                    }
                }, 2 * 1000L);
            }
        });
        weekStarBroadcastLayoutOpenLive.startAnimation(startAnimation);
    }

    /**
     * These four helpers let the banner animations swap the strip and week-star panel out and back
     * in; each ignores a layout that was never bound.
     */
    private void hideRichTopLayout() {
        if (richTopLayout != null) {
            richTopLayout.setVisibility(View.GONE);
        }
    }

    private void showRichTopLayout() {
        if (richTopLayout != null) {
            richTopLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showWeekStarLayout() {
        if (weekStarLayout != null) {
            weekStarLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideWeekStarLayout() {
        if (weekStarLayout != null) {
            weekStarLayout.setVisibility(View.GONE);
        }
    }
}
