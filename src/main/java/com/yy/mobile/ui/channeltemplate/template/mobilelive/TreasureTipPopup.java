/*
 * Shows a tooltip in a PopupWindow placed just below the zhen_ai view of a parent layout.
 * showTipDelayed stores the context and parent; after the delay, showTip inflates and anchors the
 * tip and schedules hideTip. Every timer runs on one UI handler, and hideTip clears that handler.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.pref.PrefUtil;

public class TreasureTipPopup {
    private static final String FIRST_TIP_KEY_PREFIX = "KAI_BO_FRIST";

    private Handler handler = new UiHandler();
    private Context context;
    private ViewGroup parentView;

    private View tipView;
    private PopupWindow popupWindow;

    /**
     * 判断是否是第一次展示
     */
    public static boolean isFirstLaunch() {
        long uid = LoginUtil.getUid();
        // The first read for a user id finds the -1 default and writes 1, so this returns true
        // once per user.
        if (PrefUtil.instance().getInt(FIRST_TIP_KEY_PREFIX + uid + "new", -1) == -1) {
            PrefUtil.instance().putInt(FIRST_TIP_KEY_PREFIX + uid + "new", 1);
            return true;
        }
        return false;
    }

    /**
     * 延迟展示Tip
     * @param ms 延迟毫秒数
     * @param context 当前上下文
     * @param parent 父布局
     */
    public void showTipDelayed(long ms, Context context, ViewGroup parent) {
        this.context = context;
        parentView = parent;
        // showTip reads the context and parent from fields when the delay ends, so they are stored
        // before posting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTip();
            }
        }, ms);
    }

    /**
     * 隐藏Tip
     * 这里需要取消掉自动隐藏的定时器，所以不能仅仅调用dismissPopup
     */
    public void hideTip() {
        // Passing null removes every callback, including a show that is still waiting.
        handler.removeCallbacksAndMessages(null);
        dismissPopup();
    }

    private void showTip() {
        // The parent supplies only layout params; the PopupWindow hosts the view.
        tipView = LayoutInflater.from(context).inflate(R.layout.treasure_tip_controller, parentView, false);
        ((TextView) tipView.findViewById(R.id.treasure_new_tv1)).setText("打造您的珍爱团，领取超级巨星认证!");

        popupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        anchorPopup(tipView);
        //5秒后隐藏当前Tip
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideTip();
            }
        }, 5000);
    }

    private void anchorPopup(View contentView) {
        // 以布局中的zhen_ai控件为锚点定位
        View aim = parentView.findViewById(R.id.zhen_ai);
        int[] location = new int[2];
        // The anchor's screen position plus 2dp right and 32dp down gives the popup's top-left
        // corner.
        aim.getLocationOnScreen(location);
        popupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT,
                location[0] + (int) dpToPx(2, context),
                location[1] + (int) dpToPx(32, context));
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private static float dpToPx(float dp, Context context) {
        // densityDpi over the 160 dpi baseline gives the scale: at 480 dpi, 32dp becomes 96px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
