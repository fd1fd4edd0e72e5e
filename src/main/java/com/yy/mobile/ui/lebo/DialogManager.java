/*
 * Tracks open dialogs so they can be closed together. Callers register each dialog with addDialog,
 * and later close one with dismissDialog or all with dismissAllDialog. The stack is a static
 * field, so every caller shares one list. The stack is created on the first non-null add. Until
 * then, remove and dismiss calls do nothing.
 */
package com.yy.mobile.ui.lebo;

import android.app.Dialog;

import com.yy.mobile.util.log.Logger2;

import java.util.Stack;

public class DialogManager {
    private static final String TAG = "DialogManager";
    /**
     * Created lazily by addDialog. It is never reset to null, so once created the remove and
     * dismiss methods always reach it.
     */
    private static Stack<Dialog> dialogStack;
    private static DialogManager instance;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void addDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (dialogStack == null) {
            dialogStack = new Stack<>();
        }
        // Nothing checks for duplicates. Adding the same dialog twice stores two entries, and one
        // remove call takes out only one of them.
        dialogStack.add(dialog);
    }

    public void removeDialog(Dialog dialog) {
        if (dialogStack == null) {
            return;
        }
        if (dialog == null) {
            return;
        }
        // Stack.remove(Object) removes only the first matching entry. Dialog does not override
        // equals, so entries are matched by identity.
        dialogStack.remove(dialog);
    }

    public void dismissDialog(Dialog dialog) {
        if (dialogStack == null) {
            return;
        }
        if (dialog == null) {
            return;
        }
        try {
            Logger2.d(TAG, "#dismissDialog dialog = " + dialog);
            if (dialog != null) {
                Logger2.d(TAG, "#dismissDialog dialog isShowing = " + dialog.isShowing());
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The dialog is dropped from the stack even when it was not showing, so a dialog
                // that is already hidden is still released.
                dialogStack.remove(dialog);
            }
        } catch (Exception e) {
            Logger2.d(TAG, "#dismissDialog e = " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void dismissAllDialog() {
        if (dialogStack == null) {
            return;
        }
        try {
            Logger2.d(TAG, "#dialogStack size = " + dialogStack.size());
            // Walks from the oldest entry to the newest and dismisses only the dialogs that are
            // showing. If a dismiss throws, the catch below skips the clear, and the remaining
            // entries stay on the stack.
            for (int i = 0; i < dialogStack.size(); i++) {
                Logger2.d(TAG, "#dismissAllDialog dialog = " + dialogStack.get(i));
                if (dialogStack.get(i) != null) {
                    Logger2.d(TAG, "#dismissAllDialog dialog isShowing = " + dialogStack.get(i).isShowing());
                    if (dialogStack.get(i).isShowing()) {
                        dialogStack.get(i).dismiss();
                    }
                }
            }
            //关闭后清空栈 不再持有弹框引用
            dialogStack.clear();
        } catch (Exception e) {
            Logger2.d(TAG, "#dismissAllDialog e = " + e.getMessage());
        }
    }

}
