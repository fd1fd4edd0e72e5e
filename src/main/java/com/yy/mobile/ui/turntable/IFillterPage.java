package com.yy.mobile.ui.turntable;

/**
 * A page of the turntable popup's flipper.
 */
public interface IFillterPage {
    void onSelected(int pageIndex, boolean show);
}
