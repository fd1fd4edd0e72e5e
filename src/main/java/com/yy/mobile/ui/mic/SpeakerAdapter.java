/*
 * Lists the current mic speakers as rows of avatar and name, with a marker shown on linked
 * speakers. setSpeakers replaces the list and asks the user core for basic info on every speaker
 * uid. That reply arrives through onRequestBasicUserInfo, which fills userInfoMap and redraws.
 * getView prefers the avatar from that info and falls back to the speaker's own icon URL. The
 * constructor registers the adapter as a core client, and release unregisters it and clears both
 * collections.
 */
package com.yy.mobile.ui.mic;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.widget.MarqueeTextView;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.MicSpeaker;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeakerAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * Filled by addAll in setSpeakers, so later changes to the caller's list do not show here.
	 */
	private List<MicSpeaker> speakers = new ArrayList<MicSpeaker>();
	/**
	 * Keyed by uid. Entries stay across setSpeakers calls until release, and a null value makes
	 * getView use the speaker's icon URL.
	 */
	protected HashMap<Long, UserInfo> userInfoMap = new HashMap<Long, UserInfo>();

	public SpeakerAdapter(Activity activity) {
		// Registration lets onRequestBasicUserInfo receive results; release undoes it.
		ICoreManagerBase.addClient(this);
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	public void setSpeakers(List<MicSpeaker> list) {
		speakers.clear();

		// A null or empty list only clears the rows and sends no request.
		if (list != null && list.size() > 0) {
			speakers.addAll(list);
			List<Long> uids = new ArrayList<Long>();
			for (int i = 0; i < speakers.size(); i++) {
				uids.add(speakers.get(i).getUid());
			}
			ICoreManagerBase.getCore(IUserCore.class).requestBasicUserInfo(uids, false);
		}
		this.notifyDataSetChanged();
	}

	@CoreEvent(coreClientClass = IUserClient.class)
	public void onRequestBasicUserInfo(List<Long> uids, List<UserInfo> userInfoList, boolean from, CoreError error, String ctx) {
		if (!Logger2.isDebugDisabled())
			Logger2.debug(this, uids.size() + "    " + userInfoList.size() + "  ctx =  " + ctx);
		// Pairs results by index, so userInfoList must be at least as long as uids; for example,
		// uids [7, 9] with infos [a, b] map 7 to a and 9 to b.
		for (int i = 0; i < uids.size(); i++) {
			userInfoMap.put(uids.get(i), userInfoList.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty list yields 0.
		return speakers != null && speakers.size() > 0 ? speakers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null, and getView then leaves the row unbound.
		if (speakers != null && position >= 0 && position < speakers.size())
			return speakers.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled through the ViewHolder stored in the view tag, so findViewById runs
		// only when a row is first inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_channel_video_free_speaker_item, null);
			holder = new ViewHolder();
			holder.iconView = (CircleImageView)view.findViewById(com.garvato.liveapi.R.id.iv_icon);
			holder.iconParent = (ImageView)view.findViewById(R.id.rl_icon_parent);
			holder.nameView = (MarqueeTextView)view.findViewById(com.garvato.liveapi.R.id.tv_text);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		MicSpeaker info = (MicSpeaker)getItem(position);
		if (info != null) {
			// The avatar is reloaded on every bind, so a recycled row never keeps the previous
			// speaker's image. A missing or null map entry falls back to the speaker's icon URL.
			if (userInfoMap.containsKey(info.getUid())) {
				UserInfo userInfo = userInfoMap.get(info.getUid());
				if (userInfo != null) {
					BasicFaceHelper.loadFace(userInfo.iconUrl_100_100, userInfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, holder.iconView, ImageOptions.getDefault(), com.garvato.liveapi.R.drawable.default_portrait);
				} else {
					ImageLoader.loadImage(info.getIconUrl(), holder.iconView, ImageOptions.getDefault(), com.garvato.liveapi.R.drawable.default_portrait, com.garvato.liveapi.R.drawable.default_portrait);
				}
			} else {
				ImageLoader.loadImage(info.getIconUrl(), holder.iconView, ImageOptions.getDefault(), com.garvato.liveapi.R.drawable.default_portrait, com.garvato.liveapi.R.drawable.default_portrait);
			}

			if (!TextUtils.isEmpty(info.getName())) {
				holder.nameView.setText(info.getName());
				holder.nameView.setTextColor(Color.WHITE);
			} else {
				// Clearing the text stops a recycled row from showing the previous speaker's name.
				holder.nameView.setText("");
			}
			// The marker view shows only for linked speakers, and in both cases the name color
			// ends as common_color_11.
			if (info.isLinked()) {
				holder.iconParent.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(activity.getResources().getColor(R.color.common_color_11));
			} else {
				holder.iconParent.setVisibility(View.GONE);
				holder.nameView.setTextColor(activity.getResources().getColor(R.color.common_color_11));
			}
		}

		return view;
	}

	static class ViewHolder {
		CircleImageView iconView;
		ImageView iconParent;
		MarqueeTextView nameView;
	}

	/**
	 * Unregisters from the core, empties the rows and cached info, and drops the activity
	 * reference.
	 */
	public void release(){
		ICoreManagerBase.removeClient(this);
		if (speakers!=null){
			speakers.clear();
		}
		if (userInfoMap!=null){
			userInfoMap.clear();
		}
		activity = null;
	}
}
