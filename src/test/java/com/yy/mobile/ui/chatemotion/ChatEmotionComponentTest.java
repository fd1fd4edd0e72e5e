package com.yy.mobile.ui.chatemotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest.tap;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ent.EntCore;
import com.garvato.core.noble.NobleProtocolRegistry;
import com.garvato.core.noble.emotion.NobleEmotionManager;
import com.yy.mobile.ui.basicvideomodel.BasicChatPluginComponent;
import com.yy.mobile.ui.chatemotion.uicore.MoralQualityProtocol;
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

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * A noble user's own noble type brings the address of his noble emotions, which load from there; in a room
 * opened by link, the chat input's emoticon panel has the noble emotions' tab, which switches the panel to them;
 * a tap on an emotion puts its shortcut into the input box. In emoji mode every control of the input row shows
 * beside a wide text box; WORDS lists the hot words that the summary row above the input has no room for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatEmotionComponentTest {
    private static final String FACES = "<config><faces><face><id>1</id><name>Smile</name><shortcut>/{nb01</shortcut>"
            + "<url_png_mob>http://%1$s/noble/1.png</url_png_mob><url_gif_mob>http://%1$s/noble/1.gif</url_gif_mob></face>"
            + "</faces></config>";

    private static final String[] HOT_WORDS = {"Hello everyone", "Great song", "Sing another one", "Good evening",
            "Nice voice", "See you tomorrow", "Thanks for the gift"};
    private static final String WORDS = "{\"code\":0,\"data\":{\"id\":3,\"words\":[\"" + String.join("\",\"", HOT_WORDS) + "\"]}}";

    private TestHost host;
    private FragmentActivity room;
    private NanoHTTPD server;

    @Before
    public void openRoom() throws IOException {
        final URI data = URI.create("http://" + EnvUriSetting.Product.getDataDomain());
        server = new NanoHTTPD(data.getHost(), data.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                if (session.getUri().equals("/noble/faces.xml")) {
                    return newFixedLengthResponse(Response.Status.OK, "text/xml", String.format(FACES, data.getAuthority()));
                }
                if (session.getUri().equals("/channel/words")) {
                    return newFixedLengthResponse(Response.Status.OK, "application/json", WORDS);
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
        };
        server.start();
        host = new TestHost(42);
        Intent link = new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"));
        room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", link));
    }

    @After
    public void closeRoom() {
        host.close();
        server.stop();
    }

    @Test
    public void nobleTabShowsTheNobleEmotions() throws Exception {
        EntCore.SentRequest type = null;
        for (EntCore.SentRequest each : EntCore.getInstance().getSentRequests()) {
            type = each.protocol instanceof NobleProtocolRegistry.NobleTypeReq ? each : type;
        }
        assertNotNull("the own noble type was not asked for", type);
        final String faces = "http://" + EnvUriSetting.Product.getDataDomain() + "/noble/faces.xml";
        EntCore.getInstance().reply(type.context, new NobleProtocolRegistry.NobleTypeRes() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : new int[]{0, 42, 4, 2}) {
                    writer.writeUint32(new Uint32(value));
                }
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("chatEmotionProps", faces));
                packet.setData(writer.toBytes());
            }
        });
        for (int i = 0; i < 500 && NobleEmotionManager.getInstance().getEmotions() == null; i++) {
            Thread.sleep(20);
            TestHost.idle(0);
        }

        // The user opens the chat input from the room's bottom bar, then its emoticon panel.
        assertTrue(tap(room.findViewById(R.id.btn_private_chat_portrait)));
        assertTrue(tap(room.findViewById(R.id.btn_emoticon)));
        TestHost.idle(500);
        TextView tab = (TextView) ((ViewGroup) room.findViewById(R.id.rl_emotion_select_layout)).getChildAt(0);
        assertEquals(room.getString(R.string.str_noble_emotion_tab), tab.getText().toString());
        assertTrue(tap(tab));
        TestHost.idle(500);
        // One noble page, with the emotion the address gave and no empty notice.
        ViewGroup page = TestHost.shown((ViewGroup) room.findViewById(R.id.emotion_frame));
        assertEquals(1, page.getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.show_noble_empty).getVisibility());
        ImageView icon = TestHost.shown((ImageView) page.findViewById(R.id.iv_emotion));
        assertNotNull(icon.getDrawable());
        TestHost.png(room, "noble_emotions");
        // A tap on the emotion puts its shortcut into the input box.
        assertTrue(tap((View) icon.getParent()));
        assertEquals("/{nb01", ((EditText) room.findViewById(R.id.input_box)).getText().toString());
    }

    /** A moral-quality notice the server pushes, with its extension data, shows in the open chat input's tip. */
    @Test
    public void moralQualityNoticeShowsInTheChatInput() {
        assertTrue(tap(room.findViewById(R.id.btn_private_chat_portrait)));
        EntCore.getInstance().receive(new MoralQualityProtocol.MoralQualityToastInfoNotice() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(0));
                writer.writeUint32(new Uint32(1));
                writer.writeString("Please keep the chat friendly");
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("level", "1"));
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(300);
        TestHost.shown(TestHost.withText(room.getWindow().getDecorView(), "Please keep the chat friendly"));
    }

    @Test
    public void emojiModeShowsEveryControlAndWordsListsTheWordsTheRowDoesNot() throws Exception {
        // In emoji mode the input row's controls all show, side by side, with a text box half the row wide.
        assertTrue(tap(room.findViewById(R.id.btn_private_chat_portrait)));
        assertTrue(tap(room.findViewById(R.id.btn_emoticon)));
        TestHost.idle(500);
        TestHost.png(room, "chat_input_emoji_mode");
        List<Rect> controls = new ArrayList<>();
        for (int id : new int[]{R.id.btn_keyboard, R.id.chk_hanhua, R.id.btn_hot_words, R.id.btn_send, R.id.input_box}) {
            Rect rect = new Rect();
            TestHost.shown(room.findViewById(id)).getGlobalVisibleRect(rect);
            for (Rect other : controls) {
                assertFalse(rect + " covers " + other, Rect.intersects(rect, other));
            }
            controls.add(rect);
        }
        assertTrue(controls.get(4).width() > room.findViewById(R.id.rl_input_container).getWidth() / 2);

        // WORDS asks for the hot words; the summary row shows those that fit, the panel the others.
        assertTrue(tap(room.findViewById(R.id.btn_hot_words)));
        ViewGroup summary = (ViewGroup) room.findViewById(R.id.hot_words_summary);
        ViewGroup panel = (ViewGroup) room.findViewById(R.id.labelview_chat_hot_words);
        // The words come over HTTP on another thread: wait until they reach the panel.
        for (int i = 0; i < 500 && panel.getChildCount() == 0; i++) {
            Thread.sleep(20);
            TestHost.idle(20);
        }
        TestHost.png(room, "chat_hot_words");
        assertTrue(summary.getChildCount() > 0 && panel.getChildCount() > 0);
        assertEquals(HOT_WORDS.length, summary.getChildCount() + panel.getChildCount());
        for (int i = 0; i < panel.getChildCount(); i++) {
            TextView word = TestHost.shown((TextView) panel.getChildAt(i));
            assertEquals(HOT_WORDS[summary.getChildCount() + i], word.getText().toString());
        }
        assertTrue(tap(panel.getChildAt(0)));
    }

    /** The public chat, taken down with its view (detached) and put back (attached), makes its view again. */
    @Test
    public void chatIsPutBackAfterItsViewWasTakenDown() {
        BasicChatPluginComponent chat = find(room.getSupportFragmentManager());
        chat.getFragmentManager().beginTransaction().detach(chat).commitNow();
        chat.getFragmentManager().beginTransaction().attach(chat).commitNow();
        TestHost.idle(500);
        assertNotNull(chat.getView().findViewById(R.id.chatlist_layout));
    }

    private static BasicChatPluginComponent find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            BasicChatPluginComponent found = fragment instanceof BasicChatPluginComponent
                    ? (BasicChatPluginComponent) fragment : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
