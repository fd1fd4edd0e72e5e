package com.yy.live.module.paosao;

import android.text.SpannableString;

/**
 * A line the fan group (paosao) puts on the room's marquee.
 */
public class MarqueeInfo {

    public enum Type {
        PAOSAO
    }

    private Type type;
    private SpannableString content;
    private int level;
    private int score;

    public void setType(Type type) {
        this.type = type;
    }

    public void setContent(SpannableString content) {
        this.content = content;
    }

    public SpannableString getContent() {
        return content;
    }

    /** The group's level, shown with the line. */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /** The score of a finished wish. */
    public void setScore(int score) {
        this.score = score;
    }
}
