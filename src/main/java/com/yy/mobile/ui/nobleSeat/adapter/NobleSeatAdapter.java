/*
 * Backs a list view of noble seat entries, each row showing a round avatar and, for graded
 * entries, a noble badge. setData copies at most 20 items into the adapter's own vector and
 * triggers a redraw. getView reads rows back through getSeatItem and binds the avatar through
 * bindHead. preloadImages walks the same vector to warm the image cache, so it only has work to do
 * after setData.
 */
package com.yy.mobile.ui.nobleSeat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.nobleSeat.core.NobleSeatData;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;

import java.util.Map;
import java.util.Vector;

public class NobleSeatAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Owned copy of the displayed items. setData replaces its contents, and getData hands out this
	 * same instance, so edits made through it skip notifyDataSetChanged.
	 */
	private Vector<NobleSeatData.NobleSeatItem> seatList = new Vector<>();
	private int headSize;
	private int borderWidth;
	private int defaultColor;
	private boolean hideNobleIcon;

	public NobleSeatAdapter(Context context) {
		this.context = context;
		defaultColor = this.context.getResources().getColor(R.color.common_color_11);;
		headSize = (int) DensityUtil.dipToPx(28f, this.context);
		borderWidth = (int) DensityUtil.dipToPx(1f, this.context);
		// Read once here, so a later change to the hide setting only shows in adapters built
		// afterwards.
		hideNobleIcon = UiUtils.shouldHideNobleIcon();
	}

	public void setData(Vector<NobleSeatData.NobleSeatItem> data) {
		seatList.clear();
		if (data != null) {
			// Caps the rows at 20: a 25-item input keeps items 0 to 19, and a null input leaves
			// the list empty.
			if (data.size() > 20) {
				seatList.addAll(data.subList(0, 20));
			} else {
				seatList.addAll(data);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 预加载头像
	 */
	public void preloadImages() {
		if (seatList == null || seatList.size() <= 0) {
			return;
		}
		ImageOptions facePreloadImageOptions = ImageOptions.faceImageOptions();
		String headUrl = null;
		for (NobleSeatData.NobleSeatItem item : seatList) {
			if (item == null || item.extras == null) {
				continue;
			}
			Map<String, String> extras = item.extras;
			// Uses the same icon and iconIndex extras that bindHead reads, resolved to a URL;
			// items that yield null are skipped.
			headUrl = FaceHelperFactory.getFaceUrl(extras.get("icon"),
					StringUtil.safeParseInt(extras.get("iconIndex")));
			if (headUrl != null) {
				ImageLoader.preloadImage(headUrl, facePreloadImageOptions);
			}
		}
	}

	public Vector<NobleSeatData.NobleSeatItem> getData() {
		return seatList;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return seatList.size();
	}

	@Override
	public Object getItem(int position) {
		return getSeatItem(position);
	}

	public NobleSeatData.NobleSeatItem getSeatItem(int position) {
		NobleSeatData.NobleSeatItem seatItem = null;
		// Positions past the end fall back to the first item, so position 5 on a 3-item list
		// yields item 0; null comes back only when the list is empty.
		if (seatList.size() > 0) {
			if (position < seatList.size()) {
				seatItem = seatList.get(position);
			} else {
				seatItem = seatList.get(0);
			}
		}
		return seatItem;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.nobleseat_layout_seat_item, parent, false);
		}
		NobleSeatData.NobleSeatItem seatItem = getSeatItem(position);
		if (seatItem != null) {
			bindHead(seatItem, (CircleImageView) convertView.findViewById(R.id.headView));
			RecycleImageView nobleIcon = (RecycleImageView) convertView.findViewById(R.id.nobleIcon);
			// Both branches set visibility so a recycled row never keeps a previous entry's badge;
			// a grade of 0 or below, or the hide setting, hides it.
			if (seatItem.grade.intValue() > 0 && !hideNobleIcon) {
				nobleIcon.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(NobleIconHelper.getNobleIcon(seatItem.grade.intValue()),
						nobleIcon, ImageOptions.defaultImageOptions());
			} else {
				nobleIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private void bindHead(NobleSeatData.NobleSeatItem item, RecycleImageView headView) {
		Map<String, String> extras = item.extras;
		String url = extras.get("icon");
		String index = extras.get("iconIndex");
		// Avatar URLs containing this path fragment are not fetched; an empty URL with the default
		// portrait is loaded instead, while others go through FaceHelperFactory with the parsed
		// iconIndex.
		if (!StringUtil.isNullOrEmpty(url) && url.contains("header/10001.jpg")) {
			ImageLoader.loadImageWithDefault("", headView, ImageOptions.faceImageOptions(),
					com.garvato.liveapi.R.drawable.default_portrait);
		} else {
			FaceHelperFactory.loadFace(url, StringUtil.safeParseInt(index),
					FaceHelperFactory.FaceType.FriendFace,
					headView, ImageOptions.faceImageOptions(),
					com.garvato.liveapi.R.drawable.default_portrait);
		}
	}
}
