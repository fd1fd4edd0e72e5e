/*
 * Shows a full-screen popup dialog with a pager of music lists for a mobile live room. onCreate
 * reads isBgMusicEnabled once into isAnchor, and that value fixes the page count, the title text
 * and whether the tab row shows. onCreateView restores the last tab, and onDestroyView saves it
 * per user uid under musicTabKey. Tab taps and page swipes both go through updateTabs, which keeps
 * currentTab, the tab styling and a red new-music dot in step. The new-music flag in PrefUtil is
 * also read and changed by onHasNewMusicNotify.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.mobilelive.MobileLiveMusicCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.liveapi.R;

/**
 * Popup dialog holding a pager of music lists. Page 0 is the anchor song list and page 1 is hot
 * songs. Only page 0 exists when `isBgMusicEnabled()` is false.
 */
public class MobileLiveMusicComponent extends BasePopupComponent implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private SimpleTitleBar titleBar;
    private RelativeLayout leftTab, rightTab;
    private TextView nativeMusicTab, hotMusicTab;
    private RelativeLayout localMusicButton;
    private View leftDivider, rightDivider;
    private ViewPager viewPager;
    private MusicPagerAdapter pagerAdapter;
    private boolean isAnchor;

    /**
     * Factory with no arguments; all setup happens in the lifecycle callbacks, so no Bundle is
     * passed.
     */
    public static MobileLiveMusicComponent newInstance() {
        return new MobileLiveMusicComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style comes from the orientation seen in onCreate: landscape gets the fullscreen
        // style and portrait the translucent one.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setStyle(STYLE_NO_TITLE, R.style.fullscreen_micgragment);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.translucent_micgragment);
        }
        // Read only once here, and every later branch on isAnchor (page count, title, tab row,
        // saved tab) uses this value. The adapter must exist before bindViews hands it to the
        // ViewPager in onCreateView.
        isAnchor = ICoreManagerBase.getCore(MobileLiveMusicCore.class).isBgMusicEnabled();
        if (!isAnchor) {
            // One page means only the anchor song list at position 0 can be reached, which matches
            // currentTab being forced to 0 in onCreateView.
            pagerAdapter = new MusicPagerAdapter(getChildFragmentManager(), 1);
        } else {
            pagerAdapter = new MusicPagerAdapter(getChildFragmentManager(), 2);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds on the base dialog and then adjusts its window: no title, a custom animation, a
        // transparent background with dimming cleared so the room stays visible behind it, and a
        // match-parent layout so it fills the screen.
        Dialog firstDlg = super.onCreateDialog(savedInstanceState);
        firstDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        firstDlg.getWindow().setWindowAnimations(com.duowan.mobile.entlive.R.style.DialogAnimation);
        firstDlg.getWindow().setBackgroundDrawableResource(com.duowan.mobile.entlive.R.color.transparent);
        firstDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        firstDlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return firstDlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before setupTitleBar and bindViews, since both look up their views
        // through it.
        rootView = inflater.inflate(com.duowan.mobile.entlive.R.layout.mobile_live_music_component, container, false);
        setupTitleBar();
        bindViews();
        if (isAnchor) {
            // The saved tab is stored per login uid and defaults to 1 (hot songs) when nothing has
            // been saved yet.
            currentTab = PreferenceUtil.instance(LoginUtil.getUid()).getInt(musicTabKey, 1);
        } else {
            // With a single page the tab row is hidden and the pager stays on page 0.
            rootView.findViewById(com.duowan.mobile.entlive.R.id.list_title).setVisibility(View.GONE);
            currentTab = 0;
        }

        // updateTabs is called directly so the styling is right even when setCurrentItem sees no
        // page change, as for page 0 on a new pager, and so does not call onPageSelected.
        updateTabs(currentTab);
        viewPager.setCurrentItem(currentTab);
        // The red dot appears only when the dialog opens on the hot-songs page with the new-music
        // flag set. Opening on page 0 instead runs updateTabs(0), which clears both the dot and
        // the flag.
        if (viewPager.getCurrentItem() == 1 && PrefUtil.instance().getBoolean("anchor_music_list_has_new", false)) {
            rootView.findViewById(com.duowan.mobile.entlive.R.id.iv_music_red).setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    private View rootView;

    private void bindViews() {
        leftTab = rootView.findViewById(com.duowan.mobile.entlive.R.id.llt_left);
        rightTab = rootView.findViewById(com.duowan.mobile.entlive.R.id.llt_right);
        nativeMusicTab = rootView.findViewById(com.duowan.mobile.entlive.R.id.native_music);
        hotMusicTab = rootView.findViewById(com.duowan.mobile.entlive.R.id.hot_recommend);
        localMusicButton = rootView.findViewById(com.duowan.mobile.entlive.R.id.tv_scan_local_music);
        leftDivider = rootView.findViewById(com.duowan.mobile.entlive.R.id.divier_left);
        rightDivider = rootView.findViewById(com.duowan.mobile.entlive.R.id.divier_right);
        viewPager = rootView.findViewById(com.duowan.mobile.entlive.R.id.viewpager);
        // A limit of 2 keeps both pages alive, so switching tabs does not destroy and rebuild the
        // list fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        // The page listener is attached before the adapter, so later page changes reach
        // onPageSelected and keep the tab styling in sync.
        viewPager.setAdapter(pagerAdapter);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        localMusicButton.setOnClickListener(this);
    }


    private void setupTitleBar() {
        titleBar = rootView.findViewById(com.duowan.mobile.entlive.R.id.title_bar);
        if (isAnchor) {
            titleBar.setTitlte(getString(com.duowan.mobile.entlive.R.string.str_mobilelive_music));
        } else {
            titleBar.setTitlte(getString(com.duowan.mobile.entlive.R.string.str_mobilelive_mine_music));
        }
        // Back dismisses with state loss allowed, so it does not throw if pressed after the host
        // has saved its state. The isAdded check skips the call when the dialog is already
        // detached.
        titleBar.setLeftBtn(R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public static final String musicTabKey = "mobilelive_music_banzou_tab";

    @Override
    public void onPageSelected(int position) {
        // Swipes restyle the tabs here. Tab taps call updateTabs themselves and then move the
        // pager, which runs this callback again when the page actually changes.
        updateTabs(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 0 是主播歌曲，1是热歌
    private int currentTab;

    private void updateTabs(int position) {
        // Position 0 marks the anchor list as seen: it styles the left tab as selected, hides the
        // red dot and clears the shared new-music flag in PrefUtil.
        if (position == 0) {
            nativeMusicTab.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            hotMusicTab.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            nativeMusicTab.getPaint().setFakeBoldText(true);
            hotMusicTab.getPaint().setFakeBoldText(false);
            leftDivider.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.INVISIBLE);
            currentTab = 0;
            rootView.findViewById(com.duowan.mobile.entlive.R.id.iv_music_red).setVisibility(View.GONE);
            PrefUtil.instance().putBoolean("anchor_music_list_has_new", false);
        } else if (position == 1) {
            nativeMusicTab.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            hotMusicTab.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            nativeMusicTab.getPaint().setFakeBoldText(false);
            hotMusicTab.getPaint().setFakeBoldText(true);
            leftDivider.setVisibility(View.INVISIBLE);
            rightDivider.setVisibility(View.VISIBLE);
            currentTab = 1;
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == com.duowan.mobile.entlive.R.id.llt_left) {
            updateTabs(0);
            viewPager.setCurrentItem(0);
            return;
        }
        if (v.getId() == com.duowan.mobile.entlive.R.id.llt_right) {
            updateTabs(1);
            viewPager.setCurrentItem(1);
            return;
        }
        if (v.getId() == com.duowan.mobile.entlive.R.id.back) {
            hideSelf();
            return;
        }
        if (v.getId() == com.duowan.mobile.entlive.R.id.tv_scan_local_music) {
            // The statistic is sent before any checks, so it is recorded even when no local music
            // popup can be shown.
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid()
                    , "51308", "0002");
            if (getComponentManager() == null) {
                return;
            }
            // The local music popup is shown only if the component manager already holds one; it
            // is never created here.
            if (getComponentManager().getComponent(MobileLiveLocalMusicPopupComponent.class) == null) {
                return;
            }
            IPopupComponent component = getComponentManager().getComponent(MobileLiveLocalMusicPopupComponent.class);
            // Skips showing the popup when its fragment is already attached.
            if (component != null && !((Fragment) component).isAdded()) {
                component.showPopup(null);
            }
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // currentTab is saved even when background music is disabled, where it is always 0, so
        // such a session overwrites an earlier saved tab with 0.
        PreferenceUtil.instance(LoginUtil.getUid()).putInt(musicTabKey, currentTab);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            // Pager views are cleared and the adapter dropped when the fragment is destroyed;
            // onCreate builds a new adapter if the fragment is created again.
            viewPager.removeAllViews();
        }
        pagerAdapter = null;
    }


    // 有新的上传的歌曲
    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onHasNewMusicNotify() {
        // Ignored when the activity is no longer valid or the view was never built.
        if (!checkActivityValid() || viewPager == null)
            return;
        switch (viewPager.getCurrentItem()) {
            // On the anchor page the new songs are already in view, so the flag is cleared. On the
            // hot page the red dot is shown instead, and the flag is left for updateTabs(0) to
            // clear.
            case 0:
                PrefUtil.instance().putBoolean("anchor_music_list_has_new", false);
                break;
            case 1:
                rootView.findViewById(com.duowan.mobile.entlive.R.id.iv_music_red).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private class MusicPagerAdapter extends FixedFragmentStatePagerAdapter {
        private int pageCount;

        /**
         * pageCount is fixed at construction to 1 or 2, as chosen in onCreate from
         * isBgMusicEnabled.
         */
        public MusicPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }

        /**
         * For each page, the component already registered in the component manager is reused when
         * present. Otherwise a new one is created and given the same manager.
         */
        public PopupComponent createPage(int position) {
            BasePopupComponent component = null;
            if (position == 0) {
                if (MobileLiveMusicComponent.this.getComponentManager() != null
                        && MobileLiveMusicComponent.this.getComponentManager().getComponent(MobileLiveAnchorMusicListComponent
                        .class) != null) {
                    component = MobileLiveMusicComponent.this.getComponentManager().getComponent(MobileLiveAnchorMusicListComponent.class);
                } else {
                    component = new MobileLiveAnchorMusicListComponent();
                    component.setComponentManager(MobileLiveMusicComponent.this.getComponentManager());
                }
            } else if (position == 1) {
                if (MobileLiveMusicComponent.this.getComponentManager() != null
                        && MobileLiveMusicComponent.this.getComponentManager().getComponent(MobileLiveHotMusicComponent.class) != null) {
                    component = MobileLiveMusicComponent.this.getComponentManager().getComponent(MobileLiveHotMusicComponent.class);
                } else {
                    component = MobileLiveHotMusicComponent.newInstance();
                    component.setComponentManager(MobileLiveMusicComponent.this.getComponentManager());
                }
            } else {
                component = MobileLiveHotMusicComponent.newInstance();
            }
            return component;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }


    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onMusicComponentHide() {
        // Reacts to the shared hide event only while the dialog is showing.
        if (isShowing()) {
            hideSelf();
        }
    }

}
