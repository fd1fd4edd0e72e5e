package com.garvato.core.channel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat rate limiting per sender: the window, the penalty, and a limit of 0. */
@RunWith(RobolectricTestRunner.class)
public class MessageRateLimiterTest {

    private static ChannelMessage line(long uid) {
        ChannelMessage message = new ChannelMessage();
        message.uid = uid;
        message.text = "hi";
        return message;
    }

    @Test
    public void secondLineOfOneSenderInsideTheWindowIsDropped() {
        MessageRateLimiter limiter = new MessageRateLimiter();

        assertFalse(limiter.isRateLimited(line(1), 3));
        assertTrue(limiter.isRateLimited(line(1), 3));
        assertFalse(limiter.isRateLimited(line(2), 3));
    }

    @Test
    public void limitZeroLetsEveryLineThrough() {
        MessageRateLimiter limiter = new MessageRateLimiter();

        assertFalse(limiter.isRateLimited(line(1), 0));
        assertFalse(limiter.isRateLimited(line(1), 0));
    }
}
