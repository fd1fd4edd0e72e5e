package com.yy.mobile.ui.basicchanneltemplate.component;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * A component shown on demand over its template, as a dialog.
 */
public interface IPopupComponent extends IComponent {

    /**
     * Remembers the fragment manager the popup is shown with.
     */
    void attach(FragmentManager fragmentManager);

    void show();

    void show(Bundle bundle);

    void showPopup(Bundle bundle);

    boolean isShowing();
}
