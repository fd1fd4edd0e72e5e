/*
 * Builds and runs the screen shown after a mobile live broadcast ends. A caller packs the results
 * into a Bundle with createLeaveBundle, and onCreate reads those extras back, fills the views and
 * asks the live core for an achievement summary. When that summary arrives,
 * onGetLiveOverAchievement overwrites the statistics and the live-count line and stores the data
 * that the share button uses. The leave type and kick-off flags choose between the normal
 * statistics view, an error text, a dialog and a hand-off to the login API. finish() can send the
 * user back to a channel when the extras name one.
 */
package com.yy.mobile.ui.mobilelive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.android.small.Small;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.RoundConerImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.transform.ImageTransform;
import com.yy.mobile.imageloader.transform.BlurTransform;
import com.yy.mobile.stackblur.NativeBlurProcess;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.LiveShareHelper;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.MobileLiveFeedback;
import com.yy.mobile.ui.utils.dialog.OkDialog;
import com.yy.mobile.ui.utils.dialog.OkDialogListener;
import com.yy.mobile.ui.utils.dialog.ContactServerListener;
import com.yy.mobile.ui.utils.dialog.OkCancelDialog2;
import com.yy.mobile.ui.utils.dialog.OkDialog2;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.valid.NameValidator;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.IMobileLiveCoreInner;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own OnClickListener, so the single switch in onClick serves the share,
 * record, home and unsave-replay views.
 */
public class MobileLiveLeaveActivity extends LiveBaseActivity implements View.OnClickListener {
    /**
     * Sentinel that showNormalEnd compares with leaveStatus; when the follower-count extra carries
     * -1, the statistics block is replaced by the error text.
     */
    public static int INVALID_VALUE = -1;
    public static int INVALID_COUNT = -2;
    /**
     * One radius serves both the native blur of the core's cover bitmap and the BlurTransform used
     * when loading the cover URL, so both paths look alike.
     */
    public static int BLUR_RADIUS = 20;
    /**
     * Equals the default of 1 that readIntentExtras uses when the intent has no leave-type extra.
     */
    public static int LEAVE_TYPE_NORMAL = 1;
    public static int LEAVE_TYPE_REPLAY = 2;
    private RecycleImageView bgImageView;
    private LinearLayout normalEndLayout;
    private RoundConerImageView avatarImageView;
    private TextView liveCountText;
    private TextView endTextView;
    private Button backHomepageButton;
    private TextView lessShareText;
    private Button recordSmallVideoButton;
    private Button shareButton;
    private RelativeLayout rootLayout;
    private TextView errorStatusText;
    private TextView unSaveReplayText;
    /**
     * In setupViews the values 11 and 12 pick the error branch and 10 hands off to
     * LoginApi.dokickoff; any other value leaves the normal or simple end screen in place.
     */
    private int leaveType;
    private boolean isPlayback;
    private String liveId;
    private String coverUrl;
    private String anchorIconUrl;
    private String anchorNickname;
    private String recommendContent;
    /**
     * Filled from the live-title extra, not from a URL key, and passed to shareToPlatform by
     * shareLive.
     */
    private String shareUrl;
    private String dialogMessage;
    private String achievementUrl;
    private long praiseNum;
    private long guestNum;
    private long liveTime;
    /**
     * Read from the follower-count extra; its only use here is the comparison with INVALID_VALUE
     * in showNormalEnd.
     */
    private long leaveStatus;
    private long anchorUid;
    private long replayId;
    /**
     * Created in onCreate and set to null in onDestroy; shareLive checks it for null before use.
     */
    private LiveShareHelper shareHelper;
    private String achievementText;
    /**
     * Stays true in this class, so the share button goes through shareLiveSession and not through
     * shareLive.
     */
    private boolean useShareHelper = true;
    private TextView liveCountLeftText;
    private TextView liveCountRightText;
    private TextView officialRecommendText;
    private TextView totalTimeText;
    private TextView totalTimeLabel;
    private TextView totalWatcherText;
    private TextView totalWatcherLabel;
    private TextView increasedFansText;
    private TextView increasedFansLabel;
    private TextView blueDiamondText;
    private TextView blueDiamondLabel;
    private long sessionId;
    private long sessionSeq;
    private boolean hasNotice = false;
    private String noticeText = "";
    /**
     * Remains 0 until onGetLiveOverAchievement stores the server rank; it is then passed to
     * shareLiveSession.
     */
    private long achievementRank = 0;

    /**
     * Set from the kick-off extra. When true, readIntentExtras skips the statistics extras and
     * setupViews shows the kick-off message in a dialog instead of the normal end view.
     */
    private boolean isSimpleLeave = false;
    /**
     * shareTicket, shareRank and shareScore are read from the KEY_TID, KEY_SID and KEY_TIME_START
     * extras and are only passed on to the share helper.
     */
    private long shareTicket;
    private long shareRank;
    private long shareScore;

    /**
     * Every field goes under a MobileLiveConstant key, and readIntentExtras and the other readers
     * in this class use the same keys to get them back. The single errorMsg field is also the
     * source of the kick-off message and the notice text.
     */
    public static Bundle createLeaveBundle(LeaveBundleInfo leaveBundleInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(MobileLiveConstant.KEY_IS_INTENT_REPLAY, leaveBundleInfo.isIntentReplay);
        bundle.putLong(MobileLiveConstant.KEY_PRAISE_NUM, leaveBundleInfo.praiseNum);
        bundle.putLong(MobileLiveConstant.KEY_GUEST_NUM, leaveBundleInfo.guestNum);
        bundle.putLong(MobileLiveConstant.KEY_GUANZHU_NUM, leaveBundleInfo.guanzhuNum);
        bundle.putLong(MobileLiveConstant.KEY_TIME_LENGTH, leaveBundleInfo.timeLength);
        bundle.putLong(MobileLiveConstant.KEY_ANCHOR_ID, leaveBundleInfo.anchorId);

        bundle.putString(MobileLiveConstant.KEY_REPLAY_ID, leaveBundleInfo.replayId);
        bundle.putString(MobileLiveConstant.KEY_BG_IMG_URL, leaveBundleInfo.bgImgUrl);
        bundle.putString(MobileLiveConstant.KEY_PLAY_URL, leaveBundleInfo.playUrl);
        bundle.putString(MobileLiveConstant.KEY_MOBILE_LIVE_TITLE, leaveBundleInfo.mobileLiveTitle);
        bundle.putString(MobileLiveConstant.KEY_TITLE, leaveBundleInfo.title);

        bundle.putString(MobileLiveConstant.KEY_ERROR_MSG, leaveBundleInfo.errorMsg);

        bundle.putBoolean(MobileLiveConstant.KEY_IS_LIVE_TURN, leaveBundleInfo.isLiveTurn);
        bundle.putInt(MobileLiveConstant.KEY_LEAVE_TYPE, leaveBundleInfo.leaveType);

        bundle.putLong(MobileLiveConstant.KEY_TID, leaveBundleInfo.tid);
        bundle.putLong(MobileLiveConstant.KEY_SID, leaveBundleInfo.sid);
        bundle.putLong(MobileLiveConstant.KEY_TIME_START, leaveBundleInfo.timeStart);

        bundle.putBoolean(MobileLiveConstant.KEY_IS_LANDSCAPE, leaveBundleInfo.isLandscape);

        bundle.putLong(MobileLiveConstant.KEY_DESCANT_TOP_SID, leaveBundleInfo.descantTopSid);
        bundle.putLong(MobileLiveConstant.KEY_DESCANT_SUB_SID, leaveBundleInfo.descantSubSid);

        bundle.putBoolean(MobileLiveConstant.KEY_IS_KICK_OFF, leaveBundleInfo.isKickOff);
        bundle.putBoolean(MobileLiveConstant.KEY_IS_PRICY_REASON, leaveBundleInfo.isPricyReason);
        // The message is copied under the kick-off key only when isKickOff is set, because
        // readIntentExtras reads that key only on the simple-leave path.
        if (leaveBundleInfo.isKickOff) {
            bundle.putString(MobileLiveConstant.KEY_KICK_OFF_MESSAGE, leaveBundleInfo.errorMsg);
        }

        bundle.putBoolean(MobileLiveConstant.KEY_IS_SHOW_KNOW_DIALOG, leaveBundleInfo.isShowKnowDialog);
        // showNoticeDialog needs both the flag and non-empty text, so the error message is copied
        // under the notice key only when the flag is set.
        if (leaveBundleInfo.isShowKnowDialog) {
            bundle.putString(MobileLiveConstant.KEY_NOTICE_TEXT, leaveBundleInfo.errorMsg);
        }


        return bundle;
    }

    /**
     * The order matters. The extras must be read before setupViews uses the fields, setContentView
     * must precede initViews' findViewById calls, and the share helper is created before any click
     * can reach onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.layout_mobile_live_leave);
        initViews();
        bindClickListeners();
        setupViews();
        showNoticeDialog();
        shareHelper = new LiveShareHelper();
        // On the simple-leave path liveId was never read, so null is stored here.
        ICoreManagerBase.getCore(IMobileLiveCore.class).setLiveId(liveId);
        // getUserNickname in readIntentExtras already requests the info on a cache miss, so a cold
        // cache sends the request from both places.
        if(ICoreManagerBase.getCore(IUserCore.class).getUserInfo(anchorUid) == null){
            ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(anchorUid, true);
        }

        CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51501", "0008");
    }

    /**
     * Copies the intent extras into fields, resolves the nickname and avatar URL, and then queries
     * the live-over achievement. The reply comes back later through onGetLiveOverAchievement.
     */
    private void readIntentExtras() {
        isPlayback = getIntent().getBooleanExtra(MobileLiveConstant.KEY_IS_LIVE_TURN, false);
        // A missing leave type defaults to 1, the same value as LEAVE_TYPE_NORMAL, and so falls
        // into the else branch of setupViews.
        leaveType = getIntent().getIntExtra(MobileLiveConstant.KEY_LEAVE_TYPE, 1);
        isSimpleLeave = getIntent().getBooleanExtra(MobileLiveConstant.KEY_IS_KICK_OFF, false);

        hasNotice = getIntent().getBooleanExtra(MobileLiveConstant.KEY_IS_SHOW_KNOW_DIALOG,false);
        noticeText = getIntent().getStringExtra(MobileLiveConstant.KEY_NOTICE_TEXT);

        if (!isSimpleLeave) {
            liveId = getIntent().getStringExtra(MobileLiveConstant.KEY_REPLAY_ID);
            coverUrl = getIntent().getStringExtra(MobileLiveConstant.KEY_BG_IMG_URL);
            shareUrl = getIntent().getStringExtra(MobileLiveConstant.KEY_MOBILE_LIVE_TITLE);
            praiseNum = getIntent().getLongExtra(MobileLiveConstant.KEY_PRAISE_NUM, 0);

            liveTime = getIntent().getLongExtra(MobileLiveConstant.KEY_TIME_LENGTH, 0);
            guestNum = getIntent().getLongExtra(MobileLiveConstant.KEY_GUEST_NUM, 0);
            leaveStatus = getIntent().getLongExtra(MobileLiveConstant.KEY_GUANZHU_NUM, 0);
            anchorUid = getIntent().getLongExtra(MobileLiveConstant.KEY_ANCHOR_ID, 0);

            shareTicket = getIntent().getLongExtra(MobileLiveConstant.KEY_TID, 0);
            shareRank = getIntent().getLongExtra(MobileLiveConstant.KEY_SID, 0);
            shareScore = getIntent().getLongExtra(MobileLiveConstant.KEY_TIME_START, 0);

            // The praise count is raised to the core's heart count only when the extra is
            // positive. Example: 30 from the intent and a heartCount of 45 give 45, while 0 stays
            // 0.
            if(praiseNum > 0){
                praiseNum = Math.max(ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveStatistics().heartCount , praiseNum);
            }
        } else {
            dialogMessage = getIntent().getStringExtra(MobileLiveConstant.KEY_KICK_OFF_MESSAGE);
        }

        // On the simple-leave path anchorUid was never read, so this looks up uid 0.
        anchorNickname = getUserNickname(anchorUid);

        // With the flag on, the avatar always comes from the logged-in user. Otherwise the URL
        // cached in preferences under the current uid wins, and the logged-in user is only the
        // fallback.
        if(MobileLiveFlags.enabled){
            UserInfo selfInfo = ICoreManagerBase.getUserCore().getCurrentUserInfo();
            if(selfInfo != null){
                anchorIconUrl = selfInfo.iconUrl;
            }
        } else {
            anchorIconUrl = PreferenceUtil.getInstance(LoginUtil.getUid()).getString(MobileLiveConstant.KEY_ANCHOR_ICON_URL);
            if (StringUtils.isEmpty(anchorIconUrl)){// 主播iconUrl没有缓存，取当前登录账号的头像
                UserInfo selfInfo = ICoreManagerBase.getUserCore().getCurrentUserInfo();
                if(selfInfo != null){
                    anchorIconUrl = selfInfo.iconUrl;
                }
            }
        }

        ((IMobileLiveCoreInner) ICoreManagerBase.getCore(IMobileLiveCore.class)).queryLiveOverAchievement(anchorIconUrl, anchorNickname);
    }

    /**
     * Must run after setContentView, because every field here comes from findViewById on that
     * layout.
     */
    public void initViews() {
        bgImageView = (RecycleImageView) findViewById(R.id.mobile_live_leave_bg);
        shareButton = (Button) findViewById(R.id.share_btn);
        avatarImageView = (RoundConerImageView) findViewById(R.id.live_avatar);
        liveCountText = (TextView) findViewById(R.id.live_count);
        liveCountLeftText = (TextView) findViewById(R.id.live_count_left);
        liveCountRightText = (TextView) findViewById(R.id.live_count_right);
        officialRecommendText = (TextView) findViewById(R.id.official_recommend);
        totalTimeText = (TextView) findViewById(R.id.live_total_time);
        totalTimeLabel = (TextView) findViewById(R.id.live_total_time_text);
        totalWatcherText = (TextView) findViewById(R.id.live_total_watcher);
        totalWatcherLabel = (TextView) findViewById(R.id.live_total_watcher_text);
        increasedFansText = (TextView) findViewById(R.id.live_increased_fans);
        increasedFansLabel = (TextView) findViewById(R.id.live_increased_fans_text);
        blueDiamondText = (TextView) findViewById(R.id.live_blue_diamond);
        blueDiamondLabel = (TextView) findViewById(R.id.live_blue_diamond_text);
        errorStatusText = (TextView)findViewById(R.id.error_status_text);
        avatarImageView = (RoundConerImageView) findViewById(R.id.live_avatar);
        // The 10dp corner radius is converted to pixels for the current screen density.
        avatarImageView.setRoundConerRadius(DensityUtils.dpToPx(getActivityContext(), 10.0F));
        endTextView = (TextView) findViewById(R.id.mobile_live_end_text);
        normalEndLayout = (LinearLayout) findViewById(R.id.normal_end_view);
        backHomepageButton = (Button) findViewById(R.id.back_homepage);
        recordSmallVideoButton = (Button) findViewById(R.id.record_smallvideo);
        // The record button is visible only when the media core reports that tiny-video recording
        // is shown; otherwise it is GONE and takes no space.
        boolean suppotImuteVideo = ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isTinyVideoRecordShown();
        recordSmallVideoButton.setVisibility(suppotImuteVideo ? View.VISIBLE : View.GONE);
        lessShareText = (TextView) findViewById(R.id.less_share);
        unSaveReplayText = (TextView)findViewById(R.id.unSaveReplay);
        // This view gets its listener here, while the other three clickable views get theirs in
        // bindClickListeners.
        unSaveReplayText.setOnClickListener(this);
    }

    private void adjustWatchReplayButtons() {
        // This applies to landscape only. A fixed width with weight 0 stops the two buttons
        // stretching.
        if (getIntent().getBooleanExtra(MobileLiveConstant.KEY_IS_LANDSCAPE, false)) {
            Button recordVideoBtn = (Button) findViewById(R.id.mobile_live_leave_watch_replay_layout);
            Button watchReplayBtn = (Button) findViewById(R.id.btn_mobile_live_return_page);
            LinearLayout.LayoutParams recordVideoParams = (LinearLayout.LayoutParams) recordVideoBtn.getLayoutParams();
            LinearLayout.LayoutParams watchReplayParams = (LinearLayout.LayoutParams) watchReplayBtn.getLayoutParams();
            recordVideoParams.width = getResources().getDimensionPixelSize(R.dimen.bg_start_live_preview_close_portrait_text_btn_width);
            recordVideoParams.weight = 0;
            watchReplayParams.width = getResources().getDimensionPixelSize(R.dimen.bg_start_live_preview_close_portrait_text_btn_width);
            watchReplayParams.weight = 0;
            recordVideoBtn.setLayoutParams(recordVideoParams);
            watchReplayBtn.setLayoutParams(watchReplayParams);
            // 设置居中显示
            LinearLayout container = (LinearLayout) findViewById(R.id.landscape_btn_container);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public void bindClickListeners() {
        backHomepageButton.setOnClickListener(this);
        recordSmallVideoButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Fills the static views, loads the images and picks the end mode. The leave-type checks run
     * last, so for types 11 and 12 they override whatever showNormalEnd or showLiveEndDialog set
     * up.
     */
    public void setupViews() {
        if (!Logger2.isRelease()) {
            Logger2.debug("zs --", " MobileLiveLeaveActivity mMobilePraiseNum " + praiseNum
                    + " mMobileGuestNum " + guestNum);
        }

        endTextView.setText(getResources().getString(R.string.mobile_live_leavechannel_title));

        // The same bundled asset font is loaded separately for each of the four statistic numbers.
        increasedFansText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINMittelschrift_Alternate.otf"));
        blueDiamondText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINMittelschrift_Alternate.otf"));
        totalWatcherText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINMittelschrift_Alternate.otf"));
        totalTimeText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINMittelschrift_Alternate.otf"));

        //背景图片
        loadCoverImage();

        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(),"1903","0001");
        if (isSimpleLeave) {
            showLiveEndDialog();
        } else {
            showNormalEnd();
        }

        // For 11 and 12 the statistics layout is hidden and the viewer count is reset to "0"
        // before the kicked-by-another-client dialog is shown.
        if (leaveType == 11
                || leaveType == 12) {
            normalEndLayout.setVisibility(View.GONE);
            errorStatusText.setVisibility(View.VISIBLE);
            updateViewerCount(0);

            // The intent's error text replaces the layout's default text only when the extra
            // exists and NameValidator does not flag it as illegal.
            if(getIntent().hasExtra(MobileLiveConstant.KEY_ERROR_MSG) && !NameValidator.isIllegal(getIntent().getStringExtra(MobileLiveConstant.KEY_ERROR_MSG))){
                errorStatusText.setText(getIntent().getStringExtra(MobileLiveConstant.KEY_ERROR_MSG));
            }

            getDialogHelper().showOkDialog(getString(R.string.str_kicked_by_other_client), false, false, new DialogLinkManager.OkDialogListener() {
                @Override
                public void onOk() {
                    Logger2.info(this, "STOP_LIVE_BY_MULTI_KICK : ok clicked");
                }
            });

            Logger2.info("devtag", "enter in dialog, mLeveType= " + leaveType);
        } else if(leaveType == 10){
            if (CoreApiManager.getInstance().getApi(LoginApi.class) != null) {
                CoreApiManager.getInstance().getApi(LoginApi.class).dokickoff(getActivityContext(), ("" + leaveType).getBytes(), leaveType, anchorUid, false, true, "");
            }
        }else {
            errorStatusText.setVisibility(View.GONE);
        }

    }

    /**
     * A leaveStatus of -1 swaps the statistics layout for the error text and a zero viewer count.
     * Any other value shows the guest count and the live duration from the extras.
     */
    private void showNormalEnd() {
        if (leaveStatus == INVALID_VALUE) {
            normalEndLayout.setVisibility(View.GONE);
            errorStatusText.setVisibility(View.VISIBLE);
            updateViewerCount(0);

            if(getIntent().hasExtra(MobileLiveConstant.KEY_ERROR_MSG)  && !NameValidator.isIllegal(getIntent().getStringExtra(MobileLiveConstant.KEY_ERROR_MSG))){
                errorStatusText.setText(getIntent().getStringExtra(MobileLiveConstant.KEY_ERROR_MSG));
            }
        } else {
            errorStatusText.setVisibility(View.GONE);
            updateViewerCount(guestNum);
            updateTotalTime(liveTime);
        }

    }

    /**
     * The null check lets this run even if the view is missing from the layout.
     */
    private void updateViewerCount(long guestNum) {
        if (totalWatcherText != null) {
            totalWatcherText.setText(formatViewerCount(guestNum));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout space, so a zero or negative duration leaves a
     * blank slot instead of shifting its neighbours.
     */
    private void updateTotalTime(long totalTime) {
        if (totalTime > 0) {
            totalTimeText.setVisibility(View.VISIBLE);
            totalTimeText.setText(formatDuration(totalTime));
        } else {
            totalTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used for simple leave. The pricy-reason flag defaults to true, so the two-button dialog
     * appears unless the extra is explicitly false.
     */
    private void showLiveEndDialog() {
        updateViewerCount(0);
        if(getIntent().getBooleanExtra(MobileLiveConstant.KEY_IS_PRICY_REASON, true)){
            String buttonText = ICoreManagerBase.getCore(IMobileLiveCore.class).getPricyButtonName();
            // An empty button name from the core falls back to the default string resource. The
            // second button is a fixed "知道了", and its cancel handler does nothing.
            getDialogHelper().showDialog(new OkCancelDialog2(dialogMessage, TextUtils.isEmpty(buttonText) ?  getString(R.string.default_pricy_btn_name) : buttonText, "知道了", false, false,
                    new DialogLinkManager.OkCancelDialogListener() {
                        @Override
                        public void onOk() {
                            String pricyUrl = ICoreManagerBase.getCore(IMobileLiveCore.class).getPricyUrl();
                            // An empty pricy URL falls back to UriProvider.DEFAULT_WEB_URL, so the
                            // web view is always given a URL.
                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(MobileLiveLeaveActivity.this, TextUtils.isEmpty(pricyUrl) ? UriProvider.DEFAULT_WEB_URL : pricyUrl);
                        }

                        @Override
                        public void onCancel() {

                        }
                    },
                    new ContactServerListener() {
                        @Override
                        public void onContactServer() {
                            // The arguments 1 and 3 are passed unchanged to the feedback page; the
                            // notice dialog uses 1 and 4.
                            MobileLiveFeedback.openFeedbackPage(MobileLiveLeaveActivity.this, 1, 3);
                        }
                    },ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isShowFeedback
            ));
        } else {
            // In this branch the kick-off message is shown through OkDialog and through
            // showOkDialog, and each OK closes the dialog helper.
            getDialogHelper().showDialog(new OkDialog(dialogMessage, false, false, new OkDialogListener(){

                public void onOk() {
                    getDialogHelper().dismiss();
                }
            }));
            getDialogHelper().showOkDialog(dialogMessage, false, false, new DialogLinkManager.OkDialogListener() {
                @Override
                public void onOk() {
                    getDialogHelper().dismiss();
                }
            });
        }
    }

    /**
     * Runs only when the notice flag is set and the text is non-empty. A null text from a missing
     * extra also counts as empty.
     */
    private void showNoticeDialog(){
        if(hasNotice && !TextUtils.isEmpty(noticeText)){
            getDialogHelper().showDialog(new OkDialog2(noticeText, "我知道了", getActivityContext().getResources().getColor(com.garvato.liveapi.R.color.color_black), false, false, new DialogLinkManager.OkDialogListener() {

                @Override
                public void onOk() {
                    // do nothing
                }
            }, new ContactServerListener() {
                @Override
                public void onContactServer() {
                    MobileLiveFeedback.openFeedbackPage(MobileLiveLeaveActivity.this, 1, 4);
                }
            }, ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isShowFeedback));
        }
    }

    /**
     * The core's cached cover bitmap takes priority over coverUrl; if neither exists the
     * background keeps its layout default. The avatar is fetched separately from anchorIconUrl.
     */
    private void loadCoverImage() {
        final Bitmap bitmap = ICoreManagerBase.getCore(IMobileLiveCore.class).getCoverBitmap();
        if (!Logger2.isRelease()) {
            Logger2.debug("devtag", "开播封面" + anchorIconUrl);
        }
        if (bitmap != null) {
            // A delay of 0 still queues the blur behind the current message, so it runs after
            // onCreate returns rather than inside it.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgImageView.setImageBitmap(NativeBlurProcess.blur(bitmap, BLUR_RADIUS, false));
                }
            }, 0);
        } else if (!StringUtils.isEmpty(coverUrl)) {
            // mobile_live_leave_bg is the placeholder shown while the cover URL loads.
            ImageLoader.instance.load(bgImageView,coverUrl,R.drawable.mobile_live_leave_bg).transform(new ImageTransform[]{new BlurTransform(BLUR_RADIUS)}).into();
        }

        if (!StringUtils.isEmpty(anchorIconUrl)) {
            // The avatar download is blocking network I/O, so it runs on a new thread, not on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap avatarBitmap = downloadBitmap(anchorIconUrl);

                    // Views may only be touched on the UI thread, so the result is posted back.
                    // When the download fails, a null bitmap is set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            avatarImageView.setImageBitmap(avatarBitmap);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Despite the parameter name, the value is treated as seconds. Example: 3725 gives 1 hour, 2
     * minutes and 5 seconds, so "01:02:05". Hours are not capped: 360000 gives "100:00:00".
     */
    public String formatDuration(long ms) {
        int hour = (int) ((ms / 3600));
        int minute = (int) ((ms % 3600) / 60);
        int second = (int) (ms % 3600 % 60);

        //这是控制格式
        return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    /**
     * Only one-character results get a leading zero: 7 becomes "07", 12 stays "12", and -5 stays
     * "-5" because it is already two characters.
     */
    public String padTwoDigits(int value) {
        String result = "" + value;
        if (result.length() == 1) {
            result = "0" + result;
        }
        return result;
    }


    /**
     * Both the top and sub channel ids must be positive; a missing extra reads as 0 and counts as
     * absent.
     */
    private boolean hasChannelExtras(){
        long topSid = getIntent().getLongExtra(MobileLiveConstant.KEY_DESCANT_TOP_SID, 0);
        long subSid = getIntent().getLongExtra(MobileLiveConstant.KEY_DESCANT_SUB_SID, 0);
        if(topSid > 0 && subSid > 0){
            return true;
        }
        return false;
    }

    /**
     * super.finish() runs first, and then, if the extras name a channel and NavigationUtilApi is
     * registered, the user is routed to channel preparation with the tag "mshowleave". Each caller
     * of finish() can therefore trigger this navigation.
     */
    @Override
    public void finish() {
        super.finish();
        if(hasChannelExtras()){
            Logger2.info(this, "onDestroy, back to channel");
            if(CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null){
                TemplateSelector.getInstance().gotoChannelPrepare(getActivityContext()
                        , String.valueOf(getIntent().getLongExtra(MobileLiveConstant.KEY_DESCANT_TOP_SID, 0))
                        , String.valueOf(getIntent().getLongExtra(MobileLiveConstant.KEY_DESCANT_SUB_SID, 0))
                        , "mshowleave", null);
            }
        }
    }

    /**
     * The live core's info is cleared on every destroy, so the back-home click, which clears it
     * before finish, clears it twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != shareHelper) {
            shareHelper = null;
        }

        ICoreManagerBase.getCore(IMobileLiveCore.class).clearLiveInfo();
    }

    @Override
    public void onClick(View view) {
        // Each branch reports its own statistic event before acting.
        switch (view.getId()) {
            case R.id.share_btn:
                if(!useShareHelper){
                    shareLive();
                } else {
                    shareHelper.shareLiveSession(getActivityContext(),anchorUid,achievementRank,shareTicket,shareRank,shareScore,anchorIconUrl,achievementUrl,null);
                }

                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51501", "0009");
                break;
            case R.id.record_smallvideo:
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51501", "0010");
                // finish() runs before the recorder starts, so any channel navigation started in
                // finish is issued first.
                finish();
                startVideoRecord();
                break;
            case R.id.back_homepage:
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51501", "0011");
                ICoreManagerBase.getCore(IMobileLiveCore.class).clearLiveInfo();
                finish();
                break;
            case R.id.unSaveReplay:
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51501", "0003");

                // The cancel call takes a list, so the single liveId is wrapped in one. It is null
                // when the screen was opened as a simple leave.
                List<String> replayIds = new ArrayList<String>();
                replayIds.add(liveId);
                ICoreManagerBase.getCore(IMobileLiveCore.class).cancelSaveReplay(replayIds);
                finish();
            default:
                break;

        }
    }

    /**
     * Nothing starts when checkNetworkAndToast fails. Otherwise the video-record action is sent
     * through Small with a fixed key and camera strategy 1.
     */
    private void startVideoRecord() {
        if (checkNetworkAndToast()) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(),"1101","0002");
            Intent videoRecordIntent = new Intent("SHENQU_ACTION_VIDEO_RECORD");
            videoRecordIntent.putExtra("KEY", "ToActivityVideoRecord");
            videoRecordIntent.putExtra("key_camera_workflow_strategy", 1);
            Small.startAction(videoRecordIntent, this);
        }
    }

    // 仍在频道内时重新进入当前频道
    private void reportLeaveChannel() {
        // Re-entry reuses the link core's stored top and sub sid, from-key and extra params, and
        // is tagged "MobileLiveLeave".
        IChannelLinkCore linkCore = ICoreManagerBase.getChannelLinkCore();
        ChannelState state = linkCore.getChannelState();
        if (state == ChannelState.In_Channel) {
            TemplateSelector.getInstance().universalToChannel(getActivityContext(),linkCore.getChannelInfo().topSid,linkCore.getChannelInfo().subSid,"MobileLiveLeave",linkCore.getFromKey(),linkCore.getExtraParams());
        }
    }

    /**
     * Counts below 10000 are shown as they are. Larger ones become tens of thousands rounded to
     * one decimal with a "W" suffix. Examples: 12345 gives 1.2345, rounded to 1.2, so "1.2W";
     * 20000 gives "2.0W" before the trim below.
     */
    private String formatViewerCount(long guestnum) {
        String watchnum = guestnum + "";
        double x = guestnum / 10000d;
        if (x >= 1) {
            String s = (double) (Math.round(x * 10)) / 10 + "";
            if (s.indexOf(".") > 0) {
                // Removes one trailing zero and then a bare trailing dot, so "2.0" becomes "2" and
                // "10.0" becomes "10", while "10.5" is left unchanged.
                s = s.replaceAll("0$", "");
                s = s.replaceAll("[.]$", "");
            }

            watchnum = s + "W";
        }
        return watchnum;
    }

    /**
     * Goes to login when there is no session. Otherwise it leaves any current channel and then
     * opens the mobile-live channel, all behind the network check.
     */
    private void startLiveIfLoggedIn() {

        if (checkNetworkAndToast()) {
            if (!LoginUtil.isLogined()) {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLogin(getActivityContext(), false, false);
            } else {
                // Leaving first means the live channel is not entered while another channel is
                // still joined.
                if (ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.No_Channel) {
                    ICoreManagerBase.getChannelLinkCore().leaveChannel();
                }
                LiveNavigationUtils.toMobileLiveChannel(getActivityContext());
            }
        }
    }

    /**
     * Core event handler that shows exactly one of the unsave-replay link and the less-share text,
     * depending on whether the server wants replays recorded.
     */
    @CoreEvent(value = IMobileLiveClient.class)
    public void isNeedRecordResponse(boolean needRecords) {
        // The event can arrive after the activity is gone, so the views are touched only while it
        // is valid.
        if (isActivityValid()) {
            if (needRecords) {
                if (unSaveReplayText != null) {
                    unSaveReplayText.setVisibility(View.VISIBLE);
                }
                if (lessShareText != null) {
                    lessShareText.setVisibility(View.GONE);
                }
            } else {
                if (unSaveReplayText != null) {
                    unSaveReplayText.setVisibility(View.GONE);
                }
                if (lessShareText != null) {
                    lessShareText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The top and sub sids come from the channel link core's current channel info, not from the
     * intent.
     */
    public void shareLive(){
        if(shareHelper != null){
            IChannelLinkCore linkCore = ICoreManagerBase.getChannelLinkCore();
            shareHelper.shareToPlatform(getActivityContext(),anchorUid,linkCore.getChannelInfo().topSid,linkCore.getChannelInfo().subSid,shareScore,shareUrl,anchorIconUrl,liveId,null);
        }
    }

    /**
     * Core event reply to queryLiveOverAchievement. The server figures replace the intent-based
     * time and watcher values, and the share URL, achievement text and rank are kept for the share
     * button.
     */
    @CoreEvent(value = IMobileLiveClient.class)
    public void onGetLiveOverAchievement(Uint32 rank, Uint32 timelen, Uint32 watcher, int increaseFans, int blueDiamond, String platform_ach, String platform_msg, String shareUrl) {
        achievementUrl = shareUrl;
        achievementText = platform_ach;
        recommendContent = platform_msg;
        achievementRank = rank.longValue();

        if(totalTimeText != null){
            totalTimeText.setText(formatDuration(timelen.longValue()));
        }
        if(totalWatcherText != null){
            // The watcher count from the server is written in full, without the "W" shortening
            // that formatViewerCount applies.
            totalWatcherText.setText(String.valueOf(watcher.longValue()));
        }
        if(increasedFansText != null){
            increasedFansText.setText(String.valueOf(increaseFans));
        }
        if(blueDiamondText != null){
            blueDiamondText.setText(String.valueOf(blueDiamond));
        }
        // With rank 0 the count line is built from platform_ach. The text is split on digit runs,
        // the two outer pieces go to the side views and the centre view shows the rank value.
        if(rank.longValue() == 0){
            // Example: "第12次直播" splits into "第" and "次直播", which is length 2. Text with no digits,
            // or with digits only at the end, keeps a single piece (trailing empty strings are
            // dropped), so the whole text goes into the centre view and the side views are hidden.
            String[] liveCount = platform_ach.split("\\d+");
            if(liveCount.length == 1){
                liveCountLeftText.setVisibility(View.GONE);
                liveCountRightText.setVisibility(View.GONE);
                liveCountText.setText(platform_ach);
            }else{
                if(liveCountLeftText != null){
                    liveCountLeftText.setVisibility(View.VISIBLE);
                    liveCountLeftText.setText(liveCount[0]);
                }
                if(liveCountText != null){
                    liveCountText.setVisibility(View.VISIBLE);
                    liveCountText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINMittelschrift_Alternate.otf"));
                    liveCountText.setText(String.valueOf(rank.longValue()));
                }
                if(liveCountRightText != null){
                    liveCountRightText.setVisibility(View.VISIBLE);
                    liveCountRightText.setText(liveCount[1]);
                }
            }
        }else if(rank.longValue() > 0){// 展示为这是你的第几次直播
            if(liveCountLeftText != null){
                liveCountLeftText.setVisibility(View.VISIBLE);
                liveCountLeftText.setText("这是你的第");
            }
            if(liveCountText != null){
                liveCountText.setVisibility(View.VISIBLE);
                liveCountText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINMittelschrift_Alternate.otf"));
                liveCountText.setText(String.valueOf(rank.longValue()));
            }
            if(liveCountRightText != null){
                liveCountRightText.setVisibility(View.VISIBLE);
                liveCountRightText.setText("次直播");
            }
        }
        if(officialRecommendText != null){
            officialRecommendText.setText(recommendContent);
        }
    }

    /**
     * Returns null when the URL is malformed or any I/O step fails. decodeStream can also return
     * null for data that is not an image, so callers get null in those cases too.
     */
    private Bitmap downloadBitmap(String url) {
        URL myFileUrl = null;

        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            Logger2.error("devtag", e.toString());
        }
        if (myFileUrl == null) {
            return null;
        }

        HttpURLConnection conn = null;
        InputStream is = null;

        Bitmap bitmap = null;
        try {
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            // The stream is closed and the connection disconnected in the finally block, whether
            // or not decoding succeeded.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Logger2.error("devtag", e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger2.error("devtag", e.toString());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * A cache miss triggers an async user-info request and returns "" for now; nothing here
     * updates the nickname when that info arrives.
     */
    private String getUserNickname(long uid) {
        UserInfo info = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(uid);
        String nickname = "";
        if (info == null) {
            ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(uid, true);
        } else {
            if (info == null) {
                nickname = "";
            } else {
                // reserve1, when non-empty, wins over nickName and is not truncated.
                if(!StringUtils.isEmpty(info.reserve1)){
                    nickname = info.reserve1;
                }else if (!StringUtils.isEmpty(info.nickName)) {
                    // Nicknames longer than 12 characters are cut to the first 12: a 15-character
                    // name loses its last 3.
                    nickname = info.nickName.length() > 12 ? info.nickName.substring(0, 12) : info.nickName;
                } else {
                    nickname = "";
                }
            }
        }

        return nickname;
    } 
}
