package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.ent.EntCore;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.paosao.PaoSaoProtocol;
import com.garvato.core.redpacket.RedPacketProtocol;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.redpacket.adredpacket.ui.AdRedPacketQuestionComponent;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * R11, F23, F7: the anchor's live room as the host's live command opens it: header, bottom bar, likes and gift
 * stream on the screen, the sound-effect panel's pager, and a quiz red packet answered in the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnchorLiveLayoutTest {

    private TestHost host;

    @After
    public void close() {
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(null);
        host.close();
    }

    @Test
    public void anchorLiveRoom() {
        host = new TestHost(1001);
        LocationCache location = new LocationCache();
        location.province = "P";
        location.city = "C";
        CoreApiManager.getInstance().getApi(LocationApi.class).setLocation(location);
        FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        // The server's answer about the anchor's fan group: none.
        EntCore.getInstance().receive(new PaoSaoProtocol.TeamInfoRsp());
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_close)));
        room.onBackPressed();
        TestHost.shown(room.findViewById(R.id.live_like));
        TestHost.shown(room.findViewById(R.id.live_gift_animation));
        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_setting)));
        room.onBackPressed();

        assertTrue(RoomLayoutsTest.tap(room.findViewById(R.id.iv_sound_effect)));
        TestHost.shown(RoomLayoutsTest.find(room.getSupportFragmentManager(), MobileLiveSoundEffectComponent.class)
                .getView().findViewById(R.id.ftvp_sound_effect));
        room.onBackPressed();

        RedPacketProtocol.PAdRedPacketBC quiz = new RedPacketProtocol.PAdRedPacketBC();
        quiz.info.put("adRPId", "ad1");
        quiz.info.put("grabWay", "2");
        quiz.info.put("question", "1+1?");
        quiz.info.put("answers", "[{\"id\":1,\"answer\":\"1\"},{\"id\":2,\"answer\":\"2\"}]");
        quiz.info.put("rightAnswer", "2");
        EntCore.getInstance().receive(quiz);
        TestHost.idle(500);
        View answer = RoomLayoutsTest.find(room.getSupportFragmentManager(), AdRedPacketQuestionComponent.class)
                .getView().findViewById(R.id.rb2);
        int sent = EntCore.getInstance().getSentRequests().size();
        assertTrue(RoomLayoutsTest.tap(answer));
        assertTrue(RoomLayoutsTest.sentSince(sent, RedPacketProtocol.PGrabRedPacketReq.class));
    }
}
