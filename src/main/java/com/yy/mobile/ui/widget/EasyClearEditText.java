package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with an icon at its right end, shown while it holds text; a tap on the icon goes to the icon listener,
 * by default clearing the text. In select-all mode the caller selects the whole text on a tap.
 */
public class EasyClearEditText extends EditText {

    public interface SmartIconClickListener {
        void onSmartIconClick(int iconType, EasyClearEditText input);
    }

    /** The icon type of the clear icon. */
    public static final int ICON_CLEAR = 0;

    private static final SmartIconClickListener CLEAR = new SmartIconClickListener() {
        @Override
        public void onSmartIconClick(int iconType, EasyClearEditText input) {
            input.setText("");
        }
    };

    private Drawable smartIcon;
    private SmartIconClickListener listener = CLEAR;
    private boolean selectAll;

    public EasyClearEditText(Context context) {
        this(context, null);
    }

    public EasyClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EasyClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSmartIcon(android.R.drawable.ic_menu_close_clear_cancel);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
    }

    public static SmartIconClickListener getDefaultSmartIconClickListener() {
        return CLEAR;
    }

    public void setSmartIcon(int resId) {
        smartIcon = getResources().getDrawable(resId);
        int size = (int) (getTextSize() * 1.2f);
        smartIcon.setBounds(0, 0, size, size);
        updateIcon();
    }

    public void setSmartIconClickListener(SmartIconClickListener listener) {
        this.listener = listener;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    private void updateIcon() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? smartIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable icon = getCompoundDrawables()[2];
        if (icon != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - icon.getBounds().width()) {
            if (listener != null) {
                listener.onSmartIconClick(ICON_CLEAR, this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    // The same state under the other name the callers use.
    public boolean isSelectAllEnabled() { return isSelectAll(); }
}
