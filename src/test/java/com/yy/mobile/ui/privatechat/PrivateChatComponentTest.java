package com.yy.mobile.ui.privatechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.channel.ChannelOneChat0neMessage;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.OneChatEvent;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In a room opened by link, the private chat opened from a user's card sends the typed line to him, and his
 * private line shows with his nick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateChatComponentTest {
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
        AbstractPrivateChatComponent.isChatDismissed = false;
        host.close();
    }

    @Test
    public void lineGoesToTheUserAndHisLineShowsWithHisNick() throws InterruptedException {
        PersonalInfoPopupComponentTest.userInChannel(7, "seven");
        View card = PersonalInfoPopupComponentTest.openCardFromChat(room, 7, "seven");
        card.findViewById(R.id.tv_personal_info_chat_layout).performClick();
        TestHost.idle(500);
        DialogFragment chat = (DialogFragment) PersonalInfoPopupComponentTest.tagged(room.getSupportFragmentManager(),
                "AbstractPrivateChatComponent");
        View root = chat.getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.et_input)).setText("hi seven");
        root.findViewById(R.id.btn_send).performClick();
        TestHost.idle(500);
        ListView list = root.findViewById(R.id.lv_chat);
        // One input row under the list: the text box beside Send, Keyboard hidden until it is asked for.
        Rect lines = new Rect();
        Rect box = new Rect();
        Rect send = new Rect();
        TestHost.shown(list).getGlobalVisibleRect(lines);
        TestHost.shown(root.findViewById(R.id.et_input)).getGlobalVisibleRect(box);
        TestHost.shown(root.findViewById(R.id.btn_send)).getGlobalVisibleRect(send);
        assertTrue(lines + " " + box + " " + send, lines.bottom <= box.top && send.left >= box.right
                && send.top < box.bottom && !root.findViewById(R.id.btn_keyboard).isShown());
        ChannelOneChat0neMessage sent = (ChannelOneChat0neMessage) list.getAdapter().getItem(0);
        assertEquals(7, sent.toUid);
        assertEquals("hi seven", sent.text);

        YyLiveSdk.INSTANCE.post(new OneChatEvent(0, 2, System.currentTimeMillis(), 7, 42, "hi fan", ""));
        TestHost.idle(500);
        TextView nick = list.getChildAt(1).findViewById(R.id.left_portrait);
        assertTrue(TestHost.shown(nick).getText().toString().startsWith("seven"));
    }

    @Test
    public void tappingOwnLineTurnsTheChatBackToItsReceiver() throws InterruptedException {
        PersonalInfoPopupComponentTest.userInChannel(7, "seven");
        PersonalInfoPopupComponentTest.userInChannel(8, "eight");
        PersonalInfoPopupComponentTest.openCardFromChat(room, 7, "seven")
                .findViewById(R.id.tv_personal_info_chat_layout).performClick();
        TestHost.idle(500);
        View root = ((DialogFragment) PersonalInfoPopupComponentTest.tagged(room.getSupportFragmentManager(),
                "AbstractPrivateChatComponent")).getDialog().getWindow().getDecorView();
        EditText input = root.findViewById(R.id.et_input);
        input.setText("hi seven");
        root.findViewById(R.id.btn_send).performClick();
        YyLiveSdk.INSTANCE.post(new OneChatEvent(0, 2, System.currentTimeMillis(), 8, 42, "hi fan", ""));
        TestHost.idle(500);
        ListView list = root.findViewById(R.id.lv_chat);
        list.getChildAt(1).findViewById(R.id.left_container).performClick();
        assertEquals("私聊 eight", input.getHint().toString());
        list.getChildAt(0).findViewById(R.id.right_container).performClick();
        assertEquals("私聊 seven", input.getHint().toString());
    }
}
