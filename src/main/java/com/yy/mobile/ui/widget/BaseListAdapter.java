package com.yy.mobile.ui.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter on view holders: each row's view is made once by onCreateViewHolder (by default from
 * createItemView), handed the position of the row it is first made for, whose view type it takes, and
 * filled by onBindViewHolder (by default bindItemView) each time it is shown.
 */
public class BaseListAdapter<VH extends BaseListAdapter.BaseViewHolder> extends BaseAdapter {

    /** A row's view; the adapter keeps it as the view's tag. */
    public static class BaseViewHolder {
        public final View itemView;
        int viewType;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getViewType() {
            return viewType;
        }
    }

    /** A row's view with its children found once by id. */
    public static class ViewHolder extends BaseViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        // The same lookup under the other name the callers use.
        public View findView(int id) { return getView(id); }
    }

    protected Context context;
    protected FragmentManager fragmentManager;
    protected List data;

    public BaseListAdapter() {
        this(new ArrayList());
    }

    public BaseListAdapter(List data) {
        this.data = data != null ? data : new ArrayList();
    }

    public BaseListAdapter(FragmentManager fragmentManager, Context context) {
        this();
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        VH holder;
        if (convertView != null && convertView.getTag() instanceof BaseViewHolder
                && ((BaseViewHolder) convertView.getTag()).viewType == viewType) {
            holder = (VH) convertView.getTag();
        } else {
            holder = onCreateViewHolder(parent, position);
            holder.viewType = viewType;
            holder.itemView.setTag(holder);
        }
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int position) {
        return (VH) new ViewHolder(createItemView(parent, position));
    }

    public void onBindViewHolder(VH holder, int position) {
        if (holder instanceof ViewHolder) {
            bindItemView((ViewHolder) holder, position);
        }
    }

    /** A row for the position, empty unless the adapter makes its own. */
    public View createItemView(ViewGroup parent, int position) {
        return new View(parent.getContext());
    }

    public void bindItemView(ViewHolder holder, int position) {
    }
}
