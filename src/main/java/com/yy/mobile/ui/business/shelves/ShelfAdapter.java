/*
 * Feeds a list view with one row per shelf goods item. A row layout is inflated only when no
 * recycled view is given; otherwise the holder stored in the view's tag is reused. setItems and
 * setCheckMode only swap fields and do not call notifyDataSetChanged, so rows change only when the
 * list next asks for them.
 */
package com.yy.mobile.ui.business.shelves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.duowan.mobile.entlive.R;

import java.util.List;

public class ShelfAdapter extends BaseAdapter {
    private List<ShelfGoodsItem> items;
    private Context context;

    public void setItems(List<ShelfGoodsItem> items) {
        this.items = items;
    }

    private boolean checkMode = false;

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    public ShelfAdapter(Context context, List<ShelfGoodsItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // items must be non-null here, because a null list from the constructor or setItems fails
        // on this call.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShelfItemHolder holder = null;
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shelves_olbusiness, parent, false);
            holder = new ShelfItemHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ShelfItemHolder) view.getTag();
        }
        // The divider is set both ways because a recycled row keeps whatever visibility its
        // previous position left.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // The index is position + 1, so the first row shows 1.
        holder.bind(items.get(position), position + 1, checkMode);
        return view;
    }
}
