/*
 * Backs a gift-quantity picker list: it holds the rows currently shown, remembers the chosen
 * quantity, and caps that quantity by a limit that depends on the active mode. setAmountMode shows
 * a trimmed copy of the full preset list for levels 0 to 6. setCurrentFreeGiftGrade builds a list
 * from the number of free gifts held, and setCurrentFreeGiftAmountFixed pins a single quantity;
 * each of the three also sets mode and resets maxFlag. getView highlights the row whose amount
 * equals currentAmount. saveCurrentAmount writes the choice to preferences, and getCurrentAmount
 * reads it back when none is held, then clamps it to the cap in modeAmounts for the current mode.
 */
package com.yy.mobile.ui.gift;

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

/**
 * 礼物赠送数量列表的适配器.
 */
public class GiftAmountAdapter extends BaseAdapter {

    /**
     * Preference key under which saveCurrentAmount stores the last chosen quantity and
     * getCurrentAmount reads it back.
     */
    private static final String GIFT_LAST_AMOUNT_KEY = "gift_last_amount";

    /**
     * Mode values outside the 0 to 6 level range; both are also keys in modeAmounts, and the grade
     * and fixed setters overwrite their caps.
     */
    public static final int MODE_GRADE = 10;
    public static final int MODE_FIXED = 11;
    /** 礼物数量列表. */
    private final List<AmountInfo> allAmountInfos;
    /**
     * Only the entry at index 1 (amount 10) is read, as the cap getCurrentAmount uses when maxFlag
     * is 1.
     */
    private final List<AmountInfo> maxAmountInfos;
    // 当前显示的礼物金额列表
    private ArrayList<AmountInfo> selectedAmountInfos;
    private final SparseArray<Integer> gradeIndexMap;
    /**
     * Starts at level 1, whose cap in modeAmounts is 1314.
     */
    private int mode = 1;
    private Context context;
    /**
     * Quantity of the highlighted row; getCurrentAmount treats 1 or less as unset and loads the
     * saved value instead.
     */
    private int currentAmount;

    /**
     * When 1, getCurrentAmount caps at 10 instead of the mode's own cap; every setter shown resets
     * it to 0.
     */
    private int maxFlag = 0;
    /**
     * Cap per mode: levels 0 to 6 map to fixed presets, while the MODE_GRADE and MODE_FIXED
     * entries start at 10 and 11 and are overwritten by their setters.
     */
    private HashMap<Integer, Integer> modeAmounts = new HashMap<>();
    private LayoutInflater inflater;

    public GiftAmountAdapter(final Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Presets in descending order after the -1 'other' entry; setAmountMode and the top grade
        // tier copy this list, and index 1 is read as the largest offered amount.
        allAmountInfos = new ArrayList<AmountInfo>() {
            {
                add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
                add(new AmountInfo(1314, context.getString(R.string.str_gift_amount_1314)));
                add(new AmountInfo(520, context.getString(R.string.str_gift_amount_520)));
                add(new AmountInfo(188, context.getString(R.string.str_gift_amount_188)));
                add(new AmountInfo(66, context.getString(R.string.str_gift_amount_66)));
                add(new AmountInfo(30, context.getString(R.string.str_gift_amount_30)));
                add(new AmountInfo(10, context.getString(R.string.str_gift_amount_10)));
                add(new AmountInfo(1, context.getString(R.string.str_gift_amount_1)));
            }
        };

        maxAmountInfos = new ArrayList<AmountInfo>(){
            {
                add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
                add(new AmountInfo(10, context.getString(R.string.str_gift_amount_max)));
                add(new AmountInfo(1, context.getString(R.string.str_gift_amount_1)));
            }
        };

        gradeIndexMap = new SparseArray<Integer>() {
            {
                put(1, 0);
                put(2, 0);
                put(3, 0);
                put(4, 1);
                put(5, 2);
                put(6, 3);
            }
        };

        modeAmounts.put(1, 1314);
        modeAmounts.put(2, 1314);
        modeAmounts.put(3, 1314);
        modeAmounts.put(4, 520);
        modeAmounts.put(5, 188);
        modeAmounts.put(6, 66);
        modeAmounts.put(0, 1);

        modeAmounts.put(MODE_GRADE, 10);
        modeAmounts.put(MODE_FIXED, 11);

        selectedAmountInfos = new ArrayList<>();
        // Every preset is shown until a mode or grade is set.
        selectedAmountInfos.addAll(allAmountInfos);
    }

    @Override
    public int getCount() {
        return selectedAmountInfos.size();
    }

    public void setAmountMode(int newMode) {
        ArrayList<AmountInfo> copyAll = new ArrayList<>();
        copyAll.addAll(allAmountInfos);

        // Only values with no cap are clamped, so 10 and 11 pass through untouched, while -3
        // becomes 0 and 8 becomes 6.
        if (modeAmounts.get(newMode) == null) {
            if (newMode < 0) {
                newMode = 0;
            } else if (newMode > 6) {
                newMode = 6;
            }
        }

        int currentMode = newMode;
        // Cases fall through, each removing the current index 1, i.e. the largest remaining
        // preset. Level 6 drops 1314, 520 and 188, leaving other, 66, 30, 10 and 1; level 5 drops
        // two, level 4 drops one, and every other level keeps the whole list.
        switch (currentMode) {
            case 6:
                copyAll.remove(1);
            case 5:
                copyAll.remove(1);
            case 4:
                copyAll.remove(1);
        }

        selectedAmountInfos = copyAll;
        mode = currentMode;
        maxFlag = 0;
        if (selectedAmountInfos == null || selectedAmountInfos.size() <= 1) {
            return;
        }
        // Index 1 holds the largest amount offered, so the selection is lowered to it; at level 5,
        // for example, a current 520 becomes 188.
        int maxAmount = selectedAmountInfos.get(1).amount;
        if (currentAmount > maxAmount) {
            currentAmount = maxAmount;
        }
        notifyDataSetChanged();
    }

    /**
     * Switches to fixed mode with the given amount as both the selection and the cap; the shown
     * list is left as it was and observers are not notified here.
     */
    public void setCurrentFreeGiftAmountFixed(int fixedAmount) {
        if (!Logger2.isDebugDisabled())
        Logger2.debug(this, "setCurrentFreeGiftAmountFixed num=%d", fixedAmount);
        int currentMode = MODE_FIXED;
        mode = currentMode;
        maxFlag = 0;
        modeAmounts.put(MODE_FIXED, fixedAmount);
        currentAmount = fixedAmount;
    }

    /**
     * 设置免费礼物的当前拥有数量.
     *
     * @param num 当前免费礼物数量
     * @param ignoreRecommendData 为 true 时数量不低于 1314 则按 1314 计.
     */
    public void setCurrentFreeGiftGrade(int num, boolean ignoreRecommendData) {
        if (!Logger2.isDebugDisabled()){
        Logger2.debug(this,"setCurrentFreeGiftGrade num=%d", num);}
        // 根据每个等级下的gradeAmount
        ArrayList<AmountInfo> copyAll = new ArrayList<>();
        int gradeAmount = 10;
        // Tiers: below 30 offers 10 and 1, and each higher bound (30, 66, 188, 520) adds that
        // preset on top. gradeAmount is the largest preset offered and becomes the MODE_GRADE cap;
        // negative counts fall in the first tier.
        if (num < 30) {
            copyAll.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            copyAll.add(new AmountInfo(10, context.getString(R.string.str_gift_amount_10)));
            copyAll.add(new AmountInfo(1, context.getString(R.string.str_gift_amount_1)));
            gradeAmount = 10;
        } else if (num >= 30 && num < 66) {
            copyAll.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            copyAll.add(new AmountInfo(30, context.getString(R.string.str_gift_amount_30)));
            copyAll.add(new AmountInfo(10, context.getString(R.string.str_gift_amount_10)));
            copyAll.add(new AmountInfo(1, context.getString(R.string.str_gift_amount_1)));
            gradeAmount = 30;
        } else if (num >= 66 && num < 188) {
            copyAll.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            copyAll.add(new AmountInfo(66, context.getString(R.string.str_gift_amount_66)));
            copyAll.add(new AmountInfo(30, context.getString(R.string.str_gift_amount_30)));
            copyAll.add(new AmountInfo(10, context.getString(R.string.str_gift_amount_10)));
            copyAll.add(new AmountInfo(1, context.getString(R.string.str_gift_amount_1)));
            gradeAmount = 66;
        } else if (num >= 188 && num < 520) {
            copyAll.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            copyAll.add(new AmountInfo(188, context.getString(R.string.str_gift_amount_188)));
            copyAll.add(new AmountInfo(66, context.getString(R.string.str_gift_amount_66)));
            copyAll.add(new AmountInfo(30, context.getString(R.string.str_gift_amount_30)));
            copyAll.add(new AmountInfo(10, context.getString(R.string.str_gift_amount_10)));
            copyAll.add(new AmountInfo(1, context.getString(R.string.str_gift_amount_1)));
            gradeAmount = 188;
        } else if (num >= 520 && num < 1314) {
            copyAll.add(new AmountInfo(-1, context.getString(R.string.str_gift_amount_other)));
            copyAll.add(new AmountInfo(520, context.getString(R.string.str_gift_amount_520)));
            copyAll.add(new AmountInfo(188, context.getString(R.string.str_gift_amount_188)));
            copyAll.add(new AmountInfo(66, context.getString(R.string.str_gift_amount_66)));
            copyAll.add(new AmountInfo(30, context.getString(R.string.str_gift_amount_30)));
            copyAll.add(new AmountInfo(10, context.getString(R.string.str_gift_amount_10)));
            copyAll.add(new AmountInfo(1, context.getString(R.string.str_gift_amount_1)));
            gradeAmount = 520;
        } else if (num >= 1314) {
            copyAll.addAll(allAmountInfos);
            if (ignoreRecommendData){
                gradeAmount = 1314;
            } else {
                gradeAmount = num;
            }
        } else {
            gradeAmount = 1;
        }
        selectedAmountInfos = copyAll;
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "mSelectedGiftAmountInfos " + selectedAmountInfos);
        }

        int currentMode = MODE_GRADE;
        mode = currentMode;
        maxFlag = 0;
        if (selectedAmountInfos == null || selectedAmountInfos.size() <= 1) {
            return;
        }
        // For num 200, index 1 holds 188, so a current 520 drops to 188 and the grade cap becomes
        // 188.
        int maxAmount = selectedAmountInfos.get(1).amount;
        if (currentAmount > maxAmount) {
            currentAmount = maxAmount;
        }
        // getCurrentAmount reads this cap while mode is MODE_GRADE.
        modeAmounts.put(MODE_GRADE, gradeAmount);
        notifyDataSetChanged();
    }

    public boolean isGradeMode(){
        return mode == MODE_GRADE;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null, which getView skips and getAmountAt maps to 0.
        if (position < 0 || position >= selectedAmountInfos.size()) {
            return null;
        }
        return selectedAmountInfos.get(position);
    }

    /**
     * Returns -1 for the 'other' row and 0 for a position outside the list.
     */
    public Integer getAmountAt(int position) {
        final AmountInfo amountInfo = (AmountInfo) getItem(position);
        if (amountInfo != null) {
            return amountInfo.amount;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Always 0; rows are not told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled through a ViewHolder stored as the tag. A recycled view keeps the
        // previous row's styling, so both branches below set visibility, gravity and text size
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gift_link_amount_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.amountView = (TextView) convertView.findViewById(com.garvato.liveapi.R.id.tv_amount);
            viewHolder.descriptionView = (TextView) convertView.findViewById(com.garvato.liveapi.R.id.tv_description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Object object = getItem(position);
        if (object != null) {
            AmountInfo amountInfo = (AmountInfo) object;
            viewHolder.descriptionView.setText(amountInfo.description);
            // -1 marks the 'other' row: its number is hidden and its description is centered at
            // the long-text size.
            if (amountInfo.amount == -1) {
                viewHolder.amountView.setVisibility(View.GONE);
                viewHolder.amountView.setText("");
                viewHolder.descriptionView.setTextColor(context.getResources().
                        getColor(com.garvato.liveapi.R.color.color_gray)); // other color
                viewHolder.descriptionView.setGravity(Gravity.CENTER);
                viewHolder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources()
                        .getDimensionPixelSize(com.garvato.liveapi.R.dimen.long_text_tips_fnt));
            } else {
                viewHolder.amountView.setVisibility(View.VISIBLE);
                viewHolder.amountView.setText(String.valueOf(amountInfo.amount));
                viewHolder.descriptionView.setGravity(Gravity.LEFT);

                viewHolder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources()
                        .getDimensionPixelSize(com.garvato.liveapi.R.dimen.short_text_navigation_fnt));
            }

            // The colour chosen here replaces any set above: gray on the gold selected background,
            // otherwise common_color_15.
            if (amountInfo.amount == currentAmount) {
                convertView.setBackgroundResource(R.color.common_new_gold_color);
                viewHolder.descriptionView.setTextColor(context.getResources().
                        getColor(com.garvato.liveapi.R.color.color_gray));
            } else {
                convertView.setBackgroundResource(R.color.common_color_11);
                if (amountInfo.amount == -1) {
                    viewHolder.descriptionView.setTextColor(context.getResources().
                            getColor(R.color.common_color_15)); // other color
                } else {
                    viewHolder.descriptionView.setTextColor(context.getResources().
                            getColor(R.color.common_color_15));
                }
            }
        }
        return convertView;
    }

    /**
     * 保存当前选中数量，以便在静态中记录.
     *
     * @param amount 当前的数量
     */
    public void saveCurrentAmount(final int amount) {
        // Rebinds visible rows so the highlight moves, then persists the value so getCurrentAmount
        // can restore it when the field is 1 or less.
        this.currentAmount = amount;
        notifyDataSetChanged();
        PrefUtil.instance().putInt(GIFT_LAST_AMOUNT_KEY, amount);
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug("mCurrentAmount", "mCurrentAmount, %d", currentAmount);
        }
    }

    public int getCurrentAmount() {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "getCurrentAmount mCurrentAmount, %d", currentAmount);
        }
        // An amount of 1 or less is treated as unset and replaced by the saved value, default 1;
        // the field keeps the loaded value even when the returned count is smaller.
        if (currentAmount <= 1) {
            currentAmount = PrefUtil.instance().getInt(GIFT_LAST_AMOUNT_KEY, 1);
        }
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "getCurrentAmount mSaveAmount, %d", PrefUtil.instance().getInt(GIFT_LAST_AMOUNT_KEY, 1));
        }
        int preCountForCurrentMode;
        // Grade and fixed modes cap the amount to the limit their setters stored, since a saved
        // amount read above may exceed it.
        if (mode == MODE_GRADE){
            preCountForCurrentMode = Math.min(currentAmount, modeAmounts.get(MODE_GRADE));
        } else if (mode == MODE_FIXED){
            preCountForCurrentMode = Math.min(currentAmount, modeAmounts.get(MODE_FIXED));
        } else {
            // Same clamp as setAmountMode, but it writes back to mode; afterwards every level 0 to
            // 6 has a cap, so the unboxing below finds a value.
            if (modeAmounts.get(mode) == null) {
                if (mode < 0) {
                    mode = 0;
                } else if (mode > 6) {
                    mode = 6;
                }
            }
            int countInLastSend = modeAmounts.get(mode);
            if (maxFlag == 1) {
                //max
                countInLastSend = maxAmountInfos.get(1).amount;
            }
            // Returns the current amount if it is within the cap, 1 if it is 0, and the cap
            // otherwise; level 4 (cap 520) with 1 held and 1314 saved returns 520.
            if (countInLastSend >= currentAmount) {
                if (currentAmount == 0) {
                    //default
                    preCountForCurrentMode = 1;
                } else {
                    preCountForCurrentMode = currentAmount;
                }
            } else {
                preCountForCurrentMode = countInLastSend;
            }
        }
        return preCountForCurrentMode;
    }

    /**
     * 礼物数量信息
     */
    private class AmountInfo {
        int amount;
        String description;

        public AmountInfo(int amount, String description) {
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
     * Caches a row's two text views so getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        TextView amountView;
        TextView descriptionView;
    }
}
