/*
 * Shows up to one page of setting views in a two-row table. The first half of the per-page maximum
 * goes in the top row and the rest in the bottom row. newInstance passes the maximum through the
 * arguments bundle and hands the views over directly. onCreate reads the maximum and trims the
 * list to it. onCreateView inflates the table and calls layoutViews, which the pager adapter can
 * call again after setViews.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class MobileLiveSettingViewListFragment extends Fragment {
    private static final String TAG = "MobileLiveSettingViewListFragment";

    public static final String PER_PAGE_MAX_ITEM_COUNT_KEY = "per_page_max_item_count_key";

    private View rootView;
    private TableRow topRow;
    private TableRow bottomRow;
    private int itemsPerPage;
    private List<View> views;

    public static MobileLiveSettingViewListFragment newInstance(ArrayList<View> views, int itemCountPerPage) {
        Bundle bundle = new Bundle();
        bundle.putInt(PER_PAGE_MAX_ITEM_COUNT_KEY, itemCountPerPage);

        MobileLiveSettingViewListFragment fragment = new MobileLiveSettingViewListFragment();
        fragment.setArguments(bundle);
        fragment.setViews(views);
        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "onCreate" + views);

        // Defaults to 0 if the argument is missing. With 0, columns use WRAP_CONTENT, and every
        // view lands in the bottom row because no index is below 0 / 2.
        itemsPerPage = getArguments().getInt(PER_PAGE_MAX_ITEM_COUNT_KEY, 0);

        if (views == null) {
            views = new ArrayList<>();
        }

        if (views.size() > itemsPerPage) {
            views = views.subList(0, itemsPerPage);
        }

    }

    /**
     * Copies into the fragment's own list instead of keeping the caller's. newInstance calls this
     * before onCreate, so the list exists by the time onCreate checks its size.
     */
    public void setViews(List<View> views) {
        if (this.views == null) {
            this.views = new ArrayList<>();
        }
        this.views.clear();
        this.views.addAll(views);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_list, container, false);
        topRow = (TableRow) rootView.findViewById(R.id.tr_row1);
        bottomRow = (TableRow) rootView.findViewById(R.id.tr_row2);
        layoutViews();
        return rootView;
    }

    public void layoutViews() {
        // The rows exist only after onCreateView. An earlier call, such as one from the adapter,
        // just leaves the stored views for onCreateView to lay out.
        if (topRow == null || bottomRow == null) {
            return;
        }

        topRow.removeAllViews();
        bottomRow.removeAllViews();

        // One LayoutParams instance is shared by every view added in this pass.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(computeColumnWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; views != null && i < views.size(); i++) {
            View view = views.get(i);
            // A view can have only one parent. Views moved from another page, or laid out again,
            // must be detached first or addView would throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // With 10 per page, indices 0 to 4 go in the top row and 5 to 9 in the bottom row.
            if (i < itemsPerPage / 2) {
                topRow.addView(view,lp);
            } else {
                bottomRow.addView(view, lp);
            }
        }

        // Counts of 0, 5 or 10 stretch the columns to fill the width. Other counts below 10
        // left-align the table instead. For example, 7 views give 5 on top and 2 below, aligned
        // left.
        if (views.size() % 5 == 0) {
            TableLayout tl = (TableLayout) rootView.findViewById(R.id.tl_list);
            tl.setStretchAllColumns(true);
        } else if (views.size() < 10) {
            TableLayout tl = (TableLayout) rootView.findViewById(R.id.tl_list);
            LinearLayout.LayoutParams tlLp = (LinearLayout.LayoutParams) tl.getLayoutParams();
            tlLp.gravity = Gravity.LEFT;
            tl.setLayoutParams(tlLp);
        }
    }

    private int computeColumnWidth() {
        if (getContext() == null || itemsPerPage == 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Division runs before multiplication. With a 1080 px screen and 10 per page this gives
        // 1080 / 10 * 2 = 216 px, one fifth of the width, which fits the five columns of a row.
        return DensityUtil.getScreenWidth(getContext()) / itemsPerPage * 2;
    }

    @Override
    public void onDestroy() {
        // Emptying the rows releases the views so another page or fragment can add them.
        if (topRow != null) {
            topRow.removeAllViews();
        }
        if (bottomRow != null) {
            bottomRow.removeAllViews();
        }
        views.clear();
        views = null;
        super.onDestroy();
    }
}
