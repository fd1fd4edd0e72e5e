package com.yy.mobile.ui;

/**
 * A screen that shows the loading, reload, no-data and network-error states of its data.
 */
public interface IDataStatus {

    void showLoading();

    void showReload();

    void showNoData();

    void showNetworkErr();

    void hideStatus();
}
