package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.voicechanger.IVoiceChangerCore;
import com.yy.mobile.ui.voicechanger.VoiceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Voice changer: the anchor picks an effect in the list the live room's beauty button offers, and the core applies it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileLiveVoiceChangerComponentTest {

    private final TestHost host = new TestHost(1001);

    @After
    public void settle() {
        host.close();
    }

    private static View itemAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestHost.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickedEffectIsAppliedAndNoneTurnsTheChangerOff() {
        MobileLiveChannelActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        room.template.getComponent(MobileLiveAnchorBasicFunctionComponent.class).getView().findViewById(R.id.iv_switch_beauty).performClick();
        TestHost.idle(100);
        // The beauty popup's entry reads light on the dark bubble.
        TextView entry = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mobile_live_popup_voice_changer);
        assertTrue(Color.luminance(entry.getCurrentTextColor()) > 0.5f);
        assertTrue(RoomLayoutsTest.tap(entry));
        TestHost.idle(300);
        MobileLiveVoiceChangerComponent changer = (MobileLiveVoiceChangerComponent) room.getSupportFragmentManager()
                .findFragmentByTag(MobileLiveVoiceChangerComponent.class.getName());
        RecyclerView list = TestHost.shown((RecyclerView) changer.getView());
        assertEquals(VoiceInfo.EffectOption.values().length, list.getAdapter().getItemCount());

        IVoiceChangerCore core = ICoreManagerBase.getCore(IVoiceChangerCore.class);
        int lorie = VoiceInfo.EffectOption.VeoLorie.ordinal();
        // Each effect's picture is there to be tapped, beside the others.
        assertTrue(RoomLayoutsTest.tap(itemAt(list, lorie).findViewById(R.id.voice_changer_item_content)));
        assertEquals(VoiceInfo.EffectOption.VeoLorie, core.getSelectedVoiceInfo().getEffect());
        assertTrue(core.isUseVoiceChanger());
        TextView label = TestHost.shown((TextView) itemAt(list, lorie).findViewById(R.id.voice_changer_item_text));
        assertEquals("Lorie", label.getText().toString());
        assertEquals(0xffffdd00, label.getCurrentTextColor());
        // The bottom bar's voice-changer picture leaves the Sound button uncovered.
        Rect sound = new Rect();
        Rect voice = new Rect();
        TestHost.shown(room.findViewById(R.id.iv_sound_effect)).getGlobalVisibleRect(sound);
        TestHost.shown(room.findViewById(R.id.iv_use_voice_changer)).getGlobalVisibleRect(voice);
        assertFalse(sound + " " + voice, Rect.intersects(sound, voice));

        itemAt(list, VoiceInfo.EffectOption.VeoNone.ordinal()).findViewById(R.id.voice_changer_item_content).performClick();
        assertEquals(VoiceInfo.EffectOption.VeoNone, core.getSelectedVoiceInfo().getEffect());
        assertFalse(core.isUseVoiceChanger());
    }
}
