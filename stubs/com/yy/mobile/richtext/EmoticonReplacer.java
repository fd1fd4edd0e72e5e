// Stand-in for the host app's noble emoticon replacer: noble emoticon codes ("#NN") become a placeholder text.
package com.yy.mobile.richtext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonReplacer {

    private static final Pattern NOBLE_EMOTICON = Pattern.compile("#\\d{2}");

    public static String replace(String text, String placeholder) {
        return text == null ? null : NOBLE_EMOTICON.matcher(text).replaceAll(Matcher.quoteReplacement(placeholder));
    }

    // The same replacement under the other names the callers use.
    public static String replaceEmoticons(String text, String placeholder) { return replace(text, placeholder); }
    public static String replaceEmotion(String text, String placeholder) { return replace(text, placeholder); }
}
