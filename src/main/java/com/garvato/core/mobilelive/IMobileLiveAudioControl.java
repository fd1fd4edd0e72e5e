/*
 * Declares the core service that an audio controller for mobile live implements: initialisation
 * with a Context, start and stop, and an enabled flag.
 */
package com.garvato.core.mobilelive;

import android.content.Context;

import com.garvato.core.IBaseCore;

public interface IMobileLiveAudioControl extends IBaseCore {
    public void start();

    public void stop();

    public void init(Context context);

    public void setEnabled(boolean enable);

    public boolean isEnabled();
}
