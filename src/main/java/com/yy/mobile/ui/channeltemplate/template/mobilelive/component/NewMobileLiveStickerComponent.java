/*
 * Shows a bottom-anchored sticker panel for a mobile live stream, with tabs for emotion sticker
 * groups and a seek bar that adjusts the active sticker's effect. onCreateView inflates a portrait
 * or landscape layout and calls initViews. initViews restores the last chosen tab from preferences
 * and builds a pager that has one leading "current use" page followed by one page per emotion
 * group from the sticker core. It then syncs the seek bar with either the stored progress of the
 * sticker in slot 4 or the core's scale. Tab changes are reported to statistics, saved to
 * preferences and announced to IMobileLiveStickerSelected clients. Seek bar moves are broadcast to
 * IMobileLiveStickerClient and saved as a JSON list when the thumb is released, while core events
 * rebuild the views once the emotion list arrives.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.widget.ControlTouchViewPager;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveFilterClient;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.StickerInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.sticker.EmotionUpdateProgressClient;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;
import com.garvato.core.sticker.IMobileLiveStickerSelected;
import com.garvato.core.sticker.StickerTiming;
import com.garvato.core.sticker.EmotionStickerGroup;

import java.util.ArrayList;
import java.util.List;

public class NewMobileLiveStickerComponent extends PopupComponent implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "NewMobileLiveStickerComponent";
    /**
     * Page 1 is the first emotion group, because page 0 is always the "current use" page.
     */
    public static final int DEFAULT_PAGE = 1;
    /**
     * Preference key holding the id of the last selected group, or -1 when the "current use" page
     * was selected.
     */
    public static final String SELECTED_TAB_ID_KEY = "selectedTabId";

    private ControlTouchViewPager viewPager;
    private View contentView;
    private PagerSlidingTabStrip tabStrip;
    private StickerPagerAdapter pagerAdapter;
    private RelativeLayout dismissLayout;
    private FaceStickerToggleListener stickerListener;
    private boolean isAdjustEnabled = true;
    private LinearLayout adjustLayout;
    private SeekBar adjustSeekBar;
    private TextView progressText;
    /**
     * Pager position of the selected tab, where 0 is the "current use" page; getPageViewLayout
     * compares against it to pick the selected thumbnail.
     */
    private int selectedPosition = 0;
    private PagerSlidingTabStrip.OnClickCallBack tabClickCallback;

    private boolean isLandscape;
    /**
     * Page shown when setupPager runs; restoreSelectedTab may replace it and otherwise it stays at
     * DEFAULT_PAGE.
     */
    private int initialPageIndex = DEFAULT_PAGE;

    public static NewMobileLiveStickerComponent newInstance() {
        return new NewMobileLiveStickerComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate, because the dialog that onCreateDialog
        // configures is created from it.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onCreateView", new Object[0]);
        }
        // The orientation is read once per view creation, so a rotation only takes effect when the
        // view is inflated again.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            contentView = inflater.inflate(R.layout.fragment_filter_sticker_type_layout_landscape, container, false);
        } else {
            contentView = inflater.inflate(R.layout.fragment_filter_sticker_type_layout, container, false);
        }
        initViews();
        // The flag is true when the core has no emotion groups yet; the user is told loading is in
        // progress and requestEmotionStickerList() is called on the core 500 ms later.
        final boolean isEntStickerEmotionInited = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getEmotionGroups().size() == 0;
        if (isEntStickerEmotionInited) {
            Toast.makeText(getContext(), "正在加载表情...", Toast.LENGTH_SHORT).show();
            TaskExecutor.runDelayed(new Runnable() {
                @Override
                public void run() {
                    ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).requestEmotionStickerList();
                }
            }, 500);
        }
        return contentView;
    }

    /**
     * Runs from onCreateView and again from onRequestEmotionInfoContentSuccess, so each call
     * builds a fresh adapter over the current group list and sends onToggle(true) again.
     * restoreSelectedTab must come before setupPager, which reads initialPageIndex.
     */
    private void initViews() {
        restoreSelectedTab();
        progressText = contentView.findViewById(R.id.tv_sticker_progress);
        adjustLayout = contentView.findViewById(R.id.layout_sticker_adjust);
        dismissLayout = contentView.findViewById(R.id.mobile_live_filter_layout);
        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adjustSeekBar = contentView.findViewById(R.id.sb_sticker_adjust);
        adjustSeekBar.setOnSeekBarChangeListener(this);
        // The listener is attached before this call, so if the value actually changes,
        // onProgressChanged fires and broadcasts 0.
        adjustSeekBar.setProgress(0);
        initPagerAndTabs(contentView);
        setupPager();
        if (stickerListener != null) {
            stickerListener.onToggle(true);
        }
        // Runs after the seek bar and label exist, because applyStickerProgress writes to both.
        applyStickerProgress(((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getScale());
        // INVISIBLE rather than GONE keeps the row's space in the layout while the sticker is not
        // ready.
        adjustLayout.setVisibility(isAdjustable() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 是否是可调的
     */
    private boolean isAdjustable() {
        // Adjustment is offered only when the core reports the sticker as ready.
        return ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).isStickerReady();
    }

    /**
     * 恢复上次的选中的Tab，默认是第二个
     */
    private void restoreSelectedTab() {
        // A stored 0 is treated as nothing saved. A stored -1 (the "current use" page) matches no
        // group, so the pager falls back to initialPageIndex. Example: group ids [7, 12, 30] with
        // 12 saved give i = 1 and initialPageIndex = 2.
        int selectedTabId = PrefUtil.instance().getInt(SELECTED_TAB_ID_KEY);
        if (selectedTabId != 0) {
            List<EmotionStickerGroup> stickers = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getEmotionGroups();
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i).id == selectedTabId) {
                    initialPageIndex = i + 1; // 由于最前面加了一个当前页，多了一个
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A local copy is needed because the field is only set in onCreateView, which runs after
        // this dialog is created.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Clearing the dim flag leaves the content behind the panel at full brightness.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The window spans the full width and is 238dp tall in landscape or 298dp in portrait,
        // anchored to the bottom by the next line.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, (int) DensityUtil.dipToPx(isLandscape ? 238f: 298f, getContext()));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    private void initPagerAndTabs(View contentView) {
        // 为 viewPager tabs 绑定 组件
        viewPager = (ControlTouchViewPager) contentView.findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.common_color_14_transparent_80));
        tabStrip.setTypeface(null, 0);
        tabStrip.setShouldExpand(false);
        tabStrip.setTabBackground(com.garvato.liveapi.R.drawable.nav_white_bg);
        tabStrip.setUseFadeEffect(false);
        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(0.10f);
        tabStrip.setTextColor(getResources().getColor(R.color.social_color_9_transparent_30));
        tabStrip.setPressTextColor(getResources().getColor(R.color.social_color_10));
        tabStrip.setUnderlineColor(0x0);
        // Repaints a tab icon on selection change. Position 0 uses local drawables, and every
        // other position loads the selected or plain thumbnail of group position - 1.
        tabStrip.setTabDecorator(new PagerSlidingTabStrip.TabDecorator() {
            @Override
            public void onSelected(int position, boolean selected, View view) {
                if (view == null) {
                    return;
                }
                Logger2.info(TAG, "onSelected  position = " + position + "  selected = " + selected, new Object[0]);
                RecycleImageView imageView = view.findViewById(R.id.image_icon);
                if (position == 0) {
                    imageView.setImageDrawable(getContext().getResources().getDrawable(selected ? R.drawable.ic_sticker_current_use_selected: R.drawable.ic_sticker_current_use));
                } else {
                    // This reads the core's group list at call time, not the list captured by the
                    // adapter.
                    EmotionStickerGroup sticker = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getEmotionGroups().get(position -1);
                    ImageLoader.loadImage(selected ? sticker.selectedThumb : sticker.thumb, imageView, ImageOptions.defaultOptions(),  0);
                }
            }
        });
        tabClickCallback = new PagerSlidingTabStrip.OnClickCallBack() {
            @Override
            public void onClick(int position) {
            }
        };
        tabStrip.setOnClickCallBack(tabClickCallback);
    }

    public void setupPager() {
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(false);
        tabStrip.setViewPager(viewPager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        // With no groups the count is 1, so index 1 is out of range and the pager stays on page 0.
        if (initialPageIndex < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(initialPageIndex);
        }
    }

    private PagerSlidingTabStrip.TabPageListener pageChangeListener = new PagerSlidingTabStrip.TabPageListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int previous, int position) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onPageSelected  oldposition = " + previous + " position = " + position, new Object[0]);
            }
            Property property = new Property();
            // The statistic event carries the new page position as key1.
            property.putString("key1", String.valueOf(position));
            CoreFactory.getCore(IHiidoStatisticCore.class).
                    sendEventStatistic(LoginUtil.getUid(), "51314", "0005", property);
            // Must be updated before notifyDataSetChanged so that rebuilt tab views pick the right
            // thumbnail.
            selectedPosition = position;
            ICoreManagerBase.notifyClients(IMobileLiveStickerSelected.class, "onSelectedChange", new Object[0]);
            // Page 0 has no group, so -1 is stored; restoreSelectedTab will not match it and will
            // fall back to the default page.
            int selectedTabId = position != 0 ? ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getEmotionGroups().get(position - 1).id : -1;
            PrefUtil.instance().putInt(SELECTED_TAB_ID_KEY, selectedTabId);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            // Detaches the pager's child views when the fragment is destroyed.
            viewPager.removeAllViews();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Every change is forwarded, including programmatic setProgress calls from initViews and
        // applyStickerProgress, with the raw progress value.
        if (seekBar == adjustSeekBar) {
            ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class, "onSetStickerEffectParam", new Object[]{progress});
            updateProgressLabel(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The label is positioned before it becomes visible, so it does not first appear at a
        // stale spot.
        updateProgressLabel(seekBar);
        if (seekBar == adjustSeekBar) {
            progressText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == adjustSeekBar) {
            progressText.setVisibility(View.INVISIBLE);
            // Progress is persisted only when the thumb is released, not on every intermediate
            // change.
            saveStickerProgress(seekBar.getProgress());
        }
    }

    /**
     * Keeps per-sticker progress in a JSON list under "stickerList", keyed by the id of the
     * sticker in slot 4 (matched against StickerTiming.count). Nothing is saved when slot 4 is
     * empty. If parsing throws, the error is logged and the list stays empty, so the rewritten
     * preference holds only the new entry.
     */
    private void saveStickerProgress(int stickerProgress) {
        boolean found = false;
        Logger2.info(TAG, "updateStickersProgressSP : " + stickerProgress, new Object[0]);
        new StickerInfo();
        StickerInfo sticker = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getFaceStickerInSlot(4);
        if (sticker != null) {
            List<StickerTiming> stickers = new ArrayList<>();
            if (!StringUtils.isEmpty(PrefUtil.instance().getString("stickerList"))) {
                try {
                    stickers = JsonParser.parseJsonList(PrefUtil.instance().getString("stickerList"), StickerTiming.class);
                } catch (Exception ex) {
                    Logger2.error(ex, ex.getMessage(), new Object[0]);
                }
                for (int i = 0; i < stickers.size(); i++) {
                    if (stickers.get(i).count == sticker.id) {
                        stickers.get(i).startIndex = stickerProgress;
                        found = true;
                        break;
                    }
                }
            }
            // An unmatched sticker gets a new entry stamped with the current time in milliseconds.
            if (!found) {
                StickerTiming stickerAdded = new StickerTiming();
                stickerAdded.count = sticker.id;
                stickerAdded.startIndex = stickerProgress;
                stickerAdded.timestamp = System.currentTimeMillis();
                stickers.add(stickerAdded);
            }
            PrefUtil.instance().putString("stickerList", JsonParser.toJson(stickers));
        }
    }

    private void updateProgressLabel(SeekBar seekBar) {
        if (seekBar == adjustSeekBar) {
            // The label shows progress divided by 10 using integer division, so 57 shows "5".
            progressText.setText(String.valueOf(seekBar.getProgress() / 10));
            // API 16 and later use the thumb drawable's real width; older versions assume 38 px.
            int width = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? seekBar.getThumb().getIntrinsicWidth() : 38;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
            // The label is centred over the thumb. Example: left 20, width 500, padding 20 + 20
            // gives a 460 px track, and at progress 50 of max 100 that is 230. A 40 px label gives
            // 20 + 230 - 20 = 230, and a 30 px thumb makes leftMargin 245.
            int left = seekBar.getLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * seekBar.getProgress() / seekBar.getMax() - progressText.getMeasuredWidth() / 2;
            params.leftMargin = left + width / 2;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with onToggle(true) in initViews, so the listener learns that the panel has
        // closed.
        if (stickerListener != null) {
            stickerListener.onToggle(false);
        }
    }

    /**
     * Page 0 is the "current use" page and page n shows group n - 1. Each position's fragment is
     * created once per adapter and kept in the SparseArray.
     */
    private class StickerPagerAdapter extends FixedFragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        List<EmotionStickerGroup> stickers = new ArrayList<>();
        SparseArray<Fragment> fragments = new SparseArray<>();

        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
            // getCount and getPageViewLayout use this reference from construction, while the tab
            // decorator queries the core again each time.
            stickers = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getEmotionGroups();
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, stickers.toString(), new Object[0]);
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "FilterStickerPagerAdapter getItem position = " + position, new Object[0]);
            }
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                // The raw position is passed, so the fragment at 0 receives 0 and group pages
                // receive their group index plus one.
                fragment = MobileLiveFaceStickerComponent.newInstance(position);
                ((IComponent) fragment).setTemplate(getTemplate());
                fragments.put(position, fragment);
            }
            return fragment;
        }


        @Override
        public int getCount() {
            return stickers.size() + 1; // 第一项是当前使用页
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are blank because tabs are drawn from custom views in getPageViewLayout.
            return "  ";
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }


        @Override
        public View getPageViewLayout(int position) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "getPageViewLayout  position = " + position, new Object[0]);
            }
            View tabView = LayoutInflater.from(NewMobileLiveStickerComponent.this.getContext()).inflate(R.layout.layout_sticker_tab, null, false);
            RecycleImageView imageView = tabView.findViewById(R.id.image_icon);
            if (position == 0) {
                imageView.setImageResource(position == selectedPosition ? R.drawable.ic_sticker_current_use_selected: R.drawable.ic_sticker_current_use);
            } else {
                // A position past the captured list yields no tab view.
                if (position -1 >= stickers.size()) {
                    return null;
                }
                ImageLoader.loadImage(position == selectedPosition ? stickers.get(position -1).selectedThumb : stickers.get(position -1).thumb, imageView, ImageOptions.defaultOptions(),  0);
            }
            return tabView;
        }
    }

    public void setStickerListener(FaceStickerToggleListener listener) {
        stickerListener = listener;
    }

    @CoreEvent(coreClientClass = IMobileLiveFilterClient.class)
    public void onChangeStickerEffectProgress(float val) {
        Logger2.info(this, "onChangeStickerEffectProgress val : " + val, new Object[0]);
        applyStickerProgress(val);
    }

    /**
     * A progress stored in the core for the sticker in slot 4 takes priority. -1 means there is
     * none, or slot 4 is empty, and then val * 100 is used, so 0.35 becomes 35. Both
     * IMobileLiveFilterClient and, through onProgressChanged, IMobileLiveStickerClient may be
     * notified.
     */
    private void applyStickerProgress(float val) {
        StickerInfo stickerAdded = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getFaceStickerInSlot(4);
        int frameIndex = -1;
        if (stickerAdded != null) {
            frameIndex = ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).getStickerProgress(stickerAdded.id);
        }
        Logger2.info(TAG, "changeStickerProgress localval = " + frameIndex, new Object[0]);
        if (frameIndex == -1) {
            adjustSeekBar.setProgress((int) (val * 100));
            ICoreManagerBase.notifyClients(IMobileLiveFilterClient.class, "onSetStickerEffectParam", new Object[]{(int) (val * 100)});
        } else {
            adjustSeekBar.setProgress(frameIndex);
            ICoreManagerBase.notifyClients(IMobileLiveFilterClient.class, "onSetStickerEffectParam", new Object[]{frameIndex});
        }
        updateProgressLabel(adjustSeekBar);
    }

    @CoreEvent(coreClientClass = EmotionUpdateProgressClient.class)
    public void onUpdateProgress(int state) {
        // state is passed straight to setVisibility as a View visibility constant, and
        // isAdjustEnabled is true only when state equals 4.
        isAdjustEnabled = state == 4;
        adjustLayout.setVisibility(state);
    }

    @CoreEvent(coreClientClass = IMobileLiveStickerClient.class)
    public void onRequestEmotionInfoContentSuccess() {
        Logger2.info(this, "onRequestEmotionInfoContentSuccess", new Object[0]);
        initViews();
    }
}
