package com.yy.live.module.vote.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A channel vote as the vote panels show it.
 */
public class Vote {

    public static class VoteInfo {
        public int subchid;
        public int topcid;
        public int group_id;
        public int vote_id;
        /** 0 a normal vote, 1 two teams (VS). */
        public int vote_type;
        /** 1 on the broadcast that opens the vote. */
        public int first_broadcast;
        public String title;
        /** 0 or 1 while the vote runs. */
        public int status;
        /** Seconds until the vote closes. */
        public int timeLeft;
        /** Tickets a user has for the whole vote. */
        public int total_tickets;
        /** Tickets a user may give one option. */
        public int option_tickets;
        /** Tickets the user has left. */
        public int vote_tickets;
        public String[] group_names = new String[2];
        public int total_votes_team1;
        public int total_votes_team2;
        /** Options (of team 1 in a VS vote): option_id, option_info, option_voted_tickets, option_user_tickets. */
        public List<HashMap<String, Object>> vote_options = new ArrayList<HashMap<String, Object>>();
        /** Options of team 2 in a VS vote. */
        public List<HashMap<String, Object>> vote_options2 = new ArrayList<HashMap<String, Object>>();

        @Override
        public String toString() {
            return "VoteInfo{vote_id=" + vote_id + ", vote_type=" + vote_type + ", status=" + status
                    + ", first_broadcast=" + first_broadcast + ", vote_tickets=" + vote_tickets
                    + ", options=" + vote_options + ", options2=" + vote_options2 + "}";
        }
    }
}
