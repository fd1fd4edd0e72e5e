/*
 * Shows a bottom-anchored list of countdown tips, one per incoming co-broadcast request push,
 * inside a channel template. Request pushes add a TipsItem, cancel pushes mark it cancelled, and
 * user-info events fill in its name and portrait. Each item drives its own countdown through
 * runnables posted on the RecyclerView, which refresh the time every second and remove the item
 * once its time runs out. The component and its adapter share one list, so every mutation must be
 * followed by the matching notify call. Tapping a tip opens the accept popup with the item's data,
 * unless the item is cancelled, and removes the tip either way.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.widget.animator.SlideItemAnimator;
import com.yy.mobile.util.DensityUtils;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动直播一起播tips提示组件
 */
public class MobileLiveYiQiBoTipsComponent extends Component implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TipsAdapter tipsAdapter;
    private List<TipsItem> tipsItems;
    /**
     * Shared by every row through the adapter. The list index is looked up again with indexOf
     * rather than using position, because earlier removals may have shifted the item since its row
     * was bound.
     */
    private OnTipsClickListener tipsClickListener = new OnTipsClickListener() {
        @Override
        public void onTipsClick(TipsItem item, int position) {
            // 如果没有取消则显示弹窗
            if (!item.cancelled) {
                IPopupComponent component = getTemplate().getPopupComponent(MobileLiveYiQiBoAcceptComponent.class);
                if (component != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("TRANS_TARGET_UID", item.uid);
                    bundle.putLong("TRANS_TARGET_TOPCID", item.topCid);
                    bundle.putLong("TRANS_TARGET_SUBCID", item.subCid);
                    // Remaining milliseconds are cut to whole seconds, so 12999 ms is passed as
                    // 12.
                    bundle.putInt("TRANS_TARGET_COUNT_DOWN_TIME", (int) (item.getRemainingTime() / 1000));
                    if (item.userInfo != null) {
                        bundle.putString("TRANS_TARGET_LOGO_URL", FaceHelperFactory.getFaceUrl(item.userInfo.iconUrl, item.userInfo.iconIndex));
                        bundle.putString("TRANS_TARGET_NAME", item.userInfo.nickName);
                    }
                    component.show(bundle);
                }
            }

            // remove掉当前一条tips
            int index = tipsItems.indexOf(item);
            // A negative index means the countdown already removed this item, so there is nothing
            // left to remove or notify.
            if (index >= 0) {
                tipsItems.remove(item);
                tipsAdapter.notifyItemRemoved(index);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created here, before onCreateView hands the same reference to the adapter,
        // so both always see the same contents.
        tipsItems = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_live_yiqibo_tips, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.btnAdd).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        tipsAdapter = new TipsAdapter();
        // setItems stores this reference rather than a copy. Every later add or remove on
        // tipsItems therefore changes the adapter's data directly, and it must be followed by the
        // matching notify call.
        tipsAdapter.setItems(tipsItems);
        tipsAdapter.setOnItemClickListener(tipsClickListener);
        layoutManager = new LinearLayoutManager(getContext());
        // 配置从下往上聚合
        layoutManager.setStackFromEnd(true);
        // 适配器加载或移除对象时更新显示状态
        tipsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateVisibility();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateVisibility();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Rows slide in and out over one second, matching the one-second countdown tick.
        recyclerView.setItemAnimator(new SlideItemAnimator(recyclerView) {
            @Override
            public long getAddDuration() {
                return 1000L;
            }

            @Override
            public long getRemoveDuration() {
                return 1000L;
            }
        });
        recyclerView.setAdapter(tipsAdapter);

        // Sets the first state: the list starts empty, so the RecyclerView starts invisible.
        updateVisibility();
        return view;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        // Items stack from the bottom whether or not the component is visible to the user.
        layoutManager.setStackFromEnd(true);
    }

    /**
     * 收到新消息，加入tips
     *
     * @param fromUid    来自那个用户的 uid
     * @param fromTopCid 来自那个用户房间的 topCid
     * @param fromSubCid 来自那个用户房间的 subCid
     */
    @CoreEvent(library = ITransChannelLianMaiClient.class)
    public void onReceiveTransLianMaiReqPush(long fromUid, long fromTopCid, long fromSubCid) {
        // Pushes that arrive while logged out are dropped and create no tip.
        if (!LoginUtil.isLogined()) {
            return;
        }
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).statistic(LoginUtil.getUid(), "51036", "0025");

        // The size is read before the add, so it is the position the new item will take at the end
        // of the list.
        int index = tipsItems.size();
        TipsItem item = createItem(fromUid, fromTopCid, fromSubCid);
        // When the user cache has no entry, a request is made; the reply arrives in
        // onRequestDetailUserInfo, which fills in this item by uid.
        if (item.userInfo == null) {
            ICoreManagerBase.getUserCore().requestUserInfo(item.uid, false);
        }
        tipsItems.add(item);
        tipsAdapter.notifyItemInserted(index);
        // Starts this item's tick chain; the first time refresh comes one second after insertion.
        scheduleCountdown(item, 1000L);
    }

    /**
     * 收到取消申请消息，更新item
     *
     * @param fromUid    来自那个用户的 uid
     * @param fromTopCid 来自那个用户房间的 topCid
     * @param fromSubCid 来自那个用户房间的 subCid
     */
    @CoreEvent(library = ITransChannelLianMaiClient.class)
    public void onReceiveTransLianMaiCancelPush(long fromUid, long fromTopCid, long fromSubCid) {
        if (!LoginUtil.isLogined()) {
            return;
        }

        // Only the first item with this uid is marked. A cancel for a uid that is not in the list
        // is ignored.
        int index = findIndexByUid(fromUid);
        if (index >= 0) {
            TipsItem item = tipsItems.get(index);
            item.cancelled = true;
            // The remaining time now counts from this moment, giving the item three more seconds
            // instead of the rest of its 16.
            item.cancelTime = getCurrentTime();
            tipsAdapter.notifyItemChanged(index, Payload.UpdateState);
            // Starts a second chain for this item besides its running one. Either chain that runs
            // next sees cancelled and waits out the remaining time before removal.
            scheduleCountdown(item, 1000L);
        }
    }

    @CoreEvent(library = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo userInfo, boolean fromNet, CoreError error) {
        // Replies for uids with no tip are ignored, and only the first matching tip is updated.
        int index = findIndexByUid(uid);
        if (index >= 0) {
            tipsItems.get(index).userInfo = userInfo;
            // The payload limits the rebind to the name and portrait, leaving the time and state
            // views as they are.
            tipsAdapter.notifyItemChanged(index, Payload.UpdateUserInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                // Adding the current size makes each successive add produce a different uid while
                // the list grows. The item goes through the same path as a real request push.
                long uid = 919339572 + tipsItems.size();
                onReceiveTransLianMaiReqPush(uid, 18554030L, 18554030L);
                break;
            case R.id.btnCancel:
                // Cancels the oldest tip, which sits at index 0, through the cancel-push path.
                if (tipsItems.size() > 0) {
                    TipsItem item = tipsItems.get(0);
                    onReceiveTransLianMaiCancelPush(item.uid, item.topCid, item.subCid);
                }
                break;
        }
    }

    /**
     * 有tips时显示列表，无tips时隐藏列表
     */
    private void updateVisibility() {
        // Guards against calls made before onCreateView has created the views.
        if (recyclerView != null && tipsAdapter != null) {
            if (tipsAdapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the list's layout space reserved while it has
                // no items.
                recyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 执行倒计时
     * <p>
     * 未取消的tips每秒刷新一次时间，已取消的tips等到剩余时间结束再检查，
     * 剩余时间为0时移除该tips。
     *
     * @param item  显示对象
     * @param delay 延迟时间点
     */
    private void scheduleCountdown(final TipsItem item, long delay) {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An item that was already removed, by a click or by another chain, is not in the
                // list, and its chain stops here.
                int index = tipsItems.indexOf(item);
                if (index >= 0) {
                    if (item.getRemainingTime() > 0L) {
                        if (item.cancelled) {
                            // Cancelled items are not refreshed each second. The chain sleeps
                            // until the three seconds after cancelTime are over, then removes the
                            // item on its next run.
                            scheduleCountdown(item, item.getRemainingTime());
                        } else {
                            tipsAdapter.notifyItemChanged(index, Payload.UpdateTime);
                            scheduleCountdown(item, 1000L);
                        }
                    } else {
                        // Removal uses the index found in this run, so the notify matches the
                        // position the item had just before removal.
                        tipsItems.remove(index);
                        tipsAdapter.notifyItemRemoved(index);
                    }
                }
            }
        }, delay);
    }

    /**
     * A linear scan that returns the first match, or -1 when no item has this uid.
     */
    private int findIndexByUid(long uid) {
        for (int i = 0; i < tipsItems.size(); i++) {
            TipsItem item = tipsItems.get(i);
            if (item.uid == uid) {
                return i;
            }
        }
        return -1;
    }

    private TipsItem createItem(long fromUid, long fromTopCid, long fromSubCid) {
        TipsItem item = new TipsItem();
        item.uid = fromUid;
        item.topCid = fromTopCid;
        item.subCid = fromSubCid;
        item.cancelled = false;
        item.addTime = getCurrentTime();
        // May be null when the user is not cached; the caller checks for this and requests the
        // info.
        item.userInfo = ICoreManagerBase.getUserCore().getCachedUserInfo(fromUid);
        return item;
    }

    /**
     * tips列表项点击回调
     */
    public interface OnTipsClickListener {
        /**
         * tips列表项点击回调
         *
         * @param item     点击项数据
         * @param position 点击项位置
         */
        void onTipsClick(TipsItem item, int position);
    }

    /**
     * Binds rows from the shared tips list and supports partial rebinds through Payload values.
     */
    public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipsViewHolder> {
        private OnTipsClickListener onItemClickListener;
        private List<TipsItem> dataList = new ArrayList<>();

        public void setItems(List<TipsItem> items) {
            dataList = items;
        }

        /**
         * 设置点击事件
         */
        public void setOnItemClickListener(OnTipsClickListener listener) {
            onItemClickListener = listener;
        }

        @NonNull
        @Override
        public TipsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yiqibo_tips, parent, false);
            return new TipsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TipsViewHolder holder, int position) {
            TipsItem item = dataList.get(position);
            bindUserInfo(holder, item);
            bindTime(holder, item);
            bindClick(holder, item, position);
        }

        @Override
        public void onBindViewHolder(@NonNull TipsViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full rebind; the base class forwards it to the
            // two-argument onBindViewHolder.
            if (payloads == null || payloads.size() == 0) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                for (Object payload : payloads) {
                    // Payloads are compared by identity, since each one is an enum constant.
                    if (payload == Payload.UpdateTime) {
                        bindTime(holder, dataList.get(position));
                    } else if (payload == Payload.UpdateUserInfo) {
                        bindUserInfo(holder, dataList.get(position));
                    } else if (payload == Payload.UpdateState) {
                        bindState(holder, dataList.get(position));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        private void bindUserInfo(TipsViewHolder holder, TipsItem item) {
            if (item.userInfo != null) {
                // Glide is tied to the hosting activity, and the default portrait shows while the
                // face URL loads.
                Glide.with(getActivity())
                        .load(FaceHelperFactory.getFaceUrl(item.userInfo.iconUrl, item.userInfo.iconIndex))
                        .placeholder(com.garvato.liveapi.R.drawable.default_portrait_140_140)
                        .into(holder.ivPortrait);
                holder.tvName.setText(item.userInfo.nickName);
            } else {
                // Clears the name and portrait left over from the item that used this recycled
                // holder before.
                holder.tvName.setText("");
                Glide.with(getActivity())
                        .load(com.garvato.liveapi.R.drawable.default_portrait_140_140)
                        .into(holder.ivPortrait);
            }
        }

        private void bindTime(TipsViewHolder holder, TipsItem item) {
            // Seconds shown are rounded up and capped at 15. At 16000 ms, 16 + 1 = 17 is capped to
            // 15; at 9500 ms, 9 + 1 gives 10s.
            long time = Math.min(15, item.getRemainingTime() / 1000 + 1);
            holder.tvTimeBottom.setText(String.format("%ds", time));
            holder.tvTimeCenter.setText(String.format("%ds", time));
            // State is rebound on every tick, because the row switches layout once the remaining
            // time falls to 10 seconds.
            bindState(holder, item);
        }

        private void bindState(TipsViewHolder holder, TipsItem item) {
            // Cancelled rows hide both countdowns and show the name with the cancelled text.
            if (item.cancelled) {
                holder.tvState.setText("已取消");
                holder.tvTimeCenter.setVisibility(View.GONE);
                holder.tvTimeBottom.setVisibility(View.GONE);
                holder.tvName.setVisibility(View.VISIBLE);
                holder.tvState.setVisibility(View.VISIBLE);
            } else {
                // More than 10 seconds left shows the full row with the countdown at the bottom.
                // From 10 seconds down, only the centered countdown stays visible.
                if (item.getRemainingTime() > 10000) {
                    holder.tvState.setText("邀请你一起播");
                    holder.tvState.setVisibility(View.VISIBLE);
                    holder.tvName.setVisibility(View.VISIBLE);
                    holder.tvTimeBottom.setVisibility(View.VISIBLE);
                    holder.tvTimeCenter.setVisibility(View.GONE);
                } else {
                    holder.tvTimeCenter.setVisibility(View.VISIBLE);
                    holder.tvTimeBottom.setVisibility(View.GONE);
                    holder.tvName.setVisibility(View.GONE);
                    holder.tvState.setVisibility(View.GONE);
                }
            }
            updateItemWidth(holder, item);
        }

        /**
         * 状态变化时手动调整内容View的宽度、右边距和背景
         */
        private void updateItemWidth(TipsViewHolder holder, TipsItem item) {
            // The small layout is used below 10000 ms for rows that are not cancelled, so
            // cancelled rows always get the full width.
            boolean useSmallLayout = item.getRemainingTime() < 10000 && !item.cancelled;
            if (useSmallLayout) {
                // Comparing against the current width means the layout params and background are
                // reset only when the mode actually changes, not on every one-second tick.
                if (holder.contentLayoutParams.width != holder.itemView.getResources().getDimensionPixelSize(R.dimen.yiqibo_tips_small_width)) {
                    holder.contentLayoutParams.width = holder.itemView.getResources().getDimensionPixelSize(R.dimen.yiqibo_tips_small_width);
                    holder.contentLayoutParams.rightMargin = 0;
                    holder.contentView.setBackgroundResource(R.drawable.bg_yiqibo_tips_small);
                    holder.contentView.setLayoutParams(holder.contentLayoutParams);
                }
            } else {
                if (holder.contentLayoutParams.width != holder.itemView.getResources().getDimensionPixelSize(R.dimen.yiqibo_tips_width)) {
                    holder.contentLayoutParams.width = holder.itemView.getResources().getDimensionPixelSize(R.dimen.yiqibo_tips_width);
                    // The right margin is converted from 10 dp to pixels for this device's screen
                    // density.
                    holder.contentLayoutParams.rightMargin = DensityUtils.dip2px(holder.itemView.getContext(), 10.0f);
                    holder.contentView.setBackgroundResource(R.drawable.bg_yiqibo_tips);
                    holder.contentView.setLayoutParams(holder.contentLayoutParams);
                }
            }
        }

        /**
         * The listener captures the item itself, so a later tap reads the item's time at tap time,
         * not at bind time.
         */
        private void bindClick(TipsViewHolder holder, final TipsItem item, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is counted under one of two statistic codes, chosen by remaining
                    // time: up to 10 s, or up to 15 s. Taps in the first second after insertion,
                    // when more than 15 s remain, are not counted.
                    if (item.getRemainingTime() <= 10000) {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).statistic(LoginUtil.getUid(), "51036", "0027");
                    } else if (item.getRemainingTime() <= 15000) {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).statistic(LoginUtil.getUid(), "51036", "0026");
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onTipsClick(item, position);
                    }
                }
            });
        }

        /**
         * Caches the row's views once, so each rebind does not look them up again.
         */
        public class TipsViewHolder extends RecyclerView.ViewHolder {
            CircleImageView ivPortrait;
            TextView tvName;
            TextView tvState;
            TextView tvTimeBottom;
            TextView tvTimeCenter;
            View contentView;
            /**
             * Kept and changed in place by updateItemWidth. The cast requires rlContent's parent
             * to be a FrameLayout.
             */
            FrameLayout.LayoutParams contentLayoutParams;

            public TipsViewHolder(@NonNull View itemView) {
                super(itemView);
                ivPortrait = (CircleImageView) itemView.findViewById(R.id.ivPortrait);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvState = (TextView) itemView.findViewById(R.id.tvState);
                tvTimeBottom = (TextView) itemView.findViewById(R.id.tvTimeBottom);
                tvTimeCenter = (TextView) itemView.findViewById(R.id.tvTimeCenter);
                contentView = itemView.findViewById(R.id.rlContent);
                // The same params object is later changed and set back on contentView.
                contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            }
        }

    }

    /**
     * Payload类型定义
     */
    public enum Payload {
        /**
         * 更新时间
         */
        UpdateTime,
        /**
         * 用户信息变更
         */
        UpdateUserInfo,
        /**
         * 更新状态
         */
        UpdateState;
    }

    /**
     * tips列表项
     */
    public class TipsItem {
        /**
         * 是否已取消
         */
        public boolean cancelled = false;
        /**
         * 加入时间
         */
        public long addTime;
        /**
         * 取消时间
         */
        public long cancelTime;

        /**
         * The uid is the key that cancel pushes and user-info replies use to find this tip.
         */
        public long uid;


        public long topCid;

        public long subCid;
        /**
         * 对方用户信息
         */
        public UserInfo userInfo;

        /**
         * 获取剩余时间 ms
         *
         * @return 剩余时间 单位:ms
         */
        public long getRemainingTime() {
            // A cancelled item has 3 seconds from cancelTime, whatever was left before. Otherwise
            // it has 16 seconds from addTime. Both results are clamped at 0, so a value of 0 means
            // the tip has expired.
            if (cancelled) {
                return Math.max(cancelTime + 3000 - getCurrentTime(), 0);
            }
            return Math.max(addTime + 16000 - getCurrentTime(), 0);
        }
    }

    /**
     * The time base for addTime, cancelTime and every remaining-time value. elapsedRealtime does
     * not change when the wall clock is set, so countdowns keep running correctly across clock
     * changes.
     */
    private long getCurrentTime() {
        return SystemClock.elapsedRealtime();
    }

}
