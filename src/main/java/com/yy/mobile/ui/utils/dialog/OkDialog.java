package com.yy.mobile.ui.utils.dialog;

/**
 * The ok dialog of {@link OkDialog2} with the layout's own ok text.
 */
public class OkDialog extends OkDialog2 {

    public OkDialog(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside,
                    DialogLinkManager.OkDialogListener okListener) {
        this(message, cancelable, canceledOnTouchOutside, okListener, false);
    }

    public OkDialog(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside,
                    DialogLinkManager.OkDialogListener okListener, boolean showContactServer) {
        super(message, null, 0, cancelable, canceledOnTouchOutside, okListener, null, showContactServer);
    }
}
