/*
 * Shows a one-button or two-button confirmation dialog on an Activity, reusing a single
 * AlertDialog created in the constructor. Each show method first checks isActivityValid and shows
 * the dialog. It then swaps the window's content for a custom layout and wires the button clicks
 * to dismiss the dialog and call the listener. Because both methods share the same dialog, a
 * setting made by one, such as cancelability, carries over to the next. dismiss and isShowing act
 * on that same instance, and dismiss also clears the queue of the main-looper handler.
 */
package com.yy.live.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;

public class DialogHelper {
    private Context context;
    private Dialog dialog;
    private AlertDialog.Builder builder;
    private Handler handler;

    /**
     * The context is expected to be an Activity for isActivityValid; the dialog is created once
     * here and reused by every show call.
     */
    public DialogHelper(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        dialog = builder.create();
        handler = new UiHandler(Looper.getMainLooper());
    }
    

    public interface OnDialogButtonListener {
        void onOk();
    }

    public interface ConfirmListener {
        void onCancel();
        void onConfirm();
    }

    /**
     * @param message 弹窗文案
     * @param okStr 确认按钮文案
     * @param cancelStr 取消按钮文案
     * @param isCancel 是否可取消
     * @param listener 按钮回调
     */
    public void showOkCancelDialog(CharSequence message,CharSequence okStr,CharSequence cancelStr,boolean isCancel,final ConfirmListener listener) {
        if (!isActivityValid()) {
            Logger2.info(this,"showOkCancelDialog ActivityInvalid....");
            return;
        }

        // The dialog is recreated from the same builder only if the field has been cleared.
        if (dialog == null) {
            dialog = builder.create();
        }
        // isCancel governs both back-key and outside-touch cancelling; a cancel by either route
        // closes the dialog without calling onCancel or onConfirm.
        dialog.setCancelable(isCancel);
        dialog.setCanceledOnTouchOutside(isCancel);

        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_layout_ok_cancel_dialog);
        // The message, ok and cancel views must all exist in the layout, or findViewById returns
        // null and setText throws.
        TextView messageTextView = window.findViewById(com.happly.link.R.id.message);
        messageTextView.setText(message);
        TextView okTextView = window.findViewById(com.garvato.liveapi.R.id.btn_ok);
        okTextView.setText(okStr);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then calls back; a null listener only dismisses.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        TextView cancelTextView = window.findViewById(com.garvato.liveapi.R.id.btn_cancel);
        cancelTextView.setText(cancelStr);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }


    /**
     * @param message 弹窗文案
     * @param okStr 确认按钮文案
     * @param listener 按钮回调
     */
    public void showOkDialog(CharSequence message, CharSequence okStr, final OnDialogButtonListener listener) {
        if (!isActivityValid()) {
            Logger2.info(this,"showOkDialog ActivityInvalid....");
            return;
        }

        if (dialog == null) {
            dialog = builder.create();
        }

        dialog.show();
        Window window = dialog.getWindow();
        // Cancelability is not set here, so it keeps whatever the last showOkCancelDialog set, or
        // the dialog's default if none has run.
        window.setContentView(R.layout.dialog_layout__onlyok_dialog);
        TextView messageTextView = window.findViewById(com.happly.link.R.id.message);
        messageTextView.setText(message);
        TextView okTextView = window.findViewById(com.garvato.liveapi.R.id.btn_ok);
        okTextView.setText(okStr);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
    }


    /**
     * 检查宿主Activity及弹窗窗口是否仍可用
     */
    @TargetApi(17)
    public boolean isActivityValid() {
        // Checks run in order: missing context, dialog without a window, finishing Activity, then
        // destroyed Activity; the first failure logs and returns false.
        if (context == null) {
            Logger2.error(this,"Fragment " + this + " not attached to Activity");
            return false;
        } else if (dialog != null && dialog.getWindow() == null) {
            Logger2.error(this,"window null");
            return false;
        } else if (((Activity) context).isFinishing()) {
            Logger2.error(this,"activity is finishing");
            return false;
        } else if (Build.VERSION.SDK_INT >= 17 && ((Activity) context).isDestroyed()) {
            Logger2.error(this,"activity is isDestroyed");
            return false;
        }
        return true;
    }


    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        // Does nothing when there is no context, no dialog or no window.
        if (context == null || dialog == null || dialog.getWindow() == null) {
            return;
        }

        if (context instanceof Activity) {
            // A finishing Activity skips the dismiss, but the handler's queue is still cleared.
            if (!((Activity) context).isFinishing()) {
                dialog.dismiss();
            }
            handler.removeCallbacksAndMessages(null);
        } else {
            // A non-Activity context is dismissed without the finishing check.
            dialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
    }

}
