// Stand-in for the host app's rich-text filter base: a filter puts spans on the tokens it finds in chat text.
package com.yy.mobile.richtext;

import android.content.Context;
import android.text.Spannable;

public abstract class BaseRichTextFilter {

    /** Puts spans on the tokens found in the first maxLength characters; each filter overrides one of the names. */
    public void parseContent(Context context, Spannable spannable, int maxLength) {
        parse(context, spannable, maxLength);
    }

    public void parseContentWithExtra(Context context, Spannable spannable, int maxLength, Object extra) {
        parseWithExtra(context, spannable, maxLength, extra);
    }

    public void parse(Context context, Spannable spannable, int maxLength) {
    }

    public void parseWithExtra(Context context, Spannable spannable, int maxLength, Object extra) {
        parseContent(context, spannable, maxLength);
    }
}
