// Stand-in for the host app's share result listener.
package com.yy.mobile.share;

import java.util.HashMap;

public interface BasePlatformActionListener {

    void onComplete(BasePlatform platform, int action, HashMap<String, Object> result);

    void onError(BasePlatform platform, int action, Throwable error);

    void onCancel(BasePlatform platform, int action);
}
