/*
 * Shows a bubble popup below an anchor view with first-recharge coupon counts read from
 * TurnTableManager.entryInfo. Tapping the bubble dismisses it and notifies clients by method name
 * to open the turntable. setActivity must be called before show. show builds the popup lazily,
 * then toggles it, so a call while it is visible dismisses it instead. release dismisses the
 * popup, cancels the bounce animation and drops the popup, so the next show builds fresh views.
 */
package com.yy.mobile.ui.firstrecharge;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.widget.bubblelayout.ArrowDirection;
import com.yy.mobile.ui.widget.bubblelayout.BubbleLayout;
import com.garvato.core.ICoreManagerBase;

public class FirstRechargeTipPopup {

    private FragmentActivity activity;
    private BubbleLayout bubbleLayout;
    private PopupWindow popupWindow;
    private ObjectAnimator arrowAnimator;
    private TextView tipText;

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Once popupWindow is null, the next show rebuilds bubbleLayout and tipText. The new animator
     * then targets the new bubble.
     */
    public void release() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
            arrowAnimator = null;
        }
        popupWindow = null;
    }

    private void createPopup(View anchor) {
        RelativeLayout contentLayout = new RelativeLayout(activity);
        bubbleLayout = new BubbleLayout(activity);
        bubbleLayout.setArrowDirection(ArrowDirection.TOP.getValue());
        bubbleLayout.setCornersRadius(DensityUtil.dip2px(activity, 10));// 设置边界弧度
        bubbleLayout.setBubbleColor(Color.parseColor("#88ffffff"));// 设置气泡颜色
        bubbleLayout.setArrowSize(DensityUtil.dip2px(activity, 15), DensityUtil.dip2px(activity, 6));// 设置三角宽度和高度
        bubbleLayout.setPadding(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5));// 选择在图片显示以外层的padding
        bubbleLayout.setArrowPosition(DensityUtil.dip2px(activity, 73));// 三角形距离

        tipText = new TextView(activity);
        // The text box is fixed at 160 x 50 dp. The 80 dp x offset in show is half of that width.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(activity, 160), DensityUtil.dip2px(activity, 50));
        tipText.setTextColor(Color.parseColor("#ffffff"));
        tipText.setTextSize(13);
        tipText.setGravity(Gravity.CENTER);
        bubbleLayout.addView(tipText, layoutParams);

        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                ICoreManagerBase.getCore(IBasicFunctionCore.class).hideSlideFunctions();
                // Dispatched by method-name string with no arguments. The turntable opens only if
                // some IChannelTurntableClient handles it.
                ICoreManagerBase.notifyClients(IChannelTurntableClient.class, "requestOpenTurnTable", new Object[0]);//核心事件
            }
        });

        contentLayout.addView(bubbleLayout,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The width wraps the bubble and the height is fixed at 70 dp.
        popupWindow = new PopupWindow(
                contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(activity, 70));
        // Focusable with a transparent background and outside touch enabled, so a touch outside
        // the window dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        popupWindow.setOutsideTouchable(true);
    }

    public void show(View anchor) {
        if (popupWindow == null) {
            createPopup(anchor);
        }
        // Toggle: a second show while visible closes the popup without rebuilding its text.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            String fc_got_coupon = "首充礼包累计发放";
            builder.append(fc_got_coupon);
            // start and end bracket the "got/can get" fraction so only it is colored. For example,
            // 3 and 10 colors "3/10".
            int start = builder.length();

            String fc_coupon_can_get = TurnTableManager.entryInfo.fc_got_coupon + "/" + TurnTableManager.entryInfo.fc_coupon_can_get;
            builder.append(fc_coupon_can_get);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8900")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // When fc_lastday is not 1, tomorrow's coupon count is added and colored. When it is
            // 1, the text says all coupons are issued.
            if (TurnTableManager.entryInfo.fc_lastday != 1) {
                String last = "张抽奖劵, 明天登录直播间可再得";
                builder.append(last);
                start = builder.length();

                int fc_tomorrow_coupon = TurnTableManager.entryInfo.fc_tomorrow_coupon;
                builder.append(String.valueOf(fc_tomorrow_coupon));
                end = builder.length();
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8900")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                String tail = "张。";
                builder.append(tail);
            } else {
                String tail = "张抽奖劵, 所有奖劵已发放完毕";
                builder.append(tail);
            }
            tipText.setText(builder);

            // Uses the anchor's rectangle in window coordinates. y = rect.bottom places the
            // popup's top edge at the anchor's bottom.
            Rect rect = ViewUtils.getWindowRect(anchor);

            int x = rect.centerX() - DensityUtil.dip2px(activity, 80);
            int y = rect.bottom;

            popupWindow.showAtLocation(anchor,
                    Gravity.NO_GRAVITY, x, y);
            startBounceAnimation();
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void startBounceAnimation() {
        // Built once per animator field: it moves the bubble down 10 px and back in 500 ms. A
        // repeat count of 10 means 11 runs per start.
        if (arrowAnimator == null) {
            arrowAnimator = ObjectAnimator.ofFloat(bubbleLayout, "translationY",
                    0f, 10f, 0f);
            arrowAnimator.setDuration(500);// 动画持续时间
            arrowAnimator.setRepeatCount(10);// 动画次数
        }
        arrowAnimator.start();
    }
}
