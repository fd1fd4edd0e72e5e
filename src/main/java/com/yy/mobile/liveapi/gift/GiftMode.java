/*
 * Holds one int mode; MODE_NONE is 0 and MODE_SINGLE is 1, but the constructor stores any int
 * unchecked.
 */
package com.yy.mobile.liveapi.gift;

public class GiftMode {
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public int mode = 0;//礼物赠送模式

    public GiftMode(int giftMode) {
        this.mode = giftMode;
    }
}
