package com.yy.mobile.ui.basicfunction.bench;

import android.support.v4.app.FragmentManager;

/**
 * What a room asks of the game-preparation (bench) popup: show it, hide it, and hear when it closes.
 */
public interface ICompeteBenchBehavior {

    void showBenchPopupComponent(FragmentManager fragmentManager, String tag);

    void hideBenchPopupComponent();

    void setListener(OnCompeteBenchDismissListener listener);
}
