/*
 * Decides whether an incoming channel message is dropped for arriving too soon after the same
 * uid's last accepted common message. Flower, gift and the three noble message classes always
 * pass, and so do message types other than the common type. Per-uid records live in an LRU cache
 * of 200 entries, each weighing 1. The required gap doubles with each drop, capped at 16 times,
 * and resets when a message is accepted.
 */
package com.garvato.core.channel;

import android.util.LruCache;

import com.garvato.core.flower.FlowerChinneMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.noble.NobleChannelMessage;
import com.garvato.core.noble.NobleHonorChangeWithoutGiftMessage;
import com.garvato.core.noble.NobleLevelUpgradeChannelMessage;
import com.garvato.core.statistic.ChannelStatisticCore;

/**
 * 消息频率控制器
 */
public class MessageRateLimiter {

    /**
     * 最大的惩罚倍数。
     * 如果设置值为8，就是持续缩小接收频率，以最多8倍间隔接收来自该uid的消息
     */
    public static final int MAX_PUNISH_RATIO = 16;

    public static final int MAX_CACHE_SIZE = 200;
    private RecordCache cache;

    public MessageRateLimiter() {
        cache = new RecordCache(MAX_CACHE_SIZE);
    }

    public static class RateRecord {
        public long uid;
        public long timeStamp;
        /**
         * 惩罚比例，当某个uid连续发消息比限制频率表还快时生效
         */
        public int punishRatio = 1;

        @Override
        public String toString() {
            return "Message{" +
                    "timeStamp=" + timeStamp +
                    ", uid=" + uid +
                    ", punishRatio=" + punishRatio+
                    '}';
        }
    }
    /**
     * 频率控制
     * @return true 丢
     */
    public boolean isRateLimited(ChannelMessage message, long limitSecond) {

        // A limitSecond of 0 turns limiting off entirely.
        if (message == null || limitSecond == 0) {
            return false;
        }

        // 增加频率控制例外：礼物频道消息 和 开通贵族频道消息
        if (message instanceof FlowerChinneMessage
                || message instanceof GiftChannelMessage
                || message instanceof NobleChannelMessage
                || message instanceof NobleLevelUpgradeChannelMessage
                || message instanceof NobleHonorChangeWithoutGiftMessage) {
            return false;
        }

        // 只对普通消息限流
        if (message.channel_message_type.equals(ChannelMessage.ChannelMsgType.COMMON_MESSAGE_TYPE)) {
            RateRecord record = cache.get(message.uid);
            if (record == null) {
                record = new RateRecord();
                record.uid = message.uid;
                record.timeStamp = getCurrentTime();
                record.punishRatio = 1;
                // A uid seen for the first time, or one whose record was evicted, is always
                // accepted and starts at ratio 1.
                cache.put(record.uid, record);
                return false;
            }
            // Example with limitSecond 2, accepted at t: at t+1s, 1000 < 2000, so the message is
            // dropped and the ratio becomes 2. At t+3s, 3000 < 4000, dropped, ratio 4. At t+9s,
            // 9000 is not below 8000, so it is accepted with a new timestamp and ratio 1. Drops
            // never move the timestamp.
            if (getCurrentTime() - record.timeStamp < limitSecond * 1000 * record.punishRatio) {
                record.punishRatio *= 2;
                record.punishRatio = Math.min(record.punishRatio, MAX_PUNISH_RATIO);
                ChannelStatisticCore.getInstance().reportRateLimited(record.uid);
                return true;
            } else {
                record.timeStamp = getCurrentTime();
                record.punishRatio = 1;
                cache.put(record.uid, record);
                return false;
            }
        }
        return false;
    }

    public void clearCache() {
        cache.evictAll();
    }

    private class RecordCache extends LruCache<Long, RateRecord> {

        public RecordCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(Long key, RateRecord value) {
            return entryWeight(key, value);
        }

        protected int entryWeight(Long key, RateRecord value) {
            return 1;
        }
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
