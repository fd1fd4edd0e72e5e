/*
 * Backs a list of live subscription entries. Each row shows the anchor's portrait, fan count,
 * verification badge, name and description, and tapping it opens that anchor's live channel. Rows
 * arrive through updateData, which appends to or replaces one internal list and then refreshes the
 * view; getCount, getItem and getSubscription all read that same list. onBindViewHolder fills a
 * PushViewHolder from a SubscriptionInfo and attaches a click handler. That handler may first ask
 * for confirmation when the current user is being served by an open song-request session. A
 * registered ItemClickListener is told after every row tap.
 */
package com.yy.mobile.ui.basicfunction.livenotice;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicfunction.livenotice.model.SubscriptionInfo;
import com.yy.mobile.ui.basicfunction.livenotice.util.MaxExtend;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.BaseListAdapter;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.HomeApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.ILivePluginCore;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.songchoose.ISongChooseCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

public class LivePushAdapter
        extends BaseListAdapter<BaseListAdapter.BaseViewHolder>{
    /**
     * Same lookup as getSubscription, so a position past the end gives an empty SubscriptionInfo
     * rather than throwing.
     */
    @Override
    public Object getItem(int position) {
        return getSubscription(position);
    }
    private Context context;
    /**
     * The single source of rows. It is filled only by updateData and never replaced, so the null
     * checks elsewhere do not change the result.
     */
    protected List<SubscriptionInfo> subscriptions = new ArrayList<SubscriptionInfo>();
    private PushViewHolder  itemHolder;
    /**
     * Read once when the adapter is built. A change to the setting afterwards is not seen by this
     * adapter.
     */
    private boolean hideAuthBadge = false;
    private FragmentManager fragmentManager;

    public LivePushAdapter( FragmentManager fragmentManager,Context context) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        hideAuthBadge = UiUtils.isAuthBadgeHidden();
    }

    /**
     * A null or empty list is ignored even when clear is true, so the old rows stay.
     * notifyDataSetChanged still runs in that case. With clear false, rows are appended, so
     * passing the same items twice shows duplicates.
     */
    public void updateData(final List<SubscriptionInfo> subscriptions, boolean clear) {
        if (subscriptions != null && subscriptions.size() > 0 && this.subscriptions != null && this.subscriptions.size() >= 0) {
            if (clear) {
                this.subscriptions.clear();
            }
            this.subscriptions.addAll(subscriptions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subscriptions != null && subscriptions.size() > 0 ? subscriptions.size() : 0;
    }

    /**
     * Out-of-range positions, including any position when the list is empty, yield a new blank
     * SubscriptionInfo. Binding such a row shows empty fields rather than failing.
     */
    public SubscriptionInfo getSubscription(int position) {
        return subscriptions != null && subscriptions.size() > 0 && position < subscriptions.size() ? subscriptions.get(position) : new SubscriptionInfo();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final int TYPE_ITEM = 0;

    /**
     * Every position maps to the single row type, which matches the count of 1 in
     * getViewTypeCount.
     */
    @Override public int getItemViewType(int position) {
        switch (position) {
            default:
                return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {

        return 1;
    }

    /**
     * The viewType argument is run through getItemViewType, which always returns TYPE_ITEM, so
     * every holder built here is a PushViewHolder.
     */
    @Override
    public BaseListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int type = getItemViewType(viewType);
        BaseViewHolder viewHolder = null;
        switch (type) {
            case TYPE_ITEM:
                View itemView =
                        LayoutInflater.from(context).inflate(R.layout.layout_livepush_item,
                                parent, false);
                viewHolder = new PushViewHolder(itemView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Every view is set on every bind, including hiding the badge and clearing the name. This
     * keeps a recycled row from keeping the previous subscription's values.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final SubscriptionInfo subscription = getSubscription(position);
        if(holder instanceof PushViewHolder){
            PushViewHolder itemHolder = (PushViewHolder)holder;
            // Falls back to the default portrait drawable while loading or when the thumb cannot
            // be shown.
            ImageLoader.loadImage(itemHolder.portrait,subscription.thumb,R.drawable.default_portrait);
            // Fan count goes through formatFansCount, e.g. 5230 shows "5230人".
            itemHolder.fansText.setText(formatFansCount(subscription.users));
            // Only "0", "1" and "2" are handled. Any other non-empty value hides the badge.
            if (subscription.anchorAuthV != null && !subscription.anchorAuthV.isEmpty() && !hideAuthBadge) {
                if (subscription.anchorAuthV.equals("0")) {
                    itemHolder.authIcon.setVisibility(View.GONE);
                } else if (subscription.anchorAuthV.equals("1")) {
                    itemHolder.authIcon.setBackgroundResource(R.drawable.common_portrait_auth_v_1);
                    itemHolder.authIcon.setVisibility(View.VISIBLE);
                } else if (subscription.anchorAuthV.equals("2")) {
                    itemHolder.authIcon.setBackgroundResource(R.drawable.common_portrait_auth_v_10);
                    itemHolder.authIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.authIcon.setVisibility(View.GONE);
                }
            } else {
                itemHolder.authIcon.setVisibility(View.GONE);
            }
            // Stage name wins over live name. Either is cut to its first 15 characters plus "...",
            // so a 20-character name shows 15 characters and "...". If both are empty the text is
            // cleared.
            if(!StringUtils.isEmpty(subscription.stageName)){
                if(subscription.stageName.length() > 15){
                    itemHolder.nameText.setText(subscription.stageName.substring(0,15) + "...");
                }else{
                    itemHolder.nameText.setText(subscription.stageName);
                }
            }else if(!StringUtils.isEmpty(subscription.liveName)){
                if(subscription.liveName.length() > 15){
                    itemHolder.nameText.setText(subscription.liveName.substring(0,15) + "...");
                }else{
                    itemHolder.nameText.setText(subscription.liveName);
                }
            }else{
                itemHolder.nameText.setText("");
            }
            // The description is always made visible. It is cut at 15 characters like the name,
            // and when empty it is replaced by a fixed invitation text.
            if(!StringUtils.isEmpty(subscription.liveDesc)){
                itemHolder.descText.setVisibility(View.VISIBLE);
                if(subscription.liveDesc.length() > 15){
                    itemHolder.descText.setText(subscription.liveDesc.substring(0,15) + "...");
                }else{
                    itemHolder.descText.setText(subscription.liveDesc);
                }
            }else{
                itemHolder.descText.setText("我在Sparkle直播等你...");
                itemHolder.descText.setVisibility(View.VISIBLE);
            }
            // The listener captures this row's subscription, so a tap always acts on the item
            // bound last to this view.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The prompt appears only if the song-request core exists, its session is
                    // open, and the logged-in user id equals the session's uid. Otherwise the tap
                    // navigates at once.
                    if (ICoreManagerBase.getCore(ISongChooseCore.class) != null && ICoreManagerBase.getCore(ISongChooseCore.class).isSongChooseOpen() && ICoreManagerBase.getAuthCore().getUserId() == ICoreManagerBase.getCore(ISongChooseCore.class).getSongChooseInfo().uid) {
                        // The ok button keeps the user in the room and does nothing. The cancel
                        // button is the leave action.
                        new DialogLinkManager(LivePushAdapter.this.context).showOkCancelDialog("真的要离开吗？", "大大，点歌主播正在为你服务，恳请继续留在直播间欣赏哦~", "留在主播间", "残忍离去", false, false, new DialogLinkManager.OkCancelDialogListener() {
                            @Override // com.yy.mobile.ui.utils.dialog.DialogLinkManager.OkCancelDialogListener
                            public void onOk() {
                            }

                            // Leaving repeats the same navigation and statistic as a direct tap.
                            // It also notifies song-request clients that the user left.
                            @Override // com.yy.mobile.ui.utils.dialog.DialogLinkManager.OkCancelDialogListener
                            public void onCancel() {
                                CoreApiManager.getInstance().getApi(HomeApi.class).setSlipParam();
                                ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation().universalToChannelWithUid(LivePushAdapter.this.context, subscription.sid, subscription.ssid, subscription.liveId, "LiveNoticePush", subscription.templateId, null);
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51009", "0005");
                                ICoreManagerBase.notifyClients(ISongChooseClient.class, "onSongChooseUserForceExitLive", new Object[0]);
                            }
                        });
                    } else {
                        // Navigation is tagged "LiveNoticePush" and records the same statistic
                        // event as the dialog path.
                        CoreApiManager.getInstance().getApi(HomeApi.class).setSlipParam();
                        ICoreManagerBase.getCore(ILivePluginCore.class).getNavigation().universalToChannelWithUid(LivePushAdapter.this.context, subscription.sid, subscription.ssid, subscription.liveId, "LiveNoticePush", subscription.templateId, null);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51009", "0005");
                    }
                    // Runs on every tap, even while the confirmation dialog is still open and
                    // before the user has chosen.
                    if (LivePushAdapter.this.listener != null) {
                        LivePushAdapter.this.listener.onClick();
                    }
                }
            });
        }
    }

    /**
     * Item
     */
    public class PushViewHolder extends BaseViewHolder {
        public CircleImageView portrait;
        public CircleImageView authIcon;
        public TextView fansText;
        public TextView nameText;
        public TextView descText;

        /**
         * Looks up all five views once, so binding does no further findViewById calls.
         */
        public PushViewHolder(View itemView) {
            super(itemView);
            portrait = (CircleImageView) itemView.findViewById(R.id.iv_portrait_headIcon);
            authIcon = (CircleImageView) itemView.findViewById(R.id.iv_portrait_authVIcon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            fansText = (TextView) itemView.findViewById(R.id.tv_fans_count);
            descText = (TextView) itemView.findViewById(R.id.tv_desclive_name);
        }
    }
    /**
     * Below 100000 the raw count is used. From 100000 up the count is divided by 10000 and shown
     * with "万人", e.g. 123456 becomes "12.3456" before MaxExtend.formatDecimal reshapes it.
     */
    public static String formatFansCount(int fansCount) {
        String text = "";
        if (fansCount < 100000) {
            text = String.valueOf(fansCount) + "人";
        } else {
            String tenThousandsText = String.valueOf(fansCount / 10000.0);
            try {
                // If formatting throws, the unformatted quotient is kept and only logged, so the
                // row still shows a value.
                tenThousandsText = MaxExtend.formatDecimal(tenThousandsText, 1, 4);
            } catch (Exception e) {
                Logger2.error("LivePushAdapter", "str " + e, new Object[0]);
            }
            text = tenThousandsText + "万人";
        }
        return text;
    }

    /**
     * Optional and may stay null. The click handler checks for null before calling it.
     */
    protected ItemClickListener listener;

    public void setClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
    public interface ItemClickListener {
        void onClick();
    }
}
