/*
 * Adapter listing screen-capture games from GameCategoryCore. The list is read once in the
 * constructor, and each cell shows a name and a square icon sized for three columns. The selected
 * game is highlighted by comparing ids with the core's selection, and a tap stores the new
 * selection in the core and notifies IYYConnectorClient clients.
 */
package com.yy.mobile.ui.screencapture.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.liveapi.game.GameInfo;
import com.yy.mobile.ui.utils.DimensionUtils;
import com.yy.mobile.util.DensityUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.yyconnector.IYYConnectorClient;

import java.util.ArrayList;

public class GameListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<GameInfo> gameList;
	
	public GameListAdapter(Context context) {
		this.context = context;
		// Fetched once here; getCount and getView keep using this reference, so a new list object
		// from the core is not picked up.
		gameList = ICoreManagerBase.getCore(GameCategoryCore.class).getGameList();
	}

	@Override
	public int getCount() {
		return gameList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the GameInfo; getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameViewHolder viewHolder = null;
		// Views are looked up once per row view; recycled views reuse the holder stored in the
		// tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.screen_cap_gamelist_item, null);
			viewHolder = new GameViewHolder();
			viewHolder.gameIcon = (RecycleImageView) convertView.findViewById(R.id.screen_cap_item_game_icon);
			viewHolder.gameName = (TextView) convertView.findViewById(R.id.screen_cap_item_game_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GameViewHolder) convertView.getTag();
		}
		
		final GameInfo gameInfo = gameList.get(position);
		ImageLoader.loadImage(gameInfo.icon, viewHolder.gameIcon,
				ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.loading_img);
		
		//调整图标大小
		int width = (DensityUtil.getScreenWidth(context) - DimensionUtils.dip2px(context, 17) * 4)/3;
		// Leaves four 17 dp gaps around three columns: a 1080 px screen at density 3 gives (1080 -
		// 4 * 51) / 3 = 292 px, used for both width and height. The cast requires the icon's
		// parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.gameIcon.getLayoutParams();
		params.width = width;
		params.height = width;
		viewHolder.gameIcon.setLayoutParams(params);
		viewHolder.gameName.setText(gameInfo.name);
		//高亮选中游戏
		GameInfo selectedGame = ICoreManagerBase.getCore(GameCategoryCore.class).getSelectedGame();
		
		if(this.context != null) {
			// The highlight is decided only here, so after a tap it moves only when the rows are
			// bound again.
			if(selectedGame != null && selectedGame.id == gameInfo.id) {
				viewHolder.gameIcon.setBackgroundResource(R.drawable.bg_recordlive_game_selected_item);
			} else {
				viewHolder.gameIcon.setBackgroundResource(R.drawable.bg_recordlive_game_select_item);
			}
		}
		
		// A tap stores the game in the core, then notifies clients with onScreenCapGameSelected;
		// the adapter does not redraw itself here.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//game select
				ICoreManagerBase.getCore(GameCategoryCore.class).setSelectedGame(gameInfo);
				//send action event
				ICoreManagerBase.notifyClients(IYYConnectorClient.class, "onScreenCapGameSelected");
			}
		});
		return convertView;
	}
	
	class GameViewHolder{
		RecycleImageView gameIcon;
		TextView gameName;
	}

}
