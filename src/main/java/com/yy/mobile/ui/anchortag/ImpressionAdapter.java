package com.yy.mobile.ui.anchortag;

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
 * The impression tags offered for an anchor; the ones the user chose show as selected.
 */
public class ImpressionAdapter extends BaseAdapter {

    public static class ImpressionItem {
        private final String text;
        private boolean selected;

        ImpressionItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private final Context context;
    private final List<ImpressionItem> items = new ArrayList<>();

    public ImpressionAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param selectedTags the tags the user chose, or null
     */
    public void setData(List<String> tags, List<String> selectedTags) {
        items.clear();
        for (String tag : tags) {
            items.add(new ImpressionItem(tag, selectedTags != null && selectedTags.contains(tag)));
        }
    }

    public void unselectTag(String tag) {
        for (ImpressionItem item : items) {
            if (item.text.equals(tag)) {
                item.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        ImpressionItem item = items.get(position);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setText(item.text);
        view.setSelected(item.selected);
        view.setTextColor(item.selected ? Color.WHITE : Color.DKGRAY);
        view.setBackgroundColor(item.selected ? Color.rgb(255, 136, 0) : Color.rgb(238, 238, 238));
        return view;
    }
}
