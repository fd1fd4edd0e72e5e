/*
 * Shows a paged goods list for the anchor's storage that can be searched, sorted and filtered by
 * category, on top of GoodsBaseFragment. setupView builds a row of sort options and a category
 * grid, then loads the first page. loadData passes the current keyword, sort field, sort order and
 * category id to BusinessCore2.requestStorageGoodsList, and the storage-list event hands the
 * results to onGoodsLoaded. These four fields are the shared query state: a sort click, a category
 * pick or setSearchKeyword changes one of them and then calls loadFirstPage. Categories are
 * requested at setup, or when the filter is opened while the core's cache is empty, and arrive
 * through onReceiveTypeList.
 */
package com.yy.mobile.ui.business;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.BusinessTypeInfo;
import com.garvato.core.business.IBusinessClient;
import com.garvato.core.business.BusinessCore2;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AnchorGoodsStorageFragment extends GoodsBaseFragment {

    // 排序类型
    private static final int SORT_VOLUME = 0;
    private static final int SORT_COMMISSION = 1;
    private static final int SORT_PRICE = 2;

    // 排序方式
    private static final String ORDER_ASC = "asc";
    private static final String ORDER_DESC = "desc";

    /**
     * Each option's id equals its index in this list. The click handler relies on this when it
     * looks up the field by view id. field is the value sent as the sort field, and title is the
     * label shown.
     */
    private static final ArrayList<SortOption> SORT_OPTIONS = new ArrayList<SortOption>() {{
        add(new SortOption(SORT_VOLUME, "销量", "volume"));
        add(new SortOption(SORT_COMMISSION, "预估佣金", "real_commission"));
        add(new SortOption(SORT_PRICE, "价格", "price"));
    }};

    private String keyword = "";
    private String sortField = "";
    private String sortOrder = "";
    /**
     * Starts at 0, which is the cid of the preselected 全部 grid item, so the first request and the
     * grid's default selection agree.
     */
    private long typeId;

    private LinearLayout orderLayout;
    /**
     * The currently highlighted sort label. It stays null until the first sort click, and null
     * tells the handler to skip un-highlighting and order toggling.
     */
    private TextView selectedOrderView;

    private ImageView arrowImage;
    private TextView filterText;
    private RelativeLayout typeLayout;
    private GridView typeGrid;
    private GoodsTypeAdapter typeAdapter;

    public static AnchorGoodsStorageFragment newInstance() {
        return new AnchorGoodsStorageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_storage, container, false);
        setupView(view);
        return view;
    }

    @Override
    protected void setupView(View view) {
        super.setupView(view);
        setupOrderViews(view);
        setupFilterViews(view);
        // Runs after both rows are built, so the first request uses the field values as they stand
        // before any user choice.
        loadFirstPage();
    }

    private void setupOrderViews(View view) {

        // Cleared because the option row is rebuilt here, so no earlier label counts as selected.
        selectedOrderView = null;

        orderLayout = (LinearLayout) view.findViewById(R.id.layout_order);
        for(SortOption sortOption: SORT_OPTIONS) {

            final SortOption option = sortOption;
            LinearLayout layout = new LinearLayout(getContext());
            // Weight 1 gives each of the three options an equal share of the row width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.gravity = Gravity.CENTER;
            layout.setLayoutParams(layoutParams);
            orderLayout.addView(layout);

            RelativeLayout subLayout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(subLayout, subLayoutParams);

            final int sortId = option.id;

            final TextView titleView = new TextView(getContext());
            titleView.setTextColor(getResources().getColor(R.color.font_color_7));
            titleView.setTextSize(12);
            titleView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView.setLayoutParams(params);
            titleView.setText(option.title);
            titleView.setId(sortId);
            titleView.setCompoundDrawablePadding(4);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.business_order_stand, 0);
            subLayout.addView(titleView);
            // The whole cell takes the click, not just the label.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sort state: a first click on any option, or a switch to another option,
                    // selects that field in descending order. Clicking the selected option again
                    // flips the order, so repeated clicks on volume give desc, asc, desc. A later
                    // click on price resets to price desc.
                    if (selectedOrderView != null) {
                        selectedOrderView.setTextColor(getResources().getColor(R.color.font_color_7));
                        if (selectedOrderView == titleView) {
                            if (ORDER_ASC.equals(sortOrder)) {
                                sortOrder = ORDER_DESC;
                                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.business_down, 0);
                            } else {
                                sortOrder = ORDER_ASC;
                                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.business_up, 0);
                            }
                        } else {
                            // Returns the previous option's icon to the neutral arrow before the
                            // new option gets the down arrow.
                            selectedOrderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.business_order_stand, 0);
                            sortOrder = ORDER_DESC;
                            // The view id doubles as the index into SORT_OPTIONS. For example, the
                            // commission label has id 1, which gives "real_commission". An
                            // out-of-range id falls back to the volume field.
                            sortField = titleView.getId() < SORT_OPTIONS.size() ? SORT_OPTIONS.get(titleView.getId()).field : SORT_OPTIONS.get(SORT_VOLUME).field;
                            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.business_down, 0);
                        }
                    } else {
                        sortOrder = ORDER_DESC;
                        sortField = titleView.getId() < SORT_OPTIONS.size() ? SORT_OPTIONS.get(titleView.getId()).field : SORT_OPTIONS.get(SORT_VOLUME).field;
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.business_down, 0);
                    }
                    // sortField and sortOrder are already updated, so this reload carries the new
                    // sort. The label is highlighted afterwards.
                    loadFirstPage();
                    selectedOrderView = titleView;
                    selectedOrderView.setTextColor(getResources().getColor(R.color.common_color_25));

                    // Reports which option was clicked to the statistics core, chosen by the
                    // option's id.
                    switch (sortId) {
                        case SORT_VOLUME:
                            CoreFactory.getCore(IHiidoStatisticCore.class).statisContent(LoginUtil.getUid(), "51707", "0004");
                            break;
                        case SORT_COMMISSION:
                            CoreFactory.getCore(IHiidoStatisticCore.class).statisContent(LoginUtil.getUid(), "51707", "0005");
                            break;
                        case SORT_PRICE:
                            CoreFactory.getCore(IHiidoStatisticCore.class).statisContent(LoginUtil.getUid(), "51707", "0006");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void setupFilterViews(View view) {
        arrowImage = (ImageView)view.findViewById(R.id.img_arrow);
        filterText = (TextView)view.findViewById(R.id.txt_filter);
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the core's cached categories when there are any. An empty cache triggers a
                // new request, which is answered through onReceiveTypeList. A filled cache only
                // repopulates the grid if the grid is still empty. The panel is shown in both
                // cases.
                BusinessCore2 core = ICoreManagerBase.getCore(BusinessCore2.class);

                if(core.getTypeList().isEmpty()) {
                    core.requestTypeList();
                } else if(typeAdapter.getCount() == 0) {
                    populateTypeList(core.getTypeList());
                }

                typeLayout.setVisibility(View.VISIBLE);
                arrowImage.setVisibility(View.VISIBLE);
                CoreFactory.getCore(IHiidoStatisticCore.class).statisContent(LoginUtil.getUid(), "51707", "0007");
            }
        });

        typeLayout = (RelativeLayout)view.findViewById(R.id.layout_type);
        View stand = view.findViewById(R.id.view_type_stand);
        // Tapping view_type_stand hides the category panel and its arrow again.
        stand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeLayout.setVisibility(View.GONE);
                arrowImage.setVisibility(View.GONE);
            }
        });
        typeGrid = (GridView)view.findViewById(R.id.grid_goods_type);
        typeAdapter = new GoodsTypeAdapter(view.getContext());
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<GoodsTypeAdapter.GoodsTypeItem> items = typeAdapter.getItems();
                int count = items.size();
                // Ignores a click position beyond the current item list.
                if(count > position) {
                    typeId = items.get(position).getCid();
                    // Single selection: only the clicked item is marked and every other item,
                    // including 全部 at position 0, is cleared.
                    for(int i = 0; i < count; i++) {
                        items.get(i).setSelected(i == position);
                    }
                    typeAdapter.notifyDataSetChanged();
                    loadFirstPage();
                    try {
                        Property property = new Property();
                        // The category name is URL-encoded as UTF-8 for the statistics property. A
                        // failure there is only logged, after the reload has already been started.
                        property.putString("key1", URLEncoder.encode(items.get(position).getName(), "UTF-8"));
                        CoreFactory.getCore(IHiidoStatisticCore.class).statisContent(LoginUtil.getUid(), "51707", "0008", property);
                    } catch (UnsupportedEncodingException e) {
                        Logger.error(this, e);
                    }
                }
            }
        });

        // The request is made only after typeAdapter exists, because onReceiveTypeList writes into
        // it.
        BusinessCore2 core = ICoreManagerBase.getCore(BusinessCore2.class);
        if(core != null) {
            core.requestTypeList();
        }
    }

    public void setSearchKeyword(String keyword) {
        // Acts only when checkNetToast returns true. A null keyword is ignored and the previous
        // search stays in place.
        if (checkNetToast()) {
            if (null != keyword) {
                keyword = keyword.trim();
                try {
                    while (keyword.startsWith("　")) {
                        keyword = keyword.substring(1, keyword.length()).trim();
                    }
                    while (keyword.endsWith("　")) {
                        keyword = keyword.substring(0, keyword.length() - 1).trim();
                    }
                } catch (Exception e) {
                    Logger.error(this, e);
                }
                // A keyword made only of spaces ends as an empty string, which still replaces the
                // old keyword and triggers a reload.
                this.keyword = keyword;
                loadFirstPage();
            }
        }
    }

    @Override
    protected void loadData(long uid, int page, int pageSize) {
        // The four query fields are read when the request is made, so each page request carries
        // whatever keyword, sort and category are current.
        ICoreManagerBase.getCore(BusinessCore2.class)
                .requestStorageGoodsList(uid, page, pageSize, keyword, sortField, sortOrder, typeId);
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveTypeList(List<BusinessTypeInfo> list) {
        populateTypeList(list);
    }

    /**
     * Puts a fixed 全部 entry (cid 0, selected) first, then one unselected entry per received
     * category in list order. Replacing the items shows 全部 as selected, but typeId is not changed
     * here.
     */
    private void populateTypeList(List<BusinessTypeInfo> list) {

        List<GoodsTypeAdapter.GoodsTypeItem> items = new ArrayList<>();
        items.add(new GoodsTypeAdapter.GoodsTypeItem("全部", 0, true));

        for(BusinessTypeInfo info: list) {
            items.add(new GoodsTypeAdapter.GoodsTypeItem(info.name, info.cid, false));
        }
        typeAdapter.setItems(items);
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveStorageList(List<BusinessGoodsInfo> list, long uid) {
        super.onGoodsLoaded(list, uid);
    }

    /**
     * Links a sort label to its view id and to the field name sent with the request.
     */
    private static class SortOption {
        public int id;
        public String title;
        public String field;

        public SortOption(int id, String title, String field) {
            this.id = id;
            this.title = title;
            this.field = field;
        }
    }
}
