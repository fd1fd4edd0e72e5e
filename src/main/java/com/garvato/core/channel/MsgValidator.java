package com.garvato.core.channel;

import java.util.regex.Pattern;

/**
 * Finds links in chat text: web addresses and channel tickets (yy://pd-[sid=..]) that move
 * whoever taps them into another channel.
 */
public class MsgValidator {
    private static final Pattern URL_PATTERN = Pattern.compile("(?i)(https?://|www\\.)[^\\s]+");
    private static final Pattern TICKET_PATTERN = Pattern.compile("(?i)yy://pd-\\[sid=[0-9]+(&subid=[0-9]+)?]");

    public static boolean containsUrl(String msg) {
        return msg != null && URL_PATTERN.matcher(msg).find();
    }

    public static boolean containsTicketUrl(String msg) {
        return msg != null && TICKET_PATTERN.matcher(msg).find();
    }

    /** True when the text holds a link of either kind, so the link rules apply to it. */
    public static boolean isValidMsg(String msg) {
        return containsUrl(msg) || containsTicketUrl(msg);
    }
}
