/*
 * When the activity's popup is dismissed, clears its popupWindow and dialogView references so
 * neither is held afterward.
 */
package com.hpplay.link;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final HpplayLinkActivity owner;

    PopupDismissListener(HpplayLinkActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.popupWindow = null;
        owner.dialogView = null;
    }
}
