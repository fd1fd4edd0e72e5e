package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.config.AppConfig;

/**
 * Toasts placed by gravity and offsets, and the role-change toast with the role's badge.
 */
public class CustomToast {

    public static void show(Context context, String text, int gravity, int xOffset, int yOffset, boolean isLong) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /** The badge, the text and, when given, a second line. */
    public static void showRoleToast(String text, Drawable roleIcon, String subText) {
        Context context = AppConfig.getInstance().getAppContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xcc000000);
        TextView title = new TextView(context);
        title.setTextColor(0xffffffff);
        title.setText(text);
        title.setCompoundDrawablesWithIntrinsicBounds(roleIcon, null, null, null);
        content.addView(title);
        if (!TextUtils.isEmpty(subText)) {
            TextView sub = new TextView(context);
            sub.setTextColor(0xffffffff);
            sub.setText(subText);
            content.addView(sub);
        }
        Toast toast = new Toast(context);
        toast.setView(content);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
