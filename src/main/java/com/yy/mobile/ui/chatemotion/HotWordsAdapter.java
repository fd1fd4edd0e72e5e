/*
 * Builds the cell list for a hot-word grid and maps each cell to a value string. The list holds up
 * to six word cells, followed by two fixed icon cells. setData rebuilds the ItemModel list and
 * notifies the view. getView, getItemViewType and getItemValue all read that list through
 * getItemModel, which returns null for positions outside the list. Each cell caches its child
 * views in a ViewHolder kept in the view tag. Every bind sets the visibility of both children, so
 * a recycled cell never keeps the other kind's content.
 */
package com.yy.mobile.ui.chatemotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HotWordsAdapter extends BaseAdapter{
    /**
     * These ids are stored in ItemModel.viewType and returned unchanged by getItemViewType.
     */
    public static final int TYPE_TEXT = 0;
    private static final int VIEW_TYPE_KOU1 = 1;
    private static final int VIEW_TYPE_KOU2 = 2;

    /**
     * getItemValue returns these codes for the icon cells; CODE_NONE is returned only when no view
     * type matches.
     */
    private static final String CODE_NONE = "0";
    private static final String CODE_KOU1 = "1";
    private static final String CODE_KOU2 = "2";

    private List<ItemModel> items;
    private int columnCount;
    private LayoutInflater inflater;
    private Context context;

    public HotWordsAdapter(Context context){
        this.items = new ArrayList<ItemModel>();
        this.columnCount =  3;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * @param data 热词文字
     * 文字 kou2 kou1
     * 最多6条
     */
    public void setData(List<String> data){
        // Clearing first means null or empty data still leaves exactly the two icon cells, so
        // getCount returns 2.
        this.items.clear();
        if (!StringUtils.isEmpty(data)) {
            // Caps the word cells at six. For example, 9 words give 6 word cells plus 2 icon
            // cells, so getCount returns 8.
            int size =  data.size() > 6 ? 6: data.size();
            for (int i=0; i < size; i++){
                ItemModel item = new ItemModel();
                item.text = data.get(i);
                item.viewType = TYPE_TEXT;
                this.items.add(item);
            }
        }
        // The icon cells always follow the word cells, KOU2 first and then KOU1. With 3 words,
        // position 3 is KOU2 and position 4 is KOU1.
        ItemModel item = new ItemModel();
        item.viewType = VIEW_TYPE_KOU2;
        this.items.add(item);
        item = new ItemModel();
        item.viewType = VIEW_TYPE_KOU1;
        this.items.add(item);

        // Makes the attached view call getCount and getView again, so the new list is shown.
        this.notifyDataSetChanged();
    }

    /**
     * Returns the word itself for a word cell, and "2" or "1" for the icon cells. With 3 words,
     * position 4 gives "1".
     */
    public String getItemValue(int position){
        String value = CODE_NONE;
        ItemModel item = getItemModel(position);
        if (item.viewType == TYPE_TEXT){
            value = item.text;
        }else if (item.viewType == VIEW_TYPE_KOU1){
            value = CODE_KOU1;
        }else if (item.viewType == VIEW_TYPE_KOU2){
            value = CODE_KOU2;
        }
        return value;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int index) {
        return getItemModel(index);
    }

    @Override
    public long getItemId(int index) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemModel(position).viewType;
    }

    public ItemModel getItemModel(int position){
        // Bounds check: a negative or too-large position gives null rather than an exception.
        return (position >= 0 && position < this.items.size()) ? this.items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up the children once per new view. A recycled convertView gets its
        // holder back from the tag.
        if (convertView == null){
            convertView = this.inflater.inflate(R.layout.hot_words_list_item, parent, false);
            holder = new ViewHolder();
            holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_hotwords_description);
            holder.descriptionIcon = (ImageView) convertView.findViewById(R.id.iv_hotwords_description);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Each branch sets the visibility of both children, because a recycled view may last have
        // shown the other kind of cell.
        if (getItemViewType(position) == TYPE_TEXT) {
            ItemModel item = getItemModel(position);
            // A word cell with empty text shows a blank TextView, so it never keeps the word of a
            // recycled cell.
            if (!TextUtils.isEmpty(item.text)) {
                holder.descriptionText.setText(item.text);
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionIcon.setVisibility(View.GONE);
            } else {
                holder.descriptionText.setText("");
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionIcon.setVisibility(View.GONE);
            }
        }else if (getItemViewType(position) == VIEW_TYPE_KOU1){
            holder.descriptionIcon.setBackgroundResource(R.drawable.item_kou1_normal);
            holder.descriptionIcon.setVisibility(View.VISIBLE);
            holder.descriptionText.setVisibility(View.GONE);
        }else if (this.getItemViewType(position) == VIEW_TYPE_KOU2){
            holder.descriptionIcon.setBackgroundResource(R.drawable.item_kou2_normal);
            holder.descriptionIcon.setVisibility(View.VISIBLE);
            holder.descriptionText.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ItemModel{
        int viewType;
        String text ;

        /**
         * A new item defaults to a word cell; setData overrides this only for the two icon cells.
         */
        ItemModel(){
            viewType = TYPE_TEXT;
        }
    }

    private static class ViewHolder{
        TextView descriptionText;
        ImageView descriptionIcon;
    }

}
