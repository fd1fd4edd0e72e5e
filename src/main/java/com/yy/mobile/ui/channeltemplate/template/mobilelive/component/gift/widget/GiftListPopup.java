/*
 * Shows a popup where the user picks how many of a gift to send and how many groups to send. The
 * constructor inflates the layout and wires two radio-group listeners, and show() then loads the
 * last saved count and group for the current user and gift type from PrefUtil. show() also fills
 * the radio buttons and places the window just above an anchor view. Each later pick is written
 * back under the same preference keys and reported through SelectionChangedListener.
 * refreshPriceText() hides group buttons that do not apply to the current gift kind or count.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.widget.TouchFrameLayout;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;

import java.util.ArrayList;

public class GiftListPopup {
    /**
     * One entry of the count row. A count of -1 marks the free-entry "other" button, which the
     * count listener never copies into selectedCount.
     */
    static class CountOption {
        String label;
        long count;

        /**
         * The Integer is unboxed here, so a null count throws.
         */
        public CountOption(Integer count, String label) {
            this.label = label;
            this.count = count.intValue();
        }
    }

    /**
     * One entry of the group row; group is the number of groups the user picks.
     */
    static class GroupOption {
        String label;
        long group;

        public GroupOption(String label, Integer group) {
            this.label = label;
            this.group = group.intValue();
        }
    }

    /**
     * The selection fields are shared by show(), the radio listeners and the setters, so each of
     * them changes what the others read.
     */
    Activity activity;
    PopupWindow popupWindow;
    GiftConfigItemBase giftItem;
    float price;
    LinearLayout bgLayout;
    RadioGroup groupGroup;
    RadioGroup countGroup;
    View rootView;
    TextView priceText;
    int popupWidth;
    TextView selectedCountText;
    /**
     * Part of both preference keys (uid + "_count" + giftType and uid + "_group" + giftType), so
     * saved picks are kept apart per gift type.
     */
    int giftType;
    long selectedCount;
    long selectedGroup;
    TouchInterceptor touchInterceptor;

    /**
     * The five entries match, by index, the first five children of groupGroup in show();
     * refreshPriceText() also refers to indices 3 and 4 (38 and 88 groups).
     */
    GroupOption[] groupOptions;
    ArrayList<CountOption> countOptions;
    OtherCountListener otherListener;
    SelectionChangedListener selectionListener;

    public GiftListPopup(Activity activity, OtherCountListener otherListener, SelectionChangedListener selectionListener) {
        groupOptions = new GroupOption[]{
                new GroupOption("1\u7ec4", 1),
                new GroupOption("8\u7ec4", 8),
                new GroupOption("18\u7ec4", 18),
                new GroupOption("38\u7ec4", 38),
                new GroupOption("88\u7ec4", 88)
        };
        countOptions = new ArrayList<GiftListPopup.CountOption>();
        // Both picks start at 1, the same default used when no preference has been saved yet.
        selectedGroup = 1;
        selectedCount = 1;

        this.activity = activity;
        // The layout has to be inflated before initViews() looks up its children.
        rootView = View.inflate(activity, R.layout.mobile_live_gift_list_pop_layout, null);
        this.otherListener = otherListener;
        this.selectionListener = selectionListener;

        initViews();
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with outside-touchable and focusable, lets the window
        // take touches outside it and focus while it is shown.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    public TouchInterceptor getTouchInterceptor() {
        return touchInterceptor;
    }

    /**
     * Replaces any earlier interceptor. Touches are consumed only when the given interceptor
     * returns true, and a null interceptor lets every touch through.
     */
    public void setTouchInterceptor(final TouchInterceptor interceptor) {
        this.touchInterceptor = interceptor;
        popupWindow.setTouchInterceptor(new TouchFrameLayout.OnInterceptTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("ly","ly--onTouch--x="+event.getRawX()+",y="+event.getRawY(),new Object[0]);
                }

                if (interceptor != null) {
                    consumed = interceptor.intercept(v, event);
                }
                return consumed;
            }
        });
    }

    /**
     * Looks up the child views, attaches the selection listeners, then measures the root once so
     * show() can use its natural size.
     */
    private void initViews() {
        bgLayout = (LinearLayout) rootView.findViewById(R.id.gift_list_pop_bg);
        countGroup = (RadioGroup) rootView.findViewById(R.id.gift_list_rb);
        groupGroup = (RadioGroup) rootView.findViewById(R.id.gift_list_rb2);
        selectedCountText = (TextView) rootView.findViewById(R.id.gift_list_tv1);
        priceText = (TextView) rootView.findViewById(R.id.gift_list_tv2);

        // Read once after inflation, and both listeners below search this many children for the
        // checked id.
        final int childCount=groupGroup.getChildCount();
        // Finds the index of the checked button, reads its CountOption tag, updates selectedCount,
        // then either persists and notifies or rejects the pick.
        countGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for(int i=0;i<childCount;i++){
                    RadioButton rb= (RadioButton) group.getChildAt(i);
                    if(rb.getId()==checkedId){
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug(this,"ly--i="+i,new Object[0]);
                        }

                        Object tag=rb.getTag();
                        CountOption item=null;
                        if(tag instanceof CountOption){
                            item=(CountOption)tag;
                            if (!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug(this,"ly--item.text="+item.label,new Object[0]);
                            }
                            // For the "other" entry (-1) the previous count stays, so picking
                            // "other" keeps and reports the last count.
                            if(item.count!=-1){
                                selectedCount=item.count;
                            }

                            // For a free gift, a pick larger than the free stock is rejected. With
                            // num 5 and a pick of 10 at index 1, the toast shows and index 0
                            // (count 1) is checked, which runs this listener again with count 1.
                            if (giftItem instanceof GiftConfigParser.FreeGiftConfigItem && ((GiftConfigParser.FreeGiftConfigItem) giftItem).num < item.count) {
                                Toast.makeText(activity, "\u60a8\u5f53\u524d\u514d\u8d39\u793c\u7269\u6570\u91cf\u4e0d\u591f,\u8bf7\u91cd\u9009", Toast.LENGTH_SHORT).show();
                                ((RadioButton) countGroup.getChildAt(i - 1 <= 0 ? 0 : i - 1)).setChecked(true);
                            } else {
                                // Saving here is what lets show() and updateSelectedItem() restore
                                // this count next time for the same user and gift type.
                                PrefUtil.instance().putLong(LoginUtil.getUid() + "_count" + giftType, selectedCount);
                                selectedCountText.setText(item.label);
                                // The refresh runs after selectedCount is updated because the
                                // visibility of the 38 and 88 group buttons depends on it.
                                refreshPriceText();
                                if (selectionListener != null) {
                                    selectionListener.onSelectionChanged(selectedCount);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        });
        // The fifth count button is the "other" entry. A click listener runs on every click, even
        // when the button is already checked, so the caller can ask for a custom count starting
        // from the current selectedCount.
        countGroup.getChildAt(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb= (RadioButton) v;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this,"ly--qita:"+rb.isChecked(),new Object[0]);
                }
                if (otherListener != null) otherListener.onOtherClick(selectedCount);
            }
        });

        // Same lookup for the group row. The group value goes to the same SelectionChangedListener
        // callback that the count listener uses for counts.
        groupGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for(int i=0;i<childCount;i++){
                    RadioButton rb= (RadioButton) groupGroup.getChildAt(i);
                    if(rb.getId()==checkedId){
                        Object tag=rb.getTag();
                        if(tag instanceof GroupOption){
                            GroupOption item=(GroupOption)tag;
                            selectedGroup = item.group;
                            PrefUtil.instance().putLong(LoginUtil.getUid() + "_group" + giftType, selectedGroup);
                            if (selectionListener != null) {
                                selectionListener.onSelectionChanged(selectedGroup);
                            }
                            refreshPriceText();
                        }
                        break;
                    }
                }
            }
        });
        // Zero specs mean UNSPECIFIED, so the measured width and height are the content's natural
        // size, which show() uses for the offsets.
        rootView.measure(0, 0);
    }

    /**
     * Sets the visibility of group buttons from the gift kind and selectedCount, writes the
     * buffer's text into priceText, and returns that same text.
     */
    public String refreshPriceText() {
        priceText.setVisibility(View.VISIBLE);

        // A free gift can only be sent as one group, so only the first group button stays visible.
        if (giftItem instanceof GiftConfigParser.FreeGiftConfigItem) {
            priceText.setVisibility(View.INVISIBLE);
            groupGroup.getChildAt(1).setVisibility(View.INVISIBLE);
            groupGroup.getChildAt(2).setVisibility(View.INVISIBLE);
            groupGroup.getChildAt(3).setVisibility(View.INVISIBLE);
            groupGroup.getChildAt(4).setVisibility(View.INVISIBLE);
        } else if (giftItem instanceof GiftConfigParser.PaidGiftConfigItem) {
            // Paid gifts allow 38 and 88 groups only for counts up to 66. For count 188 with group
            // 88, both buttons are hidden and group 1 is checked, and that check runs the group
            // listener, which saves and reports group 1.
            if (selectedCount <= 66) {
                groupGroup.getChildAt(3).setVisibility(View.VISIBLE);
                groupGroup.getChildAt(4).setVisibility(View.VISIBLE);
            } else {
                groupGroup.getChildAt(3).setVisibility(View.INVISIBLE);
                groupGroup.getChildAt(4).setVisibility(View.INVISIBLE);
                if (selectedGroup == groupOptions[3].group || selectedGroup == groupOptions[4].group) {
                    ((RadioButton) groupGroup.getChildAt(0)).setChecked(true);
                }
            }
        }
        // Nothing is appended before the text is applied.
        StringBuffer sb = new StringBuffer();
        priceText.setText(sb.toString());
        return sb.toString();
    }

    /**
     * Swaps in a new gift and reloads its saved picks without touching any view, so the radio
     * buttons show the new state only after the next show().
     */
    public void updateSelectedItem(GiftConfigItemBase item) {
        this.giftType = item.type;
        this.giftItem = item;
        if (item instanceof GiftConfigParser.FreeGiftConfigItem) {
            // Free gifts get a fixed unit price of 0.1.
            price = .1f;
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("ly","ly--updateSelectedItem--FreeGiftConfigItem:"+price,new Object[0]);
            }
        } else if (item instanceof GiftConfigParser.PaidGiftConfigItem) {
            // The paid price is stored in cents, so 250 becomes 2.5.
            price = ((GiftConfigParser.PaidGiftConfigItem) item).price / 100f;
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("ly","ly--updateSelectedItem:"+price,new Object[0]);
            }
        }

        // Reading these keys after giftType is set means each gift type restores its own picks,
        // and 1 is used when nothing has been saved.
        selectedGroup = PrefUtil.instance().getLong(LoginUtil.getUid() + "_group" + giftType, 1L);
        selectedCount = PrefUtil.instance().getLong(LoginUtil.getUid() + "_count" + giftType, 1L);
    }

    public void setOnDismissCallback(final OnDismissCallback callback) {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
    }
    /**
     * Saves the count under the current gift type but does not check any radio button or notify
     * the selection listener.
     */
    public void setSelectedCount(long count) {
        this.selectedCount = count;
        PrefUtil.instance().putLong(LoginUtil.getUid() + "_count" + giftType, selectedCount);
    }
    public long getSelectedCount() {
        return selectedCount;
    }
    public long getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Joins the count and group with an "x" and the unit suffix also used in the group labels, so
     * count 10 with group 8 starts with "10x8".
     */
    public String getSelectionText() {
        return selectedCount + "x" + selectedGroup + "\u7ec4";
    }
    /**
     * Dismisses any open instance, loads the saved picks for this gift, sets up both button rows,
     * shows the window above relativeView and then refreshes visibility.
     */
    public void show(GiftConfigItemBase giftConfigItem, View relativeView, boolean isFullScreen) {
        if (popupWindow != null) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("ly","ly--show:isFullScreen="+isFullScreen,new Object[0]);
            }

            // The gift fields are set before any radio button is checked, because the listeners
            // that run from setChecked read giftItem and giftType.
            giftItem = giftConfigItem;
            giftType = giftConfigItem.type;
            selectedGroup = PrefUtil.instance().getLong(LoginUtil.getUid() + "_group" + giftType, 1L);
            selectedCount = PrefUtil.instance().getLong(LoginUtil.getUid() + "_count" + giftType, 1L);
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("ly", "show last count=%d", new Object[]{selectedCount});
            }

            // The screen bounds of the anchor give the x offset and the bottom edge of the popup.
            Rect rect = getAnchorRect(relativeView);

            int xoff = 0;
            if (isFullScreen) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("ly","rootView.width="+rootView.getMeasuredWidth(),new Object[0]);
                }
                //横屏 弹出
                xoff = rect.centerX() - ((rootView.getMeasuredWidth() * 9 / 10));
                // The display height is used as the window width here, while the non-full-screen
                // branch uses the display width.
                popupWidth = activity.getResources().getDisplayMetrics().heightPixels;
                bgLayout.setBackgroundResource(R.drawable.gift_list_pop_bg_landscape);
            } else {
                popupWidth = activity.getResources().getDisplayMetrics().widthPixels;
                bgLayout.setBackgroundResource(R.drawable.gift_list_pop_bg);
            }

            // Labels and tags each group button from groupOptions by index and checks the one that
            // matches the saved group. Checking it runs the group listener, which saves and
            // reports the group again.
            for (int i = 0; i < groupOptions.length; i++) {
                RadioButton rb = (RadioButton) groupGroup.getChildAt(i);
                rb.setText(groupOptions[i].label);
                rb.setTag(groupOptions[i]);
                if (selectedGroup == groupOptions[i].group) {
                    rb.setChecked(true);
                }
            }
            if (giftConfigItem instanceof GiftConfigParser.FreeGiftConfigItem) {
                // 10 cents becomes 0.1, which falls into the lowest count tier.
                setupCountOptions(10);

                groupGroup.getChildAt(1).setVisibility(View.INVISIBLE);
                groupGroup.getChildAt(2).setVisibility(View.INVISIBLE);
                groupGroup.getChildAt(3).setVisibility(View.INVISIBLE);
                groupGroup.getChildAt(4).setVisibility(View.INVISIBLE);

            } else if (giftConfigItem instanceof GiftConfigParser.PaidGiftConfigItem) {
                // The paid price is passed in cents, and setupCountOptions converts it to units to
                // choose a tier.
                setupCountOptions(((GiftConfigParser.PaidGiftConfigItem) giftConfigItem).price);

                groupGroup.getChildAt(1).setVisibility(View.VISIBLE);
                groupGroup.getChildAt(2).setVisibility(View.VISIBLE);
                groupGroup.getChildAt(3).setVisibility(View.VISIBLE);
                groupGroup.getChildAt(4).setVisibility(View.VISIBLE);
            }

            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this,"ly--show--rect.top:"+rect.top,new Object[0]);
            }

            if (popupWindow != null) {
                popupWindow.setWidth(popupWidth);
                // The y position is the anchor's top minus the popup height, so the popup's bottom
                // edge rests on the anchor. A top of 1500 and a height of 300 give y = 1200.
                popupWindow.showAtLocation(relativeView, Gravity.NO_GRAVITY, xoff, rect.top - rootView.getMeasuredHeight());
            }

            // Runs last so the visibility rules use the count and group that were just restored
            // and checked.
            refreshPriceText();
        }
    }

    /**
     * Returns the anchor's bounds in screen coordinates, or null when the anchor is null or
     * getLocationOnScreen throws.
     */
    private Rect getAnchorRect(View anchorView) {
        final int[] location = new int[2];
        Rect rect = null;
        if (anchorView != null) {
            try {
                anchorView.getLocationOnScreen(location);
            } catch (NullPointerException npe) {
                // getLocationOnScreen can fail with an NPE; no rect then
                return rect;
            }
            rect = new Rect();
            rect.left = location[0];
            rect.top = location[1];
            // Right and bottom are built from the view's current width and height, so a view that
            // has not been laid out gives an empty rect at its location.
            rect.right = rect.left + anchorView.getWidth();
            rect.bottom = rect.top + anchorView.getHeight();
        }
        return rect;
    }

    /**
     * Closes the window only if it is showing, so calling this when closed does nothing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Chooses the five count presets from the price tier, labels and tags the count buttons, then
     * checks the button matching selectedCount or falls back to "other".
     */
    private void setupCountOptions(int priceInCents) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"ly--price="+priceInCents,new Object[0]);
        }

        // For example, 500 cents gives a price of 5.0, which picks the 1/10/66/188 tier.
        float price = priceInCents / 100.0F;
        this.price = price;

        // Prices between 2.5 and 5.0 or above 19.9 match no tier. The list is then left empty, and
        // the buttons keep the labels and tags from the previous call.
        countOptions.clear();
        // Each tier adds exactly five entries, the last being the -1 "other" entry, to match the
        // five count buttons and the click listener on index 4.
        if (price < 2.0F) {
            countOptions.add(new CountOption(Integer.valueOf(1), activity.getString(R.string.str_gift_amount_1)));
            countOptions.add(new CountOption(Integer.valueOf(10), activity.getString(R.string.str_gift_amount_10)));
            countOptions.add(new CountOption(Integer.valueOf(66), activity.getString(R.string.str_gift_amount_66)));
            countOptions.add(new CountOption(Integer.valueOf(1314), activity.getString(R.string.str_gift_amount_1314)));
            countOptions.add(new CountOption(Integer.valueOf(-1), "\u5176\u4ed6"));
        } else if (price <= 2.5F && price >= 2.0F) {
            countOptions.add(new CountOption(Integer.valueOf(1), activity.getString(R.string.str_gift_amount_1)));
            countOptions.add(new CountOption(Integer.valueOf(10), activity.getString(R.string.str_gift_amount_10)));
            countOptions.add(new CountOption(Integer.valueOf(66), activity.getString(R.string.str_gift_amount_66)));
            countOptions.add(new CountOption(Integer.valueOf(520), activity.getString(R.string.str_gift_amount_520)));
            countOptions.add(new CountOption(Integer.valueOf(-1), "\u5176\u4ed6"));
        } else if (price <= 6.9F && price >= 5.0F) {
            countOptions.add(new CountOption(Integer.valueOf(1), activity.getString(R.string.str_gift_amount_1)));
            countOptions.add(new CountOption(Integer.valueOf(10), activity.getString(R.string.str_gift_amount_10)));
            countOptions.add(new CountOption(Integer.valueOf(66), activity.getString(R.string.str_gift_amount_66)));
            countOptions.add(new CountOption(Integer.valueOf(188), activity.getString(R.string.str_gift_amount_188)));
            countOptions.add(new CountOption(Integer.valueOf(-1), "\u5176\u4ed6"));
        } else if (price <= 19.9F && price > 6.9F) {
            countOptions.add(new CountOption(Integer.valueOf(1), activity.getString(R.string.str_gift_amount_1)));
            countOptions.add(new CountOption(Integer.valueOf(10), activity.getString(R.string.str_gift_amount_10)));
            countOptions.add(new CountOption(Integer.valueOf(30), activity.getString(R.string.str_gift_amount_30)));
            countOptions.add(new CountOption(Integer.valueOf(66), activity.getString(R.string.str_gift_amount_66)));
            countOptions.add(new CountOption(Integer.valueOf(-1), "\u5176\u4ed6"));
        }


        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"ly--item_counts.size()="+countOptions.size(),new Object[0]);
        }

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"ly--setItem_counts--count:"+selectedCount,new Object[0]);
        }

        for (int i = 0; i < countOptions.size(); i++) {
            RadioButton rb = (RadioButton) countGroup.getChildAt(i);
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this,"ly--setItem_counts--:"+countOptions.get(i).count,new Object[0]);
            }
            // Buttons show their numeric count, except index 4, whose count is -1, so it shows its
            // label instead.
            rb.setText("" + countOptions.get(i).count);
            rb.setTag(countOptions.get(i));
            //设置 其他数量 的默认值
            if (i == 4) {
                rb.setText(countOptions.get(i).label);
            }
        }

        //判断是点击的哪一个按钮
        for (int i = 0; i < countOptions.size(); i++) {
            RadioButton rb = (RadioButton) countGroup.getChildAt(i);
            if (selectedCount != countOptions.get(i).count) {
                if (selectedCount != countOptions.get(i).count) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this,"ly--setItem_counts--222:"+countOptions.get(i).count,new Object[0]);
                    }
                    //其他数量 的默认值
                    if (i == 4) {
                        rb.setChecked(true);
                        rb.setText("" + selectedCount);
                    }
                }
            } else {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this,"ly--setItem_counts--111:"+countOptions.get(i).count,new Object[0]);
                }
                // Checking a preset runs the count listener, which saves and reports the restored
                // count.
                rb.setChecked(true);
                break;
            }
        }
    }

    /**
     * Called when the "other" count button is clicked, with the count selected at that moment.
     */
    public static interface OtherCountListener {
        void onOtherClick(long selectedCount);
    }

    /**
     * Receives either the new count or the new group. The value alone does not say which of the
     * two it is.
     */
    public static interface SelectionChangedListener {
        void onSelectionChanged(long selection);
    }

    /**
     * Called from the window's dismiss listener once setOnDismissCallback() has been called.
     */
    public static interface OnDismissCallback {
        void onDismissed();
    }

    /**
     * Return true to consume a touch that reaches the popup window.
     */
    public static interface TouchInterceptor {
        boolean intercept(View v, MotionEvent event);
    }
}
