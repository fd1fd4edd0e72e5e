// Stand-in for the host app's JS bridge client: told the result of the business permission request.
package com.yy.mobile.ui.utils.js.bridge;

import com.garvato.core.ICoreClient;

public interface IBridgeClient extends ICoreClient {

    void onReceiveBusinessPermission(int result);
}
