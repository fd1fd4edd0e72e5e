/*
 * Shows the gift won from an ad red packet. onCreate reads an AdRedPacketResult from the "ad"
 * argument, createContentView sets the title and finds the gift image, name text and send button,
 * and initViews fills these views from that result. The send button becomes visible only when
 * gift_award_url is non-empty. Clicking it adds the common params, the current channel ids and the
 * packet id to that URL, closes this view and opens the URL through the navigation API. The skin
 * config sets the send button's text color and background.
 */
package com.yy.mobile.ui.redpacket.adredpacket.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.image.RoundConerImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.redpacket.PageCategory;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.redpacket.AdSkinConfig;
import com.garvato.core.redpacket.AdRedPacketResult;
import com.garvato.core.utils.CommonParamUtil;

import java.io.File;

public class AdRedPacketResultAwardComponent extends AdRedPacketTemplate {
    public static final String TAG16 = "AdRedPacketResultAwardComponent";

    /**
     * Stays null when no arguments were passed, and every use checks for that.
     */
    AdRedPacketResult ad;
    private RoundConerImageView giftImage;
    private TextView resultText;
    private Button sendButton;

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
        View view = inflater.inflate(R.layout.adredpacket_template_result_award, root, false);
        // titleView is inherited and used here, so it must already exist when createContentView
        // runs. The title size is 17 sp.
        titleView.setText("恭喜你获得");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        giftImage = (RoundConerImageView) view.findViewById(R.id.iv_gift);
        resultText = (TextView) view.findViewById(R.id.tv_result);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        // INVISIBLE keeps the button's layout space, so nothing shifts when initViews reveals it.
        sendButton.setVisibility(View.INVISIBLE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad == null) {
                    return;
                }
                // Nothing happens without an award URL. The query gains topCid and subCid from the
                // current channel info and adRPId from the packet, on top of the common params.
                if (!StringUtils.isEmpty(ad.gift_award_url)) {
                    HttpRequestParams params = CommonParamUtil.createCommonParams();
                    params.put("topCid", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
                    params.put("subCid", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid));
                    params.put("adRPId", ad.redPacketId);
                    String url = HttpRequestManager.buildUrl(ad.gift_award_url, params);
                    // The built URL is logged only when the log level is not above debug.
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(TAG16, "->" + "onClick award url=%s", url);
                    }
                    // When the navigation API is absent, the click does nothing. Otherwise
                    // closeView is clicked first, so this panel closes before the web view opens.
                    if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                        closeView.performClick();
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), url);
                    }
                }
            }
        });
        return view;
    }

    @Override
    protected void onSkinApplied(String skinDir, AdSkinConfig cfg) {
        // The text color applies at once. The button2 image replaces the background only after it
        // loads, and a failed load keeps the layout's default.
        int textColor = Color.argb(255, cfg.btn_R, cfg.btn_G, cfg.btn_B);
        sendButton.setTextColor(textColor);
        if (!StringUtils.isEmpty(cfg.button2)) {
            ImageLoader.loadBitmap(getActivity(), skinDir + File.separator + cfg.button2, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadFailed(Exception e) {
                }

                @Override
                public void onLoadSuccess(Bitmap data) {
                    ViewUtils.setBackgroundCompat(sendButton, new BitmapDrawable(getResources(), data));
                }
            });
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Category C is set before the null check, so it holds even without a result.
        pageStat.category = PageCategory.C;
        if (ad == null) {
            return;
        }
        // Empty icon or name fields leave the layout's defaults. The icon loader uses
        // ic_default_gift as its placeholder.
        if (!StringUtils.isEmpty(ad.gift_icon_url)) {
            ImageLoader.loadImage(giftImage, ad.gift_icon_url, R.drawable.ic_default_gift);
        }
        if (!StringUtils.isEmpty(ad.gift_name)) {
            resultText.setText(ad.gift_name);
        }
        if (!StringUtils.isEmpty(ad.gift_award_url)) {
            sendButton.setVisibility(View.VISIBLE);
        }
        else {
            sendButton.setVisibility(View.INVISIBLE);
        }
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
