package com.yy.mobile.ui.startask;

import com.duowan.mobile.entlive.R;
import com.garvato.core.UrlSettings;
import com.yy.mobile.ui.anchorInfoCard.LevelIconUtil;
import com.yy.mobile.ui.streamlight.NobleIconHelper;

/**
 * The icons of the knight tasks: the knight (cavalier) level, the combo-task level and the consume-task stage, each
 * array indexed by the level (0: none), and the user's wealth, noble and noble-level icons.
 */
public class KnightIconHelper {

    public static final int[] knightIcons = {0, R.drawable.run_medal1, R.drawable.run_medal2, R.drawable.run_medal3, R.drawable.run_medal4, R.drawable.run_medal5, R.drawable.run_medal6, R.drawable.run_medal7};

    public static final int[] comboTaskIcons = {0, R.drawable.run_medal1_90, R.drawable.run_medal2_90, R.drawable.run_medal3_90, R.drawable.run_medal4_90, R.drawable.run_medal5_90, R.drawable.run_medal6_90, R.drawable.run_medal7_90};

    public static final int[] consumeMedalIcons = {0, R.drawable.run_medal1_bg, R.drawable.run_medal2_bg, R.drawable.run_medal3_bg, R.drawable.run_medal4_bg, R.drawable.run_medal5_bg, R.drawable.run_medal6_bg, R.drawable.run_medal7_bg};

    /** The knight icon of a knight of that level; 0 when type says the user is no knight or the level has none. */
    public static int getKnightIcon(int type, int level) {
        return type > 0 && level > 0 && level < knightIcons.length ? knightIcons[level] : 0;
    }

    /** The wealth (vulgar) level icon of a user who is no noble. */
    public static int getVulgarIcon(int level) {
        return LevelIconUtil.getEuLevelIcon(level);
    }

    public static int getNobleIcon(int nobleLevel) {
        return NobleIconHelper.getNobleIcon(nobleLevel);
    }

    /** The picture of a noble level, served with the noble pages. */
    public static String getLevelIconUrl(int level) {
        return UrlSettings.DATA_BASE_URL + "/noble/level_icon?level=" + level;
    }
}
