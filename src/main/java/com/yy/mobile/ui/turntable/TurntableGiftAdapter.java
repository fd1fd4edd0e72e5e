/*
 * Feeds a list of turntable gifts to an AdapterView. setGifts copies the caller's elements into
 * the adapter's own list and redraws. getView reuses or inflates a row, loads the gift icon from
 * the shared TurnTableManager.entryInfo file path, shows or hides a count badge, and restarts a
 * frame animation for flagged gifts.
 */
package com.yy.mobile.ui.turntable;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo.GiftCfg;

import java.util.ArrayList;

public class TurntableGiftAdapter extends BaseAdapter {
    private ArrayList<GiftCfg> gifts = new ArrayList();
    private Context context;

    public TurntableGiftAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces all contents, and null just empties the list. The elements are copied into the
     * adapter's own list, so later changes to the caller's list do not reach the views.
     */
    public void setGifts(ArrayList<GiftCfg> models) {
        this.gifts.clear();
        if (models != null) {
            this.gifts.addAll(models);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; changes made through it show only after
     * notifyDataSetChanged.
     */
    public ArrayList<GiftCfg> getGifts() {
        return this.gifts;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.gifts.size();
    }

    @Override
    public Object getItem(int index) {
        return getGift(index);
    }

    // Falls back to the first gift when the index is out of range; null when empty.
    public GiftCfg getGift(int giftId) {
        // With three gifts, getGift(5) returns the gift at index 0, while getGift(1) returns index
        // 1.
        return this.gifts.size() > 0 ? giftId < this.gifts.size() ? this.gifts.get(giftId) : this.gifts.get(0) : null;
    }

    @Override
    public long getItemId(int id) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View coverView, ViewGroup container) {
        TextView num;
        if (coverView == null) {
            // Passing the container with attachToRoot false gives the row its layout params
            // without adding it to the container.
            coverView = LayoutInflater.from(this.context).inflate(R.layout.turntable_item_layout, container, false);
        }
        GiftCfg gift = getGift(position);
        // With an empty list no gift is bound and the reused view is returned as it was.
        if (gift != null) {
            // The icon address is the base file path with the gift's icon string appended.
            ImageLoader.loadImage((RecycleImageView) coverView.findViewById(R.id.icon), TurnTableManager.entryInfo.filePath + gift.icon, 0);
            num = (TextView) coverView.findViewById(R.id.item_count_txt);
            if (gift.num > 0) {
                // A zero count hides the badge.
                num.setVisibility(View.VISIBLE);
                // Type 2 shows progress toward a full set, for example num 3 and fragment_num 10
                // display "3/10".
                if (gift.type == 2) {
                    num.setText(gift.num + "/" + gift.fragment_num);
                } else {
                    num.setText(gift.num + "");
                }
            } else {
                num.setVisibility(View.GONE);
            }
            RecycleImageView anim = (RecycleImageView) coverView.findViewById(R.id.item_anim);
            if (gift.playAnim) {
                anim.setVisibility(View.VISIBLE);
                // The item_anim drawable must be an AnimationDrawable. Stopping before starting
                // makes the animation play from its first frame each time the row is bound.
                AnimationDrawable drawable = (AnimationDrawable) anim.getDrawable();
                drawable.stop();
                drawable.start();
            } else {
                anim.setVisibility(View.GONE);
            }
        }
        return coverView;
    }
}
