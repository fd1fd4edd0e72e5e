package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose buttons may sit anywhere inside it, not only as direct children: checking one unchecks the
 * others and tells the listener.
 */
public class AdvancedRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(AdvancedRadioGroup group, int checkedId);
    }

    private final List<CompoundButton> buttons = new ArrayList<>();
    private OnCheckedChangeListener listener;
    private boolean updating;

    public AdvancedRadioGroup(Context context) {
        super(context);
    }

    public AdvancedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collect(this);
        for (CompoundButton button : buttons) {
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checked, boolean isChecked) {
                    if (!isChecked || updating) {
                        return;
                    }
                    updating = true;
                    for (CompoundButton other : buttons) {
                        if (other != checked) {
                            other.setChecked(false);
                        }
                    }
                    updating = false;
                    if (listener != null) {
                        listener.onCheckedChanged(AdvancedRadioGroup.this, checked.getId());
                    }
                }
            });
        }
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) {
                buttons.add((CompoundButton) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }
}
