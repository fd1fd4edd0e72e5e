package com.yy.live.module.giftdanmu;

import android.content.Context;
import android.text.Spannable;

import com.yy.mobile.richtext.ChannelLinkParser;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A channel link in chat ("yy://pd-[sid=..&subid=..]"), the air ticket to another channel: it is
 * drawn as the plane icon, and a tap on it offers the switch.
 */
public class ChannelAirTicketEmoticon extends ResourceRichText {

    private static final Pattern DIGITS_PATTERN = Pattern.compile("[0-9]+");

    public ChannelAirTicketEmoticon(int resId) {
        super(resId);
    }

    /** The channels of the links in the text: the first number of a link is its top sid, the second its sub sid. */
    public static List<ChannelSidPair> parseSids(String line) {
        List<ChannelSidPair> result = new ArrayList<>();
        Matcher matcher = ChannelLinkParser.CHANNEL_LINK_PATTERN.matcher(ChannelLinkParser.decode(line));
        while (matcher.find()) {
            Matcher digits = DIGITS_PATTERN.matcher(matcher.group());
            try {
                if (digits.find()) {
                    long topSid = Long.parseLong(digits.group());
                    long subSid = digits.find() ? Long.parseLong(digits.group()) : 0;
                    result.add(new ChannelSidPair(topSid, subSid));
                }
            } catch (NumberFormatException e) {
                Logger2.error("ChannelAirTicketEmoticon", "parse channel sid error " + e);
            }
        }
        return result;
    }

    @Override
    public Spannable buildSpannable(Context context, Spannable spannable) {
        if (drawable == null && ChannelLinkParser.hasLink(spannable.toString())) {
            drawable = loadDrawable(context);
        }
        return spannable;
    }

    public static class ChannelSidPair {
        public long topSid;
        public long subSid;

        public ChannelSidPair(long topSid, long subSid) {
            this.topSid = topSid;
            this.subSid = subSid;
        }
    }
}
