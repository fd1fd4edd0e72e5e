// Stand-in for the host app's danmu engine: told of a tap on a danmu item.
package com.yy.mobile.ui.basicgunview.newgunpower;

public interface IDanmuClickListener {
    /** @param data the item's text */
    void onDanmuClick(long uid, String data);
}
