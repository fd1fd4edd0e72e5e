package com.yy.mobile.ui.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.audience.AudienceProtocol;
import com.garvato.core.channel.micinfo.MicInfoProtocols;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.protos.PMobcli;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponentTest;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/**
 * In a mic queue channel, the audience bar's "more" icon opens the mic panel, whose button puts the user on the
 * queue and its 下麦 takes the user off it; the panel lists the queue the seat service pushes, each row with its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MicOrderComponentTest {
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void moreIconOpensMicPanelWhoseButtonPutsUserOnQueue() throws InterruptedException {
        host = new TestHost(42);
        Activity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200"))));
        TestHost.idle(2000);
        assertEquals(ChannelInfo.ChannelMode.MicQueue_Mode, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode);

        TestHost.shown(room.findViewById(R.id.audience_icon_more)).performClick();
        TestHost.idle(1000);
        MicOnlineViewPagerComponent panel = TemplateManager.getInstance().getTemplate(3).getComponent(MicOnlineViewPagerComponent.class);
        assertTrue(panel.isAdded());
        View content = panel.getDialog().getWindow().getDecorView();
        TextView micText = TestHost.shown((TextView) content.findViewById(R.id.tv_mic));
        assertEquals("抢麦", micText.getText().toString());
        // The button's word stands out from the button: a contrast of at least 3 between their colours.
        int button = ((GradientDrawable) content.findViewById(R.id.layout_center).getBackground().getCurrent()).getColor().getDefaultColor();
        double[] light = {Color.luminance(button) + 0.05, Color.luminance(micText.getCurrentTextColor()) + 0.05};
        assertTrue(Math.max(light[0], light[1]) / Math.min(light[0], light[1]) >= 3);

        TestHost.shown(content.findViewById(R.id.layout_center)).performClick();
        TestHost.idle(1000);
        assertTrue(ICoreManagerBase.getChannelLinkCore().getMicQueue().contains(42L));
        assertNotEquals("抢麦", micText.getText().toString());

        // On the queue, the bar's 下麦 takes the user off it again.
        assertEquals("下麦", TestHost.<TextView>shown(content.findViewById(R.id.layout_right_mic)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(content.findViewById(R.id.huanma_button)));
        assertFalse(ICoreManagerBase.getChannelLinkCore().getMicQueue().contains(42L));

        // The seat service pushes the queue with its names, 42's empty until the channel's record of 42 names him: the
        // panel lists them under its header.
        ProtoWriter queue = new ProtoWriter();
        queue.writeUint32(new Uint32(100));
        queue.writeUint32(new Uint32(200));
        queue.writeUint32(new Uint32(2));
        queue.writeUint32(new Uint32(9101));
        queue.writeString("Nine");
        queue.writeUint32(new Uint32(42));
        queue.writeString("");
        ProtoMapWriter.writeStringMap(queue, Collections.<String, String>emptyMap());
        PMobcli.MobPacket push = new PMobcli.MobPacket();
        push.serviceId = MicInfoProtocols.MicInfoServiceIds.SERVICE_ID;
        push.commandId = MicInfoProtocols.MicInfoUris.PUSH_MIC_INFO_URI;
        push.payload = queue.toBytes();
        ProtoPacket packet = new ProtoPacket();
        push.encode(packet);
        EntCore.getInstance().receive(packet.getData());
        TestHost.idle(1000);
        PersonalInfoPopupComponentTest.userInChannel(42, "Forty-two");
        // The channel core names the queue from its worker after 42's record is kept: wait for the named row.
        for (int i = 0; i < 100 && TestHost.withText(content, "Forty-two") == null; i++) {
            Thread.sleep(20);
            TestHost.idle(20);
        }
        ArrayList<View> names = new ArrayList<>();
        content.findViewsWithText(names, "Nine", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, names.size());
        TestHost.shown(names.get(0));
        content.findViewsWithText(names, "Forty-two", View.FIND_VIEWS_WITH_TEXT);
        TestHost.shown(names.get(1));
        // Tapping Nine's row opens Nine's card.
        assertTrue(RoomLayoutsTest.tap(names.get(0)));
        PersonalInfoPopupComponent card = RoomLayoutsTest.find(((FragmentActivity) room).getSupportFragmentManager(), PersonalInfoPopupComponent.class);
        assertEquals(9101L, card.getArguments().getLong(PersonalInfoPopupComponent.Extra_Uid));
        TestHost.shown(card.getView());
    }

    /** The online tab of a channel nobody else is in: a pull to refresh ends when the server's empty last page comes. */
    @Test
    public void emptyOnlineListEndsThePullToRefresh() {
        host = new TestHost(42);
        Activity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200"))));
        TestHost.idle(2000);
        TestHost.shown(room.findViewById(R.id.audience_icon_more)).performClick();
        TestHost.idle(1000);
        MicOnlineViewPagerComponent panel = TemplateManager.getInstance().getTemplate(3).getComponent(MicOnlineViewPagerComponent.class);
        panel.getDialog().getWindow().getDecorView().findViewById(R.id.llt_right).performClick();
        TestHost.idle(1000);
        AbstractOnLineComponent online = null;
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            online = page instanceof AbstractOnLineComponent ? (AbstractOnLineComponent) page : online;
        }
        PullToRefreshListView pull = (PullToRefreshListView) online.getView().findViewById(R.id.lv_audience);
        long down = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        assertTrue(pull.isRefreshing());
        EntCore.getInstance().receive(new AudienceProtocol.GetOnlineUserListRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (long value : new long[]{0, 0, 100, 200, 0, 0, 1, 0}) {
                    writer.writeUint32(new Uint32(value));
                }
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(500);
        assertFalse(pull.isRefreshing());
    }
}
