/*
 * Builds a row of dot images under a guide view pager, one per page, and swaps dot images as pages
 * are selected. It also dismisses the owning dialog and calls an ack listener when the pager
 * reports an ack click. bindView reads the adapter's page count once, so the pager's adapter must
 * already be set when it runs. The listener is read at click time, so setAckListener may be called
 * before or after bindView.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.memoryrecycle.views.YYLinearLayout;
import com.yy.mobile.ui.widget.GuideViewPager;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * guide dialog page indicator
 */
public class GuidePageIndicator implements GuideDialogFragmentEx.GuideViewBinder {

    /**
     * Kept so buildIndicators can find the dot container inside the bound view.
     */
    private View rootView;
    /**
     * One dot per page; list index equals page position, which onPageSelected relies on.
     */
    private List<ImageView> indicatorViews;
    private GuideDialogFragmentEx dialogFragment;

    GuidePageIndicator(GuideDialogFragmentEx dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    private AckListener ackListener;

    @Override
    public void setAckListener(AckListener listener) {
        // Read only when the ack click fires, so a null listener just skips the callback.
        ackListener = listener;
    }

    @Override
    public void bindView(View view) {
        rootView = view;
        final GuideViewPager viewPager = view.findViewById(R.id.gvp_guide);
        // Without the pager nothing is bound and no dots are built.
        if (viewPager != null) {
            viewPager.setAckClickListener(new GuideViewPager.AckClickListener() {
                @Override
                public void onAckClick() {
                    // The dialog is dismissed first, then the listener is told.
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    if (ackListener != null) {
                        ackListener.onAck();
                    }
                }
            });
            // The count is taken once here; later adapter changes do not rebuild the dots.
            buildIndicators(viewPager.getAdapter().getCount());
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Ignores positions with no matching dot, such as when no dots were built.
                    if (CollectionUtils.isEmpty(indicatorViews) || position < 0 || position >= indicatorViews.size()) {
                        return;
                    }
                    for (int i = 0; i < indicatorViews.size(); i++) {
                        ImageView imageView = indicatorViews.get(i);
                        // Example with 3 pages and position 1: dot 1 gets dot_weixuanzhong, dots 0
                        // and 2 get dot_xuanzhong, the same split buildIndicators sets up for page
                        // 0.
                        if (i == position) {
                            imageView.setImageResource(com.garvato.liveapi.R.drawable.dot_weixuanzhong);
                        } else {
                            imageView.setImageResource(com.garvato.liveapi.R.drawable.dot_xuanzhong);
                        }
                    }
                }
            });
        }
    }
    
    private void buildIndicators(int count) {
        YYLinearLayout yyLinearLayout = rootView.findViewById(R.id.ll_indicators);
        // Clearing first keeps a repeated bindView from adding a second set of dots.
        yyLinearLayout.removeAllViews();
        indicatorViews = new ArrayList<>(count);
        // 4dp converted to pixels once; used as left and right padding, so adjacent dots sit 8dp
        // apart.
        int margin = (int) DensityUtil.dpToPx(4f, rootView.getContext());
        for (int i = 0; i < count; i++) {
            if (rootView.getContext() == null) {
                continue;
            }
            ImageView imageView = new ImageView(rootView.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setPadding(margin, 0, margin, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // Page 0 starts as the current page, so only the first dot gets the image
            // onPageSelected gives the current position.
            if (i == 0) {
                imageView.setImageResource(com.garvato.liveapi.R.drawable.dot_weixuanzhong);
            } else {
                imageView.setImageResource(com.garvato.liveapi.R.drawable.dot_xuanzhong);
            }
            indicatorViews.add(imageView);
            yyLinearLayout.addView(imageView);
        }
    }

    /**
     * Called after an ack click, once the dialog has been dismissed.
     */
    public interface AckListener {
        void onAck();
    }
}
