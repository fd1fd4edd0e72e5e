/*
 * Drives the on-screen controls for a replay video. These are play/pause, seeking, orientation, a
 * VR sensor toggle, sharing, report or delete, and leaving. Each control acts on the
 * ReplayVideoFragment that it looks up by the tag "mobile_replay_video_component". Core events
 * annotated with @CoreEvent feed the control back: playback position, total duration and
 * play/pause state update the seek bar, time labels and play icon. Sharing reads player info into
 * fields, builds a ShareRequest with a pid URL and fallback texts, and sends statistics on open
 * and on success. A share-language reply that arrives while the panel is open can still replace
 * the texts and config id that the platform callbacks read. The progress layout hides itself 5
 * seconds after it is shown, unless a drag or toggle cancels the timer.
 */
package com.yy.mobile.ui.mobilelive;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.player.ActivityPlayer;
import com.yy.mobile.sdkwrapper.player.PlayerCore;
import com.yy.mobile.share.BaseCopyClickListener;
import com.yy.mobile.share.BasePlatform;
import com.yy.mobile.share.BasePlatformActionListener;
import com.yy.mobile.share.BaseShareContentCustomizeCallback;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.share.ShareRequest;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.ShareUtil;
import com.yy.mobile.ui.basicfunction.ShareInfoHelper;
import com.yy.mobile.ui.basicfunction.report.ReplayReportModule;
import com.yy.mobile.ui.mobilelive.replay.ReplayVrPlugin;
import com.yy.mobile.ui.mobilelive.replay.ReplayProgramInfoPresenter;
import com.yy.mobile.ui.programinfo.ProgramInfoFragment;
import com.yy.mobile.ui.utils.DurationUtils;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IAudienceSimulation;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;
import com.garvato.core.moment.MomentInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.share.IShareTextClient;
import com.garvato.core.share.IShareTextConfigurationCore;
import com.garvato.core.share.ShareInfo;
import com.garvato.core.share.ShareLanguagePersonalInfo;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the single click listener for every button and as the seek bar listener. The
 * ReplayVrPlugin methods toggleControls and setVrButtonVisible let outside code show or hide the
 * progress layout and the VR button without touching the views directly.
 */
public class ReplayControlFragment extends Component implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ReplayVrPlugin {
    private ImageView playButton;
    private ImageView shareButton;
    private ImageView changeOrientationButton;
    private ImageView reportButton;
    private ImageView vrGravityButton;
    private TextView restTimeText, playTimeText;
    private SeekBar seekBar;
    private View rootView;
    private long replayUid;
    private String replayTitle;
    private View leaveButton;
    private View progressLayout;
    public static final String LOG_TAG = "ReplayControlFragment";
    private UserInfo hostUserInfo;
    private ProgramInfoFragment programInfoFragment;

    private MediaPlayer shutterSound;
    /**
     * Program id of the replay, copied from the player info before each share. It becomes the
     * "pid" URL parameter and the "0001" statistics property, and an empty value is sent to
     * requestShareLanguage as "-1".
     */
    public String replayPid;
    private ReplayVideoFragment replayVideoFragment;
    public PlayerCore player;
    /**
     * Copied from the player info's createTime, startTime and endTime in the share paths and
     * passed in that order to ShareUtil.buildShareUrl. They stay 0 until a share has run.
     */
    private long anchorTopSid, anchorSubSid, anchorExtraSid;
    public String coverUrl;
    public String defaultTitle;

    /**
     * Last position received in onReplayTimeChanged, on the same scale as duration and the seek
     * bar. replayReport passes it to the report dialog, so it is 0 if no time event has arrived
     * yet.
     */
    private int currentPosition;
    /**
     * Total length reported by onReplayPlaying. It also becomes the seek bar maximum, so the seek
     * bar progress, currentPosition and this value all share one scale.
     */
    private int duration;
    private ReplayReportModule reportDialog;
    public static final String FRAGMENT_TAG = "com.yy.yyent.tag.ReplayControlFragment";

    /**
     * Holds the video fragment's mPlayStatus taken when the report dialog opens.
     * replayReportFinish reads it to decide whether to act on the player again when reporting
     * ends.
     */
    private int savedPlayState = 0;

    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private int lastState = 0;
    /**
     * Delay before scheduleHideProgress hides the progress layout; 5000 ms gives the 5 seconds of
     * visible controls after the first play.
     */
    private int hideDelayMillis = 5000;
    /**
     * Created once and reused, so cancelHideProgress can remove pending posts by the same Runnable
     * reference; a new Runnable each time could not be cancelled that way.
     */
    private Runnable hideProgressRunnable;
    /**
     * Cleared on the first onReplayPlaying, so only the first play starts the auto-hide timer;
     * later play events leave the layout as it is.
     */
    private boolean firstPlayPending = true;
    /**
     * Set only after the user confirms a delete. onDeleteMobileLiveReplayHistories ignores results
     * while it is false, so delete results started elsewhere produce no toast or finish here.
     */
    private Boolean deletePending = false;

    /**
     * Set only when the host activity implements ReplayControlListener; it stays null otherwise,
     * and the leave button then just finishes the activity.
     */
    private ReplayControlListener exitListener;
    /**
     * shareTitle and shareText start as fallback texts in showShare and may be replaced by
     * onShareLanguagePersonalInfo before a platform is picked. shareChannelCode records the last
     * picked channel for statistics, starting at "00".
     */
    private String shareTitle, shareText, shareChannelCode = "00", shareImageUrl;
    /**
     * Both are appended as platform and config_id URL parameters inside the share callbacks.
     * sharePlatform stays -1 until a platform branch or the copy action sets it, and shareConfigId
     * starts at 0 until showShare or a share-language reply sets it.
     */
    public int shareConfigId = 0, sharePlatform = -1;

    public interface ReplayControlListener {
        void onExit();
    }

    /**
     * The arguments bundle is left empty; the fragment reads the replay uid and title from the
     * host activity's intent in onCreateView instead.
     */
    public static ReplayControlFragment newInstance() {
        ReplayControlFragment fragment = new ReplayControlFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ReplayControlFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReplayControlListener) {
            exitListener = (ReplayControlListener) context;
        }
    }

    @Override
    public void onDetach() {
        exitListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger2.info(this, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_mobilelive_replay,
                container, false);

        // When the extra is missing, replayUid keeps its field default of 0 until loadProgramInfo
        // may set it, and the owner checks in onClick and showShare compare against that 0.
        if (getActivity().getIntent().hasExtra("data_replay_uid")) {
            replayUid = getActivity().getIntent().getLongExtra(
                    "data_replay_uid", 0);
            Logger2.info(this, "mUid=" + replayUid);
        }

        if (getActivity().getIntent().hasExtra("data_replay_title")) {
            replayTitle = getActivity().getIntent().getStringExtra(
                    "data_replay_title");
            Logger2.info(this, "mMobileLiveTitle=" + replayTitle);
        }

        playButton = (ImageView) rootView.findViewById(R.id.iv_play);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share);
        reportButton = (ImageView) rootView.findViewById(R.id.iv_report);
        changeOrientationButton = (ImageView) rootView
                .findViewById(R.id.btn_change);
        vrGravityButton = (ImageView) rootView.findViewById(R.id.btn_vr_gravity);
        restTimeText = (TextView) rootView.findViewById(R.id.rest_time);
        playTimeText = (TextView) rootView.findViewById(R.id.play_time);

        seekBar = (SeekBar) rootView.findViewById(R.id.mediacontroller_progress);
        leaveButton = rootView.findViewById(R.id.btn_leave);
        progressLayout = rootView.findViewById(R.id.replay_progress_layout);

        // Every control shares this one listener; onClick tells them apart by comparing the
        // clicked view with the stored fields.
        leaveButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        changeOrientationButton.setOnClickListener(this);
        vrGravityButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.info(this, "onStop");
    }

    @Override
    public void onDestroyView() {
        Logger2.info(this, "onDestroyView");
        super.onDestroyView();
        // Cancels the hide timer once the view is gone, so no delayed post runs against the layout
        // of a destroyed view.
        cancelHideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info(this, "onDestroy");
        // The report dialog is detached before the reference is dropped; it is reused across
        // reports, so only destruction ends it.
        if (reportDialog != null) {
            reportDialog.detach();
            reportDialog = null;
        }
        // Releases the IAudienceSimulation core every time this fragment is destroyed, whether or
        // not this fragment used it.
        ICoreManagerBase.getCore(IAudienceSimulation.class).release();
        // The shutter MediaPlayer is created lazily in playShutterSound, so it may still be null
        // here; releasing it frees the native player.
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelHideProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        replayVideoFragment = (ReplayVideoFragment) getActivity().getSupportFragmentManager().findFragmentByTag("mobile_replay_video_component");

        if (replayVideoFragment != null) {
            if (replayVideoFragment.getPlayerInfo().videoPlayer != null) {
                int time = seekBar.getProgress();
                // Keeps the target 2 units before the end. For example, with a maximum of 120000,
                // dropping the thumb at 120000 seeks to 119998 instead.
                if (time == seekBar.getMax()) {
                    time = time - 2;
                }

                // The seek, the status change and the client notification only run when
                // checkNetToast() returns true; the log line below runs either way.
                if (checkNetToast()) {
                    // A paused fragment only stores the target through setResumePosition; any
                    // other status seeks the player at once.
                    if (replayVideoFragment.mPlayStatus == ReplayVideoFragment.STATUS_PAUSED) {
                        replayVideoFragment.setResumePosition(time);
                    } else {
                        replayVideoFragment.getPlayerInfo().videoPlayer.seekTo(time);
                    }
                    // After either path, pause() is called on the player and mPlayStatus is set to
                    // STATUS_PLAYING. onReplaySeekbarChanged then tells other
                    // IMobileLiveReplayClient listeners the target time.
                    replayVideoFragment.getPlayerInfo().videoPlayer.pause();
                    replayVideoFragment.mPlayStatus = ReplayVideoFragment.STATUS_PLAYING;
                    ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "onReplaySeekbarChanged", time);
                }

                Logger2.info(this, "YYPlayer setTime " + " time=%d ", time);
            }
            scheduleHideProgress();
        }
    }

    @Override
    public void onClick(View view) {
        replayVideoFragment = (ReplayVideoFragment) getActivity().getSupportFragmentManager().findFragmentByTag("mobile_replay_video_component");
        if (replayVideoFragment != null) {
            if (view == playButton) {
                try {
                    if (replayVideoFragment.getPlayerInfo().videoPlayer != null) {
                        // When the player reports isPlaying, resume() is called on it and the
                        // status becomes STATUS_PAUSED. Otherwise the fragment's play() runs. Any
                        // exception from the player is logged and swallowed.
                        if (replayVideoFragment.getPlayerInfo().videoPlayer.isPlaying()) {
                            replayVideoFragment.getPlayerInfo().videoPlayer.resume();
                            replayVideoFragment.mPlayStatus = ReplayVideoFragment.STATUS_PAUSED;
                        } else {
                            replayVideoFragment.play();
                        }
                    }
                } catch (Exception e) {
                    Logger2.error(LOG_TAG, e);
                }
            } else if (view == changeOrientationButton) {
                // Flips between portrait and landscape from the current configuration. The rotate
                // icon is set to match the orientation being requested, not the current one.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    changeOrientationButton
                            .setImageResource(R.drawable.btn_basic_rotate_selector_landscape);
                } else {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    changeOrientationButton
                            .setImageResource(R.drawable.btn_basic_rotate_selector);
                }

            } else if (view == shareButton) {
                // Uses the cached host profile if present. If it is not, it asks for it, and the
                // reply reaches onRequestDetailUserInfo. The share opened just below may therefore
                // still run without host data.
                hostUserInfo = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(replayUid);
                if (hostUserInfo == null) {
                    ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(replayUid, true);
                }
                if (replayVideoFragment == null) {
                    replayVideoFragment = (ReplayVideoFragment) getActivity().getSupportFragmentManager().findFragmentByTag("mobile_replay_video_component");
                } else {
                    // The player info is copied into fields before showShare because showShare and
                    // its callbacks read these fields rather than the player info.
                    replayPid = replayVideoFragment.getPlayerInfo().programId;
                    player = replayVideoFragment.getPlayerInfo().videoPlayer;
                    coverUrl = replayVideoFragment.getPlayerInfo().loadingBgImgUrl;
                    defaultTitle = replayVideoFragment.getPlayerInfo().replayTitle;
                    anchorTopSid = replayVideoFragment.getPlayerInfo().createTime;
                    anchorSubSid = replayVideoFragment.getPlayerInfo().startTime;
                    anchorExtraSid = replayVideoFragment.getPlayerInfo().endTime;
                }
                showShare(getActivity(), replayPid);

            } else if (view == leaveButton) {
                // Finishes the activity first, then notifies the exit listener if one was
                // attached.
                getActivity().finish();
                if (exitListener != null) {
                    exitListener.onExit();
                }
            } else if (view == reportButton) {
                List<ButtonItem> buttonItems = new ArrayList<>();
                // Only the logged-in owner of the replay gets a delete entry; everyone else,
                // including logged-out users, gets the report entry.
                if (replayUid == LoginUtil.getUid() && LoginUtil.isLogin()) {
                    buttonItems.add(new ButtonItem("删除", new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            getLinkDialogManager().showOkCancelDialog("确定要删除该回放吗？", false,
                                    new DialogLinkManager.OkCancelDialogListener() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onOk() {
                                            // Deletes exactly one program id, the one playing now.
                                            // deletePending is set after the request, so
                                            // onDeleteMobileLiveReplayHistories only reacts to
                                            // this deletion.
                                            List<String> pids = new ArrayList<>();
                                            pids.add(replayVideoFragment.getPlayerInfo().programId);
                                            ICoreManagerBase.getCore(IMobileLiveCore.class).deleteReplayHistories(pids);
                                            deletePending = true;
                                        }
                                    });
                        }
                    }));
                } else {
                    buttonItems.add(new ButtonItem(getContext().getString(R.string.moment_report), new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            // A logged-out user is sent to the login dialog. A logged-in user gets
                            // a loading indicator while reportMobileLiveReplay is requested.
                            if (!LoginUtil.isLogin()) {
                                ((LiveBaseActivity) getActivity()).showLoginDialog();
                            } else {
                                ((DialogLinkManager) ((LiveBaseActivity) getActivity()).getDialogHelper()).showLoading();
                                ICoreManagerBase.getCore(IMobileLiveCore.class).reportMobileLiveReplay();
                            }
                        }
                    }));
                }


                ((LiveBaseActivity) getActivity()).getDialogHelper().showButtonDialog(null, buttonItems, getContext().getString(R.string.str_cancel), false, false);
            } else if (view == vrGravityButton) {
                toggleVrMode();
            }
        }
    }

    /**
     * Switches the player's interactive flags between 2 and 3 with the matching button icon. It
     * only acts when the player info is loaded and the player is an ActivityPlayer; otherwise it
     * just logs the isLoaded value.
     */
    private void toggleVrMode() {
        player = replayVideoFragment.getPlayerInfo().videoPlayer;
        if (replayVideoFragment.getPlayerInfo().isLoaded && player instanceof ActivityPlayer) {
            switch (((ActivityPlayer) player).getFlags()) {
                // Flags 2 and 3 swap into each other by rebinding the player to this activity. Any
                // other flag value leaves the player and icon unchanged. Only the switch to 2
                // shows the sensor-closed toast.
                case 2: {
                    ((ActivityPlayer) player).bindActivityWithFlags(getActivity(), 3);
                    vrGravityButton.setImageResource(R.drawable.btn_basic_vr_open_selector);
                    break;
                }

                case 3: {
                    ((ActivityPlayer) player).bindActivityWithFlags(getActivity(), 2);
                    vrGravityButton.setImageResource(R.drawable.btn_basic_vr_close_selector);
                    ToastUtils.showToast(getContext(), R.string.vr_sensor_close_tips);
                    break;
                }

                default:
                    break;
            }
        } else {
            Logger2.info(LOG_TAG, "updateInteractiveMode return, isVR:%b", replayVideoFragment.getPlayerInfo().isLoaded);
        }
    }


    /**
     * Plays the system camera click sound, but only when the notification stream volume is not
     * zero, so a muted device stays silent.
     */
    public void playShutterSound() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            if (shutterSound == null) {
                // MediaPlayer.create returns null when the file cannot be opened, so the next
                // check guards start(). A failed creation is retried on the next call because the
                // field stays null.
                shutterSound = MediaPlayer.create(getContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
            if (shutterSound != null) {
                shutterSound.start();
            }
        }
    }

    /**
     * Builds and opens the share panel for the replay. The text comes from ShareInfoHelper
     * fallbacks now; a share-language request is sent at the same time, and its reply may replace
     * shareTitle, shareText and shareConfigId before a platform is picked. The shareApi is checked
     * first, and without it nothing is shared or counted.
     */
    public void showShare(final Context context, final String pid) {
        final ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (shareApi == null) {
            Logger2.warn("share", "shareapi is null");
            return;
        }

        ShareRequest request = new ShareRequest();

        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", pid);
        // The share URL is built from the host uid, the three anchor fields and the pid parameter.
        // The platform and config_id parameters are appended later, per chosen target.
        final String shareUrl = ShareUtil.buildShareUrl(replayUid, anchorTopSid, anchorSubSid, anchorExtraSid, params);

        Logger2.info(this, "liveshare url = " + shareUrl);

        // An empty title from the intent falls back to the player's replay title and stays stored
        // in replayTitle for later shares and moments.
        if (StringUtils.isEmpty(replayTitle))
            replayTitle = defaultTitle;

        String title;
        String text;
        final String weiboText;
        // The logged-in owner and a viewer take different share ids and fallback texts. The
        // owner's request sends the logged-in uid and the viewer's sends replayUid, while both
        // send the current channel's top and sub ids.
        if (LoginUtil.getUid() == replayUid) {
            shareConfigId = ShareInfoHelper.getDefaultShareId(2, 2);
            ShareInfo shareInfo = ShareInfoHelper.createFallbackReplayShareInfo(2, 2, getShareName(), replayTitle);
            weiboText = shareInfo.weiboTitle;
            text = shareInfo.content;
            title = shareInfo.title;
            // The reply arrives asynchronously through onShareLanguagePersonalInfo and only
            // changes the fields; the request fields set below already hold the fallback text.
            CoreFactory.getCore(IShareTextConfigurationCore.class).requestShareLanguage(0, 2, 0, 2, LoginUtil.getUid(), ICoreManagerBase.getChannelCore().getChannelInfo().topSid, ICoreManagerBase.getChannelCore().getChannelInfo().subSid, StringUtils.isEmpty(replayPid) ? "-1" : replayPid);
        } else {
            shareConfigId = ShareInfoHelper.getDefaultShareId(1, 2);
            ShareInfo shareInfo = ShareInfoHelper.createFallbackReplayShareInfo(1, 2, getShareName(), replayTitle);
            weiboText = shareInfo.weiboTitle;
            text = shareInfo.content;
            title = shareInfo.title;
            CoreFactory.getCore(IShareTextConfigurationCore.class).requestShareLanguage(0, 2, 0, 1, replayUid, ICoreManagerBase.getChannelCore().getChannelInfo().topSid, ICoreManagerBase.getChannelCore().getChannelInfo().subSid, StringUtils.isEmpty(replayPid) ? "-1" : replayPid);
        }
        // These fields, unlike the local title and text, are what the onShare callback reads when
        // the user taps a platform, so a later share-language reply still reaches the shared
        // content.
        shareTitle = title;
        shareText = text;

        request.title = shareTitle;
        request.url = shareUrl;
        request.text = shareText;

        request.context = getContext();
        request.showText = true;
        request.notificationIcon = com.garvato.liveapi.R.drawable.ic_launcher_yy;
        request.titleUrl = shareUrl;
        request.shareTab = ShareRequest.ShareTab.REPLAY;
        request.imagePath = "";
        // The share image is chosen in order: the cover URL, the host's indexed avatar when
        // iconIndex > 0, the host's iconUrl_100_100, and the indexed format with 10001 when no
        // host profile is known.
        if (!StringUtils.isEmpty(coverUrl)) {
            request.imageUrl = coverUrl;
        } else {
            if (hostUserInfo != null) {
                if (hostUserInfo.iconIndex > 0) {
                    request.imageUrl = AppConfig.getInstance().getContext()
                            .getString(R.string.str_friend_head_index_url_format, hostUserInfo.iconIndex);
                } else {
                    request.imageUrl = hostUserInfo.iconUrl_100_100;
                }
            } else {
                request.imageUrl = AppConfig.getInstance().getContext()
                        .getString(R.string.str_friend_head_index_url_format, 10001);
            }
        }

        // The copy action builds its text from the same URL plus tracking parameters, and it
        // counts the copy through its own statistics event.
        request.copyClickListener = new BaseCopyClickListener() {
            @Override
            public String makeCopyText() {
                sharePlatform = 5; // platform code for a copied link
                // For example, with shareConfigId 7, the copied text is shareUrl +
                // "&platform=5&config_id=7". The config id is read at copy time, so a
                // share-language reply received earlier is reflected.
                return shareUrl + "&platform=" + sharePlatform + "&config_id=" + shareConfigId;
            }

            @Override
            public void onClick(View view) {
                super.onClick(view);
                if (!Logger2.isEnabled())
                    Logger2.debug(this, "onClick/sendEventStatistic EVENT_LABEL_MOBILE_REPLAY_SHARE_COPY_LINK");
                Property property = new Property();
                property.putString("0001", replayPid);
                ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                        .sendStatistic(LoginUtil.getUid(), "1906", "0012", property);

                // The copy channel "06" is reported as a click here; onComplete has no branch for
                // "06" and sends only its general success event.
                shareChannelCode = "06";
                ShareComponentConfig.reportShareClick(shareChannelCode, 2);
            }
        };

        //分享到动态
        request.shareMomentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentInfo momentInfo = new MomentInfo();
                momentInfo.shareTab = MomentInfo.ShareTab.REPLAY;
                // The moment carries the pid passed to showShare, the cover as icon, the shortened
                // host name as both name and title, and the replay title as content. Logged-out
                // users are routed to login with the moment attached.
                momentInfo.shareReplayPid = pid;
                momentInfo.icon = coverUrl;
                momentInfo.name = getMomentName();
                momentInfo.shareTitle = momentInfo.name;
                momentInfo.shareContent = replayTitle;
                if (hostUserInfo != null) {
                    momentInfo.uid = hostUserInfo.userId;
                }
                //跳转到分享到动态界面
                if (!LoginUtil.isLogin()) {
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLogin(context, momentInfo);
                } else {
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toShareMomentActivity(context, momentInfo);
                }
            }
        };

        // If every image URL source above came out empty, such as a host with iconIndex 0 and no
        // iconUrl_100_100, a bundled bitmap is decoded and sent as raw data instead.
        if (StringUtils.isEmpty(request.imageUrl)) {
            request.imageData = BitmapFactory.decodeResource(context.getResources(), com.garvato.liveapi.R.drawable.yy_bear_logo);
        }

        //分享回调可以定制不同平台的文本，图片，图标，连接
        BaseShareContentCustomizeCallback shareCallback = new BaseShareContentCustomizeCallback() {
            @Override
            public boolean onShare(BasePlatform platform, BasePlatform.ShareParams paramsToShare) {
                if (platform != null && platform.getName() != null) {
                    String platformName = platform.getName();
                    Logger2.info(this, "platformName=" + platformName);
                    if (platformName.equals(shareApi.getWechatMomentsName())) {
                        paramsToShare.setShareType(6);
                        paramsToShare.setTitle(shareText);
                        sharePlatform = 1;
                        shareChannelCode = "02";
                    } else if (platformName.equals(shareApi.getSinaWeiboName())) {
                        paramsToShare.setTitle("");
                        // The weibo title from the fallback share info is placed before the
                        // current shareText, and the platform title is cleared.
                        paramsToShare.setText(weiboText + shareText + " @示例账号");
                        sharePlatform = 4;
                        shareChannelCode = "00";
                    } else if ("QZone".equals(platformName)) {
                        paramsToShare.setText(shareText);
                        paramsToShare.setTitle(shareTitle);
                        sharePlatform = 3;
                        shareChannelCode = "05";
                    } else if ("QQ".equals(platformName)) {
                        paramsToShare.setText(shareText);
                        paramsToShare.setTitle(shareTitle);
                        sharePlatform = 2;
                        shareChannelCode = "04";
                    } else if (platformName.equals(shareApi.getWechatName())) {
                        paramsToShare.setTitle(shareTitle);
                        paramsToShare.setText(shareText);
                        sharePlatform = 0;
                        shareChannelCode = "01";
                    }
                    // The suffix is appended to the URL the platform already holds. For example,
                    // QQ with shareConfigId 7 yields url + "&platform=2&config_id=7", and the
                    // title URL gets the same treatment.
                    paramsToShare.setUrl(paramsToShare.getUrl() + "&platform=" + sharePlatform + "&config_id=" + shareConfigId);
                    paramsToShare.setTitleUrl(paramsToShare.getTitleUrl() + "&platform=" + sharePlatform + "&config_id=" + shareConfigId);
                }
                // The click is reported even when the platform or its name is null, using whatever
                // channel code was set last.
                ShareComponentConfig.reportShareClick(shareChannelCode, 2);
                return false;
            }
        };

        BasePlatformActionListener actionListener = new BasePlatformActionListener() {
            @Override
            public void onComplete(BasePlatform platform, int action, HashMap<String, Object> res) {
                Property property = new Property();
                property.putString("0001", replayPid);
                Logger2.info("ReplayFragment", "share success");
                if (shareChannelCode.equals("00")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0007", property);
                } else if (shareChannelCode.equals("01")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0008", property);
                } else if (shareChannelCode.equals("02")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0009", property);
                } else if (shareChannelCode.equals("04")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0010", property);
                } else if (shareChannelCode.equals("05")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0011", property);
                }
                // The same Property is reused, so the general success event carries both "0001"
                // and "key2".
                property.putString("key2", String.valueOf(replayUid));
                ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                        .sendStatistic(LoginUtil.getUid(), "50403", "0003", property);
                ShareComponentConfig.reportShareSuccess(shareChannelCode, 2);
            }

            @Override
            public void onError(BasePlatform platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(BasePlatform platform, int action) {
            }
        };

        // The "0002" event is sent as soon as the panel is requested, before the user picks any
        // platform or cancels.
        shareApi.showShare(getActivity(), request, shareCallback, actionListener);
        Property property = new Property();
        property.putString("0001", replayPid);
        property.putString("key2", String.valueOf(replayUid));
        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                .sendStatistic(LoginUtil.getUid(), "50403", "0002", property);
    }

    private boolean hasNickName() {
        return (hostUserInfo != null
                && !StringUtils.isEmpty(hostUserInfo.nickName)
        );
    }

    /**
     * Prefers the host's reserve1 and then the nickname, with no length limit. It returns an empty
     * string when no host profile has arrived yet.
     */
    private String getShareName() {
        String shareName = "";
        if (hostUserInfo != null
                && !StringUtils.isEmpty(hostUserInfo.reserve1)) {
            shareName = hostUserInfo.reserve1;
        } else if (hasNickName()) {
            shareName = hostUserInfo.nickName;
        } else {
            shareName = "";
        }
        return shareName;
    }

    /**
     * Uses the same order as getShareName, but only the nickname is cut to 5 characters. For
     * example, "abcdefgh" becomes "abcde", while a long reserve1 is kept whole.
     */
    private String getMomentName() {
        String momentName = "";
        if (hostUserInfo != null && !StringUtils.isEmpty(hostUserInfo.reserve1)) {
            momentName = hostUserInfo.reserve1;
        } else if (hasNickName()) {
            momentName = hostUserInfo.nickName.length() > 5 ? hostUserInfo.nickName.substring(0, 5) : hostUserInfo.nickName;
        } else {
            momentName = "";
        }
        return momentName;
    }

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void replayReport() {
        replayVideoFragment = (ReplayVideoFragment) getActivity().getSupportFragmentManager().findFragmentByTag("mobile_replay_video_component");
        if (replayVideoFragment != null) {
            String path = AppConfig.getInstance().getAppDir().getAbsolutePath() + "/saved";
            File file = new File(path);
            if (file.exists() || file.mkdirs()) {
                // A millisecond timestamp names the file, so each report writes a new PNG instead
                // of overwriting the last one.
                String filePath = file.getAbsolutePath() + "/yy_live_" + System.currentTimeMillis() + ".png";
                if (replayVideoFragment.getPlayerInfo().videoPlayer != null) {
                    if (replayVideoFragment.getPlayerInfo().videoPlayer.getIntProperty(filePath) != -1) {// -1 means the screenshot failed
                        // The dialog is built once with the title, uid and replay id from the
                        // intent. Later reports only update its position, so changes to those
                        // extras after the first report are not picked up.
                        if (reportDialog == null) {
                            reportDialog = new ReplayReportModule(getActivity(),
                                    getActivity().getIntent().hasExtra("data_replay_title") ?
                                            getActivity().getIntent().getStringExtra("data_replay_title") : "",
                                    currentPosition, getActivity().getIntent().getLongExtra("data_replay_uid", 0),
                                    getActivity().getIntent().getStringExtra("data_replay_id"));


                        } else {
                            reportDialog.setPositionMs(currentPosition);
                        }

                        reportDialog.showReportDialog(filePath);
                        // The status is saved before acting on the player so that
                        // replayReportFinish can apply the matching call once the report flow
                        // ends.
                        savedPlayState = replayVideoFragment.mPlayStatus;
                        if (savedPlayState == ReplayVideoFragment.STATUS_PLAYING) {
                            replayVideoFragment.getPlayerInfo().videoPlayer.resume();
                        }
                    } else {
                        toast("举报失败");
                    }
                }
            } else {
                Logger2.warn(LOG_TAG, "replayReport mkdirs faild");
                toast("举报失败");
            }

        }
    }

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void replayReportFinish() {
        if (savedPlayState == ReplayVideoFragment.STATUS_PLAYING) {
            replayVideoFragment.getPlayerInfo().videoPlayer.pause();
            replayVideoFragment.mPlayStatus = ReplayVideoFragment.STATUS_PLAYING;
        }
    }

    @CoreEvent(clientClass = IMobileLiveReplayClient.class)
    public void onReplayTimeChanged(String pid, int position, int buffer) {
        seekBar.setProgress(position);
        seekBar.setSecondaryProgress(buffer);

        currentPosition = position;
        restTimeText.setText("-" + DurationUtils.formatDuration(
                (duration - position) / 1000));
        playTimeText.setText(DurationUtils.formatDuration(position / 1000));
    }

    @CoreEvent(clientClass = IMobileLiveReplayClient.class)
    public void onReplayPlaying(int duration) {
        this.duration = duration;
        seekBar.setMax(this.duration);
        playButton.setImageResource(com.garvato.liveapi.R.drawable.btn_replay_pause_selector);
        if (firstPlayPending) { //第一次播放的时候，给个5秒的控制条显示
            firstPlayPending = false;
            scheduleHideProgress();
        }
        // Runs on every playing event, not only the first, so the program info fragment is rebuilt
        // and replaced each time.
        loadProgramInfo();
    }

    /**
     * Shows the host's program info in the child container once a uid above 0 is known. The uid is
     * read from the player info when that value is positive, and otherwise the intent value is
     * used.
     */
    private void loadProgramInfo() {
        if (replayVideoFragment == null) {
            replayVideoFragment = (ReplayVideoFragment) getActivity().getSupportFragmentManager().findFragmentByTag("mobile_replay_video_component");
        }
        if (replayVideoFragment != null) {
            if (replayVideoFragment.getPlayerInfo().duration > 0) {
                // replayUid is overwritten with the player info's duration field when it is
                // positive, and that value is what newInstanceWithUid receives below and what
                // later shares and owner checks use.
                replayUid = replayVideoFragment.getPlayerInfo().duration;
            }
        }
        if (replayUid > 0) {

            programInfoFragment = ProgramInfoFragment.newInstanceWithUid(replayUid);
            ReplayProgramInfoPresenter presenter = new ReplayProgramInfoPresenter(programInfoFragment);
            programInfoFragment.setPresenter(presenter);
            // The transaction is posted to the handler instead of being committed inside the event
            // callback.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    {
                        fragmentTransaction.replace(R.id.fl_anchor_head_info,
                                programInfoFragment);
                    }
                    // commitAllowingStateLoss lets the replace go through even if the fragment's
                    // state was already saved, at the cost of the change not being kept in that
                    // saved state.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        }
    }

    @CoreEvent(clientClass = IMobileLiveReplayClient.class)
    public void onReplayPause() {
        playButton.setImageResource(com.garvato.liveapi.R.drawable.btn_replay_play_selector);
    }

    @CoreEvent(clientClass = IMobileLiveReplayClient.class)
    public void onReplayNormalEnd() {
        playButton.setImageResource(com.garvato.liveapi.R.drawable.btn_replay_play_selector);
    }

    @Override
    public void toggleControls() {
        if (progressLayout != null) {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.INVISIBLE);
                cancelHideProgress();
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                scheduleHideProgress();
            }
        }
    }


    @Override
    public void setVrButtonVisible(boolean visible) {
        if (vrGravityButton != null) {
            vrGravityButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posts the shared runnable with the 5000 ms delay. When it runs, it hides the layout only if
     * it is still visible, so a hide that already happened is not repeated.
     */
    private void scheduleHideProgress() {
        if (hideProgressRunnable == null) {
            hideProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.INVISIBLE);
                    }
                }
            };
        }
        getHandler().postDelayed(hideProgressRunnable, hideDelayMillis);
    }

    /**
     * Does nothing before the first schedule because the runnable does not exist yet; afterwards
     * it removes pending posts of that one runnable from the handler.
     */
    private void cancelHideProgress() {
        if (hideProgressRunnable != null) {
            getHandler().removeCallbacks(hideProgressRunnable);
        }
    }

    /**
     * songchoose分享
     */
    @CoreEvent(clientClass = ISongChooseClient.class)
    public void OnShare(final String title, final String description) {

        // Shares the replay with a title and description supplied by the event, instead of the
        // share-language texts. It refreshes the player-info fields itself, so it does not depend
        // on a share button click having run first. The copied link, URLs and platform code carry
        // no tracking suffix here.
        final ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (shareApi == null) {
            Logger2.warn("share", "shareapi is null");
            return;
        }

        // Same host lookup as the share button: a missing profile is requested, and the share
        // opens right away with whatever is cached.
        hostUserInfo = ICoreManagerBase.getCore(IUserCore.class)
                .getUserInfo(replayUid);
        if (hostUserInfo == null) {
            ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(replayUid,
                    true);
        }
        // The video fragment is looked up only when no reference is held yet; the player-info
        // reads below rely on the lookup succeeding.
        if (replayVideoFragment == null) {
            replayVideoFragment = (ReplayVideoFragment) getActivity().getSupportFragmentManager().findFragmentByTag("mobile_replay_video_component");
        }
        replayPid = replayVideoFragment.getPlayerInfo().programId;
        player = replayVideoFragment.getPlayerInfo().videoPlayer;
        coverUrl = replayVideoFragment.getPlayerInfo().loadingBgImgUrl;
        defaultTitle = replayVideoFragment.getPlayerInfo().replayTitle;
        // anchor channel ids for the share URL
        anchorTopSid = replayVideoFragment.getPlayerInfo().createTime;
        anchorSubSid = replayVideoFragment.getPlayerInfo().startTime;
        anchorExtraSid = replayVideoFragment.getPlayerInfo().endTime;
        ShareRequest request = new ShareRequest();

        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", replayPid);
        final String shareUrl = ShareUtil.buildShareUrl(replayUid, anchorTopSid, anchorSubSid, anchorExtraSid, params);

        Logger2.info(this, "liveshare url = " + shareUrl);

        if (StringUtils.isEmpty(replayTitle))
            replayTitle = defaultTitle;

        // The event's title and description go straight into the request and every platform
        // branch. shareTitle and shareText are not touched, so a share-language reply does not
        // change this share.
        request.title = title;
        request.url = shareUrl;
        request.text = description;
        request.context = getContext();
        request.showText = true;
        request.notificationIcon = com.garvato.liveapi.R.drawable.ic_launcher_yy;
        request.titleUrl = shareUrl;
        request.shareTab = ShareRequest.ShareTab.REPLAY;
        request.imagePath = "";
        if (!StringUtils.isEmpty(coverUrl)) {
            request.imageUrl = coverUrl;
        } else {
            if (hostUserInfo != null) {
                if (hostUserInfo.iconIndex > 0) {
                    request.imageUrl = AppConfig.getInstance().getContext()
                            .getString(R.string.str_friend_head_index_url_format, hostUserInfo.iconIndex);
                } else {
                    request.imageUrl = hostUserInfo.iconUrl_100_100;
                }
            } else {
                request.imageUrl = AppConfig.getInstance().getContext()
                        .getString(R.string.str_friend_head_index_url_format, 10001);
            }
        }
        request.copyClickListener = new BaseCopyClickListener() {
            @Override
            public String makeCopyText() {
                // Returns the bare share URL; unlike showShare, no platform or config_id
                // parameters are added and sharePlatform is not set.
                return shareUrl;
            }

            @Override
            public void onClick(View view) {
                super.onClick(view);
                if (!Logger2.isEnabled()) {
                    Logger2.debug(this, "onClick/sendEventStatistic EVENT_LABEL_MOBILE_REPLAY_SHARE_COPY_LINK");
                }
                Property property = new Property();
                property.putString("0001", replayPid);
                ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                        .sendStatistic(LoginUtil.getUid(), "1906", "0012", property);

                shareChannelCode = "06";
                ShareComponentConfig.reportShareClick(shareChannelCode, 2);
            }
        };

        request.shareMomentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentInfo momentInfo = new MomentInfo();
                momentInfo.shareTab = MomentInfo.ShareTab.REPLAY;
                momentInfo.shareReplayPid = replayPid;
                momentInfo.icon = coverUrl;
                momentInfo.name = getMomentName();
                momentInfo.shareTitle = title;
                // The moment's content joins the title and description with a newline, and its pid
                // comes from the replayPid field just copied from the player.
                momentInfo.shareContent = title + "\n" + description;
                if (hostUserInfo != null) {
                    momentInfo.uid = hostUserInfo.userId;
                }
                //跳转到分享到动态界面
                if (!LoginUtil.isLogin()) {
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLogin(getActivity(), momentInfo);
                } else {
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toShareMomentActivity(getActivity(), momentInfo);
                }
            }
        };

        if (StringUtils.isEmpty(request.imageUrl)) {
            request.imageData = BitmapFactory.decodeResource(getActivity().getResources(), com.garvato.liveapi.R.drawable.yy_bear_logo);
        }

        BaseShareContentCustomizeCallback shareCallback = new BaseShareContentCustomizeCallback() {
            @Override
            public boolean onShare(BasePlatform platform, BasePlatform.ShareParams paramsToShare) {
                // A null platform name becomes "", which matches no branch, so the channel code
                // from the last share stays and is reported.
                String platformName = platform.getName() == null ? "" : platform.getName();
                Logger2.info(this, "platformName=" + platformName);
                if (platformName.equals(shareApi.getWechatMomentsName())) {
                    paramsToShare.setShareType(6);
                    paramsToShare.setTitle(title);
                    paramsToShare.setText(description);
                    shareChannelCode = "02";
                } else if (platformName.equals(shareApi.getSinaWeiboName())) {
                    paramsToShare.setTitle(title);
                    // The weibo text repeats the title on its own line before the description and
                    // the mention.
                    paramsToShare.setText(title + "\n" + description + " @示例账号");
                    shareChannelCode = "00";
                } else if ("QZone".equals(platformName)) {
                    paramsToShare.setText(description);
                    paramsToShare.setTitle(title);
                    shareChannelCode = "05";
                } else if ("QQ".equals(platformName)) {
                    paramsToShare.setText(description);
                    paramsToShare.setTitle(title);
                    shareChannelCode = "04";
                } else if (platformName.equals(shareApi.getWechatName())) {
                    paramsToShare.setTitle(title);
                    paramsToShare.setText(description);
                    shareChannelCode = "01";
                }
                // Every platform gets an image URL here: shareImageUrl when it is non-empty,
                // otherwise the indexed avatar format with 10001. This overrides the image chosen
                // on the request.
                if (!StringUtils.isEmpty(shareImageUrl)) {
                    paramsToShare.setImageUrl(shareImageUrl);
                } else {
                    paramsToShare.setImageUrl(AppConfig.getInstance().getContext()
                            .getString(R.string.str_friend_head_index_url_format, 10001));
                }
                ShareComponentConfig.reportShareClick(shareChannelCode, 2);
                return false;
            }
        };
        BasePlatformActionListener actionListener = new BasePlatformActionListener() {
            @Override
            public void onComplete(BasePlatform platform, int action, HashMap<String, Object> res) {
                Property property = new Property();
                property.putString("0001", replayPid);
                Logger2.info("ReplayFragment", "share success");
                if (shareChannelCode.equals("00")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0007", property);
                } else if (shareChannelCode.equals("01")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0008", property);
                } else if (shareChannelCode.equals("02")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0009", property);
                } else if (shareChannelCode.equals("04")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0010", property);
                } else if (shareChannelCode.equals("05")) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendStatistic(LoginUtil.getUid(), "1906", "0011", property);
                }
                property.putString("key2", String.valueOf(replayUid));
                ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                        .sendStatistic(LoginUtil.getUid(), "50403", "0003", property);
                ShareComponentConfig.reportShareSuccess(shareChannelCode, 2);
            }

            @Override
            public void onError(BasePlatform platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(BasePlatform platform, int action) {
            }
        };
        shareApi.showShare(getActivity(), request, shareCallback, actionListener);
        Property property = new Property();
        property.putString("0001", replayPid);
        property.putString("key2", String.valueOf(replayUid));
        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                .sendStatistic(LoginUtil.getUid(), "50403", "0002", property);
    }

    /**
     * identity is 2 when the current user owns the replay, otherwise 1
     */
    @CoreEvent(clientClass = IShareTextClient.class)
    public void onShareLanguagePersonalInfo(ShareLanguagePersonalInfo personalInfo) {
        if (personalInfo != null && personalInfo.contentType == 2) {
            // The identity is recomputed from the login at reply time, so it matches the owner
            // branch showShare took as long as the login has not changed.
            int identity = LoginUtil.getUid() == replayUid ? 2 : 1;
            shareConfigId = personalInfo.id;
            ShareInfo shareInfo = ShareInfoHelper.buildPersonalReplayShareInfo(identity, 2, getShareName(), replayTitle, personalInfo);
            if (shareInfo != null) {
                shareTitle = shareInfo.title;
                shareText = shareInfo.content;
            }
        } else {
            Logger2.info(this, "onShareLanguagePersonalInfo personalInfo is null");
        }
    }

    @CoreEvent(clientClass = ISongChooseClient.class)
    public void onHideReplayController() {
        //隐藏toolbar的分享和举报功能
        shareButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);
        //更新主播资料
        ICoreManagerBase.getCore(IProfileCore.class).refreshProfile(replayUid);
    }

    /* dp 转 px
     *
     */
    private int dpToPx(int dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer maths truncates the result. For example, 10 dp at 480 dpi gives 4800 / 160 = 30
        // px, and 1 dp at 240 dpi gives 240 / 160 = 1 px.
        return (metrics.densityDpi * dp) / 160;
    }

    /**
     * Any non-null profile for the host uid is taken as it is, without looking at isSucceeded or
     * coreError. Replies for other uids are ignored.
     */
    @CoreEvent(clientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo userInfo, boolean isSucceeded, CoreError coreError) {
        // A reply for the replay's host replaces hostUserInfo, and later shares read it.
        if (uid == replayUid && userInfo != null) {
            hostUserInfo = userInfo;
        }
    }

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onDeleteMobileLiveReplayHistories(int error) {
        if (deletePending) {
            deletePending = false;
            if (0 == error) {
                Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                // Other IMobileLiveClient listeners learn the deleted program id before the
                // activity is finished.
                ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onDeleteMobileLiveReplaySuccess", replayVideoFragment.getPlayerInfo().programId);
                getActivity().finish();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.replay_delete_failed_toast_text), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
