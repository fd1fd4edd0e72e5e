/*
 * Runs the information bar an anchor sees during a mobile live broadcast: elapsed live time,
 * online and fan counts, avatar and verification badge, plus several overlays hosted inside the
 * same layout. onCreateView inflates the layout, starts the per-second record timer and the
 * delayed forbid-text check, attaches the hosted controllers, and fires the first core queries.
 * Results come back through the @CoreEvent handlers, which update the views directly. The main
 * shared state is the mic-apply counters, the share-tip thresholds, the publish-loss counter, and
 * the `visible` flag set by onResume and onPause. onDestroy removes the scheduled tasks and
 * releases each hosted controller.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.android.small.Small;
import com.yy.live.module.paosao.PaoSaoController;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.memoryrecycle.views.YYRelativeLayout;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.actmedal.ActMedalController;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.TreasureTipPopup;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveButtonBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.ElapsedTimeBehavior;
import com.yy.mobile.ui.fullservicebroadcast.DiamondBroadcastViewController;
import com.yy.mobile.ui.gift.guid.FirstSendTipsController;
import com.yy.mobile.ui.gift.guid.AnchorGiftDialogManager;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.nobleSeat.UserListController;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.programinfo.uicore.IProgramInfoClient;
import com.yy.mobile.ui.richtop.RichTopAccess;
import com.yy.mobile.ui.truelove.TreasureNewMainEntrance;
import com.yy.mobile.ui.turntable.popuptips.LuckyListController;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.weekstar.WeekStarGrabChestWebComponent;
import com.yy.mobile.ui.weekstar.WeekStarSvgaPlayer;
import com.yy.mobile.ui.weekstar.core.IWeekStarClient;
import com.yy.mobile.ui.weekstar.core.WeekStarProtocol;
import com.yy.mobile.ui.widget.RippleBackground;
import com.yy.mobile.ui.widget.labelView.ViewDensityUtil;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.artist.IArtistClient;
import com.garvato.core.artist.IArtistCore;
import com.garvato.core.authv.IAuthVClient;
import com.garvato.core.authv.IAuthVCore;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.broadcast.BroadcastClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.doubledevice.IDoubleDeviceClient;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.live.LiveCore.ILiveCoreClient;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;
import com.garvato.core.mobilelive.MobileLiveLivingQuality;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.playtogether.anchor.ILiveAnchorStateCore;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.report.MobileLiveStatistic;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 手机直播信息
 **/
public class MobileLiveBasicInfoComponent extends Component implements View.OnClickListener, ElapsedTimeBehavior {
    /**
     * 记录是否已显示过手机开播绑定直播间号的提示。
     */
    public static final String STAR_CHANNEL_NOTIFY_PREF_KEY = "is_star_channel_show_notify";
    /**
     * 用于连麦引导提示
     */
    public static final String LIANMAI_TIPS_HIDE_PREF_KEY = "lianmai_tips_hide_pref";

    /**
     * Set by onCreateView; nearly every handler looks up child views through it, so those handlers
     * must not run before the view is inflated.
     */
    private View rootView;

    private TextView onlineCountText;
    /**
     * "#.#" prints at most one decimal and drops a trailing zero, so 12000 online shows as "1.2W"
     * and 20000 as "2W".
     */
    private final DecimalFormat onlineCountFormat = new DecimalFormat("#.#");
    private TextView recordTimeText;
    private CircleImageView userHeadView;
    private RecycleImageView authVIcon;
    private ImageView zhenAiIcon;
    private RecommendView recommendView;
    private RecycleImageView recommendSmallImage;
    private TextView recommendBigTipText;

    private TreasureTipPopup zhenAiHelper;
    private RippleBackground lianmaiRipple;
    private TextView fansCountText;
    /**
     * "###.0" always prints one decimal, so 10000 fans shows as "1.0W".
     */
    private final DecimalFormat fansCountFormat = new DecimalFormat("###.0");
    /**
     * Number of extra pulse cycles still owed by pulseLianmaiIcon; zero means no pulse is running,
     * and notifyApplyNumber checks this before starting a new one.
     */
    private int pulseCount = 0;

    Random random = new Random();

    /**
     * True while a queued pop message dialog is on screen; onMobMsgPop only opens a dialog when
     * this is false, and popOkListener clears it once the queue is empty.
     */
    private boolean popShowing = false;
    private DialogLinkManager linkDialogManager;

    /**
     * Created on the first notifyApplyNumber call while the connector is idle; it keeps the last
     * apply count and limits how often the apply tip text is shown.
     */
    private LianMaiApplyTip applyTip;

    private TextView lianmaiApplyTipText;

    /**
     * 粉丝数
     */
    private int fansCount;

    private UserListController audienceView;
    private ViewGroup audienceContainer;

    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    /**
     * 推流丢失提醒
     */
    private PopupWindow publishLossPopup;
    /**
     * 推流丢失提醒已显示的次数
     */
    private int publishLossTipCount = 0;
    private RelativeLayout redPacketTipLayout;
    /**
     * How long a publish-loss popup stays up after the most recent loss notification; each new
     * notification restarts this delay.
     */
    private static final long PUBLISH_LOSS_TIP_DURATION_MS = 3000L;
    private RelativeLayout weekStarGradeLayout;
    private WeekStarSvgaPlayer weekStarGradeView;
    private Button actionButton;

    private WeekStarGrabChestWebComponent grabChestComponent;
    private YYRelativeLayout grabChestResultLayout;

    VideoQualityTipsPopup tipPopup;

    //活动领取勋章动画展示
    ActMedalController actMedalView;

    LuckyListController popupTipsManager;
    /**
     * 直播间贡献排行榜
     */
    RichTopAccess richTopAccess;

    PaoSaoController paoSaoAccess;

    /**
     * 全服钻星广播。
     */
    DiamondBroadcastViewController broadCastView;

    AnchorGiftDialogManager giftGuideView;
    FirstSendTipsController giftGuideAccess;

    CharSequence pendingText;

    int displayMode = 1;

    /**
     * onCreate runs before the view exists, so only channel queries that need no views are started
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the online list and channel detail if the channel is already joined; if it is
        // not, onJoinChannelSuccess makes the same requests later.
        refreshChannelState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All findViewById lookups below depend on this inflation, so it must stay first.
        rootView = inflater.inflate(R.layout.fragment_mobile_live_basic_info, container, false);


        onlineCountText = (TextView) rootView.findViewById(R.id.tv_online_count);
        recordTimeText = (TextView) rootView.findViewById(R.id.tv_record_time);
        userHeadView = (CircleImageView) rootView.findViewById(R.id.civ_user_head);
        authVIcon = (RecycleImageView) rootView.findViewById(R.id.iv_auth_v);
        fansCountText = (TextView) rootView.findViewById(R.id.tv_fans_count);
        lianmaiRipple = (RippleBackground) rootView.findViewById(R.id.lunmai_rippleBackground);
        redPacketTipLayout = (RelativeLayout) rootView.findViewById(R.id.red_packet_broad_cast_tip);
        weekStarGradeLayout = (RelativeLayout) rootView.findViewById(R.id.weekstar_grade_play);
        recommendSmallImage = (RecycleImageView) rootView.findViewById(R.id.live_small_recommend);
        recommendBigTipText = (TextView) rootView.findViewById(R.id.live_big_recommend_tip);
        // RecommendView gets both recommend views here and later receives onNoticeRecommend
        // updates.
        recommendView = new RecommendView(getActivity(), recommendBigTipText, recommendSmallImage);
        zhenAiIcon = (ImageView) rootView.findViewById(R.id.zhen_ai);
        zhenAiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (zhenAiHelper != null) {
                    zhenAiHelper.hideTip();
                }
                showTreasureMainEntrance();
            }
        });

        // The treasure tip is shown only on first launch, after a delay of 600000 ms (ten
        // minutes); clicking the icon hides it before opening the entrance.
        if(TreasureTipPopup.isFirstLaunch()) {
            zhenAiHelper = new TreasureTipPopup();
            zhenAiHelper.showTipDelayed(600000L, getContext(), (ViewGroup) rootView);
        }

        // Uses the cached current user when one exists; otherwise it requests details, and
        // onRequestDetailUserInfo loads the avatar when the reply arrives.
        if (ICoreManagerBase.getUserCore().getCurrentUserInfo() != null) {
            FaceHelperFactory.loadFace(ICoreManagerBase.getUserCore().getCurrentUserInfo().iconUrl_100_100,
                    ICoreManagerBase.getUserCore().getCurrentUserInfo().iconIndex,
                    FaceHelperFactory.FaceType.FriendFace, userHeadView,
                    ImageOptions.portraitOptions(), com.garvato.liveapi.R.drawable.default_portrait);
        } else {
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(LoginUtil.getUid(), false);
        }

        // Zero point of the elapsed-time display; reset() moves it to the moment of the reset.
        recordStartTime = System.currentTimeMillis();
        // The per-second timer starts here only for model types 1 and 4; for other types the time
        // text stays unset until reset() starts the timer.
        if (MobileLiveModelManager.getInstance().getModelType() == 1 ||
                MobileLiveModelManager.getInstance().getModelType() == 4) {
            TaskScheduler.getInstance().postDelayed(recordTimerTask, 1 * 1000L);
        }
        // The all-text-disabled check runs once, 60 seconds after the view is created, and
        // onDestroy removes it.
        getHandler().postDelayed(forbidTextTask, 60 * 1000);

        // A single popup is reused by showForbidTextTip and closed by dismissTipTask.
        tipPopup = new VideoQualityTipsPopup(getContext());

        rootView.findViewById(R.id.rl_mobile_live_info).setOnClickListener(this);
        updateLianmaiIcon();
        rootView.findViewById(R.id.iv_lunmai).setOnClickListener(this);

        rootView.findViewById(com.garvato.liveapi.R.id.iv_close).setOnClickListener(this);
        userHeadView.setOnClickListener(this);

        actMedalView = new ActMedalController();
        actMedalView.start(getContext());

        popupTipsManager = new LuckyListController(getContext(), this);

        richTopAccess = new RichTopAccess(RichTopAccess.EnvType.OPEN_LIVE);
        // Any leftover pending text is cleared before the new value is set, and all of this
        // happens before attach and create.
        if(richTopAccess.getPendingText() != null){
            richTopAccess.setPendingText("");
        }
        richTopAccess.setPendingText("mobile live");

        // The contribution controller must be attached and created before its root view exists for
        // addContributionView to host.
        richTopAccess.attach(this.getActivity());
        richTopAccess.create(savedInstanceState, null);
        addContributionView(richTopAccess.getRootView());

        paoSaoAccess = new PaoSaoController(1);
        paoSaoAccess.attach(getActivity());
        paoSaoAccess.create(savedInstanceState, null);
        addPaoSaoView(paoSaoAccess.getRootView());


        audienceContainer = (ViewGroup) rootView.findViewById(R.id.fl_audience);
        audienceView = new UserListController();
        audienceContainer.setVisibility(View.VISIBLE);
        // The container is made visible before init so the user list has a visible parent to fill.
        audienceView.init(getActivity(), getChildFragmentManager(), audienceContainer);

        // These replies arrive in onGetChannelShareTipsParam, onGetChannelShareTips and
        // onGetAuthVList.
        ICoreManagerBase.getCore(IMobileLiveCore.class).queryChannelShareTipsParam();
        ICoreManagerBase.getCore(IMobileLiveCore.class).queryChannelShareTips();
        ICoreManagerBase.getCore(IAuthVCore.class).queryAuthVList(LoginUtil.getUid(), null);

        //全服钻星。
        broadCastView = new DiamondBroadcastViewController(getContext(),
                (RelativeLayout) rootView.findViewById(R.id.fl_broad_cast_view));

        // Runs here and again on each successful channel join; channelBindShown keeps a shown
        // dialog from appearing twice.
        showBindChannelDialog();
        queryTrueLoveInfo();

        // Hides the mic entry when the model type is 4 or the launching intent carries
        // mobile_live_type 4.
        if(MobileLiveModelManager.getInstance().getModelType() == 4
                || getActivity().getIntent().getIntExtra("mobile_live_type",0) == 4) {
            rootView.findViewById(R.id.lunmai_container).setVisibility(View.GONE);
        }
        lianmaiApplyTipText = (TextView) rootView.findViewById(R.id.lianmai_apply_tip);

        grabChestResultLayout = (YYRelativeLayout)rootView.findViewById(R.id.weekstar_grab_chest_result_chengji);

        giftGuideView = new AnchorGiftDialogManager(getActivity(), (ViewGroup) rootView);
        // Attaches the first-send guide to the activity's decor view rather than to this layout,
        // so it is not limited to this component's area.
        initGiftGuide();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the chain onRequestProfile → requestFollowInfo → fan count reply → showFansCount,
        // so the fan count is refreshed on every resume.
        ICoreManagerBase.getCore(IProfileCore.class).requestProfile(LoginUtil.getUid());

        if (audienceView != null) {
            audienceView.onResume();
        }

        // Read by onDanGradeWeekStarNotify, which only plays the grade animation while the
        // component is resumed.
        visible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases the broadcast views on every pause; onDestroy still destroys the controller.
        if (broadCastView != null) {
            broadCastView.releaseViews();
        }

        visible = false;

        if(giftGuideView != null) {
            giftGuideView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only model type 2 changes the mic icon; other types keep the layout's default image.
     */
    public void updateLianmaiIcon() {
        switch (MobileLiveModelManager.getInstance().getModelType()) {
            case 2:
                ((ImageView) rootView.findViewById(R.id.iv_lunmai)).setImageResource(R.drawable.bg_live_mic_more);
                break;
            default:
                break;
        }

    }

    //请求详细信息
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo info) {
        Logger2.info(this, "onRequestProfile info=" + info);
        // Ignores replies for other users and replies received while no one is logged in (uid 0).
        if (info != null && info.uid == LoginUtil.getUid() && LoginUtil.getUid() != 0) {
            // userType 1 is passed as isAnchor, which chooses whether the profile core or the
            // artist core answers the fan count request.
            requestFollowInfo(info.userType == 1);
        }
    }

    private void requestFollowInfo(boolean isAnchor) {
        Logger2.info(this, "requestFollowInfo isAnchor:" + isAnchor + ", mUid:" + LoginUtil.getUid());
        // The two queries answer through different callbacks, onQueryFansNum and onUserFansNumRsp,
        // and both end in showFansCount.
        if (isAnchor) {
            ICoreManagerBase.getCore(IProfileCore.class).queryFansNum(LoginUtil.getUid());
        } else {
            ICoreManagerBase.getCore(IArtistCore.class).queryUserFansNum(LoginUtil.getUid());
        }
    }

    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onQueryFansNum(int code, long uid, int num) {
        Logger2.info(this, "onQueryFansNum result=" + code + ", anchorId=" + uid + ",count=" + num);
        // A count is shown only for a successful reply, for the logged-in user, and when it is
        // non-negative.
        if (code == 0) {
            if (uid == LoginUtil.getUid()) {
                if (num >= 0) {
                    showFansCount(num);
                }
            }
        }
    }
    /**
     * 非主播身份时查询到的粉丝数
     */
    @CoreEvent(coreClientClass = IArtistClient.class)
    public void onUserFansNumRsp(int result, long uid, int count) {
        Logger2.info(this, "onUserFansNumRsp result=" + result + ",uid=" + uid + ",count=" + count);
        if (result == 0) {
            if (uid == LoginUtil.getUid()) {
                if (count >= 0) {
                    showFansCount(count);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onAnchorAttentionNumChangeBroad(long anchorUid, int count) {
        Logger2.info(this, "onAnchorAttentionNumChangeBroad uid = " + anchorUid + "attentionCount =" + count);
        // Only broadcasts for the current live's anchor update the count; a uid of zero or below
        // is ignored.
        if (anchorUid > 0 && anchorUid == ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().anchorUid) {
            if (count >= 0) {
                showFansCount(count);
            }
        }
    }

    /**
     * Created lazily and then kept, so popOkListener reopens dialogs through the same manager it
     * later dismisses.
     */
    private DialogLinkManager getLinkDialogManager2() {
        if (linkDialogManager == null) {
            linkDialogManager = new DialogLinkManager(getActivity());
        }
        return linkDialogManager;
    }

    /**
     * FIFO of title and content pairs; the head stays queued while its dialog is shown and is
     * removed only in popOkListener.onOk.
     */
    private Queue<Pair<String, String>> popMessageQueue = new LinkedBlockingQueue<Pair<String, String>>();

    @CoreEvent(coreClientClass = ILiveCoreClient.class)
    public void onMobMsgPop(String title, String content) {
        // The close button stays hidden while any pop message is pending, so the anchor cannot
        // close the live in the middle of the sequence.
        rootView.findViewById(com.garvato.liveapi.R.id.iv_close).setVisibility(View.INVISIBLE);
        popMessageQueue.offer(new Pair<String, String>(title, content));
        // A message that arrives while a dialog is open is only queued; onOk shows it after the
        // current one is confirmed.
        if (!popShowing) {
            popShowing = true;
            Pair<String, String> p = popMessageQueue.peek();
            // The fourth argument is true only when this message is the only one in the queue.
            getLinkDialogManager2().showOkDialog(p.first, p.second, false, popMessageQueue.size() == 1, popOkListener);
        }
    }

    DialogLinkManager.OkDialogListener popOkListener = new DialogLinkManager.OkDialogListener() {
        @Override
        public void onOk() {
            // Drops the message just confirmed; the new head, if any, is shown with the same
            // listener, so the queue drains one confirmation at a time.
            popMessageQueue.poll();
            if (!popMessageQueue.isEmpty()) {
                Pair<String, String> p = popMessageQueue.peek();
                getLinkDialogManager2().showOkDialog(p.first, p.second, false, false, this);
            } else {
                // The queue is empty, so the close button comes back and the next onMobMsgPop
                // opens a new dialog.
                popShowing = false;
                rootView.findViewById(com.garvato.liveapi.R.id.iv_close).setVisibility(View.VISIBLE);
                getLinkDialogManager2().dismissDialog();
            }
        }
    };

    public void showFansCount(int fansCount) {
        if (fansCount >= 0) {
            this.fansCount = fansCount;
            // From 10000 up, the count is shown in units of ten thousand, for example 15000 →
            // "1.5W"; below that, the raw number is used.
            if (fansCount >= 10000) {
                fansCountText.setText(getString(R.string.mobile_live_anchor_fans_count_text, fansCountFormat.format(((double) fansCount) / 10000) + "W"));
            } else {
                fansCountText.setText(getString(R.string.mobile_live_anchor_fans_count_text, "" + fansCount));
            }
        }
        // Widens the head info block only when the text wraps; measureTextWidth returns -1 for a
        // single line, so short text leaves the minimum width unchanged.
        try {
            //粉丝数
            int w = measureTextWidth(fansCountText, fansCountText.getText().toString(),false );
            if (w > 0) {
                // Adds 56dp for the surrounding layout, against 57dp in showOnlineCount, and
                // whichever method runs last sets the minimum width.
                int minw = w + DensityUtil.dip2px(getContext(), 56f);
                rootView.findViewById(R.id.rl_head_info).setMinimumWidth(minw);
            }
        } catch (Throwable throwable) {
            Logger2.error(this, throwable);
        }
    }

    @CoreEvent(coreClientClass = IAuthVClient.class)
    public void onGetAuthVList(int result, HashMap<Long, Uint32> authMap, Map<String, String> extendInfo) {
        // A failed or empty reply, or one without the current uid, leaves the badge as it was.
        if (result == 0 && authMap != null && authMap.size() > 0) {
            long uid = LoginUtil.getUid();
            if (authMap.containsKey(uid)) {
                // Values 1 and 2 each load their own badge drawable; any other value leaves the
                // badge untouched.
                if (authMap.get(Long.valueOf(uid)).intValue() == 1) {
                    ImageLoader.loadResource(com.garvato.liveapi.R.drawable.common_portrait_auth_v_1, authVIcon, ImageOptions.iconOptions());
                    authVIcon.setVisibility(View.VISIBLE);
                } else if (authMap.get(Long.valueOf(uid)).intValue() == 2) {
                    ImageLoader.loadResource(com.garvato.liveapi.R.drawable.common_portrait_auth_v_10, authVIcon, ImageOptions.iconOptions());
                    authVIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo info, boolean isLocalData, CoreError error) {
        Logger2.info(this, "onRequestDetailUserInfo info=" + (info == null ? " is null" : info.toString())
                + "isLocalData=" + isLocalData + "error = " + error);
        // Accepts only an error-free reply for the logged-in user and only after the head view
        // exists; local and remote replies both pass.
        if (error == null && info != null && uid > 0 && uid == LoginUtil.getUid() && userHeadView != null) {
            FaceHelperFactory.loadFace(info.iconUrl_100_100, info.iconIndex, FaceHelperFactory.FaceType.FriendFace,
                    userHeadView, ImageOptions.portraitOptions(), com.garvato.liveapi.R.drawable.default_portrait);
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onUpdateVirtualUserListNew(List<Long> userList, long topSid, long subSid) {
        // Both this handler and updateCurrentChannelOnlineCount ignore their arguments and read
        // the total from the mobile live core.
        showOnlineCount(ICoreManagerBase.getCore(IMobileLiveCore.class).getOnlineUserCount());
        if (audienceView != null) {
            audienceView.refresh();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelOnlineCount(int count, TreeMap<Long, Integer> subChannelCounts) {
        showOnlineCount(ICoreManagerBase.getCore(IMobileLiveCore.class).getOnlineUserCount());
        if (audienceView != null) {
            audienceView.refresh();
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void mobileLiveQualityNotify(final MobileLiveLivingQuality quality) {
        // The notification may come from a worker thread, so the view change is posted to the UI
        // thread, and rootView is checked again inside the Runnable.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    switch (quality) {
                        case MOBILE_LIVE_LIVING_QUALITY_BAD:
                            rootView.findViewById(R.id.view_mobile_live_status)
                                    .setBackgroundResource(R.drawable.bg_mobile_live_living_status_bad);
                            break;
                        case MOBILE_LIVE_LIVING_QUALITY_GOOD:
                            rootView.findViewById(R.id.view_mobile_live_status)
                                    .setBackgroundResource(R.drawable.bg_mobile_live_living_status_good);
                            break;
                        case MOBILE_LIVE_LIVING_QUALITY_NORMAL:
                            rootView.findViewById(R.id.view_mobile_live_status)
                                    .setBackgroundResource(R.drawable.bg_mobile_live_living_status_normal);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMobileLivePublishLossNotify(long uid, boolean isLoss) {
        // Only a loss for the logged-in user shows the tip; each report also restarts the dismiss
        // delay.
        if (uid == LoginUtil.getUid() && isLoss) {
            showPublishLossTip();
            dismissPublishLossDelayed(PUBLISH_LOSS_TIP_DURATION_MS);
        }
    }

    /**
     * 推流丢失提醒最多显示3次
     */
    private void showPublishLossTip() {
        // Counts showTip calls that reach this block, not popups actually displayed: a
        // notification that arrives while the popup is already up still uses one of the three.
        if (publishLossTipCount < 3) {
            // The popup is built once; the margins follow whether AR is open at the moment it is
            // built, and later AR changes do not move it.
            if (publishLossPopup == null) {
                View contentView = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_mobilie_live_publish_loss_tips, null);
                View iconView = contentView.findViewById(R.id.tips_video_publish_loss_icon);
                View textView = contentView.findViewById(R.id.tips_video_publish_loss_text);
                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                ARTreasureHuntApi api = CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class);
                // 44dp and 36dp left margins when AR is open, 8dp and 0dp otherwise.
                if (api != null && api.isArOpen()) {
                    iconParams.leftMargin = ViewDensityUtil.dpToPixel(getContext(), 44f);
                    textParams.leftMargin = ViewDensityUtil.dpToPixel(getContext(), 36f);
                } else {
                    iconParams.leftMargin = ViewDensityUtil.dpToPixel(getContext(), 8f);
                    textParams.leftMargin = ViewDensityUtil.dpToPixel(getContext(), 0f);
                }
                iconView.setLayoutParams(iconParams);
                textView.setLayoutParams(textParams);
                publishLossPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                publishLossPopup.setTouchable(true);
                publishLossPopup.setOutsideTouchable(true);
                publishLossPopup.setFocusable(true);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishLossPopup.dismiss();
                    }
                });
            }
            // The popup drops below the record-time row, and the statistic is reported only when
            // the popup actually appears.
            if (!publishLossPopup.isShowing()) {
                publishLossPopup.showAsDropDown(rootView.findViewById(R.id.rl_record));
                reportPublishLossShown();
            }
            publishLossTipCount++;
        }
    }

    private void dismissPublishLossDelayed(long delay) {
        // Removing first keeps only one pending dismiss, so the popup stays up until three seconds
        // after the latest loss report.
        getHandler().removeCallbacks(dismissPublishLossTask);
        getHandler().postDelayed(dismissPublishLossTask, delay);
    }

    private void reportPublishLossShown() {
        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                .reportEvent(LoginUtil.getUid(), "51803", "0001");
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onAddNobleGradeView(View view) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "onAddNobleGradeView");
        }
        RelativeLayout medalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_medal);
        if (view != null && medalLayout != null) {
            // A view can have only one parent, so it is detached from any earlier container before
            // it is added; addContributionView and addPaoSaoView do the same.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            medalLayout.addView(view);
            medalLayout.setVisibility(View.VISIBLE);
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onRemoveNobleGradeView() {
        RelativeLayout medalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_medal);
        if (medalLayout != null) {
            medalLayout.removeAllViews();
            medalLayout.setVisibility(View.GONE);
        }
    }

    public void addContributionView(View view) {
        if (view != null) {
            Logger2.info(this, "onAddContributionListView view=" + view);
        }
        RelativeLayout contributionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contribution_new);
        if (view != null && contributionLayout != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contributionLayout.addView(view);
            contributionLayout.setVisibility(View.VISIBLE);
        }
    }

    public void addPaoSaoView(View view) {
        if (view != null) {
            Logger2.info(this, "onAddPaoSaoView view=" + view);
        }
        ViewGroup paoSaoLayout = (ViewGroup) rootView.findViewById(R.id.rl_paosao);
        if (view != null && paoSaoLayout != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Unlike the contribution view, the PaoSao view is given match-parent params and fills
            // its container.
            paoSaoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            paoSaoLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showOnlineCount(long count) {
        // Strictly above 10000 switches to units of ten thousand, for example 12345 → 1.2345 →
        // "1.2W在线", so exactly 10000 still shows "10000在线"; showFansCount switches at ≥ instead.
        if (count > 10000) {
            onlineCountText.setText(onlineCountFormat.format(count / 10000.0) + "W在线");
        } else {
            // Negative counts are shown as 0.
            onlineCountText.setText((count < 0 ? 0 : count) + "在线");
        }
        try {
            //在线人数
            int w = measureTextWidth(onlineCountText, onlineCountText.getText().toString(), true);
            // Measured as bold text, unlike the fan count, and applied only when the text wraps.
            if (w > 0) {
                int minw = w + DensityUtil.dip2px(getContext(), 57f);
                rootView.findViewById(R.id.rl_head_info).setMinimumWidth(minw);
            }
        } catch (Throwable throwable) {
            Logger2.error(this, throwable);
        }
    }

    /**
     * Cleared in onPause, set in onResume; gates the week star grade animation.
     */
    private boolean visible = true;

    private Runnable dismissPublishLossTask = new Runnable() {
        @Override
        public void run() {
            if (publishLossPopup != null && publishLossPopup.isShowing()) {
                publishLossPopup.dismiss();
            }
        }
    };

    private long recordStartTime;
    private long recordSeconds = 0;

    /**
     * Reposts itself on TaskScheduler before doing its work, so the ticks continue until onDestroy
     * or reset removes it.
     */
    private Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.getInstance().postDelayed(this, 1 * 1000L);
            // The UI update runs on the main thread through runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Whole seconds since recordStartTime; getElapsedTime returns this value, so
                    // it stays 0 if the timer never ran.
                    recordSeconds = (System.currentTimeMillis() - recordStartTime) / 1000;
                    if (shareTipsEnabled) {
                        // Defaults apply only to values still unset or negative after
                        // onGetChannelShareTipsParam: an upper limit of 480 s, a lower limit
                        // between 180 s and 479 s, and a person limit of 10.
                        if (shareMaxSecondsOverride < 0) {
                            shareMaxSecondsOverride = 8 * 60;
                        }
                        if (shareMinSecondsOverride < 0) {
                            if (random != null) {
                                // nextInt(300) gives 0–299, so the lower limit falls between 3 and
                                // just under 8 minutes, and it is chosen once per component.
                                shareMinSecondsOverride = 3 * 60 + random.nextInt(5 * 60);
                            } else {
                                shareMinSecondsOverride = 3 * 60;
                            }
                        }
                        if (sharePersonLimit <= 0) {
                            sharePersonLimit = 10;
                        }
                        // With the defaults, the check passes when elapsed time is past the random
                        // lower limit, at most 480 s, the current subchannel has fewer than 10
                        // online users, and a template exists.
                        if (recordSeconds > shareMinSecondsOverride && recordSeconds <= shareMaxSecondsOverride && (ICoreManagerBase.getChannelLinkCore().getOnlineCount(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid) < sharePersonLimit) && getTemplate() != null) {
                            if (getTemplate().getBehavior(MobileLiveButtonBehavior.class) != null) {
                                // Clears the flag so the check passes at most once per share-tips
                                // enable.
                                shareTipsEnabled = false;
                            }
                        }
                    }
                    // The elapsed time is recomputed instead of reusing recordSeconds, with the
                    // same result for the same tick.
                    recordTimeText.setText(formatRecordTime((System.currentTimeMillis() - recordStartTime) / 1000));
                }
            });
        }
    };
    private Runnable forbidTextTask = new Runnable() {
        @Override
        public void run() {
            // Shows the hint only if all text is disabled at that moment; later changes are not
            // checked by this task.
            if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().disableAllText) {
                showForbidTextTip(getString(R.string.mobile_live_forbid_all_text_hint));
            }
        }
    };
    private Runnable dismissTipTask = new Runnable() {
        @Override
        public void run() {
            // Posted by showForbidTextTip five seconds after showing; onDestroy removes it.
            tipPopup.dismiss();
        }
    };

    private View.OnClickListener treasureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTreasureMainEntrance();
        }
    };

    /**
     * 数字不够2位时，补齐2位
     */
    public String padTwoDigits(int value) {
        // Pads only one-character results, so 5 → "05" and 123 → "123", while -5 is already two
        // characters and stays "-5".
        String val = value + "";
        if (val.length() == 1) {
            return "0" + val;
        }
        return val;
    }

    /**
     * 录像时间显示格式化
     */
    public String formatRecordTime(long seconds) {
        // Hours become minutes, so the display never shows hours: 3725 s → 1·60 + 2 = 62 minutes.
        int minutes = (int) (seconds / 3600 * 60) + (int) (seconds % 3600 / 60);

        // Leftover seconds, for example 3725 → 5, so the result is "62:05".
        int secondsPart = (int) (seconds % 3600 % 60);
        return padTwoDigits(minutes) + ":" + padTwoDigits(secondsPart);
    }

    /**
     * 测量textview上字体宽度，单行时返回-1，多行时返回各行宽度之和
     */
    public int measureTextWidth(TextView textView, String text, Boolean isBold) {
        int width = 0;
        float textSize = textView.getTextSize();
        TextPaint paint = new TextPaint();

        // Converting with COMPLEX_UNIT_PX leaves the pixel size unchanged, so the paint matches
        // the TextView's text size.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize,
                textView.getContext().getResources().getDisplayMetrics()));
        if (isBold) {
            paint.setFakeBoldText(true);
        }
        // Uses the view's current content width, so a view not yet laid out has width 0 and the
        // result depends on the layout pass; callers wrap this in try and log what is thrown.
        int viewWidth = textView.getWidth();
        viewWidth = viewWidth - textView.getPaddingLeft() - textView.getPaddingRight();
        StaticLayout layout = new StaticLayout(text, paint, viewWidth, Layout
                .Alignment.ALIGN_NORMAL, 1, 0, true);
        // One line returns -1 as the "no wrap" signal; more lines return the sum of their widths,
        // which is the total text width, not the widest line.
        if (layout.getLineCount() == 1) {
            width = -1;
        } else {
            for (int i = 0; i < layout.getLineCount(); i++) {
                width += layout.getLineWidth(i);
            }
        }
        return width;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button first reports the click, then lets two guards block the normal close
        // popup.
        if (id == com.garvato.liveapi.R.id.iv_close) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51317", "0001");

            // An ongoing PK blocks closing only when the network is available.
            if(CoreFactory.getCore(PkStateCore.class).isPkInProgress() && isNetworkAvailable()) {
                toast("PK过程，暂时不能关播哦。");
                return;
            }
            // The core is checked for registration first; an unfinished order turns the close into
            // a confirm dialog whose OK stops the live directly.
            if (CoreFactory.hasRegisteredCoreClass(ILiveAnchorStateCore.class)) {
                if (CoreFactory.getCore(ILiveAnchorStateCore.class).hasUnfinishedOrder()) {
                    getLinkDialogManager().showOkCancelDialog("关播后未完成订单将全部取消并退款", "请确认完成后退出", "关闭直播", "继续直播", true, new DialogLinkManager.OkCancelDialogListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOk() {
                            stopLiveByUser();
                        }
                    });
                    return;
                }
            }
            // Reached only when neither guard applies; newInstance may return null, and then
            // nothing is shown.
            PopupDialogComponent component = PopupDialogComponent.newInstance();
            if (component != null) {
                component.show(getChildFragmentManager(), "Personal_Info_Popup_-Fragment");
            }
        } else if (id == R.id.rl_mobile_live_info || id == R.id.civ_user_head) {
            // The popup with all three scene flags is used only when the current user is the
            // anchor and the model type is not 3; otherwise private chat is hidden.
            if(ICoreManagerBase.getCore(IMobileLiveCore.class).isAnchorSelf() &&
                    MobileLiveModelManager.getInstance().getModelType() != 3) {
                PersonalInfoPopupComponent.newInstanceWithSceneFlags(LoginUtil.getUid(), true, true, true)
                        .show(getChildFragmentManager(), "Personal_Info_Popup_-Fragment");
            } else {
                PersonalInfoPopupComponent.newInstanceHidePrivateChat(LoginUtil.getUid(), true, true)
                        .show(getChildFragmentManager(), "Personal_Info_Popup_-Fragment");
            }
            CoreFactory.getCore(IHiidoStatisticCore.class).reportTimesEvent(LoginUtil.getUid(), "51302", "0003");
        } else if (id == R.id.iv_lunmai) {
            // The mic popup opens only if the template has registered it and it is not already
            // added, which avoids adding the same fragment twice.
            if (getTemplate() != null && getTemplate().getPopupComponent(MicOnlineAnchorViewPagerComponent.class) != null) {
                IPopupComponent popupComponent = getTemplate().getPopupComponent(MicOnlineAnchorViewPagerComponent.class);
                if (popupComponent != null && !((Fragment) popupComponent).isAdded()) {
                    popupComponent.showPopup(null);
                }
                StatisticManager.getInstance().getStatistic(MobileLiveStatistic.class).report();
            }

            CoreFactory.getCore(IHiidoStatisticCore.class).reportTimesEvent(LoginUtil.getUid(), "51302", "0004");
            CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51017","0011");
            CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51029","0006");
        } else if (id == R.id.tips_video_publish_loss_text) {
            dismissPublishLossDelayed(0);
        }
    }


    private void stopLiveByUser() {
        Logger2.info(this, "stop live by user");
        // Clears the cached channel data and notifies the double-device clients before the model
        // stops.
        ICoreManagerBase.getChannelLinkCore().getChannelDataCache().clear();
        ICoreManagerBase.notifyClients(IDoubleDeviceClient.class, "onStopMergeStream");
        // With an active model the stop goes through the model manager; without one, the activity
        // is finished directly if it is still valid.
        if (MobileLiveModelManager.getInstance().getModel() != null) {
            MobileLiveModelManager.getInstance().stopModelAfterRequest(17);
        } else {
            if (checkActivityValid()) {
                getActivity().finish();
            }
        }
        // Sent in both branches, after the stop request or finish.
        Small.startAction(new Intent("LIVEROOM_STOP"), getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes each recurring and delayed task named in this component so none runs against a
        // destroyed view.
        TaskScheduler.getInstance().removeCallbacks(recordTimerTask);
        getHandler().removeCallbacks(forbidTextTask);
        getHandler().removeCallbacks(dismissTipTask);
        getHandler().removeCallbacks(dismissPublishLossTask);

        // Popups are dismissed only when showing, after their dismiss tasks have been removed
        // above.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }

        if (publishLossPopup != null && publishLossPopup.isShowing()) {
            publishLossPopup.dismiss();
        }

        if (actMedalView != null) {
            actMedalView.stop();
        }

        if (popupTipsManager != null) {
            popupTipsManager.release();
        }

        // The container is emptied and its field cleared before the list controller is disposed
        // further down.
        if (audienceContainer != null) {
            audienceContainer.removeAllViews();
            audienceContainer = null;
        }

        if (zhenAiHelper != null) {
            zhenAiHelper.hideTip();
        }

        if (richTopAccess != null) {
            richTopAccess.destroy();
        }

        if (audienceView != null) {
            audienceView.onDispose();
        }

        if (broadCastView != null) {
            broadCastView.destroy();
        }

        // end() jumps each treasure animator to its final value, so its end listener still runs
        // and sets the final visibility.
        if (expandAnimator != null) {
            expandAnimator.end();
        }

        if (collapseAnimator != null) {
            collapseAnimator.end();
        }

        if (weekStarGradeView != null) {
            weekStarGradeView.release();
        }

        if(giftGuideView != null) {
            giftGuideView.release();
        }

        if(giftGuideAccess != null) {
            giftGuideAccess.destroy();
        }

        if(paoSaoAccess != null) {
            paoSaoAccess.destroy();
        }
    }

    /**
     * Turned on by onGetChannelShareTips and cleared by recordTimerTask the first time its check
     * passes.
     */
    private boolean shareTipsEnabled = false;


    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetChannelShareTipsParam(int result, int maxMinutes, int minMinutes, int personLimit) {
        Logger2.info(this, "onGetChannelShareTipsParam result=" + result + " maxMinutes=" + maxMinutes + " minMinutes=" + minMinutes + " persions=" + personLimit);
        if (result == 0) {
            // The server sends minutes; they are stored in seconds for comparison with
            // recordSeconds. Values below zero are replaced by the timer's defaults.
            shareMaxSecondsOverride = maxMinutes * 60;
            shareMinSecondsOverride = minMinutes * 60;
            sharePersonLimit = personLimit;
        }
    }

    /**
     * -1 means "unset", so recordTimerTask fills in its defaults on its first tick.
     */
    private int shareMaxSecondsOverride = -1;
    private int shareMinSecondsOverride = -1;
    private int sharePersonLimit;

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetChannelShareTips(int result, boolean enable) {
        Logger2.info(this, "onGetChannelShareTips result=" + result + " enable=" + enable);
        // A failed query turns the tips on, the same as the server enabling them.
        if (result == 0) {
            shareTipsEnabled = enable;
        } else {
            shareTipsEnabled = true;
        }
    }

    @Override
    public void onOrientationChanged(boolean orientation) {
        super.onOrientationChanged(orientation);
        if(broadCastView != null) {
            broadCastView.onOrientationChange(orientation);
        }

        if(giftGuideView != null)  {
            giftGuideView.setHidden(orientation);
        }

        if(giftGuideAccess != null) {
            giftGuideAccess.onOrientationChanged(orientation);
        }

        if(paoSaoAccess != null) {
            paoSaoAccess.onOrientationChanged(orientation);
        }
    }

    public void showForbidTextTip(final String tipStr) {
        // While the popup is up, further calls are ignored, so only one dismiss task is pending at
        // a time.
        if (!tipPopup.isShowing()) {
            tipPopup.showArrowDown(false);
            tipPopup.setContent(tipStr);
            View relativeView = rootView.findViewById(R.id.tv_online_count);
            int[] xy = new int[2];
            relativeView.getLocationOnScreen(xy);
            // Positions from the online-count view's screen coordinates: 9dp to its right, and
            // down by the popup's content height less 4dp.
            int x = xy[0] + DensityUtils.dpToPx(AppConfig.getInstance().getContext(), 9f);
            int y = xy[1] + tipPopup.getContentHeight() - DensityUtils.dpToPx(AppConfig.getInstance().getContext(), 4f);
            tipPopup.showAtLocation(relativeView, Gravity.NO_GRAVITY, x, y);

            // Auto-dismiss after five seconds; onDestroy removes this task if it is still pending.
            getHandler().postDelayed(dismissTipTask, 5 * 1000L);
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateFirstMicUpdateClock(ChannelInfo channelInfo, long clock) {
        // Only model type 2 shows the remaining turn time in place of the elapsed time.
        if (MobileLiveModelManager.getInstance().getModelType() == 2) {
            ChannelInfo currInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
            // Requires a positive clock, no mic control, and an event for the current top and sub
            // channel; the record timer, when running, overwrites this text on its next tick.
            if (clock > 0 && !currInfo.isControlMic && channelInfo.topSid == currInfo.topSid && channelInfo.subSid == currInfo.subSid) {
                recordTimeText.setText(getString(R.string.mobile_live_turn_remain_time, (clock)));
            }
        }

    }

    private void showTreasureTip(String needFirstSend) {
        showTreasureAnim(needFirstSend);
    }

    private void showTreasureAnim(final String needFirstSend) {
        final View followView = rootView.findViewById(R.id.follow_view_new_mobile);
        final View aniLayout = rootView.findViewById(R.id.ani_layout_new_mobile);
        final View rela = rootView.findViewById(R.id.treasure_guide_rela_mobile);
        rela.setOnClickListener(treasureClickListener);
        final TextView first_tv = (TextView) rootView.findViewById(R.id.first_tv_mobile);
        final TextView second_tv = (TextView) rootView.findViewById(R.id.second_tv_mobile);
        final RecycleImageView icon = (RecycleImageView) rootView.findViewById(R.id.treasure_icon_new_mobile);
        icon.setOnClickListener(treasureClickListener);

        // The count is embedded as text, for example "5" → "还差5人完成任务".
        String tipText = "还差" + needFirstSend + "人完成任务";
        final SpannableStringBuilder text = new SpannableStringBuilder(tipText);
        ForegroundColorSpan span = null;
        span = new ForegroundColorSpan(Color.parseColor("#ff4f4f"));
        // The span starts after the two leading characters and ends one past the count, so with
        // "5" indexes 2–4 color "5人".
        text.setSpan(span, 2, 3 + needFirstSend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The follow view's target width is 82dp converted to pixels; expand grows it from 0 and
        // collapse shrinks it back to 0.
        int expandedWidth = (int)ResolutionUtils.convertDpToPixel(82, getContext());

        AnimatorSet animatorSet = new AnimatorSet();

        // New animators replace the fields on every call, and onDestroy ends whichever pair was
        // created last.
        collapseAnimator = ObjectAnimator.ofInt(expandedWidth, 0);
        expandAnimator = ObjectAnimator.ofInt(0, expandedWidth);
        collapseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = followView.getLayoutParams();
                params.width = width;
                followView.requestLayout();
            }
        });
        // Starting the expand hides the icon; when it ends, the guide layout appears with the two
        // text lines.
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                aniLayout.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (rela != null) {
                    rela.setVisibility(View.VISIBLE);
                }
                first_tv.setTextSize(10);
                second_tv.setTextSize(10);
                first_tv.setText("距下一个星级");
                second_tv.setText(text);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = followView.getLayoutParams();
                params.width = width;
                followView.requestLayout();
            }
        });

        // Starting the collapse hides the guide layout, and the icon returns when it ends, which
        // restores the state from before the expand.
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                aniLayout.setVisibility(View.VISIBLE);
                rela.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                icon.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The collapse begins ten seconds after the expand ends, because the set plays the two in
        // sequence.
        collapseAnimator.setStartDelay(10 * 1000);
        animatorSet.playSequentially(expandAnimator, collapseAnimator);
        animatorSet.start();
    }

    private void startLianmaiRipple() {
        // A ripple already running is left alone; a new one is stopped 1120 ms later on the main
        // thread.
        if (!lianmaiRipple.isRippling()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLianmaiRipple();
                }
            }, 1120);
            lianmaiRipple.startRipple();
        }
    }

    private void stopLianmaiRipple() {
        lianmaiRipple.stopRipple();
    }

    private void pulseLianmaiIcon() {
        // Does nothing unless pulseCount is non-zero, so notifyApplyNumber sets it before calling.
        if (pulseCount != 0) {
            final ImageView view = (ImageView) rootView.findViewById(R.id.iv_lunmai);
            // Scales to 84% around the center for 60 ms and back (repeat 1, reverse), then a
            // second shrink to 90% and back.
            ScaleAnimation animation = new ScaleAnimation(1, 0.84f, 1, 0.84f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(60);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ScaleAnimation animation2 = new ScaleAnimation(1, 0.9f, 1, 0.9f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setDuration(60);
                    animation2.setRepeatMode(Animation.REVERSE);
                    animation2.setRepeatCount(1);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Starts the next pulse before decrementing: with pulseCount 1, the
                            // first cycle's end starts a second cycle and drops the count to 0,
                            // and the second cycle's end stops, so two pulses play.
                            if (pulseCount > 0) {
                                pulseLianmaiIcon();
                                pulseCount--;
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.startAnimation(animation2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }
    }

    private void clearLianmaiAnim() {
        ((ImageView) rootView.findViewById(R.id.iv_lunmai)).clearAnimation();
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onLianMaiApplySwitchChanged(boolean enabled) {
        // Turning the apply switch off resets the mic icon through the zero-count path.
        if (!enabled) {
            notifyApplyNumber(0);
        }
    }

    /**
     * lastApplyNumber decides whether the count rose; pendingApplyNumber holds the count that
     * arrived while the connector was busy.
     */
    private int lastApplyNumber = 0;
    private int pendingApplyNumber = 0;
    /**
     * False between onYYConnectorLiveStart and onYYConnectorLiveStop; during that time counts are
     * only stored.
     */
    private boolean yyConnectorIdle = true;

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void notifyApplyNumber(final int number) {
        // While busy, only the latest count is kept, and it is applied when the connector stops.
        if (!yyConnectorIdle) {
            pendingApplyNumber = number;
        } else {
            // On the first call the tip shows only for a positive count; that first show is not
            // checked against the three-show limit.
            if (applyTip == null) {
                applyTip = new LianMaiApplyTip();
                if (number > 0) {
                    applyTip.showTip();
                }
            } else {
                // Later shows need fewer than three earlier shows, a higher count than the last
                // one, and more than ten minutes since the last show.
                if (applyTip.showCount < 3) {
                    if (number > applyTip.applyNumber && System.currentTimeMillis() - applyTip.lastShowTime > 600000/* 10 minutes*/) {
                        applyTip.showTip();
                    }
                }

            }
            applyTip.applyNumber = number;
            // Non-zero only when the count went up; a drop or an equal count changes the icon but
            // starts no animation.
            int rippleAmount = number > lastApplyNumber ? 1 : 0;
            // Zero stops every animation and restores the default mic icon.
            if (number == 0) {
                clearLianmaiAnim();
                stopLianmaiRipple();
                ((ImageView) rootView.findViewById(R.id.iv_lunmai)).setImageResource(R.drawable.bg_live_mic_more);
            } else if (number == 1) {
                // A rise to exactly one starts a pulse, unless one is already running, and stops
                // any ripple, for example 0 → 1.
                if (rippleAmount != 0) {
                    if (pulseCount == 0) {
                        pulseCount = 1;
                        pulseLianmaiIcon();
                    }
                    stopLianmaiRipple();
                }
                ((ImageView) rootView.findViewById(R.id.iv_lunmai)).setImageResource(R.drawable.mic_more_lianmai_icon);
            } else if (number <= 20) {
                // A rise to between 2 and 20 starts a ripple and clears any pulse, for example 1 →
                // 3; counts above 20 change neither the icon nor the animation, but are still
                // recorded.
                if (rippleAmount != 0) {
                    startLianmaiRipple();
                    clearLianmaiAnim();
                }
                ((ImageView) rootView.findViewById(R.id.iv_lunmai)).setImageResource(R.drawable.mic_more_lianmai_icon);
            }
            // Updated in every idle path, so the next call compares against this count.
            lastApplyNumber = number;
        }
    }

    /**
     * Holds the last apply count seen, the time of the last show, and how many times the tip has
     * been shown; only notifyApplyNumber reads and writes it.
     */
    private class LianMaiApplyTip {
        public int applyNumber = 0;
        public long lastShowTime = 0;
        public int showCount = 0;

        /**
         * Shows the tip text for three seconds; if the text view is missing, nothing is shown or
         * counted.
         */
        public void showTip() {
            if (lianmaiApplyTipText != null) {
                lianmaiApplyTipText.setVisibility(View.VISIBLE);
                lastShowTime = System.currentTimeMillis();
                showCount++;
                // This hide task is not removed in onDestroy; the null check keeps it from
                // touching a missing view.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lianmaiApplyTipText != null) {
                            lianmaiApplyTipText.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 3000);
            }

        }
    }

    private void showTreasureMainEntrance() {
        if (checkActivityValid()) {
            FragmentManager fm = getChildFragmentManager();
            // Reuses a fragment already registered under the tag; the URL argument is built only
            // when a new one is created.
            TreasureNewMainEntrance treasureNewMainEntrance = (TreasureNewMainEntrance) fm.findFragmentByTag("TreasureNewMainEntrance");
            if (treasureNewMainEntrance == null) {
                treasureNewMainEntrance = new TreasureNewMainEntrance();
                String url = EntIdentity.buildWebUrl(
                        EntIdentity.WebEntry.ture_love_new_web
                        , ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(), ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, LoginUtil.getUid());
                if (!Logger2.isDebugDisabled()) {
                    Logger2.debug(this, "[showTreasureMainEntrance] url=" + url);
                }
                Bundle b = new Bundle();
                b.putString("url", url);
                treasureNewMainEntrance.setArguments(b);
            }

            // Showing only when not added keeps repeated clicks from adding the dialog twice.
            if (!treasureNewMainEntrance.isAdded()) {
                treasureNewMainEntrance.show(fm, "TreasureNewMainEntrance");
            }
        }
    }

    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryMobPushRsp(long type, long ret, Map<String, String> regInfo) {
        // Only a non-empty map whose "type" entry equals "5", ignoring case, triggers the tip,
        // with its need_firstsend value as the count.
        if (regInfo != null && regInfo.size() > 0) {
            String typeInfo = regInfo.get("type");
            if ("5".equalsIgnoreCase(typeInfo)) {
                showTreasureTip(regInfo.get("need_firstsend"));
            }
        }
    }

    private void queryTrueLoveInfo() {
        // The true love query is sent only when the login API exists and reports a logged-in user.
        if (CoreApiManager.getInstance().getApi(LoginApi.class) != null && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
            ICoreManagerBase.getCore(ITrueLoveCore.class).queryMobPush(LoginUtil.getUid());
        }
    }


    @Override
    public void reset() {
        // Restarting from now resets the elapsed time to zero on the next tick.
        recordStartTime = System.currentTimeMillis();
        // Removing before posting keeps a single timer chain even when the timer was already
        // running.
        TaskScheduler.getInstance().removeCallbacks(recordTimerTask);
        TaskScheduler.getInstance().postDelayed(recordTimerTask, 1 * 1000L);
    }

    @Override
    public int getFansCount() {
        return fansCount;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        refreshChannelState();
        showBindChannelDialog();
    }

    private void refreshChannelState() {
        // Queries are sent only while in a channel; onJoinChannelSuccess calls this again after
        // joining.
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            ICoreManagerBase.getChannelLinkCore().queryOnlineUserList(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, 100);
            ICoreManagerBase.getChannelLinkCore().queryChannelDetail(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, true);
        }
    }

    /**
     * 是否已经显示直播间绑定提醒
     */
    private boolean channelBindShown = false;

    @SuppressWarnings("deprecation")
    private synchronized void showBindChannelDialog() {
        // Runs only when the launching intent carries channel_type and no bind dialog has been
        // handled yet; it is synchronized and may be called from onCreateView and from
        // onJoinChannelSuccess.
        if (getActivity().getIntent().hasExtra("channel_type") && !channelBindShown) {
            int type = getActivity().getIntent().getIntExtra("channel_type", 0);
            Logger2.info(this, "showBindCreateChannel()/channelType= " + type);
            switch (type) {
                case 1:
                    getLinkDialogManager().
                            showOkDialog(
                                    "直播提示",
                                    "已为您创建直播间号:" + getActivity().getIntent().getLongExtra("channel_sid", 0) + "\n以后直接使用该直播间直播",
                                    true, true, new DialogLinkManager.OkDialogListener() {
                                        @Override
                                        public void onOk() {
                                        }
                                    });
                    // Type 1 shows its dialog on the first handled call per component instance.
                    channelBindShown = true;
                    break;
                case 2:
                    // Type 2 is also remembered in preferences, so its dialog appears at most once
                    // per install, and the flag is saved before the dialog opens.
                    if (!PrefUtil.getInstance().getBoolean(STAR_CHANNEL_NOTIFY_PREF_KEY, false)) {
                        PrefUtil.getInstance().putBoolean(STAR_CHANNEL_NOTIFY_PREF_KEY, true);
                        getLinkDialogManager().
                                showOkDialog(
                                        "直播提示",
                                        "手机开播已绑定您的直播间号:" + getActivity().getIntent().getLongExtra("channel_sid", 0) + "\n以后粉丝在电脑上也能看到你的手机直播啦",
                                        true, true, new DialogLinkManager.OkDialogListener() {
                                            @Override
                                            public void onOk() {
                                            }
                                        }
                                );
                    }
                    // Set even when the preference blocked the dialog, so later joins skip the
                    // check; other types leave the flag false and are checked again.
                    channelBindShown = true;
                    break;
                default:
                    break;
            }
        }
    }

    @CoreEvent(coreClientClass = BroadcastClient.class)
    public void onPRedPacketDiamondRemindBC(String remindText, Map<String, String> info) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "[onPRedPacketDiamondRemindBC],remindText:::"
                    + remindText);
        }
        // The banner is shown only when UiUtils.isSupported() returns false.
        if (!UiUtils.isSupported()) {
            redPacketTipLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) rootView.findViewById(R.id.red_packet_broadcast_remind_txt);
            textView.setText(remindText);
            // Hidden after five seconds unless onLiveGiftOpen hides it first.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (redPacketTipLayout != null) {
                        redPacketTipLayout.setVisibility(View.GONE);
                    }
                }
            }, 5000);
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onYYConnectorLiveStart() {
        // Saves the visible count before zeroing it, so onYYConnectorLiveStop can restore it.
        pendingApplyNumber = lastApplyNumber;
        // Runs while still idle, so the zero goes through the icon reset instead of being stored
        // as pending; the order of these two lines matters.
        notifyApplyNumber(0);
        yyConnectorIdle = false;
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onYYConnectorLiveStop() {
        // Set idle first so the restored count is applied rather than stored again.
        yyConnectorIdle = true;
        // Applies the saved count, or the latest count received during the busy period, and then
        // clears it.
        notifyApplyNumber(pendingApplyNumber);
        pendingApplyNumber = 0;
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onLiveGiftOpen(){
        if(redPacketTipLayout != null) {
            redPacketTipLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public long getElapsedTime() {
        return recordSeconds;
    }


    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void onDanGradeWeekStarNotify(long anchorid, long topSid, long subSid, String treasureId, int dan, String band) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug("devtag003", "mobileliveBasicmodule:[onDanGradeWeekStarNotify],isShow::" + visible);
        }
        // Ignored while paused; a match on either top or sub channel is enough, and the grade
        // plays only when the event names the logged-in user and the activity is still valid.
        if (visible){
            ChannelInfo passiveChannel = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
            if (passiveChannel != null){
                if (passiveChannel.topSid == topSid || passiveChannel.subSid == subSid){
                    if (!Logger2.isDebugDisabled()){
                        Logger2.debug(this, "mobileliveBasicmodule:[onDanGradeWeekStarNotify],anchorid::" + anchorid);
                    }
                    if (anchorid == LoginUtil.getUid() && checkActivityValid()){
                        showWeekStarGrade(dan, treasureId, anchorid, band);
                    }
                }
            }
        }
    }

    private void showWeekStarGrade(int grade, String chestId, long anchorId, String band) {
        // The player is created on first use and reused for later grades.
        if (weekStarGradeView == null) {
            weekStarGradeView = new WeekStarSvgaPlayer(getActivity(), weekStarGradeLayout);
        }
        weekStarGradeView.setChestInfo(grade, chestId, anchorId, band);
        weekStarGradeView.play();
    }

    @CoreEvent(coreClientClass = IMobileLiveLinkClient.class)
    public void onNoticeRecommend(int iNotify) {
        // Events that arrive before onCreateView has built the recommend view are dropped.
        if (recommendView == null) {
            return;
        }
        recommendView.updateRecommend(iNotify);
    }

    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void onWeekStarLiveChestResultPage(String id,
                                              Uint32 band,
                                               Vector<WeekStarProtocol.DanGradeInfo> info_vec,
                                              Map<Uint32, Map<String, String>> treasureInfo,
                                              Map<Uint32, List<Map<String, String>>> grabUserList,
                                              Map<String, String> extraInfo,
                                              String protcolName) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug("devtag", "[onWeekStarLiveChestResultPage],id::" + id + ",band::" + band + ",info_vec::" + info_vec
                    + ",treasureInfo::" + treasureInfo + ",grabUserList::" + grabUserList + ",extraInfo::" + extraInfo
                    + ",protcolName::" + protcolName);
        }

        // Stores each result field in preferences, as JSON where structured, before the web
        // fragment is placed; grabUserList and extraInfo are written only when non-null.
        PrefUtil.getInstance().prepare();
        PrefUtil.getInstance().put("treasureID",id);
        PrefUtil.getInstance().put("band",band.toString());
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug("devtag", "[onWeekStarLiveChestResultPage],JsonParser.toJson(info_vec)::" + JsonParser.toJson(info_vec));
        }
        PrefUtil.getInstance().putString("info_vec",JsonParser.toJson(info_vec));
        PrefUtil.getInstance().putString("treasureInfo",JsonParser.toJson(treasureInfo));
        if (grabUserList != null) {
            PrefUtil.getInstance().putString("grabUserList", JsonParser.toJson(grabUserList));
        }
        if (extraInfo != null) {
            PrefUtil.getInstance().putString("extraInfo", JsonParser.toJson(extraInfo));
        }
        PrefUtil.getInstance().putString("protcolName", protcolName);
        if (grabChestComponent == null){
            grabChestComponent = new WeekStarGrabChestWebComponent();
        }
        Bundle b = new Bundle();
        b.putString("uri","https://live.example/weekStar/box3.html");
        // The container is made visible and the web fragment is put in place under the component's
        // tag.
        grabChestResultLayout.setVisibility(View.VISIBLE);
        ViewUtils.replaceFragment(getActivity(), R.id.weekstar_grab_chest_result_chengji, getChildFragmentManager(),
                b, WeekStarGrabChestWebComponent.class, "WeekStarGrabChestComponet");

    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onBasketballStateChanged(boolean visible){
        // The flag is inverted: when the basketball state is visible, this whole layout is hidden
        // (INVISIBLE keeps its space).
        rootView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    private void initGiftGuide() {
        giftGuideAccess = new FirstSendTipsController();
        giftGuideAccess.attach(getActivity());
        // No saved state is passed, so the guide starts fresh each time the view is created.
        giftGuideAccess.create(null, (android.view.ViewGroup) getActivity().getWindow().getDecorView());
        giftGuideAccess.show();
    }
}
