// Stand-in for the host app's channel link parser: finds channel links ("yy://pd-[...]") in chat text.
package com.yy.mobile.richtext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChannelLinkParser {

    /** The channel link form the danmu component reads ids from. */
    public static final Pattern CHANNEL_LINK_PATTERN =
            Pattern.compile("((((?i)yy)://pd-)((\\[([^\\].]+)\\])|(\\w+))(/\\[([^\\]]+)\\])?)");

    public static boolean hasLink(String text) {
        return text != null && CHANNEL_LINK_PATTERN.matcher(decode(text)).find();
    }

    /** The first channel link of the text, or null. */
    public static CharSequence extractChannelLink(CharSequence text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = CHANNEL_LINK_PATTERN.matcher(decode(text.toString()));
        return matcher.find() ? matcher.group() : null;
    }

    /** The text with its %-escapes decoded; text that is not escaped comes back as it is. */
    public static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }
}
