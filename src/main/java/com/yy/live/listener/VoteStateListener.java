package com.yy.live.listener;

import com.yy.live.module.vote.core.Vote;

/**
 * Told of each change of the channel's vote.
 */
public interface VoteStateListener {
    void updateVoteInfo(Vote.VoteInfo voteInfo);
}
