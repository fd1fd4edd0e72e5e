/*
 * Builds the rows of the mic queue list, layering avatar, queue state, follow button, countdown
 * and management controls over MicOrderAdapter. View type 0 gets a MicItemHolder and type 1 a
 * HeadViewHolder. Head rows are bound by the parent. Item rows are filled only when the entry at
 * the position is a MicTopInfo, using the inherited user-info map, headInfo, adminInfoMap,
 * canManageMic and countdownSeconds. Clicks go back to the inherited micListener,
 * showUserInfoPopup and showMicMenu, keyed by the row position.
 */
package com.yy.live.module.miclist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.mic.MicOrderAdapter;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.utils.UiHelper;
import com.yy.mobile.ui.widget.BaseListAdapter;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.user.UserInfo;

public class MicListAdapter extends MicOrderAdapter {


	/**
	 * Read once at construction. On low-end devices it hides both the noble badge and the admin
	 * role badge.
	 */
	private boolean showNobleIcon = !UiHelper.isLowEndDevice();

	@Override
	public BaseListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		// the view type is looked up from the position
		int viewType = getItemViewType(position);
		BaseListAdapter.BaseViewHolder holder = null;
		switch (viewType) {
			case 0:
				holder = new MicItemHolder(LayoutInflater.from(context)
						.inflate(R.layout.live_mic_info_online_item, parent, false));
				break;
			case 1:
				holder = new HeadViewHolder(LayoutInflater.from(context)
						.inflate(R.layout.mic_info_online_head_item, parent, false));
				break;
			// Any other view type leaves holder null, and that null is returned.
			default:
				break;
		}
		return holder;
	}

	public MicListAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager, context);
	}

	@Override
	public void onBindViewHolder(BaseListAdapter.BaseViewHolder holder, final int position) {
		// Fetched before the holder type is checked; only the item branch uses it.
		final AudienceInfo audienceInfo = getAudienceInfo(position);
		if (holder instanceof HeadViewHolder) {
			super.onBindViewHolder(holder, position);
		} else if (holder instanceof MicItemHolder) {
			final MicItemHolder holderView = (MicItemHolder) holder;
			// Item holders whose entry is not a MicTopInfo skip all content binding but still get
			// the click listeners below.
			if (audienceInfo instanceof MicTopInfo) {
				final MicTopInfo micInfo = (MicTopInfo) audienceInfo;
				// Resets recycled rows to visible before the logic below hides what does not
				// apply.
				holderView.markText.setVisibility(View.VISIBLE);
				holderView.micIcon.setVisibility(View.VISIBLE);
				holderView.focusButton.setVisibility(View.VISIBLE);
				holderView.clockText.setVisibility(View.VISIBLE);

				if (micInfo.nobleLevel != 0 && showNobleIcon) {
					holderView.nobelIcon.setVisibility(View.VISIBLE);
					holderView.nobelIcon.setImageResource(NobleIconHelper.getNobleIcon(micInfo.nobleLevel));
				} else {
					holderView.nobelIcon.setVisibility(View.GONE);
				}

				// The row mark is the raw adapter position, so position 3 shows "3".
				holderView.markText.setText(String.valueOf(position));
				// Same avatar priority as the audience list: the 100x100 URL, then iconUrl or
				// iconIndex > 0, else the MicTopInfo avatarUrl.
				final UserInfo userInfo = getUserInfoMap().get(micInfo.uid);
				if (userInfo != null && !TextUtils.isEmpty(userInfo.iconUrl_100_100)) {
					BasicFaceHelper.loadFace(userInfo.iconUrl_100_100, userInfo.iconIndex,
							FaceHelperFactory.FaceType.FriendFace, holderView.portraitView,
							ImageOptions.getFaceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
				} else if (userInfo != null
						&& (!TextUtils.isEmpty(userInfo.iconUrl) || userInfo.iconIndex > 0)) {
					BasicFaceHelper.loadFace(userInfo.iconUrl, userInfo.iconIndex,
							FaceHelperFactory.FaceType.FriendFace, holderView.portraitView,
							ImageOptions.getFaceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
				} else {

					ImageLoader.loadImage(micInfo.avatarUrl, holderView.portraitView,
							ImageOptions.getDefaultOptions(), com.garvato.liveapi.R.drawable.default_portrait,
							com.garvato.liveapi.R.drawable.default_portrait);
				}

				// Queuing users get the "ing" icon unless headInfo exists with queueing enabled
				// and the viewer is not a channel manager. For example, isQueuing true,
				// isQueueEnabled true and not a manager gives the wait icon. Non-queuing users
				// always get the wait icon.
				if (micInfo.isQueuing) {
					holderView.micIcon.setVisibility(View.VISIBLE);
					if (headInfo == null || !headInfo.isQueueEnabled) {
						holderView.micIcon.setImageResource(R.drawable.icon_mic_queue_ing);
					} else if (isChannelManager()) {
						holderView.micIcon.setImageResource(R.drawable.icon_mic_queue_ing);
					} else {
						holderView.micIcon.setImageResource(R.drawable.icon_mic_queue_wait);
					}
				} else {
					holderView.micIcon.setVisibility(View.VISIBLE);
					holderView.micIcon.setImageResource(R.drawable.icon_mic_queue_wait);
				}

				holderView.nickNameText.setText(micInfo.name);

				// INVISIBLE rather than GONE keeps the button's space, so the viewer's own row
				// stays aligned with the others.
				if (LoginUtil.getUid() == micInfo.uid) {
					holderView.focusButton.setVisibility(View.INVISIBLE);

				} else {
					holderView.focusButton.setVisibility(View.VISIBLE);
				}
				// 关注
				if (micInfo.isFollowed) {
					holderView.focusButton.setText("已关注");
					holderView.focusButton.setBackgroundResource(R.drawable.bg_lian_mai_apply_diable);
					holderView.focusButton.setTextColor(context.getResources().getColor(R.color.txt_color_follow));
					holderView.focusButton.setGravity(Gravity.CENTER);
					holderView.focusButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else {
					// setCompoundDrawables draws using the drawable's current bounds, so the
					// bounds are set from its minimum size first. The followed branch clears the
					// drawables instead.
					Drawable drawable = context.getResources()
							.getDrawable(com.garvato.liveapi.R.drawable.living_icon_follow_new);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					holderView.focusButton.setCompoundDrawables(drawable, null,
							null, null);
					holderView.focusButton.setBackgroundResource(R.drawable.bg_lian_mai_apply_text);
					holderView.focusButton.setTextColor(context.getResources().getColor(R.color.txt_color_unfollow));
					holderView.focusButton.setText("关注");
					holderView.focusButton.setGravity(Gravity.CENTER_VERTICAL);
				}
				// The countdown shows only on position 1, with seconds above 0, when the channel's
				// isControlMic is false. For example, 15 seconds shows "剩余：15秒". Every other row
				// hides it.
				if (position == 1) {
					if (countdownSeconds > 0
							&& !ICoreManagerBase.getInstance().getChannelInfo().isControlMic) {
						holderView.clockText.setVisibility(View.VISIBLE);
						holderView.clockText.setText("剩余：" + String.valueOf(countdownSeconds) + "秒");
					} else {
						holderView.clockText.setVisibility(View.GONE);
					}
				} else {
					holderView.clockText.setVisibility(View.GONE);
				}


				// The same three conditions as in the audience list decide the role badge, but
				// membership is checked in adminInfoMap.
				if (adminInfoMap.containsKey(micInfo.uid) && showNobleIcon) {
					Drawable roleDrawable = RoleUtil.getRoleDrawableByUid(micInfo.uid);
					if (roleDrawable != null) {
						holderView.roleIcon.setVisibility(View.VISIBLE);
						holderView.roleIcon.setImageDrawable(roleDrawable);
					} else {
						holderView.roleIcon.setVisibility(View.GONE);
					}
				} else {
					holderView.roleIcon.setVisibility(View.GONE);
				}

				// Managers get the more icon. A click notifies micListener and then opens the mic
				// menu, and both steps are skipped when micListener is null.
				if (canManageMic) {
					holderView.moreIcon.setVisibility(View.VISIBLE);
					holderView.moreIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (micListener != null) {
								micListener.onMoreClick(position, micInfo);
								showMicMenu(position, micInfo);
							}
						}

					});
				} else {
					holderView.moreIcon.setVisibility(View.GONE);
				}

				// The parent fills the addV badge from the uid and position.
				loadMicAvatar(micInfo.uid, position, holderView.addVIcon);
			}

			// A click anywhere else on the row opens the user info popup for this position.
			holderView.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUserInfoPopup(position);
				}
			});


			// The follow state is re-read through getAudienceInfo at click time, so a change after
			// binding still routes to the right call. Unfollowed rows send code 2 to
			// onFollowLoading and call reportFollowLoading; followed rows send code 3 to
			// onUnfollowLoading. A null entry does nothing.
			holderView.focusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getAudienceInfo(position) != null && !getAudienceInfo(position).isFollowed) {
						micListener.onFollowLoading(position, "正在加载中", 2);
						reportFollowLoading();
					} else if (getAudienceInfo(position) != null && getAudienceInfo(position).isFollowed) {
						micListener.onUnfollowLoading(position, "正在加载中", 3);
					}
				}

			});
		}
	}

	/**
	 * Caches the views of live_mic_info_online_item so binding can update text, icons and
	 * visibility without looking them up again.
	 */
	public class MicItemHolder extends BaseListAdapter.BaseViewHolder {

		public View normalItemView;
		public TextView markText;
		public CircleImageView portraitView;
		public ImageView nobleIconView;
		public ImageView addVIcon;
		public ImageView guardianIcon;
		public TextView nickNameText;
		public ImageView roleIcon;
		public View dividerView;
		public ImageView nobelIcon;
		public TextView focusButton;
		public ImageView micIcon;
		public int itemPosition;
		public TextView clockText;
		public ImageView moreIcon;

		public MicItemHolder(View itemView) {
			super(itemView);
			normalItemView = itemView.findViewById(R.id.list_item_normal);
			markText = (TextView) itemView.findViewById(R.id.tv_title_mark);
			portraitView = (CircleImageView) itemView.findViewById(R.id.iv_portrait);
			nobleIconView = (ImageView) itemView.findViewById(R.id.iv_noble);
			addVIcon = (ImageView) itemView.findViewById(R.id.iv_icon_add_v);
			guardianIcon = (ImageView) itemView.findViewById(R.id.iv_guardian);
			nickNameText = (TextView) itemView.findViewById(R.id.tv_nick_name);
			clockText = (TextView) itemView.findViewById(R.id.tv_clock);
			micIcon = (ImageView) itemView.findViewById(R.id.iv_icon_mic);
			focusButton = (TextView) itemView.findViewById(R.id.focus);

			roleIcon = (ImageView) itemView.findViewById(R.id.role);
			dividerView = itemView.findViewById(R.id.tv_title_count_divier);
			nobelIcon = (ImageView) itemView.findViewById(R.id.iv_icon_nobel);
			moreIcon = (ImageView) itemView.findViewById(R.id.more);
		}


	}

}
