package com.yy.live.module.giftdanmu;

import android.content.Context;
import android.text.Spannable;

import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChannelLinkEmoticon extends ResourceRichText {
    private static final String LINK_PATTERN_TEXT = "(((?i)yy)://qun-\\[gaid=([0-9]+)&action=add])";
    private static final String DIGITS_PATTERN_TEXT = "[0-9]+";
    private static final String GROUP_LABEL = "Y群";

    private static final Pattern LINK_PATTERN = Pattern.compile(LINK_PATTERN_TEXT);
    private static final Pattern DIGITS_PATTERN = Pattern.compile(DIGITS_PATTERN_TEXT);

    public ChannelLinkEmoticon(int resId) {
        super(resId);
    }

    public static List<ChannelLinkMatch> parseLinks(String line) {
        final List<ChannelLinkMatch> resultList = new ArrayList<>();
        Matcher matcher = LINK_PATTERN.matcher(line);
        Matcher digitMatcher;
        String matchGroup;
        while (matcher.find()) {
            matchGroup = line.substring(matcher.start(), matcher.end());
            digitMatcher = DIGITS_PATTERN.matcher(matchGroup);
            try {
                if (digitMatcher.find()) {
                    String topSidStr = matchGroup.substring(digitMatcher.start(), digitMatcher.end());
                    resultList.add(new ChannelLinkMatch(matcher.start(), matcher.end(), Long.parseLong(topSidStr)));
                }
            } catch (NumberFormatException e) {
                Logger2.errorWithThrowable("ChannelLinkEmoticon", "parse Channel sid or subSid error :%s", e);
            }
        }

        return resultList;
    }

    @Override
    public void parseContent(Context context, Spannable spannable, int limit) {
        parseContentWithExtra(context, spannable, limit, null);
    }
    @Override
    public void parseContentWithExtra(Context context, Spannable spannable, int limit, Object extra) {
        if (containsLink(spannable)) {
            // The drawable is loaded once and reused; with no link in the text nothing is decoded.
            if (drawable == null) {
                drawable = loadDrawable(context);
            }
            applyLinks(spannable, limit);
        }
    }
    @Override
    public Spannable buildSpannable(Context context, Spannable spannable) {
        // 只预加载图标，不替换链接
        if (containsLink(spannable) && drawable == null) {
            drawable = loadDrawable(context);
        }

        return spannable;
    }

    private void applyAllLinks(Spannable spannable) {
        applyLinks(spannable, Integer.MAX_VALUE);
    }

    private void applyLinks(Spannable spannable, int limit) {
        final List<ChannelLinkMatch> linkMatches = parseLinks(spannable.toString());
        for (ChannelLinkMatch m : linkMatches) {
            // The text is re-scanned as a plain string, so offsets line up with the spannable. The
            // group id string goes into each span, and the exclusive-exclusive flags keep text
            // inserted at either edge outside the span. drawable must already be set when this
            // runs.
            spannable.setSpan(new CenteredImageSpan(drawable, String.valueOf(m.groupId)),
                    m.start, m.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static boolean containsLink(CharSequence charSequence) {
        return LINK_PATTERN.matcher(charSequence).find();
    }

    public static String replaceLinks(String source, String replacement) {
        return LINK_PATTERN.matcher(source).replaceAll(replacement).trim();
    }

    public static class ChannelLinkMatch {
        /**
         * start is inclusive and end exclusive, both offsets into the string given to parseLinks.
         */
        public int start;
        public int end;
        public long groupId;

        public ChannelLinkMatch(int start, int end, long groupId) {
            this.start = start;
            this.end = end;
            this.groupId = groupId;
        }

        @Override
        public String toString() {
            return "[start = " + start + "; end = " + end + "; groupId = " + groupId + "]";
        }
    }
}
