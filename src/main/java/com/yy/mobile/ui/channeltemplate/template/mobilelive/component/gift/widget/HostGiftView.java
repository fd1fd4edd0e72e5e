/*
 * Shows one received gift: the sender's name, the count and the gift icon, plus a first-send tip
 * for some free gifts. The layout is inflated into the view once, at construction, and its child
 * views are cached. bindGift can then be called again on the same view to show a new gift.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftContainer;

public class HostGiftView extends LinearLayout {
    private TextView fromPersonView;
    private TextView countView;
    private RecycleImageView giftImage;
    private View firstSendTips;

    public HostGiftView(Context context)
    {
        super(context);
        initViews();
    }

    public HostGiftView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    private void initViews()
    {
        // Passing this as the root attaches the inflated layout directly, so v is this view
        // itself.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.host_kn_gift_animation_view, this);
        fromPersonView = ((TextView)v.findViewById(R.id.from_person));
        countView = ((TextView)v.findViewById(R.id.gift_count));
        giftImage = ((RecycleImageView)v.findViewById(R.id.gift_image));
        firstSendTips = v.findViewById(R.id.first_send_tips);
    }

    public void bindGift(GiftContainer.GiftItem item) {
        this.fromPersonView.setText(item.fromName);
        // A count of 3 is shown as "x3".
        this.countView.setText("x" + String.valueOf(item.num));
        // ic_default_gift is passed as the fallback image for the icon loaded by gift type.
        ImageLoader.loadImage(GiftConfigParser.getInstance().getGiftIconPath(item.giftType), this.giftImage, ImageOptions.getGiftOptions(), R.drawable.ic_default_gift);
        // The tip is hidden first so a rebound view does not
        // keep the tip from a previous gift.
        this.firstSendTips.setVisibility(View.GONE);
        // The tip is shown only when the gift's config entry is a FreeGiftConfigItem whose
        // business is first_send. Any other entry type, or no entry, leaves it hidden.
        GiftConfigItemBase configItem = GiftConfigParser.getInstance().getGiftItem(item.giftType);
        if ((((configItem instanceof GiftConfigParser.FreeGiftConfigItem)) && (configItem != null) && (((GiftConfigParser.FreeGiftConfigItem)configItem).business == GiftConfigParser.FreeGiftConfigItem.Business.first_send)))
            this.firstSendTips.setVisibility(View.VISIBLE);
    }
}
