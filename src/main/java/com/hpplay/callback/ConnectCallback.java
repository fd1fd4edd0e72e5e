package com.hpplay.callback;

/**
 * State of the link to a cast device: the reverse channel came up, failed, was refused because the
 * device is busy, or dropped.
 */
public interface ConnectCallback {
    void onConnected();
    void onConnectError();
    void onConnectionBusy();
    void onDisConnect();
}
