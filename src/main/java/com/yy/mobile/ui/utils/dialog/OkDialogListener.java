package com.yy.mobile.ui.utils.dialog;

/**
 * The same listener as {@link DialogLinkManager.OkDialogListener}.
 */
public interface OkDialogListener extends DialogLinkManager.OkDialogListener {
}
