/*
 * Feeds a list view with anchor entries: the list given to setAnchors becomes the rows, one per
 * entry. Each row is an inflated AnchorListItem that is reused through a view-holder tag. Each
 * time a row is drawn it is rebound to its position and given the current subscribe listener.
 */
package com.yy.mobile.ui.channelofficialInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.duowan.mobile.entlive.R;

import java.util.ArrayList;
import java.util.List;

public class AnchorListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 until setAnchors runs. setAnchors keeps the caller's list
     * object itself, and getAnchors returns that same object.
     */
    private List<AnchorInfo> anchors = new ArrayList<AnchorInfo>();

    private LayoutInflater inflater;
    protected AnchorListItem.AnchorListItemListener subscribeListener;

    public AnchorListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return anchors.size();
    }

    public AnchorInfo getAnchor(int position) {
        return anchors.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAnchor(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay attached to an anchor after setAnchors.
        return position;
    }

    public List<AnchorInfo> getAnchors() {
        return anchors ;
    }

    public void setAnchors(List<AnchorInfo> list) {
        anchors = list ;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout's root view must be an AnchorListItem, because the cast below relies on
            // it.
            view = inflater.inflate(R.layout.anchor_list_item_layout, null);
            viewHolder.anchorItem = (AnchorListItem) view;
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // A recycled row already carries the holder stored in its tag when it was first
            // inflated.
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.anchorItem.bind(position, anchors.get(position));
        // This is reapplied on every bind, so a recycled row picks up the latest listener passed
        // to setSubscribeListener, but only when the row is next drawn.
        viewHolder.anchorItem.setSubscribeListener(subscribeListener);
        return view;
    }

    private final class ViewHolder {
        AnchorListItem anchorItem;
    }

    public void setSubscribeListener(AnchorListItem.AnchorListItemListener subscribeListener) {
        this.subscribeListener = subscribeListener;
    }
}
