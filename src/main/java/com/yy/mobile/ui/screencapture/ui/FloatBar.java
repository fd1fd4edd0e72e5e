package com.yy.mobile.ui.screencapture.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.ui.screencapture.ScreenCaptureCallback;

/**
 * The floating bar over other apps while the screen is broadcast: the mic, the private (self) mode and stopping
 * the live, each a button telling the service's ScreenCaptureCallback; it can be dragged.
 */
public class FloatBar extends BaseFloatWindow {
    private ScreenCaptureCallback callback;
    private TextView micButton;
    private TextView selfModeButton;
    private boolean micOn = true;
    private boolean selfModeOff = true;

    public FloatBar(Context context) {
        super(context);
    }

    /** Makes the bar's view now, so its states can be set before it shows. */
    public void init() {
        if (contentView == null) {
            contentView = createView(context);
        }
    }

    public void setCallback(ScreenCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public View createView(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xcc222222);
        micButton = addButton(bar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.switchMic(!micOn);
                }
            }
        });
        selfModeButton = addButton(bar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSelfMode(selfModeOff);
                }
            }
        });
        TextView stop = addButton(bar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.stopLive();
                }
            }
        });
        stop.setText("Stop");
        setMicState(micOn);
        setSelfModeState(selfModeOff);
        enableDrag(bar);
        return bar;
    }

    private TextView addButton(LinearLayout bar, View.OnClickListener listener) {
        TextView button = new TextView(bar.getContext());
        int padding = (int) (10 * bar.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(0xffffffff);
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    public void setMicState(boolean open) {
        micOn = open;
        if (micButton != null) {
            micButton.setText(open ? "Mic on" : "Mic off");
        }
    }

    /** off: the private mode is off (the screen is shown). */
    public void setSelfModeState(boolean off) {
        selfModeOff = off;
        if (selfModeButton != null) {
            selfModeButton.setText(off ? "Private" : "Show screen");
        }
    }

    /** The live's page is in front: the bar steps aside. */
    public void pauseFloatBar() {
        conceal();
    }

    public void resumeFloatBar() {
        reveal();
    }

    public void dismiss() {
        hide();
    }
}
