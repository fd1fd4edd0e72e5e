// Stand-in for the host app's rich-text manager: applies the chosen features (emoticons, channel and group links) to
// chat text.
package com.yy.mobile.richtext;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class RichTextManager {

    public enum Feature {
        EMOTICON, CHANNELAIRTICKET, GROUPTICKET, NOBLEEMOTION, NOBLEGIFEMOTION
    }

    private static final RichTextManager INSTANCE = new RichTextManager();

    private final Map<Feature, BaseRichTextFilter> filters = new EnumMap<>(Feature.class);

    private RichTextManager() {
        filters.put(Feature.EMOTICON, new EmoticonConfig());
        filters.put(Feature.CHANNELAIRTICKET, new LinkFilter(ChannelLinkParser.CHANNEL_LINK_PATTERN));
        filters.put(Feature.GROUPTICKET, new LinkFilter(RichTextFilter.GROUP_LINK_PATTERN));
    }

    public static RichTextManager getInstance() {
        return INSTANCE;
    }

    /** Puts the spans of each feature on the text, in the order given; features with no filter are skipped. */
    public Spannable applyFeatures(Context context, CharSequence text, List<Feature> features) {
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableStringBuilder(text);
        if (features != null) {
            for (Feature feature : features) {
                BaseRichTextFilter filter = filters.get(feature);
                if (filter != null) {
                    filter.parseContent(context, spannable, spannable.length());
                }
            }
        }
        return spannable;
    }

    /** Underlines each link the pattern finds. */
    private static class LinkFilter extends BaseRichTextFilter {
        private final java.util.regex.Pattern pattern;

        LinkFilter(java.util.regex.Pattern pattern) {
            this.pattern = pattern;
        }

        @Override
        public void parseContent(Context context, Spannable spannable, int maxLength) {
            Matcher matcher = pattern.matcher(spannable);
            while (matcher.find() && matcher.end() <= maxLength) {
                spannable.setSpan(new UnderlineSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    // The same operation under the other names the callers use.
    public Spannable apply(Context context, CharSequence text, List<Feature> features) { return applyFeatures(context, text, features); }
    public Spannable parseRichText(Context context, CharSequence text, List<Feature> features) { return applyFeatures(context, text, features); }
}
