/*
 * Bottom popup dialog that lists shop goods for the current channel and lets the user toggle the
 * recommendation of each available item. onCreateView fills goodsList from BusinessCore2's cached
 * map, or requests the shelves and waits for onReceiveShelvesList. Either path ends in
 * refreshList, which builds the adapter and attaches it to a vertical list or, in landscape, to a
 * horizontal list added to the root view. Row taps go through itemClickListener to
 * requestSubscribeGoods. onReceiveAnchorSubscribeResult then closes the dialog, updates the item's
 * flag and shows a toast.
 */
package com.yy.mobile.ui.onlinebusiness;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.onlinebusiness.adapter.GoodsListAdapter;
import com.yy.mobile.ui.widget.horizontallist.HListView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.business.BusinessCore2;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.IBusinessClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopsComponent extends BasePopupComponent {

    /**
     * Static flag shared by all instances; onDestroy resets it to false.
     */
    public static boolean isShowing = false;

    private GoodsListAdapter adapter;
    private List<BusinessGoodsInfo> goodsList;
    private ListView shopsList;
    private HListView horizontalList;
    private IChannelLinkCore channelLinkCore;

    private View rootView;
    private boolean isLandscape = false;

    public ShopsComponent() {

    }

    public static ShopsComponent newInstance() {
        ShopsComponent component = new ShopsComponent();
        // Orientation travels in the arguments so that onCreate can read it after the framework
        // recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLandspace", false);
        component.setArguments(bundle);
        return component;
    }

    public static ShopsComponent newLandscapeInstance() {
        ShopsComponent component = new ShopsComponent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLandspace", true);
        component.setArguments(bundle);
        return component;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state takes priority over the arguments, so the value stored in
        // onSaveInstanceState is restored after recreation.
        if (savedInstanceState != null) {
            isLandscape = savedInstanceState.getBoolean("isLandspace");
        } else {
            isLandscape = getArguments().getBoolean("isLandspace");
        }
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isLandspace", isLandscape);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.slide_dialog_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape sizes the window to its content; portrait uses a fixed 324dp height converted
        // to pixels.
        if (isLandscape) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dipToPx(324f, AppConfig.getInstance().getContext()));
        }
        // Removes dimming so the content behind the bottom sheet stays fully visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflation fails, the component shows no view and skips loading goods.
        try {
            rootView = inflater.inflate(R.layout.dialog_liveroom_shops, container);
        } catch (Throwable e) {
            Logger2.warn(this, e.getMessage());
            return null;
        }
        goodsList = new ArrayList<>();
        if (ICoreManagerBase.getCore(BusinessCore2.class) != null) {
            // Cached goods are shown at once; with none cached, the shelves are requested and the
            // list is built later in onReceiveShelvesList.
            if (ICoreManagerBase.getCore(BusinessCore2.class).getGoodsCount() > 0) {
                HashMap<String, BusinessGoodsInfo> goodsMap = ICoreManagerBase.getCore(BusinessCore2.class).getGoodsMap();
                // Row order follows HashMap iteration, so it is not stable.
                for (String key : goodsMap.keySet()) {
                    goodsList.add(goodsMap.get(key));
                }
                refreshList();
            } else {
                ICoreManagerBase.getCore(BusinessCore2.class).requestShelves(LoginUtil.getUid(), 2);
            }
        }
        // Looked up here so the click handler can read the current channel; a null core makes taps
        // do nothing.
        channelLinkCore = ICoreManagerBase.getCore(IChannelLinkCore.class);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the anonymous listener, which holds a reference to this component.
        if (itemClickListener != null) {
            itemClickListener = null;
        }
        isShowing = false;
    }

    private void refreshList() {
        // A new adapter is built on each call, so it always wraps the current goodsList reference.
        adapter = new GoodsListAdapter(getContext(), goodsList, isLandscape);
        adapter.setListener(itemClickListener);
        shopsList = (ListView) rootView.findViewById(R.id.shops_list);

        // Landscape hides the XML list and adds a horizontal list, 126dp high, to the root view
        // cast to ViewGroup.
        if (isLandscape) {
            shopsList.setVisibility(View.GONE);
            horizontalList = new HListView(getContext());
            horizontalList.setOverScrollMode(HListView.OVER_SCROLL_NEVER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = (int) DensityUtil.dipToPx(126f, AppConfig.getInstance().getContext());
            ((ViewGroup) rootView).addView(horizontalList, params);
            horizontalList.setAdapter(adapter);
        } else {
            shopsList.setAdapter(adapter);
        }
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (goodsList != null) {
                // The statistic event is sent for every tap on a non-null list, before the status
                // check.
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51707", "0012");
                BusinessGoodsInfo goodsInfo = goodsList.get(position);
                // Only items with status 1 can be toggled; any other status ends the click after
                // the statistic is sent.
                if (goodsInfo.status != 1) {
                    return;
                }
                if (channelLinkCore == null || (ICoreManagerBase.getCore(BusinessCore2.class) == null)) {
                    return;
                }
                ChannelInfo channelInfo = channelLinkCore.getCurrentChannelInfo();
                // The last argument is 0 for an item already being recommended and 1 otherwise;
                // the result callback reads type 1 as recommended and type 0 as withdrawn.
                if (goodsInfo.isRecommending()) {
                    ICoreManagerBase.getCore(BusinessCore2.class).requestSubscribeGoods(LoginUtil.getUid(), channelInfo.topSid,
                            channelInfo.subSid, goodsInfo.mallType, goodsInfo.itemId, 0);
                } else {
                    ICoreManagerBase.getCore(BusinessCore2.class).requestSubscribeGoods(LoginUtil.getUid(), channelInfo.topSid,
                            channelInfo.subSid, goodsInfo.mallType, goodsInfo.itemId, 1);
                }
            }
        }
    };

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveShelvesList(List<BusinessGoodsInfo> goodsInfos, long expValue) {
        // An empty reply is ignored, which keeps whatever list is already shown.
        if (goodsInfos.size() > 0) {
            this.goodsList = goodsInfos;
            refreshList();
        }
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveAnchorSubscribeResult(int actionResult, int type, int itemId, String mallType, long timerInterval) {
        // The dialog closes on every result, success or not, before any toast appears.
        dismissAllowingStateLoss();
        if (actionResult == 1) {
            // Updates the cached goods entry directly; a missing entry only skips the flag change.
            BusinessGoodsInfo goodsInfo = ICoreManagerBase.getCore(BusinessCore2.class).getGoodsInfo(itemId, mallType);
            if (type == 1) {
                if (goodsInfo != null) {
                    goodsInfo.isRecommending = true;
                }
                // Hands timerInterval to the core to schedule the end of the recommendation.
                ICoreManagerBase.getCore(BusinessCore2.class).scheduleRecommendEnd(itemId, mallType, timerInterval);
                Toast.makeText(getContext(), "推荐成功", Toast.LENGTH_SHORT).show();
            } else if (type == 0) {
                if (goodsInfo != null) {
                    goodsInfo.isRecommending = false;
                }
                Toast.makeText(getContext(), "撤销推荐成功", Toast.LENGTH_SHORT).show();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Any other actionResult is reported to the user as acting too often.
            Toast.makeText(getContext(), "请不要频繁操作", Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onTimerEnd() {
        // adapter is set only in refreshList, which also sets shopsList and, in landscape,
        // horizontalList, so the list used here is not null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (isLandscape) {
                horizontalList.invalidate();
            } else {
                shopsList.invalidate();
            }
        }
    }
}
