/*
 * Plain holder for one queued gift bullet comment; the constructor sets every field except icon,
 * which stays null unless assigned, and GiftDanMuPower then falls back to its default gift image.
 */
package com.yy.mobilelive.ui.danmu.gift;

import android.graphics.Bitmap;

/**
 * 礼物弹幕信息
 */

public class GiftDanMuInfo {
    public String senderName;  //送礼物人的昵称
    public String senderAvatar; //送礼物人的头像地址
    public int giftCount;  //礼物个数
    public String giftKey; //礼物id
    public long uid;//送礼人uid
    public Bitmap icon; //礼物图标

    public GiftDanMuInfo(String senderName, int giftCount, String senderAvatar, String giftKey, long uid) {
        this.senderName = senderName;
        this.giftCount = giftCount;
        this.senderAvatar = senderAvatar;
        this.giftKey = giftKey;
        this.uid = uid;
    }
}
