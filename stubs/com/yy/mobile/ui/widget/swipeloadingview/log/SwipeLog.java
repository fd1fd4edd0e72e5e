// Stand-in for the host app's swipe log: writes swipe steps to the Android log.
package com.yy.mobile.ui.widget.swipeloadingview.log;

import android.util.Log;

public class SwipeLog {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
