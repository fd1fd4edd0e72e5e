// Stand-in for the host app's ViewPager that reports a page as selected again when set to the page it shows.
package com.yy.mobile.ui.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class SelectedViewPager extends ViewPager {

    private final List<OnPageChangeListener> listeners = new ArrayList<>();

    public SelectedViewPager(Context context) {
        super(context);
    }

    public SelectedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        listeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        super.removeOnPageChangeListener(listener);
        listeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        super.clearOnPageChangeListeners();
        listeners.clear();
    }

    @Override
    public void setCurrentItem(int item) {
        boolean same = item == getCurrentItem() && getAdapter() != null && item < getAdapter().getCount();
        super.setCurrentItem(item);
        if (same) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }
}
