package com.yy.mobile.ui.widget;

import android.graphics.drawable.Drawable;

/**
 * The centred image of {@link CenteredImageSpan} without side room.
 */
public class CenterImageSpan extends CenteredImageSpan {

    public CenterImageSpan(Drawable drawable) {
        super(drawable, ALIGN_BASELINE);
    }
}
