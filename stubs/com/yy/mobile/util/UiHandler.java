// Stand-in for the host app's UI handler: a Handler on the main looper unless another looper is given.
package com.yy.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class UiHandler extends Handler {

    public UiHandler() {
        super(Looper.getMainLooper());
    }

    public UiHandler(Looper looper) {
        super(looper);
    }
}
