/*
 * Holds shared, preallocated Uint32 and Uint16 wrappers for fixed numbers, so protocol code can
 * reference one static instance per value instead of building a wrapper each time. The Uint32 set
 * covers 0 to 12 and 100; the Uint16 set covers 0 to 14 plus three larger values.
 */
package com.yy.mobile.ui.gift;

import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;

/**
 * 协议使用的常量
 *
 */

public class GiftProtocolConstants {
    //uint32
    public final static Uint32 UINT32_0 = new Uint32(0);
    /**
     * Each name spells the value it wraps; editing a value without renaming it would make every
     * UINT32_n reference carry a different number than its name says.
     */
    public final static Uint32 UINT32_1 = new Uint32(1);
    public final static Uint32 UINT32_2 = new Uint32(2);
    public final static Uint32 UINT32_3 = new Uint32(3);
    public final static Uint32 UINT32_4 = new Uint32(4);
    public final static Uint32 UINT32_5 = new Uint32(5);
    public final static Uint32 UINT32_6 = new Uint32(6);
    public final static Uint32 UINT32_7 = new Uint32(7);
    public final static Uint32 UINT32_8 = new Uint32(8);
    public final static Uint32 UINT32_9 = new Uint32(9);
    public final static Uint32 UINT32_10 = new Uint32(10);
    public final static Uint32 UINT32_11 = new Uint32(11);
    public final static Uint32 UINT32_12 = new Uint32(12);
    public final static Uint32 UINT32_100 = new Uint32(100);

    //uint16
    public final static Uint16 UINT16_0 = new Uint16(0);
    /**
     * The same naming rule holds here: each suffix is the value passed to the Uint16 constructor.
     */
    public final static Uint16 UINT16_1 = new Uint16(1);
    public final static Uint16 UINT16_2 = new Uint16(2);
    public final static Uint16 UINT16_3 = new Uint16(3);
    public final static Uint16 UINT16_4 = new Uint16(4);
    public final static Uint16 UINT16_5 = new Uint16(5);
    public final static Uint16 UINT16_6 = new Uint16(6);
    public final static Uint16 UINT16_7 = new Uint16(7);
    public final static Uint16 UINT16_8 = new Uint16(8);
    public final static Uint16 UINT16_9 = new Uint16(9);
    public final static Uint16 UINT16_10 = new Uint16(10);
    public final static Uint16 UINT16_11 = new Uint16(11);
    public final static Uint16 UINT16_12 = new Uint16(12);
    public final static Uint16 UINT16_13 = new Uint16(13);
    public final static Uint16 UINT16_14 = new Uint16(14);
    public final static Uint16 UINT16_103118 = new Uint16(103118);
    public final static Uint16 UINT16_103173 = new Uint16(103173);
    public final static Uint16 UINT16_103023 = new Uint16(103023);

}
