// Stand-in for the host's connectivity client interface (onConnectivityChange(previous, current)).
package com.garvato.core.utils;

import com.garvato.core.ICoreClient;

public interface IConnectivityClient extends ICoreClient {
}
