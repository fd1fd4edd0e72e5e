// Stand-in for the host app's rich-text view wrapper: shows chat text with its emoticons and links in a TextView.
package com.yy.mobile.richtext.wrap;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.yy.mobile.richtext.RichTextManager;

import java.util.Arrays;

public class RichTextViewWrapper {

    private final TextView textView;

    public RichTextViewWrapper(TextView textView) {
        this.textView = textView;
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public TextView getTextView() {
        return textView;
    }

    public void setMaxWidth(int maxWidth) {
        textView.setMaxWidth(maxWidth);
    }

    public void setRichText(String text) {
        textView.setText(RichTextManager.getInstance().applyFeatures(textView.getContext(), text,
                Arrays.asList(RichTextManager.Feature.EMOTICON, RichTextManager.Feature.CHANNELAIRTICKET,
                        RichTextManager.Feature.GROUPTICKET)));
    }
}
