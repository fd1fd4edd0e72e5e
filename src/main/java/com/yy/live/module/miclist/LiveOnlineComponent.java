/*
 * Shows a strip of up to six super-seat rows above the online audience list, each with a rank,
 * nickname, noble icon and follow toggle, and supplies the audience adapter and this fragment to
 * the mic panel. createView inflates the header and the six seat rows once, then fills them from
 * NobleMall.superSeatList through updataSuperSeatView, which the IEntIdentityClient event also
 * calls with fresh lists. A tap on a follow button records pendingFollowUid and goes to followUser
 * or requestUnfollow. These check the channel, the login and the channel type before they
 * subscribe or ask the user to confirm an unsubscribe. The subscribe-result events update the
 * subscription cache and request the seat list again, and onSubscribeResult uses pendingFollowUid
 * to decide whether to show a toast.
 */
package com.yy.live.module.miclist;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.noblemall.NobleMall;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.ui.mic.AbstractOnLineComponent;
import com.yy.mobile.ui.mic.OnlineInfoAdapter;
import com.yy.mobile.ui.nobleSeat.core.NobleSeatCore;
import com.yy.mobile.ui.profile.PersonCardHelper;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.subscribebroadcast.ISubscribeBroadcastCore;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.channel.ChannelState;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.mic.uicore.OnlineProvider;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;

import java.util.List;

/**
 * 功能：视频直播的用户信息
 */
public class LiveOnlineComponent extends AbstractOnLineComponent implements OnlineProvider {
    public final static String TAG3 = LiveOnlineComponent.class.getSimpleName();
    /**
     * Header above the rows that shows the seat count; updataSuperSeatView hides it when the list
     * is empty.
     */
    private TextView seatCountView;
    /**
     * Set in onCreate; followUser and requestUnfollow read the current channel type from it, so
     * they rely on onCreate having run first.
     */
    private IChannelLinkCore channelLinkCore;

    public static LiveOnlineComponent newInstance() {
        return new LiveOnlineComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        // Noble icons are shown only on devices not classed as low-end; bindSeatView checks this
        // flag together with the seat's noble level.
        nobleIconEnabled = !UiUtils.isLowEndDevice();
    }

    @Override
    public View createView(LayoutInflater inflater) {
        seatCountView = new TextView(getContext());
        seatCountView.setTextSize(13);
        seatCountView.setTextColor(0xd9999999);
        seatCountView.setBackgroundColor(0xfff2f3f4);
        // A full-width, 30dp-high layout, used only when the header is added to superList below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dip2px(30, getContext()));
        seatCountView.setPadding((int) DensityUtil.dip2px(10, getContext()), 0, 0, 0);
        seatCountView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        seatCountView.setVisibility(View.GONE);
        // Each slot is inflated once here; later updates only toggle visibility and rebind the
        // same views.
        for (int i = 0; i < this.seatViews.length; i++) {
            this.seatViews[i] = inflater.inflate(R.layout.layout_super_seat, null);
            final LinearLayout linearLayout = (LinearLayout) seatViews[i].findViewById(R.id.list_item_normal);
            try {
                // The nine-patch background is decoded once, and the same drawable is shared by
                // all six rows, bounded to the screen width and a height of 60dp.
                if (this.seatBackground == null) {
                    Bitmap bitmap = BitmapDrawables.decodeResource(getContext(), R.drawable.king_seat_bg, ImageOptions.defaultOptions());
                    byte[] ninePatchChunk = bitmap.getNinePatchChunk();
                    seatBackground = new NinePatchDrawable(getResources(), bitmap, ninePatchChunk, new Rect(), null);
                    seatBackground.setBounds(0, 0, getContext().getResources().getDisplayMetrics().widthPixels, (int) DensityUtil.dip2px(60, getContext()));
                }
                // setBackground exists from API 16 on; older versions take the deprecated
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    linearLayout.setBackground(seatBackground);
                } else {
                    linearLayout.setBackgroundDrawable(seatBackground);
                }
            } catch (Exception e) {
                // Any exception while decoding or setting the background is only logged; that row
                // keeps its layout background and the loop goes on to the next slot.
                Logger2.error(this, "superset bg drawable load error, please check the background bitmap");
            }
            // tv_title_mark is the same view that SeatHolder later uses as rankView, so the rank
            // number is drawn over this image.
            ImageLoader.loadImage(R.drawable.king_ranking_bg, ((TextView) seatViews[i].findViewById(R.id.tv_title_mark)), ImageOptions.defaultOptions());
            // Slots start hidden; updataSuperSeatView shows only as many as there are seats.
            seatViews[i].setVisibility(View.GONE);
        }
        LinearLayout superList = new LinearLayout(getContext());
        superList.setOrientation(LinearLayout.VERTICAL);
        superList.addView(seatCountView, params);
        for (int i = 0; i < this.seatViews.length; i++) {
            superList.addView(seatViews[i]);
        }
        // Fills the rows from the current static list before the view is returned, so seats show
        // before any IEntIdentityClient event arrives. This must run after seatViews and
        // seatCountView are built.
        updataSuperSeatView(NobleMall.superSeatList);
        return superList;
    }

    @Override
    public void release() {

    }

    @Override
    public OnlineInfoAdapter getAdapter() {
        if (!Logger2.isDebugEnabled())
            Logger2.debug(this, "we are enter getAdapter");
        // Each call builds a new adapter on the child fragment manager.
        return new AudienceListAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    public Fragment getFragment() {
        // Returns the same fragment as getOnlineFragment.
        return this;
    }

    /** The mic panel's online tab (OnlineProvider). */
    public Fragment getOnlineFragment() {
        return this;
    }

    /**
     * Six fixed slots, indexed by list position in updataSuperSeatView.
     */
    private View seatViews[] = new View[6];
    private NinePatchDrawable seatBackground;

    /**
     * 更新皇帝座位信息
     */
    @CoreEvent(value = IEntIdentityClient.class)
    public void updataSuperSeatView(final List<NobleMall.SuperSeatInfo2> superSeatInfos) {
        // Every call first hides all six slots and then shows one slot per entry. For example, a
        // list of two shows the header with count 2 and slots 0 and 1 ranked 1 and 2, while slots
        // 2 to 5 stay gone.
        if (!Logger2.isDebugEnabled())
            Logger2.debug(this, "zhangsan get SuperSeat" + superSeatInfos.size());
        seatCountView.setText("至上席位  " + superSeatInfos.size());
        seatCountView.setVisibility(View.VISIBLE);
        for (int i = 0; i < this.seatViews.length; i++) {
            this.seatViews[i].setVisibility(View.GONE);
        }
        // With an empty list, the header is hidden again after it was made visible above, and no
        // slots are shown.
        if (superSeatInfos.size() == 0) {
            seatCountView.setVisibility(View.GONE);
        }
        for (int i = 0; i < superSeatInfos.size(); i++) {
            final NobleMall.SuperSeatInfo2 seatInfo = superSeatInfos.get(i);
            // isFollowed is refreshed from the subscription cache on every update, so the button
            // shows follows made elsewhere.
            seatInfo.isFollowed = CoreFactory.getCore(ISubscribeCore.class).isSubscribed(seatInfo.uid);
            this.seatViews[i].setVisibility(View.VISIBLE);
            seatViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The profile card opens only when the profile core is available.
                    if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
                        PersonCardHelper.showPersonCard(seatInfo.uid, getFragmentManager());
                    }
                }
            });
            // The rank is 1-based, and a new SeatHolder looks up the row's child views on every
            // bind.
            bindSeatView(seatInfo, false, i + 1, new SeatHolder(seatViews[i]));
        }
    }

    private void bindSeatView(final NobleMall.SuperSeatInfo2 seatInfo, boolean useFullDes, final int rank, SeatHolder holder) {

        // The rank goes into tv_title_mark, over the image that createView loaded there.
        holder.rankView.setText(String.valueOf(rank));

        // INVISIBLE rather than GONE hides the button on the user's own seat while keeping its
        // space in the row.
        if (LoginUtil.getUid() == seatInfo.uid) {
            holder.followButton.setVisibility(View.INVISIBLE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
        }

        // The followed style has no icon and centred text. The unfollowed style sets bounds from
        // the icon's minimum size before setCompoundDrawables, which uses the bounds as they are.
        if (seatInfo.isFollowed) {
            holder.followButton.setText("已关注");
            holder.followButton.setBackgroundResource(R.drawable.bg_lian_mai_apply_diable);
            holder.followButton.setTextColor(getContext().getResources().getColor(R.color.txt_color_follow));
            holder.followButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.followButton.setGravity(Gravity.CENTER);
        } else {
            Drawable drawable;
            drawable = this.getHostActivity().getResources().getDrawable(com.garvato.liveapi.R.drawable.living_icon_follow_new);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.followButton.setCompoundDrawables(drawable, null, null, null);
            holder.followButton.setBackgroundResource(R.drawable.bg_lian_mai_apply_text);
            holder.followButton.setTextColor(getContext().getResources().getColor(R.color.txt_color_unfollow));
            holder.followButton.setText("关注");
            holder.followButton.setGravity(Gravity.CENTER_VERTICAL);
        }

        // The listener reads seatInfo.isFollowed at click time. That value is set only in
        // updataSuperSeatView, so the toggle changes only after a new seat list arrives.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first that fails; checkChannel shows its own toast.
                if (seatInfo == null || !checkChannel() || !checkNetToast()) {
                    return;
                }
                // A uid of 0 or below is ignored. The uid is stored before the request so that
                // onSubscribeResult can match its result to this tap.
                if (seatInfo.uid > 0) {
                    pendingFollowUid = seatInfo.uid;

                    if (!seatInfo.isFollowed) {
                        followUser(seatInfo.uid);
                    } else {
                        requestUnfollow(seatInfo.uid);
                    }
                }
            }
        });

        if (LoginUtil.isLogin() && ICoreManagerBase.getUserCore().getUserInfo() != null
                && seatInfo.uid == LoginUtil.getUid()) {
        }
        holder.nickNameView.setText(seatInfo.nickName);

        // The icon shows only for a positive noble level on devices where icons are enabled.
        if (seatInfo.nobleLevel > 0 && nobleIconEnabled) {
            holder.nobleIcon.setVisibility(View.VISIBLE);
            holder.nobleIcon.setImageResource(NobleIconHelper.getNobleIcon(seatInfo.nobleLevel));
        } else {
            holder.nobleIcon.setVisibility(View.GONE);
        }

    }


    /**
     * Holds one row's child views, looked up by id; rankView and the background target come from
     * the layout_super_seat ids used in createView.
     */
    public class SeatHolder {
        View rootView;
        LinearLayout itemLayout;
        TextView rankView;
        ImageView nobleIcon;
        TextView nickNameView;
        TextView followButton;

        public SeatHolder(View view) {
            rootView = view;
            itemLayout = (LinearLayout) view.findViewById(R.id.list_item_normal);
            rankView = (TextView) view.findViewById(R.id.tv_title_mark);
            nobleIcon = (ImageView) view.findViewById(R.id.iv_noble);
            nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
            followButton = (TextView) view.findViewById(R.id.focus);
        }
    }

    private boolean nobleIconEnabled;
    /**
     * 0 means no follow is pending. onSubscribeResult clears it after a result for the same uid.
     */
    private long pendingFollowUid;

    private boolean hasChannel() {
        // Only the In_Channel state counts; other states make follow actions fail.
        return ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel;
    }

    /**
     * True in a channel; otherwise tells the user to enter one first.
     */
    private boolean checkChannel() {
        // Returns true when in a channel; otherwise it shows a toast and returns false.
        if (hasChannel()) {
            return true;
        }
        toast("请先进入频道");
        return false;
    }

    private void followUser(long uid) {
        // The statistic event is reported before any check, so it is sent even when the follow is
        // refused below.
        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(
                LoginUtil.getUid(), "0801", "01"
        );
        if (!hasChannel()) {
            // Called here only for its toast, since hasChannel has already failed.
            checkChannel();
            return;
        }

        //需要登录才能关注
        if (!isLogined()) {

            // Not logged in: the login dialog is shown and nothing is subscribed.
            CoreApiManager.getInstance().getApi(BaseFragmentApi.class)
                    .showLoginDialogWithText(getActivity(), "请先登录");
            return;
        }

        //检测房间是否允许关注
        if (channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.Ent_Type
            || channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.Ent_1931_Type
            || channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.FRIEND
            || channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.PK) {

            //发起订阅
            CoreFactory.getCore(ISubscribeCore.class).subscribe(uid);
        } else {
            // Reached for any channel type outside the four allowed; NULL_TYPE gets its own
            // message.
            if (channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.NULL_TYPE) {
                showToast(R.string.str_cant_channel_null_type_error);
            } else {
                showToast(R.string.str_cant_follow_channel_type_error);
            }
        }
    }

    private void requestUnfollow(long uid) {
        // Uses the same gate as followUser but reports no statistic, and it ends in a confirmation
        // dialog rather than a direct unsubscribe.
        if (!hasChannel()) {
            checkChannel();
            return;
        }

        //需要登录才能关注/取消
        if (!isLogined()) {
            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
            return;
        }

        if (channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.Ent_Type
                || channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.Ent_1931_Type
                || channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.FRIEND
                || channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.PK) {
            //取消关注弹窗二次确认
            showUnfollowConfirm(uid);
        } else {
            if (channelLinkCore.getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.NULL_TYPE) {
                showToast(R.string.str_cant_channel_null_type_error);
            } else {
                showToast(R.string.str_cant_follow_channel_type_error);
            }
        }
    }

    @CoreEvent(value = ISubscribeClient.class)
    public void onSubscribeResult(long uid, boolean success, String reason) {
        // For any successful subscribe, the cache is updated and the seat list is requested again,
        // even when the uid is not this view's pending one or the activity is gone. For example,
        // with pending uid 42, a success for 42 shows the toast and broadcast and resets the
        // pending uid to 0, while a success for 7 only refreshes.
        Logger2.info(this, "onSubscribeResult uid:" + uid + ",success=" + success);
        //订阅成功更新关注缓存
        if (success) {
            ICoreManagerBase.getCore(ISubscribeCore.class).updateSubscribe(uid, true);
            //重新拉取皇帝位列表
            ICoreManagerBase.getCore(NobleSeatCore.class).requestSeatList(0);
        }

        if (getActivity() != null) {
            // A result for a uid other than the one last tapped leaves the pending uid as it is. The
            // toast and broadcast below are for the user's own tap.
            if (pendingFollowUid == uid) {
                if (success) {
                    //检测uid是否为操作的uid
                    if (pendingFollowUid == uid) {
                        // The toast needs the fragment to be visible to the user, but the
                        // broadcast below is sent either way.
                        if (getUserVisibleHint()) {
                            showToastText("关注成功！");
                        }

                        //发送订阅广播
                        ICoreManagerBase.getCore(ISubscribeBroadcastCore.class).broadcastSubscribe(String.valueOf(uid));

                    }
                    pendingFollowUid = 0;
                } else {
                    //订阅失败
                    if (pendingFollowUid == uid) {
                        if (getUserVisibleHint()) {
                            // A reason from the server is shown in preference to the generic
                            // failure text.
                            if (!StringUtil.isEmpty(reason)) {
                                showToastText(reason);
                            } else {
                                showToastText("关注失败！");
                            }
                        }
                    }
                    pendingFollowUid = 0;
                }
            }
        }
    }


    @CoreEvent(value = ISubscribeClient.class)
    public void onUnSubscribeResult(long uid, boolean isSuccess) {
        // Acts only while audienceAdapter is set. It shows no toast and leaves pendingFollowUid as
        // it is.
        if (audienceAdapter != null) {
            if (isSuccess) {
                ICoreManagerBase.getCore(ISubscribeCore.class).updateSubscribe(uid, false);
                //重新拉取皇帝位列表
                ICoreManagerBase.getCore(NobleSeatCore.class).requestSeatList(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list when the fragment is destroyed.
        pullRefreshListView.setAdapter(null);
    }

    private void showUnfollowConfirm(final long uid) {
        // The unsubscribe request is sent only from onOk; cancelling leaves the follow in place.
        new DialogLinkManager(getActivity()).showOkCancelDialog(
                "确定不再关注吗？",
                "不再关注",
                "取消",
                true, true, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onOk() {
                        //发起取消订阅
                        CoreFactory.getCore(ISubscribeCore.class).unsubscribe(uid);

                    }

                    @Override
                    public void onCancel() {
                        //取消后不需要操作
                    }
                }
        );
    }
}
