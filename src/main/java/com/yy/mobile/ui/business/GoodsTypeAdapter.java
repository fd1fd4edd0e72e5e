package com.yy.mobile.ui.business;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods types of the storage filter grid; the selected type is drawn highlighted.
 */
public class GoodsTypeAdapter extends BaseAdapter {
    private final Context context;
    private List<GoodsTypeItem> items = new ArrayList<>();

    public GoodsTypeAdapter(Context context) {
        this.context = context;
    }

    public List<GoodsTypeItem> getItems() {
        return items;
    }

    public void setItems(List<GoodsTypeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GoodsTypeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        GoodsTypeItem item = items.get(position);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        view.setText(item.getName());
        view.setTextColor(item.isSelected() ? Color.parseColor("#ff7a00") : Color.DKGRAY);
        return view;
    }

    public static class GoodsTypeItem {
        private final String name;
        private final long cid;
        private boolean selected;

        public GoodsTypeItem(String name, long cid, boolean selected) {
            this.name = name;
            this.cid = cid;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public long getCid() {
            return cid;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
