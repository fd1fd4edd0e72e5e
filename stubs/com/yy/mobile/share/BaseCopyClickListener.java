// Stand-in for the host app's "copy link" button of the share panel: puts the caller's copy text on the clipboard.
package com.yy.mobile.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

public abstract class BaseCopyClickListener implements View.OnClickListener {

    /** The text copied; null copies nothing. */
    public String makeCopyText() {
        return null;
    }

    @Override
    public void onClick(View v) {
        String text = makeCopyText();
        if (text != null) {
            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
        }
    }
}
