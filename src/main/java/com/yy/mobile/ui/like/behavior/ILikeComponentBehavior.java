package com.yy.mobile.ui.like.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;
import com.yy.mobile.ui.touch.ITouchListener;

/**
 * What the tap-to-like component offers its room: a guest's taps on the room send likes (hearts).
 */
public interface ILikeComponentBehavior extends IComponentBehavior, ITouchListener {

    void addLike(long count);

    boolean isGuest();

    /** Told of each like the user adds. */
    interface Callback {
        void onLike(long count);
    }
}
