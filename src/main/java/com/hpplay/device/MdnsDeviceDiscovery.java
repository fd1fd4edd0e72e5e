package com.hpplay.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDEmbedded;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.QueryListener;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;
import com.hpplay.callback.DeviceSearchListener;
import com.hpplay.device.CastDevice;
import com.hpplay.report.ReportUtil;
import com.hpplay.util.AirPlayManager;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MdnsDeviceDiscovery {

    private Context context;
    DeviceSearchListener listener;
    private WifiManager.MulticastLock multicastLock;
    protected BroadcastReceiver receiver = null;
    private static BroadcastReceiver lastReceiver;
    boolean hasNewDevices;

    private Handler handler;

    public MdnsDeviceDiscovery(Context ctx, DeviceSearchListener lsr) {
        context = ctx.getApplicationContext();
        listener = lsr;
        Logger2.log("HpplayCastDeviceDiscovery", "HpplayCastDevice constructor,current browsing status:" + CastDeviceHolder.browsing);
        if (!CastDeviceHolder.browsing) {
            registerBrowseReceiver();
        } else {
            if (listener == null) {
                AirPlayManager.sendAction("com.hpplaysdk.happycast.UPDATE_DEVICE");
            } else {
                listener.onDevicesFound(CastDeviceHolder.getInstance().getDevices());
            }
        }
    }

    private void registerBrowseReceiver() {
        Logger2.log("HpplayCastDeviceDiscovery", "begin to initial mdns device discovery!!");
        try {
            if (lastReceiver != null) {
                context.unregisterReceiver(lastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiver = lastReceiver = new DiscoveryReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
        filter.addAction("com.hpplaysdk.happycast.exitbrowse");
        filter.addAction("com.hpplaysdk.happycast.searchdevice");
        filter.addAction("com.hpplaysdk.happycast.updatemirrorport");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            handler = new MdnsTimeoutHandler(this, mainLooper);
            handler.postDelayed(null, 6 * 1000);
        }
    }

    public void startBrowse() {
        Logger2.log("HpplayCastDeviceDiscovery", "startBrowse begin");
        if (browser == null && !CastDeviceHolder.browsing) {
            new Thread(new BrowseStarter(this)).start();
        } else {
            if (listener == null) {
                AirPlayManager.sendAction("com.hpplaysdk.happycast.UPDATE_DEVICE");
            } else {
                listener.onDevicesFound(CastDeviceHolder.getInstance().getDevices());
            }
        }
        Logger2.log("HpplayCastDeviceDiscovery", "startBrowse end");
    }

    public void stopBrowse() {
        try {
            exitBrowse();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void doBrowse() {
        Logger2.log("HpplayCastDeviceDiscovery", "EmbededMDNS doBrowse HpplayLinkUtil.mBrowsing=" + CastDeviceHolder.browsing);
        acquireMulticastLock();
        DNSSDEmbedded.getDNSSDEmbeddedInstance().getListener().clear();
        DNSSDEmbedded.getDNSSDEmbeddedInstance().init(new EmbeddedListener(this));
    }

    private synchronized void exitBrowse() {
        ReportUtil.reportEvent("退出搜索设备", null);
        CastDeviceHolder.browsing = false;

        if (browser != null) {
            browser.reset();
            browser = null;
        }
        DNSSDEmbedded.exit();
        Logger2.log("HpplayCastDeviceDiscovery", "exitBrowse HpplayLinkUtil.mBrowsing=" + CastDeviceHolder.browsing);
        releaseMulticastLock();
        Logger2.log("HpplayCastDeviceDiscovery", "EmbededMDNS exitBrowse");
    }

    ServiceBrowser browser;

    class ServiceBrowser implements BrowseListener {
        String serviceType;
        Set<String> foundDevices;
        DNSSDService browseService;
        String serviceName;
        String regType;
        String domain;
        int flags;
        int interfaceIndex;

        public ServiceBrowser(String serviceType, boolean resolve) {
            this.serviceType = serviceType;
            foundDevices = Collections.synchronizedSet(new HashSet<String>());
            startBrowse();
        }

        public void reset() {
            stopBrowse();
            foundDevices.clear();
        }

        public void startBrowse() {
            stopBrowse();

            try {
                browseService = DNSSD.browse(serviceType, this);
            } catch (DNSSDException e) {
                e.printStackTrace();
            }
        }

        public void stopBrowse() {
            if (browseService != null) {
                browseService.stop();
                browseService = null;
            }
        }

        @Override
        public void serviceFound(DNSSDService browser, int flags, int ifIndex,
                                 String serviceName, String regType, String domain) {
            Logger2.log("HpplayCastDeviceDiscovery", "serviceFound   " + serviceName + "(" + ifIndex + ")" + domain);
            this.flags = flags;
            this.interfaceIndex = ifIndex;
            this.serviceName = serviceName;
            this.regType = regType;
            this.domain = domain;

            new ServiceResolver(this);
        }

        @Override
        public void serviceLost(DNSSDService browser, int flags, int ifIndex,
                                String serviceName, String regType, String domain) {
            Logger2.log("HpplayCastDeviceDiscovery", "serviceLost   " + serviceName + "(" + ifIndex + ")" + domain);
            for (int i = 0; i < CastDeviceHolder.getInstance().getDevices().size(); i++) {
                if (CastDeviceHolder.getInstance().getDevices().get(i).getName().equals(serviceName)) {
                    String lostKey = serviceName + CastDeviceHolder.getInstance().getDevices().get(i).getIp();
                    synchronized (foundDevices) {
                        for (Iterator<String> it = foundDevices.iterator(); it.hasNext(); ) {
                            if (it.next().startsWith(lostKey)) {
                                it.remove();
                            }
                        }
                    }
                    CastDeviceHolder.getInstance().removeDevice(i);
                    if (listener == null) {
                        AirPlayManager.sendAction("com.hpplaysdk.happycast.UPDATE_DEVICE");
                    } else {
                        listener.onDevicesFound(CastDeviceHolder.getInstance().getDevices());
                    }
                    break;
                }
            }
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
            Logger2.log("HpplayCastDeviceDiscovery", "operationFailed " + service + "(" + errorCode + ")");
        }
    }

    class ServiceResolver implements ResolveListener {
        int flags;
        int interfaceIndex;
        String serviceName;
        String regType;
        String domain;
        String fullName;
        String hostName;
        int port;
        TXTRecord txtRecord;
        ServiceBrowser browser;

        public ServiceBrowser getBrowser() {
            return browser;
        }

        public ServiceResolver(ServiceBrowser browser) {
            this.browser = browser;

            this.flags = browser.flags;
            this.interfaceIndex = browser.interfaceIndex;
            this.serviceName = browser.serviceName;
            this.regType = browser.regType;
            this.domain = browser.domain;

            startResolve();
        }

        public void startResolve() {
            try {
                DNSSD.resolve(flags, interfaceIndex, serviceName, regType, domain, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void serviceResolved(DNSSDService resolver, int flags,
                                    int ifIndex, String fullName, String hostName, int port,
                                    TXTRecord txtRecord) {
            this.interfaceIndex = ifIndex;
            this.fullName = fullName;
            this.hostName = hostName;
            this.port = port;
            this.txtRecord = txtRecord;
            resolver.stop();


            new AddressQuery(this);
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
        }


        public void addDevice(InetAddress addr, ServiceResolver info) {
            String devName = serviceName + addr.getHostAddress() + info.port;
            //删除重复的ID数据
            if (getBrowser().foundDevices.add(devName)) {
                CastDevice dev = null;
                if (!serviceName.equals("")) {
                    dev = new CastDevice();

                    try {
                        dev.setVersion(Integer.valueOf(info.txtRecord.getValueAsString(1).replace(".", "")));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        dev.setFeatures(Integer.valueOf(info.txtRecord.getValueAsString(2)));
                        dev.setStatus(Integer.valueOf(info.txtRecord.getValueAsString(3)));
                        dev.setModel(Integer.valueOf(info.txtRecord.getValueAsString(4)));
                        dev.setFlags(Integer.valueOf(info.txtRecord.getValueAsString(5)));
                        dev.setDeviceFlags(Integer.valueOf(info.txtRecord.getValueAsString(6)));
                        dev.setProtocol(Integer.valueOf(info.txtRecord.getValueAsString(7)));
                        dev.setMirrorPort(Integer.valueOf(info.txtRecord.getValueAsString(9)));
                        dev.setTag(info.txtRecord.getValueAsString(10));
                        dev.setPort(Integer.valueOf(info.txtRecord.getValueAsString(11)));
                        dev.setPublicKey(info.txtRecord.getValueAsString(12));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        dev.setMetadata(info.txtRecord.getValueAsString(8));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        dev.setName(serviceName);
                        dev.setIp(addr.getHostAddress());
                        dev.setHostName(hostName);
                        Logger2.log("HpplayCastDeviceDiscovery", "mdns_device version:" + dev.getVersion() + ",mdns device name:" + dev.getName());
                        if (dev.getVersion() >= 30) {
                            boolean shouldremove = false;
                            for (int i = 0; i < CastDeviceHolder.getInstance().getDevices().size(); i++) {
                                CastDevice device = CastDeviceHolder.getInstance().getDevices().get(i);
                                if (device.getIp().equals(dev.getIp())) {
                                    if (dev.getTag() == null || dev.getTag().contains("APK")) {
                                        shouldremove = false;
                                    } else {
                                        shouldremove = true;
                                    }
                                    if (device.getTag() == null || device.getTag().contains("APK")) {
                                    } else {
                                        shouldremove = false;
                                        CastDeviceHolder.getInstance().getDevices().remove(i);
                                    }
                                    break;
                                }
                            }

                            if (shouldremove) {
                                CastDeviceHolder.getInstance().getDevices().remove(dev);
                            } else {
                                CastDeviceHolder.getInstance().getDevices().add(dev);
                            }
                            hasNewDevices = true;


                            if (listener == null) {
                                AirPlayManager.sendAction("com.hpplaysdk.happycast.UPDATE_DEVICE");
                            } else {
                                listener.onDevicesFound(CastDeviceHolder.getInstance().getDevices());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }
    }

    class AddressQuery implements QueryListener {
        ServiceResolver resolver;
        DNSSDService service;

        public AddressQuery(ServiceResolver info) {
            this.resolver = info;

            startQuery();
        }

        public void startQuery() {
            try {
                service = DNSSD.queryRecord(0, resolver.interfaceIndex,
                        resolver.hostName, 1, 1, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void queryAnswered(DNSSDService query, int flags,
                                  int ifIndex, String fullName, int rrtype, int rrclass,
                                  byte[] rdata, int ttl) {
            query.stop();
            try {
                InetAddress addr = InetAddress.getByAddress(rdata);
                resolver.addDevice(addr, resolver);

            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode) {
        }

    }

    private synchronized void acquireMulticastLock() {
        if (context != null) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = manager.createMulticastLock("MDNS");
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    private void releaseMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    @Override
    protected void finalize() {
        this.stopBrowse();
    }

}
