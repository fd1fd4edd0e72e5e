package com.yy.mobile.ui.basicfunction.bench;

/**
 * Told when the bench popup is dismissed.
 */
public interface OnCompeteBenchDismissListener {

    void onBenchDismiss();
}
