/*
 * Single-button counterpart of OkCancelDialog2: it shows the given Dialog, loads the OK layout
 * into its window, sets the message and the OK label and color, and reveals the contact view only
 * when asked. Each clickable view dismisses the dialog first and then calls its listener if one is
 * set.
 */
package com.yy.mobile.ui.utils.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;

/**
 * 点击确定的对话框
 */
public class OkDialog2 implements BaseDialog {

    private final CharSequence message;
    private final CharSequence okText;
    /**
     * 0 keeps the layout's color; any other value is applied as an ARGB color.
     */
    private final int okTextColor;
    private final boolean cancelable;
    private final boolean canceledOnTouchOutside;
    private final DialogLinkManager.OkDialogListener okListener;
    private final ContactServerListener contactListener;
    private final boolean showContactServer;

    public OkDialog2(CharSequence message, CharSequence okText, int okTextColor,
              boolean cancelable, boolean canceledOnTouchOutside,
              DialogLinkManager.OkDialogListener okListener,
              ContactServerListener contactListener, boolean showContactServer) {
        this.message = message;
        this.okText = okText;
        this.okTextColor = okTextColor;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.contactListener = contactListener;
        this.showContactServer = showContactServer;
        this.okListener = okListener;
    }

    @Override
    public void showDialog(final Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        // Content is set on the dialog's window after show(); the layout must provide message,
        // btn_ok and contact_server views.
        window.setContentView(R.layout.layout_mobilelive_feedback_ok_dialog);
        TextView messageView = (TextView) window.findViewById(R.id.message);
        messageView.setText(message);

        TextView okButton = (TextView) window.findViewById(R.id.btn_ok);
        if (okTextColor != 0) {
            okButton.setTextColor(okTextColor);
        }
        // Null or empty okText leaves the layout's label.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Dismissing before onOk means anything the listener opens appears after this
                // dialog is gone.
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onOk();
                }
            }
        });

        TextView contactButton = (TextView) window.findViewById(R.id.contact_server);
        // When hidden with GONE, the contact view takes no space and gets no click listener.
        if (showContactServer) {
            contactButton.setVisibility(View.VISIBLE);
            contactButton.setClickable(true);
            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    if (contactListener != null) {
                        contactListener.onContactServer();
                    }
                }
            });
        } else {
            contactButton.setVisibility(View.GONE);
        }
    }
}
