/*
 * Maps a noble level to drawable resource IDs: getNobleIcon delegates to getNobleIconForSize with
 * the SIZE_25 key, which picks a size branch and then a level, and getRunMedalIcon maps levels 1
 * to 7 to medal drawables. No state is kept, and every method is a static lookup, so call order
 * does not matter.
 */
package com.yy.mobile.ui.streamlight;

import com.duowan.mobile.livecore.R;

/**
 * 贵族图标工具类
 */
public class NobleIconHelper {
    // 25
    public static final int SIZE_25 = 46;
    // 57
    public static final int SIZE_57 = 120;
    // 67
    public static final int SIZE_67 = 134;


    /**
     *取对应贵族等级小图标
     */

    public static int getNobleIcon(int nobleLevel) {
        // Always asks for the SIZE_25 set, so any level other than 1 to 7, 1001 or 1002 yields 0
        // here too.
        return getNobleIconForSize(nobleLevel, SIZE_25);
    }

    /**
     *取对应贵族等级图标
     */

    public static int getNobleIconForSize(int nobleLevel, int size) {
        // The size argument is matched against the values of the SIZE_* constants, not the numbers
        // in their names: passing 25 matches no case and returns 0, while passing SIZE_25 (46)
        // selects the first branch.
        switch (size) {
            case SIZE_25:
                if (nobleLevel == 1) {
                    return R.drawable.icon_noble_king_25;
                } else if (nobleLevel == 2) {
                    return R.drawable.icon_noble_duke_25;
                } else if (nobleLevel == 3) {
                    return R.drawable.icon_noble_marquis_25;
                } else if (nobleLevel == 4) {
                    return R.drawable.icon_noble_bocount_25;
                } else if (nobleLevel == 5) {
                    return R.drawable.icon_noble_viscount_25;
                } else if (nobleLevel == 6) {
                    return R.drawable.icon_noble_baron_25;
                } else if (nobleLevel == 7) {
                    return R.drawable.icon_noble_lord_25;
                }
                else if (nobleLevel == 1001) {
                    // Levels 1001 and 1002 sit outside the 1 to 7 ladder, and each size set has
                    // its own icons for them.
                    return R.drawable.icon_noble_fu_25;
                } else if (nobleLevel == 1002) {
                    return R.drawable.icon_noble_qi_25;
                }
                // An unknown level breaks out of the switch to the final return of 0 rather than
                // falling into the next size branch.
                break;
            case SIZE_57:
                if (nobleLevel == 1) {
                    return R.drawable.icon_noble_king_57;
                } else if (nobleLevel == 2) {
                    return R.drawable.icon_noble_duke_57;
                } else if (nobleLevel == 3) {
                    return R.drawable.icon_noble_marquis_57;
                } else if (nobleLevel == 4) {
                    return R.drawable.icon_noble_count_57;
                } else if (nobleLevel == 5) {
                    return R.drawable.icon_noble_viscount_57;
                } else if (nobleLevel == 6) {
                    return R.drawable.icon_noble_baron_57;
                } else if (nobleLevel == 7) {
                    return R.drawable.icon_noble_lord_57;
                }
                else if (nobleLevel == 1001) {
                    return R.drawable.icon_noble_fu_57;
                } else if (nobleLevel == 1002) {
                    return R.drawable.icon_noble_qi_57;
                }
                break;
            case SIZE_67:
                if (nobleLevel == 1) {
                    return R.drawable.icon_noble_king_67;
                } else if (nobleLevel == 2) {
                    return R.drawable.icon_noble_duke_67;
                } else if (nobleLevel == 3) {
                    return R.drawable.icon_noble_marquis_67;
                } else if (nobleLevel == 4) {
                    return R.drawable.icon_noble_count_67;
                } else if (nobleLevel == 5) {
                    return R.drawable.icon_noble_viscount_67;
                } else if (nobleLevel == 6) {
                    return R.drawable.icon_noble_baron_67;
                } else if (nobleLevel == 7) {
                    return R.drawable.icon_noble_lord_67;
                }
                else if (nobleLevel == 1001) {
                    return R.drawable.icon_noble_fu_67;
                } else if (nobleLevel == 1002) {
                    return R.drawable.icon_noble_qi_67;
                }
                break;
        }
        // An unmatched size or level ends here, and 0 is not a valid Android resource ID, so
        // callers get no drawable for it.
        return 0;
    }


    /**
     * Unlike getNobleIconForSize, this never returns 0: levels 1 to 7 pick run_medal1 to
     * run_medal7, and any other level, including 1001 and 1002, falls back to run_medal1.
     */
    public static int getRunMedalIcon(int nobleLevel){
        int medalIconRes;
        if(nobleLevel == 1){
            medalIconRes = R.drawable.run_medal1;
        } else if(nobleLevel == 2){
            medalIconRes = R.drawable.run_medal2;
        } else if(nobleLevel == 3){
            medalIconRes = R.drawable.run_medal3;
        } else if(nobleLevel == 4){
            medalIconRes = R.drawable.run_medal4;
        } else if(nobleLevel == 5){
            medalIconRes = R.drawable.run_medal5;
        } else if(nobleLevel == 6){
            medalIconRes = R.drawable.run_medal6;
        } else if(nobleLevel == 7){
            medalIconRes = R.drawable.run_medal7;
        } else {
            // For example, level 0 or level 8 both show the level-1 medal.
            medalIconRes = R.drawable.run_medal1;
        }
        return medalIconRes;
    }

}
