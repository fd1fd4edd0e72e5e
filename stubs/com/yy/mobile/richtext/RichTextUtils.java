// Stand-in for the host app's rich-text helper: shortens text without cutting a link or emoticon code in two.
package com.yy.mobile.richtext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextUtils {

    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        int end = maxLength;
        for (Pattern pattern : new Pattern[]{ChannelLinkParser.CHANNEL_LINK_PATTERN, RichTextFilter.GROUP_LINK_PATTERN,
                EmoticonConfig.CODE_PATTERN}) {
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                if (matcher.start() < end && matcher.end() > end) {
                    end = matcher.start();
                }
            }
        }
        return text.substring(0, end);
    }
}
