package com.yy.mobile.ui.chatemotion;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * F6: in a room opened by link, the chat input's emoticon panel has the noble emotions' tab, which switches the
 * panel to their page (with no noble emotions loaded, its empty notice).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatEmotionComponentTest {
    private TestHost host;
    private FragmentActivity room;

    @Before
    public void openRoom() {
        host = new TestHost(42);
        Intent link = new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"));
        room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", link));
    }

    @After
    public void closeRoom() {
        host.close();
    }

    @Test
    public void nobleTabShowsTheNobleEmotions() {
        room.findViewById(R.id.btn_emoticon).performClick();
        TestHost.idle(500);
        // The chat input's views take their size from its layout (fragment_chat_emotion_component.xml).
        TextView tab = (TextView) ((ViewGroup) room.findViewById(R.id.rl_emotion_select_layout)).getChildAt(0);
        assertEquals(room.getString(R.string.str_noble_emotion_tab), tab.getText().toString());
        tab.performClick();
        TestHost.idle(500);
        assertEquals(View.VISIBLE, room.findViewById(R.id.emotion_frame).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.emotion_frame).findViewById(R.id.show_noble_empty).getVisibility());
    }
}
