/*
 * Maps a treasure group level from 1 to 5 to its colored badge drawable; any other level returns
 * 0, meaning no resource.
 */
package com.yy.live.module.treasure;

import com.duowan.mobile.entlive.R;

public class TreasureGroupIconHelper {

	public static int getGroupIconRes(int level) {
		int res = 0;
		switch (level) {
		case 1:
			res = R.drawable.icon_treasure_group_green;
			break;
		case 2:
			res = R.drawable.icon_treasure_group_lightgreen;
			break;
		case 3:
			res = R.drawable.icon_treasure_group_blue;
			break;
		case 4:
			res = R.drawable.icon_treasure_group_red;
			break;
		case 5:
			res = R.drawable.icon_treasure_group_purple;
			break;
		}
		return res;
	}
}
