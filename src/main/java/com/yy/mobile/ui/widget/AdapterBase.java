package com.yy.mobile.ui.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * A list adapter whose rows are made by newView, from the position of the row (whose view type a
 * subclass with several looks up), and filled by bindView.
 */
public abstract class AdapterBase extends BaseListAdapter<BaseListAdapter.BaseViewHolder> {

    public abstract View newView(ViewGroup parent, int position);

    public abstract void bindView(ViewHolder holder, int position);

    @Override
    public View createItemView(ViewGroup parent, int position) {
        return newView(parent, position);
    }

    @Override
    public void bindItemView(ViewHolder holder, int position) {
        bindView(holder, position);
    }
}
