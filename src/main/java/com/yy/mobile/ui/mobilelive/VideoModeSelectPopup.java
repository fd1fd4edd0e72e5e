/*
 * Offers a popup with low, normal and high bit-rate options, coded 1, 2 and 3. The constructor
 * inflates the layout and wires the three views to this popup's click handler, which passes the
 * clicked view to the registered listener. Callers mark the current choice with setSelectedMode
 * and can toggle single options with setModeEnabled.
 */
package com.yy.mobile.ui.mobilelive;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.duowan.mobile.entlive.R;

public class VideoModeSelectPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private ModeSelectListener listener;
    private View lowRateView;
    private View normalRateView;
    private View highRateView;

    public VideoModeSelectPopup(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_mobile_live_video_mode_select_popup, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with unspecified size right away lets the content report its size before the
        // popup is first shown.
        rootView.measure(0, 0);

        lowRateView = rootView.findViewById(R.id.tv_code_rate_low);
        normalRateView = rootView.findViewById(R.id.tv_code_rate_normal);
        highRateView = rootView.findViewById(R.id.tv_code_rate_high);

        lowRateView.setOnClickListener(this);
        normalRateView.setOnClickListener(this);
        highRateView.setOnClickListener(this);

        setContentView(rootView);
        // With a non-null background, outside touch and focus enabled, a tap outside or the back
        // key closes the popup.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Marks exactly one of the three as selected; any value other than 1 to 3 leaves the current
     * selection unchanged.
     */
    public void setSelectedMode(int rate) {
        switch (rate) {
            // 1-低/2-普清/3-高清
            case 1:
                lowRateView.setSelected(true);
                normalRateView.setSelected(false);
                highRateView.setSelected(false);
                break;
            case 2:
                lowRateView.setSelected(false);
                normalRateView.setSelected(true);
                highRateView.setSelected(false);
                break;
            case 3:
                lowRateView.setSelected(false);
                normalRateView.setSelected(false);
                highRateView.setSelected(true);
                break;
            default:
        }
    }

    /** 参数为true时禁用对应选项，为false时启用 */
    public void setModeEnabled(int rate, boolean enabled) {
        // Values other than 1 to 3 change nothing.
        switch (rate) {
            case 1:
                lowRateView.setEnabled(enabled ? false : true);
                break;
            case 2:
                normalRateView.setEnabled(enabled ? false : true);
                break;
            case 3:
                highRateView.setEnabled(enabled ? false : true);
                break;
            default:
        }
    }

    public void setOnModeSelectListener(ModeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Neither selection nor dismissal happens here; the listener tells options apart by the view
     * and must update them itself.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public interface ModeSelectListener {
        void onClick(View view);
    }
}
