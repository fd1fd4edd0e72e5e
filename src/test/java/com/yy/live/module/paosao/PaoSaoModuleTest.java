package com.yy.live.module.paosao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.garvato.core.paosao.PaoSaoMessages;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Fan group and wish task: in an entertainment room the pao sao module asks for the user's fan group and the
 * anchor's wish; the wish shows in the room, and the fan group's slide-menu entry opens the group chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaoSaoModuleTest {
    private final TestHost host = new TestHost(4004);

    @After
    public void close() {
        host.close();
    }

    private static <T> EntCore.SentRequest sent(int from, Class<T> type) {
        List<EntCore.SentRequest> sent = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : sent.subList(from, sent.size())) {
            if (type.isInstance(request.protocol)) {
                return request;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    @Test
    public void wishShowsAndFanGroupEntryOpensTheGroupChat() {
        // An earlier request of the fan group core may still wait for its answer.
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        int from = EntCore.getInstance().getSentRequests().size();
        FragmentActivity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=12&ssid=12&tpl=16777217"))));

        PaoSaoProtocol.TeamInfoRsp group = new PaoSaoProtocol.TeamInfoRsp();
        group.isTeammate = new Uint32(1);
        group.data.put("t_id", "9");
        group.data.put("t_name", "stars");
        group.data.put("g_id", "77");
        EntCore.getInstance().reply(sent(from, PaoSaoProtocol.GroupInfoReq.class).context, group);
        // A team member: the team's gathering in this channel is asked for.
        sent(from, PaoSaoMessages.QueryGroupGatherReq.class);

        PaoSaoMessages.AnchorWishRsp wish = new PaoSaoMessages.AnchorWishRsp();
        wish.content = "sing a song";
        EntCore.getInstance().reply(sent(from, PaoSaoMessages.QueryAnchorWishReq.class).context, wish);
        TestHost.idle(300);
        TestHost.png(room, "paosao");
        assertEquals("sing a song", TestHost.<TextView>shown(room.findViewById(R.id.anchor_wish_display_tv)).getText().toString());

        // The slide menu lists the entries that the room's modules registered: the fan group one is tapped.
        room.findViewById(R.id.btn_slide_menu_portrait).performClick();
        TestHost.idle(300);
        ActionInfo entry = null;
        for (ActionInfo action : ICoreManagerBase.getCore(IBasicFunctionCore.class).getActionInfos()) {
            if (PaoSaoController.ACTION_PAOSAO_GROUP.equals(action.actionTag)) {
                entry = action;
            }
        }
        assertNotNull(entry);
        assertNull(room.getSupportFragmentManager().findFragmentByTag(PaoSaoController.IM_GROUPCHAT_DIALOG_NAME));
        entry.clickListener.onClick();
        TestHost.idle(300);
        ChannelImDialogFragment chat = (ChannelImDialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag(PaoSaoController.IM_GROUPCHAT_DIALOG_NAME);
        assertNotNull(chat);
        assertEquals(77L, chat.getArguments().getLong("group_id"));
        assertTrue(chat.getDialog().isShowing());
    }

    /** Before the server tells the fan group of a user who just logged in, the live room's later fan-group check passes it by. */
    @Test
    public void roomStaysWhileTheFanGroupIsUnknown() {
        ICoreManagerBase.getUserCore().logout();
        ICoreManagerBase.getUserCore().login("4004", "", null, null, false);
        FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 13L).putExtra("sid", 13L)));
        TestHost.idle(4000);
        assertFalse(room.isFinishing());
    }
}
