package com.yy.mobile.ui.utils.dialog;

/**
 * The ok/cancel dialog of {@link OkCancelDialog2} without the contact-server button.
 */
public class OkCancelDialog extends OkCancelDialog2 {

    public OkCancelDialog(CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable,
                          boolean canceledOnTouchOutside, DialogLinkManager.OkCancelDialogListener okCancelListener) {
        super(message, okText, cancelText, cancelable, canceledOnTouchOutside, okCancelListener, null, false);
    }
}
