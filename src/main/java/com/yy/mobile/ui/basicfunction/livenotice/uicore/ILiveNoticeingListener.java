package com.yy.mobile.ui.basicfunction.livenotice.uicore;

/**
 * Listener a live notice view keeps for the notice it shows.
 */
public interface ILiveNoticeingListener {
}
