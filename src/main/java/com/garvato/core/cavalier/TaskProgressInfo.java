package com.garvato.core.cavalier;

/**
 * One task's progress from the "details" of a task reward response.
 */
public class TaskProgressInfo {
    public long uid;
    public int taskType;
    public String typeName;
    public int taskCount;
    public int completeCount;
    public int value;
    public int upgradeValue;
    public int maxLevelValue;
    public int ispromote;
    public int[] awardCount;
}
