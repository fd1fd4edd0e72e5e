// Stand-in for the host app's danmu engine: told which danmu lines can take an item now.
package com.yy.mobile.ui.basicgunview.newgunpower;

import java.util.HashMap;

public interface IDanmuOpenStatus {
    /** @param freeLines line index 0..n-1 to whether it is free */
    void onShowStatusChanged(HashMap<Integer, Boolean> freeLines);
}
