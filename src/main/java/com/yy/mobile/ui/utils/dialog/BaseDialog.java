package com.yy.mobile.ui.utils.dialog;

import android.app.Dialog;

/**
 * A dialog's content, put on the Dialog that {@link DialogLinkManager#showDialog(BaseDialog)} hands it.
 */
public interface BaseDialog {

    void showDialog(Dialog dialog);
}
