/*
 * Shows a tip popup with a message and a gift icon, placed next to the gift icon on screen. The
 * constructor stores the text and gift id. onViewCreated binds the views, loads the icon from the
 * gift config, sets a dismiss on tap and after 3000 ms, and then positions the container.
 * onVisibleChanged is called here with the landscape flag, and its argument picks between the
 * landscape and portrait margins.
 */
package com.yy.mobile.ui.gift.guid;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.ResolutionUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;

/**
 * 显示热门礼物引导文案以及礼物
 */
public class HotGiftGuidTips extends AbstractViewController {
    CharSequence message;
    int giftId = 1003;

    RecycleImageView giftIcon;
    TextView messageView;
    View giftContainer;

    public HotGiftGuidTips(CharSequence message, int giftId) {
        this.message = message;
        this.giftId = giftId;
        // Logs only when the debug level is enabled, so the format call is skipped otherwise.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("HotGiftGuidTips", "->HotGiftGuidTips string=%s,giftId=%d", new Object[]{message, giftId});
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_hot_gift_tip, container, false);
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) findViewById(R.id.tv_msg);
        giftIcon = (RecycleImageView) findViewById(R.id.hot_gift);
        giftContainer = findViewById(R.id.layout_gift_container);

        // If the config has no entry for giftId, the icon keeps whatever the layout defines.
        GiftConfigItemBase giftConfigItem = GiftConfigParser.getInstance().getGiftItem(giftId);
        if (giftConfigItem != null) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("HotGiftGuidTips", "->onViewCreated path=" + giftConfigItem.iconPath, new Object[0]);
            }
            ImageLoader.loadImage(giftIcon, giftConfigItem.iconPath, R.drawable.ic_default_gift);
        }

        // A null message leaves the layout's own text.
        if (message != null) {
            messageView.setText(message);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The tap and the 3000 ms timer can both call dismiss.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);
        // Passes isLandscape() as the flag that onVisibleChanged uses to choose margins.
        onVisibleChanged(isLandscape());
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (giftContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
            Rect position = ICoreManagerBase.getCore(IGiftUICore.class).getGiftIconRect();
            int with = DensityUtil.getScreenWidth(getContext());
            if (position != null) {
                // True gives fixed landscape margins. False right-aligns the container 10 dp left
                // of the icon's left edge, using screenWidth - position.left + offset. A null icon
                // rectangle leaves the margins unchanged.
                if (isVisible) {
                    lp.bottomMargin = ResolutionUtils.dip2px(getContext(), 50f);
                    lp.rightMargin = ResolutionUtils.dip2px(getContext(), 8f);
                } else {
                    int offset = ResolutionUtils.dip2px(getContext(), 10f);
                    lp.rightMargin = with - position.left + offset;
                    lp.bottomMargin = ResolutionUtils.dip2px(getContext(), 4.5f);
                }
            }
        }
    }
}
