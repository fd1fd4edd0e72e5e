package com.yy.mobile.ui.lianmai.mobilelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveMultiMicWatchVideoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveVideoComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicFounctionComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicModulComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicProgramInfoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * R15: the host's multi-mic command opens the multi-mic room on its channel; its components come in wave by wave
 * until the last one shows, and the guest's settings button opens the settings panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MultiMicRoomTest {
    private TestHost host;

    @After
    public void tearDown() {
        host.close();
    }

    private static void shows(Template template, Class<? extends Fragment> component) {
        TestHost.shown(template.getComponent(component).getView());
    }

    @Test
    public void multiMicCommandOpensTheMultiMicRoom() {
        host = new TestHost(1001);
        Activity room = host.open(host.command("START_ACTION_MULTI_MIC", "toMobileLiveMultiMicActivity",
                new Intent().putExtra("channel_sid", 61L).putExtra("channel_ssid", 61L)));
        TestHost.idle(4000);
        assertEquals(61L, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
        Template multiMic = TemplateManager.getInstance().getTemplate(6);
        assertTrue(multiMic.getRoot().getFragment() instanceof MobileLiveMultiMicContainer);

        shows(multiMic, MobileLiveMultiMicWatchVideoComponent.class);
        shows(multiMic, MobileLiveMultiMicProgramInfoFragment.class);
        shows(multiMic, MultiMicOnlineAudienceComponent.class);
        shows(multiMic, MobileLiveVideoComponent.class);
        shows(multiMic, MobileLiveMultiMicModulComponent.class);
        shows(multiMic, MobileLiveAnchorBasicFunctionComponent.class);

        TestHost.shown(room.findViewById(R.id.iv_setting)).performClick();
        TestHost.idle(500);
        MobileLiveMultiMicFounctionComponent settings = multiMic.getComponent(MobileLiveMultiMicFounctionComponent.class);
        assertTrue(settings.isShowing());
        TestHost.shown(settings.getDialog().findViewById(R.id.camera_switch));
    }

    private static Rect onScreen(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** R15: no button or mic card lies over the host's avatar or the channel id at the top left. */
    @Test
    public void multiMicHeaderStandsClear() {
        host = new TestHost(1001);
        Activity room = host.open(host.command("START_ACTION_MULTI_MIC", "toMobileLiveMultiMicActivity",
                new Intent().putExtra("channel_sid", 61L).putExtra("channel_ssid", 61L)));
        TestHost.idle(4000);
        for (int header : new int[]{R.id.img_anchor_head_big, R.id.channel_id}) {
            Rect shown = onScreen(TestHost.shown(room.findViewById(header)));
            for (int over : new int[]{R.id.iv_close_multi_mic, R.id.yiqibo_close_btn, R.id.iv_mic_card}) {
                View view = room.findViewById(over);
                assertFalse(view + " lies over " + room.getResources().getResourceEntryName(header), view.isShown() && Rect.intersects(shown, onScreen(view)));
            }
        }
    }
}
