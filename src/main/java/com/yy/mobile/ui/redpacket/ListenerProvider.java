/*
 * Contract for any object that can supply a PageStat on request.
 */
package com.yy.mobile.ui.redpacket;

public interface ListenerProvider {

    PageStat getPageStat();
}
