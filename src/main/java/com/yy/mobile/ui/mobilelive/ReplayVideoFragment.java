/*
 * Plays a host-supplied list of replay items in order inside a player component and reports
 * progress, size and switches to the mobile-live cores. onCreate picks the first item that has
 * both a video URL and a program ID. onActivityCreated builds the player with this fragment as its
 * state listener, and onState then drives everything else: the shared mPlayStatus, the resume
 * position, layout sizing, retries, and advancing mCurrentReplayIndex to the next item or leaving
 * the page. The lifecycle order matters. onPause records the status to restore, onStop destroys
 * the player and nulls it, onResume rebuilds it and calls play() if it was playing, and onDestroy
 * releases everything and re-enables the media core.
 */
package com.yy.mobile.ui.mobilelive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.player.PlayerStatus;
import com.yy.mobile.sdkwrapper.player.PlayerStateListener;
import com.yy.mobile.sdkwrapper.player.PlayerOptions;
import com.yy.mobile.sdkwrapper.player.ActivityPlayer;
import com.yy.mobile.sdkwrapper.player.PlayerCore;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSize;
import com.yy.mobile.ui.mobilelive.replay.ReplayLeaveInfo;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;
import com.garvato.core.mobilelive.IMobileLiveReplayCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a list of replay videos one after another. It uses a VR player on a GLSurfaceView when the
 * item playing as the player is made (at start or on a return from the background) is VR, and a
 * TextureView player otherwise. It sizes the video to the
 * orientation and retries failed or early-ended playback up to 3 times.
 */
public class ReplayVideoFragment extends Component implements PlayerStateListener {
    public static final String TAG = "ReplayVideoFragment";
    /**
     * Hidden in onCreateView. onState shows it only when a buffering update with a value from 1 to
     * 99 comes at least 2000 ms after the last zero-value update, and hides it on a value above 99
     * or on a pause.
     */
    private RelativeLayout loadingContainer;

    /**
     * These keys are used both for the newInstance arguments and for the saved instance state, so
     * onCreate can read either source the same way.
     */
    public static final String KEY_VIDEO_URL = "param_video_url";
    public static final String KEY_PROGAME_ID = "param_progame_id";
    public static final String KEY_IMG_URL = "param_img_url";

    //PlayStatus
    /**
     * 正在播放
     */
    public static final int STATUS_PLAYING = 1;
    /**
     * 暂停播放
     */
    public static final int STATUS_PAUSED = 2;
    /**
     * 停止播放
     */
    public static final int STATUS_STOPPED = 3;
    /**
     * 闲置
     */
    public static final int STATUS_IDLE = 4;

    private View mRootView;
    /**
     * Each map is one replay item. Keys read in this class include cid, sid, t_begin, flowflag,
     * ex_viewer, ex_record_viewer, true_uid, video_url, live_id, vr, vr_pids and title. Numeric
     * values go through Long.valueOf or Integer.valueOf, so a non-numeric value throws.
     */
    private List<Map<String, String>> mReplayUrlList = new ArrayList<Map<String, String>>();
    /**
     * Index of the item whose fields are loaded. It only moves forward, in the reached-end case of
     * onState, and it is reset to 0 when parsing the next item throws.
     */
    private int mCurrentReplayIndex;
    private RelativeLayout mVideoRoot;
    private RelativeLayout mVideoLayout;
    /**
     * Width divided by height, taken from the video-size event in onState. It stays 0 until that
     * event arrives.
     */
    private float mVideoRatio;
    private String mFilePath = "";
    /**
     * Position to seek to on the next playing event. It is written on pause, stop, early end and
     * time-changed events, and cleared to 0 once the seek has been issued.
     */
    private long mResumePosition;
    private String mProgamId;
    private long mChannelId;
    private long mSubChannelId;
    private long mBeginTime;
    private int mFlowFlag;
    /**
     * Sum of ex_viewer and ex_record_viewer when both keys are present. It stays -1 otherwise, and
     * -1 is also what the fallback switch report passes.
     */
    private long mExViewer = -1L;
    private long mTrueUid;
    private String mLoadingBackgroundImgUrl;
    /**
     * Holds one of the STATUS_ constants. play() branches on it, and onState and the lifecycle
     * methods rewrite it.
     */
    public int mPlayStatus = STATUS_STOPPED;
    private int mDefaultPlayStatus = STATUS_STOPPED;
    /**
     * Starts as PLAYING, so the first onResume calls play() and starts the first item.
     */
    private int mLastPlayStatus = STATUS_PLAYING;
    /**
     * Null on a first creation. It is handed to the TextureView player factory in initPlayer.
     */
    private Bundle mBundle;
    /**
     * Counts retries after an error or an early end. Retries stop once it reaches 3, and it goes
     * back to 0 when a retry is refused or when onResume calls play().
     */
    protected int mTryPlay = 0;
    private LinearLayout mVideoTextureView;
    private TapeDataInfo2 playerInfo;
    /**
     * Set per item by applyReplayItem. The choice of player kind is made from it only when
     * initPlayer runs.
     */
    private Boolean isVRPlay = false;
    private ReplayTouchPlayerRelativeLayout mReplayRoot;

    /**
     * Set only if the host context implements ReplayCallback, and cleared in onDetach. Every use
     * checks it for null.
     */
    private ReplayCallback callback;

    private ViewStub vrTipsStub;
    private FrameLayout vrTips;
    private static final int VR_TIPS_DELAY_MS = 5000;
    /**
     * Created only when a VR item is applied. While it is null, the tips are never scheduled to
     * hide automatically.
     */
    private Runnable hideVrTipsRunnable;
    /**
     * Makes the VR drag tips appear at most once for the life of this fragment instance.
     */
    private boolean hasShownVrTips = false;

    //播放器
    private PlayerCore mVideoPlayer;
    // 记录加载开始时间
    private long mLoadingStartTime;

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList. Otherwise the cast throws
     * before any argument is stored.
     */
    public static ReplayVideoFragment newInstance(List<Map<String, String>> mReplayUrlList, String loadingBackgroundImgUrl, String programId) {
        ReplayVideoFragment fragment = new ReplayVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_VIDEO_URL, (ArrayList) mReplayUrlList);
        bundle.putString(KEY_IMG_URL, loadingBackgroundImgUrl);
        bundle.putString(KEY_PROGAME_ID, programId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement ReplayCallback still work; they just get no click, VR mode
        // or VR blocked callbacks.
        if (context instanceof ReplayCallback) {
            callback = (ReplayCallback) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that delayed runnables, such as the VR block check, find null and skip the
        // host.
        callback = null;
        super.onDetach();
    }

    /**
     * Loads the item list from the arguments on a first creation, or from the saved state after
     * recreation. It then scans the items from index 0 and copies each one's fields, stopping at
     * the first item with a non-empty video URL and program ID. If no item qualifies, the fields
     * and mCurrentReplayIndex hold whatever the last item gave.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mReplayUrlList = (List) getArguments().getParcelableArrayList(KEY_VIDEO_URL);
            mProgamId = getArguments().getString(KEY_PROGAME_ID);
            mLoadingBackgroundImgUrl = getArguments().getString(KEY_IMG_URL);
        } else {
            mReplayUrlList = (List) savedInstanceState.getParcelableArrayList(KEY_VIDEO_URL);
            mProgamId = savedInstanceState.getString(KEY_PROGAME_ID);
            mLoadingBackgroundImgUrl = savedInstanceState.getString(KEY_IMG_URL);
        }

        // Kept for initPlayer, which passes it to the TextureView player factory.
        mBundle = savedInstanceState;

        CoreFactory.getCore(IMobileLiveCore.class).resetReplayInfo();
        Logger2.info(this, "onCreate video url mReplayUrlList=" + mReplayUrlList + " progameID=" + mProgamId + " mLoadingBackgroundImgUrl" + mLoadingBackgroundImgUrl);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mReplayUrlList != null && mReplayUrlList.size() > 0) {
            try {
                for (int i = 0; i < mReplayUrlList.size(); i++) {
                    mCurrentReplayIndex = i;
                    Map<String, String> resultInfo = mReplayUrlList.get(i);
                    // Each key overwrites its field only when present, so an item that lacks a key
                    // keeps the value left by an earlier item in the scan.
                    if (resultInfo.containsKey("cid")) {
                        mChannelId = Long.valueOf(resultInfo.get("cid")).longValue();
                    }
                    if (resultInfo.containsKey("sid")) {
                        mSubChannelId = Long.valueOf(resultInfo.get("sid")).longValue();
                    }
                    if (resultInfo.containsKey("t_begin")) {
                        mBeginTime = Long.valueOf(resultInfo.get("t_begin")).longValue();
                    }
                    if (resultInfo.containsKey("flowflag")) {
                        mFlowFlag = Integer.valueOf(resultInfo.get("flowflag")).intValue();
                    }
                    // Both keys must be present. For example, ex_viewer "10" and ex_record_viewer
                    // "5" give mExViewer = 15.
                    if (resultInfo.containsKey("ex_viewer") && resultInfo.containsKey("ex_record_viewer")) {
                        mExViewer = Long.valueOf(resultInfo.get("ex_viewer")) + Long.valueOf(resultInfo.get("ex_record_viewer"));
                    }

                    if (resultInfo.containsKey("true_uid")) {
                        mTrueUid = Long.valueOf(resultInfo.get("true_uid"));
                    }

                    // Set before applyReplayItem, because a VR item with a 1200 kps entry replaces
                    // this URL there.
                    mFilePath = resultInfo.get("video_url");

                    // A live_id in the item overrides the program ID from the arguments; without
                    // one, the argument value stays.
                    if (resultInfo.get("live_id") != null) {
                        mProgamId = resultInfo.get("live_id");
                    }
                    // onAttach has already run, so a host callback sees the VR mode of each item
                    // scanned. mReplayRoot is still null here, so the click listener setup inside
                    // does nothing until onCreateView repeats it.
                    applyReplayItem(resultInfo);

                    Logger2.info(this, "onCreate video size=" + mReplayUrlList.size() + " url mFilePath=" + mFilePath + " progameID=" + mProgamId + " isVRPlay=" + isVRPlay);
                    // Both the URL and the program ID are needed to play; otherwise the scan moves
                    // on to the next item.
                    if (mFilePath != null && mFilePath.length() > 0 && mProgamId != null && mProgamId.length() > 0) {
                        break;
                    }
                }
            } catch (Exception e) {
                Logger2.error(this, e);
                // Any parse failure ends the activity after 800 ms instead of leaving a fragment
                // with no usable source.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 800);
            }
        } else {
            Logger2.warn(this, "onCreate mReplayUrlList= nulll end");
            // With no items at all, the activity is also finished after 800 ms.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            }, 800);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_replay_video, container, false);
        mVideoTextureView = (LinearLayout) mRootView.findViewById(R.id.video_textureView);
        mVideoRoot = (RelativeLayout) mRootView.findViewById(R.id.video_root);
        mVideoLayout = (RelativeLayout) mRootView.findViewById(R.id.video_layout);
        mReplayRoot = (ReplayTouchPlayerRelativeLayout) mRootView.findViewById(R.id.replay_video_root);
        // This id comes from a different R class than the other views in this layout.
        loadingContainer = (RelativeLayout) mRootView.findViewById(com.garvato.liveapi.R.id.loading_container);
        // Starts hidden. Only buffering progress in onState shows it.
        loadingContainer.setVisibility(View.GONE);

        // Inflated lazily, and only once, by showVrDragTips.
        vrTipsStub = (ViewStub) mRootView.findViewById(R.id.vs_vr_360_tips);
        // Repeats the VR click listener setup, because applyReplayItem ran in onCreate before
        // mReplayRoot existed.
        if (isVRPlay) {
            setupClickListener();
        }

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current program ID, which may belong to an item the player has advanced to.
        // The restored onCreate still rescans the list from index 0.
        outState.putParcelableArrayList(KEY_VIDEO_URL, (ArrayList) mReplayUrlList);
        outState.putString(KEY_PROGAME_ID, mProgamId);
        outState.putString(KEY_IMG_URL, mLoadingBackgroundImgUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate has set isVRPlay and after onCreateView has found mVideoTextureView;
        // the player needs both.
        initPlayer();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.info("ReplayVideoFragment", "onConfigurationChanged:" + newConfig.orientation);
        // Posted so that the sizing runs after the view has handled the new configuration, and
        // skipped if the activity is no longer valid by then.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                if (!checkActivityValid()) {
                    return;
                }
                updateVideoSize(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        });
    }

    /**
     * Applies an item's VR settings. A null or empty map returns at once and leaves isVRPlay
     * unchanged. Only the exact value "1" for vr turns VR on. For VR items, vr_pids can swap
     * mFilePath for the 1200 kps URL, and the host is told the new mode each time the method runs.
     */
    private void applyReplayItem(Map<String, String> resultInfo) {
        if (resultInfo == null || resultInfo.isEmpty()) return;
        if (resultInfo.get("vr") != null && resultInfo.get("vr").equals("1")) {
            isVRPlay = true;
            hideVrTipsRunnable = new Runnable() {
                @Override
                public void run() {
                    hideVrDragTips();
                }
            };
        } else {
            isVRPlay = false;
        }

        if (isVRPlay && resultInfo.containsKey("vr_pids")) {
            String vr_pids = resultInfo.get("vr_pids");
            String url1200 = find1200KpsUrl(vr_pids);
            // If no 1200 kps entry is found, mFilePath keeps the URL set by the caller.
            if (!StringUtil.isEmpty(url1200)) {
                mFilePath = url1200;
            }
        }

        if (isVRPlay) {
            setupClickListener();
        }

        if (callback != null) {
            callback.onVrModeChanged(isVRPlay);
        }
    }

    /**
     * Does nothing while mReplayRoot is null. Clicks are passed to the host only while the VR tips
     * are not showing, so a tap that hides the tips is not also seen as a player click.
     */
    private void setupClickListener() {
        if (mReplayRoot != null) {
            mReplayRoot.setClickListener(new ReplayTouchPlayerRelativeLayout.ReplayTouchListener() {
                @Override
                public void onClick() {
                    if (callback != null && !isVrTipsVisible()) {
                        callback.onPlayerClick();
                    }
                }
            });
        }
    }

    /**
     * Parses vr_pids as a JSON array and returns the url of the first object whose kps is 1200.
     * For example, [{"kps":800,"url":"a"},{"kps":1200,"url":"b"}] gives "b". Empty input, no
     * match, or any parse error gives an empty string, and an error stops the scan at the bad
     * entry.
     */
    private String find1200KpsUrl(String vr_pids) {
        String returnUrl = "";
        if (StringUtil.isEmpty(vr_pids)) {
            Logger2.info(TAG, "get1200KpsVideoPlayUrl jsonArray is empty");
        } else {
            try {
                JSONArray array = new JSONArray(vr_pids);
                int length = array.length();
                Logger2.info(TAG, "get1200KpsVideoPlayUrl array.length():%d", length);
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    int kps = object.getInt("kps");
                    Logger2.info(TAG, "get1200KpsVideoPlayUrl i:%d, kps:%d", i, kps);
                    if (kps == 1200) {
                        returnUrl = object.getString("url");
                        break;
                    }
                }
            } catch (Exception e) {
                Logger2.info(TAG, "get1200KpsVideoPlayUrl exception, jsonArray:%s, exception:%s", vr_pids, e.toString());
            }
            Logger2.info(TAG, "get1200KpsVideoPlayUrl ret:%s", returnUrl);
        }
        return returnUrl;
    }

    /**
     * 更新显示尺寸
     */
    private void updateVideoSize(boolean isLandScape) {
        // Computes the video view size from mVideoRatio and the current display, applies it
        // through fixVideoLayout, sets the background and notifies replay clients. It expects
        // mVideoPlayer to be set, and it re-applies the audio flags and hardware decoding on every
        // call.
        MediaVideoViewSize sizeMediaVideoViewSize = new MediaVideoViewSize();
        mVideoPlayer.setAudioFlags(false, false);
        mVideoPlayer.setHardwareDecode(true);
        // A VR player is bound to the activity again on each resize, but only while the activity
        // is not finishing or destroyed.
        if (isVRPlay && mVideoPlayer instanceof ActivityPlayer) {
            if (isActivityValid(getActivity())) {
                ((ActivityPlayer) mVideoPlayer).bindActivity(getActivity());
            }
        }
        if (isLandScape) {
            // 横屏
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            float videoViewSizeRatio = (float) screenWidth / (float) screenHeight;
            // In landscape, the side that limits the fit decides the size. On a 1920x1080 screen
            // (ratio 1.78), a 4:3 video (1.33) gets height 1080 and width 1440, while a 2.0 video
            // gets width 1920 and height 960.
            if (mVideoRatio < videoViewSizeRatio) {
                Logger2.info(TAG, "height is the screen height");
                sizeMediaVideoViewSize.videoHeight = metrics.heightPixels;
                sizeMediaVideoViewSize.screenWidth = (int) (metrics.heightPixels * mVideoRatio);
            } else {
                Logger2.info(TAG, "width is the screen height");
                sizeMediaVideoViewSize.screenWidth = metrics.widthPixels;
                sizeMediaVideoViewSize.videoHeight = (int) (metrics.widthPixels / mVideoRatio);
            }
            fixVideoLayout(sizeMediaVideoViewSize, false);
            // Landscape turns full screen on; the portrait branch clears it again.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // 竖屏
            sizeMediaVideoViewSize.screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            // In portrait the width is the screen width. For example, 1080 pixels wide with a 16:9
            // video gives a height of 607.
            sizeMediaVideoViewSize.videoHeight = (int) (sizeMediaVideoViewSize.screenWidth / mVideoRatio);

            // A video at least as wide as it is tall is placed near the top with a margin. A
            // taller video fills the whole screen, is centered, and the player is muted.
            if (mVideoRatio >= 1) {
                fixVideoLayout(sizeMediaVideoViewSize, true);
            } else {
                sizeMediaVideoViewSize.videoHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
                sizeMediaVideoViewSize.screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
                fixVideoLayout(sizeMediaVideoViewSize, false);
                mVideoPlayer.setMute(true);
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        updateBackground();
        // Clients registered for IMobileLiveReplayClient receive the size just computed.
        ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "onReplayVideoSize", sizeMediaVideoViewSize);
    }

    private boolean isActivityValid(Activity activity) {
        // isDestroyed exists only from API 17, so older devices check only isFinishing.
        return activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /**
     * TargetApi(17) covers View.generateViewId. Builds a player on a new surface added to
     * mVideoTextureView: a GLSurfaceView activity player for VR, or a TextureView player given the
     * saved state otherwise. The player reports to onState, and its status is reset to STOPPED so
     * that the next play() sets the data source.
     */
    @TargetApi(17)
    private void initPlayer() {
        if (isVRPlay) {
            GLSurfaceView glSurfaceView = new GLSurfaceView(getActivity());
            glSurfaceView.setId(View.generateViewId());
            mVideoTextureView.addView(glSurfaceView);
            PlayerOptions options = new PlayerOptions();
            options.type = 3;
            mVideoPlayer = PlayerCore.Factory.createActivityPlayer(getActivity(), options, glSurfaceView);
        } else {
            TextureView textureView = new TextureView(getActivity());
            mVideoTextureView.addView(textureView);
            mVideoPlayer = PlayerCore.Factory.createWithTextureView(getActivity(), mBundle, textureView);
        }

        mVideoPlayer.addHeader(AppConfig.getInstance().getRootDir().getAbsolutePath() + File.separator + "/sdklog", "playercore.txt");
        mVideoPlayer.reportEvent(1, LoginUtil.getUid(),
                "10002", 0, DateUtil.getVersionName(getActivity()));
        mVideoPlayer.setBackground(true);
        mVideoPlayer.setStateListener(this);
        // STOPPED makes play() take its setDataSource branch the first time after each rebuild.
        mPlayStatus = STATUS_STOPPED;

        mVideoPlayer.setMute(false);
        // Only on the three device models listed is prepare() called before auto-play is turned
        // on.
        if (Build.MODEL.equals("GN3003") || Build.MODEL.equals("MX5") || Build.MODEL.equals("vivo X6D")) {
            mVideoPlayer.prepare();
        }
        // With auto-play on, play() and the next-item path only set the data source.
        mVideoPlayer.setAutoPlay(true);
    }

    /**
     * Stops the player and marks the status STOPPED, saving getDuration() as the resume position
     * when it is positive. Any Throwable is logged and not thrown on.
     */
    private void stopAndSaveTime() {
        if (mVideoPlayer != null) {
            try {
                if (mVideoPlayer.getDuration() > 0) {
                    mResumePosition = mVideoPlayer.getDuration();
                }
                Logger2.info(this, "onStop stop video:" + mResumePosition);
                mVideoPlayer.stop();
                mPlayStatus = STATUS_STOPPED;
            } catch (Throwable e) {
                Logger2.error(this, e);
            }
        }
    }

    /**
     * 播放视频
     */
    public void play() {
        // Acts on mPlayStatus. PLAYING calls resume() and records PAUSED. STOPPED sets the data
        // source, unless the player reports it is already playing, and records PLAYING. PAUSED
        // calls pause() and records PLAYING. After the first call, the stored status alternates
        // between PLAYING and PAUSED, and IDLE does nothing.
        Logger2.info(TAG, "play mPlayStatus=" + mPlayStatus);
        try {
            if (mPlayStatus == STATUS_PLAYING) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.resume();
                    mPlayStatus = STATUS_PAUSED;
                }
            } else if (mPlayStatus == STATUS_STOPPED) {
                if (mVideoPlayer != null && !mVideoPlayer.isPlaying()) {
                    mVideoPlayer.setDataSource(mFilePath);
                    mPlayStatus = STATUS_PLAYING;
                }
            } else if (mPlayStatus == STATUS_PAUSED) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.pause();
                    mPlayStatus = STATUS_PLAYING;
                }
            }
        } catch (Throwable e) {
            Logger2.error(TAG, e);
        }
    }

    @Override
    public void onState(PlayerStatus status) {
        switch (status.code) {
            case 5: // buffering
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "MSG_PLAY_BUFFERING:" + status.position);
                }
                // A value of 0 records when loading began. Values from 1 to 99 mark the replay as
                // not playing and show the loading view once at least 2000 ms have passed since
                // then. For example, 0 at t=0 and then 40 at t=2500 shows it, and a later 100
                // hides it.
                if (status.position == 0) {
                    //视频起始加载时间
                    mLoadingStartTime = System.currentTimeMillis();
                } else if (status.position > 99) {
                    loadingContainer.setVisibility(View.GONE);
                } else {
                    CoreFactory.getCore(IMobileLiveCore.class).setReplayPlaying(false);
                    if (System.currentTimeMillis() - mLoadingStartTime >= 2000) {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1: // playing
                getActivity().findViewById(R.id.rl_load_live_stream).setVisibility(View.GONE);
                // The current position is divided by 1000 before it goes to the core.
                CoreFactory.getCore(IMobileLiveCore.class).onReplayTimeChanged(mVideoPlayer.getCurrentPosition() / 1000);
                // A one-time seek: the saved position is used once and then cleared, so later
                // playing events do not seek again.
                if (mResumePosition > 0) {
                    mVideoPlayer.seekTo(mResumePosition);
                    Logger2.info(this, "YYPlayer setTime  time=%d ", mResumePosition);
                    mResumePosition = 0;
                }
                Logger2.info(TAG, "MSG_PLAYING mTotalTime:" + mVideoPlayer.getCurrentPosition());
                // play() and the next-item path record PLAYING before setting the data source, so
                // a normal start is not stopped here. A playing event that arrives while the
                // status is STOPPED stops the player again.
                if (mPlayStatus == STATUS_STOPPED) {
                    stopAndSaveTime();
                }
                CoreFactory.getCore(IMobileLiveCore.class).setReplayPlaying(true);
                ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "onReplayPlaying", (int)mVideoPlayer.getCurrentPosition());
                break;
            case 2: // stopped
                // A stop event leaves PLAYING unchanged and turns any other status into STOPPED.
                if (mPlayStatus != STATUS_PLAYING) {
                    mPlayStatus = STATUS_STOPPED;
                }
                Logger2.info(TAG, "play stopped" + status.position + " param2=" + status.duration);
                CoreFactory.getCore(IMobileLiveCore.class).setReplayPlaying(false);
                break;
            case 4: // paused
                mPlayStatus = STATUS_PAUSED;
                CoreFactory.getCore(IMobileLiveCore.class).setReplayPlaying(false);
                ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "onReplayPause");
                loadingContainer.setVisibility(View.GONE);
                break;
            case 7: // error
                Logger2.info(TAG, "play error:param1=" + status.position + " param2=" + status.duration);
                // Marked STOPPED first so that play() takes its setDataSource branch.
                mPlayStatus = STATUS_STOPPED;
                // Up to 3 retries while checkNetToast() returns true. The count only resets in
                // onResume or when a retry is refused, so retries add up across errors; once
                // refused, the activity is finished.
                if (checkNetToast() && mTryPlay < 3) {
                    mTryPlay++;
                    play();
                    Logger2.info(TAG, "play error retry to play mTryPlay=" + mTryPlay);
                } else {
                    mTryPlay = 0;
                    Toast.makeText(getActivity().getApplicationContext(), "视频播放异常!", Toast.LENGTH_LONG).show();
                    Logger2.info(TAG, "play error:finish activity");
                    getActivity().finish();
                }
                CoreFactory.getCore(IMobileLiveCore.class).setReplayPlaying(false);
                break;
            case 6: // reached end
                // The tolerance grows with the length: 10000 ms above one minute, 5000 ms above
                // ten seconds, and 500 ms otherwise.
                int milliSeconds = getEndDelay(status.duration);
                Logger2.info(TAG, "play reach end, current play time:" + status.position + " video total time=" + status.duration + " endTime=" + milliSeconds);
                // If too much time is left, the end is treated as early and retried like an error.
                // With a duration of 120000 and a position of 100000, 20000 >= 10000 retries. At
                // 115000, 5000 < 10000 counts as a normal end. A null player also takes the
                // normal-end path.
                if (mVideoPlayer != null && (status.duration - status.position >= milliSeconds)) {
                    // The resume position is getDuration() when positive; otherwise it is the
                    // position reported with the event.
                    if (mVideoPlayer.getDuration() > 0) {
                        mResumePosition = mVideoPlayer.getDuration();
                    } else {
                        mResumePosition = status.position;
                    }
                    mPlayStatus = STATUS_STOPPED;
                    if (checkNetToast() && mTryPlay < 3) {
                        mTryPlay++;
                        play();
                        Logger2.info(TAG, "play reach end retry to play mTryPlay=" + mTryPlay);
                    } else {
                        mTryPlay = 0;
                        Toast.makeText(getActivity().getApplicationContext(), "视频播放异常！！", Toast.LENGTH_LONG).show();
                        Logger2.info(TAG, "play reach end Error: finish activity");
                        getActivity().finish();
                    }
                } else {
                    // Normal end: notifies clients, moves to the next item, loads its fields and
                    // reports the switch to the replay core. Then it either starts the next item
                    // or leaves the page.
                    mResumePosition = 0;
                    mPlayStatus = STATUS_STOPPED;
                    boolean hasNext = false;
                    ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "onReplayNormalEnd");
                    // 下个视频播放
                    try {
                        mCurrentReplayIndex++;
                        if (mCurrentReplayIndex < mReplayUrlList.size()) {
                            hasNext = true;
                            mProgamId = mReplayUrlList.get(mCurrentReplayIndex).get("live_id");
                            mFilePath = mReplayUrlList.get(mCurrentReplayIndex).get("video_url");
                            // isVRPlay follows the new item, but the player kind built by
                            // initPlayer stays the same until onStop and onResume rebuild it.
                            applyReplayItem(mReplayUrlList.get(mCurrentReplayIndex));
                            // Channel fields are refreshed only when cid, sid and t_begin are all
                            // present. Otherwise the switch is reported with zeros and -1, and the
                            // earlier item's fields stay in place.
                            if (mReplayUrlList.get(mCurrentReplayIndex).containsKey("cid")
                                    && mReplayUrlList.get(mCurrentReplayIndex).containsKey("sid")
                                    && mReplayUrlList.get(mCurrentReplayIndex).containsKey("t_begin")) {
                                mChannelId = Long.valueOf(mReplayUrlList.get(mCurrentReplayIndex).get("cid")).longValue();
                                mSubChannelId = Long.valueOf(mReplayUrlList.get(mCurrentReplayIndex).get("sid")).longValue();
                                // true_uid, flowflag and the viewer sum are optional. When absent,
                                // they keep the previous item's values.
                                if (mReplayUrlList.get(mCurrentReplayIndex).containsKey("true_uid")) {
                                    mTrueUid = Long.valueOf(mReplayUrlList.get(mCurrentReplayIndex).get("true_uid")).longValue();
                                }
                                mBeginTime = Long.valueOf(mReplayUrlList.get(mCurrentReplayIndex).get("t_begin")).longValue();

                                if (mReplayUrlList.get(mCurrentReplayIndex).containsKey("flowflag")) {
                                    mFlowFlag = Integer.valueOf(mReplayUrlList.get(mCurrentReplayIndex).get("flowflag")).intValue();
                                }
                                if (mReplayUrlList.get(mCurrentReplayIndex).containsKey("ex_viewer") && mReplayUrlList.get(mCurrentReplayIndex).containsKey("ex_record_viewer")) {
                                    mExViewer = Long.valueOf(mReplayUrlList.get(mCurrentReplayIndex).get("ex_viewer")) + Long.valueOf(mReplayUrlList.get(mCurrentReplayIndex).get("ex_record_viewer"));
                                }

                                ICoreManagerBase.getCore(IMobileLiveReplayCore.class).reportReplaySwitch(mProgamId, mChannelId, mSubChannelId, mBeginTime, mFlowFlag, mExViewer);
                            } else {
                                ICoreManagerBase.getCore(IMobileLiveReplayCore.class).reportReplaySwitch(mProgamId, 0L, 0L, 0L, 0, -1L);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error(this, e);
                        // A parse failure sets the index back to 0 and drops the next item, so the
                        // code below takes the leave path.
                        mCurrentReplayIndex = 0;
                        hasNext = false;
                    }
                    Logger2.info(this, "next play mCurrentReplayIndex=" + mCurrentReplayIndex + " mFilePath="
                            + mFilePath + " mProgamId=" + mProgamId);
                    if (hasNext && mFilePath != null && mFilePath.length() > 0
                            && mProgamId != null && mProgamId.length() > 0) {
                        // The status is set to PLAYING right after stop(), so the playing event
                        // for the new source is not stopped by the STOPPED check.
                        mVideoPlayer.stop();
                        mPlayStatus = STATUS_PLAYING;
                        CoreFactory.getCore(IMobileLiveCore.class).setReplayProgramId(mProgamId);

                        try {
                            CoreFactory.getCore(IMobileLiveCore.class).resetReplayInfo();
                            mResumePosition = 0;
                        } catch (Throwable e) {
                            Logger2.error(this, e);
                        }
                        mVideoPlayer.setDataSource(mFilePath);
                    } else if (getActivity().getIntent().hasExtra("data_replay_uid")) {
                        LiveNavigationUtils.toReplayLeave(getContext(),
                                new ReplayLeaveInfo().setmAnchorUid(
                                        getActivity().getIntent().getLongExtra("data_replay_uid", 0L))
                                        .setmProgamId(mProgamId).setmPlayUrl(mFilePath)
                                        .setmMobileLiveTitle(ICoreManagerBase.getCore(IMobileLiveCore.class).
                                                getMobileLiveInfo().title)
                                        .setmReplayTypeFrom(0)
                                        .setmBgImgUrl(mLoadingBackgroundImgUrl)
                        );
                        getActivity().finish();
                    }
                }
                CoreFactory.getCore(IMobileLiveCore.class).setReplayPlaying(false);
                break;
            case 3: // time changed
                // Each time update becomes the resume position used after a pause or a rebuild.
                mResumePosition = status.position;
                ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "onReplayTimeChanged", mProgamId, (int)mVideoPlayer.getDuration(), status.duration);
                break;
            case 9: // video size
                // The two values are width and height. For example, 1280 and 720 give a ratio of
                // 1.78, which updateVideoSize then uses.
                mVideoRatio = (float) status.position / (float) status.duration;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "MSG_PLAY_VIDEO_SIZE " + status.position + "x" + status.duration + ", ratio:" + mVideoRatio);
                }
                updateVideoSize(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

                // Posted, so the tips stub is inflated after this callback returns.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showVrDragTips();
                    }
                });
                checkVrBlackList();
                break;
        }
    }

    /**
     * Stored and applied as a seek on the next playing event.
     */
    public void setResumePosition(long currentTime) {
        mResumePosition = currentTime;
    }

    /**
     * Returns false whenever the activity is not valid, whatever the orientation.
     */
    public boolean isLandscape() {
        return checkActivityValid()
                && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Applies the computed size to mVideoRoot. In portrait, centering is removed (API 17+ only)
     * and an 80 dp top margin is added. Otherwise the margins are cleared and the view is
     * centered. mVideoRoot must have RelativeLayout params for the cast to hold.
     */
    private void fixVideoLayout(MediaVideoViewSize full, boolean portrait) {
        if (checkActivityValid()) {
            if (mVideoRoot != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoRoot.getLayoutParams();
                lp.width = full.screenWidth;
                lp.height = full.videoHeight;
                if (portrait) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    lp.setMargins(0, DensityUtil.dip2px(getActivity(), 80.0F), 0, 0);
                } else {
                    lp.setMargins(0, 0, 0, 0);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                mVideoRoot.setLayoutParams(lp);
                mVideoRoot.requestLayout();
            }
            Logger2.info(TAG, "fixedVideoLayout isLandScape = " + isLandscape() + " screenWidth = " + full.screenWidth
                    + " videoHeight = " + full.videoHeight);
        } else {
            Logger2.info(TAG, "fixedVideoLayout is not checkActivityValid");
        }
    }

    /**
     * Chooses the background drawable from the orientation the activity now reports. Errors are
     * logged and not thrown on.
     */
    private void updateBackground() {
        if (checkActivityValid()) {
            try {
                if (isLandscape()) {
                    mReplayRoot.setBackgroundResource(R.drawable.mediavideo_basic_bg_horizontal);
                } else {
                    mReplayRoot.setBackgroundResource(R.drawable.mediavideo_basic_bg_vertical);
                }
            } catch (Throwable e) {
                Logger2.error(TAG, e);
            }
        }
    }

    /**
     * Fills and returns the same TapeDataInfo2 object on every call, so callers share it. It
     * copies the channel ID into createTime, the sub-channel ID into startTime, the true UID into
     * duration, the begin time into endTime and the VR flag into isLoaded. The title comes only
     * from the first item; a missing title is logged and leaves the previous title in place.
     */
    public TapeDataInfo2 getPlayerInfo() {
        if (playerInfo==null){
            playerInfo = new TapeDataInfo2();
        }
        playerInfo.programId = mProgamId;
        playerInfo.loadingBgImgUrl = mLoadingBackgroundImgUrl;
        playerInfo.videoPlayer = mVideoPlayer;
        playerInfo.createTime = mChannelId;
        playerInfo.startTime = mSubChannelId;
        playerInfo.duration = mTrueUid;
        playerInfo.endTime = mBeginTime;
        playerInfo.isLoaded =isVRPlay;
        if (mReplayUrlList != null && mReplayUrlList.size() > 0) {
            JSONObject obj = new JSONObject(mReplayUrlList.get(0));
            if (obj != null) {
                    try {
                        playerInfo.replayTitle = obj.getString("title");
                    } catch (JSONException e) {
                        Log.e(TAG, "Empty Catch on getVideoPlayerInfo", e);
                    }
            }
        }

        return playerInfo;
    }

    private void removeVrTipsCallback() {
        if (hideVrTipsRunnable != null) {
            getHandler().removeCallbacks(hideVrTipsRunnable);
        }
    }

    /**
     * Cancels any pending hide before posting a new one, so at most one hide of this runnable is
     * pending and it runs VR_TIPS_DELAY_MS after the latest call.
     */
    private void scheduleHideVrTips() {
        removeVrTipsCallback();
        if (hideVrTipsRunnable != null) {
            getHandler().postDelayed(hideVrTipsRunnable, VR_TIPS_DELAY_MS);
        }
    }

    /**
     * Stretches the inflated tips over their RelativeLayout parent.
     */
    private void matchVrTipsParent() {
        if (vrTips != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vrTips.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            vrTips.setLayoutParams(layoutParams);
        }
    }

    private void setVrTipsClickListener() {
        if (vrTips != null) {
            // A tap hides the tips at once and cancels the timed hide.
            vrTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideVrDragTips();
                    removeVrTipsCallback();
                }
            });
        }
    }

    private boolean isVrTipsVisible() {
        return vrTips != null && vrTips.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs on each video-size event but acts only for a VR item, and only the first time. A
     * ViewStub can be inflated only once, so vrTips is reused after that.
     */
    private void showVrDragTips() {
        Logger2.info(TAG, "showVRDragTips, isVRPlay:%b, mHasShownTips:%b", isVRPlay, hasShownVrTips);
        if (isVRPlay && !hasShownVrTips) {
            hasShownVrTips = true;
            if (vrTips == null) {
                vrTips = (FrameLayout) vrTipsStub.inflate();
            }
            setVrTipsClickListener();
            matchVrTipsParent();
            scheduleHideVrTips();
        }
    }

    private void hideVrDragTips() {
        Logger2.info(TAG, "hideVRDragTips, isActivityValid:%b, mVRDragTips!=null:%b", isActivityValid(getActivity()), vrTips != null);
        // Touches the view only while the activity is still usable.
        if (isActivityValid(getActivity()) && vrTips != null) {
            vrTips.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every video-size event. With the room filter on, each event posts another delayed
     * onVrBlocked call.
     */
    private void checkVrBlackList() {
        Logger2.info(TAG, "checkVrBlackList, isVRPlay:%b", isVRPlay);
        LiveFilterCore liveFilterCore = ICoreManagerBase.getCore(LiveFilterCore.class);
        // Applies only to VR items. The distortion blacklist (isGiftFiltered) rebinds the player to
        // the activity with flags. The VR replay blacklist (isRoomFiltered) asks the callback to
        // block VR after 2000 ms, if the activity is still valid then.
        if (isVRPlay && null != liveFilterCore) {
            if (liveFilterCore.isGiftFiltered()) {
                Logger2.info(TAG, "checkVrBlackList, isVrReplayVideoDistortionBlackList:true");
                if (mVideoPlayer instanceof ActivityPlayer) {
                    ((ActivityPlayer) mVideoPlayer).bindActivityWithFlags(getActivity(), 2);
                }
            }
            if (liveFilterCore.isRoomFiltered()) {
                Logger2.info(TAG, "checkVrBlackList, isVrReplayBlackList:true");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null && isActivityValid(getActivity())) {
                            callback.onVrBlocked();
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * The bounds are strict. A duration of exactly 60000 gets 5000, and exactly 10000 gets 500.
     */
    public int getEndDelay(long duration) {
        if (duration > 1*60*1000) {
            return 10000;
        }else if(duration > 10*1000){
            return 5000;
        }else {
            return 500;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info(this, "onPause");
        // Recorded so onResume knows whether to restart playback.
        mLastPlayStatus = mPlayStatus;
        if (mVideoPlayer != null) {
            try {
                if (mVideoPlayer.getDuration() > 0) {
                    mResumePosition = mVideoPlayer.getDuration();
                }
                Logger2.info(this, "onPause stop video:" + mResumePosition);
                // After this the status is PAUSED. If onResume follows without onStop, play()
                // takes the PAUSED branch, calls pause() and records PLAYING. After onStop, the
                // rebuilt player is STOPPED, so play() sets the data source instead.
                mVideoPlayer.resume();
                // A VR player gives up the activity context while paused, and onResume attaches it
                // again.
                if (isVRPlay && mVideoPlayer instanceof ActivityPlayer) {
                    ((ActivityPlayer) mVideoPlayer).detachContext(getActivity());
                }
                mPlayStatus = STATUS_PAUSED;
            } catch (Throwable e) {
                Logger2.error(this, e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info(this, "onResume");
        // The player destroyed in onStop is made again, on a new surface, before play() below.
        if (mVideoPlayer == null) {
            mVideoTextureView.removeAllViews();
            initPlayer();
        }
        if (isVRPlay && mVideoPlayer instanceof ActivityPlayer) {
            ((ActivityPlayer) mVideoPlayer).attachContext(getActivity());
        }
        // A replay start is reported on every resume, using the current item's fields.
        ICoreManagerBase.getCore(IMobileLiveReplayCore.class).reportReplayStart(mProgamId, mChannelId, mSubChannelId, mBeginTime, mFlowFlag, mExViewer);
        // Only playback that was PLAYING at onPause is restarted, and the retry count is reset
        // with it.
        if (mLastPlayStatus == STATUS_PLAYING) {
            play();
            mTryPlay = 0;
        }
        try {
            // The media core stays disabled while this fragment is resumed; onDestroy enables it
            // again.
            ICoreManagerBase.getMediaCore().setMediaEnabled(false);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onStop");
        }
        if (mVideoPlayer != null) {
            try {
                // The resume position is saved before the player is destroyed, so the rebuilt
                // player can seek to it.
                if (mVideoPlayer.getDuration() > 0) {
                    mResumePosition = mVideoPlayer.getDuration();
                }
                Logger2.info(this, "onPause stop video:" + mResumePosition);
                mVideoPlayer.stop();
                mVideoPlayer.destroy();
                if (isVRPlay && mVideoPlayer instanceof ActivityPlayer) {
                    ((ActivityPlayer) mVideoPlayer).releaseActivity();
                }
                // onResume makes the player again.
                mVideoPlayer = null;
                // If anything above throws, mVideoPlayer keeps its old reference and onResume does
                // not rebuild it.
                mPlayStatus = STATUS_STOPPED;
            } catch (Throwable e) {
                Logger2.error(this, e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending tips hide, reports the replay end, releases any player still present
        // and re-enables the media core. Each step that can fail is wrapped, so one failure does
        // not block the next.
        super.onDestroy();

        removeVrTipsCallback();

        ICoreManagerBase.getCore(IMobileLiveReplayCore.class).reportReplayEnd();
        try {
            if (mVideoPlayer != null) {
                Logger2.info(this, "onDestroy/releasePlayer..");
                mVideoPlayer.stop();
                mVideoPlayer.destroy();
                if (isVRPlay && mVideoPlayer instanceof ActivityPlayer) {
                    ((ActivityPlayer) mVideoPlayer).releaseActivity();
                }
                mVideoPlayer = null;
                mPlayStatus = STATUS_STOPPED;
            }
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
        try {
            ICoreManagerBase.getMediaCore().setMediaEnabled(true);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
    }

    /**
     * Implemented by the host context. onPlayerClick comes from taps on the replay root while the
     * VR tips are hidden. onVrModeChanged comes each time an item is applied. onVrBlocked comes
     * 2000 ms after a video-size event when the VR replay filter applies.
     */
    public interface ReplayCallback{
        void onPlayerClick();

        void onVrModeChanged(boolean isVrPlay);

        void onVrBlocked();
    }
}
