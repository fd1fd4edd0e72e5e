/*
 * Translates a numeric level into a drawable resource id from one of two parallel icon sets,
 * icon_ea_levelN and icon_eu_levelN. Both methods are static lookups with no shared state and no
 * side effects. Each starts from the level-1 icon, replaces it through a switch for levels 1 to 50
 * and returns the result. Callers can therefore pass any int and always get an id from the
 * matching set.
 */
package com.yy.mobile.ui.anchorInfoCard;

import com.garvato.liveapi.R;

/**
 * Maps numeric levels to drawable ids from com.garvato.liveapi.R, not the app's R used by the
 * adapter. Every icon referenced here must exist in that resource set, or this class will not
 * compile.
 */
public class LevelIconUtil {

    /**
     * Accepts any int; the result depends only on the argument.
     */
    public static int getEaLevelIcon(int ealevel) {
        // Fallback for every value the switch does not match, such as 0, negative numbers, or 51
        // and above: getEaLevelIcon(0) and getEaLevelIcon(51) both return icon_ea_level1.
        int iconResId = R.drawable.icon_ea_level1;

        // Each case n from 1 to 50 selects icon_ea_leveln. There is no formula, so supporting
        // another level means adding both a case and the matching drawable.
        switch (ealevel) {
            // Repeats the fallback value, so level 1 and every out-of-range input return the same
            // id.
            case 1:
                iconResId = R.drawable.icon_ea_level1;
                break;
            case 2:
                iconResId = R.drawable.icon_ea_level2;
                break;
            case 3:
                iconResId = R.drawable.icon_ea_level3;
                break;
            case 4:
                iconResId = R.drawable.icon_ea_level4;
                break;
            case 5:
                iconResId = R.drawable.icon_ea_level5;
                break;
            case 6:
                iconResId = R.drawable.icon_ea_level6;
                break;
            case 7:
                iconResId = R.drawable.icon_ea_level7;
                break;
            case 8:
                iconResId = R.drawable.icon_ea_level8;
                break;
            case 9:
                iconResId = R.drawable.icon_ea_level9;
                break;
            // Values are matched exactly, not by range, so 10 gives icon_ea_level10 and nothing
            // between cases is rounded.
            case 10:
                iconResId = R.drawable.icon_ea_level10;
                break;
            case 11:
                iconResId = R.drawable.icon_ea_level11;
                break;
            case 12:
                iconResId = R.drawable.icon_ea_level12;
                break;
            case 13:
                iconResId = R.drawable.icon_ea_level13;
                break;
            case 14:
                iconResId = R.drawable.icon_ea_level14;
                break;
            case 15:
                iconResId = R.drawable.icon_ea_level15;
                break;
            case 16:
                iconResId = R.drawable.icon_ea_level16;
                break;
            case 17:
                iconResId = R.drawable.icon_ea_level17;
                break;
            case 18:
                iconResId = R.drawable.icon_ea_level18;
                break;
            case 19:
                iconResId = R.drawable.icon_ea_level19;
                break;
            case 20:
                iconResId = R.drawable.icon_ea_level20;
                break;
            case 21:
                iconResId = R.drawable.icon_ea_level21;
                break;
            case 22:
                iconResId = R.drawable.icon_ea_level22;
                break;
            case 23:
                iconResId = R.drawable.icon_ea_level23;
                break;
            case 24:
                iconResId = R.drawable.icon_ea_level24;
                break;
            case 25:
                iconResId = R.drawable.icon_ea_level25;
                break;
            case 26:
                iconResId = R.drawable.icon_ea_level26;
                break;
            case 27:
                iconResId = R.drawable.icon_ea_level27;
                break;
            case 28:
                iconResId = R.drawable.icon_ea_level28;
                break;
            case 29:
                iconResId = R.drawable.icon_ea_level29;
                break;
            case 30:
                iconResId = R.drawable.icon_ea_level30;
                break;
            case 31:
                iconResId = R.drawable.icon_ea_level31;
                break;
            case 32:
                iconResId = R.drawable.icon_ea_level32;
                break;
            case 33:
                iconResId = R.drawable.icon_ea_level33;
                break;
            case 34:
                iconResId = R.drawable.icon_ea_level34;
                break;
            case 35:
                iconResId = R.drawable.icon_ea_level35;
                break;
            case 36:
                iconResId = R.drawable.icon_ea_level36;
                break;
            case 37:
                iconResId = R.drawable.icon_ea_level37;
                break;
            case 38:
                iconResId = R.drawable.icon_ea_level38;
                break;
            case 39:
                iconResId = R.drawable.icon_ea_level39;
                break;
            case 40:
                iconResId = R.drawable.icon_ea_level40;
                break;
            case 41:
                iconResId = R.drawable.icon_ea_level41;
                break;
            case 42:
                iconResId = R.drawable.icon_ea_level42;
                break;
            case 43:
                iconResId = R.drawable.icon_ea_level43;
                break;
            case 44:
                iconResId = R.drawable.icon_ea_level44;
                break;
            case 45:
                iconResId = R.drawable.icon_ea_level45;
                break;
            case 46:
                iconResId = R.drawable.icon_ea_level46;
                break;
            case 47:
                iconResId = R.drawable.icon_ea_level47;
                break;
            case 48:
                iconResId = R.drawable.icon_ea_level48;
                break;
            case 49:
                iconResId = R.drawable.icon_ea_level49;
                break;
            // Highest mapped level. 50 gives icon_ea_level50, while 51 skips every case and keeps
            // the level-1 fallback rather than the highest icon.
            case 50:
                iconResId = R.drawable.icon_ea_level50;
                break;
        }
        // Returns the id chosen above; no resource is loaded here, so the call costs only the
        // switch.
        return iconResId;
    }


    /**
     * Same shape as getEaLevelIcon, but over the icon_eu_level set. The two methods share no code,
     * so a change to one range has to be repeated in the other to keep them aligned.
     */
    public static int getEuLevelIcon(int eulevel) {
        // Fallback for unmatched values: getEuLevelIcon(-3) and getEuLevelIcon(60) both return
        // icon_eu_level1.
        int iconResId = R.drawable.icon_eu_level1;

        // Cases 1 to 50 map each n to icon_eu_leveln, one to one.
        switch (eulevel) {
            // Same id as the fallback, so the result cannot tell level 1 apart from invalid input.
            case 1:
                iconResId = R.drawable.icon_eu_level1;
                break;
            case 2:
                iconResId = R.drawable.icon_eu_level2;
                break;
            case 3:
                iconResId = R.drawable.icon_eu_level3;
                break;
            case 4:
                iconResId = R.drawable.icon_eu_level4;
                break;
            case 5:
                iconResId = R.drawable.icon_eu_level5;
                break;
            case 6:
                iconResId = R.drawable.icon_eu_level6;
                break;
            case 7:
                iconResId = R.drawable.icon_eu_level7;
                break;
            case 8:
                iconResId = R.drawable.icon_eu_level8;
                break;
            case 9:
                iconResId = R.drawable.icon_eu_level9;
                break;
            case 10:
                iconResId = R.drawable.icon_eu_level10;
                break;
            case 11:
                iconResId = R.drawable.icon_eu_level11;
                break;
            case 12:
                iconResId = R.drawable.icon_eu_level12;
                break;
            case 13:
                iconResId = R.drawable.icon_eu_level13;
                break;
            case 14:
                iconResId = R.drawable.icon_eu_level14;
                break;
            case 15:
                iconResId = R.drawable.icon_eu_level15;
                break;
            case 16:
                iconResId = R.drawable.icon_eu_level16;
                break;
            case 17:
                iconResId = R.drawable.icon_eu_level17;
                break;
            case 18:
                iconResId = R.drawable.icon_eu_level18;
                break;
            case 19:
                iconResId = R.drawable.icon_eu_level19;
                break;
            case 20:
                iconResId = R.drawable.icon_eu_level20;
                break;
            case 21:
                iconResId = R.drawable.icon_eu_level21;
                break;
            case 22:
                iconResId = R.drawable.icon_eu_level22;
                break;
            case 23:
                iconResId = R.drawable.icon_eu_level23;
                break;
            case 24:
                iconResId = R.drawable.icon_eu_level24;
                break;
            case 25:
                iconResId = R.drawable.icon_eu_level25;
                break;
            case 26:
                iconResId = R.drawable.icon_eu_level26;
                break;
            case 27:
                iconResId = R.drawable.icon_eu_level27;
                break;
            case 28:
                iconResId = R.drawable.icon_eu_level28;
                break;
            case 29:
                iconResId = R.drawable.icon_eu_level29;
                break;
            case 30:
                iconResId = R.drawable.icon_eu_level30;
                break;
            case 31:
                iconResId = R.drawable.icon_eu_level31;
                break;
            case 32:
                iconResId = R.drawable.icon_eu_level32;
                break;
            case 33:
                iconResId = R.drawable.icon_eu_level33;
                break;
            case 34:
                iconResId = R.drawable.icon_eu_level34;
                break;
            case 35:
                iconResId = R.drawable.icon_eu_level35;
                break;
            case 36:
                iconResId = R.drawable.icon_eu_level36;
                break;
            case 37:
                iconResId = R.drawable.icon_eu_level37;
                break;
            case 38:
                iconResId = R.drawable.icon_eu_level38;
                break;
            case 39:
                iconResId = R.drawable.icon_eu_level39;
                break;
            case 40:
                iconResId = R.drawable.icon_eu_level40;
                break;
            case 41:
                iconResId = R.drawable.icon_eu_level41;
                break;
            case 42:
                iconResId = R.drawable.icon_eu_level42;
                break;
            case 43:
                iconResId = R.drawable.icon_eu_level43;
                break;
            case 44:
                iconResId = R.drawable.icon_eu_level44;
                break;
            case 45:
                iconResId = R.drawable.icon_eu_level45;
                break;
            case 46:
                iconResId = R.drawable.icon_eu_level46;
                break;
            case 47:
                iconResId = R.drawable.icon_eu_level47;
                break;
            case 48:
                iconResId = R.drawable.icon_eu_level48;
                break;
            case 49:
                iconResId = R.drawable.icon_eu_level49;
                break;
            // Top of the range; anything above 50 falls back to the level-1 icon, not to this one.
            case 50:
                iconResId = R.drawable.icon_eu_level50;
                break;

        }
        // Always an id from the icon_eu set, because the fallback is assigned before the switch.
        return iconResId;
    }


}
