/*
 * Maps a numeric level to the drawable resource id of its level icon, with a separate icon for
 * each level from 1 to 50.
 */
package com.yy.live.ui;

import com.garvato.liveapi.R;

public class LevelIconUtil {
    /**
     * Accepts any int and has no error path, so a level without its own icon gets the default icon
     * rather than failing.
     */
    public static int getLevelIcon(int level) {
        // The level-1 icon is the fallback. Level 1 has no case of its own and takes this value,
        // as does any level outside 2 to 50, such as 0, a negative level or 51.
        int drawableId = R.drawable.icon_ea_level1;
        // Each case from 2 to 50 picks the icon whose suffix equals the level. For example, level
        // 7 returns icon_ea_level7 and level 50 returns icon_ea_level50. Every case ends in break,
        // so no later case can overwrite the choice.
        switch (level) {
            case 2:
                drawableId = R.drawable.icon_ea_level2;
                break;
            case 3:
                drawableId = R.drawable.icon_ea_level3;
                break;
            case 4:
                drawableId = R.drawable.icon_ea_level4;
                break;
            case 5:
                drawableId = R.drawable.icon_ea_level5;
                break;
            case 6:
                drawableId = R.drawable.icon_ea_level6;
                break;
            case 7:
                drawableId = R.drawable.icon_ea_level7;
                break;
            case 8:
                drawableId = R.drawable.icon_ea_level8;
                break;
            case 9:
                drawableId = R.drawable.icon_ea_level9;
                break;
            case 10:
                drawableId = R.drawable.icon_ea_level10;
                break;
            case 11:
                drawableId = R.drawable.icon_ea_level11;
                break;
            case 12:
                drawableId = R.drawable.icon_ea_level12;
                break;
            case 13:
                drawableId = R.drawable.icon_ea_level13;
                break;
            case 14:
                drawableId = R.drawable.icon_ea_level14;
                break;
            case 15:
                drawableId = R.drawable.icon_ea_level15;
                break;
            case 16:
                drawableId = R.drawable.icon_ea_level16;
                break;
            case 17:
                drawableId = R.drawable.icon_ea_level17;
                break;
            case 18:
                drawableId = R.drawable.icon_ea_level18;
                break;
            case 19:
                drawableId = R.drawable.icon_ea_level19;
                break;
            case 20:
                drawableId = R.drawable.icon_ea_level20;
                break;
            case 21:
                drawableId = R.drawable.icon_ea_level21;
                break;
            case 22:
                drawableId = R.drawable.icon_ea_level22;
                break;
            case 23:
                drawableId = R.drawable.icon_ea_level23;
                break;
            case 24:
                drawableId = R.drawable.icon_ea_level24;
                break;
            case 25:
                drawableId = R.drawable.icon_ea_level25;
                break;
            case 26:
                drawableId = R.drawable.icon_ea_level26;
                break;
            case 27:
                drawableId = R.drawable.icon_ea_level27;
                break;
            case 28:
                drawableId = R.drawable.icon_ea_level28;
                break;
            case 29:
                drawableId = R.drawable.icon_ea_level29;
                break;
            case 30:
                drawableId = R.drawable.icon_ea_level30;
                break;
            case 31:
                drawableId = R.drawable.icon_ea_level31;
                break;
            case 32:
                drawableId = R.drawable.icon_ea_level32;
                break;
            case 33:
                drawableId = R.drawable.icon_ea_level33;
                break;
            case 34:
                drawableId = R.drawable.icon_ea_level34;
                break;
            case 35:
                drawableId = R.drawable.icon_ea_level35;
                break;
            case 36:
                drawableId = R.drawable.icon_ea_level36;
                break;
            case 37:
                drawableId = R.drawable.icon_ea_level37;
                break;
            case 38:
                drawableId = R.drawable.icon_ea_level38;
                break;
            case 39:
                drawableId = R.drawable.icon_ea_level39;
                break;
            case 40:
                drawableId = R.drawable.icon_ea_level40;
                break;
            case 41:
                drawableId = R.drawable.icon_ea_level41;
                break;
            case 42:
                drawableId = R.drawable.icon_ea_level42;
                break;
            case 43:
                drawableId = R.drawable.icon_ea_level43;
                break;
            case 44:
                drawableId = R.drawable.icon_ea_level44;
                break;
            case 45:
                drawableId = R.drawable.icon_ea_level45;
                break;
            case 46:
                drawableId = R.drawable.icon_ea_level46;
                break;
            case 47:
                drawableId = R.drawable.icon_ea_level47;
                break;
            case 48:
                drawableId = R.drawable.icon_ea_level48;
                break;
            case 49:
                drawableId = R.drawable.icon_ea_level49;
                break;
            // 50 is the highest level with its own icon; a level above it falls back to the
            // level-1 icon, not to the level-50 icon.
            case 50:
                drawableId = R.drawable.icon_ea_level50;
                break;
        }
        // Adding a level needs both a drawable with the matching suffix and a new case; without
        // the case, that level shows the level-1 icon.
        return drawableId;
    }
}
