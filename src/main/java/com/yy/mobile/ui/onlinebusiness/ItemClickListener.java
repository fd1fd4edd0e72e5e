/*
 * Callback for a tap on an adapter row, given the row's view and position.
 */
package com.yy.mobile.ui.onlinebusiness;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
