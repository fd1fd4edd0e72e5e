package com.yy.mobile.ui.mobilelive;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvato.core.mobilelive.AnchorReplayInfo;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.LiveNavigationUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A user's replay list: one row per replay (cover, title, views). A tap plays the replay; in delete mode a tap ticks
 * the row instead, and the listener hears the number ticked. With the tips on, a first row says why no replay is
 * kept. The next page is asked from the number of replays loaded, from 0 again once the selection is cleared.
 */
public class MobileLivePersonalReplayAdapter extends BaseAdapter {

    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    private final Context context;
    private final List<AnchorReplayInfo.AnchorReplayPageInfo> replays = new ArrayList<>();
    private final Set<String> selectedIds = new LinkedHashSet<>();
    private SelectionListener selectionListener;
    private boolean deleteMode;
    private boolean showReplayTips;
    /** Where the next page of the list starts: the replays loaded since the list was last asked again. */
    private int offset;

    public MobileLivePersonalReplayAdapter(Context context) {
        this.context = context;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (!deleteMode) {
            selectedIds.clear();
            notifySelection();
        }
        notifyDataSetChanged();
    }

    /** Replaces the list on a pull refresh, else appends the page. */
    public void setData(List<AnchorReplayInfo.AnchorReplayPageInfo> list, boolean isPullRefreshing, boolean isLastPage,
                        boolean showTips) {
        if (isPullRefreshing) {
            replays.clear();
        }
        replays.addAll(list);
        offset = replays.size();
        showReplayTips = showTips;
        notifyDataSetChanged();
    }

    public void clearData() {
        replays.clear();
        notifyDataSetChanged();
    }

    public void setShowReplayTips(boolean showTips) {
        showReplayTips = showTips;
        notifyDataSetChanged();
    }

    /** Clears the ticked rows; the list is to be asked again from its start. */
    public void clearSelection() {
        selectedIds.clear();
        offset = 0;
        notifySelection();
    }

    /** The paging offset of the next query. */
    public int getSelectedCount() {
        return offset;
    }

    public List<String> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedIds.size());
        }
        notifyDataSetChanged();
    }

    private int tipsRows() {
        return showReplayTips ? 1 : 0;
    }

    @Override
    public int getCount() {
        return replays.size() + tipsRows();
    }

    @Override
    public Object getItem(int position) {
        return position < tipsRows() ? null : replays.get(position - tipsRows());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < tipsRows() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < tipsRows()) {
            TextView tips = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            tips.setPadding(24, 16, 24, 16);
            tips.setText("只有开通了回放的直播才会保存回放");
            return tips;
        }
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final AnchorReplayInfo.AnchorReplayPageInfo replay = replays.get(position - tipsRows());
        holder.title.setText(replay.title);
        holder.views.setText(String.valueOf(replay.record_viewer + replay.guestCount));
        ImageLoader.loadImage(replay.image_url, holder.cover, ImageOptions.defaultOptions(),
                com.garvato.liveapi.R.drawable.default_mob_live_drawable);
        holder.check.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selectedIds.contains(replay.live_id));
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteMode) {
                    if (!selectedIds.remove(replay.live_id)) {
                        selectedIds.add(replay.live_id);
                    }
                    notifySelection();
                } else {
                    LiveNavigationUtils.toMobileLiveReplay(context, replay.live_id, replay.anchorUid, replay.video_url,
                            replay.image_url, replay.title, MobileLiveConstant.REPLAY_FROM_ANCHOR_LIST);
                }
            }
        });
        return convertView;
    }

    private static class RowHolder {
        final LinearLayout row;
        final ImageView cover;
        final TextView title;
        final TextView views;
        final CheckBox check;

        RowHolder(Context context) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(24, 12, 24, 12);
            cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(160, 90));
            title = new TextView(context);
            title.setPadding(16, 0, 16, 0);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            views = new TextView(context);
            views.setTextColor(Color.GRAY);
            row.addView(views);
            check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
        }
    }
}
