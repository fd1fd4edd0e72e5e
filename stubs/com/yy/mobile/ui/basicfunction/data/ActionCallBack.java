// Stand-in for the host app's slide menu view provider.
package com.yy.mobile.ui.basicfunction.data;

import android.view.View;

/**
 * Gives the view a slide menu entry shows.
 */
public interface ActionCallBack {
    View getView();
}
