package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs of a ViewPager's pages: a tab per page (its title, or the adapter's own view when the adapter is a
 * CustomTabProvider), the current tab in the press colour, scaled up and underlined. A tab click turns to its page
 * and tells the click listeners; page changes go to the page listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Gives each tab its own view. */
    public interface CustomTabProvider {
        View getPageViewLayout(int position);
    }

    /** Told when a tab's selected state changes, with the tab's view. */
    public interface TabDecorator {
        void onSelected(int position, boolean selected, View view);
    }

    public interface OnTabClickListener {
        void onTabClick(int position, int currentPosition);
    }

    public interface OnClickCallBack {
        void onClick(int position);
    }

    public interface TabClickCallback extends OnClickCallBack {
        void onTabClick(int position);

        default void onClick(int position) {
            onTabClick(position);
        }
    }

    public interface TabClickCallBack extends OnClickCallBack {
        void onTabClick(int position);

        default void onClick(int position) {
            onTabClick(position);
        }
    }

    /** The pager's page changes; the selection comes with the page left. Each listener overrides the names it uses. */
    public interface TabPageListener {
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void onPageSelected(int previous, int position) {
            onPageChanged(previous, position);
        }

        default void onPageChanged(int previous, int position) {
            onPageSelected(position);
        }

        default void onPageSelected(int position) {
        }

        default void onPageScrollStateChanged(int state) {
        }
    }

    private final LinearLayout tabsContainer;
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private TabPageListener pageListener;
    private OnClickCallBack clickCallBack;
    private OnTabClickListener tabClickListener;
    private TabDecorator tabDecorator;
    private int currentPosition;
    private int scrollPosition;
    private float currentOffset;
    private boolean shouldExpand;
    private boolean fadeEnabled;
    private float zoomMax;
    private int textColor = Color.GRAY;
    private int pressTextColor = Color.BLACK;
    private int textSize;
    private int tabBackground;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;
    private final int underlineHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        underlinePaint.setColor(pressTextColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int previous = currentPosition;
                currentPosition = position;
                scrollPosition = position;
                currentOffset = 0;
                updateTabStyles();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
                if (pageListener != null) {
                    pageListener.onPageSelected(previous, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        currentPosition = pager.getCurrentItem();
        scrollPosition = currentPosition;
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getPageViewLayout(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            addTab(i, tab);
        }
        updateTabStyles();
    }

    private void addTab(final int position, View tab) {
        if (tab == null) {
            tab = new View(getContext());
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(padding, 0, padding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position, pager.getCurrentItem());
                }
                pager.setCurrentItem(position);
                if (clickCallBack != null) {
                    clickCallBack.onClick(position);
                }
            }
        });
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            boolean selected = i == currentPosition;
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            tab.setSelected(selected);
            float scale = selected ? 1f + zoomMax : 1f;
            tab.setScaleX(scale);
            tab.setScaleY(scale);
            if (fadeEnabled) {
                tab.setAlpha(selected ? 1f : 0.6f);
            }
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setTypeface(typeface, typefaceStyle);
                text.setTextColor(selected ? pressTextColor : textColor);
            }
            if (tabDecorator != null) {
                tabDecorator.onSelected(i, selected, tab);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(scrollPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        if (currentOffset > 0 && next != null) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        canvas.drawRect(left, getHeight() - underlineHeight, right, getHeight(), underlinePaint);
    }

    public void setOnPageChangeListener(TabPageListener listener) {
        this.pageListener = listener;
    }

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setTabDecorator(TabDecorator decorator) {
        this.tabDecorator = decorator;
        updateTabStyles();
    }

    /** Tabs share the strip's width equally instead of taking their own. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /** Tabs other than the current one are dimmed. */
    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        updateTabStyles();
    }

    /** How much larger the current tab is drawn: 0.1 is a tenth. */
    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    public void setPressTextColor(int color) {
        this.pressTextColor = color;
        updateTabStyles();
    }

    /** In pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    public void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    // The same settings under the other names the callers use.
    public void setUseFadeEffect(boolean fadeEnabled) { setFadeEnabled(fadeEnabled); }
}
