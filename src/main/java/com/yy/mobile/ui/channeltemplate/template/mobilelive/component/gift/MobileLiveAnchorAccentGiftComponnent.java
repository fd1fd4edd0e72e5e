package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftContainer;
import com.garvato.core.gift.GiftCore;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts the anchor received in this live: who sent what and how many.
 */
public class MobileLiveAnchorAccentGiftComponnent extends BasePopupComponent {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> lines = new ArrayList<>();
        for (GiftContainer.ReceivedGift gift : ICoreManagerBase.getCore(GiftCore.class).getGiftRecords()) {
            lines.add(gift.fromName + " 送出 礼物" + gift.giftType + " x" + gift.num);
        }
        ListView list = new ListView(inflater.getContext());
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, lines));
        return list;
    }
}
