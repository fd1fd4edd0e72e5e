// Stand-in for the host app's message text helper: a message's text without surrounding blanks ("" for none).
package com.yy.mobile.util;

public class MessageTextUtils {

    public static String formatText(String text) {
        return text == null ? "" : text.trim();
    }
}
