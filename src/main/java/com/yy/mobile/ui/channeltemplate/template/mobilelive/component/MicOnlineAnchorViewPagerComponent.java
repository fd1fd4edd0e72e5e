/*
 * Shows a dialog popup that pages between a mic order list, an online audience list and, under one
 * condition, a list of join requests, with a row of tappable headers above a ViewPager. onCreate
 * fixes the page count to 3 or 2 and builds the adapter, and onCreateView then inflates the
 * layout, wires the pager and picks the starting tab. Header taps and page changes both end in
 * selectTab, which restyles the headers from the page index. Core events can close the dialog from
 * outside: a profile click event after a short delay, and a successful invite response for the
 * logged-in user in the current channel.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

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
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.audience.uicore.IMicAudienceClient;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.lianmai.mobilelive.contract.ApplyListHost;
import com.yy.mobile.ui.lianmai.mobilelive.contract.ApplyPopupHolder;
import com.yy.mobile.ui.mic.MicOrderComponent;
import com.yy.mobile.ui.mic.OnlineComponent;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthInfo;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthCore2;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.mic.uicore.IMicOrderClient;
import com.garvato.core.mic.uicore.OnlineProvider;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.report.MobileLiveStatistic;
import com.garvato.liveapi.R;

/**
 * Acts as its own page-change and click listener and returns itself from getPopupComponent, so the
 * host template treats this dialog as the popup.
 */
public class MicOnlineAnchorViewPagerComponent extends BasePopupComponent implements ViewPager.OnPageChangeListener, View.OnClickListener, ApplyPopupHolder {

    public static final String TAG = MicOnlineAnchorViewPagerComponent.class.getSimpleName();
    private View rootView;
    /**
     * Set from the configuration in onCreate or by setLandscape; the shown code reads it only for
     * the debug log.
     */
    private boolean landscape;
    private MicOnlineAnchorPagerAdapter pagerAdapter;
    private ImageView backButton;
    private View maixuLayout;
    private View audienceLayout;
    private View applyLayout;
    private TextView maixuTitle;
    private TextView audienceTitle;
    private View maixuDivider;
    private TextView applyTitle;
    private View audienceDivider;
    private View applyDivider;
    private ViewPager viewPager;
    /**
     * Either 3 or 2, fixed in onCreate; it must be set before initViews because the offscreen
     * limit and the adapter's getCount both read it.
     */
    private int pageCount;

    public static MicOnlineAnchorViewPagerComponent newInstance() {
        return new MicOnlineAnchorViewPagerComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "onCreate");

        // Needs an attached activity, so this runs in onCreate rather than in the constructor or
        // newInstance.
        landscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (!Logger2.isAboveDebugLevel()) Logger2.debug(TAG, "isLandscape = " + landscape);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.translucent_micgragment);
        // With lian mai supported and live not yet started the apply page is added, giving 3; if
        // either check fails the count is 2 and index 2 is never requested.
        if(ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiSupported() && !ICoreManagerBase.getCore(GameCategoryCore.class).isLiveStarted()){
            pageCount = 3;
        } else {
            pageCount = 2;
        }
        // Uses the child fragment manager so the pages live inside this dialog; the template may
        // be null, in which case getItem falls back to new fragment instances.
        pagerAdapter = new MicOnlineAnchorPagerAdapter(getChildFragmentManager(), getTemplate());

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(com.duowan.mobile.entlive.R.layout.fragment_anchor_mic_online_layout, container, false);
        initViews();
        // With three pages the dialog opens on the apply tab when requests are pending, e.g. an
        // apply count of 1 gives tab 2 and 0 gives tab 0; selectTab is called directly because
        // staying on index 0 fires no onPageSelected.
        if(pageCount == 3) {
            if (ICoreManagerBase.getCore(ILianMaiCore.class).getApplyCount() > 0) {
                selectTab(2);
                viewPager.setCurrentItem(2);
            } else {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        }else{
            selectTab(0);
            viewPager.setCurrentItem(0);
            // The adapter has no index 2 here, so its header is hidden as well.
            applyLayout.setVisibility(View.GONE);
        }

        return rootView;
    }


    private void initViews() {

        backButton = (ImageView) rootView.findViewById(com.duowan.mobile.entlive.R.id.back);
        audienceLayout = rootView.findViewById(com.duowan.mobile.entlive.R.id.llt_audience);
        applyLayout = rootView.findViewById(com.duowan.mobile.entlive.R.id.llt_apply);
        maixuLayout = rootView.findViewById(com.duowan.mobile.entlive.R.id.llt_maixu);
        maixuTitle = (TextView) rootView.findViewById(com.duowan.mobile.entlive.R.id.title_maixu);
        audienceTitle = (TextView) rootView.findViewById(com.duowan.mobile.entlive.R.id.title_audience);
        applyTitle = (TextView) rootView.findViewById(com.duowan.mobile.entlive.R.id.title_apply);
        maixuDivider = rootView.findViewById(com.duowan.mobile.entlive.R.id.divier_maixu);
        audienceDivider = rootView.findViewById(com.duowan.mobile.entlive.R.id.divier_audience);
        applyDivider = rootView.findViewById(com.duowan.mobile.entlive.R.id.divier_aplly);
        viewPager = (ViewPager) rootView.findViewById(com.duowan.mobile.entlive.R.id.viewpager);
        // A limit of pageCount is at least count minus one, so every page stays alive and
        // switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        maixuLayout.setOnClickListener(this);
        audienceLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning to the dialog reports another page view.
        StatisticManager.get().getService(MobileLiveStatistic.class).reportPageView();
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        // Both swipes and setCurrentItem calls that change the page arrive here, so header styling
        // follows the pager either way.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Styles the tab headers for page index position. An index outside 0 to 2 leaves them unchanged.
     * Index 1 also sends the anchor auth statistic.
     */
    private void selectTab(int position) {
        // Each branch gives exactly one header the pressed color, bold text and a visible divider,
        // and resets the other two; colors come from the activity, so this needs the fragment
        // attached.
        if (position == 0) {
            maixuTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            audienceTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            applyTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));

            maixuTitle.getPaint().setFakeBoldText(true);
            audienceTitle.getPaint().setFakeBoldText(false);
            applyTitle.getPaint().setFakeBoldText(false);

            maixuDivider.setVisibility(View.VISIBLE);
            audienceDivider.setVisibility(View.INVISIBLE);
            applyDivider.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            maixuTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            audienceTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            applyTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));

            maixuTitle.getPaint().setFakeBoldText(false);
            audienceTitle.getPaint().setFakeBoldText(true);
            applyTitle.getPaint().setFakeBoldText(false);

            maixuDivider.setVisibility(View.INVISIBLE);
            audienceDivider.setVisibility(View.VISIBLE);
            applyDivider.setVisibility(View.INVISIBLE);

            // Because this sits in selectTab, reaching index 1 by swipe or by tap both send the
            // auth statistic.
            reportLunMaiAuthStatistic();
        } else if (position == 2) {
            applyTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            maixuTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            audienceTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));

            maixuTitle.getPaint().setFakeBoldText(false);
            audienceTitle.getPaint().setFakeBoldText(false);
            applyTitle.getPaint().setFakeBoldText(true);

            maixuDivider.setVisibility(View.INVISIBLE);
            audienceDivider.setVisibility(View.INVISIBLE);
            applyDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Maixu and apply taps restyle first, so the header is updated even when the pager is
        // already on that index.
        if (v.getId() == com.duowan.mobile.entlive.R.id.llt_maixu) {
            selectTab(0);
            viewPager.setCurrentItem(0);
        } else if (v.getId() == com.duowan.mobile.entlive.R.id.llt_audience) {
            // When the pager moves, onPageSelected restyles and reports; otherwise restyle here.
            if (viewPager.getCurrentItem() == 1) {
                selectTab(1);
            }
            viewPager.setCurrentItem(1);
            // Sends one of two event ids depending on mobile live mode, on every audience tap,
            // including when the tab is already selected.
            if (ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLiveMode()) {
                CoreFactory.getCore(IHiidoStatisticCore.class).
                        reportStatistic(LoginUtil.getUid(), "51306", "0001");
            } else {
                CoreFactory.getCore(IHiidoStatisticCore.class).
                        reportStatistic(LoginUtil.getUid(), "51017", "0001");
            }
        }else if(v.getId() == com.duowan.mobile.entlive.R.id.llt_apply ) {
            selectTab(2);
            viewPager.setCurrentItem(2);
        } else if (v.getId() == com.duowan.mobile.entlive.R.id.back) {
            // The state-loss variant lets the back button close the dialog even after the activity
            // has saved its state.
            dismissAllowingStateLoss();
        }
    }

    private void reportLunMaiAuthStatistic() {
        // Looks up auth for the logged-in uid in the current channel's top and sub sid.
        AnchorLunMaiAuthInfo info = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class)
                .getAuthInfo(LoginUtil.getUid(), ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);

        // A null result sends nothing.
        if (info != null) {
            // 已认证
            if (info.anchorLunMaiAuthAvailable()) {
                CoreFactory.getCore(IHiidoStatisticCore.class).
                        reportStatistic(LoginUtil.getUid(), "51003", "0006");
            }
        }
    }

    @Override
    public PopupComponent getPopupComponent() {
        return this;
    }

    @CoreEvent(IProfileBasicClient.class)
    public void notifyMicOrderComponentOnClickEvent() {
            // Dismisses 500 ms after the event, run through the view's message queue.
            this.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MicOnlineAnchorViewPagerComponent.this.dismissAllowingStateLoss();
                }
            }, 500);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pager's child views before the adapter and back button references are
        // dropped.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        pagerAdapter = null;
        backButton = null;
        // Broadcasts onOnlineShowState with false so registered audience clients learn the list is
        // no longer shown.
        ICoreManagerBase.notifyClients(IMicAudienceClient.class, "onOnlineShowState", false);
    }

    /**
     * 应邀连麦主动关闭
     */
    @CoreEvent(value = ILianMaiClient.class)
    public void onInviteeRespondLianMai(long uid, long accept, long topSid
            , long subSid, long sRet, String sErrMsg) {
        // Hides only when the response succeeded (sRet 0), both sids match the current channel,
        // and the uid is the logged-in user; any other response leaves the dialog open.
        if (0 == sRet
                && ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().topSid == topSid
                && ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().subSid == subSid
                && uid == LoginUtil.getUid()) {
            Logger2.info(TAG, "onInviteeRespondLianMai hide MicOnlineAnchorViewPagerComponent");
            hideSelf();
        }
    }

    /**
     * Non-static so getCount can read the outer pageCount.
     */
    public class MicOnlineAnchorPagerAdapter extends FixedFragmentStatePagerAdapter {

        private Template template;


        public MicOnlineAnchorPagerAdapter(FragmentManager fm, Template template) {
            super(fm);
            this.template = template;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Each index first asks the template's component for its fragment and falls back to a
            // new instance when the template, the component or the returned fragment is null; e.g.
            // a template without IMicOrderClient gives MicOrderComponent.newInstance().
            if (position == 0) {
                if (template != null && template.getComponent(IMicOrderClient.class) != null)
                    fragment = template.getComponent(IMicOrderClient.class).getMicOrderFragment();
                else fragment = MicOrderComponent.newInstance();

                if (fragment == null)
                    fragment = MicOrderComponent.newInstance();
            } else if(position == 1){
                if (template != null && template.getComponent(OnlineProvider.class) != null)
                    fragment = template.getComponent(OnlineProvider.class).getOnlineFragment();
                else fragment = OnlineComponent.newInstance();

                if (fragment == null)
                    fragment = OnlineComponent.newInstance();
            }else if (position == 2){
                // Index 2 takes the ApplyListHost's popup component, or a new apply list component
                // when none is available.
                if (template != null && template.getComponent(ApplyListHost.class) != null)
                    fragment = template.getComponent(ApplyListHost.class).asPopupComponent();
                else fragment = null;

                if (fragment == null)
                    fragment = MobileLiveLianMaiApplyListComponent.newInstance();
            }else {
                // With getCount at 2 or 3 the pager requests no such index; this branch only keeps
                // fragment assigned.
                fragment = MicOrderComponent.newInstance();
            }


            return fragment;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
            //mViewPager无需状态恢复
        }

        @Override
        public int getCount() {
            // Read on each call; the shown code sets pageCount only in onCreate, so the count does
            // not change while the pager is attached.
            return pageCount;
        }
    }
}
