/*
 * Fills a caller-supplied Dialog with a text input, title, hint and OK/Cancel buttons, using
 * settings fixed at construction. showDialog shows the dialog, installs the layout into its
 * window, and wires listeners that share the EditText and the OK button. A text watcher keeps OK
 * enabled only for non-blank text. OK hands the text to the listener's confirm and closes only if
 * that returns true, while Cancel calls cancel and always closes. The context is held weakly, and
 * each keyboard call first checks that it is still reachable.
 */
package com.yy.mobile.ui.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.valid.NameValidator;

import java.lang.ref.WeakReference;

public class InputDialog implements BaseDialog {

    /**
     * Held weakly so this object does not keep the context reachable; every use checks get() for
     * null and skips the keyboard call when the context is gone.
     */
    private final WeakReference<Context> contextRef;

    private final CharSequence title;
    private final CharSequence defaultText;
    private final CharSequence hint;
    private final CharSequence okText;
    private final boolean cancelable;
    private final boolean showKeyboard;
    private final boolean hideKeyboardOnClick;
    /**
     * May be null: then OK always dismisses and Cancel just dismisses.
     */
    private final DialogLinkManager.InputDialogListener listener;

    public InputDialog(
            Context context,
            String title,
            String defaultText,
            String hint,
            String okText,
            boolean cancelable,
            boolean showKeyboard,
            boolean hideKeyboardOnClick,
            DialogLinkManager.InputDialogListener listener
    ) {
        this.contextRef = new WeakReference<Context>(context);
        this.title = title;
        this.defaultText = defaultText;
        this.hint = hint;
        this.okText = okText;
        this.cancelable = cancelable;
        this.showKeyboard = showKeyboard;
        this.hideKeyboardOnClick = hideKeyboardOnClick;
        this.listener = listener;
    }

    @Override
    public void showDialog(final Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.show();

        final Window window = dialog.getWindow();
        // The layout is installed on the window only after show(), so it goes into the window that
        // the shown dialog has set up.
        window.setContentView(R.layout.layout_start_live_invite_dialog);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText work with the soft keyboard, and
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the window takes focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final TextView titleTv = (TextView) window.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        final EditText et = (EditText) window.findViewById(R.id.et_input_text);
        if (showKeyboard) {
            // Layout passes fire repeatedly; the listener acts on the first one after the EditText
            // has focus, shows the keyboard once and unregisters itself. Until focus arrives it
            // stays registered and does nothing.
            et.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (et.isFocused()) {
                        if (contextRef != null && contextRef.get() != null) {
                            // The context is cast to Activity, so it must be one whenever
                            // showKeyboard is true.
                            KeyboardUtil.showKeyboard((Activity) contextRef.get(), et);
                        }
                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            et.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            et.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(hint)) {
            et.setHint(hint);
        }
        final TextView ok_button = (TextView) window.findViewById(R.id.btn_ok);
        // A null okText keeps the layout's label, while an empty string is still applied and
        // blanks it.
        if (okText != null) {
            ok_button.setText(okText);
        }
        // The watcher is attached after this setText, so prefilled text is blank-checked here. Only a
        // non-blank defaultText enables OK.
        if (defaultText != null) {
            et.setText(defaultText);
            ok_button.setEnabled(!NameValidator.isBlank(defaultText.toString()));
        }
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (NameValidator.isBlank(s.toString())) {
                    ok_button.setEnabled(false);
                } else {
                    ok_button.setEnabled(true);
                }
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener canClose stays true; with one, a false return from confirm
                // keeps the dialog and its text on screen.
                boolean canClose = true;
                if (listener != null) {
                    String inputtext = et.getText().toString();
                    canClose = listener.confirm(inputtext);
                }
                // The keyboard is hidden before the close decision, so it goes away even when
                // confirm keeps the dialog open.
                if (hideKeyboardOnClick && contextRef != null && contextRef.get() != null) {
                    KeyboardUtil.hideKeyboard(contextRef.get(), et);
                }
                if (canClose) {
                    dialog.dismiss();
                }
            }
        });

        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
                if (hideKeyboardOnClick && contextRef != null && contextRef.get() != null) {
                    KeyboardUtil.hideKeyboard(contextRef.get(), et);
                }
                dialog.dismiss();
            }
        });
    }
}
