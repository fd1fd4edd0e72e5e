/*
 * Fills a caller-supplied Dialog with a message, an OK button, a Cancel button and an optional
 * contact button, all taken from final fields set in the constructor. showDialog shows the dialog
 * first, and only then sets the content view and binds the views found in its window. Each button
 * dismisses the dialog before calling its listener, and with a null listener a tap only dismisses.
 */
package com.yy.mobile.ui.utils.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;

/**
 * 点击确定或取消的对话框，它可以处理一些链接点击
 */
public class OkCancelDialog2 implements BaseDialog {

    private final CharSequence message;
    private final CharSequence okText;
    private final CharSequence cancelText;
    /**
     * 0 means keep the layout's color; any other value is applied as an ARGB color, so fully
     * transparent black cannot be chosen.
     */
    private final int okTextColor;
    private final int cancelTextColor;
    private final boolean cancelable;
    private final boolean canceledOnTouchOutside;
    private final DialogLinkManager.OkCancelDialogListener okCancelListener;
    private final ContactServerListener contactListener;
    private final boolean showContactServer;

    /**
     * Keeps the layout's default button colors by passing 0 for both.
     */
    public OkCancelDialog2(CharSequence message, CharSequence okText,
            CharSequence cancelText, boolean cancelable,
            boolean canceledOnTouchOutside, DialogLinkManager.OkCancelDialogListener okCancelListener,
            ContactServerListener contactListener, boolean showContactServer) {
        this(message, okText, 0, cancelText, 0, cancelable, canceledOnTouchOutside,
                okCancelListener, contactListener, showContactServer);
    }

    public OkCancelDialog2(CharSequence message, CharSequence okText,
            int okTextColor, CharSequence cancelText, int cancelTextColor,
            boolean cancelable, boolean canceledOnTouchOutside,
            DialogLinkManager.OkCancelDialogListener okCancelListener, ContactServerListener contactListener,
            boolean showContactServer) {
        this.message = message;
        this.okText = okText;
        this.okTextColor = okTextColor;
        this.cancelText = cancelText;
        this.cancelTextColor = cancelTextColor;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.okCancelListener = okCancelListener;
        this.contactListener = contactListener;
        this.showContactServer = showContactServer;
    }

    @Override
    public void showDialog(final Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        // The layout must contain message, btn_ok, btn_cancel and contact_server views, and the
        // casts below treat every one of them as a TextView.
        window.setContentView(R.layout.layout_mobilelive_feedback_ok_cancel_color_link_dialog);
        TextView messageView = (TextView) window.findViewById(R.id.message);
        messageView.setText(message);

        TextView okButton = (TextView) window.findViewById(R.id.btn_ok);
        if (okTextColor != 0) {
            okButton.setTextColor(okTextColor);
        }
        // Null or empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Dismissing before the callback means a listener that opens another dialog does
                // so after this one is gone.
                dialog.dismiss();
                if (okCancelListener != null) {
                    okCancelListener.onOk();
                }
            }
        });

        TextView cancelButton = (TextView) window.findViewById(R.id.btn_cancel);
        if (cancelTextColor != 0) {
            cancelButton.setTextColor(cancelTextColor);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                if (okCancelListener != null) {
                    okCancelListener.onCancel();
                }
            }
        });

        // With GONE the contact view takes no space and gets no click listener.
        TextView contactButton = (TextView) window.findViewById(R.id.contact_server);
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
