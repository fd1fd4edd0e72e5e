/*
 * Service to cast tickets, re-arm vote-info queries and relay vote switches.
 */
package com.yy.live.module.vote.core;

import com.garvato.core.IBaseCore;

public interface IVoteService extends IBaseCore {

    Boolean vote(final int opt_id, final int tickets);

    void enableQuery();

    void switchVote(final int vote_sn);
}
