/*
 * A small popup dialog at the bottom right offers either three recharge choices or two payment
 * types, and reports the tap to a RechargeCallback. newInstance puts the mode, plus the current
 * pay type in pay-type mode, into the arguments. onCreate restores these from saved state first,
 * then from arguments, and onCreateDialog and onCreateView shape the window and items by that
 * mode. A tap on any item calls the matching callback, if setListener supplied one, and then
 * dismisses the dialog.
 */
package com.yy.mobile.ui.shortcutRecharge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;

/**
 * 充值快捷入口 充值选项
 */
public class ShortCutRechargeItem extends BasePopupComponent implements View.OnClickListener {

    public static final String TAG = "ShortCuntRechargeItem";

    /**
     * TYPE_DEFAULT shows two fixed amounts plus an other-amount entry; TYPE_WITH_PAY_TYPE shows
     * two alternative pay types.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_WITH_PAY_TYPE = 2;

    private View itemContainer1, itemContainer2, itemContainer3;
    private RecycleImageView itemBgImage;
    private TextView item1Text, item2Text, item3Text;

    /**
     * Shared by all instances; this class only ever resets it to false, on dismiss and on destroy.
     */
    public static boolean isShowing = false;

    private int type = TYPE_DEFAULT;
    /**
     * Labels for items 1 and 3, filled and read only in pay-type mode.
     */
    private String[] payTexts;
    private int currentPayType;

    private ShortCutRechargeController.RechargeCallback listener;

    public static ShortCutRechargeItem newInstance(boolean isLandscape, int type, int payMode) {
        ShortCutRechargeItem instance = new ShortCutRechargeItem();
        Bundle args = new Bundle();
        args.putBoolean("isLandscape", isLandscape);
        args.putInt("type", type);
        // payMode is stored only in pay-type mode, the only mode that reads it back.
        if (type == TYPE_WITH_PAY_TYPE) {
            args.putInt("current_pay_type", payMode);
        }
        instance.setArguments(args);
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Saved state takes precedence over arguments, so a recreated dialog keeps its mode; with
        // neither present, type stays TYPE_DEFAULT.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            if (type == TYPE_WITH_PAY_TYPE) {
                currentPayType = savedInstanceState.getInt("current_pay_type");
            }
        } else {
            Bundle args = getArguments();
            if (args != null) {
                type = args.getInt("type");
                if (type == TYPE_WITH_PAY_TYPE) {
                    currentPayType = args.getInt("current_pay_type");
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        // currentPayType is written in both modes but read back only in pay-type mode.
        outState.putInt("current_pay_type", currentPayType);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // With bottom gravity, y is the offset up from the bottom edge: 147 dp in default mode,
        // 104 dp otherwise.
        lp.y = (int) (DensityUtil.dpToPx(type == TYPE_DEFAULT ? 147 : 104, getActivity()));////marginBottom=104 ;marginBottom=147 ;
        // A fixed 132 dp width, the same width the background gets in pay-type mode.
        int w = (int) (DensityUtil.dpToPx(132, getActivity()));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing dim-behind keeps the screen behind the popup undimmed.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // If inflation fails, the error is logged and null is returned, so the dialog has no
        // content view.
        try {
            view = inflater.inflate(R.layout.dialog_shortcut_item_selected, container);
        } catch (Throwable e) {
            Logger2.error(this, e.getMessage());
            return null;
        }

        itemContainer1 = view.findViewById(R.id.item_container_1);
        itemContainer2 = view.findViewById(R.id.item_container_2);
        itemContainer3 = view.findViewById(R.id.item_container_3);
        itemContainer1.setOnClickListener(this);
        itemContainer2.setOnClickListener(this);
        itemContainer3.setOnClickListener(this);

        itemBgImage = (RecycleImageView) view.findViewById(R.id.item_bg_riv);
        //两种样式
        if (type == TYPE_WITH_PAY_TYPE) {
            // Pay-type mode hides the middle item and sizes the background to 132 x 87 dp for the
            // two remaining items.
            itemContainer2.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = (int) (DensityUtil.dpToPx(132, getActivity()));
            layoutParams.height = (int) (DensityUtil.dpToPx(87, getActivity()));
            itemBgImage.setLayoutParams(layoutParams);
        }

        item3Text = (TextView) view.findViewById(R.id.item_3_tv);
        item2Text = (TextView) view.findViewById(R.id.item_2_tv);
        item1Text = (TextView) view.findViewById(R.id.item_1_tv);

        if (type == TYPE_WITH_PAY_TYPE) {
            // getOtherPayTypes must return at least two entries. Index 0 labels item 1 and index 1
            // labels item 3, and onClick reports the same indexes.
            payTexts = ShortCutRechargeController.getOtherPayTypes(currentPayType);
            item1Text.setText(payTexts[0]);
            item3Text.setText(payTexts[1]);
        } else {
            // The same price fills both placeholders; a first price of 10 gives "10Y币（10元）". %d
            // requires integral values.
            String price1Txt = String.format("%dY币（%d元）",ShortCutRechargeController.priceRange[0],ShortCutRechargeController.priceRange[0]);
            item1Text.setText(price1Txt);
            String price2Txt = String.format("%dY币（%d元）",ShortCutRechargeController.priceRange[1],ShortCutRechargeController.priceRange[1]);
            item2Text.setText(price2Txt);
            item3Text.setText("其他金额");
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        logDebug(this, "wwd onDismiss!");
        isShowing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug(this, "wwd onDestroy!");
        // The listener is not restored on recreation, so setListener must be called again for a
        // new instance.
        isShowing = false;
        if (listener != null) {
            listener = null;
        }
    }


    @Override
    public void onClick(View v) {
        // Container 1 reports payTexts[0] or the first price. Container 2 is visible only in
        // default mode and reports the second price. Container 3 reports payTexts[1] or opens the
        // recharge center.
        if (v == itemContainer1) {
            if (type == TYPE_WITH_PAY_TYPE) {
                if (listener != null) {
                    listener.setPayType(payTexts[0]);
                }
            } else {
                if (listener != null) {
                    listener.setAmount(ShortCutRechargeController.priceRange[0]);
                }
            }
        } else if (v == itemContainer2) {
            if (listener != null) {
                listener.setAmount(ShortCutRechargeController.priceRange[1]);
            }
        } else if (v == itemContainer3) {
            if (type == TYPE_WITH_PAY_TYPE) {
                if (listener != null) {
                    listener.setPayType(payTexts[1]);
                }
            } else {
                //充值中心 (其他金额）
                if (listener != null) {
                    listener.toRechargeCenter();
                }
            }
        }
        // Every tap dismisses, even with no listener set. The state-loss variant avoids an
        // IllegalStateException if state was already saved.
        dismissAllowingStateLoss();
    }


    /**
     * The listener is not kept with instance state; without it, taps only dismiss the dialog.
     */
    public void setListener(ShortCutRechargeController.RechargeCallback listener) {
        this.listener = listener;
    }


    private boolean logEnabled = true ;
    private boolean verboseLogEnabled = true;

    /**
     * Prints debug output only when the local flag is on and Logger2 logging is not disabled.
     */
    private void logDebug(Object obj, String log, Object... formatArgs) {
        if (logEnabled && !Logger2.isLogDisabled()) {
            Logger2.debug(obj, log, formatArgs);
        }
    }

    /**
     * Gated only by the local flag, not by Logger2.isLogDisabled.
     */
    private void logVerbose(Object obj, String log, Object... formatArgs) {
        if (verboseLogEnabled) {
            Logger2.verbose(obj, log, formatArgs);
        }
    }
}
