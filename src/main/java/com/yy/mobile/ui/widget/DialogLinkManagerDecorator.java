/*
 * Shows a two-button confirmation dialog through a DialogLinkManager by working directly on its
 * mDialog and mBuilder fields. The show method checks that the activity is usable and closes any
 * dialog already on screen. It then builds and shows a new dialog and replaces the window's
 * content with a custom layout, whose message and buttons it fills in. The buttons report back
 * through the supplied listener, and dismissDialog closes the current dialog from outside.
 */
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.log.Logger2;
import com.garvato.liveapi.R;

/**
 * Wraps a {@link DialogLinkManager} to show an ok/cancel dialog with a custom message layout.
 */
public class DialogLinkManagerDecorator {

    private static final String TAG = "DialogLinkManagerDecorator";

    /**
     * Holds the dialog and its builder; this class reads and replaces mDialog, so it and the
     * manager always share one current dialog.
     */
    private DialogLinkManager linkManager;

    public DialogLinkManagerDecorator(Context context) {
        linkManager = new DialogLinkManager(context);
    }

    public void dismissDialog(){
        linkManager.dismissDialog();
    }



    /**
     * A null or empty text argument leaves the layout's own text in place; listener may be null,
     * and then the buttons only close the dialog.
     */
    public void showContentMessageOkCancelDialog(CharSequence okDialogMessage,
                                                 CharSequence dialogCenterTextOk,
                                                 CharSequence dialogCenterTextCancel,
                                                 boolean cancelable,
                                                 boolean canceledOnTouchOutside,
                                                 final boolean centered,
                                                 final boolean autoDismiss,
                                                 final DialogLinkManager.OkCancelDialogListener listener) {
        // When the manager reports its activity as not valid, no dialog is built or shown.
        if (!linkManager.isActivityValid()) {
            Logger2.info(TAG, "showContentMessageOkCancelDialog ActivityInvalid....");
            return;
        }
        // The previous dialog is dismissed before the field is replaced with a
        // new dialog from the builder.
        if (linkManager.mDialog.isShowing()) {
            linkManager.mDialog.dismiss();
        }
        linkManager.mDialog = linkManager.mBuilder.create();
        linkManager.mDialog.setCancelable(cancelable);
        linkManager.mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        linkManager.mDialog.show();
        Window dialogWin = linkManager.mDialog.getWindow();
        // If the window is null, the dialog shown above stays on screen with the builder's content
        // and no button listeners.
        if (dialogWin == null) {
            Logger2.info(TAG, "showContentMessageOkCancelDialog window is null....");
            return;
        }

        dialogWin.setContentView(R.layout.layout_ok_cancel_color_context_link_dialog);

        TextView okDialogMessageView = dialogWin.findViewById(R.id.message_content);
        if (!TextUtils.isEmpty(okDialogMessage)) {
            okDialogMessageView.setText(okDialogMessage);
        }
        if(centered){
            okDialogMessageView.setGravity(Gravity.CENTER);
        }else{
            okDialogMessageView.setGravity(Gravity.LEFT|Gravity.CENTER);
        }

        TextView okButton = dialogWin.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(dialogCenterTextOk)) {
            okButton.setText(dialogCenterTextOk);
        }
        // The click reads linkManager.mDialog when it happens, so it acts on whatever dialog the
        // field holds at that time; with autoDismiss false, the dialog stays open after onOk.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(autoDismiss) {
                    linkManager.mDialog.dismiss();
                }
                if(listener != null){
                    listener.onOk();
                }
            }
        });

        TextView cancelButton = dialogWin.findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(dialogCenterTextCancel)) {
            cancelButton.setText(dialogCenterTextCancel);
        }
        // Cancel always dismisses before onCancel is called, whatever autoDismiss says.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkManager.mDialog.dismiss();
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
    }

}
