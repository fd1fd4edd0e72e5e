package com.garvato.core.mobilelive;

import com.garvato.core.IBaseCore;

import java.util.List;

/**
 * Keeps a list of sound effects that clearSoundEffects acts upon.
 */
public interface IMobileLiveSoundEffectCore extends IBaseCore{
    public void downloadSoundEffect(MobileLiveSoundEffectInfo effectInfo);

    public List<MobileLiveSoundEffectInfo> getSoundEffects();

    public void querySoundEffects();
    
    public void clearSoundEffects();
}
