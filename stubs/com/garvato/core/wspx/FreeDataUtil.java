// Stand-in for the host framework's free-data helper: whether watching and broadcasting run on the carrier's
// free-data plan, which is so only while the free-data service carries the traffic.
package com.garvato.core.wspx;

import com.garvato.core.ICoreManagerBase;

public class FreeDataUtil {

    public static boolean isFreeData() {
        return ICoreManagerBase.getCore(IFreeDataServiceCore.class).isHealth();
    }

    public static boolean isFreeDataCaptureOn() {
        return isFreeData();
    }
}
