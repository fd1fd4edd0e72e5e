package com.hpplay.device;

import static com.hpplay.link.HpplayLinkActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.apple.dnssd.DNSSD;
import com.hpplay.callback.DeviceSearchListener;
import com.hpplay.util.CastDeviceHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Which advertised receivers are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class MdnsDeviceDiscoveryTest {
    volatile List<CastDevice> found;

    @After
    public void tearDown() {
        System.clearProperty(DNSSD.SETTING);
    }

    @Test
    public void receiversBelowFirmware3AreNotListedAndTheOthersKeepTheirTxtFields() throws Exception {
        String txt = "|txtvers=1,ver=%s,features=7,status=0,model=1,flags=%d,devflags=0,protocol=1,meta=tv,mirror=7100,tag=%s,port=%d,pk=00";
        System.setProperty(DNSSD.SETTING,
                "Old TV|_leboremote._tcp|old.local|127.0.0.2|1|" + String.format(txt, "2.9", 255, "APK", 1001) + ";"
                + "Box|_leboremote._tcp|box.local|127.0.0.3|1|" + String.format(txt, "3.0", 64, "TV", 1002) + ";"
                + "Printer|_ipp._tcp|printer.local|127.0.0.4|1|" + String.format(txt, "5.0", 255, "APK", 1003));
        CastDeviceHolder.browsing = false;
        new MdnsDeviceDiscovery(RuntimeEnvironment.getApplication(), new DeviceSearchListener() {
            @Override
            public void onDevicesFound(List<CastDevice> devices) {
                found = devices;
            }

            @Override
            public void onSearchStarted() {
            }
        }).startBrowse();
        waitFor(() -> found != null);
        assertEquals(1, found.size());
        CastDevice box = found.get(0);
        assertEquals("Box", box.getName());
        assertEquals("127.0.0.3", box.getIp());
        assertEquals(1002, box.getPort());
        assertEquals(7100, box.getMirrorPort());
        assertEquals("TV", box.getTag());
        assertEquals(30, box.getVersion());
        assertEquals(64, box.getFlags());
    }
}
