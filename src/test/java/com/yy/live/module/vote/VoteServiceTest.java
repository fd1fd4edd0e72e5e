package com.yy.live.module.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.duowan.mobile.host.TestHost;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntCore;
import com.yy.live.module.vote.core.IVoteClient;
import com.yy.live.module.vote.core.IVoteService;
import com.yy.live.module.vote.core.Vote;
import com.yy.live.module.vote.core.VoteProtocol;
import com.yy.live.module.vote.core.VoteService;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The channel vote as VoteModule runs it: broadcast, ticket query, votes and their retries. */
@RunWith(RobolectricTestRunner.class)
public class VoteServiceTest {

    public static class VoteListener {
        final List<Vote.VoteInfo> infos = new ArrayList<>();
        final List<Integer> remaining = new ArrayList<>();

        @CoreEvent(coreClientClass = IVoteClient.class)
        public void updateVoteInfo(Vote.VoteInfo info) {
            infos.add(info);
        }

        @CoreEvent(coreClientClass = IVoteClient.class)
        public void updateRemainTickets(int tickets) {
            remaining.add(tickets);
        }
    }

    private final VoteListener listener = new VoteListener();
    private IVoteService service;

    @Before
    public void setUp() {
        LoginUtil.login(42, 42, "fan", null);
        if (!CoreFactory.hasRegisteredCoreClass(IVoteService.class)) {
            CoreFactory.registerCoreClass(IVoteService.class, VoteService.class);
        }
        service = ICoreManagerBase.getCore(IVoteService.class);
        ((VoteService) service).reset();
        service.enableQuery();
        ICoreManagerBase.addClient(listener);
    }

    @After
    public void tearDown() {
        ICoreManagerBase.removeClient(listener);
        LoginUtil.logout();
    }

    private static VoteProtocol.VoteBroadcastPush broadcast(int voteId, int firstBroadcast, int votedForOption1) {
        VoteProtocol.VoteBroadcastPush push = new VoteProtocol.VoteBroadcastPush();
        push.voteData.voteId = new Uint32(voteId);
        push.voteData.topChannelId = new Uint32(100);
        push.voteData.subChannelId = new Uint32(200);
        push.voteData.title = "best song";
        push.voteData.ticketLimits.put(new Uint32(0), new Uint32(5));
        push.voteData.ticketLimits.put(new Uint32(1), new Uint32(3));
        push.voteData.optionInfos.put(new Uint32(1), "song A");
        push.voteData.optionInfos.put(new Uint32(2), "song B");
        push.voteData.optionTickets.put(new Uint32(1), new Uint32(votedForOption1));
        push.voteData.optionTickets.put(new Uint32(2), new Uint32(0));
        push.firstBroadcast = new Uint32(firstBroadcast);
        push.timeLeft = new Uint32(60);
        return push;
    }

    private List<VoteProtocol.VoteRequest> sentVotes() {
        List<VoteProtocol.VoteRequest> votes = new ArrayList<>();
        for (EntCore.SentRequest sent : EntCore.getInstance().getSentRequests()) {
            if (sent.protocol instanceof VoteProtocol.VoteRequest) {
                votes.add((VoteProtocol.VoteRequest) sent.protocol);
            }
        }
        return votes;
    }

    /** A vote broadcast asks what the user already gave; the answer shows the tickets left, and a vote goes out. */
    @Test
    public void broadcastThenVoteSendsRequestAndCountsDown() {
        EntCore.getInstance().receive(broadcast(7, 0, 4));
        VoteProtocol.VoteStatusResponse used = new VoteProtocol.VoteStatusResponse();
        used.usedTickets = new Uint32(1);
        used.optionUsedTickets.put(new Uint32(1), new Uint32(1));
        EntCore.getInstance().receive(used);

        Vote.VoteInfo shown = listener.infos.get(listener.infos.size() - 1);
        assertEquals("best song", shown.title);
        assertEquals(2, shown.vote_options.size());

        assertTrue(service.vote(1, 1));
        VoteProtocol.VoteRequest vote = sentVotes().get(sentVotes().size() - 1);
        assertEquals(7, vote.voteId.intValue());
        assertEquals(1, vote.optionId.intValue());
        assertEquals(42, vote.uid.intValue());
        assertEquals(Integer.valueOf(3), listener.remaining.get(listener.remaining.size() - 1));
        // Option 1 allows 3 per user; 1 was given before and 1 now, so 2 more are refused.
        assertFalse(service.vote(1, 2));
    }

    /** In an entertainment room: the broadcast opens the vote panel over the room, and option 2's button votes. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void broadcastOpensThePanelWhoseButtonVotes() {
        TestHost host = new TestHost(42);
        Activity room = host.open(host.command("MAIN_ACTIVITY_ON_NEW_INTENT", "open",
                new Intent().setData(Uri.parse("yymobile://channel?sid=100&ssid=200&tpl=16777217"))));
        EntCore.getInstance().receive(broadcast(9, 0, 0));
        EntCore.getInstance().receive(new VoteProtocol.VoteStatusResponse());
        TestHost.idle(500);
        TestHost.png(room, "vote");
        ListView options = TestHost.shown((ListView) room.findViewById(R.id.vote_list));
        assertEquals("best song", ((TextView) room.findViewById(R.id.vote_text_title)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(options.getChildAt(1).findViewById(R.id.vote_btn)));
        assertEquals(2, sentVotes().get(sentVotes().size() - 1).optionId.intValue());
        host.close();
    }

    /** A failed vote is sent again without taking a second ticket, and the next vote takes one again. */
    @Test
    public void retriedVoteDeductsOnceAndLaterVotesStillDeduct() {
        EntCore.getInstance().receive(broadcast(8, 0, 0));
        assertTrue(service.vote(2, 1));
        assertEquals(Integer.valueOf(4), listener.remaining.get(listener.remaining.size() - 1));

        VoteProtocol.VoteResponse failed = new VoteProtocol.VoteResponse();
        failed.result = new Uint32(1);
        failed.optionId = new Uint32(2);
        failed.tickets = new Uint32(1);
        int before = sentVotes().size();
        EntCore.getInstance().receive(failed);
        assertEquals(before + 1, sentVotes().size());
        assertEquals(Integer.valueOf(4), listener.remaining.get(listener.remaining.size() - 1));

        assertTrue(service.vote(1, 1));
        assertEquals(Integer.valueOf(3), listener.remaining.get(listener.remaining.size() - 1));
    }

    /** A tap on an option before any vote arrived is refused. */
    @Test
    public void voteBeforeAnyBroadcastIsRefused() {
        assertFalse(service.vote(1, 1));
    }

    /** The ticket query's answer reaches the panel with the tickets left. */
    @Test
    public void queryAnswerShowsTicketsLeft() {
        EntCore.getInstance().receive(broadcast(6, 0, 0));
        VoteProtocol.VoteStatusResponse used = new VoteProtocol.VoteStatusResponse();
        used.usedTickets = new Uint32(2);
        EntCore.getInstance().receive(used);
        assertEquals(3, listener.infos.get(listener.infos.size() - 1).vote_tickets);
    }
}
