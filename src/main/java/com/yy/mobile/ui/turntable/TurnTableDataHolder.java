package com.yy.mobile.ui.turntable;

/**
 * Whether the stand-alone turntable page (TurnTableAttachedActivity) is open.
 */
public class TurnTableDataHolder {
    public static boolean isShowing;
}
