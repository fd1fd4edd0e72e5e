package com.hpplay.bean;

/**
 * One bullet comment to show on the receiver. Colours are hex strings, "rrggbb" or "aarrggbb";
 * a null colour is sent as 0.
 */
public class Danmaku {
    private String userId;
    private String danmakuId;
    private String name;
    private String content;
    private int delayTime;
    private int fontSize;
    private int type;
    private int padding;
    private int alpha;
    private String fontColor;
    private String underlineColor;
    private String shadowColor;
    private String borderColor;

    public Danmaku(String userId, String name, String content) {
        this.userId = userId;
        this.name = name;
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public String getDanmakuId() {
        return danmakuId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getType() {
        return type;
    }

    public int getPadding() {
        return padding;
    }

    public int getAlpha() {
        return alpha;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getUnderlineColor() {
        return underlineColor;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public String getBorderColor() {
        return borderColor;
    }
}
