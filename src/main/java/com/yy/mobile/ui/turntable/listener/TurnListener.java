package com.yy.mobile.ui.turntable.listener;

/**
 * Told by the turntable pointer when it starts and stops turning.
 */
public interface TurnListener {
    void onTurnStateChanged(boolean turning);
}
