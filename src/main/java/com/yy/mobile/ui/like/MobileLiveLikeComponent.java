/*
 * Shows floating heart effects for a mobile live room and sends hearts to the live core. A tap
 * routed from the touch component reaches componentOnClick and then addLike, which in guest mode
 * draws an own heart, raises the total, records the tap in pendingLikeCount and hands it to
 * LikeBatcher, which merges taps into batched sendLikes calls spaced at least three seconds apart.
 * When the server broadcast arrives, onSendHeartBroadCast first subtracts pendingLikeCount so the
 * user's own hearts are not animated twice, then animates the rest and raises the total only if it
 * grew. A failed send result lowers pendingLikeCount again. onCreate must run before any send,
 * since it sets mobileLiveCore and likeBatcher.
 */
package com.yy.mobile.ui.like;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.like.behavior.ILikeComponentBehavior;
import com.yy.mobile.ui.touch.TouchComponent;
import com.yy.mobile.ui.widget.FavorLayout;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机直播点赞组件
 */

public class MobileLiveLikeComponent extends Component implements ILikeComponentBehavior {

    private static final String TAG = "MobileLiveLikeComment";
    public static final String EXTRA_IS_GUEST  = "extra_is_guest";
    private FavorLayout favorLayout;
    private View rootView;

    private boolean guestMode; //只有为true时点击才会点赞
    private Template template;
    private long     pendingLikeCount; //本地点赞、尚未被广播抵消的数量
    private IMobileLiveCore mobileLiveCore;
    /**
     * Highest room total seen so far; it only grows, except for the reset to 0 on joining a
     * channel.
     */
    private long totalHeartCount;

    /**
     * Notified synchronously from addLike on each local like; null is ignored and the same
     * callback can be added twice.
     */
    private List<Callback> callbacks = new ArrayList<>();
    private LikeBatcher likeBatcher;

    /**
     * The flag goes into the arguments Bundle so it survives recreation; onCreate reads it back.
     */
    public static MobileLiveLikeComponent newInstance(boolean isGuest) {
        MobileLiveLikeComponent fragment = new MobileLiveLikeComponent();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_GUEST, isGuest);
        fragment.setArguments(args);
        return fragment;
    }
    public static MobileLiveLikeComponent newInstance() {
        MobileLiveLikeComponent fragment = new MobileLiveLikeComponent();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_GUEST, false);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments win over saved state; both factories set arguments, so the saved-state branch
        // only matters for an instance built without them.
        if (getArguments() != null) {
            guestMode = getArguments().getBoolean(EXTRA_IS_GUEST);
        } else if (savedInstanceState != null) {
            guestMode = savedInstanceState.getBoolean(EXTRA_IS_GUEST);
        }
        mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
        likeBatcher = new LikeBatcher();
        // Goes straight to sendLikes, not through addLike, so pendingLikeCount is not raised and
        // the broadcast echoing this heart is animated like anyone else's.
        sendLikes(1);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobile_live_like, container, false);
        favorLayout = (FavorLayout) rootView.findViewById(R.id.layout_root);
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            // If no fragment has this tag, taps from the touch component never reach
            // componentOnClick and no likes are made.
            TouchComponent fragment = (TouchComponent) getActivity().getSupportFragmentManager().findFragmentByTag("basic_live_touch_component");
            if (fragment != null) {
                fragment.setTouchListener(this);
                fragment.setTouchClickable(true);
            }
        }

        return rootView;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_GUEST, guestMode);
    }

    @CoreEvent(value = IMobileLiveLinkClient.class)
    public void onSendHeartResult(int result, long channelId, long uid, long heartCount) {
        Logger2.info(TAG, "onSendHeartResult", "result=%s" + result);
        // Only results for the logged-in user count, with channelId compared against the current
        // anchor uid.
        if (uid == LoginUtil.getUid() && channelId == mobileLiveCore.getLiveInfo().anchorUid) {
            if (result != 0) { //发送失败的情况需要减点赞数
                // Failed hearts will never be echoed by a broadcast, so they leave the pending
                // count; the clamp keeps it at 0 or above, e.g. pending 2 and a failure of 5 gives
                // -3, stored as 0.
                pendingLikeCount -= heartCount;
                pendingLikeCount = pendingLikeCount >= 0 ? pendingLikeCount : 0;
            }
        }
    }


    /**
     * 点赞广播:
     * 先用广播的点赞数量抵消本地已经点过的数量，剩余部分显示点赞特效，并更新点赞总数。
     *
     * @param channelId
     * @param anchorUid
     * @param increaseCount 点赞数量
     * @param totalCount 总点赞数量
     */
    @CoreEvent(value = IMobileLiveLinkClient.class)
    public void onSendHeartBroadCast(long channelId, long anchorUid, long increaseCount, long totalCount) {
        Logger2.info(this, "onSendHeartBroadCast cid:" + channelId + ", anchorUid:" + anchorUid + ", increaseCount:" + increaseCount + ", totalCount:" + totalCount);
        long result;
        // Example: pending 3 and a broadcast of 5 animates 2 and clears pending; pending 7 and a
        // broadcast of 5 animates nothing and leaves pending 2.
        if (increaseCount >= pendingLikeCount) {
            result = increaseCount - pendingLikeCount;
            pendingLikeCount = 0;
        } else {
            pendingLikeCount = pendingLikeCount - increaseCount;
            result = 0;
        }
        // Math.random() * 10 cast to int gives 0 to 9, so a remainder of 40 animates 10 to 19
        // hearts, while a remainder of 15 animates exactly 15.
        if (result > 15) { //防止太过于频繁的点赞特效，大于15个点同一时间只显示10~19个
            addFavors((int)(Math.random() * 10) + 10, false);
        } else { //出现的点赞特效个数和点赞数量一致
            addFavors(result, false);
        }
        // Makes the layer visible on every broadcast, even after an earlier hide().
        show();

        //获取当前直播点赞数量
        updateHeartCount(totalCount);
    }

    private void updateHeartCount(long count) {
        // Smaller or repeated totals from late or reordered events are ignored; the new value is
        // also written to the live info so other readers of the core see it.
        if (count > totalHeartCount) { //如果 count > totalHeartCount 说明是最新的数据,需要更新总点赞成功数
            totalHeartCount = count;  //更新点赞总数量
            mobileLiveCore.getLiveInfo().heartCount = count; //保存点赞总数
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        Logger2.info(TAG, "--------onJoinChannelSuccess--------");
        // The total is reset so the new room's first broadcast is accepted even if it is lower
        // than the old room's count.
        hide();
        totalHeartCount = 0;
        sendLikes(1);
        //延迟3秒后显示
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the component's handler three seconds later, after hide() has cleared
                // the layer for the new room.
                if (favorLayout.getVisibility() != View.VISIBLE)
                    favorLayout.setVisibility(View.VISIBLE);
            }
        }, 3_000);
    }

    @CoreEvent(value = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean showingInputState) {
        // Hearts are hidden while the chat input is open and shown again when it closes.
        if (showingInputState) {
            hide();
        } else {
            show();
        }
    }


    /**************************************************************************************/
    /****************************直播点赞业务代码*********************************************/
    /**************************************************************************************/

    private void addFavors(long count, boolean fromSelf) {
        // Zero or negative counts draw nothing, e.g. a broadcast fully absorbed by pending likes.
        if (count > 0) {
            favorLayout.addFavor(count, fromSelf);
        }
    }

    @Override
    public void addLike(long count) {
        Logger2.info(TAG, "---mIsGuest---"+guestMode);
        // Outside guest mode a tap does nothing: no animation, no send and no callbacks.
        if(guestMode) {
            Logger2.info(TAG, "---addLike---" , "count+"+count);
            likeBatcher.addPendingLikes(count);
            addFavors(count, true);
            // Optimistic total: with 100 shown, a tap gives 101, and a later broadcast total of
            // 101 is not larger, so it changes nothing.
            updateHeartCount(totalHeartCount + count);
            // Lets the matching broadcast be subtracted instead of animated again.
            pendingLikeCount += count;
            for (Callback callback : callbacks) {
                callback.onLike(count);
            }
        }
    }

    @Override
    public boolean isGuest() {
        return guestMode;
    }

    public void addCallback(Callback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    public void show() {
        favorLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        favorLayout.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onPause() {
        super.onPause();
        favorLayout.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        favorLayout.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        favorLayout.stop();
    }

    @Override
    public void componentOnClick(View view) {
        // Every single tap counts as one like.
        addLike(1);
    }

    @Override
    public boolean componentOnLongClick(View view) {
        Logger2.info(this, "[MobileLiveLikeComponent]->[TouchComponent] componentOnLongClick");
        return false;
    }

    @Override
    public void componentOnLongClick(MotionEvent e) {
        Logger2.info(this, "[MobileLiveLikeComponent]->[TouchComponent] componentOnLongClick with coordinate");

    }

    public void sendLikes(long count) {
        // Hearts go to the anchor; when the live info has no anchor uid (0), the logged-in user's
        // uid is used.
        long uid = mobileLiveCore.getLiveInfo().anchorUid;
        if (uid == 0) {
            uid = LoginUtil.getUid();
        }
        Logger2.info(TAG, "uid=" + uid);
        mobileLiveCore.sendHeart(uid, count);
    }


    @Override
    public void setTemplate(Template tpl) {
        template = tpl;
    }


    /****************************************************************************************/
    /**************************************点赞合并策略**************************************/
    /****************************************************************************************/

    public class LikeBatcher implements Runnable {

        /**
         * Collects taps into one send. lastSendTime starts at 0, so the first run sends at once
         * when uptime is past three seconds.
         */
        private static final long DELAY_MS = 3_000;
        private long pendingLikes;
        private long   lastSendTime;

        public void addPendingLikes(long likes) {
            // Non-positive counts add nothing but still trigger a run.
            if (likes > 0) {
                pendingLikes += likes;
            }

            // Removing first keeps at most one queued run of this batcher.
            getHandler().removeCallbacks(this);
            getHandler().post(this);
        }

        @Override
        public void run() {
            long currentTime = SystemClock.uptimeMillis();
            // Example: last send at 10000 and a run at 11000 gives 1000 < 3000, so it retries at
            // 14000 and then sends everything gathered; the retry waits a full DELAY_MS, not the
            // remainder.
            if (currentTime - lastSendTime >= DELAY_MS) {
                sendLikes(pendingLikes);
                pendingLikes = 0;
                lastSendTime = currentTime;
            } else {
                getHandler().removeCallbacks(this);
                getHandler().postDelayed(this, DELAY_MS);
            }
        }
    }
}
