// Stand-in for the host app's rich-text host: the clickable channel links of a chat line and who is told of clicks.
package com.yy.mobile.richtext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class RichTextHost {

    public interface SidChangeListener {
        void onSidClick(long topSid, long subSid);

        default void onSegmentClick(long topSid, long subSid) {
            onSidClick(topSid, subSid);
        }
    }

    /** A channel link in a text: where it stands and the channel it leads to. */
    public static class Segment {
        public final int start;
        public final int end;
        public final long targetId;
        public final long subId;

        Segment(int start, int end, long targetId, long subId) {
            this.start = start;
            this.end = end;
            this.targetId = targetId;
            this.subId = subId;
        }
    }

    /** The channel links of the text; the first number of a link is its channel, a second its sub-channel. */
    public static List<Segment> parseSegments(String text) {
        List<Segment> segments = new ArrayList<>();
        if (text == null) {
            return segments;
        }
        Matcher matcher = ChannelLinkParser.CHANNEL_LINK_PATTERN.matcher(text);
        while (matcher.find()) {
            Matcher digits = java.util.regex.Pattern.compile("[0-9]+").matcher(matcher.group());
            long top = digits.find() ? Long.parseLong(digits.group()) : 0;
            long sub = digits.find() ? Long.parseLong(digits.group()) : 0;
            segments.add(new Segment(matcher.start(), matcher.end(), top, sub));
        }
        return segments;
    }
}
