/*
 * A permission-management dialog anchored to the bottom of the screen, with two tabs: users who
 * can be added and users who already hold the permission. Creating the view requests the
 * permission user list. The first success callback builds the pager and hides the loading view. An
 * error instead shows the reload view, whose error text re-requests the list. A successful
 * set-users result or a permission-change event requests the list again. Basic user info callbacks
 * copy avatar, nick and sex into the shared map held by PluginCenterCore and then broadcast
 * "refreshUI" to the pages. The static flags isShowing and addUserTabShown are shared by all
 * instances, and dismissing resets both and clears that map.
 */
package com.yy.mobile.ui.plugincenter.authority;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.widget.FixedTouchViewPager;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.plugincenter.AuthorityHelper;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.plugincenter.PluginCenterCore;
import com.garvato.core.plugincenter.PluginInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.Gender;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import java.util.List;

/**
 * <p>
 * 权限管理组件
 * </p>
 *
 */
public class AuthorityController extends PopupComponent {
    public static final String TAG = "AuthorityController";
    public static final float DIALOG_HEIGHT_DP = 334f;
    public static final int DEFAULT_PAGE_LIMIT = 1;
    /**
     * Static, so other code can read it across instances; in this class it is only ever set here,
     * to false, in onDismiss.
     */
    public static boolean isShowing = false;
    /**
     * Read by the back button: when this is false and tab 0 is current, back broadcasts
     * "goToAddUserTab" and sets this true instead of closing the dialog, so a second back press
     * dismisses.
     */
    public static boolean addUserTabShown = true;


    /**
     * When true, onCreateDialog dims the content behind the dialog to 0.55; when false it clears
     * the dim flag explicitly.
     */
    private boolean dimBehind = false;

    /**
     * Index of the selected page, updated by pageChangeListener; setupViewPager opens on it and
     * the back button checks it.
     */
    private int currentTab = 0;

    /**
     * Makes getOwUserSuccess build the pager only on the first successful load; later list reloads
     * leave the existing pager in place.
     */
    private boolean firstLoad = true;
    /**
     * Order must match AuthorityPagerAdapter.getItem: position 0 is the add-user page and position
     * 1 the existing-permission page, and the array length is the page count.
     */
    private String[] tabTitles = {"可添加用户", "已有权限用户"};

    private PagerSlidingTabStrip tabStrip;
    private FixedTouchViewPager viewPager;
    private AuthorityPagerAdapter pagerAdapter;
    private LinearLayout cancelLayout;
    private LinearLayout reloadLayout;
    private LinearLayout loadingLayout;

    /**
     * Set when switching to tab 0 hid a visible cancel bar, so that returning to tab 1 shows the
     * bar again.
     */
    private boolean cancelLayoutHidden = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Together with the height set below, bottom gravity makes the portrait dialog a sheet
        // rising from the screen bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Landscape fills the whole window; portrait keeps full width with a fixed height of 334
        // dp, which is about 1002 px at a density of 3.0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            int dialogHeight = DensityUtils.dip2px(getActivity(), DIALOG_HEIGHT_DP);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogHeight);
        }

        if (dimBehind) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.55f;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        // Any failure while inflating or wiring views is logged, and null is returned, so the
        // dialog shows no content view.
        try {
            rootView = inflater.inflate(R.layout.interaction_authority_layout, container);
            rootView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back first returns the add-user page to its initial state when that page
                    // reports it is not showing it; otherwise it closes the dialog.
                    if (!addUserTabShown && currentTab == 0) {
                        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "goToAddUserTab");    //显示用户列表第一个tab
                        addUserTabShown = true;
                    } else {
                        dismiss();
                    }
                }
            });

            cancelLayout = (LinearLayout) rootView.findViewById(R.id.authority_cancel);
            reloadLayout = (LinearLayout) rootView.findViewById(R.id.need_reload);
            loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading);
            // Stays hidden until onGetOwUserError shows it.
            reloadLayout.setVisibility(View.INVISIBLE);

            rootView.findViewById(com.garvato.liveapi.R.id.error_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry: the loading view replaces the reload view until getOwUserSuccess or
                    // onGetOwUserError answers the new request.
                    AuthorityHelper.requestGetOwUserList();
                    reloadLayout.setVisibility(View.INVISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            });

            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel bar hides itself before broadcasting "onCancelClick", so the
                    // pages handle the cancel and can show it again through setCancelViewState.
                    cancelLayout.setVisibility(View.INVISIBLE);
                    ICoreManagerBase.notifyClients(IPluginCenterClient.class, "onCancelClick");
                }
            });
            initViews(rootView);
        } catch (Throwable e) {
            Logger2.error(TAG, e.getMessage());
            rootView = null;
        }
        return rootView;
    }

    private void initViews(View rootView) {
        viewPager = (FixedTouchViewPager) rootView.findViewById(R.id.authority_pager);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.top_tabs_authority);

        tabStrip.setTypeface(null, 0);
        tabStrip.setShouldExpand(true);
        tabStrip.setTabBackground(com.garvato.liveapi.R.drawable.nav_white_bg);
        tabStrip.setUseFadeEffect(true);
        tabStrip.setFadeEnabled(true);
        tabStrip.setZoomMax(0.1f);
    }

    /**
     * Called only from getOwUserSuccess, so the adapter is created once the list data exists; it
     * needs the views found by initViews. An offscreen limit of 1 with two pages keeps both page
     * fragments alive.
     */
    private void setupViewPager() {
        pagerAdapter = new AuthorityPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(DEFAULT_PAGE_LIMIT);
        viewPager.setCurrentItem(currentTab, false);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    private class AuthorityPagerAdapter extends FixedFragmentStatePagerAdapter {

        public AuthorityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions other than 0 and 1 get an empty Fragment, but getCount returns 2, so only
         * those two are requested.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fr;
            switch (position) {
                case 0:
                    fr = AddUserFragment.newInstance();
                    break;
                case 1:
                    fr = AuthorityFragment.newInstance();
                    break;
                default:
                    fr = new Fragment();
            }
            return fr;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first list load; its result arrives as getOwUserSuccess or onGetOwUserError.
        AuthorityHelper.requestGetOwUserList();
    }

    private PagerSlidingTabStrip.TabPageListener pageChangeListener = new PagerSlidingTabStrip.TabPageListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int previous, int tab) {
            currentTab = tab;
            if (currentTab == 0) {
                if (cancelLayout.getVisibility() == View.VISIBLE) {
                    cancelLayout.setVisibility(View.INVISIBLE);
                    cancelLayoutHidden = true;
                } else {
                    cancelLayoutHidden = false;
                }
            }
            if (currentTab == 1) {
                if (cancelLayoutHidden) {
                    cancelLayout.setVisibility(View.VISIBLE);
                }
                IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                hiidoStatisticCore.sendEventStatistic(LoginUtil.getUid(), "51710", "0014");
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // Removes this fragment even after state has been saved; a failure here is only
            // logged, so the resets below still run.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Throwable th) {
            Log.e(TAG, "Empty Catch on onDismiss", th);
        }
        isShowing = false;
        addUserTabShown = true;
        PluginCenterCore core = ICoreManagerBase.getCore(PluginCenterCore.class);
        // Clearing the shared user map means the next opening starts from an empty list and
        // reloads it.
        core.clearOwUsers();
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onGetOwUserError(Object object) {
        // Swaps the loading view for the reload view, so the user can retry through the error
        // text.
        reloadLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        Toast.makeText(getActivity(), "获取权限列表失败", Toast.LENGTH_SHORT).show();
        Logger2.info("Authority", "onGetOwUserError");
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void getOwUserSuccess() {
        // Later successes skip this block because the pages refresh themselves from the shared
        // map.
        if (firstLoad) {
            firstLoad = false;
            setupViewPager();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onSetOwUsers(int code, String reason, long uid, long timeStamp, long cookie) {
        Logger2.info("Authority", "onSetOwUsers statusCode: %d  statusMsg: %s", code, reason);
        // Code 0 means the change succeeded, so the list is reloaded to show it; any other code
        // only shows a toast, and the reason is only logged.
        if (code == 0) {
            //如果操作成功 则重新请求一次获取权限管理列表
            AuthorityHelper.requestGetOwUserList();
        } else {
            Toast.makeText(getActivity(), "变更权限失败", Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onSetOwUsersError(Object object) {
        Logger2.info("Authority", "onSetOwUsersError");
        Toast.makeText(getActivity(), "添加权限失败", Toast.LENGTH_SHORT).show();
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestBasicUserInfo(List<Long> uids, List<UserInfo> infos, boolean bSuc, CoreError error, String reason) {
        for (int i = 0; i < uids.size(); i++) {
            PluginCenterCore core = ICoreManagerBase.getCore(PluginCenterCore.class);
            PluginInfo.AuthorityInfo authorityInfo = core.getOwUserMap().get(uids.get(i));
            if (authorityInfo != null) {
                authorityInfo.iconIndex = infos.get(i).iconIndex;
                authorityInfo.iconUrl = infos.get(i).iconUrl;
                authorityInfo.iconUrl100 = infos.get(i).iconUrl_100_100;

                if (TextUtils.isEmpty(authorityInfo.nick) && !TextUtils.isEmpty(infos.get(i).nickName)) {
                    authorityInfo.nick = infos.get(i).nickName;
                }

                if (authorityInfo.sex == -1) {       //如果性别为未知 则需要填充
                    if (infos.get(i).gender == Gender.Female) {      //女
                        authorityInfo.sex = 2;
                    } else {            //默认改成男
                        authorityInfo.sex = 1;
                    }
                }
            }
        }
        // Sent once after the loop, even when bSuc is false or uids is empty.
        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "refreshUI");
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void setViewPagerIndex(int index) {
        // The pager exists only after the first successful load, so events that arrive earlier are
        // ignored.
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void setCancelViewState(int state) {
        // state is a View visibility constant such as View.VISIBLE or View.INVISIBLE; it is
        // applied only when it differs from the current visibility.
        if (cancelLayout != null && cancelLayout.getVisibility() != state) {
            cancelLayout.setVisibility(state);
        }
    }

    //更改权限后刷新列表
    @CoreEvent(coreClientClass = IPluginCenterClient.class)
    public void onOwRightChange(long uid, long topSid, long subSid, boolean isOpen) {
        Logger2.info("Authority", "onOwRightChange");
        // Reloads the list so both pages reflect the changed permission.
        AuthorityHelper.requestGetOwUserList();
    }
}
