package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A seek bar whose listener is told which bar changed; fromUser tells the user's drags from set progress.
 */
public class SimpleSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnSimpleSeekBarChangeListener {
        void onProgressChanged(SimpleSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SimpleSeekBar seekBar);

        void onStopTrackingTouch(SimpleSeekBar seekBar);
    }

    public boolean fromUser;

    private final SeekBar seekBar;
    private OnSimpleSeekBarChangeListener listener;

    public SimpleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setOnSimpleSeekBarChangeListener(OnSimpleSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        this.fromUser = fromUser;
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
