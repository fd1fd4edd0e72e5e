package com.yy.mobile.ui.voicechanger;

import android.content.Context;
import android.support.annotation.Nullable;

import com.garvato.core.IBaseCore;

/**
 * The anchor's voice changer: the chosen voice effect (handed to the media core), its preview, the first-time
 * hints and the pausing of sound effects and music; onVoiceChange is sent under this class when the effect changes.
 */
public interface IVoiceChangerCore extends IBaseCore {
    boolean isFirstTimeVoiceChange(Context context);

    boolean isFirstTimeMusicPlaying(Context context);

    boolean isUseVoiceChanger();

    VoiceInfo getSelectedVoiceInfo();

    void setSelectedVoiceInfo(@Nullable VoiceInfo selectedVoiceInfo);

    void setVoicePreview(boolean isPreviewVoice);

    boolean isVoicePreview();

    boolean isPlayingSoundEffectOrMusic();

    void pauseSoundEffectAndMusic();

    void resumeSoundEffectAndMusic();

    boolean isWiredHeadSetOn(Context context);

    void sendStatistic();

    void setStartTime(long time);
}
