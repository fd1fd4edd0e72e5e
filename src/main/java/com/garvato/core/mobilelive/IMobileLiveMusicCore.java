package com.garvato.core.mobilelive;

/**
 * The music core as the sound-effect panel uses it (MobileLiveMusicCoreImpl).
 */
public interface IMobileLiveMusicCore extends MobileLiveMusicCore {
    default boolean isMusicPlaying() {
        return false;
    }
}
