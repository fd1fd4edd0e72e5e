package com.yy.mobile.ui.likelamp.ui;

/**
 * Whether the lamp renew page is in its edit mode (picking the quick bar's lamps); the list adapter reads it.
 */
public class EditModeState {
    public static boolean isEditing;
}
