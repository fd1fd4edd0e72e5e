/*
 * Shows the anchors of the current channel as a list and lets the user open an anchor's info card
 * or follow and unfollow anchors. Once the view exists it asks the official-info core for the list
 * using the channel's top and sub ids. The answer arrives in OnReqAnchorListRsp, which flags the
 * anchor now live, moves it to the top and hands the list to the adapter. Follow state comes
 * either from the subscribe core's cache or from a batch query answered in
 * onQueryBookAnchorBatchResult. Clicks record selectedPosition and lastUid so that the later
 * subscribe and unsubscribe result events can update the matching row.
 */
package com.yy.mobile.ui.channelofficialInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channelofficialInfo.uicore.IChannelInfoOfficialUIClient;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.ListViewForScrollView;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoClient;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives follow button presses from every row, because the adapter is given this component as
 * its listener.
 */
public class AnchorListComponent extends Component implements AnchorListItem.AnchorListItemListener {

    public static final String TAG = AnchorListComponent.class.getSimpleName();

    private View contentView;
    private ListViewForScrollView anchorListView;
    private AnchorListAdapter anchorAdapter;
    private IChannelLinkCore channelLinkCore;
    /**
     * Row index of the last card, follow or unfollow action; result events write to the adapter
     * entry at this index.
     */
    private int selectedPosition;
    /**
     * Anchor uid of that last action; result events for any other uid are ignored, and 0 means no
     * action yet.
     */
    private long lastUid;

    public static AnchorListComponent newInstance() {
        return new AnchorListComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadAnchorList reads the channel ids from this core, so it must be set before
        // onViewCreated runs.
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_anchor_list_layout, container, false);
        anchorListView = (ListViewForScrollView) contentView.findViewById(R.id.anchor_list);
        anchorAdapter = new AnchorListAdapter(getContext());
        anchorAdapter.setSubscribeListener(this);
        anchorListView.setAdapter(anchorAdapter);

        anchorListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                AnchorInfo anchorInfo = anchorAdapter.getAnchor(position);

                // Tapping the anchor who is live now closes the channel info component instead of
                // opening a card; the context check below guards only the card path.
                if (anchorInfo.isCurrent) {
                    ICoreManagerBase.notifyClients(IChannelInfoOfficialUIClient.class, "closeChannelInfoComponent");
                } else {
                    if (getContext() == null || getContext().getResources() == null) {
                        return;
                    }

                    IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                    hiidoStatisticCore.reportStatistic(LoginUtil.getUid(), "51019", "0002");

                    // Stored before the card opens so that a later subscribe result for this uid
                    // updates this row.
                    selectedPosition = position;
                    lastUid = anchorInfo.uid;
                    AnchorInfoCardPopupComponent anchorInfoCardPopupComponent = AnchorInfoCardPopupComponent.newInstanceTreasureLove(anchorInfo.uid, anchorInfo.avatar, true, true);
                    anchorInfoCardPopupComponent.show(AnchorListComponent.this.getChildFragmentManager(),"ANCHORINFOCARD_COMPENENT");
                }

            }
        });

        return contentView;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAnchorList();
    }

    /**
     * 主播列表
     */
    @CoreEvent(value = IChannelOfficialInfoClient.class)
    public void OnReqAnchorListRsp(List<AnchorInfo> anchorInfos) {
        // Anchors whose follow state is already cached get it copied in, and the rest are gathered
        // for one batch query.
        List<Long> subscribeUids = new ArrayList<>();
        AnchorInfo currentAnchor = null;
        // Makes sure only the first entry matching the live uid is flagged if that uid appears
        // more than once.
        boolean isFirst = false;
        if (anchorInfos != null && anchorInfos.size() > 0) {
            for(AnchorInfo anchorInfo : anchorInfos){
                if (CoreFactory.getCore(ISubscribeCore.class).checkSubscribed(anchorInfo.uid)) {
                    anchorInfo.isSubscribe = CoreFactory.getCore(ISubscribeCore.class).querySubscribed(anchorInfo.uid);
                } else {
                    subscribeUids.add(anchorInfo.uid);
                }
                if (anchorInfo.uid == ICoreManagerBase.getChannelLinkCore().getCurrentUid() && !isFirst) {
                    anchorInfo.isCurrent = true;
                    currentAnchor = anchorInfo;
                    isFirst = true;
                }
            }
            // Moves the live anchor to the front of the passed-in list; for example, [A, B, C]
            // with B live becomes [B, A, C].
            if (currentAnchor != null) {
                anchorInfos.remove(currentAnchor);
                anchorInfos.add(0, currentAnchor);
            }

            subscribeUids(subscribeUids);
            anchorAdapter.setAnchors(anchorInfos);
            anchorListView.setVisibility(View.VISIBLE);
            hideStatus();
        } else {
            // A null or empty list shows the empty state, and the adapter keeps whatever it held
            // before.
            showNoData(com.garvato.liveapi.R.drawable.icon_no_anchors, R.string.anchor_list_tips);
        }
    }

    private void loadAnchorList() {
        // Without a network connection no request is sent, and a reload view is shown instead.
        if (isNetworkAvailable()) {
            showLoading();
            ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).requestAnchorList(channelLinkCore.getChannelInfo().topSid, channelLinkCore.getChannelInfo().subSid);
        } else {
            showReload(contentView, 0, 0);
        }
    }

    private void subscribeUids(List<Long> subscribeUids) {
        // Skips the batch query when every anchor's state was already cached.
        if (!StringUtils.isEmpty(subscribeUids)) {
            ICoreManagerBase.getCore(ISubscribeCore.class).subscribeBatch(LoginUtil.getUid(), subscribeUids);
        }
    }

    @Override
    public void onSubscribeClick(int position, long uid) {
        // If either the network or the activity check fails, the click does nothing here.
        if (checkNetToast() && checkActivityValid()) {
            if (!isLogined()) {//未登录，统一处理登录。
                if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText((Activity) getContext(),"登录后才能使用该功能");
                }
            } else {
                // Recorded before the request so that onSubscribeResult can find the row when the
                // answer comes back.
                selectedPosition = position;
                lastUid = uid;
                ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(uid);
                IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                hiidoStatisticCore.reportStatistic(LoginUtil.getUid(), "51019", "0006");
            }
        }
    }

    @Override
    public void onUnsubscribeClick(int position, long uid) {
        if (checkNetToast() && checkActivityValid()) {
            if (!isLogined()) {//未登录，统一处理登录。
                if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText((Activity) getContext(),"登录后才能使用该功能");
                }
            }else{

                selectedPosition = position;
                lastUid = uid;
                // The unsubscribe request is sent only after the user confirms. Cancelling changes
                // nothing, although lastUid and selectedPosition have already been overwritten.
                DialogLinkManager mDialogManager = new DialogLinkManager(getContext());
                mDialogManager.showOkCancelDialog("确定不再关注吗?", "不再关注", "取消",
                        true, true, new DialogLinkManager.OkCancelDialogListener() {

                            @Override
                            public void onOk() {
                                ICoreManagerBase.getCore(ISubscribeCore.class).unsubscribe(uid);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

            }
        }
    }

    @CoreEvent(value = ISubscribeClient.class)
    public void onSubscribeResult(long uid, boolean isSuccess, String message) {
        // Only a successful result for the pending uid is applied. The row is located by
        // selectedPosition, so this relies on the list order being unchanged since the click.
        if (uid == lastUid && lastUid != 0 && isSuccess) {
            anchorAdapter.getAnchor(selectedPosition).isSubscribe = true;
            anchorAdapter.notifyDataSetChanged();
        }
    }

    @CoreEvent(value = ISubscribeClient.class)
    public void onUnSubscribeResult(long uid, boolean isSuccess) {
        // Mirrors onSubscribeResult: a successful result for the pending uid clears the flag on
        // the recorded row.
        if (uid == lastUid && lastUid != 0 && isSuccess) {
            anchorAdapter.getAnchor(selectedPosition).isSubscribe = false;
            anchorAdapter.notifyDataSetChanged();
        }

    }

    @CoreEvent(value = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long uid, Map<Long, Boolean> userAnchorAnchorList) {
        // Once the component is detached from its activity, the answer is dropped.
        if (getActivity() == null) return;

        // Only answers for the logged-in user apply. Anchors missing from the map keep their
        // current flag.
        if (uid == LoginUtil.getUid()) {
            Logger2.info(TAG, "uid:" + uid + " AnchorAnchorList:" + userAnchorAnchorList);
            List<AnchorInfo> list = anchorAdapter.getAnchors();
            if (!StringUtils.isEmpty(list)) {
                for(AnchorInfo anchorInfo : list){
                    if (userAnchorAnchorList.containsKey(anchorInfo.uid)) {
                        anchorInfo.isSubscribe = userAnchorAnchorList.get(anchorInfo.uid);
                    }
                }
                anchorAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the rows from calling back into this component after it is destroyed.
        anchorAdapter.setSubscribeListener(null);
    }
}
