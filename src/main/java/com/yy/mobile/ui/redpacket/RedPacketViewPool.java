package com.yy.mobile.ui.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.duowan.mobile.entlive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The red-packet cell of the gift grid. Pages of the grid are rebuilt often, so the cells are kept and handed out
 * again: obtain() gives a kept cell that sits in no page (or a new one), reset() puts every kept cell back to
 * its unselected look. A tap on the cell opens the user's red-packet set popup.
 */
public class RedPacketViewPool {

    private final Context context;
    private final List<View> views = new ArrayList<View>();

    public RedPacketViewPool(Context context) {
        this.context = context;
    }

    public View obtain() {
        for (View view : views) {
            if (view.getParent() == null) {
                return view;
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.gift_link_grid_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_gift_icon);
        icon.setImageResource(R.drawable.red_packet_bg);
        view.findViewById(R.id.tv_gift_price).setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof FragmentActivity) {
                    RedPacketController.getInstance().showRedPacketSetPopup(context, 1);
                }
            }
        });
        views.add(view);
        return view;
    }

    public void reset() {
        for (View view : views) {
            view.setSelected(false);
            view.findViewById(R.id.iv_selected_tag).setVisibility(View.GONE);
        }
    }
}
