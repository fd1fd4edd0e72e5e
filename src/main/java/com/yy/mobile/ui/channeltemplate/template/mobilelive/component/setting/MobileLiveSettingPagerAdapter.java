/*
 * Pages a list of setting items, ten to a page, into a view pager of fragments. addItem and
 * removeItem skip duplicates and changes that do nothing, then call notifyDataSetChanged. That
 * method re-sorts the list by the item type's enum order and pushes the current slice of views
 * into every fragment that getItem has built so far. getPageViews cuts the list into pages, and
 * getCount rounds the page count up. release clears both collections and drops them, so it must be
 * the last call on the adapter.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.setting;

import android.os.Parcelable;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileLiveSettingPagerAdapter extends FixedFragmentStatePagerAdapter {
    private static final String TAG = "MobileLiveSettingAdapter";

    public static final int PAGE_SIZE = 10;

    private Comparator<SettingItem> comparator = new Comparator<SettingItem>() {
        @Override
        public int compare(SettingItem lhs, SettingItem rhs) {
            return comparator(lhs, rhs);
        }

        public int comparator(SettingItem lhs, SettingItem rhs) {
            // Orders items by the declaration order of their type enum. Collections.sort is
            // stable, so items of the same type keep the order in which they were added.
            return lhs.type.ordinal() - rhs.type.ordinal();
        }
    };

    private ArrayList<SettingItem> items = new ArrayList<>();
    /**
     * Keyed by page position. getItem records each fragment it creates so that
     * notifyDataSetChanged can refill pages that were built earlier.
     */
    private Map<Integer, MobileLiveSettingViewListFragment> fragments = new HashMap<>();

    public MobileLiveSettingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addItem(SettingItem view) {
        if (!items.contains(view)) {
            items.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeItem(SettingItem view) {
        Logger2.info(TAG, "removeViewId view:" + view + " isContains:" + items.contains(view));
        if (items.contains(view)) {
            items.remove(view);
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting first makes both the pager refresh and the refilled fragments see the new order.
        Collections.sort(items,comparator);
        super.notifyDataSetChanged();
        for (Integer integer : fragments.keySet()) {
            fragments.get(integer).setViews(getPageViews(integer));
            fragments.get(integer).layoutViews();
        }
    }

    @Override
    public Fragment getItem(int position) {

        Logger2.info(TAG, "getItem =" + position);
        MobileLiveSettingViewListFragment fragment = MobileLiveSettingViewListFragment.newInstance(getPageViews(position), PAGE_SIZE);
        fragments.put(position, fragment);
        return fragment;
    }

    private ArrayList<View> getPageViews(int page) {
        ArrayList<View> pageViews = new ArrayList<>();
        List<SettingItem> pageItems;
        // Example with 23 items: page 1 needs 20 items and gets indices 10 to 19. Page 2 falls to
        // the else branch and gets subList(20, 23), which is three items. Page 3 would get
        // subList(23, 23), an empty list.
        if (items.size() >= (page + 1) * PAGE_SIZE) {
            pageItems = items.subList(page * PAGE_SIZE, (page + 1) * PAGE_SIZE);
        } else {
            pageItems = items.subList(Math.min(page * PAGE_SIZE, items.size()), items.size());
        }
        for (SettingItem item : pageItems) {
            pageViews.add(item.view);
        }

        return pageViews;
    }

    @Override
    public int getCount() {
        if (items == null || items.size() == 0) {
            return 0;
        }

        // Rounds up. 23 items gives 2 + 1 = 3 pages, while 20 items gives exactly 2.
        return items.size() / PAGE_SIZE + (items.size() % PAGE_SIZE > 0 ? 1 : 0);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public void release() {
        items.clear();
        items = null;
        fragments.clear();
        fragments = null;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }
}
