/*
 * Shows a tip with the sender's name when a free-gift broadcast arrives whose config item belongs
 * to the first_send business. The tip appears at most once per channel stay, and leaving the
 * channel re-arms it. Once shown, it hides itself after five seconds or when its content is
 * tapped.
 */
package com.yy.mobile.ui.gift.guid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.garvato.core.CoreEvent;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.GiftProtocol;

public class FirstSendTipsController extends AbstractViewController {
    View contentView;

    /**
     * Set when the tip is shown and cleared by leaveCurrentChannel, so the tip appears at most
     * once per channel stay.
     */
    private boolean tipsShown;
    TextView countText;

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The returned root is attached by the base controller.
        rootView = inflater.inflate(R.layout.layout_firstsend_tips_anchor, null);
        contentView = rootView.findViewById(R.id.tips_content);
        countText = (TextView) rootView.findViewById(R.id.text3);
        // Tapping the tip closes it before the timed hide runs.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirstSendTipsController.this.hide();
            }
        });
        return rootView;
    }

    @Override
    protected void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // onViewStateChanged has an empty body, so this call has no effect.
        onViewStateChanged(isViewCreated());
    }

    @Override
    protected void onViewStateChanged(boolean viewCreated) {

    }

    @Override
    public void show() {
        super.show();
        // hide the tips again after five seconds
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FirstSendTipsController.this.hide();
            }
        }, 5000);
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onFreeGiftSendBroadcast(GiftProtocol.FreePropsBroadcastSingle freePropsBroadcastSingle) {
        // With no view created yet, the method returns before setting tipsShown, so a later
        // broadcast can still show the tip.
        if (tipsShown || freePropsBroadcastSingle == null || freePropsBroadcastSingle.TYPE == null || contentView == null) {
            return;
        }
        GiftConfigItemBase sendItem = GiftConfigParser.getInstance().getGiftItem(freePropsBroadcastSingle.TYPE.intValue());
        // instanceof also rejects a null lookup result, so only free-gift items reach the business
        // check.
        if (sendItem instanceof GiftConfigParser.FreeGiftConfigItem) {
            GiftConfigParser.FreeGiftConfigItem freeGiftConfigItem = (GiftConfigParser.FreeGiftConfigItem) sendItem;
            if (freeGiftConfigItem.business == GiftConfigParser.FreeGiftConfigItem.Business.first_send && sendItem!=null) {
                tipsShown = true;
                // Despite its name, countText receives the broadcast's FROM_NAME.
                countText.setText(freePropsBroadcastSingle.FROM_NAME + "");
                show();
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // Re-arms the tip for the next channel.
        tipsShown = false;
    }
}
