/*
 * Shows the anchor's goods screen: a back button, a shelf count with a link to the shelves page, a
 * search box, and a pager with two tabs for the storage list and the sell-history list. Search
 * input goes to the storage page fragment through the pager adapter, and the pager first switches
 * to the first tab. Business core events reach the @CoreEvent methods. Operation results may show
 * a mapped toast and reload the shelves, shelf results set the count, and a dialog-switch result
 * shows or hides a centered web view overlay. initViews must run after setContentView, because
 * every view lookup depends on the inflated layout.
 */
package com.yy.mobile.ui.business;

import android.os.Bundle;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.utils.DensityUtil2;
import com.yy.mobile.ui.widget.EasyClearEditText;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.ui.widget.pager.SelectedViewPager;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.business.BusinessCore2;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.BusinessSimpleGoodsInfo;
import com.garvato.core.business.IBusinessClient;
import com.garvato.core.live.gson.MenuInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

public class AnchorOprGoodsActivity extends LiveBaseActivity {

    private ImageView backButton;
    private TextView storeCountText;
    private RelativeLayout dialogLayout;
    private BaseLinkFragment webViewFragment;
    private EasyClearEditText searchInput;
    private TextView searchText;
    private TextView cancelText;
    private PagerSlidingTabStrip tabStrip;
    private SelectedViewPager viewPager;
    private GoodsPagerAdapter pagerAdapter;
    /**
     * Holds the tab descriptors in display order. The adapter gets this same list object, so the
     * ids set in initPager (1 for storage, 2 for sell history) are what both getItem and the page
     * listener switch on.
     */
    private ArrayList<MenuInfo> menuList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_opr_goods);
        // Search views and the tab strip are set up before the pager. This is because initPager
        // attaches the pager to tabStrip, and the search listeners use viewPager and pagerAdapter
        // once the user interacts.
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        storeCountText = (TextView) findViewById(R.id.txt_store_cnt);
        findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveNavigationUtils.toShelves(getActivityContext());
            }
        });

        dialogLayout = (RelativeLayout) findViewById(R.id.layout_dialog);
        // Tapping the dim area around the web view closes the overlay.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        initSearchViews();
        initTabStrip();
        initPager();
        // Requests the dialog switch state for the logged-in user. onReceiveDialogSwitch is the
        // event handler that acts on a dialog switch value.
        ICoreManagerBase.getCore(BusinessCore2.class).requestPopupDialogSwitch(LoginUtil.getUid());
    }

    /**
     * Hides the fragment instead of removing it, so showDialog can later show the same instance
     * without creating a new one. commitAllowingStateLoss lets the transaction run even after the
     * activity state has been saved.
     */
    private void hideDialog() {
        if (webViewFragment != null && !webViewFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction()
                                       .hide(webViewFragment)
                                       .commitAllowingStateLoss();
        }
        dialogLayout.setVisibility(View.GONE);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // trim() only strips characters up to U+0020, so the loops below also peel off
            // full-width (ideographic) spaces, re-trimming after each one. For example, an input
            // made only of ASCII and ideographic spaces ends up as "".
            String text = s.toString().trim();//去除首位空格
            try {
                while (text.startsWith("　")) {
                    text = text.substring(1, text.length()).trim();
                }
                while (text.endsWith("　")) {
                    text = text.substring(0, text.length() - 1).trim();
                }
            } catch (Exception e) {
                Logger.error("[dev-sample]", "数据越界异常: ", e);
            }
            // Non-empty text swaps the cancel label for the search label, and empty text shows
            // cancel again. This check only toggles the labels; doSearch still receives the raw,
            // untrimmed box content.
            if ((text != null) && (text.length() > 0)) {
                cancelText.setVisibility(View.GONE);
                searchText.setVisibility(View.VISIBLE);
                if (!Logger.isLogLevelAboveDebug()) Logger.debug(this, "[dev-sample] 输入框文本改变");
            } else {
                searchText.setVisibility(View.GONE);
                cancelText.setVisibility(View.VISIBLE);
            }
        }
    };

    private void initSearchViews() {
        //搜索相关控件
        cancelText = (TextView) findViewById(R.id.txt_cancel);
        searchText = (TextView) findViewById(R.id.txt_search);
        searchInput = (EasyClearEditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setSmartIconClickListener(EasyClearEditText.getDefaultSmartIconClickListener());
        // Drops focus at start-up so the focus listener does not hide the back button before the
        // user taps the box.
        searchInput.clearFocus();
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the first tab before searching, because only the storage fragment
                // receives the keyword.
                viewPager.setCurrentItem(0);
                doSearch(searchInput.getText().toString());
                CoreFactory.getCore(IHiidoStatisticCore.class).statisticCommon(LoginUtil.getUid(), "51707", "0016");
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the back button and clears the filter by searching with an empty
                // keyword. It does not clear the text in the box.
                searchInput.clearFocus();
                backButton.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                doSearch("");
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    viewPager.setCurrentItem(0);
                    doSearch(searchInput.getText().toString());
                    CoreFactory.getCore(IHiidoStatisticCore.class).statisticCommon(LoginUtil.getUid(), "51707", "0016");
                }
                // Returning false leaves the default editor-action handling in place after the
                // search runs.
                return false;
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus changes the views. Losing focus changes nothing, so the back
                // button comes back only through cancel.
                if (hasFocus) {
                    backButton.setVisibility(View.GONE);
                    cancelText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * If the storage fragment has not been created by getItem yet, the search is dropped and the
     * keyboard stays open.
     */
    private void doSearch(String keyword) {
        if (pagerAdapter.getStorageFragment() != null) {
            KeyboardUtil.hideKeyboard(this);
            pagerAdapter.getStorageFragment().setSearchKeyword(keyword);
        }
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.goods_tabstrip);
        tabStrip.setTypeface(null, 0);
        tabStrip.setShouldExpand(true);
        tabStrip.setZoomMax(0.15f);
        tabStrip.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.color_gray));
        tabStrip.setPressTextColor(getResources().getColor(com.garvato.liveapi.R.color.color_gray));
    }

    private void initPager() {
        // These ids are the keys used by getItem, onPageSelected and nothing else. The tab order
        // is the insertion order below.
        MenuInfo storageInfo = new MenuInfo();
        storageInfo.tabName = "仓库";
        storageInfo.id = 1;
        MenuInfo sellHistoryInfo = new MenuInfo();
        sellHistoryInfo.tabName = "售卖历史";
        sellHistoryInfo.id = 2;
        menuList.add(storageInfo);
        menuList.add(sellHistoryInfo);

        viewPager = (SelectedViewPager) findViewById(R.id.pager_goods);
        pagerAdapter = new GoodsPagerAdapter(getSupportFragmentManager(), menuList);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(tabPageListener);
        // A limit of 2 covers both pages, so the storage fragment stays alive while the
        // sell-history tab is shown. This is needed for doSearch to reach it.
        viewPager.setOffscreenPageLimit(2);
        // Posts to the tab strip's message queue so the current item is set again after the view
        // hierarchy has been laid out.
        tabStrip.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(viewPager.getCurrentItem());
            }
        });
    }

    private PagerSlidingTabStrip.TabPageListener tabPageListener = new PagerSlidingTabStrip.TabPageListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position, int index) {
            // Guards against an index past the list; ids other than 1 and 2 send no statistic.
            if (menuList != null && index < menuList.size()) {
                switch (menuList.get(index).id) {
                case 1:
                    CoreFactory.getCore(IHiidoStatisticCore.class).statisticCommon(LoginUtil.getUid(), "51707", "0002");
                    break;
                case 2:
                    CoreFactory.getCore(IHiidoStatisticCore.class).statisticCommon(LoginUtil.getUid(), "51707", "0003");
                    break;
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Caches one instance per tab id, so getStorageFragment returns the same object the pager
     * displays.
     */
    public static class GoodsPagerAdapter extends FixedFragmentStatePagerAdapter {

        private AnchorGoodsStorageFragment storageFragment;
        private AnchorGoodsSellHistoryFragment sellHistoryFragment;
        private ArrayList<MenuInfo> menuList = new ArrayList<>();

        public GoodsPagerAdapter(FragmentManager fm, ArrayList<MenuInfo> menuList) {
            super(fm);
            this.menuList = menuList;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem example: position 1 holds id 2, so it returns the cached sell-history
            // fragment. A position past the list, or an unknown id, falls back to the storage
            // fragment.
            if (menuList != null && menuList.size() > position) {
                MenuInfo info = menuList.get(position);
                switch (info.id) {
                case 1:
                    if (storageFragment == null) {
                        storageFragment = AnchorGoodsStorageFragment.newInstance();
                    }
                    return storageFragment;
                case 2:
                    if (sellHistoryFragment == null) {
                        sellHistoryFragment = AnchorGoodsSellHistoryFragment.newInstance();
                    }
                    return sellHistoryFragment;
                }
            }
            if (storageFragment == null) {
                storageFragment = AnchorGoodsStorageFragment.newInstance();
            }
            return storageFragment;
        }

        /**
         * @return the storageFragment
         */
        public AnchorGoodsStorageFragment getStorageFragment() {
            return storageFragment;
        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        public ArrayList<MenuInfo> getMenuList() {
            return this.menuList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuList.get(position).tabName;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the shelves each time the screen resumes, so the count is refreshed after
        // returning from the shelves page.
        ICoreManagerBase.getCore(BusinessCore2.class).requestShelves(LoginUtil.getUid(), 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private static final int ADD_RESULT_SUCCESS = 1;
    private static final int ADD_RESULT_MAX = 2;//仓库商品达到上限
    private static final int ADD_RESULT_LIMIT = 2;//商品上限
    /**
     * Maps operation result codes 0 to 7 to messages. The map is built when the class loads, so
     * the app context from AppConfig must already be available. A code outside these keys gives
     * null and no toast.
     */
    private static final SparseArray<String> errorMessages = new SparseArray<String>() {
        {
            append(0, AppConfig.getInstance().getAppContext().getString(R.string.business_goods_add_fail));
            append(ADD_RESULT_SUCCESS, AppConfig.getInstance().getAppContext().getString(R.string.business_goods_add_success));
            append(ADD_RESULT_MAX, AppConfig.getInstance().getAppContext().getString(R.string.business_goods_add_max));
            append(3, AppConfig.getInstance().getAppContext().getString(R.string.business_goods_add_repeat));
            append(4, AppConfig.getInstance().getAppContext().getString(R.string.business_goods_add_no_exist_anchor));
            append(5, AppConfig.getInstance().getAppContext().getString(R.string.business_goods_add_no_exist));
            append(6, AppConfig.getInstance().getAppContext().getString(R.string.business_goods_add_opr_illegal));
            append(7, AppConfig.getInstance().getAppContext().getString(R.string.business_goods_add_param_lost));
        }
    };

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveGoodsOpr(int result, List<BusinessSimpleGoodsInfo> list, long anchorUid, int oprType) {
        // Only operation type 1 reports failures. For example, result 3 looks up the "repeat"
        // message and shows it as a toast; a code with no message returns silently.
        if (oprType == 1 && result != ADD_RESULT_SUCCESS) {
            String errorMsg = errorMessages.get(result);
            if (StringUtil.isNullOrEmpty(errorMsg)) {
                return;
            }
            showToast(errorMsg);
        }
        // A success of any operation type reloads the shelves, which later updates the count
        // through onReceiveShelvesList.
        if (result == ADD_RESULT_SUCCESS) {
            ICoreManagerBase.getCore(BusinessCore2.class).requestShelves(LoginUtil.getUid(), 1);
        }
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveShelvesList(List<BusinessGoodsInfo> goodsInfoList, long total) {
        storeCountText.setText(total + "");
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void goToGoodsInfoPage(String goodsID) {
        // Works only once the dialog fragment exists. A null id becomes the text "null" through
        // String.valueOf and is passed as a quoted string.
        if (webViewFragment != null) {
            ((IWebViewFragmentInterface) webViewFragment).loadJavaScript("javascript:" + "openGoods(" + toJsStringLiteral(String.valueOf(goodsID)) + ")");
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                // toHexString of a char gives 1 to 4 digits, so "0000".substring(hex.length())
                // supplies exactly the missing leading zeros.
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
        }
        return sb.append('\'').toString();
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveDialogSwitch(int dialogSwitch, String url) {
        // Any value other than 1 hides the container, but leaves the fragment as it is.
        if (dialogSwitch == 1) {
            showDialog(url);
        } else {
            dialogLayout.setVisibility(View.GONE);
        }
    }

    private void showDialog(String url) {
        // On the first show, the code creates a 250dp square container with a fixed id, centered
        // in the overlay, and adds the fragment to it. Later shows only un-hide that fragment. If
        // creation gives null, nothing is shown, and the next switch tries again.
        if (webViewFragment == null) {
            webViewFragment = createWebViewFragment(url);
            if (webViewFragment == null) {
                return;
            }
            RelativeLayout layout = new RelativeLayout(getActivityContext());
            layout.setId(R.id.business_dialog_weblayout_tag);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil2.dip2px(getActivityContext(), 250.0f),
                                                                                DensityUtil2.dip2px(getActivityContext(), 250.0f));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            dialogLayout.addView(layout, params);
            getSupportFragmentManager().beginTransaction()
                                       .add(layout.getId(), webViewFragment, "tag_webview")
                                       .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                                       .show(webViewFragment)
                                       .commitAllowingStateLoss();
        }
        dialogLayout.setVisibility(View.VISIBLE);
    }

    private BaseLinkFragment createWebViewFragment(String url) {
        // Returns null when no WebViewFragmentApi is registered with CoreApiManager, which
        // showDialog treats as "cannot show".
        return CoreApiManager.getInstance().getApi(WebViewFragmentApi.class) != null ?
               CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewFragment(url, false, false) :
               null;
    }
}
