/*
 * Keeps the live room's voice-changer state in one core object: the chosen effect, whether it is
 * active, whether audio preview is on, and when usage timing began. Selecting an effect pushes its
 * numeric value to the media core and then notifies IVoiceChangerCore clients. Preview calls the
 * media core's start or stop only on a real change. Sound effects and music are checked, paused
 * and resumed together across the media core and AudioPlayerManager, and sendStatistic reports
 * usage spans that start at setStartTime.
 */
package com.yy.mobile.ui.voicechanger;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.Nullable;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述# 直播间变声处理
 */

public class VoiceChangerCoreImpl extends AbstractBaseCore implements IVoiceChangerCore {
    private static final String TAG = "VoiceChangerCoreImpl";
    private static final String VOICE_CHANGER_FIRST_TIME_KEY = "voiceChanger_firstTime";
    private static final String PLAYING_MUSIC_FIRST_TIME_KEY = "playingMusic_firstTime";

    /**
     * Looked up once in the constructor; the cast requires the registered IMediaCore to be a
     * LiveMediaCoreApi, otherwise construction throws ClassCastException.
     */
    private LiveMediaCoreApi mediaCore;
    // 是否使用变音功能
    private boolean useVoiceChanger = false;
    // 是否在音效预览状态
    private boolean voicePreview = false;
    //所选择的变声的音效信息
    private VoiceInfo selectedVoiceInfo = null;
    //用于统计变声功能使用时常
    private long startTime;

    public VoiceChangerCoreImpl() {
        if (!Logger2.isRelease()) {
            Logger2.d(TAG, "VoiceChangerCoreImpl constructor");
        }
        mediaCore = (LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class);
    }

    @Override
    public boolean isFirstTimeVoiceChange(Context context) {
        // Defaults to true when the key was never stored and then writes false, so only the first
        // call returns true and every later call returns false.
        boolean result = PrefUtil.getInstance().getBoolean(VOICE_CHANGER_FIRST_TIME_KEY, true);
        Logger2.i(TAG, "isFirstTimeVoiceChange : " + result);
        if (result) {
            PrefUtil.getInstance().putBoolean(VOICE_CHANGER_FIRST_TIME_KEY, false);
        }
        return result;
    }

    @Override
    public boolean isFirstTimeMusicPlaying(Context context) {
        // Same one-shot flag as the voice-changer check, kept under its own key so the two prompts
        // are tracked independently.
        boolean result = PrefUtil.getInstance().getBoolean(PLAYING_MUSIC_FIRST_TIME_KEY, true);
        Logger2.i(TAG, "isFirstTimePlayingMusic : " + result);
        if (result) {
            PrefUtil.getInstance().putBoolean(PLAYING_MUSIC_FIRST_TIME_KEY, false);
        }
        return result;
    }

    @Override
    public boolean isUseVoiceChanger() {
        Logger2.i(TAG, "isUseVoiceChanger = " + useVoiceChanger);
        return useVoiceChanger;
    }

    @Nullable
    @Override
    public VoiceInfo getSelectedVoiceInfo() {
        Logger2.i(TAG, "getSelectedVoiceInfo = " + (selectedVoiceInfo == null ? "null" : selectedVoiceInfo));
        return selectedVoiceInfo;
    }

    @Override
    public void setSelectedVoiceInfo(@Nullable VoiceInfo selectedVoiceInfo) {
        Logger2.i(TAG, "setSelectedVoiceInfo : " + (selectedVoiceInfo == null ? "null" : selectedVoiceInfo));
        // Both fields are updated before clients are notified, so a listener that calls
        // getSelectedVoiceInfo or isUseVoiceChanger during onVoiceChange sees the new values.
        VoiceChangerCoreImpl.this.selectedVoiceInfo = selectedVoiceInfo;
        // A null selection and a VeoNone selection both count as off; e.g. VeoLorie gives
        // useVoiceChanger true and mode 4, while null gives false and mode 0.
        this.useVoiceChanger = selectedVoiceInfo != null && !selectedVoiceInfo.getEffect().equals(VoiceInfo.EffectOption.VeoNone);
        int voiceSourceMode = this.useVoiceChanger ? selectedVoiceInfo.getEffect().getValue() : VoiceInfo.EffectOption.VeoNone.getValue();
        mediaCore.setVideoMode(voiceSourceMode);
        //设置后发送的监听
        ICoreManagerBase.notifyClients(IVoiceChangerCore.class, "onVoiceChange");
    }

    @Override
    public void setVoicePreview(boolean isPreviewVoice) {
        // Acts only when the flag changes, so repeated calls with the same value do not start or
        // stop the preview twice.
        if (voicePreview != isPreviewVoice) {
            Logger2.i(TAG, "setVoicePreview : " + isPreviewVoice);
            this.voicePreview = isPreviewVoice;
            if (isPreviewVoice) {
                // 暂停直播
                mediaCore.startAudioPreview();
            } else {
                // 开始直播
                mediaCore.stopAudioPreview();
            }
        }
    }

    @Override
    public boolean isVoicePreview() {
        Logger2.i(TAG, "isVoicePreview = " + voicePreview);
        return voicePreview;
    }

    @Override
    public boolean isPlayingSoundEffectOrMusic() {
        // 是否在播放音效或音乐
        boolean ret = (mediaCore.isSoundEffectPlaying() || AudioPlayerManager.getInstance().isPlaying());
        Logger2.i(TAG, "isMusicPlaying = " + ret);
        return ret;
    }

    @Override
    public void pauseSoundEffectAndMusic() {
        Logger2.i(TAG, "pauseSoundEffectAndMusic");
        // Both sources are paused whichever one is playing; resumeSoundEffectAndMusic resumes the
        // same pair.
        mediaCore.pauseSoundEffect();
        AudioPlayerManager.getInstance().pause();
    }

    @Override
    public void resumeSoundEffectAndMusic() {
        Logger2.i(TAG, "resumeSoundEffectAndMusic");
        mediaCore.resumeSoundEffect();
        AudioPlayerManager.getInstance().resume();
    }

    @Override
    public boolean isWiredHeadSetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Logger2.i(TAG, "isWiredHeadSetOn : " + audioManager.isWiredHeadsetOn());
        return audioManager.isWiredHeadsetOn();
    }

    @Override
    public void sendStatistic() {
        // Reports only once a start time is set (0 means unset) and an effect is selected; key1 is
        // the effect value, key2 the span start and key3 the current time.
        if (startTime != 0 && selectedVoiceInfo != null) {

            Map<String, String> logEvent = new HashMap<>();
            logEvent.put("key1", String.valueOf(selectedVoiceInfo.getEffect().getValue()));
            logEvent.put("key2", String.valueOf(startTime));
            logEvent.put("key3", String.valueOf(System.currentTimeMillis()));

            IHiidoStatisticCore iHiidoStatisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            iHiidoStatisticCore.sendEvent(LoginUtil.getUid(), "51318", "0006", logEvent);

            // Restarts the span at the send time so reports do not overlap: setStartTime(1000)
            // then a send at 5000 reports 1000 to 5000, and the next send starts from 5000.
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void setStartTime(long time) {
        // Passing 0 turns sendStatistic into a no-op until a nonzero time is set.
        startTime = time;
    }
}
