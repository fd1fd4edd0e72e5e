package com.yy.mobile.ui.werewolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.ent.EntCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;
import com.yy.mobile.bizmodel.login.LoginType;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.werewolf.WereWolfProtocols;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * The room config names the werewolf channels; in such a room the game's status is asked, and while the
 * server says it is open its entry shows in the plug-in center and opens the host's werewolf tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WereWolfAccessEntryTest {
    private static NanoHTTPD server;
    private TestHost host;
    private Activity room;

    @BeforeClass
    public static void startServer() throws IOException {
        URI data = URI.create(UrlSettings.DATA_BASE_URL);
        server = new NanoHTTPD(data.getHost(), data.getPort()) {
            @Override
            public Response serve(IHTTPSession session) {
                return "/bss/config".equals(session.getUri()) && "room".equals(session.getParms().get("min"))
                        ? newFixedLengthResponse("{\"configs\":{\"lrsChannelList\":\"[{\\\"sid\\\":100,\\\"ssid\\\":200}]\"}}")
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            }
        };
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openRoom() throws InterruptedException {
        host = new TestHost(0);
        // The host logs the user in, which its cores hear.
        ICoreManagerBase.getCore(IUserCore.class).login("42", "", LoginType.Passport, UserInfo.OnlineState.Online, false);
        // The room config comes at the start.
        LiveFilterCore filter = ICoreManagerBase.getCore(LiveFilterCore.class);
        for (int i = 0; i < 100 && !filter.isUserFiltered(100, 200); i++) {
            Thread.sleep(20);
            TestHost.idle(20);
        }
        Intent link = new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"));
        room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", link));
    }

    @After
    public void closeRoom() {
        ICoreManagerBase.getCore(IUserCore.class).logout();
        host.close();
    }

    /** The game's status as the server answers it: a uint32 status and a string map. */
    private static IEntProtocol status(final int value) {
        return new WereWolfProtocols.WereWolfLrsStatusRsp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeUint32(new Uint32(value));
                ProtoMapWriter.writeStringMap(w, new HashMap<String, String>());
                packet.setData(w.toBytes());
            }
        };
    }

    private static View entry(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.werewolf_btn_selector) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = entry(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void openGameShowsEntryThatOpensTheTabAndClosedGameRemovesIt() {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest asked = null;
        for (EntCore.SentRequest each : sent) {
            asked = each.protocol instanceof WereWolfProtocols.WereWolfLrsStatusReq ? each : asked;
        }
        EntCore.getInstance().reply(asked.context, status(1));
        TestHost.idle(500);
        TestHost.shown(entry(room.getWindow().getDecorView())).performClick();
        TestHost.idle(500);
        Intent tab = shadowOf(room).getNextStartedActivity();
        assertEquals("TAB_BIZ_WEREWOLF", tab.getData().getQueryParameter("tab"));

        EntCore.getInstance().receive(status(0));
        TestHost.idle(500);
        assertNull(entry(room.getWindow().getDecorView()));
    }
}
