package com.yy.mobile.ui.startask;

import com.duowan.mobile.entlive.R;

/**
 * The backgrounds of the combo-task medal, by the day's combo level (0: none).
 */
public class MedalResources {
    public static final int[] medalBackgrounds = {0, R.drawable.run_medal1_bg, R.drawable.run_medal2_bg, R.drawable.run_medal3_bg, R.drawable.run_medal4_bg, R.drawable.run_medal5_bg, R.drawable.run_medal6_bg, R.drawable.run_medal7_bg};
}
