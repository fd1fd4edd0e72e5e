/*
 * Popup that shows a video-quality tip with an optional down arrow. The constructor inflates and
 * measures the layout and saves the arrow's original left margin. showAtLocation measures again
 * and, when the popup would pass the screen's right edge, shifts the visible arrow so it still
 * points at the target; when the popup fits, it restores the saved margin.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;

public class VideoQualityTipsPopup extends PopupWindow {

    private View rootView;

    /**
     * Left margin from the layout, put back when the popup fits on screen.
     */
    private int arrowDownLeftMargin;

    public VideoQualityTipsPopup(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.tips_layout, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // measure(0,0) uses unspecified specs, so the content size is known before the popup is
        // attached and getContentHeight works before showing.
        rootView.measure(0,0);
        View arrowDown = rootView.findViewById(com.garvato.liveapi.R.id.iv_arrow_down);
        if (arrowDown != null) {
            arrowDownLeftMargin = ((ViewGroup.MarginLayoutParams) arrowDown.getLayoutParams()).leftMargin;
        }

        setContentView(rootView);
        // Transparent background. Together with the outside-touchable and focusable flags, touches
        // outside the popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Reflects the last measure, either from the constructor or from showAtLocation. It is not
     * updated by setContent on its own.
     */
    public int getContentHeight(){
        return rootView.getMeasuredHeight();
    }

    public void setContent(CharSequence contnet){
        TextView textView = (TextView) rootView.findViewById(R.id.tv_mobile_live_video_quality_notify);
        textView.setText(contnet);
    }

    /**
     * Only switches the arrow on: it shows the arrow image and hides the arrows text view. Passing
     * false returns without reverting anything.
     */
    public void showArrowDown(boolean shouldShow){
        if (!shouldShow || rootView == null
                || rootView.findViewById(com.garvato.liveapi.R.id.iv_arrow_down) == null
                || rootView.findViewById(R.id.tv_mobile_live_video_quality_notify_arrows) == null){
            return;
        }

        rootView.findViewById(com.garvato.liveapi.R.id.iv_arrow_down).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_mobile_live_video_quality_notify_arrows).setVisibility(View.GONE);
    }

    @Override
    public void showAtLocation(View view, int gravity, int x, int y) {
        // Measure again so widths match the current text.
        rootView.measure(0,0);

        Logger2.info(this, "showAtLocation screenWidth:"
                + DensityUtil.getScreenWidth(rootView.getContext())
                +"(x + mRootView.getMeasuredWidth()):"
                +(x+ rootView.findViewById(R.id.tv_mobile_live_video_quality_notify).getMeasuredWidth())
                +"offset:"
                + (DensityUtil.getScreenWidth(rootView.getContext()) - (x+ rootView.findViewById(R.id.tv_mobile_live_video_quality_notify).getMeasuredWidth())));

        // 超出屏幕右边时，移动向下箭头使其仍指向目标位置
        if (rootView.getMeasuredWidth() + x > DensityUtil.getScreenWidth(rootView.getContext())) {
            if (rootView.findViewById(com.garvato.liveapi.R.id.iv_arrow_down).getVisibility() == View.VISIBLE) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.findViewById(com.garvato.liveapi.R.id.iv_arrow_down).getLayoutParams();

                // The margin equals how far the text view would pass the screen edge, floored at
                // 0. For example, screen 1080, x 900 and text width 300 give 120. The check above
                // uses the root width, while this amount uses the text view's width.
                lp.leftMargin = Math.max(0, (x + rootView.findViewById(R.id.tv_mobile_live_video_quality_notify).getMeasuredWidth())-DensityUtil.getScreenWidth(rootView.getContext()));
            }
        } else if (rootView.findViewById(com.garvato.liveapi.R.id.iv_arrow_down) != null) {
            ((ViewGroup.MarginLayoutParams) rootView.findViewById(com.garvato.liveapi.R.id.iv_arrow_down).getLayoutParams()).leftMargin = arrowDownLeftMargin;
        }
        super.showAtLocation(view, gravity, x, y);
    }
}
