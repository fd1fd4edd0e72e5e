// Stand-in for the host app's rich-text spans.
package com.yy.mobile.richtext;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

public class RichTextSpans {

    /** An emoticon image in place of its code. */
    public static class EmoticonSpan extends ImageSpan {
        public EmoticonSpan(Drawable drawable, String code) {
            super(drawable, code, ALIGN_BOTTOM);
        }
    }

    /** A channel link that tells the listener its channel when clicked. */
    public static class ChannelLinkSpan extends ClickableSpan {
        private final long topSid;
        private final long subSid;
        private final RichTextHost.SidChangeListener listener;

        public ChannelLinkSpan(long topSid, long subSid, RichTextHost.SidChangeListener listener) {
            this.topSid = topSid;
            this.subSid = subSid;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onSidClick(topSid, subSid);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
        }
    }
}
