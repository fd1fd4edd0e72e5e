/*
 * Shows a user's profile as a row of tabs above one content area, with the user's uid taken from
 * the arguments. The personal tab always shows PersonalPageComponent under the fixed tag
 * "Personal_Page_Fragment". Other modules add tabs through the addFragmentContent core event, each
 * wrapped in a FragmentData that swaps its fragment into layout_radio_fragment through
 * fragmentSwitcher. currentTag records which child fragment is showing; it decides which fragment
 * is hidden on the next switch and whether the personal tab is highlighted. priorityInsert chooses
 * whether the personal tab stays first or moves after the inserted tabs.
 */
package com.yy.mobile.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.profile.uicore.ISetArguments;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

public class PersonalPageTabComponent extends Component {
    public static final String EXTRA_UID = "extra_uid";
    public static final String FRAGMENT_TAG = "Personal_Page_Tab_Fragment";
    public static final int DEFAULT_INDEX = 0;

    /**
     * Inflated once and then reused, so later onCreateView calls return the same tab row instead
     * of rebuilding it.
     */
    private View rootView = null;
    private View placeholderView = null;
    private TextView personalTabText = null;
    private ViewGroup tabContainer = null;
    private TextView redDotView = null;
    private boolean firstLoad = true;
    /**
     * Empty until updateTabStyle first records a tag; switches look up the fragment to hide by
     * this value.
     */
    private String currentTag = "";
    private long uid = 0;
    private IProfileBasicCore profileCore = null ;

    private List<FragmentData> fragmentDataList = new ArrayList<>();

    /**
     * Inserted tab views keyed by their id. SparseArray iterates in ascending key order, so tabs
     * appear in id order rather than insertion order, and a repeated id replaces the earlier view.
     */
    private SparseArray<View> viewTabs = new SparseArray<>();
    private boolean priorityInsert = false;
    /**
     * Handed to PersonalPageComponent only when that fragment is first created, so it must be set
     * before onCreateView.
     */
    private View.OnClickListener externalClickListener = null;

    public void setClickListener(View.OnClickListener clickListener){
        externalClickListener = clickListener;
    }

    public interface FragmentSwitcher {
        void replaceFragment(Fragment fragment, String tag);
    }

    /**
     * The uid travels in the arguments Bundle so it survives fragment recreation.
     */
    public static PersonalPageTabComponent newInstance(long uid) {
        PersonalPageTabComponent fragment = new PersonalPageTabComponent();
        Bundle b = new Bundle();
        b.putLong(EXTRA_UID, uid);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence, and saved state is read only when there are none; uid stays 0
        // if neither holds it.
        if (getArguments() != null) {
            uid = getArguments().getLong(EXTRA_UID, uid);
        } else if (savedInstanceState != null) {
            uid = savedInstanceState.getLong(EXTRA_UID, uid);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_UID, uid);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFirstLoad(false);
        ICoreManagerBase.notifyClients(IProfileBasicClient.class, "onPersonalCreateViewSuccessedNotify");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read from the core on every resume, which overrides any value set earlier by the
        // priorityToInsertFragmentContent event.
        profileCore = ICoreManagerBase.getCore(IProfileBasicCore.class);
        if (profileCore!=null){
            priorityInsert = profileCore.isPriorityToInsertFragmentContent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The personal tab and the personal page are set up only on the first call, while rootView
        // is still null.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal_page_tab, container, false);
            tabContainer = (ViewGroup) rootView.findViewById(R.id.personal_tab);
            addTabView(DEFAULT_INDEX);
            showPersonalPage();
        }
        return rootView;
    }

    /**
     * Reuses an existing personal page found by tag. When priorityInsert is set, currentTag and
     * the tab highlight are left unchanged, so an inserted tab can claim them.
     */
    public void showPersonalPage() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("Personal_Page_Fragment");
        if (fragment == null) {
            fragment = PersonalPageComponent.newInstance(uid);
            ((PersonalPageComponent)fragment).setExternalClickListener(externalClickListener);
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_radio_fragment, fragment, "Personal_Page_Fragment");
        fragmentTransaction.commitAllowingStateLoss();
        if (!priorityInsert) {
            updateTabStyle("Personal_Page_Fragment");
        }
    }

    /**
     * Unlike showPersonalPage, this first hides the fragment under currentTag and always records
     * the personal tag as current.
     */
    public void switchToPersonalPage() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("Personal_Page_Fragment");
        if (fragment == null) {
            fragment = PersonalPageComponent.newInstance(uid);
            ((PersonalPageComponent)fragment).setExternalClickListener(externalClickListener);
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment currentFragment = getChildFragmentManager().findFragmentByTag(currentTag);
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.replace(R.id.layout_radio_fragment, fragment, "Personal_Page_Fragment");
        fragmentTransaction.commitAllowingStateLoss();
        updateTabStyle("Personal_Page_Fragment");
    }

    /**
     * A null or empty tag is ignored and the previous currentTag kept. Only the personal tab's
     * text and icon are restyled; inserted tab views are never touched here.
     */
    private void updateTabStyle(String tag) {
        if (StringUtil.isNullOrEmpty(tag)) {
            return;
        }
        currentTag = tag;
        if (personalTabText!=null) {
            if (currentTag.equals("Personal_Page_Fragment")) {
                personalTabText.setTextColor(getResources().getColor(R.color.common_color_1));
                personalTabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.personal_tab_iocn_pressed, 0, 0);
            } else {
                personalTabText.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.tab_text_color));
                personalTabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.personal_tab_iocn_normal, 0, 0);
            }
        }
    }

    /**
     * Each item gets zero width and weight 1, so all tabs share the row equally. An index beyond
     * the child count makes addView throw, so callers pass 0 or the current count. personalTabText
     * is looked up through the whole container, while redDotView comes from the new item only.
     */
    public void addTabView(int index) {
        if (tabContainer!=null){
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.f);
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_personal_tab_view, null);
            item.setLayoutParams(lp);
            tabContainer.addView(item, index);
            personalTabText = (TextView)tabContainer.findViewById(R.id.personal_tab_layout);
            personalTabText.setOnClickListener(tabClickListener);
            redDotView = (TextView)item.findViewById(R.id.personal_tab_red_dot);
            // Only the item at index 0 is styled for the current tab (personal when none yet),
            // and only when inserted tabs don't take priority.
            if (index == DEFAULT_INDEX&&!priorityInsert) {
                updateTabStyle(StringUtil.isNullOrEmpty(currentTag) ? "Personal_Page_Fragment" : currentTag);
            }
            // A count above 0 shows the red dot. Without PrivateChatCore the dot keeps the
            // visibility it was inflated with.
            if (ICoreManagerBase.getCore(PrivateChatCore.class)!=null){
                // The red dot shows only when getMessageCount returns a value above 0. Without
                // PrivateChatCore its visibility is left as inflated.
                if(ICoreManagerBase.getCore(PrivateChatCore.class).getMessageCount(uid)>0){
                    redDotView.setVisibility(View.VISIBLE);
                }else{
                    redDotView.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Rebuilds the row from scratch: the personal tab at position 0, then every stored tab view in
     * ascending id order. For example, adding ids 2 and then 1 yields personal, id 1, id 2.
     */
    public void resetTabViews(View view,int index) {
        if (view!=null&&tabContainer!=null){
            tabContainer.removeAllViews();

            addTabView(DEFAULT_INDEX);
            viewTabs.put(index,view);
            int len = viewTabs.size();
            for (int idx=0;idx<len;idx++){
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.f);
                view.setLayoutParams(lp);
                // A view can have only one parent, so each stored view is detached from any
                // previous parent before it is added again; otherwise addView would throw.
                if (viewTabs.valueAt(idx)!=null&&viewTabs.valueAt(idx).getParent()!=null){
                    ViewGroup parent = (ViewGroup) viewTabs.valueAt(idx).getParent();
                    parent.removeView(viewTabs.valueAt(idx));
                }
                tabContainer.addView(viewTabs.valueAt(idx));
            }

            // Every FragmentData marked defaultSelected is clicked in list order, so when several
            // are marked, the last one ends up shown.
            if (fragmentDataList != null && fragmentDataList.size() >= 1) {
                for (FragmentData item : fragmentDataList) {
                    if (item.defaultSelected&&item.tabView!=null) {
                        item.onTabClicked(item.tabView);
                    }
                }
            }
        }
    }

    /**
     * Same rebuild as resetTabViews, except the personal tab is added last. For example, with two
     * stored tabs the child count is 2 after the loop, so the personal tab goes in at index 2.
     */
    public void resetTabViewsAtEnd(View view,int index) {
        if (view!=null&&tabContainer!=null){
            tabContainer.removeAllViews();
            viewTabs.put(index,view);

            int len = viewTabs.size();
            for (int idx=0;idx<len;idx++){
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.f);
                view.setLayoutParams(lp);
                if (viewTabs.valueAt(idx)!=null&&viewTabs.valueAt(idx).getParent()!=null){
                    ViewGroup parent = (ViewGroup) viewTabs.valueAt(idx).getParent();
                    parent.removeView(viewTabs.valueAt(idx));
                }
                tabContainer.addView(viewTabs.valueAt(idx));
            }

            if (fragmentDataList != null && fragmentDataList.size() >= 1) {
                for (FragmentData item : fragmentDataList) {
                    if (item.defaultSelected&&item.tabView!=null) {
                        item.onTabClicked(item.tabView);
                    }
                }
            }
            // the personal tab goes after all inserted tabs
            int defaultInsertIndex = tabContainer.getChildCount();
            defaultInsertIndex = defaultInsertIndex<-1?-1:defaultInsertIndex;

            addTabView(defaultInsertIndex);
        }
    }

    /**
     * Attached to the personal tab text. It switches only when another tab is current, but the
     * statistic event is sent on every click.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!currentTag.equals("Personal_Page_Fragment")) {
                switchToPersonalPage();
                ICoreManagerBase.notifyClients(IProfileBasicClient.class, "onClickViewTabNotify",v);
            }
            IHiidoStatisticCore statisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
            statisticCore.sendEventStatistic(LoginUtil.getUid(), "51005", "0004");

        }
    };


    /**
     * Forwards the view to the external listener after 500 ms, which in the popup dialog dismisses
     * it. With no listener set, nothing happens.
     */
    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void hidePersonalPageComponent(final View v) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (externalClickListener!=null){
                    externalClickListener.onClick(v);
                }
            }
        },500);
    }


    /**
     * Applies to later addFragmentContent calls and personal-page styling until the next onResume
     * reads the core value again.
     */
    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void priorityToInsertFragmentContent(boolean priority) {
        priorityInsert = priority;
    }

    /**
     * Ignores a null class or view, and ignores a class already registered, compared by identity;
     * both cases are only logged. The id serves both as the key in viewTabs and as the suffix of
     * the fragment's tag.
     */
    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void addFragmentContent(int id, Class<? extends Fragment> fragmentClazz, ISetArguments argumentSetter, View viewTab,boolean defaultSelected) {
        if (fragmentClazz!=null&&viewTab!=null){
            FragmentData data = null;
            for (FragmentData item : fragmentDataList) {
                if (item!=null&&item.fragmentClass==fragmentClazz){
                    Logger2.info(this, "IProfileBasicImpl addFragmentContent fragmentClazz = "+fragmentClazz+", viewTab = "+viewTab
                            + " are existed！", new Object[0]);
                    return;
                }
            }
            data = new FragmentData(fragmentClazz, argumentSetter, viewTab);
            if (data!=null){
                fragmentDataList.add(data);
                data.setSwitcher(fragmentSwitcher);
                data.appendIndexToTag(id);
                data.setDefaultSelected(defaultSelected);
                if (priorityInsert){
                    resetTabViewsAtEnd(viewTab,id);
                }else
                resetTabViews(viewTab,id);
            }
        }else {
            Logger2.info(this, "IProfileBasicImpl addFragmentContent fragmentClazz = "+fragmentClazz+", viewTab = "+viewTab
             , new Object[0]);
        }
    }

    /**
     * Hides the fragment under currentTag, replaces the content with the new one, then records the
     * new tag so the next switch hides it. commitAllowingStateLoss keeps a commit made after state
     * is saved from throwing, but that change may be lost on restore.
     */
    public FragmentSwitcher fragmentSwitcher = new FragmentSwitcher() {
        @Override
        public void replaceFragment(Fragment fragment, String tag) {
            if (StringUtil.isNullOrEmpty(tag)) {
                return;
            }

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            Fragment currentFragment = getChildFragmentManager().findFragmentByTag(currentTag);
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            fragmentTransaction.replace(R.id.layout_radio_fragment, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
            updateTabStyle(tag);
        }
    };

}
