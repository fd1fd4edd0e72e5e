package com.yy.mobile.ui.startask;

import com.garvato.core.channel.ChannelMessage;

/**
 * A knight-task line of the revenue marquee: a user's entry (normal or noble), a combo-task level or a fan-group
 * (pao sao) notice, shown for time milliseconds.
 */
public class TaskChannelMessage extends ChannelMessage {

    public enum MessageType {
        Normal, Noble, PaoSao
    }

    public MessageType type = MessageType.Normal;
    public int level;
    public long time = 3000;

    public int getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }
}
