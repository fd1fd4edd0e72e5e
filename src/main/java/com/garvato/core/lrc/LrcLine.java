/*
 * Holds one lyric line as a PlayItem: its text and its index among the parsed lines.
 */
package com.garvato.core.lrc;

import com.garvato.core.player.PlayItem;

/**
 * 词的每一行
 */
public class LrcLine implements PlayItem {

    /**
     * The text accessors read and write this text.
     */
    private String text; // 词文本
    /**
     * Set by the parser in the order tags are read, not in time order.
     */
    private int lineNumber; // 行号，即歌词在第几行

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String lineText) {
        text = lineText;
    }

    /**
     * 行号，即歌词在第几行
     */
    @Override
    public void setLineNumber(int number) {
        lineNumber = number;
    }

    @Override
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Debug form such as "LRCLine { mText:Hello, mLineNumber:3 }"; a null text prints as null.
     */
    @Override
    public String toString() {
        return "LRCLine {" +
                " mText:" + text +
                ", mLineNumber:" + lineNumber +
                " }";
    }

}
