/*
 * Base broadcast data; time is the queue's hold in milliseconds.
 */
package com.garvato.core.messagequeue;

/**
 * 是广播数据的基类
 */
public class BroadCastEntity {
    // 广播播放的持续时间
    public int time;

    public boolean isEmptyPlaceholder;

}
