package com.yy.mobile.ui.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** F4: in a mic queue channel, the audience bar's "more" icon opens the mic panel, whose buttons put the user on the queue and off it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MicOrderComponentTest {
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void moreIconOpensMicPanelWhoseButtonPutsUserOnQueue() {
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

        TestHost.shown(content.findViewById(R.id.layout_center)).performClick();
        TestHost.idle(1000);
        assertTrue(ICoreManagerBase.getChannelLinkCore().getMicQueue().contains(42L));
        assertNotEquals("抢麦", micText.getText().toString());

        // On the queue, the bar's 下麦 takes the user off it again.
        assertEquals("下麦", TestHost.<TextView>shown(content.findViewById(R.id.layout_right_mic)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(content.findViewById(R.id.huanma_button)));
        assertFalse(ICoreManagerBase.getChannelLinkCore().getMicQueue().contains(42L));
    }
}
