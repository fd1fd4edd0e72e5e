/*
 * Backs a betting-record list with two row types. One is a transparent placeholder for an item
 * flagged as the last page; the other is a data row showing avatar, time, bet, reward and
 * multiplier from a string map. setItems appends or replaces pages. updateAnchorIcons caches icon
 * URLs by user id, so rows that carry only an anchorUid can pick up an avatar later. Once a row
 * finds its cached URL, that URL is written back into the item map under url, and later binds use
 * it directly.
 */
package com.yy.mobile.ui.swivelChair;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 转椅游戏投注记录适配器
 */
public class SwivelChairRecordAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Maps an anchor user id to an icon URL. updateAnchorIcons fills it, and getView reads it when
	 * an item has no url.
	 */
	private LongSparseArray<String> anchorIcons = new LongSparseArray<String>();

	public SwivelChairRecordAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * With clear false the new page is appended; with clear true the list is replaced first. Null
	 * or empty input only clears the list or leaves it as it is, and the view is refreshed either
	 * way.
	 */
	public void setItems(ArrayList<Map<String, String>> items, boolean clear) {
		if(clear){
			this.items.clear();
		}
		if (null != items && items.size() > 0) {
			this.items.addAll(items);
		}
		
		notifyDataSetChanged();
	}


	/**
	 * 更新主播图像
	 * 
	 * @param list
	 */
	public void updateAnchorIcons(List<UserInfo> list) {
		// Nothing is cached while the adapter has no items, so icons that arrive before the first
		// page are not kept.
		if (list == null || list.isEmpty() || items.isEmpty())
			return;
		
		for (int i = 0, size = list.size(); i < size; ++i) {
			UserInfo userInfo = list.get(i);
			if (userInfo != null) {
				// A later entry for the same user id replaces the earlier URL.
				anchorIcons.put(userInfo.userId, userInfo.iconUrl);
			}
		}

		notifyDataSetChanged();
	}
	 

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the last-page placeholder and type 1 is a data row; getItemViewType must stay
		// below this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Map<String, String> item = (Map<String, String>) getItem(position);
		if (item == null) {
			return 0;
		} else {
			// Only the exact string "1" marks the placeholder; any other value, or a missing key,
			// gives a data row.
			if (item.containsKey("isLastPage") && "1".equals(item.get("isLastPage"))) {
				return 0;
			} else {
				return 1;
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView hands back only recycled views of the same type, so the data branch can rely on
		// the tag being a RecordViewHolder. Placeholder rows are inflated afresh each time.
		if (getItemViewType(position) == 0) {
			// placeholder view for the last-page marker
			convertView = inflater.inflate(R.layout.item_transparent_no_data, null);

		} else {
			// view for data
			RecordViewHolder holder;
			if (convertView == null) {
				holder = new RecordViewHolder();
				convertView = inflater.inflate(R.layout.swivelchair_myrecord_itme_layout, null);

				holder.head = (CircleImageView) convertView.findViewById(R.id.record_head);
				holder.time = (TextView) convertView.findViewById(R.id.record_time);
				holder.betting = (TextView) convertView.findViewById(R.id.record_betting);
				holder.reward = (TextView) convertView.findViewById(R.id.record_reward);
				holder.multiple = (TextView) convertView.findViewById(R.id.record_multiple);

				convertView.setTag(holder);
			} else {
				holder = (RecordViewHolder) convertView.getTag();
			}

			Map<String, String> item = (Map<String, String>) getItem(position);

			if (item != null) {
				if (holder.head != null) {
					String url = "";
					if(item.containsKey("url")){
						url = item.get("url");
					}else if(item.containsKey("anchorUid")&&anchorIcons.indexOfKey(StringUtil.safeParseLong(item.get("anchorUid")))>=0){
						url = anchorIcons.get(StringUtil.safeParseLong(item.get("anchorUid")));
						item.put("url", url);
					}
					ImageLoader.loadImage(url, holder.head, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
				}
				
				if (holder.time != null) {
					holder.time.setText(item.containsKey("time") && item.get("time") != null ? item.get("time"): "");
				}
				if (holder.betting != null) {
					holder.betting
							.setText(item.containsKey("betNum") && item.get("betNum") != null ? item.get("betNum") : "");
				}
				if (holder.reward != null) {
					holder.reward
							.setText(item.containsKey("resNum") && item.get("resNum") != null ? item.get("resNum") : "");
				}
				if (holder.multiple != null) {
					// A missing multiple key shows just "倍".
					holder.multiple.setText((item.containsKey("multiple") ? item.get("multiple") : "") + "倍");
				}
			}
		}
		return convertView;
	}

	public static class RecordViewHolder {
		public CircleImageView head;
		public TextView time;
		public TextView betting;
		public TextView reward;
		
		public TextView multiple;
	}

}
