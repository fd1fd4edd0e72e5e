/*
 * Shows the invite popup as a dialog with three tabs (friends, follows and anchor search), whose
 * pages an inner state pager adapter builds from their position and hands this component's
 * template. onCreate sets the dialog style and tab titles, and onCreateView inflates the layout,
 * wires the back button, then runs initViews before setupViewPager because the second reads the
 * fields the first assigns. A tab change broadcasts to ITransChannelLianMaiClient listeners,
 * resets the keyboard offset for list pages and reports a statistic. Core events either move the
 * dialog window for the soft keyboard or close the popup once an invitation moves on.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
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
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.widget.ControlTouchViewPager;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;

public class MobileLiveYiQiBoInvitePageComponent extends PopupComponent {

    //region Constant
    private static final String TAG = "MobileLiveYiQiBoInvitePageComponent";
    /**
     * 默认打开的tab
     */
    public final static int DEFAULT_LIST_TYPE = 1;
    /**
     * Bundle key under which getItem stores LIST_TYPE_FRIEND or LIST_TYPE_FOLLOW for each
     * MobileLiveYiQiBoInviteListComponent page.
     */
    public static final String EXTRA_INVITE_LIST_TYPE = "yiqibo_invite_list_type";

    /**
     * Values stored under EXTRA_INVITE_LIST_TYPE; the friend value 1 is the same as
     * DEFAULT_LIST_TYPE.
     */
    public final static int LIST_TYPE_FRIEND = 1;
    public final static int LIST_TYPE_FOLLOW = 2;

    //endregion Constant

    //region Widgets

    /**
     * 邀请列表和搜索的页面
     *
     * @see MobileLiveYiQiBoInviteListComponent
     * @see MobileLiveYiQiBoSearchComponent
     */
    private InvitePagerAdapter pagerAdapter;
    private ControlTouchViewPager viewPager;
    private View rootView;
    private YYImageView backButton;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Filled in onCreate; its length of three is the adapter's page count, so page positions run
     * from 0 to 2.
     */
    private String[] titles;

    private PagerSlidingTabStrip.TabClickCallBack tabClickCallBack;

    /**
     * Tab页的滑动监听
     */
    private PagerSlidingTabStrip.TabPageListener pageChangeListener = new PagerSlidingTabStrip.TabPageListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // The second argument is the new page index, matching the adapter's positions: 0 friend
        // list, 1 follow list, 2 search page.
        @Override
        public void onPageSelected(int previous, int index) {
            if (!Logger2.isRelease()) {
                Logger2.debug(TAG, "onPageSelected position = " + index);
            }
            //1.告知界面页面切换的事件
            ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "onTransLianMaiPagerSelected");
            //2.更新前收起键盘
            if (index == 0 || index == 1) {
                // Moving to a list page closes the search field's keyboard through the broadcast,
                // and the direct call below resets the window's vertical offset to 0 at once.
                ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "hideSoftKeyboard");
                MobileLiveYiQiBoInvitePageComponent.this.onSoftKeyboardVisible(false);
            }
            //hiido
            if(index == 0){
                // 切换到好友列表
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getCurrentUid(),
                        "51036", "0011");
            }else if(index == 1){
                // 切换到关注列表
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getCurrentUid(),
                        "51036", "0012");
            }else if(index == 2){
                // 切换到搜索
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getCurrentUid(),
                        "51036", "0013");
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };
    //endregion Widgets

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to run before the dialog is built in onCreateDialog, or the style has no
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

        // Titles are set before super.onCreate so getCount and getPageTitle can read them when the
        // pager is set up.
        titles = new String[]{"好友", "关注", "搜索主播"};
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mobile_live_yiqibo_invite_pager, container, false);
       backButton = (YYImageView) rootView.findViewById(R.id.yiqibo_pager_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this popup first, then reopens the entry component with an empty
                // Bundle, but only when a template exists and contains that component.
                dismissSelf();
                if (getTemplate() != null
                        && getTemplate().findComponent(MobileLiveYiQiBoEntryComponent.class) != null) {
                    getTemplate().findComponent(MobileLiveYiQiBoEntryComponent.class).show(new Bundle());
                }
            }
        });
        // Must run before setupViewPager, which reads the viewPager and tabStrip fields assigned
        // here.
        initViews(rootView);
        setupViewPager();
        //hiido
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getCurrentUid(),
                "51036", "0011");
        // The friend-list statistic reported just above is the same code onPageSelected sends for
        // index 0, because the pager opens on page 0.
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (!Logger2.isRelease()) {
            Logger2.debug(TAG, "onCreateDialog");
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Orientation is read once when the dialog is built: landscape docks a full-height panel
        // 375 dp wide to the right edge, portrait docks a full-width panel 290 dp tall to the
        // bottom, each with its own slide animation.
        boolean ifLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Touching outside cancels the popup, and the transparent background and cleared
        // FLAG_DIM_BEHIND leave the content behind it visible and undimmed.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        //region 初始化窗口的大小和位置
        if (ifLandscape) {
            dialog.getWindow().setGravity(Gravity.RIGHT);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimationRightSlide);

            // At a density of 2.0, 375 dp becomes 750 px, and the int cast drops any fraction.
            dialog.getWindow().setLayout((int)DensityUtil.dpToPx(375.0f, getContext()),
                    WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    (int)DensityUtil.dpToPx(290.0f, getContext()));
        }
        //endregion 初始化窗口的大小和位置
        return dialog;
    }

    private void initViews(View contentView) {

        viewPager = (ControlTouchViewPager) contentView.findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
        tabStrip.setTypeface(null, 0);
        tabStrip.setShouldExpand(true);
        tabStrip.setUseFadeEffect(true);
        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(0.1f); //字体的Zoom效果
        tabStrip.setTextColor(getResources().getColor(R.color.social_color_9_transparent_30)); //字体的颜色
        tabStrip.setPressTextColor(getResources().getColor(R.color.social_color_10)); //字体的颜色
        tabStrip.setUnderlineColor(getResources().getColor(R.color.social_color_10)); //下划线的颜色

        // The 13 sp size is converted to pixels against the activity's display metrics.
        tabStrip.setTextSize(DensityUtils.spToPx(getActivity(), 13)); //字体尺寸
        // The click callback does nothing; all tab-switch work is done in pageChangeListener.
        tabClickCallBack = new PagerSlidingTabStrip.TabClickCallBack() {
            @Override
            public void onTabClick(int index) {

            }
        };
        tabStrip.setOnClickCallBack(tabClickCallBack);
    }

    public void setupViewPager() {

        // The child fragment manager scopes the page fragments to this popup rather than to the
        // activity.
        pagerAdapter = new InvitePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(false);
        tabStrip.setViewPager(viewPager);

        // Keeps one page on each side of the current one: from page 0, pages 0 and 1 stay built,
        // and from page 1 all three do.
        viewPager.setOffscreenPageLimit(1);

        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    private class InvitePagerAdapter extends FixedFragmentStatePagerAdapter {
        public InvitePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch(position) {
                case 0:
                    Bundle friendArg = new Bundle();
                    // 展示好友列表
                    friendArg.putInt(EXTRA_INVITE_LIST_TYPE,LIST_TYPE_FRIEND);
                    fragment = new MobileLiveYiQiBoInviteListComponent();
                    fragment.setArguments(friendArg);
                    break;
                case 1:
                    Bundle followArg = new Bundle();
                    followArg.putInt(EXTRA_INVITE_LIST_TYPE, LIST_TYPE_FOLLOW);
                    // 展示关注列表
                    fragment = new MobileLiveYiQiBoInviteListComponent();
                    fragment.setArguments(followArg);
                    break;
                case 2:
                    fragment = new MobileLiveYiQiBoSearchComponent();
                    break;
                default:
                    break;
            }
            ((IComponent) fragment).setTemplate(getTemplate());
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, from the titles array set in onCreate.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Because the saved state is ignored, pages are not brought back from a saved instance and
         * are built again through getItem.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // 不恢复保存的页面状态
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreateView has assigned the pager.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden first, before the dialog teardown in super.onDismiss.
        KeyboardUtil.hideKeyboard(getActivity(), rootView);
        super.onDismiss(dialog);
    }

    /**
     * Broadcast by the search page's keyboard listener and also called directly on tab change.
     * While the keyboard shows, window y is set to 100 dp (200 px at density 2.0); when it hides,
     * y goes back to 0. The gravity set in onCreateDialog decides which edge y is measured from.
     */
    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onSoftKeyboardVisible(boolean isShow) {
        Logger2.info(TAG, "onSoftKeyboardVisible : " + isShow);
        if (isShow) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = (int)DensityUtil.dpToPx(100, getContext());
            window.setAttributes(lp);
        } else {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = 0;
            window.setAttributes(lp);
        }
    }

    /**
     * This handler and the next two close the popup: when the target accepts, when the connecting
     * prompt is requested, and when the room switches to trans-channel lianmai mode.
     */
    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onTargetAcceptTransLianMai() {
        Logger2.info(TAG, "onTargetAcceptTransLianMai");
        dismissSelf();
    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void showMobileLiveYiQiBoConnectingComponent(TransChannelLianMaiProtocols.LianMaiAnchorInfo anchor, int countDown) {
        Logger2.info(TAG, "showMobileLiveYiQiBoConnectingComponent");
        dismissSelf();
    }

    /**
     * This one listens on ILianMaiClient, unlike the other events here, which come from
     * ITransChannelLianMaiClient.
     */
    @CoreEvent(value = ILianMaiClient.class)
    public void toTransChannelLianMaiMode() {
        Logger2.info(TAG, "toTransChannelLianMaiMode()");
        dismissSelf();
    }
}
