package com.garvato.core.lrc;

import com.garvato.core.player.PlayItem;

/**
 * 词的每一行
 */
public class LrcLine implements PlayItem {

    /**
     * The path accessors read and write this text.
     */
    private String text; // 词文本
    private int lineNumber; // 行号，即歌词在第几行

    @Override
    public String getPath() {
        return text;
    }

    @Override
    public void setPath(String path) {
        text = path;
    }

    /**
     * 行号，即歌词在第几行
     */
    @Override
    public void setDuration(int duration) {
        // The parser stores the tag's read order here, not a time span.
        lineNumber = duration;
    }

    @Override
    public int getDuration() {
        return lineNumber;
    }

    @Override
    public String toString() {
        return "LRCLine {" +
                " mText:" + text +
                ", mLineNumber:" + lineNumber +
                " }";
    }

}
