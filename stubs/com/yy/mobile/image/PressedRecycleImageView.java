// Stand-in for the host app's pressable image view: darkens its image while it is pressed.
package com.yy.mobile.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

public class PressedRecycleImageView extends RecycleImageView {

    public PressedRecycleImageView(Context context) {
        super(context);
    }

    public PressedRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedRecycleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(Color.argb(0x55, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
