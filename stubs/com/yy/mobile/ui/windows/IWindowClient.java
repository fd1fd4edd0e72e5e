// Stand-in for the host app's window client: told when a room's window gains or loses focus.
package com.yy.mobile.ui.windows;

import com.garvato.core.ICoreClient;

public interface IWindowClient extends ICoreClient {

    void onWindowFocusChangedCall(boolean hasFocus);
}
