package com.yy.mobile.ui.nobleSeat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ent.EntCore;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.weekcard.WeekCardProtocols;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicModulComponent;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The multi-mic room asks for its noble seats, and the seat list the server sends (on the seat service's own
 * ids, not the week card's) shows as the seat strip in the room's audience row; a seat opens its user's card, and a
 * seat given up leaves the strip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NobleSeatCoreTest {
    private TestHost host;
    private Activity room;

    @Before
    public void openRoom() {
        host = new TestHost(42);
        room = host.open(host.command("START_ACTION_MULTI_MIC", "toMobileLiveMultiMicActivity",
                new Intent().putExtra("channel_sid", 61L).putExtra("channel_ssid", 61L)));
        TestHost.idle(4000);
    }

    @After
    public void closeRoom() {
        host.close();
    }

    private static NobleSeatData.NobleSeatItem seat(long uid, int grade) {
        NobleSeatData.NobleSeatItem item = new NobleSeatData.NobleSeatItem();
        item.uid = new Uint32(uid);
        item.grade = new Uint32(grade);
        item.extras.put("icon", "http://face/" + uid);
        return item;
    }

    @Test
    public void seatListShowsInTheAudienceRowAndASeatOpensItsCard() {
        EntCore.SentRequest asked = null;
        for (EntCore.SentRequest each : EntCore.getInstance().getSentRequests()) {
            asked = each.protocol instanceof NobleSeatData.NobleListReq ? each : asked;
        }
        assertNotNull("the seat list was not asked for", asked);
        assertEquals("20", ((NobleSeatData.NobleListReq) asked.protocol).params.get("limit"));

        NobleSeatData.NobleListRsp reply = new NobleSeatData.NobleListRsp();
        reply.nobleList.add(seat(11, 1));
        reply.nobleList.add(seat(12, 3));
        EntCore.getInstance().reply(asked.context, reply);
        TestHost.idle(1000);
        // The audience row holds the strip: a scrolling row of the open-noble header and one view per seat.
        ViewGroup strip = TestHost.shown((ViewGroup) ((ViewGroup) room.findViewById(R.id.audience_list_layout)).getChildAt(0));
        ViewGroup seats = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, seats.getChildCount());
        TestHost.png(room, "noble_seats");

        TestHost.shown(seats.getChildAt(1)).performClick();
        TestHost.idle(500);
        PersonalInfoPopupComponent card = (PersonalInfoPopupComponent) TemplateManager.getInstance().getTemplate(6)
                .getComponent(MobileLiveMultiMicModulComponent.class).getFragmentManager()
                .findFragmentByTag("Personal_Info_Popup_-Fragment");
        assertEquals(11, card.getArguments().getLong(PersonalInfoPopupComponent.Extra_Uid));
        TestHost.shown(card.getDialog().getWindow().getDecorView());

        NobleSeatData.NobleRemoveRsp removal = new NobleSeatData.NobleRemoveRsp();
        removal.removedInfo.add(new Uint32(12));
        EntCore.getInstance().receive(removal);
        TestHost.idle(3000);
        assertEquals(2, seats.getChildCount());
        // The week card's answers keep their own ids.
        assertEquals(WeekCardProtocols.WeekCardGetGiftRsp.class, ProtosMapper.findProtocol(8811, 2));
    }
}
