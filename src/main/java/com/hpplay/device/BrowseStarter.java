package com.hpplay.device;

import com.hpplay.report.ReportUtil;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;

class BrowseStarter implements Runnable {
    final MdnsDeviceDiscovery discovery;

    BrowseStarter(MdnsDeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        CastDeviceHolder.browsing = true;

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ReportUtil.reportEvent("搜索设备", null);
        discovery.doBrowse();

        Logger2.log("HpplayCastDeviceDiscovery", "startBrowse searching");
    }
}
