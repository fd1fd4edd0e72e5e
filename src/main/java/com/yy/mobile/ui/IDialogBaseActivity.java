package com.yy.mobile.ui;

import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

/**
 * A screen that shows its dialogs through one dialog manager.
 */
public interface IDialogBaseActivity {

    DialogLinkManager getDialogLinkManager();
}
