/*
 * Lets subclasses of the list popup supply its adapter and refresh hook.
 */
package com.yy.mobile.ui.basicfunction.livenotice;

/**
* 开播提醒列表的宿主，提供列表适配器及刷新回调
*/
public interface LivePushListHost {
    LivePushAdapter createAdapter();

    void refreshList();
}
