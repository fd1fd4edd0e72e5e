/*
 * Shows a successful grab as an amount. onCreate reads an AdRedPacketResult from the "ad"
 * argument, createContentView sets the title and clears the result text, and initViews writes the
 * formatted gift_grab_rediamond with a suffix. The skin only sets the result text color.
 */
package com.yy.mobile.ui.redpacket.adredpacket.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.redpacket.PageCategory;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.redpacket.AdSkinConfig;
import com.garvato.core.redpacket.AdRedPacketResult;

public class AdRedPacketResultOkComponent extends AdRedPacketTemplate {
    public static final String TAG18 = "AdRedPacketResultOkComponent";

    AdRedPacketResult ad;
    private TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            ad = args.getParcelable("ad");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, RelativeLayout root, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adredpacket_template_result_ok, root, false);
        titleView.setText("恭喜你获得");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        resultText = (TextView) view.findViewById(R.id.tv_result_1);
        // Cleared here so the text stays empty unless initViews finds a positive amount.
        resultText.setText("");
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        pageStat.category = PageCategory.C;
        if (ad == null) {
            return;
        }
        // A zero or negative amount, or a missing result, leaves the text empty. If
        // StringUtil.NUMBER_FORMAT throws, the plain String.valueOf form is used instead, for
        // example 1500 becomes "1500".
        if (ad.gift_grab_rediamond > 0) {
            String rediamondStr = null;
            try {
                rediamondStr = StringUtil.NUMBER_FORMAT.format(ad.gift_grab_rediamond);
            }
            catch (Exception e) {
                rediamondStr = String.valueOf(ad.gift_grab_rediamond);
            }
            if (!StringUtils.isEmpty(rediamondStr)) {
                resultText.setText(rediamondStr+"活动红钻");
            }
        }
    }

    @Override
    protected void onSkinApplied(String skinDir, AdSkinConfig cfg) {
        // Alpha is fixed at 255, and only the amount text is recolored.
        int textColor = Color.argb(255, cfg.text_R, cfg.text_G, cfg.text_B);
        resultText.setTextColor(textColor);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
