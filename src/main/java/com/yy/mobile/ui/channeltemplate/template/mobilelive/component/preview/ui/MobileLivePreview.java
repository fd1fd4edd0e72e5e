/*
 * Hosts a two-page swipeable preview, a show page built from passed-in photo paths and a title
 * plus a game page, with a tab strip driving the pager. Those three values come from saved state
 * or else the activity intent in onCreate, live in pageArguments and reach the show page when
 * pages are built in onCreateView. The presenter listens to page changes and tab clicks, starts in
 * onActivityCreated and stops in onDestroy. Root layout height changes are read as the soft
 * keyboard opening or closing to hide or show the tabs, and locking paging also hides them.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.LiveBehaviorListener;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter.MobileLivePreviewPresenter;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.PreviewClickHandler;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.PreviewSlideHandler;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.TouchEventHandler;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.TouchComponent2;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.previewgame.LiveGameCore;

/**
 * 移动直播预览界面
 */

public class MobileLivePreview extends Component implements View.OnLayoutChangeListener, LiveBehaviorListener {

    public static final String TAG = "MobileLivePreview";

    private static final int PAGE_COUNT = 2;

    private PreviewViewPager viewPager;
    private PreviewPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private Component[] pages;

    private TouchComponent2 firstTouchListener;
    private TouchComponent2 secondTouchListener;

    private Bundle pageArguments = new Bundle();
    private MobileLivePreviewPresenter presenter;
    private RelativeLayout rootLayout;
    /**
     * Last keyboard state inferred by onLayoutChange; it lets each open or close transition update
     * the tabs once.
     */
    private boolean keyboardShown = false;

    public static MobileLivePreview newInstance() {
        MobileLivePreview fragment = new MobileLivePreview();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MobileLivePreview() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, which moves the root
        // layout's bottom edge that onLayoutChange measures; STATE_HIDDEN keeps the keyboard
        // closed on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Must run before onCreateView, because initPages hands pageArguments to the show page.
        readIntentExtras(savedInstanceState);
        presenter = new MobileLivePreviewPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys readIntentExtras reads, so after recreation the saved bundle is
        // used instead of the intent.
        outState.putAll(pageArguments);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mobilelive_preview, container, false);
        // Pages are rebuilt on each view creation, before the adapter receives them.
        initPages();

        rootLayout = (RelativeLayout) v.findViewById(R.id.rl_root_preview);
        rootLayout.addOnLayoutChangeListener(this);
        pagerAdapter = new PreviewPagerAdapter(getChildFragmentManager());
        pagerAdapter.setPages(pages);

        viewPager = (PreviewViewPager) v.findViewById(R.id.vp_mobile_live_preview_content);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(presenter);
        // Starts on the page chosen by LiveGameCore, jumping there without a scroll animation.
        viewPager.setCurrentItem(getDefaultPageIndex(), false);

        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.pst_mobile_live_preview_indicator);
        tabStrip.setTypeface(null, 0);
        tabStrip.setViewPager(viewPager);
        // Unselected tab text is partly transparent white (alpha 0x96), pressed text opaque white.
        tabStrip.setTextColor(0x96FFFFFF);
        tabStrip.setPressTextColor(0xffffffff);
        tabStrip.setOnTabClickListener(presenter);

        //touch
        TouchEventHandler.getHandler(PreviewClickHandler.class).attach(rootLayout);
        // Both handlers are bound to rootLayout; onDestroy detaches them from that same view.
        TouchEventHandler.getHandler(PreviewSlideHandler.class).attach(rootLayout);
        return v;
    }

    @Override
    public void onDestroy() {
        presenter.uninit();
        //touch
        TouchEventHandler.getHandler(PreviewClickHandler.class).detach(rootLayout);
        TouchEventHandler.getHandler(PreviewSlideHandler.class).detach(rootLayout);

        super.onDestroy();
    }

    private void initPages() {
        pages = new Component[PAGE_COUNT];
        pages[0] = MobileLivePreviewForShow.newInstance(pageArguments);
        pages[1] = MobileLivePreviewForGame.newInstance();
        pages[0].setTemplate(getTemplate());
        pages[1].setTemplate(getTemplate());
    }

    private void readIntentExtras(Bundle savedStates) {
        // Saved state wins over the intent; if both are null nothing is stored and the show page
        // gets an empty bundle.
        Bundle extras = savedStates;
        if (extras == null) {
            extras = getActivity().getIntent().getExtras();
        }
        if (extras != null) {
            String photoLocalUrl = extras.getString("take_pic_local_path_key");
            String photoUrl = extras.getString("take_pic_web_path_key");
            String defaultTitle = extras.getString("mobile_live_title_key");
            Logger2.info(TAG, "photoLocalUrl = %s photoUrl = %s defaultTitle = %s",
                    photoLocalUrl, photoUrl, defaultTitle);
            // Keys are copied even when their values are null, so once extras exist all three keys
            // are present.
            pageArguments.putString("take_pic_local_path_key", photoLocalUrl);
            pageArguments.putString("take_pic_web_path_key", photoUrl);
            pageArguments.putString("mobile_live_title_key", defaultTitle);
        }
    }

    public void setPagerEnabled(boolean enabled) {
        Logger2.info(TAG, "setViewPagerEnable : " + enabled);
        //true表示可以滑动。
        if (enabled) {
            tabStrip.setVisibility(View.VISIBLE);
            viewPager.setScrollable(true);
        } else {
            // INVISIBLE rather than GONE keeps the strip's space, so the pager does not move.
            tabStrip.setVisibility(View.INVISIBLE);
            viewPager.setScrollable(false);
        }
    }

    /**
     * 获取前端应该默认展示哪个页面
     */
    private int getDefaultPageIndex() {
        return ICoreManagerBase.getCore(LiveGameCore.class).getDefaultPage();
    }

    @Override
    public void setPagingLocked(boolean locking) {
        // A lock request disables swiping and hides the tabs; unlocking restores both.
        setPagerEnabled(!locking);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // If the threshold comes out as 300, a bottom edge moving from 1920 to 1100 gives delta
        // 820 and counts as the keyboard opening; moving back gives -820 and counts as closing;
        // shifts of 300 or less either way are ignored.
        float density = DensityUtil.dip2px(100.0F, this.getContext());
        int delta = oldBottom - bottom;
        if (delta > density) {
            // Repeated shrink events update the tabs once; a close is handled only after an open
            // was seen.
            if (!keyboardShown) {
                keyboardShown = true;
                updateTabVisibility(true);
            }
        } else if (delta < -density && keyboardShown) {
            keyboardShown = false;
            updateTabVisibility(false);
        }
    }

    private void updateTabVisibility(boolean keyboardVisible) {
        // Acts only while swiping is allowed; when paging is locked setPagerEnabled already hid
        // the strip and the keyboard closing must not bring it back.
        if (viewPager.isScrollable()) {
            if (keyboardVisible) {
                tabStrip.setVisibility(View.INVISIBLE);
            } else {
                tabStrip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onShowUpdated(int statusCode, String statusMsg) {
        // Only the show page at index 0 receives status updates.
        if (pages.length > 0 && pages[0] != null && pages[0] instanceof MobileLivePreviewForShow) {
            ((MobileLivePreviewForShow) pages[0]).updateStatusInfo(statusCode, statusMsg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info(TAG, "onActivityResult : " + requestCode + " resultCode : " + resultCode);
        if (pages != null) {
            // Every page gets each result, so each page has to filter by request code itself.
            for (Component component : pages) {
                component.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Serves the pages array to the pager, swapping in the fragment instances the FragmentManager
     * actually uses.
     */
    private class PreviewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Empty until setPages, so getCount is 0 before then.
         */
        private Component[] fragments = new Component[0];

        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setPages(Component[] previewPages) {
            // Keeps the caller's array itself, so replacements made in instantiateItem also appear
            // in the outer pages array used by onShowUpdated and onActivityResult.
            fragments = previewPages;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already held by the FragmentManager, such as
            // one restored after recreation, and calls getItem only otherwise; a reused page gets
            // the template and replaces the freshly built one in the array.
            Component page = (Component) super.instantiateItem(container, position);
            if (page != fragments[position]) {
                page.setTemplate(getTemplate());
                fragments[position] = page;
            }
            return page;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Index 0 gets the live-show title and any other index the game title.
            return position == 0 ? "直播" : "玩游戏";
        }
    }
}
