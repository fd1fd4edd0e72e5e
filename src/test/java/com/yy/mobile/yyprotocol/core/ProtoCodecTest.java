package com.yy.mobile.yyprotocol.core;

import static org.junit.Assert.assertEquals;

import com.garvato.core.gift.GiftProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.BufferUnderflowException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProtoCodecTest {

    private static GiftProtocol.PPaidGiftBroadcastSingle gift(long fromId, long toId, String fromName) {
        GiftProtocol.PPaidGiftBroadcastSingle gift = new GiftProtocol.PPaidGiftBroadcastSingle();
        gift.TYPE = new Uint32(20001);
        gift.NUM = new Uint32(99);
        gift.FROM_ID = new Uint32(fromId);
        gift.TO_ID = new Uint32(toId);
        gift.FROM_NAME = fromName;
        gift.TO_NAME = "主播";
        gift.EXTEND.put("combo", "3");
        return gift;
    }

    private static byte[] encode(GiftProtocol.PPaidGiftBroadcastMerge message) {
        ProtoPacket packet = new ProtoPacket();
        message.encode(packet);
        return packet.getData();
    }

    @Test
    public void messageRoundTripsWithUnsignedValuesAboveTwoToThe31() {
        GiftProtocol.PPaidGiftBroadcastMerge sent = new GiftProtocol.PPaidGiftBroadcastMerge();
        sent.BROADCAST_ARRAY.add(gift(3000000000L, 4294967295L, "first"));
        sent.BROADCAST_ARRAY.add(gift(2147483648L, 1L, ""));
        sent.EXTEND_INFO.put("sid", "12345");

        GiftProtocol.PPaidGiftBroadcastMerge read = new GiftProtocol.PPaidGiftBroadcastMerge();
        read.decode(new ProtoPacket(encode(sent)));

        assertEquals(sent.BROADCAST_ARRAY.toString(), read.BROADCAST_ARRAY.toString());
        assertEquals(sent.EXTEND_INFO, read.EXTEND_INFO);
        assertEquals(new Uint32(3000000000L), read.BROADCAST_ARRAY.get(0).FROM_ID);
        assertEquals(4294967295L, read.BROADCAST_ARRAY.get(0).TO_ID.longValue());
        assertEquals(-1, read.BROADCAST_ARRAY.get(0).TO_ID.intValue());
    }

    @Test(expected = BufferUnderflowException.class)
    public void truncatedBodyFailsInsteadOfReadingPastItsEnd() {
        GiftProtocol.PPaidGiftBroadcastMerge sent = new GiftProtocol.PPaidGiftBroadcastMerge();
        sent.BROADCAST_ARRAY.add(gift(3000000000L, 7L, "name"));
        byte[] bytes = encode(sent);
        new GiftProtocol.PPaidGiftBroadcastMerge().decode(new ProtoPacket(Arrays.copyOf(bytes, bytes.length - 3)));
    }
}
