/*
 * Bottom-anchored popup where the user picks one of five reverb presets and adjusts three sliders:
 * music playback volume, mic volume and tune shift. onCreateView inflates a layout for the current
 * orientation, wires the preset TextViews and seek bars, and restores slider positions from
 * PrefUtil keys that onProgressChanged writes back. A preset click drives mediaCore and
 * updateReverbSelection, which restyles the buttons and sends a statistic event. Releasing a
 * slider sends a 0–10 bucket of its position. The ILianMaiClient event handlers switch the voice
 * bar's max between 50 and MobileLiveMusicControllerComponent.liveVoiceProgress while keeping its
 * relative position.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.sdkwrapper.yylive.media.AudioFilePlayerWrapper;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.widget.SimpleSeekBar;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class MobileLiveReverbPopupComponent extends PopupComponent
        implements View.OnClickListener, SimpleSeekBar.OnSimpleSeekBarChangeListener {
    public static final String TAG = "mobile_live_reverb_popup_component";

    public static MobileLiveReverbPopupComponent newInstance() {
        return new MobileLiveReverbPopupComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = inflater.inflate(R.layout.mobile_live_music_reverb_landscape, container, false);
        } else {
            rootView = inflater.inflate(R.layout.mobile_live_music_reverb, container, false);
        }
        initReverbButtons();
        initSeekBars();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate builds the dialog. mediaCore is fetched
        // here, before any view exists, because onClick and onProgressChanged call it without a
        // null check.
        this.setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        mediaCore = ICoreManagerBase.getCore(IMediaCore.class);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancels on an outside touch, drops the dim layer, and pins a full-width, content-height
        // window to the bottom of the screen.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    private void initReverbButtons() {
        // Every new view starts with mode 0 (the fashion button) highlighted, whatever mode the
        // engine is in. Because updateReverbSelection sends a statistic event, each view creation
        // also reports mode 0.
        reverbMode = 0;
        originalTextView = (TextView) rootView.findViewById(R.id.reverb_original);
        originalTextView.setOnClickListener(this);
        fashionTextView = (TextView) rootView.findViewById(R.id.reverb_fashion);
        fashionTextView.setOnClickListener(this);
        rAndBTextView = (TextView) rootView.findViewById(R.id.reverb_r_and_b);
        rAndBTextView.setOnClickListener(this);
        ktvTextView = (TextView) rootView.findViewById(R.id.reverb_ktv);
        ktvTextView.setOnClickListener(this);
        danceMusicTextView = (TextView) rootView.findViewById(R.id.reverb_dance_music);
        danceMusicTextView.setOnClickListener(this);
        updateReverbSelection(reverbMode);
    }

    private void initSeekBars() {
        voiceSeekBar = (SimpleSeekBar) rootView.findViewById(R.id.play_voice_adjust);
        voiceSeekBar.setOnSimpleSeekBarChangeListener(this);
        initVoiceSeekBar();
        soundSeekBar = (SimpleSeekBar) rootView.findViewById(R.id.people_sound_adjust);
        soundSeekBar.setOnSimpleSeekBarChangeListener(this);
        initSoundSeekBar();
        tuneSeekBar = (SimpleSeekBar) rootView.findViewById(R.id.music_tune_adjust);
        tuneSeekBar.setOnSimpleSeekBarChangeListener(this);
        initTuneSeekBar();

    }

    /**
     * Mode -1 means original, with reverb disabled; 0 to 3 match the setReverbExMode arguments
     * used in onClick. Exactly one button is styled as selected for those values, and any other
     * value leaves all five unselected.
     */
    private void updateReverbSelection(int reverbMode) {
        this.reverbMode = reverbMode;
        originalTextView.setBackgroundResource(getReverbBackground(this.reverbMode == -1));
        fashionTextView.setBackgroundResource(getReverbBackground(this.reverbMode == 0));
        rAndBTextView.setBackgroundResource(getReverbBackground(this.reverbMode == 1));
        danceMusicTextView.setBackgroundResource(getReverbBackground(this.reverbMode == 2));
        ktvTextView.setBackgroundResource(getReverbBackground(this.reverbMode == 3));

        originalTextView.setTextColor(getReverbTextColor(this.reverbMode == -1));
        fashionTextView.setTextColor(getReverbTextColor(this.reverbMode == 0));
        rAndBTextView.setTextColor(getReverbTextColor(this.reverbMode == 1));
        danceMusicTextView.setTextColor(getReverbTextColor(this.reverbMode == 2));
        ktvTextView.setTextColor(getReverbTextColor(this.reverbMode == 3));

        Property property = new Property();
        // key1 carries the mode as text, for example "-1" after a click on the original button.
        property.putString("key1", String.valueOf(this.reverbMode));
        ICoreManagerBase.getCore(com.garvato.core.statistic.IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(), "51308", "0013", property);
    }

    private int getReverbBackground(boolean isCurrent) {
        return isCurrent ? R.drawable.mobile_live_music_reverb_selected_bg : R.drawable.mobile_live_music_reverb_unselected_bg;
    }

    private int getReverbTextColor(boolean isCurrent) {
        // ARGB values: opaque white for the current preset, and white at 0xB3 alpha (179/255,
        // about 70%) for the others.
        return isCurrent ? 0xFFFFFFFF : 0xB3FFFFFF;
    }

    private void initVoiceSeekBar() {
        // The max is 50 unless getLianMaiStatus() returns 2, in which case the shared
        // liveVoiceProgress value is used.
        boolean isOnline = (ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiStatus() == 2);
        int max = 50;
        if (isOnline) {
            max = MobileLiveMusicControllerComponent.liveVoiceProgress;
        }
        final int progress = PrefUtil.instance().
                getInt("voice_seek_bar_progress", -1);

        voiceSeekBar.getSeekBar().setMax(max);
        int voiceProgress = progress;
        // With no saved value the bar starts at half the max, for example 25 of 50. A saved value
        // above the max is halved, so 80 with a max of 50 becomes 40.
        if (progress == -1) {
            voiceProgress = max/2;
        } else if (progress > max) {
            voiceProgress = progress/2;
        }
        voiceSeekBar.getSeekBar().setProgress(voiceProgress);
    }

    private void initSoundSeekBar() {
        final int progress = PrefUtil.instance().
                getInt("sound_seek_bar_progress", -1);
        // Any saved value, including 0, is restored. A missing one falls back to 80.
        if (progress >= 0) {
            soundSeekBar.getSeekBar().setProgress(progress);
        } else {
            soundSeekBar.getSeekBar().setProgress(80);
        }
    }

    private void initTuneSeekBar() {
        final int progress = PrefUtil.instance().
                getInt("tune_seek_bar_progress", -1);
        // A missing value falls back to 5, the no-shift position used in
        // onProgressChanged.
        if (progress >= 0) {
            tuneSeekBar.getSeekBar().setProgress(progress);
        } else {
            tuneSeekBar.getSeekBar().setProgress(5);
        }
    }

    @Override
    public void onClick(View v) {
        // Each preset button first enables reverb and then sets the mode with the same index that
        // updateReverbSelection highlights. The original button only disables reverb, so the last
        // mode set stays in the engine.
        if (v.getId() == R.id.reverb_original) {
            mediaCore.enableReverbEx(false);
            updateReverbSelection(-1);
        } else if (v.getId() == R.id.reverb_fashion) {
            mediaCore.enableReverbEx(true);
            mediaCore.setReverbExMode(0);
            updateReverbSelection(0);
        } else if (v.getId() == R.id.reverb_r_and_b) {
            mediaCore.enableReverbEx(true);
            mediaCore.setReverbExMode(1);
            updateReverbSelection(1);
        } else if (v.getId() == R.id.reverb_dance_music) {
            mediaCore.enableReverbEx(true);
            mediaCore.setReverbExMode(2);
            updateReverbSelection(2);
        } else if (v.getId() == R.id.reverb_ktv){
            mediaCore.enableReverbEx(true);
            mediaCore.setReverbExMode(3);
            updateReverbSelection(3);
        }
    }

    /**
     * Rescales the current position proportionally, using integer division: 25 of 50 moved to a
     * max of 100 gives 50, and 7 of 50 moved to 20 gives 140/50 = 2. The position is computed
     * before setMax, which may clamp the progress. The null check covers events that arrive before
     * onCreateView has run.
     */
    private void updateVoiceSeekBarMax(int newMax) {
        if (voiceSeekBar != null) {
            int currProgress = voiceSeekBar.getSeekBar().getProgress();
            int postion = currProgress*newMax/voiceSeekBar.getSeekBar().getMax();
            voiceSeekBar.getSeekBar().setMax(newMax);
            voiceSeekBar.getSeekBar().setProgress(postion);
        }
    }

    @CoreEvent(ILianMaiClient.class)
    public void onInviteeRespondLianMai(long inviter, long invitee, long topcid, long subcid, long type, String errcode) {
        Logger2.info(this, "onInviteeRespondLianMai inviter:" + inviter + ", invitee:" + invitee + ", topcid:" + topcid + ", subcid:" + subcid + ", type:" + type + ", errcode:" + errcode);
        // Only an event with type 0 for the current top and sub channel, where the logged-in user
        // is the inviter, raises the voice bar to liveVoiceProgress.
        if (0L == type && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topcid &&
                ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subcid &&
                inviter == LoginUtil.getUid()){
            updateVoiceSeekBarMax(MobileLiveMusicControllerComponent.liveVoiceProgress);
        }
    }

    @CoreEvent(ILianMaiClient.class)
    public void onCancelLianMai(long inviter, long invitee, long topcid, long subcid) {
        Logger2.info(this, "onCancelLianMai inviter:" + inviter + ", invitee:" + invitee + ", topcid:" + topcid + ", subcid:" + subcid);
        // A cancel for the current channel, where the logged-in user is the inviter, returns the
        // voice bar to the default max of 50.
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topcid &&
                ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subcid &&
                inviter == LoginUtil.getUid()){
            updateVoiceSeekBarMax(50);
        }
    }

    @CoreEvent(ILianMaiClient.class)
    public void onServerRespond(int type, long inviter, long invitee, long topcid, long subcid) {
        Logger2.info(this, "onServerRespond type:" + type + ", inviter:" + inviter + ", invitee:" + invitee + ", topcid:" + topcid + ", subcid:" + subcid);
        // Server response types 4 and 1 for the current channel, where the logged-in user is the
        // inviter, also restore the max of 50.
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topcid &&
                ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subcid &&
                inviter == LoginUtil.getUid() &&
                (4 == type || 1 == type)){
            updateVoiceSeekBarMax(50);
        }
    }

    @Override
    public void onProgressChanged(SimpleSeekBar seekBar, int progress, boolean fromUser) {
        // Reads the bar's own fromUser field rather than the parameter. Only user drags change the
        // audio and are saved, so the setProgress calls made while restoring do neither.
        if (seekBar.fromUser) {
            if (seekBar == voiceSeekBar) {
                AudioFilePlayerWrapper playerWrapper = AudioPlayerManager.getInstance().getAudioPlayer();
                if (playerWrapper != null) {
                    // The position is saved only when a player exists, so a drag with no player
                    // leaves the stored value unchanged.
                    playerWrapper.setVolume(progress);
                    PrefUtil.instance().putInt("voice_seek_bar_progress", progress);
                }
            } else if (seekBar == soundSeekBar) {
                ((LiveMediaCoreApi)mediaCore).setVirtualMicVolume(progress);
                PrefUtil.instance().putInt("sound_seek_bar_progress", progress);
            } else if (seekBar == tuneSeekBar) {
                AudioFilePlayerWrapper playerWrapper = AudioPlayerManager.getInstance().getAudioPlayer();
                if (playerWrapper != null) {
                    // the tune bar's middle position 5 stands for no tone shift
                    playerWrapper.setToneSelValue(progress - 5);
                    PrefUtil.instance().putInt("tune_seek_bar_progress", progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SimpleSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SimpleSeekBar seekBar) {
        Property property = new Property();
        // Buckets the position into tenths of the max with integer division: 37 of 50 gives 370/50
        // = 7. The tune bar reports this bucket minus 5, in line with its mid-position offset.
        int value = seekBar.getSeekBar().getProgress()*10/seekBar.getSeekBar().getMax();
        if (seekBar == voiceSeekBar) {
            property.putString("key1", String.valueOf(value));
            ICoreManagerBase.getCore(com.garvato.core.statistic.IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(), "51308", "0014", property);
        } else if (seekBar == soundSeekBar) {
            property.putString("key1", String.valueOf(value));
            ICoreManagerBase.getCore(com.garvato.core.statistic.IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(), "51308", "0015", property);
        } else if (seekBar == tuneSeekBar) {
            property.putString("key1", String.valueOf(value - 5));
            ICoreManagerBase.getCore(com.garvato.core.statistic.IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(), "51308", "0016", property);
        }
    }

    private View rootView;
    private TextView originalTextView;
    private TextView fashionTextView;
    private TextView rAndBTextView;
    private TextView danceMusicTextView;
    private TextView ktvTextView;
    private SimpleSeekBar voiceSeekBar;
    private SimpleSeekBar soundSeekBar;
    private SimpleSeekBar tuneSeekBar;
    /**
     * Index of the highlighted preset; -1 is original and 0 to 3 are the reverb modes.
     */
    private int reverbMode;
    /**
     * Media engine set in onCreate and used by onClick and by the sound slider.
     */
    private IMediaCore mediaCore;
}
