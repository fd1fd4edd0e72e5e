/*
 * Backs a list of gift quantity choices and tracks which amount is chosen. Each row is either a
 * preset amount with a label or an entry with amount -1 for a free-form quantity. The whole row
 * list is replaced by applyGradeLimit (trims the largest presets by grade),
 * setCurrentFreeGiftGrade (presets up to a bucket of the given count) or setMaxGrade (one preset
 * of a given amount); each then adjusts the chosen amount and refreshes the list. setCurrentAmount
 * also saves the choice to preferences, and getView highlights the row whose amount matches it.
 * getCurrentAmount falls back to the saved value and caps it by the grade's maximum unless the
 * grade is CUSTOM_GRADE.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftAmountAdapter extends BaseAdapter{
    private Context context;
    /**
     * Chosen quantity; 0 until set, and compared against each row's amount in getView to pick the
     * highlighted row.
     */
    private int currentAmount;
    private int currentGrade = 1; //等级1
    /**
     * 0 while the rows come from a preset list, 1 after setMaxGrade; a value of 1 makes
     * getCurrentAmount take the cap from the single preset in maxAmountInfos instead of from
     * gradeAmounts.
     */
    private int selectionType = 0;
    private LayoutInflater inflater;
    private static final String KEY_LAST_AMOUNT = "gift_last_amount";
    /**
     * Maps a grade to the largest amount getCurrentAmount allows; grades 4 to 6 match the first
     * preset left by applyGradeLimit, and grade 0 allows only 1.
     */
    private HashMap<Integer, Integer> gradeAmounts = new HashMap<Integer, Integer>();
    /**
     * Presets in descending order behind the -1 entry at index 0, so index 1 holds the largest
     * preset; applyGradeLimit and the cap in getCurrentAmount rely on that position.
     */
    private final List<AmountInfo> defaultAmountInfos;
    private final List<AmountInfo> maxAmountInfos;
    private ArrayList<AmountInfo> amountInfos = new ArrayList<AmountInfo>();
    private final SparseArray<Integer> gradeIndex;
    /**
     * Grade used for free-gift lists; getCurrentAmount returns the chosen amount uncapped for it.
     */
    public static final int CUSTOM_GRADE = 10;

    public GiftAmountAdapter(final Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        defaultAmountInfos = new ArrayList<AmountInfo>() {
            {
                add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
                add(new AmountInfo(1314, context.getString(R.string.str_gift_amount_1314)));
                add(new AmountInfo(520, context.getString(R.string.str_gift_amount_520)));
                add(new AmountInfo(188, context.getString(R.string.str_gift_amount_188)));
                add(new AmountInfo(66,  context.getString(R.string.str_gift_amount_66)));
                add(new AmountInfo(30,  context.getString(R.string.str_gift_amount_30)));
                add(new AmountInfo(10,  context.getString(R.string.str_gift_amount_10)));
                add(new AmountInfo(1,   context.getString(R.string.str_gift_amount_1)));
            }
        };

        maxAmountInfos = new ArrayList<AmountInfo>() {
            {
                add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
                add(new AmountInfo(10, context.getString(R.string.str_gift_amount_max)));
                add(new AmountInfo(1, context.getString(R.string.str_gift_amount_1)));
            }
        };

        gradeIndex = new SparseArray<Integer>(){
            {
                put(1, 0);
                put(2, 0);
                put(3, 0);
                put(4, 1);
                put(5, 2);
                put(6, 3);
            }
        };

        gradeAmounts.put(1, 1314);
        gradeAmounts.put(2, 1314);
        gradeAmounts.put(3, 1314);
        gradeAmounts.put(4, 520);
        gradeAmounts.put(5, 188);
        gradeAmounts.put(6,  66);
        gradeAmounts.put(0,  1);
        gradeAmounts.put(CUSTOM_GRADE,  10);
        // Starts with the full preset list so the adapter has rows before any grade is applied.
        this.amountInfos.addAll(defaultAmountInfos);
    }

    @Override
    public int getCount() {
        return amountInfos.size();
    }

    /**
     * 按等级去掉最大的几个数量选项
     * @param grade:等级
     */
    public void applyGradeLimit(int grade) {
        // Works on a fresh copy so defaultAmountInfos itself is never trimmed.
        ArrayList<AmountInfo> infos = new ArrayList<AmountInfo>();
        infos.addAll(defaultAmountInfos);
        // The cases fall through, and each remove(1) drops the current largest preset: grade 6
        // removes 1314, 520 and 188, leaving other, 66, 30, 10, 1; grade 5 removes two, grade 4
        // one; any other grade keeps all eight rows.
        switch (grade) {
            case 6:
                infos.remove(1);
            case 5:
                infos.remove(1);
            case 4:
                infos.remove(1);
                break;
        }
        amountInfos = infos;
        currentGrade = grade;
        selectionType = 0;
        // Clamps the chosen amount to the new largest preset, e.g. grade 5 with 520 chosen becomes
        // 188; a smaller choice is kept.
        if (amountInfos != null && amountInfos.size() > 1) {
            int selectAmount = amountInfos.get(1).amount;
            if (currentAmount > selectAmount) {
                currentAmount = selectAmount;
            }
            notifyDataSetChanged();
        }
    }

    public void setCurrentFreeGiftGrade(int num){
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "setCurrentFreeGiftGrade num=%d", num);
        }
        ArrayList<AmountInfo> infos = new ArrayList<AmountInfo>();
        int level = 0;
        // Each bucket lists the -1 entry and then the presets from the bucket's lower bound down
        // to 1, and level records that bound: num 100 falls in 66 to 187, giving other, 66, 30,
        // 10, 1 and level 66. A num of 1314 or more gets the full default list and level num
        // itself.
        if(num < 30){
            infos.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            infos.add(new AmountInfo(10,  context.getString(R.string.str_gift_amount_10)));
            infos.add(new AmountInfo(1,   context.getString(R.string.str_gift_amount_1)));
            level = 10;
        }else if(num >= 30 && num < 66){
            infos.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            infos.add(new AmountInfo(30, context.getString(R.string.str_gift_amount_30)));
            infos.add(new AmountInfo(10,  context.getString(R.string.str_gift_amount_10)));
            infos.add(new AmountInfo(1,   context.getString(R.string.str_gift_amount_1)));
            level = 30;
        }else if(num >= 66 && num < 188){
            infos.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            infos.add(new AmountInfo(66, context.getString(R.string.str_gift_amount_66)));
            infos.add(new AmountInfo(30, context.getString(R.string.str_gift_amount_30)));
            infos.add(new AmountInfo(10,  context.getString(R.string.str_gift_amount_10)));
            infos.add(new AmountInfo(1,   context.getString(R.string.str_gift_amount_1)));
            level = 66;
        }else if(num >= 188 && num < 520){
            infos.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            infos.add(new AmountInfo(188,context.getString(R.string.str_gift_amount_188)));
            infos.add(new AmountInfo(66, context.getString(R.string.str_gift_amount_66)));
            infos.add(new AmountInfo(30, context.getString(R.string.str_gift_amount_30)));
            infos.add(new AmountInfo(10,  context.getString(R.string.str_gift_amount_10)));
            infos.add(new AmountInfo(1,   context.getString(R.string.str_gift_amount_1)));
            level = 188;
        }else if(num >= 520 && num < 1314){
            infos.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            infos.add(new AmountInfo(520,context.getString(R.string.str_gift_amount_520)));
            infos.add(new AmountInfo(188,context.getString(R.string.str_gift_amount_188)));
            infos.add(new AmountInfo(66, context.getString(R.string.str_gift_amount_66)));
            infos.add(new AmountInfo(30, context.getString(R.string.str_gift_amount_30)));
            infos.add(new AmountInfo(10,  context.getString(R.string.str_gift_amount_10)));
            infos.add(new AmountInfo(1,   context.getString(R.string.str_gift_amount_1)));
            level = 520;
        }else if(num >= 1314) {
            infos.addAll(defaultAmountInfos);
            level = num;
        }else{
            level = 1;
        }

        amountInfos = infos;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "mSelectedGiftAmountInfos " + amountInfos);
        }
        // CUSTOM_GRADE makes getCurrentAmount skip the grade cap, but the clamp below still limits
        // the choice to the largest preset shown, e.g. 188 chosen with num 100 becomes 66.
        currentGrade = CUSTOM_GRADE;
        selectionType = 0;
        if (amountInfos != null && amountInfos.size() > 1) {
            int selectAmount = amountInfos.get(1).amount;
            if (currentAmount > selectAmount) {
                currentAmount = selectAmount;
            }
            gradeAmounts.put(CUSTOM_GRADE, level);
            notifyDataSetChanged();
        }
    }

    public boolean isCustomGrade(){
        return currentGrade == CUSTOM_GRADE;
    }

    /**
     * Shows only the -1 entry and one preset of the given amount, selects that amount, and sets
     * selectionType 1 so getCurrentAmount caps by it.
     */
    public void setMaxGrade(int grade, int amount) {
        ArrayList<AmountInfo> infos = new ArrayList<AmountInfo>();
        infos.addAll(maxAmountInfos);
        // The new list still shares the AmountInfo objects of maxAmountInfos, so this write
        // changes maxAmountInfos.get(1) as well; getCurrentAmount reads that same element as the
        // cap when selectionType is 1.
        infos.get(1).amount = amount;
        amountInfos = infos;
        currentGrade = grade;
        selectionType = 1;
        currentAmount = amount;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing, which getAmountAt and getView
        // both check for.
        if(position >= 0 && position < amountInfos.size()){
            return amountInfos.get(position);
        }
        return null;
    }

    /**
     * Returns the row's amount, -1 for the free-form entry, or null for an out-of-range position.
     */
    public Integer getAmountAt(int position){
        AmountInfo info = (AmountInfo)getItem(position);
        return info != null ? info.amount : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AmountViewHolder holder = null;
        // Inflates a row and keeps its two text views in a holder stored as the view's tag;
        // recycled views reuse the holder instead of looking the views up again.
        if(view == null){
            view = inflater.inflate(com.garvato.liveapi.R.layout.view_gift_amount_list_item, viewGroup, false);
            holder = new AmountViewHolder();
            holder.amountView = (TextView)view.findViewById(com.garvato.liveapi.R.id.tv_amount);
            holder.descriptionView = (TextView)view.findViewById(com.garvato.liveapi.R.id.tv_description);
            view.setTag(holder);
        }else{
            holder = (AmountViewHolder)view.getTag();
        }
        AmountInfo info = (AmountInfo)getItem(position);
        if(info != null) {
            holder.descriptionView.setText(info.description);
            // Amount -1 marks the free-form entry: its number is hidden and cleared and its label
            // is centered in a different text size; other rows show the number with a left-aligned
            // label. Both branches set every property because a recycled row may have shown the
            // other kind of entry.
            if (info.amount == -1) {
                holder.amountView.setVisibility(View.GONE);
                holder.amountView.setText("");
                holder.descriptionView.setGravity(Gravity.CENTER);
                holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(com.garvato.liveapi.R.dimen.long_text_tips_fnt));
            } else {
                holder.amountView.setVisibility(View.VISIBLE);
                holder.amountView.setText(String.valueOf(info.amount));
                holder.descriptionView.setGravity(Gravity.LEFT);
                holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(com.garvato.liveapi.R.dimen.short_text_navigation_fnt));
            }
            // The selected row swaps background and text colors with the others; colors are set in
            // both branches because a recycled view keeps what its previous row set. The free-form
            // entry is highlighted only when currentAmount is -1.
            if(info.amount == currentAmount){
                view.setBackgroundResource(R.color.common_color_1);
                holder.amountView.setTextColor(context.getResources().getColor(R.color.common_color_11));
                holder.descriptionView.setTextColor(context.getResources().getColor(R.color.common_color_11));
            }else{
                view.setBackgroundResource(R.color.common_color_11);
                holder.amountView.setTextColor(context.getResources().getColor(R.color.common_color_1));
                if (info.amount == -1) {
                    holder.descriptionView.setTextColor(context.getResources().getColor(R.color.common_color_1));
                } else {
                    holder.descriptionView.setTextColor(context.getResources().getColor(R.color.common_color_9));
                }
            }
        }

        return view;
    }

    /**
     * Stores the choice, redraws the rows so the highlight moves, and saves it under
     * KEY_LAST_AMOUNT so getCurrentAmount can restore it later.
     */
    public void setCurrentAmount(int amount) {
        currentAmount = amount;
        notifyDataSetChanged();
        PrefUtil.instance().putInt(KEY_LAST_AMOUNT, amount);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("mCurrentAmount", "mCurrentAmount, %d", currentAmount);
        }
    }

    public int getCurrentAmount() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "getCurrentAmount mCurrentAmount, %d", currentAmount);
        }
        // A value of 0 (never set) or 1 is replaced by the saved amount, defaulting to 1, and the
        // field keeps the restored value.
        if (currentAmount <= 1) {
            currentAmount = PrefUtil.instance().getInt(KEY_LAST_AMOUNT, 1);
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "getCurrentAmount mSaveAmount, %d", PrefUtil.instance().getInt(KEY_LAST_AMOUNT, 1));
        }
        if(currentGrade == CUSTOM_GRADE){
            return currentAmount;
        }
        // The map has entries only for grades 0 to 6 and CUSTOM_GRADE; any other grade keeps the
        // full list, so its cap is the largest default preset.
        Integer gradeMax = gradeAmounts.get(currentGrade);
        int amountMax = gradeMax != null ? gradeMax : defaultAmountInfos.get(1).amount;
        // After setMaxGrade the cap is the single preset's amount instead of the grade's.
        if(selectionType == 1){
            amountMax = maxAmountInfos.get(1).amount;
        }
        int amount = 0;
        // Example: grade 5 with 520 saved returns the cap 188; a chosen 30 passes through
        // unchanged; 0 is returned as 1.
        if(amountMax < currentAmount){
            amount = amountMax;
        }else{
            amount = currentAmount != 0 ? currentAmount : 1;
        }
        return amount;
    }

    /**
     * One list row; amount -1 stands for the free-form entry, and amount stays writable because
     * setMaxGrade rewrites it.
     */
    private class AmountInfo{
        int amount;
        String description;
        public AmountInfo(int amount, String description){
            this.amount = amount;
            this.description = description;
        }

        @Override
        public String toString() {
            return "AmountInfo{" +
                    "amount=" + amount +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Holds a row's two text views so getView can reach them through the row's tag.
     */
    private static class AmountViewHolder{
        TextView amountView;
        TextView descriptionView;
    }
}
