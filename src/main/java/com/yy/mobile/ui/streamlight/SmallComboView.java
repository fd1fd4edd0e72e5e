/*
 * Shows a small combo button with a counter that starts at 30 on construction and drops by one
 * every 100 ms on a main-looper handler. Each press refills the counter and restarts the loop if
 * it had stopped. At 0 the view dismisses itself, detaches from its parent and sends
 * onComboFinish, and its showing and removal are announced through onGiftComboTypeState with
 * GiftComboType.SMALL.
 */
package com.yy.mobile.ui.streamlight;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.UiHandler;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftComboType;
import com.garvato.core.gift.IGiftComboClient;

/**
 * 小连击view
 */
public class SmallComboView extends RelativeLayout {

    private Context context;
    private View rootView;

    private TextView timeCountView1;
    private TextView timeCountView2;
    private Button comboButton;
    private OnClickListener clickListener;
    /**
     * Set to false whenever the countdown starts or is reset, and set to true only by dismiss;
     * outside code reads it to tell whether the combo has ended.
     */
    public boolean isFinished = true;
    /**
     * Stays true from construction until dismiss detaches the view from a parent; hiding the view
     * alone does not clear it.
     */
    public boolean isShowing = false;

    /**
     * Counts 100 ms ticks, not seconds, so 30 ticks last about 3 seconds.
     */
    private int remainingSeconds = 30;

    private UiHandler handler;

    private Runnable updateTextRunnable = new Runnable() {
        @Override
        public void run() {
            timeCountView1.setText(String.valueOf(remainingSeconds));
            timeCountView2.setText(String.valueOf(remainingSeconds));
        }
    };

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The tick re-posts itself only while the counter is positive. Once the counter hits 0
            // the loop stops and has to be restarted through startCountdown.
            if (remainingSeconds > 0) {
                remainingSeconds--;
                // The label update goes through the view's own message queue, which dismiss clears
                // with removeCallbacks.
                SmallComboView.this.post(updateTextRunnable);
                handler.postDelayed(countdownRunnable, 100);
            } else {
                dismiss();
                ICoreManagerBase.notifyClients(IGiftComboClient.class, "onComboFinish");
            }
        }
    };


    public SmallComboView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SmallComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        handler = new UiHandler(Looper.getMainLooper());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootView = LayoutInflater.from(context).inflate(R.layout.giftstreamlight_small_combo_layout, null);
        rootView.setLayoutParams(layoutParams);
        addView(rootView);
        timeCountView1 = rootView.findViewById(R.id.timeCount1);
        timeCountView2 = rootView.findViewById(R.id.timeCount2);
        comboButton = rootView.findViewById(R.id.small_combo_btn);
        comboButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press after the counter ran out revives the stopped loop before the
                    // counter is refilled to 30.
                    if (remainingSeconds <= 0) {
                        startCountdown();
                    }
                    resetCount();
                    comboButton.setBackgroundResource(R.drawable.smallcombo_press);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    comboButton.setBackgroundResource(R.drawable.smallcombo_normal);
                }
                // Returning false leaves the event unconsumed, so the listener set by
                // setClickListener still fires.
                return false;
            }
        });

        // The countdown starts as soon as the view is built, before it is attached to any parent.
        startCountdown();
        isShowing = true;
        ICoreManagerBase.notifyClients(IGiftComboClient.class, "onGiftComboTypeState", true, GiftComboType.SMALL);
    }

    public void restartCountdown() {
        if (remainingSeconds <= 0) {
            startCountdown();
        }
        resetCount();
    }

    public void setClickListener(OnClickListener listener){
        // A null listener is ignored, so this method cannot clear the current listener.
        if(comboButton != null && listener != null) {
            clickListener = listener;
            comboButton.setOnClickListener(clickListener);
        }
    }

    private void resetCount(){
        remainingSeconds = 30;
        timeCountView1.setText(String.valueOf(remainingSeconds));
        timeCountView2.setText(String.valueOf(remainingSeconds));
        isFinished = false;
    }

    private void startCountdown(){
        isFinished = false;
        // Removing the callback before posting keeps at most one tick pending, so repeated starts
        // do not speed up the count.
        handler.removeCallbacks(countdownRunnable);
        handler.postDelayed(countdownRunnable, 100);
    }

    public void dismiss(){
        handler.removeCallbacks(countdownRunnable);
        this.removeCallbacks(updateTextRunnable);
        // Disabling the button blocks further presses on this instance.
        comboButton.setEnabled(false);
        this.clickListener = null;
        isFinished = true;
        setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup)this.getParent();
        // With no parent the view is only hidden: isShowing stays true and no false state is
        // announced.
        if (parent != null) {
            parent.removeView(this);
            isShowing = false;
            ICoreManagerBase.notifyClients(IGiftComboClient.class, "onGiftComboTypeState", false, GiftComboType.SMALL);
        }
    }
}
