/*
 * Keeps a shared list of users holding noble super seats in the current channel and pushes a
 * sorted snapshot of it to IEntIdentityClient listeners. Seat responses add, replace or drop
 * entries by uid, removal responses drop them, and joining or leaving a channel clears the list.
 * After a seat response, at most once per 500 ms, it queries the follow status of the seated
 * users. The batch result updates each entry's followed flag and triggers another push. Each push
 * first sorts the shared list in place by grade, product value and remaining days.
 */
package com.yy.live.module.noblemall;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.live.module.DiamondBroadcastModule.ui.BaseViewController;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.nobleSeat.core.INobleSeatClient;
import com.yy.mobile.ui.nobleSeat.core.NobleSeatData;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NobleMall extends BaseViewController {
    ImageView crownImage;
    TextView nameText;
    RecycleImageView avatarImage;
    /**
     * The list is static, so it is shared by every instance and outlives any single controller;
     * the handlers below read and write it directly.
     */
    public static ArrayList<SuperSeatInfo2> superSeatList = new ArrayList<>();
    static final int SEAT_RANK_DEFAULT = 0;
    static final int SEAT_RANK_NONE = 0;


    RelativeLayout.LayoutParams crownLayoutParams;
    RelativeLayout.LayoutParams avatarLayoutParams;

    int crownWidth;
    int crownHeight;
    int avatarSize;

    RelativeLayout containerLayout;

    AnimationDrawable crownAnimation;

    private boolean animationRunning;
    private LinkedList<EntIdentity.NobleVipEnterChannelInfo> pendingEnterInfos = new LinkedList<>();
    private boolean hasPendingUpdate = false;

    /**
     * Time of the last follow-status query, used to throttle those queries in onNobleSeatInfoRsp.
     */
    private long lastUpdateTime = 0;

    /**
     * 至尊席位信息
     */
    public static class SuperSeatInfo2 extends AudienceInfo {
        public static int RANK_NONE = -3;
        public static int RANK_LOWEST = -4;
        public int productTotalValue; //产品总价值
        public int reserveA;
        public int reserveB;
        public int seatValidDays;  //剩余有效时间
        /** Noble grade; 1 the highest. */
        public int rank;

        @Override
        public boolean equals(Object o) {
            // Equality rests on uid alone, so a bare instance with only uid set is enough to find
            // and remove an entry through contains and remove.
            return (o instanceof SuperSeatInfo2) && this.uid == ((SuperSeatInfo2) o).uid;
        }
    }

    @Override
    public void createContentView() {
        contentView = new LinearLayout(getContext());
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        if (crownAnimation != null) {
            // Stopping is skipped when no crown animation was created; the flag is reset either
            // way.
            crownAnimation.stop();
        }
        animationRunning = false;

        super.onHide();
    }

    private void handleEnterInfo(EntIdentity.NobleVipEnterChannelInfo info) {
    }


    @Override
    protected ViewGroup.LayoutParams createBottomLayoutParams() {
        // Built once and cached in the base-class field, so later calls return the same params:
        // anchored bottom-left, 48 dp above the bottom.
        if (bottomLayoutParams == null) {
            bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomLayoutParams.bottomMargin = (int) DensityUtil.dipToPx(48, getContext());
        }
        return bottomLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams createLeftLayoutParams() {
        // Uses the same caching as the bottom params, with a 44 dp left margin instead.
        if (leftLayoutParams == null) {
            leftLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftLayoutParams.leftMargin = (int) DensityUtil.dipToPx(44, getContext());

        }
        return leftLayoutParams;
    }

    /**
     * 至尊席用户状态查询
     */
    @CoreEvent(coreClientClass = IEntIdentityClient.class)
    public void onNobleSeatInfoRsp(Vector<NobleSeatData.NobleSeatItem> viewDataVector) {

        //至尊席位操作 这里将所有的至尊席位存入至尊席位表，然后赋表至至尊页面
        if (!Logger2.isLogLevelAboveDebug()) Logger2.debug(this, "zhangsan zhishangxiwei" + viewDataVector.size());
        for (int i = 0; i < viewDataVector.size(); i++) {
            NobleSeatData.NobleSeatItem item = viewDataVector.get(i);
            // Only the string "1" counts as holding a seat; a missing key or any other value takes
            // the removal branch.
            String hasSeatFlag = item.extras.get("hasSeat");
            if ("1".equals(hasSeatFlag)) {//有座位
                Map<String, String> nobleSeatDataAttributes = item.extras;
                // The new entry takes its grade, its product total value from the extras and its
                // remaining days from the honour field; followed is filled in later by
                // applyBookedStatus.
                SuperSeatInfo2 seatInfo = new SuperSeatInfo2();
                seatInfo.uid = item.uid.longValue();
                seatInfo.rank = item.grade.intValue();
                seatInfo.productTotalValue = StringUtil.parseInt(nobleSeatDataAttributes.get("productTotalValues"));
                seatInfo.seatValidDays = item.honour.intValue();

                //考虑到有用户状态发生改变的情况
                if (superSeatList.contains(seatInfo)) {
                    superSeatList.remove(seatInfo);
                }

                superSeatList.add(seatInfo);
            } else {//无座位
                //需要将之前的贵族信息删除
                SuperSeatInfo2 seatInfo = new SuperSeatInfo2();
                seatInfo.uid = item.uid.longValue();
                if (superSeatList.contains(seatInfo)) {
                    superSeatList.remove(seatInfo);
                }
            }
        }

        long curMills = System.currentTimeMillis();
        // A response arriving 300 ms after the last query skips the follow lookup, but the list
        // and view are still updated. lastUpdateTime moves only when a query is sent.
        if (curMills - lastUpdateTime > 500) {
            lastUpdateTime = curMills;
            if (superSeatList.size() != 0) {
                subscribeAudiences(superSeatList);
            }
        }

        List<SuperSeatInfo2> mSeatList = buildSortedList();

        updateSuperSeatView(mSeatList);
    }


    private synchronized void subscribeAudiences(List<? extends AudienceInfo> audiences) {

        //分组查询是否订阅,把已订阅和未订阅的分成两组
        if (StringUtils.isEmpty(audiences) || !LoginUtil.isLogined()) {
            return;
        }
        List<Long> subscribedList = new ArrayList<>();
        List<Long> unsubscribedList = new ArrayList<>();
        Map<Long, String> subscribeNameList = new HashMap<>();


        for (int i = 0; i < audiences.size(); ++i) {
            // Entries are split by their current isSubscribed state, and each uid is also queried
            // on its own through queryBookAnchor.
            if (audiences.get(i).isSubscribed()) {
                subscribedList.add(audiences.get(i).uid);
            } else {
                unsubscribedList.add(audiences.get(i).uid);
            }

            ISubscribeCore attentionCore = ICoreManagerBase.getCore(ISubscribeCore.class);
            attentionCore.queryBookAnchor(audiences.get(i).uid);
        }

        if (!StringUtils.isEmpty(unsubscribedList)) {
            ISubscribeCore subscribeCore = ICoreManagerBase.getCore(ISubscribeCore.class);
            // Both groups go out as separate batch queries under the logged-in uid, and their
            // results arrive through onQueryBookAnchorBatchResult.
            subscribeCore.queryBookAnchorBatch(LoginUtil.getUid(), unsubscribedList);
        }

        if (!StringUtils.isEmpty(subscribedList)) {
            ISubscribeCore subscribeCore = ICoreManagerBase.getCore(ISubscribeCore.class);
            subscribeCore.queryBookAnchorBatch(LoginUtil.getUid(), subscribedList);
        }

    }


    @CoreEvent(coreClientClass = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult( long requestUid,  Map<Long, Boolean> filter) {
        // Results for a request made under a different uid than the current login are ignored.
        if (requestUid == LoginUtil.getUid()) {
            applyBookedStatus(filter);
        }
    }

    private void applyBookedStatus(Map<Long, Boolean> bookedStatus) {
        for (SuperSeatInfo2 item : superSeatList) {
            // Users missing from the result map keep their previous followed value.
            if (bookedStatus.containsKey(item.uid)) {
                if (bookedStatus.get(item.uid)) {
                    item.followed = true;
                } else {
                    item.followed = false;
                }
            }
        }
        // Pushes again so that listeners see the new follow flags.
        updateSuperSeatView(buildSortedList());
    }


    /**
     * 至尊席离开频道
     */
    @CoreEvent(coreClientClass = INobleSeatClient.class)
    public void onNobleSeatInfoRemoveRsp(Vector<Uint32> removeUIDList) {
        for (int i = 0; i < removeUIDList.size(); i++) {
            long uid = removeUIDList.get(i).longValue();
            SuperSeatInfo2 seatInfo = new SuperSeatInfo2();
            seatInfo.uid = uid;
            // Matching is by uid through equals, so a uid that is not in the list is ignored.
            if (superSeatList.contains(seatInfo)) {
                superSeatList.remove(seatInfo);
            }
        }
        updateSuperSeatView(buildSortedList());
    }

    private List<SuperSeatInfo2> buildSortedList() {
        List<SuperSeatInfo2> mSeatList = new ArrayList<>();
        // Sorting happens in place on the shared list. The returned list is a new ArrayList
        // holding the same entry objects in that order, so listeners get their own list but share
        // the entries.
        if (!superSeatList.isEmpty()) {
            sortSuperSeats();
            for (int i = 0; i < superSeatList.size(); ++i) {
                mSeatList.add(superSeatList.get(i));
            }
        }
        return mSeatList;
    }


    /**
     * 排序
     */
    private void sortSuperSeats() {
        Collections.sort(superSeatList, new Comparator<SuperSeatInfo2>() {
            @Override
            public int compare(SuperSeatInfo2 o1, SuperSeatInfo2 o2) {
                return compareSeats(o1, o2);
            }

            public int compareSeats(SuperSeatInfo2 o1, SuperSeatInfo2 o2) {
                // Sorts by ascending grade first (1 before 2), then by higher product value, then
                // by more remaining days. Two grade-3 users with values 500 and 300 sort with 500
                // first; if their values are equal, 30 days sorts before 7.
                if (o1.rank != o2.rank) {
                    return o1.rank - o2.rank;
                } else if (o1.productTotalValue != o2.productTotalValue) {
                    return o2.productTotalValue - o1.productTotalValue;
                } else {
                    return o2.seatValidDays - o1.seatValidDays;
                }
            }
        });
    }


    private void updateSuperSeatView(List<SuperSeatInfo2> seatInfoList) {
        // Dispatched by the method name string to the registered IEntIdentityClient listeners.
        ICoreManagerBase.notifyClients(IEntIdentityClient.class, "updataSuperSeatView", seatInfoList);
    }

    /**
     * 加入频道成功时清空
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess( ChannelInfo channelInfo) {
        // The list is cleared only when the link core reports In_Channel. Listeners then receive
        // the shared static list itself, now empty, rather than a copy.
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            superSeatList.clear();
            ICoreManagerBase.notifyClients(IEntIdentityClient.class, "updataSuperSeatView", superSeatList);
        }
    }

    @Override
    public void onChannelLeave() {
        super.onChannelLeave();
        // The list is cleared without notifying listeners, unlike in onJoinChannelSuccess.
        superSeatList.clear();
    }
}
