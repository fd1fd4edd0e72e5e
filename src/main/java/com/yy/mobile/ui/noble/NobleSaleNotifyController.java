/*
 * Shows a bubble tip when an identity event reports that another user opened a noble level for the
 * viewer and a commission was earned. onSaleNobelCommissionWarn builds the message with the level
 * name and commission amount colored, sets it on tipText and calls show. show then schedules
 * hideRunnable 5000 ms later. onOrientationChanged sizes and places the bubble in portrait using
 * the topMargin passed in from outside. getViewRect is a standalone static helper that reports a
 * view's bounds in window coordinates.
 */
package com.yy.mobile.ui.noble;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.widget.bubblelayout.BubbleLayout;
import com.yy.mobile.util.DensityUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;

public class NobleSaleNotifyController extends AbstractViewController {

    /**
     * Applied only in portrait, and a negative value leaves the existing top margin in place. It
     * must be set before the orientation change that should use it.
     */
    int topMargin;

    /**
     * ARGB color used for both highlighted ranges of the tip.
     */
    final static int COLOR_HIGHLIGHT = 0xFFFF4F4F;
    BubbleLayout bubbleLayout;
    TextView tipText;

    public void setTopMargin(int top) {
        this.topMargin = top;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoHide = true;
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_noble_sale_notify, null);
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The inflated root view itself is the BubbleLayout, read through the base class's view
        // field.
        bubbleLayout = (BubbleLayout) this.view;
        tipText = (TextView) findViewById(com.garvato.liveapi.R.id.tv_tip);
        // Applies portrait sizing right away for the current orientation.
        onOrientationChanged(isLandscape());
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        // Landscape changes nothing. Portrait fixes the width to 200 dp, the height to wrap
        // content and the left margin to 8 dp.
        if (!isLandscape && view != null && view.getParent() != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.width = (int) DensityUtil.dpToPx(200, context());
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.leftMargin = (int) DensityUtil.dpToPx(8, context());
            if (topMargin >= 0) {
                layoutParams.topMargin = topMargin;
            }
            view.setLayoutParams(layoutParams);
        }
    }

    @CoreEvent(value = IEntIdentityClient.class)
    public void onSaleNobelCommissionWarn(EntIdentity.SaleNobelCommissionWarn saleNobelCommissionWarn) {
        if (saleNobelCommissionWarn != null) {
            // autoHide is cleared, but the 5000 ms hide that show posts still applies.
            autoHide = false;
            StringBuffer sb = new StringBuffer();
            sb.append(saleNobelCommissionWarn.nick);
            sb.append("为您开通了");
            // Span indices come from the buffer length. For example, a 3-character nick plus the
            // 5-character phrase puts the level name at 8, and a 2-character name ends at 10. The
            // next 5-character phrase moves the amount to 15, and a 3-character amount with its
            // unit ends at 18.
            int highLightStartPos = sb.length();
            String key = EntIdentity.levelName(saleNobelCommissionWarn.nobelLevel);
            sb.append(key);
            int highLightEndPos = highLightStartPos + key.length();
            sb.append(",您已获得");
            int highLightStartPos2 = sb.length();
            String value = saleNobelCommissionWarn.commision + "元";
            sb.append(value);
            int highLightEndPos2 = highLightStartPos2 + value.length();
            sb.append("佣金!");
            SpannableString spannableString = new SpannableString(sb.toString());
            spannableString.setSpan(new ForegroundColorSpan(COLOR_HIGHLIGHT), highLightStartPos, highLightEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(COLOR_HIGHLIGHT), highLightStartPos2, highLightEndPos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // If tipText was never bound, the text is skipped but show still runs.
            if (tipText != null) {
                tipText.setText(spannableString);
            }
            show();
        }
    }

    @Override
    public void show() {
        super.show();
        // Each show restarts the 5-second timer, so repeated warnings keep the bubble up until 5 s
        // after the last one.
        handler().removeCallbacks(hideRunnable);
        handler().postDelayed(hideRunnable, 5000);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            NobleSaleNotifyController.this.hide();
        }
    };

    /**
     * Returns an empty Rect for a null element or when getLocationInWindow throws
     * NullPointerException. Otherwise, a location of (10, 20) with size 100x40 gives left 10, top
     * 20, right 110 and bottom 60.
     */
    public static Rect getViewRect(View element) {
        Rect rect = new Rect();
        int[] myLocation = new int[2];
        if (element != null) {
            try {
                element.getLocationInWindow(myLocation);
            } catch (NullPointerException e) {
                return rect;
            }
            rect.left = myLocation[0];
            rect.top = myLocation[1];
            rect.right = rect.left + element.getWidth();
            rect.bottom = rect.top + element.getHeight();
        }
        return rect;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
