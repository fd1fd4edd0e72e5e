package com.yy.mobile.ui.webview;

import android.graphics.Point;

/**
 * The room's activity web views, as the revenue core asks them where an activity's page sits.
 */
public interface IWebViewController {
    /** The position of the web view showing the activity of this url, or null. */
    Point getPoint(String url);
}
