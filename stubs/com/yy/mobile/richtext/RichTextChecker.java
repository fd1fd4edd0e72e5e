// Stand-in for the host app's channel-ticket checker: channel links ("yy://pd-...") in chat text.
package com.yy.mobile.richtext;

public class RichTextChecker {

    public static boolean containsTicket(CharSequence text) {
        return text != null && ChannelLinkParser.CHANNEL_LINK_PATTERN.matcher(text).find();
    }

    /** The text with each channel link replaced. */
    public static String replaceTicket(String text, String replacement) {
        return text == null ? null : ChannelLinkParser.CHANNEL_LINK_PATTERN.matcher(text).replaceAll(replacement);
    }

    // The same checks under the other names the callers use.
    public static boolean isMatch(CharSequence text) { return containsTicket(text); }
    public static boolean matches(CharSequence text) { return containsTicket(text); }
    public static boolean isValid(CharSequence text) { return containsTicket(text); }
    public static boolean isRichText(CharSequence text) { return containsTicket(text); }
    public static boolean hasRichText(CharSequence text) { return containsTicket(text); }
    public static boolean isChannelLink(CharSequence text) { return containsTicket(text); }
    public static boolean containsLink(CharSequence text) { return containsTicket(text); }
    public static boolean containsSensitive(CharSequence text) { return containsTicket(text); }
    public static boolean isPlaneTurnTable(CharSequence text) { return containsTicket(text); }
    public static String replaceAll(String text, String replacement) { return replaceTicket(text, replacement); }
    public static String replaceRichText(String text, String replacement) { return replaceTicket(text, replacement); }
}
