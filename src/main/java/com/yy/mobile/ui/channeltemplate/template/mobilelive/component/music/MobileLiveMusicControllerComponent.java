/*
 * Runs a draggable floating controller for background music during a mobile live broadcast, with
 * play/pause, close and reverb buttons and a lyric view. It registers itself as the
 * AudioPlayerManager listener and starts hidden. It appears when playback starts unless the user
 * closed it, and each start reapplies the saved voice, sound and tune settings from PrefUtil. The
 * userClosed flag ties together the close button, onPlayStarted and the core events that reset it.
 * Broadcast start and view teardown both release the shared player.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.sdkwrapper.yylive.media.AudioFilePlayerWrapper;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.ScreenUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.player.PlayItem;
import com.garvato.core.player.PlayerListener;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class MobileLiveMusicControllerComponent extends Component implements View.OnClickListener, LyricCallback, PlayerListener {
    private ImageView controlButton, closeButton, reverbButton;
    private DragParentLayout dragParent;
    private DragLayout dragLayout;
    private View controllerView;
    private LyricView lyricView;
    // 用户点了关闭按钮
    private boolean userClosed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this component as the player's listener; onYYConnectorLiveStop repeats this
        // after onYYConnectorLiveStart has released the player.
        AudioPlayerManager.getInstance().setListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        controllerView = inflater.inflate(R.layout.mobile_live_music_controller_component, null);
        dragParent = controllerView.findViewById(R.id.drag_parent);
        dragLayout = controllerView.findViewById(R.id.drag_layout);
        // The drag parent listens to drag changes of the inner layout, and onOrientationChanged
        // later asks it to reset that layout.
        dragLayout.setDragChangedListener(dragParent);
        lyricView = controllerView.findViewById(R.id.lyricView);
        controlButton = controllerView.findViewById(R.id.music_control_btn);
        controlButton.setOnClickListener(this);
        closeButton = controllerView.findViewById(R.id.music_close);
        closeButton.setOnClickListener(this);
        reverbButton = controllerView.findViewById(R.id.change_lyric_reverb);
        reverbButton.setOnClickListener(this);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Positions the draggable panel for the current orientation; rotations run the same method
        // again from onOrientationChanged.
        layoutForOrientation(isLandscape);
        return controllerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller starts hidden and is shown by showController when playback starts.
        hideSelf();
    }

    private void layoutForOrientation(boolean isLandscape) {
        // Landscape pins the panel to the top right, 75dp down, with width equal to the screen
        // height minus 16dp. Portrait places it 110dp from the top with 8dp side margins at full
        // width.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragLayout.getLayoutParams();
        Rect rect = new Rect();
        if (isLandscape) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = (int) DensityUtil.dip2px(8f, getContext());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = (int) DensityUtil.dip2px(75f, getContext());
            layoutParams.width = DensityUtil.getScreenHeight(getContext()) - (int) DensityUtil
                    .dip2px(16f, getContext());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = (int) DensityUtil.dip2px(110f, getContext());
            layoutParams.rightMargin = (int) DensityUtil.dip2px(8f, getContext());
            layoutParams.leftMargin = (int) DensityUtil.dip2px(8f, getContext());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Horizontally the drag range runs from the right margin to the screen width minus that
        // margin. Vertically it runs from 0 to the screen height less the status bar. For example,
        // an 8dp margin at density 3 on a 1080px-wide screen gives 24 to 1056.
        rect.left = layoutParams.rightMargin;
        rect.top = 0;
        rect.right = DensityUtil.getScreenWidth(getContext()) - layoutParams.rightMargin;
        rect.bottom = DensityUtil.getScreenHeight(getContext()) - ScreenUtils.getInstance()
                .getStatusBarHeight();
        dragLayout.setDragRange(rect);
    }

    /**
     * Not final, so the voice default used while the lianmai state is 2 can be reassigned at
     * runtime.
     */
    public static int liveVoiceProgress = 25;
    public static final int defaultVoiceProgress = 50;
    public static final String voiceSeekBarKey = "voice_seek_bar_progress";
    public static final String soundSeekBarKey = "sound_seek_bar_progress";
    public static final String tuneSeekBarKey = "tune_seek_bar_progress";
    public static final int defaultSoundProgress = 80;
    /**
     * The tune default of 5 maps to 0, since applyTuneProgress subtracts 5 before passing it to
     * the player.
     */
    public static final int defaultTuneProgress = 5;

    @Override
    public void onPlayStarted() {
        Logger2.info(this, "onLyricStart");
        // userClosed keeps a controller the user closed hidden across later play starts until
        // something resets the flag.
        if (!userClosed) {
            showController();
        }
        // 处理音量
        applyVoiceProgress();
        // Sound and tune are reapplied at every start as well, so saved settings take effect for
        // each track.
        applySoundProgress();
        applyTuneProgress();
        // Lyrics left from the previous track are cleared at each play start.
        lyricView.clearLyrics();
    }

    private void applyVoiceProgress() {
        // The voice default is 25 while the lianmai state equals 2 and 50 otherwise.
        boolean isChatting = ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiState() == 2;
        int defaultVolume = isChatting ? liveVoiceProgress : defaultVoiceProgress;
        AudioFilePlayerWrapper audioPlayer = AudioPlayerManager.getInstance().getAudioPlayer();
        if (audioPlayer != null) {
            final int playerVolume = PrefUtil.instance().getInt(voiceSeekBarKey, -1);
            // An unsaved value (-1) uses half the default: 25 normally, or 12 when the state is 2.
            // A saved value above the default is halved, so 70 against 50 becomes 35. Values at or
            // below the default pass unchanged, so 40 stays 40.
            int volume = playerVolume == -1 ? defaultVolume / 2 :
                    (playerVolume > defaultVolume ? playerVolume / 2 : playerVolume);
            audioPlayer.setVolume(volume);
        }
    }

    private void applySoundProgress() {
        // Unlike voice and tune, this is applied through the media core even when no audio player
        // exists.
        int volume = PrefUtil.instance().getInt(soundSeekBarKey, -1);
        // An unsaved value (-1) falls back to 80 before being handed to setVirtualMicVolume.
        volume = volume == -1 ? defaultSoundProgress : volume;
        ((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).setVirtualMicVolume(volume);

    }

    private void applyTuneProgress() {
        AudioFilePlayerWrapper audioPlayer = AudioPlayerManager.getInstance().getAudioPlayer();
        if (audioPlayer != null) {
            int tune = PrefUtil.instance().getInt(tuneSeekBarKey, -1);
            // Unsaved (-1) gives 5 - 5 = 0, a saved 8 gives 3, and a saved 2 gives -3, so the
            // stored value is offset by 5 into a signed tone value.
            tune = (tune == -1 ? defaultTuneProgress : tune) - 5;
            audioPlayer.setToneSelValue(tune);
        }
    }

    @Override
    public void onPlayStopped() {
    }

    @Override
    public void onItemChanged(PlayItem item) {
        // The next item's text is passed along with the current one, or an empty string when there
        // is no next item.
        PlayItem next = AudioPlayerManager.getInstance().getNextItem();
        String nextPath = next == null ? "" : next.getText();
        lyricView.setLyrics(item.getText(), nextPath);
    }

    @Override
    public void onSourceInvalid() {
        // An invalid source turns lyric display off and empties the view; onPlayComplete turns it
        // back on.
        lyricView.setHasLyric(false);
        lyricView.clearLyrics();
    }

    @Override
    public void onPlayComplete() {
        lyricView.setHasLyric(true);
    }

    private static final String tipsShownKey = "tips_shown_key";

    private void showTipsIfNeeded() {
        // The tip keeps appearing until the user taps it, which sets tipsShownKey in onClick.
        // Until then, each showController call on a hidden controller repeats the toast.
        if (!PrefUtil.instance().getBoolean(tipsShownKey, false)) {
            ViewStub stub = getActivity().findViewById(R.id.live_music_tips);
            // The stub is looked up in the activity, so the null check covers an activity layout
            // without it.
            if (stub != null) {
                View layout = stub.inflate();
                layout.findViewById(R.id.mobile_live_music_tips).setOnClickListener(this);
            }
            toast(R.string.string_play_music_headset_tips);
        }
    }

    @Override
    public void showController() {
        // Does nothing while already visible, so the tips, the userClosed reset and the button
        // refresh happen only on a change from hidden to shown.
        if (!isVisible()) {
            showTipsIfNeeded();
            if (getFragmentManager() != null) {
                show();
            }
            userClosed = false;
            updatePlayButton();
        }
    }

    @Override
    public boolean isControllerShowing() {
        return isVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared player is released whenever this view is torn down, so it is not kept past
        // the controller's view.
        AudioPlayerManager.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mobile_live_music_tips) {
            // 提示关了就不显示了
            v.setVisibility(View.GONE);
            PrefUtil.instance().putBoolean(tipsShownKey, true);
        } else if (v.getId() == R.id.change_lyric_reverb) {
            // Opens the reverb popup through this fragment's manager and records a statistic
            // event.
            MobileLiveReverbPopupComponent.newInstance().show(getFragmentManager(), "mobile_live_reverb_popup_component");
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51308", "0012");
        } else if (v.getId() == R.id.music_close) {
            // Setting userClosed before hiding stops onPlayStarted from reopening the controller
            // for the next track.
            userClosed = true;
            hideSelf();
        } else if (v.getId() == R.id.music_control_btn) {
            // Toggles on the player's current state and sends a different statistic event for
            // pause and for resume. The icon is not changed here; that is done in
            // updatePlayButton.
            if (AudioPlayerManager.getInstance().isPlaying()) {
                AudioPlayerManager.getInstance().pause();
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51308", "0010");
            } else {
                AudioPlayerManager.getInstance().resume();
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51308", "0011");
            }
        }
    }

    private void updatePlayButton() {
        // Returns early when called before onCreateView has bound the button.
        if (controlButton == null) {
            return;
        }
        if (AudioPlayerManager.getInstance().isPlaying()) {
            controlButton.setImageResource(R.drawable.ico_music_pause);
        } else {
            controlButton.setImageResource(R.drawable.ico_music_play);
        }
    }


    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onYYConnectorLiveStart() {
        // Starting a broadcast releases the player and hides the controller; onYYConnectorLiveStop
        // then re-registers the listener and clears userClosed.
        AudioPlayerManager.getInstance().release();
        hideSelf();
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onYYConnectorLiveStop() {
        AudioPlayerManager.getInstance().setListener(this);
        userClosed = false;
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        // The drag parent is reset before the new layout rules are applied, and it is null if the
        // view was never created.
        if (dragParent != null) {
            dragParent.resetDragLayout();
        }
        layoutForOrientation(isLandscape);
    }

    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onMusicStateChange() {
        updatePlayButton();
    }

    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onMusicComponentHide() {
        // Unlike the close button, this event clears userClosed while hiding, so the next play
        // start can show the controller again.
        if (isControllerShowing()) {
            userClosed = false;
            hideSelf();
        }
    }
}
