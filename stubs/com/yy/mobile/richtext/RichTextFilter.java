// Stand-in for the host app's group-ticket filter: group links ("yy://qun-[gaid=...&action=add]") in chat text.
package com.yy.mobile.richtext;

import java.util.regex.Pattern;

public class RichTextFilter {

    static final Pattern GROUP_LINK_PATTERN = Pattern.compile("(((?i)yy)://qun-\\[gaid=([0-9]+)&action=add])");

    public static boolean containsTicket(CharSequence text) {
        return text != null && GROUP_LINK_PATTERN.matcher(text).find();
    }

    /** The text with each group link replaced. */
    public static String replaceTicket(String text, String replacement) {
        return text == null ? null : GROUP_LINK_PATTERN.matcher(text).replaceAll(replacement);
    }

    // The same check under the other names the callers use.
    public static boolean isMatch(CharSequence text) { return containsTicket(text); }
    public static boolean matches(CharSequence text) { return containsTicket(text); }
    public static boolean isFiltered(CharSequence text) { return containsTicket(text); }
    public static boolean shouldFilter(CharSequence text) { return containsTicket(text); }
    public static boolean containsLink(CharSequence text) { return containsTicket(text); }
    public static boolean containsRichText(CharSequence text) { return containsTicket(text); }
}
