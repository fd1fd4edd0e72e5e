package com.yy.mobile.ui.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.widget.dialog.ButtonItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows the plug-in's dialogs, one at a time on {@link #mDialog}, and calls the listener back when a button is
 * pressed. Nothing is shown while the context is no live Activity.
 */
public class DialogLinkManager {

    public interface OkDialogListener {
        void onOk();
    }

    public interface OkCancelDialogListener {
        void onOk();

        void onCancel();
    }

    public interface OkCancelWithLongDialogListener {
        void onOk(Long value);

        void onCancel();
    }

    public interface OkExitDialogListener {
        void onOk();

        void onCancel();

        void onExit();

        default void onMessageClick() {
        }
    }

    public interface InputDialogListener {
        boolean confirm(String text);

        default void cancel() {
        }
    }

    protected WeakReference<Context> mContextRef;
    public AlertDialog.Builder mBuilder;
    public AlertDialog mDialog;

    public DialogLinkManager(Context context) {
        mContextRef = new WeakReference<Context>(context);
        mBuilder = new AlertDialog.Builder(context);
        mDialog = mBuilder.create();
    }

    public boolean isActivityValid() {
        Context context = mContextRef.get();
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /** Puts the dialog's content on a new dialog, in place of the one showing. */
    public void showDialog(BaseDialog dialog) {
        if (!isActivityValid()) {
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = mBuilder.create();
        dialog.showDialog(mDialog);
    }

    public void showOkDialog(CharSequence message, CharSequence okText, int okTextColor, boolean cancelable,
                             boolean canceledOnTouchOutside, OkDialogListener listener) {
        showDialog(new OkDialog2(message, okText, okTextColor, cancelable, canceledOnTouchOutside, listener, null, false));
    }

    public void showOkDialog(CharSequence message, CharSequence okText, boolean cancelable, boolean canceledOnTouchOutside,
                             OkDialogListener listener) {
        showOkDialog(message, okText, 0, cancelable, canceledOnTouchOutside, listener);
    }

    public void showOkDialog(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside, OkDialogListener listener) {
        showOkDialog(message, null, 0, cancelable, canceledOnTouchOutside, listener);
    }

    public void showOkDialog(CharSequence message, boolean cancelable, OkDialogListener listener) {
        showOkDialog(message, null, 0, cancelable, cancelable, listener);
    }

    public void showOkDialog(CharSequence message, OkDialogListener listener) {
        showOkDialog(message, null, 0, true, true, listener);
    }

    public void showOkDialog(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside, OkDialogListener listener,
                             boolean showContactServer, CharSequence okText) {
        showDialog(new OkDialog2(message, okText, 0, cancelable, canceledOnTouchOutside, listener, null, showContactServer));
    }

    /** An ok dialog with a title above the message. */
    public void showOkDialog(CharSequence title, CharSequence message, CharSequence okText, boolean cancelable,
                             boolean canceledOnTouchOutside, final OkDialogListener listener) {
        showTitledDialog(title, message, okText, null, cancelable, canceledOnTouchOutside, new OkCancelDialogListener() {
            @Override
            public void onOk() {
                if (listener != null) {
                    listener.onOk();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void showOkCancelColorDialog(CharSequence message, CharSequence okText, int okTextColor, CharSequence cancelText,
                                        int cancelTextColor, boolean cancelable, boolean canceledOnTouchOutside,
                                        OkCancelDialogListener listener) {
        showDialog(new OkCancelDialog2(message, okText, okTextColor, cancelText, cancelTextColor, cancelable,
                canceledOnTouchOutside, listener, null, false));
    }

    public void showOkCancelDialog(CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable,
                                   boolean canceledOnTouchOutside, OkCancelDialogListener listener) {
        showOkCancelColorDialog(message, okText, 0, cancelText, 0, cancelable, canceledOnTouchOutside, listener);
    }

    public void showOkCancelDialog(CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable,
                                   boolean canceledOnTouchOutside, OkCancelDialogListener listener, boolean centerMessage) {
        showOkCancelDialog(message, okText, cancelText, cancelable, canceledOnTouchOutside, listener);
        if (mDialog.isShowing() && mDialog.getWindow() != null) {
            TextView messageView = (TextView) mDialog.getWindow().findViewById(R.id.message);
            if (messageView != null) {
                messageView.setGravity(centerMessage ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    public void showOkCancelDialog(CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable,
                                   OkCancelDialogListener listener) {
        showOkCancelDialog(message, okText, cancelText, cancelable, cancelable, listener);
    }

    public void showOkCancelDialog(CharSequence message, CharSequence okText, CharSequence cancelText, OkCancelDialogListener listener) {
        showOkCancelDialog(message, okText, cancelText, true, true, listener);
    }

    public void showOkCancelDialog(CharSequence message, boolean cancelable, OkCancelDialogListener listener) {
        showOkCancelDialog(message, null, null, cancelable, cancelable, listener);
    }

    /** An ok/cancel dialog with a title above the message. */
    public void showOkCancelDialog(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText,
                                   boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) {
        showTitledDialog(title, message, okText, cancelText, cancelable, canceledOnTouchOutside, listener);
    }

    public void showOkCancelDialog(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText,
                                   boolean cancelable, OkCancelDialogListener listener) {
        showTitledDialog(title, message, okText, cancelText, cancelable, cancelable, listener);
    }

    /** Without cancelText the cancel button is hidden. */
    private void showTitledDialog(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText,
                                  boolean cancelable, boolean canceledOnTouchOutside, final OkCancelDialogListener listener) {
        if (!isActivityValid()) {
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = mBuilder.create();
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.layout_mobilelive_feedback_ok_cancel_color_context_link_dialog_with_title);
        TextView titleView = (TextView) window.findViewById(R.id.message_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        TextView messageView = (TextView) window.findViewById(R.id.message_content);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        TextView okButton = (TextView) window.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        TextView cancelButton = (TextView) window.findViewById(R.id.btn_cancel);
        if (cancelText == null) {
            cancelButton.setVisibility(View.GONE);
        } else {
            if (cancelText.length() > 0) {
                cancelButton.setText(cancelText);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        window.findViewById(R.id.contact_server).setVisibility(View.GONE);
    }

    /** An ok/cancel dialog whose buttons show the images at the two urls. */
    public void showGuideDialog(CharSequence message, String okBackgroundUrl, String cancelBackgroundUrl, boolean cancelable,
                                OkCancelDialogListener listener) {
        showOkCancelDialog(message, null, null, cancelable, cancelable, listener);
        if (mDialog.isShowing() && mDialog.getWindow() != null) {
            Window window = mDialog.getWindow();
            ImageLoader.loadImage(okBackgroundUrl, window.findViewById(R.id.btn_ok), ImageOptions.defaultOptions());
            ImageLoader.loadImage(cancelBackgroundUrl, window.findViewById(R.id.btn_cancel), ImageOptions.defaultOptions());
        }
    }

    /** A list of buttons with a cancel button below; each button dismisses the dialog before its listener runs. */
    public void showButtonDialog(CharSequence title, List<ButtonItem> items, CharSequence cancelText, boolean cancelable,
                                 boolean canceledOnTouchOutside) {
        if (!isActivityValid()) {
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        Context context = mContextRef.get();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = buttonView(context, title, Color.GRAY);
            titleView.setClickable(false);
            list.addView(titleView);
        }
        if (items != null) {
            for (final ButtonItem item : items) {
                TextView button = buttonView(context, item.text, Color.BLACK);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        if (item.listener != null) {
                            item.listener.onClick();
                        }
                    }
                });
                list.addView(button);
            }
        }
        TextView cancelButton = buttonView(context, TextUtils.isEmpty(cancelText) ? context.getString(android.R.string.cancel) : cancelText,
                Color.DKGRAY);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        list.addView(cancelButton);
        mDialog = mBuilder.create();
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(list);
        window.setGravity(Gravity.BOTTOM);
    }

    private static TextView buttonView(Context context, CharSequence text, int color) {
        TextView view = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    public void showProgressDialog(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside,
                                   DialogInterface.OnDismissListener dismissListener) {
        if (!isActivityValid()) {
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        ProgressDialog progress = new ProgressDialog(mContextRef.get());
        progress.setIndeterminate(true);
        progress.setMessage(message);
        progress.setCancelable(cancelable);
        progress.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progress.setOnDismissListener(dismissListener);
        mDialog = progress;
        mDialog.show();
    }

    public void showProgressDialog(CharSequence message, boolean cancelable) {
        showProgressDialog(message, cancelable, cancelable, null);
    }

    /** The text-input dialog of {@link InputDialog}. */
    public void showInputDialog(String title, boolean cancelable, boolean showKeyboard, boolean hideKeyboardOnClick,
                                InputDialogListener listener) {
        showDialog(new InputDialog(mContextRef.get(), title, null, null, null, cancelable, showKeyboard, hideKeyboardOnClick, listener));
    }

    /** A number-input dialog that takes at most maxLength digits. */
    public void showInputDialog(String title, boolean cancelable, boolean showKeyboard, int maxLength, InputDialogListener listener) {
        showInputDialog(title, cancelable, showKeyboard, true, listener);
        if (mDialog.isShowing() && mDialog.getWindow() != null) {
            EditText input = (EditText) mDialog.getWindow().findViewById(R.id.et_input_text);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /**
     * The live room's game list to pick the live's game from; only the live room's manager ({@link LiveDialogManager})
     * has one, a plain manager shows nothing.
     */
    public void showGameSelectDialog() {
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    // The same dialogs under the other names the callers use.
    public void showDialogWithText(CharSequence message, CharSequence okText, int okTextColor, boolean cancelable, OkDialogListener listener) { showOkDialog(message, okText, okTextColor, cancelable, cancelable, listener); }
    public void showOkDialogWithOkText(CharSequence message, CharSequence okText, int okTextColor, boolean cancelable, OkDialogListener listener) { showOkDialog(message, okText, okTextColor, cancelable, cancelable, listener); }
    public void showOneButtonDialog(CharSequence message, CharSequence okText, int okTextColor, boolean cancelable, OkDialogListener listener) { showOkDialog(message, okText, okTextColor, cancelable, cancelable, listener); }
    public void showOkConfirmDialog(CharSequence message, CharSequence okText, boolean cancelable, boolean canceledOnTouchOutside, OkDialogListener listener) { showOkDialog(message, okText, cancelable, canceledOnTouchOutside, listener); }
    public void showCancelableOkDialog(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside, OkDialogListener listener) { showOkDialog(message, cancelable, canceledOnTouchOutside, listener); }
    public void showMessage(CharSequence message, boolean cancelable, boolean canceledOnTouchOutside, OkDialogListener listener) { showOkDialog(message, cancelable, canceledOnTouchOutside, listener); }
    public void showMessageOkDialog(CharSequence message, boolean cancelable, OkDialogListener listener, boolean canceledOnTouchOutside) { showOkDialog(message, cancelable, canceledOnTouchOutside, listener); }
    public void showSimpleDialog(CharSequence message, boolean cancelable, OkDialogListener listener) { showOkDialog(message, cancelable, listener); }
    public void showSingleOkDialog(CharSequence message, boolean cancelable, OkDialogListener listener) { showOkDialog(message, cancelable, listener); }
    public void showConfirmDialog(CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) { showOkCancelDialog(message, okText, cancelText, cancelable, canceledOnTouchOutside, listener); }
    public void showOkCancel(CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) { showOkCancelDialog(message, okText, cancelText, cancelable, canceledOnTouchOutside, listener); }
    public void showOkCancelConfirmDialog(CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener, boolean centerMessage) { showOkCancelDialog(message, okText, cancelText, cancelable, canceledOnTouchOutside, listener, centerMessage); }
    public void showOkCancelDialogWithOption(CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener, boolean centerMessage) { showOkCancelDialog(message, okText, cancelText, cancelable, canceledOnTouchOutside, listener, centerMessage); }
    public void showOkCancelDialogEx(CharSequence title, CharSequence message, CharSequence okText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener, boolean centerMessage) { showOkCancelDialog(title, message, okText, "", cancelable, canceledOnTouchOutside, listener); if (mDialog.isShowing() && mDialog.getWindow() != null) { TextView messageView = (TextView) mDialog.getWindow().findViewById(R.id.message_content); if (messageView != null) { messageView.setGravity(centerMessage ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL); } } }
    public void showOkCancelDialogWithText(CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, OkCancelDialogListener listener) { showOkCancelDialog(message, okText, cancelText, cancelable, listener); }
    public void showOkCancelMessageDialog(CharSequence message, boolean cancelable, OkCancelDialogListener listener) { showOkCancelDialog(message, cancelable, listener); }
    public void showTwoButtonDialog(CharSequence message, boolean cancelable, OkCancelDialogListener listener) { showOkCancelDialog(message, cancelable, listener); }
    public void showConfirmDialog(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) { showOkCancelDialog(title, message, okText, cancelText, cancelable, canceledOnTouchOutside, listener); }
    public void showTitleOkCancelDialog(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) { showOkCancelDialog(title, message, okText, cancelText, cancelable, canceledOnTouchOutside, listener); }
    public void showTitledOkCancelDialog(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) { showOkCancelDialog(title, message, okText, cancelText, cancelable, canceledOnTouchOutside, listener); }
    public void showOkCancelDialogWithTitle(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) { showOkCancelDialog(title, message, okText, cancelText, cancelable, canceledOnTouchOutside, listener); }
    public void showTwoButtonDialog(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) { showOkCancelDialog(title, message, okText, cancelText, cancelable, canceledOnTouchOutside, listener); }
    public void showBottomBtnDialog(CharSequence title, List<ButtonItem> items, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside) { showButtonDialog(title, items, cancelText, cancelable, canceledOnTouchOutside); }
    public void showButtonListDialog(CharSequence title, List<ButtonItem> items, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside) { showButtonDialog(title, items, cancelText, cancelable, canceledOnTouchOutside); }
    public void showListDialog(CharSequence title, List<ButtonItem> items, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside) { showButtonDialog(title, items, cancelText, cancelable, canceledOnTouchOutside); }
    public void showLoading() { showProgressDialog(null, true); }
    public void dismiss() { dismissDialog(); }
    public void dismissAll() { dismissDialog(); }
    public void dismissInputDialog() { dismissDialog(); }
    public void dismissProgressDialog() { dismissDialog(); }
    public boolean isShowing() { return isDialogShowing(); }
}
