/*
 * Mutable pk result record with winner uid, votes, count, level and rank, plus an extras map that
 * starts empty for each instance.
 */
package com.yy.mobile.liveapi.pk;

import java.util.HashMap;
import java.util.Map;

public class PkSummary {
    public int resultCode;
    public long timestamp;
    public long winnerUid;
    public int votes;
    public int count;
    public int level;
    public int pkRank;

    public Map<String, String> extras = new HashMap<>();
}
