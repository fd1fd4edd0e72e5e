package com.garvato.core.mobilelive;

import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;

/**
 * Class for sending message filtering.
 */
public class SendMessageFilter {
    /**
     * Volatile so the double-checked lock in getInstance never publishes a reference before
     * construction is visible to other threads.
     */
    private static volatile SendMessageFilter instance;
    private FilterRecord lastMessage;

    public static final int maxPunishRatio = 16;    //最大惩罚倍率

    public static SendMessageFilter getInstance() {
        if (instance == null) {
            synchronized (SendMessageFilter.class) {
                if (instance == null) {
                    instance = new SendMessageFilter();
                }
            }
        }
        return instance;
    }

    public static class FilterRecord {
        public long timeStamp;
        public long uid;
        public String content;
        public int punishRatio = 1; //惩罚倍率

        @Override
        public String toString() {
            return "Message{" +
                    "timeStamp=" + timeStamp +
                    ", uid=" + uid +
                    ", punishRatio=" + punishRatio +
                    '}';
        }
    }

    /**
     * Filter message if it is the <b>same message</b> from the <b>same uid</b>
     * within the interval time.
     *
     * @param uid      the uid record
     * @param msg      the msg record
     * @param interval need interval time
     * @return true , filter this one.
     */
    public boolean filterMessage(final long uid, final String msg, final int interval) {
        // A null message or an interval of 0 skips filtering, and the stored record is left
        // unchanged.
        if (msg == null || interval == 0) {
            return false;
        }
        // Only one sender's last message is kept; a different uid starts a fresh record.
        if (lastMessage == null || lastMessage.uid != uid) {    //首条新消息，无记录或者发送者uid变更
            lastMessage = new FilterRecord();
            lastMessage.timeStamp = System.currentTimeMillis();
            lastMessage.uid = uid;
            lastMessage.content = msg;
            lastMessage.punishRatio = 1;
            return false;
        }

        final boolean isSameMessage = StringUtils.equal(msg, lastMessage.content);
        // The window grows with the penalty. With interval 3 and ratio 2 the window is 6000 ms;
        // after 2500 ms, timeout is 3500 and the repeat is dropped.
        final long timeout = (interval * 1000 * lastMessage.punishRatio) - (System.currentTimeMillis() - lastMessage.timeStamp);
        if (isSameMessage && timeout > 0) {
            Logger2.info(this, "sendMessage filter msg:" + lastMessage + ", interval:" + interval);
            // The ratio doubles 1, 2, 4, 8, 16 and then stays at 16. The timestamp is not
            // refreshed, so the window still counts from the last accepted message.
            lastMessage.punishRatio = Math.min(lastMessage.punishRatio * 2, maxPunishRatio);//惩罚性加倍
            return true;
        }

        // update record
        lastMessage.timeStamp = System.currentTimeMillis();
        lastMessage.content = msg;
        lastMessage.punishRatio = 1;    //重置惩罚倍率
        return false;
    }

    /**
     * Reset message to null.
     */
    public void reset() {
        lastMessage = null;
    }
}
