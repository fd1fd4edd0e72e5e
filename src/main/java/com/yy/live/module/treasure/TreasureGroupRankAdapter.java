/*
 * Backs a list of treasure group rank entries, where each row shows rank, a circular group
 * picture, group nickname, formatted score and anchor nickname. Callers append pages with addItems
 * and reset with clearItems. The adapter never notifies observers itself, so callers must call
 * notifyDataSetChanged after changing items. getView reuses row views through a holder kept in the
 * view tag and reads entries through the bounds-checked getItem.
 */
package com.yy.live.module.treasure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.truelove.TrueLoveInfo;

import java.util.ArrayList;
import java.util.List;

public class TreasureGroupRankAdapter extends BaseAdapter {
	private List<TrueLoveInfo.TreasureGroupRankInfo> rankList = new ArrayList<TrueLoveInfo.TreasureGroupRankInfo>();
	private Context context;

	public TreasureGroupRankAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends to the existing entries; null or empty input is ignored rather than clearing the
	 * list.
	 */
	public void addItems(List<TrueLoveInfo.TreasureGroupRankInfo> items) {
		if (items == null || items.size() == 0) {
			return;
		}
		rankList.addAll(items);
	}

	public void clearItems() {
		rankList.clear();
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null, and getView then leaves the row's views unchanged.
		if (rankList != null && rankList.size() > position && position >= 0) {
			return rankList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RankItemViewHolder viewHolder = null;

		// A new row is inflated and its child views are cached in a holder stored as the tag; a
		// recycled row gets its holder back from the tag, so view lookups run once per row view.
		if (view == null) {
			if (!Logger2.isDebugDisabled()) {
				Logger2.debug(this, "convertView=null");
			}
			viewHolder = new RankItemViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.truelove_item_grouprank, parent, false);
			viewHolder.rankText = (TextView) view.findViewById(R.id.tv_rank);
			viewHolder.groupIcon = (CircleImageView) view.findViewById(R.id.iv_groupPic);
			viewHolder.nickText = (TextView) view.findViewById(R.id.tv_groupNick);
			viewHolder.scoreText = (TextView) view.findViewById(R.id.tv_groupScore);
			viewHolder.anchorNickText = (TextView) view.findViewById(R.id.tv_anchorNick);

			view.setTag(viewHolder);

		} else {
			viewHolder = (RankItemViewHolder) view.getTag();
		}

		TrueLoveInfo.TreasureGroupRankInfo model = (TrueLoveInfo.TreasureGroupRankInfo) getItem(position);
		if (model != null) {

			viewHolder.rankText.setText(model.rank);
			// The group picture is requested at 100 by 100, with the default group icon passed for
			// both fallback cases.
			ImageLoader.loadImageWithError(model.groupPic, viewHolder.groupIcon,
					new ImageOptions(100, 100), R.drawable.truelove_default_group_icon,
					R.drawable.truelove_default_group_icon);
			viewHolder.nickText.setText(model.groupNick);
			viewHolder.scoreText.setText(context.getString(R.string.truelove_group_score, model.score));
			viewHolder.anchorNickText.setText(model.anchorNick);
		}

		return view;
	}

	static class RankItemViewHolder {
		TextView rankText;
		CircleImageView groupIcon;
		TextView nickText;
		TextView scoreText;
		TextView anchorNickText;
	}
}
