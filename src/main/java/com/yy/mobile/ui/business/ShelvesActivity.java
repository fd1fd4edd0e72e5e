/*
 * Shows the logged-in user's shelf of goods, letting them open items or, in edit mode, select and
 * remove them. initViews asks the business core for the shelf and prepares the selection state.
 * The first non-empty onReceiveShelvesList reply wraps each goods item in a ShelfGoodsItem and
 * installs a ShelfAdapter with a click handler whose effect depends on the mode. The title bar's
 * right text switches between normal and edit mode and shows or hides the bottom buttons.
 * Select-all and item taps fill selectedPositions, delete sends those items to the core, and
 * onReceiveGoodsOpr removes the selected rows when the reply arrives.
 */
package com.yy.mobile.ui.business;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.business.shelves.ShelfAdapter;
import com.yy.mobile.ui.business.shelves.ShelfGoodsItem;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.business.BusinessCore2;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.BusinessSimpleGoodsInfo;
import com.garvato.core.business.IBusinessClient;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShelvesActivity extends LiveBaseActivity implements View.OnClickListener {

    private SimpleTitleBar titleBar;

    /**
     * The mode decides whether a row tap opens the item or toggles its selection, and whether the
     * bottom buttons are visible.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_EDIT = 1;
    private int mode = MODE_NORMAL;

    private LinearLayout buttonContainer;
    private ListView listView;
    private ShelfAdapter adapter;
    /**
     * This list is handed to the adapter, and the keys of selectedPositions index into it.
     */
    private List<ShelfGoodsItem> goodsItems;
    private Button selectAllButton;
    private Button deleteButton;
    /**
     * Maps list positions to true. Only the keys matter: a present key means the row is checked.
     * Keys follow insertion order rather than position order, which is why removal sorts them
     * first.
     */
    private LinkedHashMap<Integer, Boolean> selectedPositions;
    /**
     * Lets only the first non-empty shelf reply build the adapter and click handler.
     */
    private boolean firstLoad = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelves_olbusiness);
        initViews();
        initTitleBar();
        // Once the views are set up, reports an opening event to the statistics core.
        IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
        hiidoStatisticCore.reportEvent(LoginUtil.getUid(), "51707", "0009");
    }

    private void initViews() {
        // All of this runs only for a logged-in user. Otherwise the views and collections assigned
        // here stay null.
        if(LoginUtil.isLogined()) {
            if(ICoreManagerBase.getCore(BusinessCore2.class)!=null) {
                ICoreManagerBase.getCore(BusinessCore2.class).requestShelves(LoginUtil.getUid(), 1);
            }
            buttonContainer = (LinearLayout) findViewById(R.id.btn_contaier_rl);
            listView = (ListView) findViewById(R.id.shops_list);
            selectAllButton = (Button) findViewById(R.id.btn_all_selected);
            deleteButton = (Button) findViewById(R.id.btn_del_selected);
            deleteButton.setOnClickListener(this);
            selectAllButton.setOnClickListener(this);
            goodsItems = new ArrayList<ShelfGoodsItem>();
            selectedPositions = new LinkedHashMap<Integer, Boolean>();
        }
    }

    private void initTitleBar() {
        this.titleBar = (SimpleTitleBar) findViewById(R.id.title_bar_shelves);
        titleBar.setTitlte("货架");
        titleBar.setLeftButton(com.garvato.liveapi.R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayout(com.garvato.liveapi.R.layout.layout_titlebar_right_text);
        ((TextView)titleBar.getRightView()).setText("编辑");
        titleBar.getRightView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap flips the mode. Entering edit mode also reports an event, switches the
                // label and shows the buttons, and leaving it reverses the label and hides them.
                if (mode == MODE_NORMAL) {
                    IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                    hiidoStatisticCore.reportEvent(LoginUtil.getUid(), "51707", "0010");
                    ((TextView)titleBar.getRightView()).setText("完成");
                    mode = MODE_EDIT;
                    if (buttonContainer != null) {
                        buttonContainer.setVisibility(View.VISIBLE);
                    }
                } else if (mode == MODE_EDIT) {
                    ((TextView)titleBar.getRightView()).setText("编辑");
                    mode = MODE_NORMAL;
                    if (buttonContainer != null) {
                        buttonContainer.setVisibility(View.GONE);
                    }
                }
                // The adapter is null until the first shelf reply, so earlier taps only change the
                // label and buttons.
                if (adapter != null) {
                    boolean checkMode = (mode == MODE_EDIT);
                    adapter.setCheckMode(checkMode);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(goodsItems!=null) {
            goodsItems.clear();
        }
    }

    @Override
    public void onClick(final View view) {
        if (view == selectAllButton) {
            // Acts only when not every row is already selected. It clears the map and refills keys
            // 0 to n-1 in order. Example: with 3 items and position 1 selected, the map is cleared
            // and 0, 1, 2 are added, and the delete label shows 3.
            if (selectedPositions.size() != goodsItems.size()) {
                if (selectedPositions.size() > 0) {
                    selectedPositions.clear();
                }
                for (int i=0; i < goodsItems.size(); i++) {
                    goodsItems.get(i).checked = true;
                    selectedPositions.put(i, true);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                StringBuffer stringBuffer=new StringBuffer().append(String.format("删除(%d)",goodsItems.size()));
                deleteButton.setText(stringBuffer.toString());
            }

        } else if (view == deleteButton) {

            // Builds an id and mall-type pair for each selected position in map order, skipping
            // entries without goods, and sends the list with op code 0. An empty selection still
            // sends an empty list.
            final List<BusinessSimpleGoodsInfo> shelvesList = new ArrayList<BusinessSimpleGoodsInfo>();
            for (Integer key : selectedPositions.keySet()) {
                int index = key;
                ShelfGoodsItem shopItem = goodsItems.get(index);
                if (shopItem != null && shopItem.goods != null) {
                    BusinessSimpleGoodsInfo simpleInfo = new BusinessSimpleGoodsInfo();
                    simpleInfo.itemId = shopItem.goods.itemId;
                    simpleInfo.mallType = shopItem.goods.mallType;
                    shelvesList.add(simpleInfo);
                }
            }
            ICoreManagerBase.getCore(BusinessCore2.class).requestNewGoodsOperation(LoginUtil.getUid(), shelvesList, 0);

        }
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void sortEntries(List<Map.Entry<Integer, Boolean>> positionsList) {
        if (positionsList != null && positionsList.size() > 1) {
            Collections.sort(positionsList, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return compareEntries((Map.Entry<Integer, Boolean>) arg0, (Map.Entry<Integer, Boolean>) arg1);
                }
                public int compareEntries(Map.Entry<Integer, Boolean> entry1, Map.Entry<Integer, Boolean> entry2) {
                    return entry1.getKey() - entry2.getKey();
                }
            });
        }
    }
    @CoreEvent(coreClass = IBusinessClient.class)
    public void onReceiveShelvesList(final List<BusinessGoodsInfo> goodsInfos,final long total) {
        if(!Logger.isDebug()) {
            Logger.debug(this,"wwd onReceiveShelvesList(List<BusinessGoodsInfo> list, long total)");
        }
        // Any other reply, whether empty or arriving after the first load, shows the empty-list
        // tip.
        if(goodsInfos.size()>0 && firstLoad) {
            firstLoad =false;
            ShelfGoodsItem goodsItem;
            for (BusinessGoodsInfo goodsInfo : goodsInfos) {
                goodsItem = new ShelfGoodsItem();
                goodsItem.goods = goodsInfo;
                goodsItems.add(goodsItem);
            }
            adapter = new ShelfAdapter(this, goodsItems);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // In normal mode a tap opens the item's link. In edit mode it toggles the
                    // position in the map and the item's checked flag, then updates the count on
                    // the delete label.
                    if (mode == MODE_NORMAL) {
                        ShelfGoodsItem goodsItem = goodsItems.get(position);
                        if(goodsItem!=null) {
                            NavigationUtilApi navigationUtilApi = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
                            navigationUtilApi.toJSSupportedWebView(ShelvesActivity.this,goodsItem.goods.pidLink);

                        }
                    } else {
                        if (selectedPositions.containsKey(position)) {
                            selectedPositions.remove(position);
                            goodsItems.get(position).checked = false;
                        } else {
                            selectedPositions.put(position, true);
                            goodsItems.get(position).checked = true;
                        }

                        StringBuffer stringBuffer=new StringBuffer().append(String.format("删除(%d)",selectedPositions.size()));
                        deleteButton.setText(stringBuffer.toString());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }else{
            findViewById(R.id.list_empty_tip).setVisibility(View.VISIBLE);
        }

    }

    @CoreEvent(coreClass = IBusinessClient.class)
    public void onReceiveGoodsOpr(int opType,List<BusinessSimpleGoodsInfo> successDelItems,long num,int ret) {
        // Op type 1 removes every currently selected position. The removal works from
        // selectedPositions rather than from the returned items. Any other op type shows a failure
        // toast.
        if(opType==1) {
            if (selectedPositions.size() > 0 && adapter != null) {
                List<Map.Entry<Integer, Boolean>> positionsList = new ArrayList<Map.Entry<Integer, Boolean>>(selectedPositions.entrySet());
                sortEntries(positionsList);
                // Example: selections made at 4 and then 1 sort to [1, 4]. Index 1 is removed with
                // offset 0, then 4 - 1 = 3 is removed, which was index 4 before the first removal.
                int offset = 0;
                // positions are sorted ascending, so each removal shifts the later ones down by one
                for (Map.Entry<Integer, Boolean> item : positionsList) {
                    int position = item.getKey() - offset;
                    ShelfGoodsItem shelfGoodsItem = goodsItems.get(position);

                    // Removes by element rather than by index. The offset arithmetic above has
                    // already found the right element.
                    goodsItems.remove(shelfGoodsItem);
                    offset++;
                }
                if(!Logger.isDebug()) {
                    Logger.debug(this, "wwd mDatas size = " + goodsItems.size());
                }
                // Hands the same list back to the adapter and refreshes it. It then clears the
                // selection and resets the delete label to a count of zero.
                adapter.setItems(goodsItems);
                adapter.notifyDataSetChanged();
                positionsList.clear();
                selectedPositions.clear();
                StringBuffer stringBuffer=new StringBuffer().append(String.format("删除(0)"));
                deleteButton.setText(stringBuffer.toString());
            }
        }else{
            Toast.makeText(this,"删除失败",Toast.LENGTH_SHORT).show();
        }
    }
}
