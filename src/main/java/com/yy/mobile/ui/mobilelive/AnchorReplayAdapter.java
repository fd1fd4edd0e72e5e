/*
 * Shows anchor replay entries in a list, two per row, and opens the chosen replay on tap. Each
 * page of AnchorReplayInfo.AnchorReplayPageInfo is added to pageInfos, and buildRows pairs those
 * entries into ReplayRow objects held in rows. The list adapter methods read rows, so rows must be
 * rebuilt and notifyDataSetChanged called whenever pageInfos changes; updateData and rebuildRows
 * do both. getView reuses one RowViewHolder per recycled row view, and bindItem fills each half
 * and attaches the click handling.
 */
package com.yy.mobile.ui.mobilelive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.PressedRecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.CollectionUtil;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.AnchorReplayInfo;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 			回放列表
 */
public class AnchorReplayAdapter extends BaseAdapter {
    private List<ReplayRow> rows = new ArrayList<ReplayRow>();
    /**
     * Holds the holder of whichever row getView handled last; each call reassigns it, so it stays
     * valid only within that call.
     */
    private RowViewHolder currentHolder;
    private Context context;

    /**
     * Every replay entry received so far, in order; rows is derived from this list and never
     * edited on its own.
     */
    private List<AnchorReplayInfo.AnchorReplayPageInfo> pageInfos = new ArrayList<AnchorReplayInfo.AnchorReplayPageInfo>();

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    public class ReplayItem {
        public String title;
        public String imageUrl;
        public String videoUrl;
        public String liveId;
        public int viewCount;
        public long anchorUid;
    }

    /**
     * One list row: left is filled first, and right stays null when the row holds the last entry
     * of an odd count.
     */
    public class ReplayRow {
        ReplayItem left = null;
        ReplayItem right = null;

        /**
         * Copies the page entry into a new item; a null entry leaves the side null, and bindItem
         * then hides that half. The shown count is record_viewer plus guestCount.
         */
        public void setLeft(AnchorReplayInfo.AnchorReplayPageInfo pageInfo) {
            if (pageInfo != null) {
                left = new ReplayItem();
                left.liveId = pageInfo.live_id;
                left.imageUrl = pageInfo.image_url;
                left.viewCount = pageInfo.record_viewer + pageInfo.guestCount;
                left.videoUrl = pageInfo.video_url;
                left.title = pageInfo.title;
                left.anchorUid = pageInfo.anchorUid;
            }
        }

        public void setRight(AnchorReplayInfo.AnchorReplayPageInfo pageInfo) {
            if (pageInfo != null) {
                right = new ReplayItem();
                right.liveId = pageInfo.live_id;
                right.imageUrl = pageInfo.image_url;
                right.viewCount = pageInfo.record_viewer + pageInfo.guestCount;
                right.videoUrl = pageInfo.video_url;
                right.title = pageInfo.title;
                right.anchorUid = pageInfo.anchorUid;
            }
        }
    }

    private class RowViewHolder {
        ItemViewHolder leftHolder = new ItemViewHolder();
        ItemViewHolder rightHolder = new ItemViewHolder();
    }

    public class ItemViewHolder {
        View container;
        PressedRecycleImageView thumb;
        TextView desc;
        TextView seenCount;
    }

    public AnchorReplayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    public ReplayRow getRow(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Counts under 100000 are shown in full, for example 99999 as "99999"; larger ones are divided
     * by 10000 with integer truncation, so 123456 becomes "12W".
     */
    public String formatCount(int count) {
        if (count < 100000) {
            return String.valueOf(count);
        }
        return String.valueOf(count / 10000) + "W";
    }

    /**
     * 把回放数据两两组成一行，单数时最后一行只有左边
     */
    public void buildRows() {
        // buildRows appends and never clears rows, so callers clear it first; a null or empty
        // pageInfos adds nothing.
        if (!CollectionUtil.isEmpty(pageInfos)) {
            int p = 0;
            int s = pageInfos.size();
            if (s % 2 == 0) {
                // Pairs entries (p, p+1). With s = 4 the loop makes rows (0,1) and (2,3) and stops
                // at p = 4.
                while (p < s - 1) {
                    ReplayRow row = new ReplayRow();
                    row.setLeft(pageInfos.get(p));
                    row.setRight(pageInfos.get(p + 1));
                    rows.add(row);
                    p += 2;
                }
            } else {
                // With s = 5 this loop makes (0,1) and (2,3) and stops at p = 4, since 4 < 4
                // fails; the lone last entry, index 4, then gets a row of its own with only a left
                // side.
                while (p < s - 1) {
                    ReplayRow row = new ReplayRow();
                    row.setLeft(pageInfos.get(p));
                    row.setRight(pageInfos.get(p + 1));
                    rows.add(row);
                    p += 2;
                }
                ReplayRow row = new ReplayRow();
                row.setLeft(pageInfos.get(s - 1));
                rows.add(row);
            }
        }
    }

    /**
     * 更新全部数据
     */
    public void updateData(List<AnchorReplayInfo.AnchorReplayPageInfo> replayRecentList, boolean bReset) {
        // A null or empty list does nothing at all, even with bReset true, so the old rows remain
        // on screen.
        if (!CollectionUtil.isEmpty(replayRecentList)) {
            // Without a reset, the new page is added to what is already held, and rows are then
            // rebuilt from the whole list instead of only the new entries.
            if (bReset) {
                pageInfos.clear();
            }
            rows.clear();
            pageInfos.addAll(replayRecentList);
            buildRows();
            notifyDataSetChanged();
        }
    }

    public void rebuildRows() {
        rows.clear();
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * 绑定单个回放条目；没有条目时隐藏内容并移除点击
     */
    public void bindItem(int index, ItemViewHolder holder, ReplayItem item) {
        // An index is passed but not read; the data comes from item alone.
        if (holder != null && item != null) {//有条目时把数据填上
            holder.container.setVisibility(View.VISIBLE);
            holder.thumb.setVisibility(View.VISIBLE);
            holder.desc.setVisibility(View.VISIBLE);
            holder.seenCount.setVisibility(View.VISIBLE);
            holder.seenCount.setText(formatCount(item.viewCount));
            holder.desc.setText(item.title);
            ImageLoader.loadImage(item.imageUrl, holder.thumb, ImageOptions.defaultOptions(),
                    com.garvato.liveapi.R.drawable.default_mob_live_drawable);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the mobile live core reports an active live, a confirm dialog comes
                    // first; otherwise the tap records the statistic event and opens the replay at
                    // once.
                    if (context instanceof LiveBaseActivity && ICoreManagerBase.getCore(IMobileLiveCore.class).isInMobileLive()) {
                        ((LiveBaseActivity) context).getDialogHelper().showOkCancelDialog(context.getString(R.string.mobile_live_jump_leave_message),
                                context.getString(R.string.mobile_live_jump_leave_cancel), context.getString(R.string.mobile_live_jump_leave_ok), false, new DialogLinkManager.OkCancelDialogListener() {
                            // This choice only closes the dialog and leaves the user where they
                            // are.
                            @Override
                            public void onOk() {
                                ((LiveBaseActivity) context).getDialogHelper().dismissDialog();
                            }
                            @Override
                            public void onCancel() {
                                CoreFactory.getCore(IHiidoStatisticCore.class)
                                        .sendEventStatistic(LoginUtil.getUid(), "1905", "0010");
                                MobileLiveModelManager.getInstance().stopModelAfterRequest(20);
                                LiveNavigationUtils.toMobileLiveReplay(context, item.liveId, item.anchorUid, item.videoUrl, item.imageUrl, item.title, MobileLiveConstant.REPLAY_FROM_ANCHOR_LIST);
                                ((LiveBaseActivity) context).getDialogHelper().dismissDialog();
                                ((LiveBaseActivity) context).finish();
                            }
                        });
                    } else {
                        CoreFactory.getCore(IHiidoStatisticCore.class)
                                .sendEventStatistic(LoginUtil.getUid(), "1905", "0010");
                        LiveNavigationUtils.toMobileLiveReplay(context, item.liveId, item.anchorUid, item.videoUrl, item.imageUrl, item.title, MobileLiveConstant.REPLAY_FROM_ANCHOR_LIST);
                    }
                }
            });
        } else if (holder != null) {//没有条目时隐藏
            holder.thumb.setVisibility(View.GONE);
            holder.desc.setVisibility(View.GONE);
            holder.seenCount.setVisibility(View.GONE);
            holder.container.setOnClickListener(null);
        }
    }

    /**
     * 生成一行（左右两个条目）的view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated only when none is recycled; its eight child views are looked
        // up once and stored in the tag, so reused views skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_anchor_replay_adapter, parent, false);
            currentHolder = new RowViewHolder();
            currentHolder.leftHolder.container = convertView.findViewById(com.garvato.liveapi.R.id.mobile_replay_container_left);
            currentHolder.leftHolder.thumb = (PressedRecycleImageView) convertView.findViewById(com.garvato.liveapi.R.id.mob_lvbc_thumb_l);
            currentHolder.leftHolder.desc = (TextView) convertView.findViewById(com.garvato.liveapi.R.id.mob_lvbc_replaydesc_l);
            currentHolder.leftHolder.seenCount = (TextView) convertView.findViewById(com.garvato.liveapi.R.id.mob_lvbc_ever_seen_l);
            currentHolder.rightHolder.container = convertView.findViewById(com.garvato.liveapi.R.id.mobile_replay_container_right);
            currentHolder.rightHolder.thumb = (PressedRecycleImageView) convertView.findViewById(com.garvato.liveapi.R.id.mob_lvbc_thumb_r);
            currentHolder.rightHolder.desc = (TextView) convertView.findViewById(com.garvato.liveapi.R.id.mob_lvbc_replaydesc_r);
            currentHolder.rightHolder.seenCount = (TextView) convertView.findViewById(com.garvato.liveapi.R.id.mob_lvbc_ever_seen_r);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (RowViewHolder) convertView.getTag();
        }
        ReplayRow row = getRow(position);
        if (row != null) {
            // Row n holds entries 2n and 2n+1; for example, row 2 binds entries 4 and 5.
            bindItem(position * 2, currentHolder.leftHolder, row.left);
            bindItem(position * 2 + 1, currentHolder.rightHolder, row.right);
        }
        return convertView;
    }
}
