package com.yy.mobile.ui.turntable.listener;

/**
 * Told by the turntable select bar which page was chosen.
 */
public interface TurntableSelectListener {
    void onPageSelected(int pageIndex);
}
