/*
 * Loads mic-slot images and, optionally, user avatars into image views.
 */
package com.garvato.core.mic.uicore;

import android.widget.ImageView;

public interface IMicImageLoader {
    void loadMicImage(long uid, int micState, ImageView imageView);

    default void loadMicAvatar(long uid, int index, ImageView view) { }
}
