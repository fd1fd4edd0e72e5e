/*
 * Builds a user info card that hides the level icon, noble layout, true love medal and cavalier
 * badge whatever values they receive. It shows the room id with an ID prefix and adds a combined
 * fans and follow line. requestFollowInfo also asks for the subscription count and the attention
 * friend count. Four CoreEvent callbacks, each filtered by userId, store fansNum2, subscribeNum
 * and attentionFriendNum, update their text and recompute whether the fans and follow layout is
 * visible. The follow figure is the sum of subscriptions and attention friends, so either answer
 * alone updates it using the last stored value of the other.
 */
package com.yy.mobile.ui.anchorInfoCard.userview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.artist.IArtistClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;

import java.util.HashMap;
import java.util.Locale;

/**
 * 用户个人信息展示.
 *
 */
public class UserInfoView4Wolf extends AbsUserInfoView {

    private static final String TAG = "UserInfoView4Wolf";
    /**
     * Hidden only when the fans count and the follow sum are both zero or less; see
     * updateFollowLayoutVisibility.
     */
    private View fanAndFollowLayout;
    private TextView followNumText;
    /**
     * These last received counts are stored so the follow text and layout visibility can combine
     * answers that arrive separately.
     */
    private long subscribeNum;
    private long attentionFriendNum;
    private int fansNum2;

    public UserInfoView4Wolf(Context context) {
        super(context);

        // This layout has no user level view. The overrides below hide the anchor level, noble,
        // true love medal and cavalier badge whatever value they receive.
        fanAndFollowLayout = rootLayout.findViewById(R.id.user_info_fan_and_follow);
        followNumText = (TextView) rootLayout.findViewById(R.id.user_info_followNum);

    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_user_info_4_wolf;
    }

    @Override
    public void setAnchorLevel(int level) {
        // The level icon is hidden whatever level is passed.
        if(cardViews != null && cardViews.zhuboLevelIcon != null){
            cardViews.zhuboLevelIcon.setVisibility(GONE);
        }

    }
    @Override
    public void updateExtraInfo() {
        // The guild line is always hidden here. The room id uses the same priority order as the
        // other cards, roomId, roomIdLong, topId and then subId, but with an ID prefix.
        if (guildText != null) {
            guildText.setVisibility(GONE);
        }

        if (entUserInfo != null && liveRoomIdText != null) {
            if (entUserInfo.userType == 1) {
                if (entUserInfo.roomId > 0) {
                    liveRoomIdText.setText("ID：" + String.valueOf(entUserInfo.roomId));
                    liveRoomIdText.setVisibility(View.VISIBLE);
                } else if (entUserInfo.roomIdLong > 0) {
                    liveRoomIdText.setText("ID：" + String.valueOf(entUserInfo.roomIdLong));
                    liveRoomIdText.setVisibility(View.VISIBLE);
                } else if (entUserInfo.topId > 0) {
                    liveRoomIdText.setText("ID：" + String.valueOf(entUserInfo.topId));
                    liveRoomIdText.setVisibility(View.VISIBLE);
                } else if (entUserInfo.subId > 0) {
                    liveRoomIdText.setText("ID：" + String.valueOf(entUserInfo.subId));
                    liveRoomIdText.setVisibility(View.VISIBLE);
                } else {
                    ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveRoomInfo(userId);
                }
            } else {
                ICoreManagerBase.getCore(IMobileLiveCore.class).requestLiveRoomInfo(userId);
            }
        }
    }

    @Override
    public void onNobleTypeChanged(int nobleType) {
        if (cardViews != null && cardViews.nobleLayout != null) {
            cardViews.nobleLayout.setVisibility(GONE);
        }
    }


    @Override
    public void setZhuboLevelVisible(boolean visible) {
        if(cardViews != null && cardViews.zhuboLevelIcon != null) {
            cardViews.zhuboLevelIcon.setVisibility(GONE);
        }
    }

    /**
     * Left empty, so the authentication list has no effect on this card.
     */
    @Override
    public void handleAuthVList(HashMap<Long,Uint32> avList) {
    }

    @Override
    public boolean showTrueLoveMedal(String bgLevel) {
        // Always hides the medal and returns true, whatever bgLevel is passed.
        cardViews.medalImage.setVisibility(GONE);
        return true;
    }

    @Override
    public void onCavalierLevelChanged(int votes) {
        // The badge is hidden whatever vote count is passed.
        badgeIcon.setVisibility(GONE);
    }

    @Override
    public void onCavalierActivated() {
    }

    @Override
    protected void requestFollowInfo(boolean isAnchor) {
        // The two follow count requests are added after the base follow requests. Their answers
        // arrive in onQuerySubscribeNumResult and onQueryAttentionFriendNumResult.
        super.requestFollowInfo(isAnchor);
        ICoreManagerBase.getCore(ISubscribeCore.class).requestSubscribeNum(userId);
        ICoreManagerBase.getCore(ISubscribeCore.class).requestAttentionFriendNum(userId);
    }

    //对应fansNum2，第一个查询粉丝数的接口
    @Override
    @CoreEvent(coreClientClass = IArtistClient.class)
    public void onUserFansNumRsp(int err, long uid, int fansNumResp) {
        // Both fans interfaces write the same fansNum2. Errors and answers for other users are
        // ignored.
        if (err == 0 && uid == userId) {
            fansNum2 = fansNumResp;
            setFansNumText(fansNum2);
            updateFollowLayoutVisibility();
        }
    }

    //对应fansNum2，第二个查询粉丝数的接口
    @Override
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onQueryFansNum(int err, long uid, int fansNumResp) {
        if (err == 0 && uid == userId){
            fansNum2 = fansNumResp;
            setFansNumText(fansNum2);
            updateFollowLayoutVisibility();
        }
    }

    //这是获取关注好友人数的接口
    @CoreEvent(coreClientClass = IAttentionFriendClient.class)
    public void onQueryAttentionFriendNumResult(long uid,long attentionFriendNum) {
        Logger2.info(TAG, "onQueryAttentionFriendNumResult uid="+uid +", count="+attentionFriendNum);
        if (uid == userId){
            this.attentionFriendNum = attentionFriendNum;
            // Shows the sum with the stored subscription count; for example, 3 subscriptions and 4
            // attention friends show 7. A sum of zero or less shows 0.
            if (subscribeNum + this.attentionFriendNum > 0) {
                followNumText.setText(" | 关注" + (subscribeNum + this.attentionFriendNum));
            }else {
                followNumText.setText(" | 关注0");
            }
            updateFollowLayoutVisibility();
        }
    }

    //这是获取订阅数的接口
    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onQuerySubscribeNumResult(long uid,long subscribeNum) {
        if (uid == userId){
            this.subscribeNum = subscribeNum;
            // Uses the same rule as the attention friend answer, this time adding the stored
            // attention friend count.
            if (subscribeNum + attentionFriendNum > 0) {
                followNumText.setText(" | 关注" + (subscribeNum + attentionFriendNum));
            }else {
                followNumText.setText(" | 关注0");
            }
            updateFollowLayoutVisibility();
        }

    }

    private void updateFollowLayoutVisibility(){
        if (fanAndFollowLayout != null) {
            // Example: fansNum2 0, subscribeNum 0 and attentionFriendNum 2 gives a follow sum of
            // 2, so the layout stays visible.
            if (fansNum2 <= 0 && subscribeNum + attentionFriendNum <= 0) {
                fanAndFollowLayout.setVisibility(View.GONE);
            } else {
                fanAndFollowLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setFansNumText(int fansNumResp) {
        // Negative counts are shown as 0. Below 10000 the number is shown whole. From 10000 up it
        // is divided by 10000, shown with one decimal and a ten-thousand suffix, and formatted
        // with the default locale's decimal separator; for example, 15300 becomes 1.5.
        fansNum = fansNumResp < 0 ? 0 : fansNumResp;

        String fanNumStr = fansNum < 10000 ? "粉丝"+ String.valueOf(fansNum) :
                "粉丝"+ String.valueOf(String.format(Locale.getDefault(), "%.1f", fansNum / 10000.0) + "万");

        if (fansNumText != null) {
            fansNumText.setText(fanNumStr);
        }
    }



}
