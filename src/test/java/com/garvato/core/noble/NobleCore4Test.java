package com.garvato.core.noble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.garvato.core.ent.EntCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;
import com.yy.mobile.bizmodel.login.LoginType;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

/**
 * The user's own noble type and info are asked (when he logs in, and as he enters a room); the type the server
 * answers becomes his, and the gift panel shows his noble.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NobleCore4Test {
    private TestHost host;
    private Activity room;

    @Before
    public void openRoom() {
        host = new TestHost(0);
        // The host logs the user in, which its cores hear.
        ICoreManagerBase.getCore(IUserCore.class).login("42", "", LoginType.Passport, UserInfo.OnlineState.Online, false);
        Intent link = new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"));
        room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open", link));
    }

    @After
    public void closeRoom() {
        ICoreManagerBase.getCore(IUserCore.class).logout();
        host.close();
    }

    /** The last request of this type, asked for the user himself. */
    private static EntCore.SentRequest asked(Class<?> type) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        EntCore.SentRequest request = null;
        for (EntCore.SentRequest each : sent) {
            request = type.isInstance(each.protocol) ? each : request;
        }
        assertNotNull(type.getSimpleName() + " was not sent", request);
        return request;
    }

    private static View found(View view, int drawable) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = found(((ViewGroup) view).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void ownNobleIsAskedAtTheJoinAndShownInTheGiftPanel() {
        EntCore.SentRequest type = asked(NobleProtocolRegistry.NobleTypeReq.class);
        assertEquals(42, ((NobleProtocolRegistry.NobleTypeReq) type.protocol).uid.intValue());
        EntCore.getInstance().reply(type.context, new NobleProtocolRegistry.NobleTypeRes() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : new int[]{0, 42, 4, 2}) {
                    writer.writeUint32(new Uint32(value));
                }
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }
        });
        assertEquals(4, ICoreManagerBase.getCore(NobleCore3.class).getNobleType().type);

        EntCore.SentRequest info = asked(NobleProtocolRegistry.NobleInfoReq.class);
        assertEquals(42, ((NobleProtocolRegistry.NobleInfoReq) info.protocol).uid.intValue());
        EntCore.getInstance().reply(info.context, new NobleProtocolRegistry.NobleInfoNotify() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                for (int value : new int[]{0, 42, 4, 2}) {
                    writer.writeUint32(new Uint32(value));
                }
                writer.writeUint64(new Uint64(500));
                // The next noble up: type 3.
                writer.writeUint32(new Uint32(1));
                writer.writeString("next_type");
                writer.writeUint32(new Uint32(3));
                ProtoMapWriter.writeStringMap(writer, Collections.<String, String>emptyMap());
                packet.setData(writer.toBytes());
            }
        });
        TestHost.idle(500);

        TestHost.shown(found(room.getWindow().getDecorView(), R.drawable.icon_liwu)).performClick();
        TestHost.idle(1000);
        TestHost.shown(room.findViewById(R.id.vulgar_layout));
        TestHost.shown(room.findViewById(R.id.src_icon));
    }

    /** The server's notice of the user's own noble entrance is kept, with its extras, for the room. */
    @Test
    public void ownNobleEntranceIsKept() {
        EntCore.getInstance().receive(new NobleProtocolRegistry.NobleCommonRes() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(new Uint32(42));
                writer.writeString("fan");
                writer.writeUint32(new Uint32(4));
                ProtoMapWriter.writeStringMap(writer, Collections.singletonMap("seat", "1"));
                packet.setData(writer.toBytes());
            }
        });
        assertEquals("1", ICoreManagerBase.getCore(NobleCore3.class).getEnterBroadCast().extendInfo.get("seat"));
    }
}
