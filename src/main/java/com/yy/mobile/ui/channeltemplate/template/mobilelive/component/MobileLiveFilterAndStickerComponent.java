/*
 * Hosts the beauty and sticker panel as a bottom-sheet dialog, with a tab strip over a pager whose
 * swiping is disabled. onCreate chooses two tabs (beauty, stickers) when the live config is the
 * DOUBLE type or the device model is on the config's black-model list, and three tabs (beauty,
 * cute stickers, stickers) otherwise. pageTitles and useTwoTabs then set both the tab count and
 * which child component each page gets. A visibility listener is told true when the view is built
 * and false on dismiss, and moving to tab 1 sends a statistic event.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.widget.ControlTouchViewPager;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.DensityUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.statistic.IHiidoStatisticCore;

/**
 * <p/>
 * 滤镜控制
 */
public class MobileLiveFilterAndStickerComponent extends PopupComponent {
    private View rootView;

    private PagerSlidingTabStrip tabStrip;

    private ControlTouchViewPager viewPager;

    private String pageTitles[];
    public final static int SELECTED_TAB_INDEX = 1;

    private TabPagerAdapter pagerAdapter;

    private PagerSlidingTabStrip.TabClickCallback tabClickCallback;


    private PagerSlidingTabStrip.TabPageListener pageChangeListener = new PagerSlidingTabStrip.TabPageListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        // Position 1 is the cute-sticker tab with three tabs and the sticker tab with two.
        @Override
        public void onPageChanged(int previous, int position) {
            // Reports a statistic with the user's uid, only when position is 1.
            if (position == 1) {
                //上报统计事件
                Property property = new Property();
                property.putString("key1", String.valueOf(LoginUtil.getUid()));
                IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                statisticCore.reportStatistic(LoginUtil.getUid(), "51307",
                        "0002", property);
            }
        }

        @Override
        public void onPageSelected(int position) {

        }
    };

    private FaceStickerToggleListener visibilityListener;
    /**
     * True means two tabs. It is fixed in onCreate and read by the adapter for every page.
     */
    private boolean useTwoTabs;

    public static MobileLiveFilterAndStickerComponent newInstance() {
        return new MobileLiveFilterAndStickerComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // The DOUBLE live type forces two tabs. Otherwise the device model is checked against
        // blackModels, and a listed model also gets two tabs, which drops the face sticker page.
        if (((LiveConfig)ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.DOUBLE) {
            useTwoTabs = true;
        } else {
            useTwoTabs = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().blackModels.contains(Build.MODEL);
        }

        if (useTwoTabs) {
            pageTitles = new String[] { "   美颜   ", "   贴纸   " };
        } else {
            pageTitles = new String[] { "   美颜   ", " 萌系贴纸 ", "   贴纸   " };
        }
        // pageTitles has to be filled before setupViewPager runs, since getCount reads its length.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter_sticker_layout, container, false);
        initViews(rootView);
        setupViewPager();

        // The listener only gets this call if setVisibilityListener ran before the view was
        // created.
        if (visibilityListener != null) {
            visibilityListener.onToggle(true);
        }

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);// 添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Same window as the face sticker page: full width at the bottom, 180 dp in landscape or
        // 260 dp in portrait, no dimming, and it closes on an outside touch.
        int heightPixels = (int) DensityUtil.dp2px(isLand ? 180 : 260, getContext());
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                heightPixels);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    private void initViews(View rootView) {
        viewPager = (ControlTouchViewPager) rootView.findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

        tabStrip.setTypeface(null, 0);
        tabStrip.setShouldExpand(true);
        tabStrip.setTabBackground(com.garvato.liveapi.R.drawable.nav_white_bg);
        tabStrip.setUseFadeEffect(true);
        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(0.1f);
        tabStrip.setTextColor(getResources().getColor(R.color.social_color_9_transparent_30));
        tabStrip.setPressTextColor(getResources().getColor(R.color.social_color_10));
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setTextSize(DensityUtils.spToPx(getActivity(), 13.0f));

        tabClickCallback = new PagerSlidingTabStrip.TabClickCallback() {
            @Override
            public void onTabClick(int position) {
            }
        };

        tabStrip.setOnClickCallBack(tabClickCallback);
    }

    public void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        //不允许左右滑动切换不同tab
        viewPager.setCanScroll(false);
        tabStrip.setViewPager(viewPager);
        // Keeps one page on each side alive, so with three tabs the middle page keeps both of its
        // neighbours.
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (visibilityListener != null) {
            visibilityListener.onToggle(false);
        }
    }

    public void setVisibilityListener(FaceStickerToggleListener listener) {
        visibilityListener = listener;
    }

    private class TabPagerAdapter extends FixedFragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount() - 1, which matches the titles array, so each
            // valid position gets a component, and every page receives this dialog's template.
            PopupComponent component = null;
            if (useTwoTabs) {
                switch (position) {
                case 0:
                    component = MobileLiveFilterSelectComponent.newInstance();
                    break;
                case 1:
                    component = MobileLiveStickerComponent.newInstance();
                    break;
                default:
                    break;
                }
            } else {
                switch (position) {
                case 0:
                    component = MobileLiveFilterSelectComponent.newInstance();
                    break;
                case 1:
                    component = MobileLiveFaceStickerComponent.newInstance();
                    break;
                case 2:
                    component = MobileLiveStickerComponent.newInstance();
                    break;
                default:
                    component = null;
                }
            }

            ((IComponent) component).setTemplate(getTemplate());
            return component;
        }

        @Override
        public int getCount() {
            // Two or three, following useTwoTabs.
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        /**
         * Overridden with an empty body, so saved page state is not passed on to the superclass.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
