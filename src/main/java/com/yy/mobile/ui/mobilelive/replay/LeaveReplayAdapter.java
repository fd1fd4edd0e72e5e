/*
 * Feeds a ClipViewPager with replay pages, each showing a cover image, a title and a play count.
 * Callers fill the shared item list through setItems, addItems or clearItems. Each of these
 * triggers notifyDataSetChanged so the pager asks getCount and getView again. setSourceType and
 * setAnchorName store values that are read later, when a page is bound or tapped. Tapping a cover
 * does nothing while the pager reports a pending switch. Otherwise it records a statistic event,
 * finishes the hosting activity and opens the chosen replay.
 */
package com.yy.mobile.ui.mobilelive.replay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.mobilelive.clipviewpager.ClipViewPager;
import com.yy.mobile.ui.widget.autoscrollviewpager.RecyclingPagerAdapter;
import com.yy.mobile.util.StringUtils;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.MobileLiveReplayList.MobileLiveReplayItem;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

public class LeaveReplayAdapter extends RecyclingPagerAdapter {

    /**
     * Owned copy of the pages that getCount and getView read; the setters copy into it instead of
     * keeping the caller's list.
     */
    private final List<MobileLiveReplayItem> items = new ArrayList<>();
    private final Context context;
    private final ClipViewPager pager;
    /**
     * Read only at click time: 1 selects one statistic event code, and any other value, including
     * the default 0, selects the other.
     */
    private int sourceType;
    private String anchorName;

    public LeaveReplayAdapter(Context context, ClipViewPager viewPager){
        this.context = context;
        this.pager = viewPager;
    }

    public void setItems(List<MobileLiveReplayItem> items) {
        // A list that StringUtils.isEmpty reports as empty leaves the current pages in place;
        // clearItems is the way to empty the pager.
        if (!StringUtils.isEmpty(items)) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public void clearItems(){
        this.items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<MobileLiveReplayItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The checks run in order, so the cap comes before the small-number case: 12,000,000 gives
     * "999W+", 9,999 gives "9999", and 25,000 passes 2.5f to the string resource format; zero or
     * negative counts give "0".
     */
    private String formatViewCount(int count) {
        if (count <= 0) return "0";
        else if (count > 9990000) {
            return "999W+";
        } else if (count < 10000) {
            return String.valueOf(count);
        } else {
            return context.getResources().
                    getString(R.string.mobile_live_leave_replay_audience_format, count / 10000f);
        }
    }
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a newly inflated page builds a ViewHolder; a recycled view reuses the holder kept
        // in its tag, so every field below is rebound for each position.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_leave_replay_adapter, null);
            holder.container = (LinearLayout) view.findViewById(R.id.leave_replay_container);
            holder.image = (RecycleImageView) view.findViewById(R.id.imgReplay);
            holder.imageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
            holder.titleView = (TextView) view.findViewById(R.id.tv_replayTitle);
            holder.numView = (TextView) view.findViewById(R.id.tv_replayNum);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MobileLiveReplayItem item = items.get(position);

        // The title is the first non-empty choice among the item's own title, a text built from
        // anchorName, and a fixed default.
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                holder.titleView.setText(item.title);
            } else if (anchorName != null && anchorName.length() > 0) {
                holder.titleView.setText(anchorName + "正在直播");
            } else {
                holder.titleView.setText("手机YY新人正在直播");
            }
            int replayCount = item.record_viewer + item.guestCount;
            holder.numView.setText(formatViewCount(replayCount) + "播放");

            ImageLoader.loadImage(item.image_url, holder.image, ImageOptions.defaultOptions(),
                    com.garvato.liveapi.R.drawable.default_mob_live_drawable);
            // Each bind sets a new listener that captures this position's item, so a recycled view
            // opens its current item, not its previous one.
            holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a LiveBaseActivity for the cast below; it is finished
                    // before the replay is opened from the same context.
                    if (!pager.getPendingSwitch()) {
                        if (sourceType == 1) {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"50402","0003");
                        }else{
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(),"50402","0009");
                        }
                        ((LiveBaseActivity) context).finish();
                        LiveNavigationUtils.toMobileLiveReplay(context, item.live_id, item.anchorUid, item.video_url, item.image_url, item.title, MobileLiveConstant.REPLAY_FROM_LEAVE);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public class ViewHolder {
        LinearLayout container;
        RecycleImageView image;
        RelativeLayout imageLayout;
        TextView titleView;
        TextView numView;
    }

}
