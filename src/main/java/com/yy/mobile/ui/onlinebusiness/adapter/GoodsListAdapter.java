/*
 * Feeds a goods list to a list view. Rows use a landscape or portrait layout, chosen once at
 * construction, and are bound through a GoodsViewHolder stored as the view's tag. The click
 * listener is held weakly and handed to each holder when its row is first inflated.
 */
package com.yy.mobile.ui.onlinebusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.onlinebusiness.ItemClickListener;
import com.garvato.core.business.BusinessGoodsInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

    private Context context;
    private boolean isLandscape = false;
    private List<BusinessGoodsInfo> goodsList;
    private WeakReference<ItemClickListener> listenerRef;
    /**
     * The list is stored as given; count and items are read from it on every call.
     */
    public GoodsListAdapter(Context context, List<BusinessGoodsInfo> goodsList, boolean isLandscape) {
        this.isLandscape = isLandscape;
        this.goodsList = goodsList;
        this.context = context;
    }

    /**
     * Only the first listener is kept; later calls are ignored.
     */
    public void setListener(ItemClickListener listener) {
        if (listenerRef == null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        return goodsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GoodsViewHolder viewHolder;
        // A recycled view keeps its holder and the listener captured when it was inflated.
        if (view == null) {
            if (isLandscape) {
                view = LayoutInflater.from(context).inflate(R.layout.item_shelves_liveroom_landspace, viewGroup, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_shelves_liveroom_portrait, viewGroup, false);
            }
            if (listenerRef.get() != null) {
                viewHolder = new GoodsViewHolder(view, listenerRef.get(), isLandscape);
            } else {
                viewHolder = new GoodsViewHolder(view, null, isLandscape);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (GoodsViewHolder) view.getTag();
        }
        // The holder shows a 1-based index, so row 0 displays 1.
        viewHolder.bind(i + 1, goodsList.get(i));
        return view;
    }
}
