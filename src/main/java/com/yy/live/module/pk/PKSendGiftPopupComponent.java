/*
 * Shows a full-window popup with a gift's price, tip text, title and image, and lets the user send
 * that gift once. onCreate reads the hot-gift flag, title, message and gift item from the
 * arguments bundle. onCreateView inflates and binds the views and then calls refreshContent, which
 * layers defaults, setter values, arguments and the gift item's own price and icon, with later
 * steps overwriting earlier ones. The close icon dismisses the popup, and the send button sends
 * one unit of the gift through GiftCore and then dismisses it.
 */
package com.yy.live.module.pk;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.widget.RoundedRelativeLayout;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftCore;

import java.util.HashMap;
import java.util.Map;

public class PKSendGiftPopupComponent extends PopupComponent implements View.OnClickListener {
    /**
     * Keys for the arguments bundle read in onCreate; they must be set before the fragment is
     * created.
     */
    public static final String ARG_HOT_GIFT   = "args_hot_gift";
    public static final String ARG_TITLE      = "args_title";
    public static final String ARG_MSG        = "args_msg";
    public static final String ARG_ITEM       = "args_item";

    private boolean                isHotGift;
    /**
     * Placeholder values shown until setTipCount or setPrice is called. A paid or prepaid gift
     * item with a price replaces the price text.
     */
    private int                    tipCount          = 66;
    private float                  price             = 0.9f;
    private String                 imageUrl          = "";
    private String                 title;
    private String                 msg;
    private GiftConfigItemBase     giftItem;
    /**
     * Passed to the image loader as the placeholder, so -1 is used unless setGiftImage supplies
     * another.
     */
    private int                    imagePlaceholder  = -1;
    private RoundedRelativeLayout infoLayout;
    private RecycleImageView       giftImage;
    private RecycleImageView       closeIcon;
    private TextView               tipText;
    private TextView               priceText;
    private TextView               titleText;
    private Button                 sendButton;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // Without arguments, all four fields keep their defaults; with a null giftItem the send
        // button then does nothing.
        if (getArguments() != null) {
            isHotGift = getArguments().getBoolean(ARG_HOT_GIFT);
            title = getArguments().getString(ARG_TITLE);
            msg = getArguments().getString(ARG_MSG);
            // The stored object must be a GiftConfigItemBase subclass, or the cast throws
            // ClassCastException.
            giftItem = (GiftConfigItemBase)getArguments().getSerializable(ARG_ITEM);
        }
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        // If inflation fails, the error is logged and null is returned, so no view fields are
        // bound and setGiftImage only stores its values.
        View v = null;
        try {
            v = inflater.inflate(R.layout.popup_component_pk_sendgift, null);
        } catch (Throwable e) {
            Logger2.error(this, e.getMessage());
            return v;
        }
        infoLayout = v.findViewById(R.id.rv_send_gift_info);
        giftImage = v.findViewById(R.id.img_pk_gift);
        closeIcon = v.findViewById(R.id.iv_close_pk_send_hotgift);
        tipText = v.findViewById(R.id.tv_send_gift_tip);
        titleText = v.findViewById(com.happly.link.R.id.text);
        priceText = v.findViewById(R.id.tv_price_gift);
        sendButton = v.findViewById(R.id.btn_send_pk_gift);
        // All five views share this listener, but onClick only reacts to the close icon and the
        // send button.
        giftImage.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        tipText.setOnClickListener(this);
        priceText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Must run after the views are bound, since refreshContent writes to them without null
        // checks.
        refreshContent();
        return v;
    }

    private void refreshContent() {
        // The float is concatenated directly, so the default 0.9f renders as "0.9Y币".
        priceText.setText(price + "Y币");
        tipText.setText("累计道具" + (tipCount + "，给主播加冕"));
        if (!StringUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        // A non-empty msg replaces the whole tip line, including the tip count.
        if (!StringUtils.isEmpty(msg)) {
            tipText.setText(msg);
        }
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImageWithOptions(imageUrl, giftImage, ImageOptions.defaultOptions(), imagePlaceholder);
        }
        // Item prices are in hundredths and are formatted to one decimal: 990 gives "9.9Y币" and
        // 1234 gives "12.3Y币". The item icon is loaded into the same view after any imageUrl load.
        // Other item types keep the setter price and image.
        if (giftItem instanceof GiftConfigParser.PaidGiftConfigItem) {
            GiftConfigParser.PaidGiftConfigItem item = (GiftConfigParser.PaidGiftConfigItem)giftItem;
            if (item.price != null) {
                priceText.setText(String.format("%.1fY币", item.price.intValue() / 100.0f));
            }
            ImageLoader.loadImage(giftImage, item.iconPath, R.drawable.ic_default_gift);
        } else if (giftItem instanceof GiftConfigParser.PrePaidGiftConfigItem) {
            GiftConfigParser.PrePaidGiftConfigItem item =
                    (GiftConfigParser.PrePaidGiftConfigItem)giftItem;
            if (item.price != null) {
                priceText.setText(String.format("%.1fY币", item.price.intValue() / 100.0f));
            }
            ImageLoader.loadImage(giftImage, item.iconPath, R.drawable.ic_default_gift);
        }
    }

    /**
     * Only stores the value; it shows only if called before onCreateView runs refreshContent.
     */
    public PKSendGiftPopupComponent setTipCount(int count) {
        tipCount = count;
        return this;
    }

    /**
     * Unlike tip count and price, the image is loaded at call time if the view is already bound,
     * and otherwise in refreshContent.
     */
    public PKSendGiftPopupComponent setGiftImage(String imageUrl, int placeholder) {
        this.imageUrl = imageUrl;
        this.imagePlaceholder = placeholder;
        if (giftImage != null) {
            ImageLoader.loadImageWithOptions(this.imageUrl, giftImage, ImageOptions.defaultOptions(), imagePlaceholder);
        }
        return this;
    }

    public PKSendGiftPopupComponent setPrice(float price) {
        this.price = price;
        return this;
    }

    /**
     * Tapping outside cancels the dialog. The window is transparent, centred and full size, and is
     * fullscreen only in landscape.
     */
    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.right_popup_menu_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Clicks on the image, tip and price views fall through both branches and are ignored.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.iv_close_pk_send_hotgift) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.btn_send_pk_gift) {
            // With no gift item the popup stays open after the send tap.
            if (giftItem != null) {
                // A hot gift with a non-null type is sent with the product-info extra. Every other
                // case is sent with isGlobalGift set to "1". Both paths pass the auth core's user
                // id and the constants 1, 1.
                if (isHotGift && giftItem.type != null) {
                    Map<String, String> param = new HashMap<>();
                    param.put("PBUY_KEY_PRODUCTINFO", "{\"isHitGift\": \"true\"}");
                    ICoreManagerBase.getCore(GiftCore.class)
                                .sendGiftWithExtras(giftItem.type, ICoreManagerBase.getAuthCore().getUserId(), 1, 1, param);
                } else {
                    Map<String, String> param = new HashMap<>();
                    param.put("isGlobalGift", "1");
                    ICoreManagerBase.getCore(GiftCore.class)
                                .sendGiftWithExtras(giftItem.type, ICoreManagerBase.getAuthCore().getUserId(), 1, 1, param);
                }
                // Dismisses right after the send call without waiting for a result. The state-loss
                // variant avoids an IllegalStateException if the state has already been saved.
                dismissAllowingStateLoss();
            }
        }
    }
}
