// Stand-in for the host app's chat rich-text parser: the features of RichTextManager, channel links that switch
// channel when clicked, and the filters a caller adds.
package com.yy.mobile.richtext;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public class RichTextParser {

    private final List<BaseRichTextFilter> filters = new ArrayList<>();
    private RichTextHost.SidChangeListener sidChangeListener;

    public void setSidChangeListener(RichTextHost.SidChangeListener listener) {
        this.sidChangeListener = listener;
    }

    public void addFilter(BaseRichTextFilter filter) {
        filters.add(filter);
    }

    public SpannableStringBuilder parse(Context context, String text, List<RichTextManager.Feature> features) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        RichTextManager.getInstance().applyFeatures(context, ssb, features);
        if (features != null && features.contains(RichTextManager.Feature.CHANNELAIRTICKET)) {
            for (RichTextHost.Segment segment : RichTextHost.parseSegments(ssb.toString())) {
                ssb.setSpan(new RichTextSpans.ChannelLinkSpan(segment.targetId, segment.subId, sidChangeListener),
                        segment.start, segment.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        for (BaseRichTextFilter filter : filters) {
            filter.parseContent(context, ssb, ssb.length());
        }
        return ssb;
    }

    public void release() {
        filters.clear();
        sidChangeListener = null;
    }
}
