/*
 * Backs a ranking list in which each row is a string map. Its icon, nick and multiple keys fill a
 * round avatar, a name and a multiplier label. setItems replaces the whole list and refreshes the
 * view. getView reuses recycled rows through a view holder stored as the row's tag.
 */
package com.yy.mobile.ui.swivelChair;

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

import java.util.ArrayList;
import java.util.Map;

/**
 * 转椅游戏排行榜适配器
 */
public class SwivelChairRankAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private LayoutInflater inflater;
	private Context context;
	public SwivelChairRankAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Copies the entries into the adapter's own list instead of keeping the caller's list. Null or
	 * empty input leaves the adapter empty, and the refresh is sent in every case.
	 */
	public void setItems(ArrayList<Map<String, String>> items) {
		this.items.clear();
		if (null != items && items.size() > 0) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null, and getView then binds nothing for that row.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder holder;
		
		// A new row is inflated and its child views are looked up once; a recycled row brings its
		// holder back through the tag.
		if(convertView == null){
			holder = new RankViewHolder();
			convertView = inflater.inflate(R.layout.swivelchair_record_item_layout, null);
			
			holder.head = (CircleImageView)convertView.findViewById(R.id.record_head);
			holder.name = (TextView)convertView.findViewById(R.id.record_name);	
			
			holder.multiple = (TextView)convertView.findViewById(R.id.record_multiple);
			
			convertView.setTag(holder);			
		}else{
			holder = (RankViewHolder)convertView.getTag();
		}

		Map<String, String> item = (Map<String, String>)getItem(position);
		
		if (item != null) {
			if (holder.head != null) {
				// A missing icon key passes an empty URL, with the default portrait given as the
				// placeholder.
				String url = item.containsKey("icon")?item.get("icon"):"";
				ImageLoader.loadImage(url, holder.head, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
			}
			
			if (holder.name != null) {
				holder.name.setText(item.containsKey("nick") ? item.get("nick") : "");
			}
			
			if (holder.multiple != null) {
				// A value such as "5" shows as "5倍"; a missing multiple key shows as "0倍".
				holder.multiple.setText(String.format("%s倍", item.containsKey("multiple") ? item.get("multiple") : "0"));
			}
		}

		return convertView;
	}
	
	public static class RankViewHolder {
		public CircleImageView head;
		public TextView name;
		public TextView multiple;
	}

}
