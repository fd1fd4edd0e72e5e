package com.yy.mobile.ui.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

/**
 * Shows a dialog fragment once: nothing happens while one with the tag is already added.
 */
public class DialogFragmentUtils {

    public static void showDialogFragment(FragmentActivity activity, FragmentManager manager,
                                          Class<? extends DialogFragment> fragmentClass, String tag) {
        if (!ActivityStateUtil.isValid(activity) || manager.findFragmentByTag(tag) != null) {
            return;
        }
        try {
            fragmentClass.newInstance().show(manager, tag);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e("DialogFragmentUtils", "cannot create " + fragmentClass.getName(), e);
        }
    }
}
