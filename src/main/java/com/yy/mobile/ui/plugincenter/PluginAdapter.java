package com.yy.mobile.ui.plugincenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.android.small.Small;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.DensityUtil;
import com.garvato.liveapi.plugincenter.ClickablePluginInfo;
import com.garvato.liveapi.plugincenter.PluginItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the plug-in center: a row of plug-ins per page (four upright, six in landscape), each its icon, its
 * name and a "new" tag; a tap goes to the click listener with the item's ViewHolder as the view's tag. A plug-in
 * shows when the host pinned it, or when it has an icon and Small can run it.
 */
public class PluginAdapter extends PagerAdapter {

    private static final int PAGE_SIZE_PORTRAIT = 4;
    private static final int PAGE_SIZE_LANDSCAPE = 6;

    public static class ViewHolder {
        public PluginItem item;
        public View newTag;
    }

    private final Context context;
    private final List<PluginItem> plugins = new ArrayList<>();
    private View.OnClickListener clickListener;
    private boolean landscape;

    public PluginAdapter(Context context, Handler handler) {
        this.context = context;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** The pager's current page; the pages do not depend on it. */
    public void setCurrentPosition(int position) {
    }

    public void setLandscape(boolean landscape) {
        if (this.landscape != landscape) {
            this.landscape = landscape;
            notifyDataSetChanged();
        }
    }

    public void setPlugins(List<PluginItem> items) {
        plugins.clear();
        if (items != null) {
            for (PluginItem item : items) {
                if (item instanceof ClickablePluginInfo || (item != null && item.showIcon && Small.isPluginShouldRun(item.packageId))) {
                    plugins.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    private int pageSize() {
        return landscape ? PAGE_SIZE_LANDSCAPE : PAGE_SIZE_PORTRAIT;
    }

    @Override
    public int getCount() {
        return (plugins.size() + pageSize() - 1) / pageSize();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.HORIZONTAL);
        int end = Math.min(plugins.size(), (position + 1) * pageSize());
        for (int i = position * pageSize(); i < end; i++) {
            page.addView(createItemView(plugins.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = end; i < (position + 1) * pageSize(); i++) {
            page.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View createItemView(PluginItem item) {
        int iconSize = DensityUtil.dp2px(context, 48);
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        if (item instanceof ClickablePluginInfo && ((ClickablePluginInfo) item).iconResId != 0) {
            icon.setImageResource(((ClickablePluginInfo) item).iconResId);
        } else {
            ImageLoader.loadImage(item.icon, icon, ImageOptions.defaultOptions());
        }
        iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize));
        ImageView newTag = new ImageView(context);
        newTag.setImageResource(R.drawable.discovery_red_dot);
        newTag.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
        iconFrame.addView(newTag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        itemView.addView(iconFrame);

        TextView name = new TextView(context);
        name.setText(item.pluginName);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        itemView.addView(name);

        ViewHolder holder = new ViewHolder();
        holder.item = item;
        holder.newTag = newTag;
        itemView.setTag(holder);
        itemView.setOnClickListener(clickListener);
        return itemView;
    }
}
