/*
 * Adapts the online-audience list so that each audience entry gets its own row layout, while head
 * rows and any other view types are handled by OnlineInfoAdapter. onCreateViewHolder picks a
 * holder from the view type, and onBindViewHolder fills it from the AudienceInfo at that position.
 * Avatar and nickname come from the inherited user-info map when an entry exists, with the
 * AudienceInfo's own fields as fallback. Noble and role badges show only on devices that are not
 * low-end, and the role badge also needs the uid to be in adminUidMap.
 */
package com.yy.live.module.miclist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.mic.OnlineInfoAdapter;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.utils.UiHelper;
import com.yy.mobile.ui.widget.BaseListAdapter;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.user.UserInfo;

public class AudienceListAdapter extends OnlineInfoAdapter {


	/**
	 * Computed once per adapter. When false, both the noble badge and the admin role badge stay
	 * hidden.
	 */
	private boolean showNobleIcon = !UiHelper.isLowEndDevice();

	@Override
	public BaseListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		BaseListAdapter.BaseViewHolder holder = null;
		// the view type is looked up from the position
		switch (getItemViewType(position)) {
			// Type 0 is the head row; it reuses the parent's OnlineHeadViewHolder with this
			// adapter's head layout.
			case 0:
				holder = new OnlineHeadViewHolder(LayoutInflater.from(context)
						.inflate(R.layout.online_info_online_head_item, parent, false));
				break;
			case 1:
				holder = new AudienceItemHolder(LayoutInflater.from(context)
						.inflate(R.layout.live_online_item, parent, false));
				break;
			// Unknown types fall back to the parent adapter, so its other row kinds still render.
			default:
				holder = super.onCreateViewHolder(parent, position);
		}
		return holder;
	}

	public AudienceListAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager, context);
	}

	@Override
	public void onBindViewHolder(BaseListAdapter.BaseViewHolder holder, final int position) {
		// Head rows and any holder that is not an AudienceItemHolder are bound entirely by the
		// parent.
		if (holder instanceof OnlineHeadViewHolder) {
			super.onBindViewHolder(holder, position);
		} else if (holder instanceof AudienceItemHolder) {
			final AudienceItemHolder holderView = (AudienceItemHolder) holder;
			Object obj = getItem(position);

			if (obj instanceof AudienceInfo) {
				final AudienceInfo audienceInfo = (AudienceInfo) obj;

				// Each badge branch sets visibility both ways because holders are recycled; a row
				// reused from a noble user would otherwise keep the badge.
				if (audienceInfo.nobleLevel != 0 && showNobleIcon) {
					holderView.nobelIcon.setVisibility(View.VISIBLE);
					holderView.nobelIcon.setImageResource(NobleIconHelper
							.getNobleIcon(audienceInfo.nobleLevel));
				} else {
					holderView.nobelIcon.setVisibility(View.GONE);
				}
				holderView.nickNameText.setText(audienceInfo.nickName);

				// Portrait source priority: the UserInfo's 100x100 URL, then its plain iconUrl or
				// an iconIndex above 0, else the AudienceInfo avatarUrl. For example, an empty
				// 100x100 URL with iconIndex 3 takes the second branch.
				final UserInfo userInfo = getUserInfoMap().get(audienceInfo.uid);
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

					// Used when there is no UserInfo for the uid, or it has neither URL and
					// iconIndex <= 0. The default portrait serves as both placeholder and error
					// image.
					ImageLoader.loadImage(audienceInfo.avatarUrl, holderView.portraitView,
							ImageOptions.getDefaultOptions(), com.garvato.liveapi.R.drawable.default_portrait,
							com.garvato.liveapi.R.drawable.default_portrait);
				}
				// A non-empty UserInfo nickname overwrites the AudienceInfo nickname set above.
				if (userInfo != null && !TextUtils.isEmpty(userInfo.nickName)) {
					holderView.nickNameText.setText(userInfo.nickName);
				}

				// The role badge needs three things: the uid is in adminUidMap, the device is not
				// low-end, and RoleUtil returns a drawable for the uid.
				if (adminUidMap.containsKey(audienceInfo.uid)
						&& showNobleIcon) {
					Drawable roleDrawable = RoleUtil.getRoleDrawableByUid(audienceInfo.uid);
					if (roleDrawable != null) {
						holderView.roleIcon.setVisibility(View.VISIBLE);
						holderView.roleIcon.setImageDrawable(roleDrawable);
					} else {
						holderView.roleIcon.setVisibility(View.GONE);
					}
				} else {
					holderView.roleIcon.setVisibility(View.GONE);
				}

				// The parent decides the addV badge from the uid and position.
				bindRoleIcon(audienceInfo.uid, position, holderView.addVIcon);
			}
			// Registered even when the item is not an AudienceInfo, so every audience row forwards
			// its position to onItemClick.
			holderView.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(position);
				}

			});
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	/**
	 * Caches the views of live_online_item. Binding writes to nobelIcon, roleIcon, nickNameText,
	 * portraitView and addVIcon.
	 */
	public class AudienceItemHolder extends BaseListAdapter.BaseViewHolder {

		public View normalItemView;
		public CircleImageView portraitView;
		public ImageView nobleIconView;
		public ImageView addVIcon;
		public ImageView guardianIcon;
		public TextView nickNameText;
		public ImageView roleIcon;
		public View dividerView;
		public ImageView nobelIcon;
		public int itemPosition;

		public AudienceItemHolder(View itemView) {
			super(itemView);
			normalItemView = itemView.findViewById(R.id.list_item_normal);
			portraitView = (CircleImageView) itemView.findViewById(R.id.iv_portrait);
			nobleIconView = (ImageView) itemView.findViewById(R.id.iv_noble);
			addVIcon = (ImageView) itemView.findViewById(R.id.iv_icon_add_v);
			guardianIcon = (ImageView) itemView.findViewById(R.id.iv_guardian);
			nickNameText = (TextView) itemView.findViewById(R.id.tv_nick_name);
			roleIcon = (ImageView) itemView.findViewById(R.id.role);
			dividerView = itemView.findViewById(R.id.tv_title_count_divier);
			nobelIcon = (ImageView) itemView.findViewById(R.id.iv_icon_nobel);
		}

	}

}
