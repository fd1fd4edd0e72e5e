package com.yy.mobile.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide of pages: the child views the layout puts in it become its pages, and a click on the last page
 * acknowledges the guide.
 */
public class GuideViewPager extends ViewPager {

    public interface AckClickListener {
        void onAckClick();
    }

    private final List<View> pages = new ArrayList<>();
    private AckClickListener ackClickListener;

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAckClickListener(AckClickListener listener) {
        this.ackClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            pages.add(getChildAt(i));
        }
        removeAllViews();
        if (!pages.isEmpty()) {
            pages.get(pages.size() - 1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ackClickListener != null) {
                        ackClickListener.onAckClick();
                    }
                }
            });
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
