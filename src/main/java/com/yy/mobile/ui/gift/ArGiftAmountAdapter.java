/*
 * Backs a list of AR gift reward levels: four fixed rows are built once by refreshItems, and later
 * calls only flip each row's locked flag by comparing its level with the value passed in.
 * setAmountRecord stores a min and max amount per gift type in a map and then relocks the rows
 * from the min amount, while setCurrentAmount stores the selected amount and redraws. getView
 * draws each row in one of three styles (intro text, locked, unlocked) and resets every property
 * it changes, so recycled views carry nothing over. Lookups by position or level return 0, null or
 * false instead of throwing.
 */
package com.yy.mobile.ui.gift;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AR奖励等级操作类
 */

public class ArGiftAmountAdapter extends BaseAdapter {

    private static final String TAG = "ArGiftListAdapter";
    private LayoutInflater inflater;
    private Context context;
    /**
     * Keyed by gift type; an entry is created on the first setAmountRecord for that type and then
     * updated in place, never removed.
     */
    private Map<Integer, ArGiftAmountRecord> amountRecords = new HashMap<Integer, ArGiftAmountRecord>();
    /**
     * Starts at 0; getCurrentAmount raises any value at or below 1 to 1.
     */
    private int currentAmount;
    /**
     * Rows in display order, highest level first; built only once, after which refreshes change
     * the same objects.
     */
    private List<ArAmountInfo> amountInfos = new ArrayList<ArAmountInfo>();

    public ArGiftAmountAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is still empty here, so this fills it with the default rows.
        refreshItems(1);
    }

    @Override
    public int getCount() {
        return amountInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return (position >= 0 && position < amountInfos.size()) ? amountInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows have no distinct ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AmountViewHolder holder;

        if (convertView != null) {
            view = convertView;
            // A reused row carries its holder, including the look captured when it was first
            // inflated.
            holder = (AmountViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.ar_gift_amount_list_item, parent, false);
            holder = new AmountViewHolder();
            holder.amountText = (TextView) view.findViewById(com.garvato.liveapi.R.id.tv_amount);
            holder.lockIcon = (ImageView) view.findViewById(R.id.iv_lock);
            holder.descriptionText = (TextView) view.findViewById(com.garvato.liveapi.R.id.tv_description);
            // Captures the layout's own text colours and background before any row changes them,
            // so the later branches can restore them on recycled views.
            holder.descriptionColors = holder.descriptionText.getTextColors();
            holder.background = view.getBackground();
            view.setTag(holder);
        }

        ArAmountInfo amountInfo = (ArAmountInfo) getItem(position);
        if (amountInfo != null) {
            holder.descriptionText.setText(amountInfo.description);
            // Amount -1 marks the introductory row, which shows only centred grey description text
            // and ignores the locked flag.
            if (amountInfo.amount == -1) {
                holder.amountText.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.amountText.setText("");
                // Puts the inflated background back, because a recycled view may still hold a lock
                // or normal-row colour.
                view.setBackgroundDrawable(holder.background);

                holder.descriptionText.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.color_gray));
                holder.descriptionText.setGravity(Gravity.CENTER);
                holder.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(com.garvato.liveapi.R.dimen.long_text_tips_fnt));
            } else {
                if (amountInfo.locked) {
                    // INVISIBLE rather than GONE keeps the amount's space in the layout; the old
                    // text is left because it is hidden.
                    holder.amountText.setVisibility(View.INVISIBLE);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.amountText.setTextColor(context.getResources().getColor(R.color.common_color_24));
                    view.setBackgroundResource(R.color.color_bg_lock_gray);
                } else {
                    holder.amountText.setVisibility(View.VISIBLE);
                    holder.lockIcon.setVisibility(View.GONE);
                    holder.amountText.setText(String.valueOf(amountInfo.amount));
                    holder.amountText.setTextColor(context.getResources().getColor(R.color.common_color_15));
                    view.setBackgroundResource(R.color.common_color_11);
                }

                // Undoes the grey, centred, larger text that an intro row may have left on a
                // recycled view.
                holder.descriptionText.setTextColor(holder.descriptionColors);
                holder.descriptionText.setGravity(Gravity.LEFT);
                holder.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(com.garvato.liveapi.R.dimen.short_text_navigation_fnt));
            }
        }
        return view;
    }

    /**
     * Records the range for gifType, then unlocks rows whose level is at most minAmount; for
     * example, minAmount 2 unlocks levels 1 and 2 and locks levels 3 and 4.
     */
    public void setAmountRecord(int gifType, int minAmount, int maxAmount) {
        ArGiftAmountRecord amountRecord = amountRecords.get(gifType);
        if (amountRecord == null) {
            amountRecord = new ArGiftAmountRecord(minAmount, maxAmount);
            amountRecords.put(gifType, amountRecord);
        } else {
            amountRecord.setMinAmount(minAmount);
            amountRecord.setMaxAmount(maxAmount);
        }
        refreshItems(minAmount);
    }

    /**
     * Null until setAmountRecord has been called for that type.
     */
    public ArGiftAmountRecord getAmountRecord(int gifType) {
        return amountRecords.get(gifType);
    }

    public void setCurrentAmount(int currentAmount) {
        this.currentAmount = currentAmount;
        notifyDataSetChanged();
        // Logs only when debug logging is enabled, so the formatting cost is skipped otherwise.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "setCurrentAmount mCurrentAmount=%d", this.currentAmount);
        }
    }

    public int getCurrentAmount() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "getCurrentAmount mCurrentAmount=%d", this.currentAmount);
        }
        // Clamps and stores, so a stored 0 or negative value becomes 1 and stays 1 for later
        // reads.
        if (this.currentAmount <= 1) {
            this.currentAmount = 1;
        }
        return this.currentAmount;
    }

    public int getAmountAt(int position) {
        ArAmountInfo amountInfo = (ArAmountInfo) getItem(position);
        // An out-of-range position gives 0 instead of throwing.
        return (amountInfo != null) ? amountInfo.amount : 0;
    }

    /**
     * Returns the amount of the first row with that level, or 0 if none; with the default rows,
     * level 3 gives 100 and level 4 gives -1.
     */
    public int getAmountByLevel(int level) {
        int amount = 0;
        if (null != amountInfos) {
            for (int i = 0; i < amountInfos.size(); i++) {
                ArAmountInfo amountInfo = amountInfos.get(i);
                if (amountInfo.level == level) {
                    amount = amountInfo.amount;
                    return amount;
                }
            }
        }
        return amount;
    }

    public boolean isLockedAt(int position) {
        ArAmountInfo amountInfo = (ArAmountInfo) getItem(position);
        // An out-of-range position counts as unlocked.
        return (amountInfo != null) ? amountInfo.locked : false;
    }

    /**
     * minAlign is compared with each row's level, not its amount; the intro row has level 4, so it
     * is locked unless minAlign is 4 or more.
     */
    public void refreshItems(int minAlign) {
        if (StringUtils.isEmpty(amountInfos)) {
            amountInfos = new ArrayList<ArAmountInfo>();
            // Default rows are the intro (amount -1, level 4), then amounts 100, 10 and 1 at
            // levels 3, 2 and 1; only the level 1 row starts unlocked.
            amountInfos.add(new ArAmountInfo(-1, false, context.getString(R.string.str_ar_gift_level_introduce), 4));
            amountInfos.add(new ArAmountInfo(100, true, context.getString(R.string.str_ar_gift_three_level), 3));
            amountInfos.add(new ArAmountInfo(10, true, context.getString(R.string.str_ar_gift_two_level), 2));
            amountInfos.add(new ArAmountInfo(1, false, context.getString(R.string.str_ar_gift_one_level), 1));
        } else {
            for (int i = 0; i < amountInfos.size(); i++) {
                ArAmountInfo amountInfo = amountInfos.get(i);
                if (amountInfo.level <= minAlign) {
                    amountInfo.locked = false;
                } else {
                    amountInfo.locked = true;
                }
            }
        }
        // Redraws after either path, so lock icons and backgrounds match the new flags.
        notifyDataSetChanged();
    }

    /**
     * One row: the amount shown, whether it is locked, its text, and the level read by
     * refreshItems and getAmountByLevel; refreshItems changes the locked field in place.
     */
    private class ArAmountInfo {
        int amount;
        boolean locked;
        String description;
        int level;

        public ArAmountInfo(int amount, boolean locked, String description, int level) {
            this.amount = amount;
            this.locked = locked;
            this.description = description;
            this.level = level;
        }

        @Override
        public String toString() {
            return "ArAmountInfo{" +
                    "amount=" + amount +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Caches the row views plus the description colours and background from inflation, which
     * getView uses to restore recycled rows.
     */
    private static class AmountViewHolder {
        TextView amountText;
        ImageView lockIcon;
        TextView descriptionText;
        ColorStateList descriptionColors;
        Drawable background;
    }
}
