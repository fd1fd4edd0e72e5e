/*
 * Feeds an ExpandableListView with a two-level channel tree. Each entry in channelList is a group
 * row, and the entries in its subChannelList are the child rows. Callers give the tree to
 * setChannelList and send per-subSid viewer counts to updateOnlineCounts, which merges them into a
 * stored TreeMap and redraws. Both row levels inflate the same layout and keep their views in a
 * holder tagged on the row. Each row shows a logo or lock icon, a title, a highlight when it
 * matches the channel the channel core reports as current, and a count. A group's count is its own
 * count plus its children's counts, and a missing or zero stored count falls back to the
 * ChannelInfo's onlineCount field.
 */
package com.yy.mobile.ui.channellinklist;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.RoundConerPressedImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SubChannelListAdapter extends BaseExpandableListAdapter {
    /**
     * Tag used for the debug and error log lines written by this adapter.
     */
    private final String logTag = "ChannelLinkSubListAdapter";

    private Context context;
    /**
     * Held weakly so the adapter does not keep the list view alive; the toggle click handler does
     * nothing once the reference is cleared.
     */
    private WeakReference<ExpandableListView> listViewRef;

    private List<ChannelInfo> channelList = new ArrayList<>();
    /**
     * Maps subSid to its latest viewer count, built up across updates. Entries are overwritten but
     * never removed here.
     */
    private TreeMap<Long, Integer> onlineCounts = new TreeMap<>();

    /**
     * Built once from a dimension and reused for every child row. Its left margin shifts the
     * hidden toggle, which indents child rows against group rows.
     */
    private ViewGroup.MarginLayoutParams childLayoutParams;

    public SubChannelListAdapter(Context context, ExpandableListView listView) {
        this.context = context;
        this.listViewRef = new WeakReference<>(listView);

        childLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margins = context.getResources().getDimensionPixelSize(R.dimen.sub_channel_child_margin_left);
        childLayoutParams.setMargins(margins, 0, 0, 0);
    }

    /**
     * A null argument is ignored and the previous list stays. The list is copied, so later changes
     * to the caller's list do not change the rows, but the ChannelInfo objects themselves are
     * shared. No redraw is triggered here.
     */
    public void setChannelList(List<ChannelInfo> channelList) {
        if (channelList != null) {
            this.channelList = new ArrayList<ChannelInfo>(channelList);
        }
    }

    /**
     * Returns the adapter's internal copy, not a further copy.
     */
    public List<ChannelInfo> getChannelList() {
        return channelList;
    }

    /**
     * Merges rather than replaces. Keys in the argument overwrite stored values, and keys absent
     * from it keep their old values. For example, stored {1:5, 2:7} merged with {2:9, 3:4} gives
     * {1:5, 2:9, 3:4}. Any Throwable is logged and swallowed, so a failure partway leaves a partly
     * merged map and skips the redraw.
     */
    public void updateOnlineCounts(TreeMap<Long, Integer> onlineCounts) {
        if (onlineCounts != null) {
            try {
                // Tracks whether a known count changed; the adapter is refreshed either way
                boolean isUpdated = false;
                for (Long subSid : onlineCounts.keySet()) {
                    if (isUpdated == false) {
                        if (this.onlineCounts.containsKey(subSid)) {
                            if (this.onlineCounts.get(subSid).longValue() != onlineCounts.get(subSid).longValue()) {
                                isUpdated = true;
                            }
                        }
                    }
                    this.onlineCounts.put(subSid, onlineCounts.get(subSid));
                }
                notifyDataSetChanged();
            } catch (Throwable e) {
                Logger2.logException(this, e);
            }
        }
    }

    /**
     * Returns the live map, so changes made by the caller affect later counts.
     */
    public TreeMap<Long, Integer> getOnlineCounts() {
        return onlineCounts;
    }

    @Override
    public int getGroupCount() {
        return channelList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupInfo(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reports zero children when the group has no sub-channel list. groupPosition must be in
        // range, because getGroupInfo returns null otherwise.
        return getGroupInfo(groupPosition).subChannelList == null ? 0 : getGroupInfo(groupPosition).subChannelList.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildInfo(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. hasStableIds returns false, so the list view does not keep them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder as a tag, set in createGroupView.
        GroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = createGroupView(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        ChannelInfo channelInfo = getGroupInfo(groupPosition);

        if (!Logger2.isVerboseDisabled()) {
            Logger2.debug(logTag, "getGroupView, groupPosition = " + groupPosition + ", channelInfo = " + channelInfo, new Object[0]);
        }

        // An out-of-range position leaves the recycled or fresh row as it is.
        if (channelInfo == null) {
            return convertView;
        }

        // The toggle only shows for groups with children, and its icon depends on whether the
        // group is expanded.
        if (getChildrenCount(groupPosition) > 0) {
            if (isExpanded) {
                viewHolder.toggleView.setImageResource(R.drawable.icon_zhankai);
            } else {
                viewHolder.toggleView.setImageResource(R.drawable.icon_weizhankai);
            }

            viewHolder.toggleView.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, so a recycled row toggles the group it now
            // shows and not the one it showed before.
            viewHolder.toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpandableListView listView = listViewRef.get();
                    if (listView != null) {
                        if (listView.isGroupExpanded(groupPosition)) {
                            listView.collapseGroup(groupPosition);
                        } else {
                            listView.expandGroup(groupPosition);
                        }
                    }
                }
            });
        } else {
            viewHolder.toggleView.setVisibility(View.INVISIBLE);
        }

        // A password-protected channel gets the lock icon unless it is the top channel itself.
        // With topSid 100 and subSid 100 the logo loads even with a password; with subSid 101, or
        // with topSid 0, the lock shows.
        if (channelInfo.hasPassWord && (channelInfo.topSid == 0 || channelInfo.topSid != channelInfo.subSid)) {
            viewHolder.logoView.setImageResource(R.drawable.icon_channel_sublist_lock_default);
        } else {
            ImageLoader.loadImage(channelInfo.channelLogo, viewHolder.logoView,
                    ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.channel_icon_default,
                    com.garvato.liveapi.R.drawable.channel_icon_default);
        }

        // Both branches set the title colour and background, so a recycled row never keeps the
        // styling of the row it showed before.
        if (isCurrentChannel(channelInfo)) {
            viewHolder.titleView.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.bg_high_light));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_current_sub_channel_two));
            viewHolder.currentChannelView.setVisibility(View.VISIBLE);
            viewHolder.currentChannelView.setImageResource(com.garvato.liveapi.R.drawable.living_music_anim);

            // Restarts the indicator animation as a loop on every bind of the current channel's
            // row.
            if (viewHolder.currentChannelView.getDrawable() != null && viewHolder.currentChannelView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) viewHolder.currentChannelView.getDrawable()).setOneShot(false);
                ((AnimationDrawable) viewHolder.currentChannelView.getDrawable()).start();
            }

        } else {
            viewHolder.titleView.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.live_common_color_1));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_current_sub_channel_two));
            // INVISIBLE keeps the indicator's space, so titles stay aligned across rows.
            viewHolder.currentChannelView.setVisibility(View.INVISIBLE);
        }

        viewHolder.titleView.setText(channelInfo.channelName);

        // Shows the group total without writing it back. For example, a group stored at 3 with
        // children at 2 and 5 shows 10.
        viewHolder.onlineCountView.setText(String.valueOf(computeGroupOnlineCount(channelInfo, false)));

        return convertView;
    }

    public View createGroupView(GroupViewHolder viewHolder){
        View view = LayoutInflater.from(context).inflate(R.layout.item_sub_channel_list, null);
        viewHolder.toggleView = (RecycleImageView) view.findViewById(R.id.iv_toggle);
        viewHolder.logoView = (RoundConerPressedImageView) view.findViewById(R.id.iv_logo);
        viewHolder.titleView = (TextView) view.findViewById(R.id.tv_channel_title);
        viewHolder.onlineCountView = (TextView) view.findViewById(R.id.tv_online_count);
        viewHolder.currentChannelView = (ImageView) view.findViewById(R.id.iv_current_channel);

        view.setTag(viewHolder);
        return view;
    }

    public View createChildView(ChildViewHolder viewHolder){
        View view = LayoutInflater.from(context).inflate(R.layout.item_sub_channel_list, null);
        viewHolder.toggleView = (RecycleImageView) view.findViewById(R.id.iv_toggle);
        viewHolder.logoView = (RoundConerPressedImageView) view.findViewById(R.id.iv_logo);
        viewHolder.titleView = (TextView) view.findViewById(R.id.tv_channel_title);
        viewHolder.onlineCountView = (TextView) view.findViewById(R.id.tv_online_count);
        viewHolder.currentChannelView = (ImageView) view.findViewById(R.id.iv_current_channel);

        // The child's toggle is hidden but keeps its left margin, which indents the row.
        viewHolder.toggleView.setLayoutParams(new RelativeLayout.LayoutParams(childLayoutParams));
        viewHolder.toggleView.setVisibility(View.INVISIBLE);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = createChildView(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        ChannelInfo channelInfo = getChildInfo(groupPosition, childPosition);

        if (!Logger2.isVerboseDisabled()) {
            Logger2.debug(logTag, "getChildView, groupPosition = " + groupPosition +
                    ", childPosition = " + childPosition + ", channelInfo = " + channelInfo, new Object[0]);
        }

        if (channelInfo == null) {
            return convertView;
        }

        // Unlike group rows, a child shows the lock whenever it has a password.
        if (channelInfo.hasPassWord) {
            viewHolder.logoView.setImageResource(R.drawable.icon_channel_sublist_lock_default);
        } else {
            ImageLoader.loadImage(channelInfo.channelLogo, viewHolder.logoView,
                    ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.channel_icon_default,
                    com.garvato.liveapi.R.drawable.channel_icon_default);
        }

        if (isCurrentChannel(channelInfo)) {
            viewHolder.titleView.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.bg_high_light));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_current_sub_channel_two));
            viewHolder.currentChannelView.setVisibility(View.VISIBLE);
            viewHolder.currentChannelView.setImageResource(com.garvato.liveapi.R.drawable.living_music_anim);
            if (viewHolder.currentChannelView.getDrawable() != null && viewHolder.currentChannelView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) viewHolder.currentChannelView.getDrawable()).setOneShot(false);
                ((AnimationDrawable) viewHolder.currentChannelView.getDrawable()).start();
            }
        } else {
            viewHolder.titleView.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.live_common_color_1));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_current_sub_channel_two));
            viewHolder.currentChannelView.setVisibility(View.INVISIBLE);
        }

        viewHolder.titleView.setText(channelInfo.channelName);

        // Passing true writes a non-zero stored count back into channelInfo.onlineCount, so a
        // later fallback shows the last known value.
        viewHolder.onlineCountView.setText(String.valueOf(computeOnlineCount(channelInfo, true)));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public ChannelInfo getGroupInfo(int groupPosition) {
        // Returns null for any position outside the list instead of throwing.
        if (channelList != null && groupPosition < channelList.size() && groupPosition >= 0) {
            return channelList.get(groupPosition);
        } else {
            return null;
        }
    }

    public ChannelInfo getChildInfo(int groupPosition, int childPosition) {
        ChannelInfo info = getGroupInfo(groupPosition);
        // Returns null for a missing group, a group with no sub-channel list, or a child position
        // out of range.
        if (info == null ||
                info.subChannelList == null ||
                info.subChannelList.size() <= childPosition ||
                childPosition < 0) {
            return null;
        } else {
            return info.subChannelList.get(childPosition);
        }
    }

    /**
     * Adds the group's own count, read without write-back, to each child's count, which is written
     * back to the child. If the loop throws, the error is logged and the partial sum is returned.
     * isUpdate decides whether the total is stored on the group.
     */
    private int computeGroupOnlineCount(ChannelInfo channelInfo, boolean isUpdate) {
        int onlineCount = computeOnlineCount(channelInfo, false);

        try {
            if (channelInfo.subChannelList != null && channelInfo.subChannelList.size() > 0) {
                // The list is cast through a raw List so its elements can be read as ChannelInfo.
                for (ChannelInfo childChannelInfo : (List<ChannelInfo>) (List) channelInfo.subChannelList) {
                    onlineCount += computeOnlineCount(childChannelInfo, true);
                }
            }
        } catch (Throwable e) {
            Logger2.error(logTag, "getGroupOnlineCount error! " + e, new Object[0]);
        }

        if (isUpdate) {
            channelInfo.onlineCount = onlineCount;
        }
        return onlineCount;
    }

    private int computeOnlineCount(ChannelInfo channelInfo, boolean isUpdate) {
        // A subSid with no entry in the map counts as 0.
        int onlineCount = onlineCounts.get(channelInfo.subSid) == null ? 0 : onlineCounts.get(channelInfo.subSid);
        // A stored zero is treated like a missing entry and falls back to the field. For example,
        // if the map holds 0 for subSid 7 and the field holds 12, the result is 12, and the field
        // is not overwritten.
        if (onlineCount == 0) {
            onlineCount = channelInfo.onlineCount;
        } else if (isUpdate) {
            channelInfo.onlineCount = onlineCount;
        }
        return onlineCount;
    }

    /**
     * Matches when topSid and subSid equal those of the channel core's current channel. The core
     * is queried on every call, so the highlight follows channel switches on the next redraw.
     */
    public boolean isCurrentChannel(ChannelInfo channelInfo) {
        return channelInfo != null &&
                channelInfo.topSid == ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid &&
                (channelInfo.subSid == ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid
                || channelInfo.subSid == ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid);
    }

    /**
     * Filled by createGroupView and stored as the row's tag.
     */
    public static class GroupViewHolder{
        public ImageView toggleView;
        public RoundConerPressedImageView logoView;
        public TextView titleView;
        public TextView onlineCountView;
        public ImageView currentChannelView;
    }

    /**
     * Same shape as the group holder, with the toggle typed as RecycleImageView. It is filled by
     * createChildView.
     */
    public class ChildViewHolder{
        public RecycleImageView toggleView;
        public RoundConerPressedImageView logoView;
        public TextView titleView;
        public TextView onlineCountView;
        public ImageView currentChannelView;
    }
}
