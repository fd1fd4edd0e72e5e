package com.yy.mobile.ui.swivelChair;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown over the swivel-chair page (and the web dialogs) while their data loads.
 */
public class SCLoadingView extends ProgressBar {
    public SCLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
