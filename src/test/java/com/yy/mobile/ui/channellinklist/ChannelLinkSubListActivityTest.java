package com.yy.mobile.ui.channellinklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.dispensechannel.DispenseChannelProtos;
import com.garvato.core.ent.EntCore;
import com.yy.mobile.bizmodel.channel.SubChannelItem;
import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChannelInfoListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessListEvent;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The picker lists the channel's sub-channels pushed by the service; choosing another asks for its type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelLinkSubListActivityTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost(42);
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
        host.close();
    }

    private static SubChannelItem item(String sid, String name) {
        SparseArray<byte[]> fields = new SparseArray<>();
        fields.put(257, sid.getBytes());
        fields.put(256, name.getBytes());
        fields.put(262, "100".getBytes());
        return new SubChannelItem(fields);
    }

    @Test
    public void listsSubChannelsAndAsksTypeOfChosenOne() throws InterruptedException {
        // The service pushes the channel's user list, three users in the joined room.
        List<UserInfoItem> users = new ArrayList<>();
        for (int uid = 7; uid <= 9; uid++) {
            SparseIntArray ints = new SparseIntArray();
            ints.put(1, uid);
            users.add(new UserInfoItem(ints, new SparseArray<byte[]>()));
        }
        YyLiveSdk.INSTANCE.post(new SessListEvent(0, 1, System.currentTimeMillis(), 100, users));
        shadowOf(Looper.getMainLooper()).idle();
        TaskScheduler.getInstance().awaitDue();
        ChannelLinkSubListActivity picker = host.open(host.command("START_ACTION_MOBILE_LIVE", "toSubChannelLinkListForResult", null));
        ExpandableListView list = picker.findViewById(R.id.list_sub_channel);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Each row's name reads on its row (a contrast of at least 4.5); the current room's name is coloured apart.
        int[] names = new int[2];
        for (int row = 0; row < 2; row++) {
            names[row] = TestHost.<TextView>shown(list.getChildAt(row).findViewById(R.id.tv_channel_title)).getCurrentTextColor();
            double[] light = {Color.luminance(((ColorDrawable) list.getChildAt(row).getBackground()).getColor()) + 0.05, Color.luminance(names[row]) + 0.05};
            assertTrue(Math.max(light[0], light[1]) / Math.min(light[0], light[1]) >= 4.5);
        }
        assertNotEquals(names[0], names[1]);
        // The joined room's row counts its three users and the viewer who joined it.
        assertEquals("4", TestHost.<TextView>shown(list.getChildAt(0).findViewById(R.id.tv_online_count)).getText().toString());
        TestHost.png(picker, "sub_channels");

        int before = EntCore.getInstance().getSentRequests().size();
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        EntCore.SentRequest asked = null;
        for (EntCore.SentRequest sent : EntCore.getInstance().getSentRequests().subList(before, EntCore.getInstance().getSentRequests().size())) {
            asked = sent.protocol instanceof DispenseChannelProtos.ChannelInfoReq ? sent : asked;
        }
        // A live room type (1) without an activity: the room does not exist, and the picker stays in its room.
        EntCore.getInstance().reply(asked.context, new DispenseChannelProtos.ChannelInfoRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (String text : new String[]{"100", "300", "100", "300"}) {
                    writer.writeString(text);
                }
                writer.writeUint32(new Uint32(1));
                writer.writeUint32(new Uint32(0));
                ProtoMapWriter.writeStringMap(writer, new HashMap<String, String>());
                packet.setData(writer.toBytes());
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(picker.getString(R.string.str_channel_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(200, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
        assertFalse(picker.isFinishing());
    }
}
