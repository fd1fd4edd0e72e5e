// Stand-in for the host's ad position monitor: an ad service is not rebuilt, so the reports go nowhere.
package com.garvato.core.adposmintor;

import com.garvato.core.AbstractBaseCore;

public class AdPosMonitorCore extends AbstractBaseCore implements IAdPosMonitorCore {

    @Override
    public void reportAdShow(String position, String adId, boolean click) {
    }
}
