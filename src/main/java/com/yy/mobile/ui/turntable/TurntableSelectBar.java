/*
 * Shows a horizontal bar of three tappable slots for choosing one turntable draw option from a
 * list of page configurations. The caller passes the list and bar type with setPageData, then
 * calls setup or setupBar, which inflates the layout, wires the slot and paging listeners, and
 * picks the opening window and selection. Two indices drive it: firstPageIndex says which
 * configuration fills the left slot, and selectedIndex names the chosen configuration. Every slot
 * tap or page shift goes through refreshPages, which rewrites the three labels and then lets
 * highlightSelected restyle the slot holding the chosen item, if it is visible.
 */
package com.yy.mobile.ui.turntable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo;
import com.yy.mobile.ui.turntable.listener.TurntableSelectListener;
import com.yy.mobile.ui.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 转盘抽奖次数选择器
 */
public class TurntableSelectBar extends RelativeLayout {

    private ViewGroup container;
    private TextView leftTextView;
    private TextView middleTextView;
    private TextView rightTextView;
    /**
     * Filled in left, middle, right order by setupBar, so list position i is the slot that shows
     * pageCfgs[firstPageIndex + i].
     */
    private List<TextView> textViews = new ArrayList<>();
    private Button previewButton;
    private Button nextButton;
    private int firstPageIndex = 0;
    /**
     * An index into pageCfgs, not a slot position, so it stays put while the window pages away
     * from it.
     */
    private int selectedIndex = 0;
    /**
     * When true, the slot taps and both paging buttons return at once and change nothing.
     */
    public boolean clickDisabled;
    public ArrayList<TurnTableEntryInfo.PageCfg> pageCfgs;
    // 20 表示钻石转盘
    public int barType = 20;
    private TurntableSelectListener selectListener;
    private Drawable costIcon;
    private Context hostContext;
    /**
     * Called only from the paging buttons. It fires before the edge checks, so it runs even when
     * the window cannot move.
     */
    public View.OnClickListener externalClickListener;

    /**
     * Maps the tapped slot to firstPageIndex plus its offset (0, 1 or 2). A tap on the item
     * already chosen, or on a slot past the end of the list, returns before the redraw and
     * callback.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickDisabled) {
                return;
            }
            if (v == leftTextView) {
                if (firstPageIndex == selectedIndex) {
                    return;
                }
                selectedIndex = firstPageIndex;
            } else if (v == middleTextView) {
                if (firstPageIndex + 1 >= pageCfgs.size() || firstPageIndex + 1 == selectedIndex) {
                    return;
                }
                selectedIndex = firstPageIndex + 1;
            } else if (v == rightTextView) {
                if (firstPageIndex + 2 >= pageCfgs.size() || firstPageIndex + 2 == selectedIndex) {
                    return;
                }
                selectedIndex = firstPageIndex + 2;
            }

            refreshPages(firstPageIndex, selectedIndex);
            if (selectListener != null) {
                selectListener.onPageSelected(selectedIndex);
            }
        }
    };

    public TurntableSelectBar(Context context) {
        super(context);
        // Kept so setupBar can inflate the layout and load drawables from the creating context.
        hostContext = context;
    }

    public TurntableSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
    }

    /**
     * Must run before setup or setupBar, which read pageCfgs.size() without a null check.
     */
    public void setPageData(int barType, ArrayList<TurnTableEntryInfo.PageCfg> pageCfgs) {
        this.barType = barType;
        this.pageCfgs = pageCfgs;
    }

    public void setClickCallBack(View.OnClickListener l) {
        externalClickListener = l;
    }


    public int getCurPageIndex() {
        return selectedIndex;
    }

    public void setup() {
        setupBar(0);
    }

    public void setupBar(int index) {
        // Inflated without a parent and then added with explicit params, so the bar is always 350
        // by 35 dp and centred horizontally.
        container = (ViewGroup) LayoutInflater.from(hostContext).inflate(R.layout.turntable_select_bar, null);
        LayoutParams layoutParams = new LayoutParams(DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 350.0F), DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 35.0F));
        layoutParams.addRule(CENTER_HORIZONTAL);
        addView(container, layoutParams);

        leftTextView = (TextView) container.findViewById(R.id.text_btn_left);
        leftTextView.setOnClickListener(itemClickListener);
        textViews.add(leftTextView);

        middleTextView = (TextView) container.findViewById(R.id.text_btn_middle);
        middleTextView.setOnClickListener(itemClickListener);
        textViews.add(middleTextView);

        rightTextView = (TextView) container.findViewById(R.id.text_btn_right);
        rightTextView.setOnClickListener(itemClickListener);
        textViews.add(rightTextView);

        previewButton = (Button) container.findViewById(R.id.preview_btn);
        nextButton = (Button) container.findViewById(R.id.next_btn);
        // Paging is only wired when there are more items than the three slots. Otherwise both
        // arrows are disabled and the window never moves.
        if (pageCfgs.size() > 3) {
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickDisabled) {
                        return;
                    }
                    if (externalClickListener != null) {
                        externalClickListener.onClick(v);
                    }

                    // Example with five items: firstPageIndex 2 already shows items 2 to 4, since
                    // 2 + 3 >= 5. The window is at the end, so the tap does nothing more.
                    if (firstPageIndex + textViews.size() >= pageCfgs.size()) {
                        return;
                    }
                    firstPageIndex++;
                    // The selection is kept, so the chosen item may scroll out of view and lose
                    // its highlight until the window comes back.
                    refreshPages(firstPageIndex, selectedIndex);
                    if (firstPageIndex + textViews.size() >= pageCfgs.size()) {
                        nextButton.setEnabled(false);
                    }

                    if (firstPageIndex > 0) {
                        previewButton.setEnabled(true);
                    }
                }
            });

            previewButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickDisabled) {
                        return;
                    }
                    if (externalClickListener != null) {
                        externalClickListener.onClick(v);
                    }
                    // Steps back by one only while the window is past the start. The arrow states
                    // are recomputed afterwards either way.
                    if (firstPageIndex - 1 >= 0) {
                        firstPageIndex--;
                        refreshPages(firstPageIndex, selectedIndex);
                    }
                    if (firstPageIndex == 0) {
                        previewButton.setEnabled(false);
                    }
                    if (firstPageIndex + textViews.size() < pageCfgs.size()) {
                        nextButton.setEnabled(true);
                    }
                }
            });
        } else {
            previewButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        // dpToPx gives a 30 by 30 dp icon box, offset up and to the left of the text. At 480 dpi
        // the factor is 3, so left is -60 px and right is 30 px.
        int left = (int) dpToPx(-20, hostContext);
        int top = (int) dpToPx(-3, hostContext);
        int right = (int) dpToPx(10, hostContext);
        int bottom = (int) dpToPx(27, hostContext);

        if (barType == 20) {
            costIcon = ContextCompat.getDrawable(hostContext, R.drawable.diamond_icon);
            costIcon.setBounds(left, top, right, bottom);

            selectedIndex = -1;
            for (int i = 0; i < pageCfgs.size(); i++) {
                TurnTableEntryInfo.PageCfg pageCfg = pageCfgs.get(i);
                // Preselects the first configuration whose times and cost both match the entry
                // info's fast_times and money_num.
                if (pageCfg.times == TurnTableManager.entryInfo.fast_times && pageCfg.cost == TurnTableManager.entryInfo.money_num) {
                    selectedIndex = i;
                    break;
                }
            }
            // The visible window is three slots wide, so slot i shows pageCfgs[firstPageIndex +
            // i]. If there is no match, item 1 is selected. Index 0 opens at the start. Indices 1
            // to 3 open at 1, or at the start with three items or fewer. Later items sit in the
            // last slot: selectedIndex 5 gives firstPageIndex 3, showing items 3, 4 and 5.
            if (selectedIndex == -1) {
                selectedIndex = 1;
                firstPageIndex = pageCfgs.size() > textViews.size() ? 1 : 0;
            } else if (selectedIndex == 0) {
                firstPageIndex = 0;
            } else if (selectedIndex <= textViews.size()) {
                firstPageIndex = pageCfgs.size() > textViews.size() ? 1 : 0;
            } else if (selectedIndex > textViews.size()) {
                // Example: selectedIndex 5 with three slots gives (5 + 1) - 3 = 3.
                firstPageIndex = (selectedIndex + 1) - textViews.size();
            }

            refreshPages(firstPageIndex, selectedIndex);
            previewButton.setEnabled(firstPageIndex != 0);
            // Enabled only while items remain beyond the right slot.
            nextButton.setEnabled(!(firstPageIndex + textViews.size() >= pageCfgs.size()));
        } else {
            costIcon = ContextCompat.getDrawable(hostContext, R.drawable.turntable_lottery_icon);
            costIcon.setBounds(left, top, right, bottom);

            firstPageIndex = 0;
            // In this branch the window always starts at the beginning and the caller's index is
            // used as given. The arrow states are those set above.
            selectedIndex = index;
            refreshPages(firstPageIndex, selectedIndex);
        }

    }

    /**
     * Slots that have no configuration at this window position keep their old text. Null entries
     * are skipped. Each filled slot loses its icon and background, so only the slot
     * highlightSelected marks keeps them.
     */
    public void refreshPages(int startIndex, int selectedIndex) {
        if (startIndex < 0 || pageCfgs == null) {
            return;
        }
        for (int i = 0; i < textViews.size(); i++) {
            if (startIndex + i < pageCfgs.size()) {
                TurnTableEntryInfo.PageCfg pageCfg = pageCfgs.get(startIndex + i);
                if (pageCfg == null) {
                    continue;
                }
                TextView textView = textViews.get(i);

                textView.setText(formatLabel(pageCfg.times, pageCfg.cost));
                textView.setCompoundDrawables(null, null, null, null);
                textView.setBackgroundResource(0);
            }
        }
        highlightSelected(startIndex, selectedIndex);
    }

    public void highlightSelected(int startIndex, int selectedIndex) {
        // Returns when the chosen index is negative or beyond the list. In that case no slot is
        // highlighted after the reset in refreshPages.
        if (startIndex < 0 || selectedIndex < 0 || selectedIndex >= pageCfgs.size()) {
            return;
        }
        //设置图标
        for (int i = 0; i < textViews.size(); i++) {
            // Only the slot that shows the chosen item is restyled. If the chosen item lies
            // outside the window, the loop finds no slot and ends.
            if (startIndex + i == selectedIndex) {
                TextView textView = textViews.get(i);
                String numStr;
                if (barType == 20) {
                    // The slot shows the total cost of the chosen option, cost times times.
                    // Example: cost 3000 with 10 draws gives 30000.
                    long allDiamond = pageCfgs.get(selectedIndex).cost * pageCfgs.get(selectedIndex).times;
                    numStr = allDiamond + "";
                    // Five- or six-digit totals are scaled by 10000 and four-digit ones by 1000.
                    // Integer division drops the remainder, so 30000 shows as "3万" and 15000 as
                    // "1万". Any other length shows the raw number.
                    if (numStr.length() == 6 || numStr.length() == 5) {
                        numStr = (allDiamond / 10000) + "万";
                    } else if (numStr.length() == 4) {
                        numStr = (allDiamond / 1000) + "千";
                    }
                } else {
                    // For other bar types, the highlighted slot shows only the draw count.
                    numStr = pageCfgs.get(selectedIndex).times + "";
                }
                textView.setText("" + numStr);
                textView.setCompoundDrawables(null, null, costIcon, null);
                textView.setBackgroundResource(R.drawable.turntable_header);
                return;
            }
        }
    }

    private String formatLabel(int times, long cost) {
        String label = "";
        // For the diamond bar, any cost of 1000 gets the 1000 label whatever the count. A cost of
        // 3000 is named by its count of 1, 10 or 100. Every other combination falls back to the
        // 3000 label.
        if (barType == 20) {
            if (cost == 1000) {
                label = "1000钻";
            } else if (cost == 3000 && times == 1) {
                label = "3000钻";
            } else if (cost == 3000 && times == 10) {
                label = "十连抽";
            } else if (cost == 3000 && times == 100) {
                label = "百连抽";
            } else {
                label = "3000钻";
            }
        } else {
            if (times == 1) {
                label = "抽一次";
            } else if (times == 3) {
                label = "三连抽";
            } else if (times == 10) {
                label = "十连抽";
            } else {
                //长连抽
                label = times + "连抽";
            }
        }
        return label;
    }


    public void setSelectListener(TurntableSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi divided by 160 gives the pixels per dp. Example: 320 dpi makes 10 dp into 20
        // px.
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Drops the context and both listeners and detaches the inflated layout. The slot and button
     * fields still point at the detached views.
     */
    public void release() {
        hostContext = null;
        selectListener = null;
        externalClickListener = null;
        removeAllViews();
    }
}
