package com.yy.mobile.ui.widget;

import java.util.List;

/**
 * A list adapter over a list of items of one type.
 */
public abstract class BaseItemAdapter<T> extends BaseListAdapter<BaseListAdapter.BaseViewHolder> {

    public BaseItemAdapter(List<T> data) {
        super(data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        return (T) super.getItem(position);
    }
}
