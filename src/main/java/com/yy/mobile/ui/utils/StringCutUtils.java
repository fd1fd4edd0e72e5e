package com.yy.mobile.ui.utils;

/**
 * Shortens text for display.
 */
public class StringCutUtils {

    /** The first maxLength characters and "...", or the text itself when it is short enough. */
    public static String cutString(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
