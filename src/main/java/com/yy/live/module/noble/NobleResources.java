/*
 * Maps noble type codes and grade numbers to drawable resource ids. The three size-based icon
 * lookups know codes 1 to 7 plus 1001 and 1002, and getNobleIcon is the small-size shortcut. The
 * number and class icons accept fewer codes, and each of these lookups returns 0 for a code, size
 * or grade it does not handle. getNobleLevelUpIcon instead falls back to its grade-0 drawable. All
 * methods are static and keep no state.
 */
package com.yy.live.module.noble;

import com.garvato.liveapi.R;

public class NobleResources {
    /**
     * These values only select a drawable set and are compared exactly. SIZE_SMALL picks the _25
     * drawables, SIZE_MEDIUM the _57 drawables and SIZE_LARGE the _67 drawables.
     */
    public static final int SIZE_SMALL = 46;
    public static final int SIZE_MEDIUM = 120;
    public static final int SIZE_LARGE = 134;
    /**
     * Same as getNobleIconBySize with SIZE_SMALL. For example, code 3 yields the marquis _25
     * drawable, and code 8 yields 0.
     */
    public static int getNobleIcon(int nobleCode) {
        return getNobleIconBySize(nobleCode, SIZE_SMALL);
    }
    /**
     * The size must equal one of the three constants. A nearby value such as 47 matches no branch
     * and falls through to 0, as does an unknown code within a known size.
     */
    public static int getNobleIconBySize(int nobleCode, int iconSize) {
        if (iconSize == SIZE_SMALL) {
            switch (nobleCode) {
                case 1:
                    return R.drawable.icon_noble_king_25;
                case 2:
                    return R.drawable.icon_noble_duke_25;
                case 3:
                    return R.drawable.icon_noble_marquis_25;
                case 4:
                    return R.drawable.icon_noble_bocount_25;
                case 5:
                    return R.drawable.icon_noble_viscount_25;
                case 6:
                    return R.drawable.icon_noble_baron_25;
                case 7:
                    return R.drawable.icon_noble_lord_25;
                // Codes 1001 and 1002 lie outside the 1 to 7 sequence but are handled in each of
                // the three size sets.
                case 1001:
                    return R.drawable.icon_noble_fu_25;
                case 1002:
                    return R.drawable.icon_noble_qi_25;
            }
        }else if (iconSize == SIZE_MEDIUM) {
            switch (nobleCode) {
                case 1:
                    return R.drawable.icon_noble_king_57;
                case 2:
                    return R.drawable.icon_noble_duke_57;
                case 3:
                    return R.drawable.icon_noble_marquis_57;
                case 4:
                    return R.drawable.icon_noble_count_57;
                case 5:
                    return R.drawable.icon_noble_viscount_57;
                case 6:
                    return R.drawable.icon_noble_baron_57;
                case 7:
                    return R.drawable.icon_noble_lord_57;
                case 1001:
                    return R.drawable.icon_noble_fu_57;
                case 1002:
                    return R.drawable.icon_noble_qi_57;
            }
        }else if (iconSize == SIZE_LARGE) {
            switch (nobleCode) {
                case 1:
                    return R.drawable.icon_noble_king_67;
                case 2:
                    return R.drawable.icon_noble_duke_67;
                case 3:
                    return R.drawable.icon_noble_marquis_67;
                case 4:
                    return R.drawable.icon_noble_count_67;
                case 5:
                    return R.drawable.icon_noble_viscount_67;
                case 6:
                    return R.drawable.icon_noble_baron_67;
                case 7:
                    return R.drawable.icon_noble_lord_67;
                case 1001:
                    return R.drawable.icon_noble_fu_67;
                case 1002:
                    return R.drawable.icon_noble_qi_67;
            }
        }
        // Reached for an unknown size, or for a code missing from the chosen size's switch. 0 is
        // not a valid Android resource id, so callers need to check for it before using the
        // result.
        return 0;
    }

    /**
     * 贵族等级数字的icon
     */
    public static int getNobleNumIcon(int nobleCode, int gradeOfNoble){
        // Only codes 4 to 7, 1001 and 1002 have number icons, all from the _57 set and taken from
        // the fully qualified R class rather than the imported one. Code 4 knows grades 1 and 2,
        // codes 5 and 6 know grades 1 to 3, and codes 7, 1001 and 1002 know grades 1 to 4.
        // Anything else returns 0: for example, code 5 with grade 4, or code 1 with any grade.
        if (nobleCode == 4){//博爵
            if (gradeOfNoble == 1){
                return com.duowan.mobile.entlive.R.drawable.noble_bo_num_57_1;
            }else if (gradeOfNoble == 2) {
                return com.duowan.mobile.entlive.R.drawable.noble_bo_num_57_2;
            }
        }else if (nobleCode == 5) {//子爵
            if (gradeOfNoble == 1) {
                return com.duowan.mobile.entlive.R.drawable.noble_zi_num_57_1;
            } else if (gradeOfNoble == 2) {
                return com.duowan.mobile.entlive.R.drawable.noble_zi_num_57_2;
            }else if (gradeOfNoble == 3) {
                return com.duowan.mobile.entlive.R.drawable.noble_zi_num_57_3;
            }
        }else if (nobleCode == 6) {//男爵
            if (gradeOfNoble == 1) {
                return com.duowan.mobile.entlive.R.drawable.noble_nan_num_57_1;
            } else if (gradeOfNoble == 2) {
                return com.duowan.mobile.entlive.R.drawable.noble_nan_num_57_2;
            }else if (gradeOfNoble == 3) {
                return com.duowan.mobile.entlive.R.drawable.noble_nan_num_57_3;
            }
        }else if (nobleCode == 7) {//勋爵
            if (gradeOfNoble == 1) {
                return com.duowan.mobile.entlive.R.drawable.noble_xun_num_57_1;
            } else if (gradeOfNoble == 2) {
                return com.duowan.mobile.entlive.R.drawable.noble_xun_num_57_2;
            }else if (gradeOfNoble == 3) {
                return com.duowan.mobile.entlive.R.drawable.noble_xun_num_57_3;
            }else if (gradeOfNoble == 4) {
                return com.duowan.mobile.entlive.R.drawable.noble_xun_num_57_4;
            }
        }else if (nobleCode == 1001) {
            if (gradeOfNoble == 1) {
                return com.duowan.mobile.entlive.R.drawable.noble_fu_num_57_1;
            } else if (gradeOfNoble == 2) {
                return com.duowan.mobile.entlive.R.drawable.noble_fu_num_57_2;
            }else if (gradeOfNoble == 3) {
                return com.duowan.mobile.entlive.R.drawable.noble_fu_num_57_3;
            }else if (gradeOfNoble == 4) {
                return com.duowan.mobile.entlive.R.drawable.noble_fu_num_57_4;
            }
        }else if (nobleCode == 1002) {
            if (gradeOfNoble == 1) {
                return com.duowan.mobile.entlive.R.drawable.noble_qi_num_57_1;
            } else if (gradeOfNoble == 2) {
                return com.duowan.mobile.entlive.R.drawable.noble_qi_num_57_2;
            }else if (gradeOfNoble == 3) {
                return com.duowan.mobile.entlive.R.drawable.noble_qi_num_57_3;
            }else if (gradeOfNoble == 4) {
                return com.duowan.mobile.entlive.R.drawable.noble_qi_num_57_4;
            }
        }
        return 0;
    }

    /**
     * Grades 1 to 7 each map to one class drawable. iconId stays 0 for any other value, including
     * 1001 and 1002, which the size-based icon lookups accept.
     */
    public static int getNobleClassIcon(int gradeCode){
        int iconId = 0;
        switch (gradeCode){
            case 1:
                iconId = R.drawable.noble_class_wang;
                break;
            case 2:
                iconId = R.drawable.noble_class_gong;
                break;
            case 3:
                iconId = R.drawable.noble_class_hou;
                break;
            case 4:
                iconId = R.drawable.noble_class_bo;
                break;
            case 5:
                iconId = R.drawable.noble_class_zi;
                break;
            case 6:
                iconId = R.drawable.noble_class_nan;
                break;
            case 7:
                iconId = R.drawable.noble_class_xun;
                break;
        }
        return iconId;
    }


    /**
     * Grades 1 to 9 map to their own drawable. Any other grade, such as 0, a negative or 10 and
     * above, keeps the noble_level_up_0 default, so unlike the other lookups this method never
     * returns 0.
     */
    public static int getNobleLevelUpIcon(int grade){
        int iconId = R.drawable.noble_level_up_0;
        switch (grade){
            case 1:
                iconId = R.drawable.noble_level_up_1;
                break;
            case 2:
                iconId = R.drawable.noble_level_up_2;
                break;
            case 3:
                iconId = R.drawable.noble_level_up_3;
                break;
            case 4:
                iconId = R.drawable.noble_level_up_4;
                break;
            case 5:
                iconId = R.drawable.noble_level_up_5;
                break;
            case 6:
                iconId = R.drawable.noble_level_up_6;
                break;
            case 7:
                iconId = R.drawable.noble_level_up_7;
                break;
            case 8:
                iconId = R.drawable.noble_level_up_8;
                break;
            case 9:
                iconId = R.drawable.noble_level_up_9;
                break;
        }
        return iconId;
    }
}
