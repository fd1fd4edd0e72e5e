// Stand-in for the host's connectivity core: the states it reports to IConnectivityClient.
package com.garvato.core.utils;

public interface IConnectivityCore {
    enum ConnectivityState {
        NetworkUnavailable, ConnectedViaWifi, ConnectedViaMobile
    }
}
