/*
 * Extends StickerInfo with a sort order, a second thumbnail, a catalog number, an expiry time and
 * a flags value, and prints these together with the inherited download and layout fields.
 */
package com.garvato.core.sticker;

import com.garvato.core.mobilelive.StickerInfo;

public class EmotionStickerInfo extends StickerInfo {

    public int sort;

    public String thumb2;

    public int catalog;

    public long expireTime;

    /**
     * 该贴纸支持的flags的集合
     */
    public int flags;

    @Override
    public String toString() {
        // The label "thumb" in this text shows the value of thumb2, while flags and expireTime are
        // left out of the text.
        return "EmotionStickerInfo {" +
                "id = " + id +
                ", name = " + name +
                ", sort = " + sort +
                ", thumb = " + thumb2 +
                ", catalog = " + catalog +
                ", url = " + url +
                ", md5 = " + md5 +
                ", downloadState = " + downloadState +
                ", fortims = " + fortims +
                ", highHorizontal = " + highHorizontal +
                ", highVertical = " + highVertical +
                ", widthHorizontal = " + widthHorizontal +
                ", widthVertical = " + widthVertical +
                ", stickerBitmaps = " + stickerBitmaps +
                ", timeinterval = " + timeInterval +
                ", filePath = " + filePath +
                '}';
    }
}
