/*
 * An EditText whose four constructors mirror the platform ones and log which one ran. Its long
 * press catches any Throwable raised by the platform handling, logs it and reports the press as
 * not handled.
 */
package com.yy.live.module.paosao;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.yy.mobile.util.log.YLog;

public class SafeEditText extends EditText {
    private static final String TAG = "SafeEditText";
    public SafeEditText(Context context) {
        super(context);
        YLog.debug(TAG,"SafeEditText1 ");
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        YLog.debug(TAG,"SafeEditText2");
    }

    public SafeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        YLog.debug(TAG,"SafeEditText3");
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SafeEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        YLog.debug(TAG,"SafeEditText4");
    }

    @Override
    public boolean performLongClick() {
        // Catching Throwable also covers errors, not just exceptions, so a failing long press
        // returns false instead of propagating.
        try {
            YLog.debug(TAG,"performLongClick");
            return super.performLongClick();
        } catch (Throwable e) {
            YLog.error(this, e);
        }
        return false;
    }
}
