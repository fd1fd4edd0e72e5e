/*
 * Callback contract through which screen-capture start results reach registered clients.
 */
package com.garvato.core.yyconnector;

import com.garvato.core.ICoreClient;

public interface IYYConnectorClient extends ICoreClient {
    void onScreenCapStartRsp(int result);
}
