// Stand-in for the host's play-together (accompany-play orders) API: nothing to set up in the
// stand-in.
package com.garvato.core.playtogether;

import android.app.Activity;

import com.garvato.core.IBaseCore;

public interface IPlayTogetherApi extends IBaseCore {
    default void initPlayTogether(Activity activity) { }

    default void attachActivity(Activity activity) { }
}
