package com.yy.mobile.ui.channellinklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;
import android.widget.ExpandableListView;

import com.duowan.mobile.entlive.PluginEntryPoint;
import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.dispensechannel.DispenseChannelProtos;
import com.garvato.core.ent.EntCore;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.bizmodel.channel.SubChannelItem;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChannelInfoListEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** R14: the picker lists the channel's sub-channels pushed by the service; choosing another asks for its type. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLinkSubListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        PluginEntryPoint.INSTANCE.initialize(PluginManager.INSTANCE);
        LoginUtil.login(42, 42, "fan", null);
        ICoreManagerBase.getChannelLinkCore().joinChannel(100, 200, "", "test", null);
        shadowOf(Looper.getMainLooper()).idle();
        List<SubChannelItem> items = new ArrayList<>();
        items.add(item("200", "Room A"));
        items.add(item("300", "Room B"));
        YyLiveSdk.INSTANCE.post(new ChannelInfoListEvent(items));
        for (int i = 0; i < 50 && ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfoList().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        ICoreManagerBase.getChannelLinkCore().leaveChannel();
        LoginUtil.logout();
    }

    private static SubChannelItem item(String sid, String name) {
        SparseArray<byte[]> fields = new SparseArray<>();
        fields.put(257, sid.getBytes());
        fields.put(256, name.getBytes());
        fields.put(262, "100".getBytes());
        return new SubChannelItem(fields);
    }

    @Test
    public void listsSubChannelsAndAsksTypeOfChosenOne() {
        ChannelLinkSubListActivity picker = Robolectric.buildActivity(ChannelLinkSubListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ExpandableListView list = picker.findViewById(R.id.list_sub_channel);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        int before = EntCore.getInstance().getSentRequests().size();
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        boolean asked = false;
        for (EntCore.SentRequest sent : EntCore.getInstance().getSentRequests().subList(before, EntCore.getInstance().getSentRequests().size())) {
            asked |= sent.protocol instanceof DispenseChannelProtos.ChannelInfoReq;
        }
        assertTrue(asked);
    }
}
