/*
 * Shows the configured free gifts as a paged grid with dot indicators, or an empty view when none
 * remain. onCreateView inflates the layout, and initViews builds the PackageGiftPanel adapter.
 * refreshFreeGiftList then filters the config list, hands it to the adapter, toggles the empty
 * view and ends by rebuilding the dots through updateIndicators. Core events reload the list,
 * redraw the dots, or pass countdown and reselect calls to the adapter. The landscape flag is
 * shared state: onOrientationChanged sets it before refreshing, so the adapter receives the new
 * layout mode.
 */
package com.yy.mobile.ui.gift.packages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.gift.widget.ScrollLayout;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.gift.IGiftClient;

import java.util.ArrayList;
import java.util.List;

public class PackageFragment extends Component {

    public static final String TAG = "PackageFragment";
    private PackageGiftPanel adapter;
    private LinearLayout indicatorLayout;
    private ScrollLayout scrollLayout;
    /**
     * Mirrors the dots currently in indicatorLayout and is cleared and refilled on every
     * updateIndicators call.
     */
    private List<ImageView> indicators = new ArrayList<>();
    private View rootView;
    private RelativeLayout emptyView;
    private RelativeLayout parentLayout;
    private TextView emptyTextView;
    private TextView emptyTextViewLand;
    private boolean landscape = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gift_package_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        // Built before the list refresh below, because refreshFreeGiftList and the event handlers
        // do nothing while adapter is null.
        adapter = new PackageGiftPanel(getActivity(), landscape);
        parentLayout = view.findViewById(R.id.package_parent_layout);
        emptyView = (RelativeLayout) view.findViewById(R.id.package_empty_view);
        emptyTextView = (TextView) view.findViewById(R.id.empty_gift_bag_tv);
        emptyTextViewLand = (TextView) view.findViewById(R.id.empty_gift_bag_tv_land);
        scrollLayout = (ScrollLayout) view.findViewById(R.id.package_scroll_layout);
        scrollLayout.setAdapter(adapter);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_indicators);
        refreshFreeGiftList();
    }

    /**
     * Removes all dots first, so with zero or one page the row stays empty. With three pages and
     * selectIndex 1, three dots are added and only the second uses the current-page drawable. A
     * dot is skipped while getContext is null.
     */
    public void updateIndicators(int selectIndex) {
        if (adapter != null) {
            indicatorLayout.removeAllViews();
            indicators.clear();
            int count = adapter.getPageCount();
            if (count < 2) {
                return;
            }
            // Using 4dp on each side gives 8dp between neighbouring dots.
            int padding = (int) DensityUtil.dpToPx(4, getActivity());
            ImageView imageView;
            for (int i = 0; i < adapter.getPageCount(); i++) {
                if (getContext() != null) {
                    imageView = new ImageView(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    imageView.setPadding(padding, 0, padding, 0);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    if (i == selectIndex) {
                        imageView.setImageResource(R.drawable.ic_gift_page_indicator_current);
                    } else {
                        imageView.setImageResource(R.drawable.ic_gift_page_indicator);
                    }
                    indicators.add(imageView);
                    indicatorLayout.addView(imageView);
                }
            }
        }
    }

    /**
     * Rebuilds the adapter from the current config rather than from any list passed in. For
     * example, five config items of which two are first_send leave three items, and a null config
     * list leaves none.
     */
    private void refreshFreeGiftList() {
        if (adapter == null) {
            Logger2.info(this, "packageAdapter is null");
            return;
        }
        List<GiftConfigParser.FreeGiftConfigItem> freeGiftItem = GiftConfigParser.getInstance().getFreeGiftItems();
        Logger2.info(this, "initFreeGiftData freeGiftItem size=" + (freeGiftItem == null ? 0 : freeGiftItem.size()));
        adapter.setWideLayout(landscape);
        // first-send gifts are not shown in the package
        List<GiftConfigParser.FreeGiftConfigItem> items = new ArrayList<>();
        if (null != freeGiftItem) {
            for (int i = 0; i < freeGiftItem.size(); i++) {
                GiftConfigParser.FreeGiftConfigItem giftItem = freeGiftItem.get(i);
                if (giftItem.business != GiftConfigParser.FreeGiftConfigItem.Business.first_send) {
                    items.add(giftItem);
                }
            }
        }
        adapter.setItems(items);
        // With no items left, the pager is hidden behind the empty view. Otherwise the pager is
        // shown and moved back to its first screen.
        if (items == null || items.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            scrollLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            scrollLayout.setVisibility(View.VISIBLE);
            scrollLayout.setToScreen(0);
        }
        // Runs after both branches, so the dots follow the latest page count and the pager's
        // current screen.
        updateIndicators(scrollLayout.getCurScreen());
    }

    @CoreEvent(coreClientClass = IPackageClient.class)
    public void onPageSelected(int position) {
        updateIndicators(position);
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onFreeGiftGet() {
        Logger2.info(this, "tester, onFreeGiftGet()");
        reloadFreeGiftItems();
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onFreeGiftStatusUpdate(int count) {
        // While the fragment is hidden, non-zero counts are dropped but zero still passes. Hidden
        // with count 5, nothing happens; hidden with count 0, the adapter gets
        // refreshCountDown(0).
        if (isHidden() && count != 0) {
            return;
        }
        updateFreeGiftStatus(count);
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onFreeGiftCountChange(final int count) {
        Logger2.info(this, "tester, onFreeGiftCountChange count = " + count);
        if (adapter != null)
            adapter.reselectCurrent();
    }

    /**
     * Does nothing when config returns null. The copy only feeds the log line in
     * updateFreeGiftItems; the rebuild itself re-reads config inside refreshFreeGiftList.
     */
    public void reloadFreeGiftItems() {
        List<GiftConfigParser.FreeGiftConfigItem> items = GiftConfigParser.getInstance().getFreeGiftItems();
        if (items != null) {
            ArrayList<GiftConfigParser.FreeGiftConfigItem> freeGiftItems = new ArrayList<>();
            StringUtils.copyList(items, freeGiftItems);
            updateFreeGiftItems(freeGiftItems);
        }
    }

    private void updateFreeGiftItems(List<GiftConfigParser.FreeGiftConfigItem> freeGiftItems) {
        Logger2.info(this, "tester, updateFreeGiftItems: " + freeGiftItems.toString());
        if (adapter != null) {
            refreshFreeGiftList();
        }
    }

    public void updateFreeGiftStatus(int count) {
        if (adapter != null) {
            adapter.refreshCountDown(count);
        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        // Skipped until initViews has found the views, so an orientation change before
        // onCreateView leaves landscape unchanged. The cast needs parentLayout's layout params to
        // be FrameLayout.LayoutParams.
        if (parentLayout != null && emptyTextViewLand != null && emptyTextView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
            if (isLandscape) {
                params.height = (int) DensityUtil.dpToPx(90, getContext());
                emptyTextViewLand.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            } else {
                // Landscape instead uses a fixed 90dp height.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextViewLand.setVisibility(View.GONE);
            }
            // Stored before refreshing so that setWideLayout in refreshFreeGiftList gets the new
            // orientation. An adapter built later by initViews also starts from this value.
            landscape = isLandscape;
            if (adapter != null) {
                refreshFreeGiftList();
            }
        }
    }

}
