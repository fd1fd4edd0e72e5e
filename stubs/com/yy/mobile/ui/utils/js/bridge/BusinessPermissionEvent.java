// Stand-in for the host app's business permission event: told the result of the business permission request.
package com.yy.mobile.ui.utils.js.bridge;

import com.garvato.core.ICoreClient;

public interface BusinessPermissionEvent extends ICoreClient {

    void onReceiveBusinessPermission(int result);
}
