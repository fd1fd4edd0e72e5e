package com.yy.mobile.ui.utils.dialog;

/**
 * The same listener as {@link DialogLinkManager.OkCancelDialogListener}.
 */
public interface OkCancelDialogListener extends DialogLinkManager.OkCancelDialogListener {
}
