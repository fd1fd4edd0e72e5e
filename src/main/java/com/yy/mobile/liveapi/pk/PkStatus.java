/*
 * Mutable pk state record holding uids, room id, times, both scores, round, punishment, type and
 * rank, with an extras map created empty for each instance.
 */
package com.yy.mobile.liveapi.pk;

import java.util.HashMap;
import java.util.Map;

public class PkStatus {
    public int status;
    public long anchorUid;
    public long opponentUid;
    public long roomId;
    public long startTime;
    public long endTime;
    public long duration;
    public int score;
    public int opponentScore;
    public int round;
    public int punishment;
    public int pkType;
    public int rank;
    public Map<String, String> extras = new HashMap<>();
}
