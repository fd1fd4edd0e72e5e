/*
 * Maps a treasure group number from 1 to 5 to its green, light green, blue, red or purple badge
 * drawable, returning 0 for any other value, the same mapping as
 * RichTopListAdapter.getTreasureGroupIcon.
 */
package com.yy.mobile.ui.richtop.ui;

import com.duowan.mobile.entlive.R;

public class TreasureGroupIcons {
    public static int getTreasureGroupIcon(int mGroup) {
        int i = 0;
        switch (mGroup) {
            case 1:
                i = R.drawable.icon_treasure_group_green;
                break;
            case 2:
                i = R.drawable.icon_treasure_group_lightgreen;
                break;
            case 3:
                i = R.drawable.icon_treasure_group_blue;
                break;
            case 4:
                i = R.drawable.icon_treasure_group_red;
                break;
            case 5:
                i = R.drawable.icon_treasure_group_purple;
        }

        return i;
    }
}
