/*
 * Tracks the vote running in the current channel for the logged-in user and sends that user's
 * votes. onReceive routes pushes by command. A broadcast fills a VoteInfo, rebuilds or refreshes
 * optionMap and notifies IVoteClient listeners, and a close resets state. A query result or vote
 * response adjusts the remaining tickets. Broadcasts are ignored until enableQuery runs, and the
 * first non-first broadcast after enableQuery, a channel leave or a close triggers a status query
 * whose answer sets the user's remaining tickets. vote deducts tickets locally before sending, and
 * failed responses are resent through vote without a second deduction.
 */
package com.yy.live.module.vote.core;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.Arrays;
import java.util.HashMap;

public class VoteService extends AbstractBaseCore implements IVoteService {
    /**
     * Scope of the current vote, copied from each broadcast in fillVoteInfo, sent back in every
     * VoteRequest and zeroed by reset.
     */
    private int subChannelId;
    private int topChannelId, groupId;
    private int voteId;
    private int voteType;
    /**
     * The user's total ticket limit for this vote, from ticketLimits key 0.
     */
    private int totalTickets;
    /**
     * Tickets the user still has: set to totalTickets on a fresh option build, lowered by
     * deductTickets and recomputed by applyQueryResult.
     */
    private int voteTickets;

    /**
     * Static, so shared by all instances; true while the latest broadcast status is 0 or 1.
     */
    public static boolean voteActive = false;

    /**
     * Set only around a retry in onVoteResponse so vote() resends without deducting the tickets a
     * second time.
     */
    private Boolean voteSent = false;
    private Boolean ticketsQueried = false;
    /**
     * Resends left for failed votes; restored to 6 on success and not touched by reset().
     */
    private int retryLeft = 6;


    /**
     * The VoteInfo stored when a status query is issued; applyQueryResult writes the remaining
     * tickets into it and sends it to clients.
     */
    private Vote.VoteInfo voteInfo;


    /**
     * Option id to a map with keys option_id, option_info, option_voted_tickets (tickets cast by
     * everyone) and option_user_tickets (what this user may still give that option).
     */
    private HashMap<Integer, HashMap<String, Object>> optionMap = new HashMap<Integer, HashMap<String, Object>>();

    private Boolean ticketsDeducted = false;

    public VoteService() {
        super();
        ICoreManagerBase.addClient(this);
        VoteProtocol.registerProtocols();
    }

    /**
     * Only the vote module's broadcast, vote response, query result and close commands are
     * handled; other pushes are ignored.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol response) {
        if (response.getServiceId() == VoteProtocol.Module.VOTE) {
            if (response.getCommandType() == VoteProtocol.Command.BROADCAST_VOTE) {
                onBroadcastVote(response);
            } else if (response.getCommandType() == VoteProtocol.Command.VOTE_RESPONSE) {
                onVoteResponse(response);
            } else if (response.getCommandType() == VoteProtocol.Command.QUERY_RESULT) {
                onQueryResult(response);
            } else if (response.getCommandType() == VoteProtocol.Command.CLOSE_VOTE) {
                onVoteClosed();
            }
        }
    }

    /**
     * A close clears all per-vote state and re-arms the status query for the next vote.
     */
    private void onVoteClosed() {
        voteActive = false;
        needQueryVoteInfo = true;
        reset();
        Logger2.info("Acme.vote", "ClocseVote");
        notifyClients(IVoteClient.class, "closeVote");
    }


    private void onBroadcastVote(IEntProtocol response) {
        if (initialized) {
            VoteProtocol.VoteBroadcastPush bp = (VoteProtocol.VoteBroadcastPush) response;
            Vote.VoteInfo vi = new Vote.VoteInfo();
            // fillVoteInfo also updates the service's own fields and optionMap, and may reset them
            // first.
            fillVoteInfo(vi, bp);
            Logger2.info(this, "jdoe onBroadcastVote vi =" + vi);
            // Status 0 or 1 marks the vote active; any other value clears voteActive.
            if (vi.status == 1 || vi.status == 0) {
                voteActive = true;
            } else {
                voteActive = false;
            }
            // Taken once per arming of needQueryVoteInfo and never for first_broadcast 1. Example:
            // after enableQuery, a broadcast with first_broadcast 0 stores vi, sends BroadcastVote
            // and asks the server how many tickets this user used; the next broadcast takes the
            // update branch.
            if (vi.first_broadcast != 1 && needQueryVoteInfo) {
                needQueryVoteInfo = false;
                voteInfo = vi;
                notifyClients(IVoteClient.class, "BroadcastVote", vi.first_broadcast);
                queryVoteResult(vi.subchid, vi.topcid, vi.vote_id, vi.vote_type, vi.group_id);
                Logger2.info("Acme.vote", "queryVoteResult");
            } else {
                Logger2.info("Acme.vote", "updateVoteInfo" + vi.vote_tickets);
                notifyClients(IVoteClient.class, "updateVoteInfo", vi);
            }
        }
    }

    private void queryVoteResult(int subchid, int topcid, int vote_id, int vote_type, int group_id) {
        try {
            VoteProtocol.VoteInfoRequest qp = new VoteProtocol.VoteInfoRequest();
            qp.subChannelId = new Uint32(subchid);
            qp.topChannelId = new Uint32(topcid);
            qp.voteId = new Uint32(vote_id);
            qp.voteType = new Uint32(vote_type);
            qp.groupId = new Uint32(group_id);
            qp.uid = new Uint32(LoginUtil.getUid());
            // Nothing is sent when not logged in (uid 0) or when no vote id is set.
            if (qp.uid.intValue() == 0 || qp.voteId.intValue() == 0) {
                Logger2.warn(this, "queryVoteResult uid and ticket must not 0");
                return;
            }
            sendEntRequest(qp);
        } catch (Exception e) {
            Logger2.info(this, "jdoe : " + e);
        }
    }

    private void onVoteResponse(IEntProtocol response) {
        VoteProtocol.VoteResponse vr = (VoteProtocol.VoteResponse) response;
        // A zero result means success and restores the retry budget.
        if (vr.result.equals(new Uint32(0))) {
            retryLeft = 6;
        } else {
            // a failed vote is resent a limited number of times
            if (retryLeft >= 0) {
                // With the budget starting at 6 and the check being >= 0, up to seven consecutive
                // failures are resent. canVote still checks the already reduced per-option
                // allowance.
                voteSent = true;
                retryLeft--;
                vote(vr.optionId.intValue(), vr.tickets.intValue());
                voteSent = false;
            }
        }
        Logger2.info("Acme.vote", "投票后返回数据处理  " + vr.toString());
    }

    @Override
    public Boolean vote(final int opt_id, final int tickets) {
        Logger2.info("Acme.vote", "opt_id = " + opt_id);
        // Only the per-option allowance is checked here; the overall remainder is handled in
        // deductTickets.
        if (canVote(opt_id, tickets)) {
            try {
                // Local counts change before the request goes out; a retry skips this because the
                // first attempt already deducted.
                if (!voteSent) {
                    deductTickets(opt_id, tickets);
                }
                voteSent = false;
                VoteProtocol.VoteRequest vo = new VoteProtocol.VoteRequest();
                vo.subChannelId = new Uint32(subChannelId);
                vo.topChannelId = new Uint32(topChannelId);
                vo.voteId = new Uint32(voteId);
                vo.voteType = new Uint32(voteType);
                vo.groupId = new Uint32(groupId);
                vo.uid = new Uint32(LoginUtil.getUid());
                vo.optionId = new Uint32(opt_id);
                vo.tickets = new Uint32(tickets);
                // Sending is refused when not logged in or when zero tickets were asked for.
                if (vo.uid.intValue() == 0 || vo.tickets.intValue() == 0) {
                    Logger2.warn(this, "sendVote uid and ticket must not 0");
                    return false;
                }
                sendEntRequest(vo);
                return true;
            } catch (Exception e) {
                Logger2.info(this, "jdoe : " + e);
                return true;
            }
        }
        return false;
    }


    /**
     * Arms a status query for the next eligible broadcast; set by enableQuery, a channel leave and
     * a close, cleared in onBroadcastVote.
     */
    private boolean needQueryVoteInfo = true;
    private boolean initialized = false;

    /**
     * Must run before any broadcast is processed; nothing clears initialized afterwards.
     */
    @Override
    public void enableQuery() {
        initialized = true;
        needQueryVoteInfo = true;
    }

    @Override
    public void switchVote(final int vote_sn) {
        ICoreManagerBase.notifyClients(IVoteClient.class, "switchVote", vote_sn);
    }


    private void onQueryResult(IEntProtocol response) {
        VoteProtocol.VoteStatusResponse vsr = (VoteProtocol.VoteStatusResponse) response;
        Logger2.info("Acme.vote", "查询已投票数情况返回结果 " + vsr.toString());
        applyQueryResult(vsr);
    }

    private void fillVoteInfo(Vote.VoteInfo vi, VoteProtocol.VoteBroadcastPush vbp) {
        // A different vote id or a first broadcast starts over, so buildOptions rebuilds every
        // option from the broadcast.
        if (voteId != vbp.voteData.voteId.intValue() || vbp.firstBroadcast.intValue() == 1) {
            reset();
        }
        // A missing field or limit key throws, which is only logged and leaves vi partly filled.
        try {
            vi.subchid = vbp.voteData.subChannelId.intValue();
            subChannelId = vi.subchid;
            vi.topcid = vbp.voteData.topChannelId.intValue();
            topChannelId = vi.topcid;
            vi.group_id = vbp.groupId.intValue();
            groupId = vi.group_id;
            vi.vote_id = vbp.voteData.voteId.intValue();
            voteId = vi.vote_id;
            vi.vote_type = vbp.voteData.voteType.intValue();
            voteType = vi.vote_type;

            vi.first_broadcast = vbp.firstBroadcast.intValue();
            vi.title = vbp.voteData.title;
            vi.status = vbp.status.intValue();
            vi.timeLeft = vbp.timeLeft.intValue();
            // key 0: total tickets of the user, key 1: tickets allowed per option
            vi.total_tickets = vbp.voteData.ticketLimits.get(new Uint32(0)).intValue();

            totalTickets = vi.total_tickets;

            vi.option_tickets = vbp.voteData.ticketLimits.get(new Uint32(1)).intValue();

            if (vi.vote_type == 1 && vbp.voteData.groupNames != null) {
                vi.group_names[0] = vbp.voteData.groupNames.get(new Uint32(0)).toString();
                vi.group_names[1] = vbp.voteData.groupNames.get(new Uint32(1)).toString();
            }
            buildOptions(vi, vbp);
        } catch (Exception e) {
            Logger2.info(this, "jdoe : " + e);
        }
    }

    /**
     * Leaving a channel re-arms the status query.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo curChannelInfo) {
        needQueryVoteInfo = true;
    }

    private void buildOptions(Vote.VoteInfo vi, VoteProtocol.VoteBroadcastPush vbp) {
        Boolean isFirstInit = false;
        // Options are kept only after the status query was issued, with options already built and
        // a non-first broadcast; the voteId check always holds here because fillVoteInfo has just
        // assigned it. Otherwise options and remaining tickets restart from the broadcast limits.
        if (voteId == vbp.voteData.voteId.intValue() && !needQueryVoteInfo && !optionMap.isEmpty()
                && vi.first_broadcast != 1) {
            vi.vote_tickets = voteTickets;
        } else {
            isFirstInit = true;
            voteTickets = vi.total_tickets;
            vi.vote_tickets = voteTickets;
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "jroe isFirstInit = " + isFirstInit + " needQueryVoteInfo=" + needQueryVoteInfo);
        }
        if (ticketsQueried) {
            vi.vote_tickets = voteTickets;
        }
        for (Object opt_id : vbp.voteData.optionInfos.keySet()) {
            // For team votes each option's count goes to team1 when its group is 0 and to team2
            // otherwise.
            if (vi.vote_type == 1) {
                if (vbp.voteData.optionGroups.get(opt_id).intValue() == 0) {
                    vi.total_votes_team1 += vbp.voteData.optionTickets.get(opt_id).intValue();
                } else {
                    vi.total_votes_team2 += vbp.voteData.optionTickets.get(opt_id).intValue();
                }
            }
            // A fresh option starts with the per-option limit as the user's allowance.
            if (isFirstInit) {
                HashMap<String, Object> option = new HashMap<String, Object>();
                option.put("option_id", Integer.parseInt(opt_id.toString()));
                option.put("option_info", vbp.voteData.optionInfos.get(opt_id));
                option.put("option_voted_tickets", vbp.voteData.optionTickets.get(opt_id).intValue());
                option.put("option_user_tickets", vi.option_tickets);
                optionMap.put(StringUtil.safeParseInt(opt_id.toString()), option);
            } else {
                // A stored count is only raised, never lowered, so local votes added by
                // deductTickets survive a lagging broadcast. Example: stored 12 after voting 2 on
                // 10; a broadcast of 10 keeps 12, one of 15 sets 15.
                int option_voted_tickets_org = 0;
                if (optionMap.get(StringUtil.safeParseInt(opt_id.toString())) != null &&
                        optionMap.get(StringUtil.safeParseInt(opt_id.toString())).get("option_voted_tickets") != null) {
                    option_voted_tickets_org = StringUtil.safeParseInt(optionMap
                            .get(StringUtil.safeParseInt(opt_id.toString()))
                            .get("option_voted_tickets").toString());
                }
                int option_voted_tickets = vbp.voteData.optionTickets.get(opt_id)
                        .intValue();
                if (option_voted_tickets > option_voted_tickets_org) {
                    optionMap.get(StringUtil.safeParseInt(opt_id.toString()))
                            .put("option_voted_tickets", option_voted_tickets);
                }
            }
        }

        // Sorting the keys puts both option lists in ascending option id order.
        Object[] keys = optionMap.keySet().toArray();
        Arrays.sort(keys);

        Logger2.info(this, "AcmeVote vote_tickets = " + voteTickets);
        for (Object key : keys) {
            HashMap<String, Object> option = optionMap.get(key);
            Logger2.info(this, "AcmeVote option_id = " + option.get("option_id")
                    + "  option_info = " + option.get("option_info")
                    + "  option_voted_tickets = " + option.get("option_voted_tickets")
                    + "  option_user_tickets = " + option.get("option_user_tickets")
            );
            // Team-vote options in group 1 go to vote_options2, all others to vote_options.
            if (vi.vote_type == 1
                    && vbp.voteData.optionGroups.get(new Uint32(option.get("option_id").toString()))
                    .intValue() == 1) {
                vi.vote_options2.add(option);
            } else {
                vi.vote_options.add(option);
            }
        }
    }

    private void applyQueryResult(VoteProtocol.VoteStatusResponse vsr) {
        if (vsr == null) {
            Logger2.info("Acme.vote", "vsr is null");
        } else {
            // Example: a total of 10 with 3 used leaves 7.
            voteTickets = totalTickets - vsr.usedTickets.intValue();
            Logger2.info("Acme.vote", "vote_tickets = " + voteTickets);
            ticketsQueried = true;
            if (voteInfo != null) {
                voteInfo.vote_tickets = voteTickets;
            }
            for (Object key : optionMap.keySet().toArray()) {
                if (vsr.optionUsedTickets != null) {
                    HashMap<String, Object> option = optionMap.get(key);
                    if (option != null) {
                        // Usage per option is subtracted from the user's allowance: a limit of 5
                        // with 2 used leaves 3. Options the server does not list keep their
                        // allowance.
                        Uint32 option_vote_tickets = vsr.optionUsedTickets.get(new Uint32("" + option.get("option_id")));
                        if (option_vote_tickets != null) {
                            int opt_vt = option_vote_tickets.intValue();
                            optionMap.get(key).put("option_user_tickets",
                                    Integer.parseInt(option.get("option_user_tickets").toString()) - opt_vt);
                        }
                    }
                }
            }
            notifyClients(IVoteClient.class, "updateVoteInfo", voteInfo);
        }
    }

    private void deductTickets(final int opt_id, final int tickets) {
        // Example: 7 remaining and a vote of 3 leaves 4; that option's voted count grows by 3 and
        // its allowance drops by 3.
        voteTickets = voteTickets - tickets;
        Logger2.info("Acme.vote", "vote_tickets = " + voteTickets);
        if (voteTickets >= 0) {
            ticketsDeducted = true;
            for (Object key : optionMap.keySet().toArray()) {
                HashMap<String, Object> option = optionMap.get(key);
                // option_id holds an Integer, so equals matches the boxed opt_id.
                if (option.get("option_id").equals(opt_id)) {
                    optionMap.get(key).put("option_voted_tickets",
                            Integer.parseInt(option.get("option_voted_tickets").toString()) + tickets);
                    optionMap.get(key).put("option_user_tickets",
                            Integer.parseInt(option.get("option_user_tickets").toString()) - tickets);
                }
            }
            Logger2.info("Acme.vote", "updateRemainTickets");
            ICoreManagerBase.notifyClients(IVoteClient.class, "updateRemainTickets", voteTickets);
        } else {
            // Overdrawing clamps the remainder to 0 and leaves the option counters untouched, with
            // no listener call.
            voteTickets = 0;
        }
    }

    private Boolean canVote(final int opt_id, final int tickets) {
        // Example: an allowance of 5 permits 5 tickets but not 6; an unknown option id is refused.
        if (optionMap.get(opt_id) != null
                && Integer.parseInt(optionMap.get(opt_id).get("option_user_tickets").toString()) - tickets >= 0) {
            return true;
        }
        return false;
    }

    public int getVoteTickets() {
        return this.voteTickets;
    }

    /**
     * Clears per-vote state only; voteActive, needQueryVoteInfo, initialized, voteInfo and
     * retryLeft keep their values.
     */
    public void reset() {
        optionMap.clear();
        voteTickets = 0;
        totalTickets = 0;
        voteId = 0;
        subChannelId = 0;
        topChannelId = 0;
        groupId = 0;
        voteType = 0;
        voteSent = false;
        ticketsQueried = false;
    }
}
