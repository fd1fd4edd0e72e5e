/*
 * Declares the lifecycle contract a hosted module must implement: attachment to a host, state
 * restore, show and hide, orientation and connectivity changes, resume, pause and destroy, plus
 * two yes-or-no queries the host asks about back handling and reloading.
 */
package com.yy.live.basic;

import android.os.Bundle;

import com.garvato.core.utils.IConnectivityCore;

public abstract class BasicModuleBase {

    public abstract void attachHost(BasicModuleHost host, String moduleName);

    public abstract void onRestoreState(Bundle savedInstanceState);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onVisibilityChanged(boolean isLandscape);

    public abstract void onConnectivityChanged(IConnectivityCore.ConnectivityState oldState, IConnectivityCore.ConnectivityState newState);

    public abstract void onDestroy();

    public abstract void onResume();

    public abstract void onPause();

    public abstract boolean shouldHandleBack();

    public abstract boolean shouldReloadOnResume();
}
