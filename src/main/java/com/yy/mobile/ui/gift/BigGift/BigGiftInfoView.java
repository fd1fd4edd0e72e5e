package com.yy.mobile.ui.gift.BigGift;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.util.DensityUtil;

/**
 * The line under a big gift's animation: the gift's icon, who sent it and, when shown, to whom.
 */
public class BigGiftInfoView {

    private final LinearLayout contentView;
    private final ImageView giftIcon;
    private final TextView senderText;
    private final TextView receiverText;

    public BigGiftInfoView(Context context) {
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) DensityUtil.dip2px(32, context);
        giftIcon = new ImageView(context);
        contentView.addView(giftIcon, new LinearLayout.LayoutParams(size, size));
        senderText = new TextView(context);
        senderText.setTextColor(Color.WHITE);
        contentView.addView(senderText);
        receiverText = new TextView(context);
        receiverText.setTextColor(Color.WHITE);
        receiverText.setVisibility(View.GONE);
        contentView.addView(receiverText);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * @param iconPath the gift icon's file, or empty
     * @param vipLevel the sender's noble level, 0 for none
     */
    public void setGiftInfo(String fromName, String giftName, String iconPath, int vipLevel) {
        senderText.setText((vipLevel > 0 ? "[VIP" + vipLevel + "] " : "") + fromName + " 送出 " + giftName);
        giftIcon.setImageBitmap(TextUtils.isEmpty(iconPath) ? null : BitmapFactory.decodeFile(iconPath));
        receiverText.setVisibility(View.GONE);
    }

    public void setReceiverText(CharSequence text) {
        receiverText.setText(text);
        receiverText.setVisibility(View.VISIBLE);
    }
}
