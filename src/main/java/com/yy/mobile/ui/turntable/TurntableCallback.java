package com.yy.mobile.ui.turntable;

import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo.PageCfg;

import java.util.ArrayList;

/**
 * What a turntable page tells the popup around it (the stage presenter and the component).
 */
public interface TurntableCallback {
    void openUrl(String url);

    void onVisibilityChanged(boolean visible);

    void onLotteryDone(int costType);

    void displayToast(String message);

    void dismissToast();

    /** Whether the page may act on a tap (the popup is active). */
    boolean isPopupActive();

    void dismissPopups();

    void onPageSelected(int index);

    void onConfigLoaded(int freeCost, int costType, ArrayList<PageCfg> pageCfgs);

    void deductDiamond(long cost);

    void deductLotteryNum(int costNum);
}
