package com.yy.mobile.ui.publicchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.ChanTextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** F1: in a room opened by link, the user's own line and another user's line show in the public chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublicChatLiveModelTest {
    private TestHost host;
    private Activity room;

    @Before
    public void openRoom() {
        host = new TestHost(4141);
        Intent link = new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"));
        room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", link));
    }

    @After
    public void closeRoom() {
        host.close();
    }

    /** The chat row showing the line; the model flushes its queue on a timer, so real time passes too. */
    private TextView waitForLine(String line) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ListView list = room.findViewById(R.id.basic_live_plugin_chat_screen);
            for (int row = 0; row < list.getChildCount(); row++) {
                TextView text = list.getChildAt(row).findViewById(R.id.tv_chat_content);
                if (text.getText().toString().endsWith(line)) {
                    return text;
                }
            }
            Thread.sleep(20);
            TestHost.idle(50);
        }
        return null;
    }

    @Test
    public void ownAndOtherUsersLinesShow() throws InterruptedException {
        EditText input = room.findViewById(R.id.input_box);
        input.setText("hello room");
        room.findViewById(R.id.btn_send).performClick();
        TestHost.shown(waitForLine("user4141 hello room"));
        assertEquals("", input.getText().toString());
        // A second line within 2 s stays in the box.
        input.setText("too fast");
        room.findViewById(R.id.btn_send).performClick();
        assertEquals("too fast", input.getText().toString());

        YyLiveSdk.INSTANCE.post(new ChanTextEvent(0, 1, System.currentTimeMillis(), 100, 200, 7, "hi from seven",
                new SparseArray<byte[]>()));
        assertNotNull(TestHost.shown(waitForLine("hi from seven")));
    }
}
