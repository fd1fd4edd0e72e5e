/*
 * Callbacks that VoteService fires by method name when a vote is broadcast, updated, closed or
 * switched, or tickets change.
 */
package com.yy.live.module.vote.core;

import com.garvato.core.ICoreClient;

public interface IVoteClient extends ICoreClient {
    public void BroadcastVote(int first_broadcast);

    public void closeVote();

    public void updateVoteInfo(Vote.VoteInfo vi);

    public void updateRemainTickets(int remain_tickets);

    public void switchVote(int vote_sn);
}
