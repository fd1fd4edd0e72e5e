/*
 * Holds the views of one betting row: the digit layout and the button background, both found in
 * the item layout. It also builds two image views in code, one for the ten-thousand marker and one
 * for the diamond icon. The adapter attaches these two to the digit layout on each bind. Because
 * each holder has its own instances, each view sits in only that holder's layout, since a view can
 * have just one parent.
 */
package com.yy.mobile.ui.swivelChair;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;

public class BettingViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout dataLayout;
    public RecycleImageView buttonBg;
    public RecycleImageView blueDiamond;
    public RecycleImageView milion;
    public BettingViewHolder(View itemView) {
        super(itemView);
        dataLayout = (LinearLayout) itemView.findViewById(R.id.data_ll);
        buttonBg = (RecycleImageView) itemView.findViewById(R.id.btn_bg);
        blueDiamond = new RecycleImageView(itemView.getContext());
        ImageLoader.loadImage(R.drawable.swivelchair_blue_diamonda, blueDiamond, ImageOptions.defaultOptions());
        milion = new RecycleImageView(itemView.getContext());
        ImageLoader.loadImage(R.drawable.sc_milion, milion, ImageOptions.defaultOptions());
    }
}
