package com.yy.mobile.ui.startask;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The strong task prompt: a panel with a title, a line of content and a button ("go and claim"). It appears when
 * its text is set, rising from its offset into place, and goes away by itself after SHOW_MILLIS unless paused. A tap
 * on the button tells the show listener (the owner opens the task place) and hides the panel.
 */
public class TaskEffectPanel {

    static final long SHOW_MILLIS = 5000;
    private static final long RISE_MILLIS = 300;

    private final Context context;
    private final RelativeLayout view;
    private final LinearLayout bar;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView buttonView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private TaskEffectManager.HideListener hideListener;
    private TaskEffectManager.ShowListener showListener;
    private TaskEffectManager.PlayStateListener playStateListener;
    private boolean showing;
    private int offsetBottomDp;
    private int offsetLeftDp;

    public TaskEffectPanel(Context context) {
        this.context = context;
        view = new RelativeLayout(context);
        view.setVisibility(View.INVISIBLE);
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(0xCC000000);
        int pad = dp(8);
        bar.setPadding(pad, pad, pad, pad);
        titleView = text(15);
        contentView = text(13);
        buttonView = text(14);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextColor(0xFFFFDD00);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showListener != null) {
                    showListener.onButtonClick();
                }
                hide();
            }
        });
        bar.addView(titleView);
        bar.addView(contentView);
        bar.addView(buttonView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.addView(bar, params);
    }

    private TextView text(int sp) {
        TextView t = new TextView(context);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return t;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public View getView() {
        return view;
    }

    public void setHideListener(TaskEffectManager.HideListener listener) {
        hideListener = listener;
    }

    public void setShowListener(TaskEffectManager.ShowListener listener) {
        showListener = listener;
    }

    public void setPlayStateListener(TaskEffectManager.PlayStateListener listener) {
        playStateListener = listener;
    }

    /** In the gift panel the text is left aligned, elsewhere centred. */
    public void setInGiftPanel(boolean inGiftPanel) {
        int gravity = inGiftPanel ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL;
        titleView.setGravity(gravity);
        contentView.setGravity(gravity);
    }

    /** Where the panel sits in its container (dp); it rises from there (from the container's edge) when shown. */
    public void setPanelOffset(int bottomDp, int leftDp) {
        offsetBottomDp = bottomDp;
        offsetLeftDp = leftDp;
    }

    /** The margins of the text bar inside the panel, in dp. */
    public void setBarMargins(int leftDp, int bottomDp) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        params.leftMargin = dp(leftDp);
        params.bottomMargin = dp(bottomDp);
        bar.setLayoutParams(params);
    }

    /** Shows the prompt with this title, content and button text. */
    public void setTaskInfo(String title, String content, String buttonText) {
        titleView.setText(title);
        contentView.setText(content);
        buttonView.setText(buttonText);
        view.setVisibility(View.VISIBLE);
        view.setTranslationX(-dp(offsetLeftDp));
        view.setTranslationY(dp(offsetBottomDp));
        view.animate().translationX(0).translationY(0).setDuration(RISE_MILLIS).start();
        if (!showing) {
            showing = true;
            if (playStateListener != null) {
                playStateListener.onPlayStateChanged(true);
            }
        }
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, SHOW_MILLIS);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Keeps the panel on screen: it no longer goes away by itself. */
    public void pause() {
        handler.removeCallbacks(hideRunnable);
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (!showing) {
            return;
        }
        showing = false;
        view.animate().cancel();
        view.setVisibility(View.INVISIBLE);
        if (playStateListener != null) {
            playStateListener.onPlayStateChanged(false);
        }
        if (hideListener != null) {
            hideListener.onHide();
        }
    }
}
