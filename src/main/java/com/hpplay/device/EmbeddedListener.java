package com.hpplay.device;

import com.apple.dnssd.DNSSDEmbedded;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;

class EmbeddedListener implements DNSSDEmbedded.Listener {
    final MdnsDeviceDiscovery discovery;

    EmbeddedListener(MdnsDeviceDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void onStart() {
        Logger2.log("HpplayCastDeviceDiscovery", "EmbededMDNS onStart");
        Logger2.log("HpplayCastDeviceDiscovery", "onStart HpplayLinkUtil.mBrowsing=" + CastDeviceHolder.browsing);
        if (CastDeviceHolder.getInstance().getDevices() != null) {
            CastDeviceHolder.getInstance().getDevices().clear();
            Logger2.logInfo("HpplayCastDeviceDiscovery", "doBrowse mLastcastdevice.clear");
        }
        discovery.browser = discovery.new ServiceBrowser("_leboremote._tcp", true);
    }

    @Override
    public void onEnd() {
        Logger2.log("HpplayCastDeviceDiscovery", "EmbededMDNS onEnd");
        DNSSDEmbedded.getDNSSDEmbeddedInstance().getListener().clear();
        CastDeviceHolder.browsing = false;
    }

    @Override
    public void onError() {
        Logger2.log("HpplayCastDeviceDiscovery", "EmbededMDNS onError");
        new Thread(new ErrorRetryTask(this)).start();
    }
}
