/*
 * Shows a two-page popup dialog that switches between a mic order page and an online list page,
 * with a tab header kept in step with a ViewPager. onCreate picks a dialog style from the current
 * orientation and builds the pager adapter on the child fragment manager. onCreateView inflates
 * the layout, wires the tabs and pager, and highlights the first tab. Tab clicks move the pager,
 * and each page change calls selectTab, which restyles the header and, on the second page, may
 * send an auth statistic. The back button or a profile core event dismisses the dialog, and
 * onDestroy tells audience clients the online list is no longer shown.
 */
package com.yy.mobile.ui.mic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.audience.uicore.IMicAudienceClient;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthInfo;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthCore2;
import com.garvato.core.mic.uicore.MicOrderUiCore;
import com.garvato.core.mic.uicore.IMicOrderClient;
import com.garvato.core.mic.uicore.OnlineProvider;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.liveapi.R;

/**
 * 用于展示麦序界面
 */
public class MicOnlineViewPagerComponent extends BasePopupComponent implements ViewPager.OnPageChangeListener, View.OnClickListener, MicOrderUiCore {

    /**
     * Log tag, taken from the simple class name.
     */
    public static final String TAG = MicOnlineViewPagerComponent.class.getSimpleName();

    private View contentView;
    // 标记是否横屏
    private boolean isLandscape;
    /**
     * Created in onCreate and set on the pager in initViews, so onCreate must run before
     * onCreateView; it is dropped in onDestroy.
     */
    private OnlinePagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private ImageView backButton;
    private View leftTab;
    private View rightTab;
    private TextView leftTitle;
    private TextView rightTitle;
    private View leftDivider;
    private View rightDivider;

    public static MicOnlineViewPagerComponent newInstance() {
        return new MicOnlineViewPagerComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "onCreate");
        // Landscape gets a fullscreen style and portrait a translucent one; setStyle has to run
        // here, before the dialog is built, so the choice is fixed at creation.
        isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(TAG, "isLandscape = " + isLandscape);
        }
        if (isLandscape) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fullscreen_micgragment);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.translucent_micgragment);
        }

        // Using the child fragment manager makes both pages nested fragments of this dialog.
        pagerAdapter = new OnlinePagerAdapter(getChildFragmentManager(), getTemplate());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(com.duowan.mobile.entlive.R.layout.fragment_mic_online_layout, container, false);
        initViews();
        // The pager starts on item 0 and does not report that first selection through
        // onPageSelected, so the header is highlighted here; initViews must come first because
        // selectTab uses the views it finds.
        selectTab(0);
        return contentView;
    }

    private void initViews() {
        backButton = (ImageView) contentView.findViewById(com.duowan.mobile.entlive.R.id.back);
        leftTab = contentView.findViewById(com.duowan.mobile.entlive.R.id.llt_left);
        rightTab = contentView.findViewById(com.duowan.mobile.entlive.R.id.llt_right);
        leftTitle = (TextView) contentView.findViewById(R.id.title_left);
        rightTitle = (TextView) contentView.findViewById(R.id.title_right);
        leftDivider = contentView.findViewById(com.duowan.mobile.entlive.R.id.divier_left);
        rightDivider = contentView.findViewById(com.duowan.mobile.entlive.R.id.divier_right);
        viewPager = (ViewPager) contentView.findViewById(com.duowan.mobile.entlive.R.id.viewpager);
        // A limit of 2 keeps both pages alive once built, so switching tabs does not recreate
        // either page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Both swipes and setCurrentItem arrive here, which keeps the header in step with the
        // pager.
        selectTab(index);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Only indices 0 and 1 change anything: the chosen tab gets the pressed color, fake bold text
     * and a visible divider, while the other tab is reset; any other index leaves the header as it
     * is.
     */
    private void selectTab(int index) {
        if (index == 0) {
            leftTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            rightTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            leftTitle.getPaint().setFakeBoldText(true);
            rightTitle.getPaint().setFakeBoldText(false);
            leftDivider.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            leftTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            rightTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            leftTitle.getPaint().setFakeBoldText(false);
            rightTitle.getPaint().setFakeBoldText(true);
            leftDivider.setVisibility(View.INVISIBLE);
            rightDivider.setVisibility(View.VISIBLE);
            // Runs each time the second page becomes selected, so the statistic can be sent once
            // per switch to it.
            reportAnchorLunMaiAuth();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.duowan.mobile.entlive.R.id.llt_left) {
            selectTab(0);
            viewPager.setCurrentItem(0);
        } else if (v.getId() == com.duowan.mobile.entlive.R.id.llt_right) {
            // setCurrentItem(1) does not call onPageSelected when the pager is already on item 1,
            // so the header is refreshed directly in that case. From item 0, the page change runs
            // selectTab(1) once through onPageSelected instead.
            if (viewPager.getCurrentItem() == 1) {
                selectTab(1);
            }
            viewPager.setCurrentItem(1);
            // The statistic event code depends on whether the current channel is a mobile live
            // channel.
            if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiveChannel()) {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51306", "0001");
            } else {
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0001");
            }
        } else if (v.getId() == com.duowan.mobile.entlive.R.id.back) {
            // Allowing state loss avoids an exception if the click lands after the host's state
            // was saved.
            dismissAllowingStateLoss();
        }
    }

    private void reportAnchorLunMaiAuth() {
        // Looks up auth info for the logged-in uid in the current channel's top and sub channel
        // ids.
        AnchorLunMaiAuthInfo info = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).getAuthInfo(LoginUtil.getUid(),
                ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid,
                ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid);
        // Nothing is sent when no info is found or the auth is not available.
        if (info != null && info.anchorLunMaiAuthAvailable()) {
            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51003", "0006");
        }
    }

    /**
     * The component is itself the dialog, so callers get this same instance.
     */
    public DialogFragment getAudienceListFragment() {
        return this;
    }

    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void notifyMicOrderComponentOnClickEvent() {
        // Dismissal waits 500 ms on the component's handler instead of happening at once.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MicOnlineViewPagerComponent.this.dismissAllowingStateLoss();
            }
        }, 500);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pager exists only once initViews has run.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        pagerAdapter = null;
        backButton = null;
        // IMicAudienceClient listeners get onOnlineShowState(false) so they can react to the list
        // closing.
        ICoreManagerBase.notifyClients(IMicAudienceClient.class, "onOnlineShowState", new Object[]{false});
    }

    /**
     * Supplies the two pages. Each page prefers the fragment from the matching template component
     * and falls back to a new default component when the template, the component or its fragment
     * is null.
     */
    public class OnlinePagerAdapter extends FixedFragmentStatePagerAdapter {

        private Template template;

        public OnlinePagerAdapter(FragmentManager fm, Template template) {
            super(fm);
            this.template = template;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {// tab 0: mic order
                if (template != null && template.getComponent(IMicOrderClient.class) != null) {
                    fragment = template.getComponent(IMicOrderClient.class).getMicOrderFragment();
                    if (fragment == null) {
                        fragment = MicOrderComponent.newInstance();
                    }
                } else {
                    fragment = MicOrderComponent.newInstance();
                }
            } else if (position == 1) { // tab 1:mic list
                if (template != null && template.getComponent(OnlineProvider.class) != null) {
                    fragment = template.getComponent(OnlineProvider.class).getOnlineFragment();
                    if (fragment == null) {
                        fragment = OnlineComponent.newInstance();
                    }
                } else {
                    fragment = OnlineComponent.newInstance();
                }
            } else {
                // Positions other than 0 and 1 get a new mic order component.
                fragment = MicOrderComponent.newInstance();
            }

            return fragment;
        }


        @Override
        public int getCount() {
            // Two pages, matching the two header tabs that selectTab handles.
            return 2;
        }


        /**
         * With this empty, saved page state is dropped, so the pages come from getItem again after
         * a restore.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // 不恢复已保存的页面状态
        }
    }
}
