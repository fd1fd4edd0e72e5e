/*
 * Channel message whose text may hold a placeholder token; getSpannableString draws the given
 * drawable over each occurrence of that token. The copy constructor copies the base message fields
 * first and then isTrueLoveLv.
 */
package com.garvato.core.flower;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DontProguardClass;
import com.garvato.core.channel.ChannelMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@DontProguardClass
public class FlowerChinneMessage extends ChannelMessage{
    /**
     * The token contains no regex metacharacters, so compiling it as a pattern matches it
     * literally.
     */
    public static final String REPLACE_IMGE_FLAG = "REPLACE_IMGE_FLAG";

    public FlowerChinneMessage(FlowerChinneMessage msg) {
        super(msg);
        this.isTrueLoveLv = msg.isTrueLoveLv;
    }

    public FlowerChinneMessage() {
        super();
    }

    public boolean isTrueLoveLv=false;

    public SpannableString getSpannableString(Context context, int res) {
        SpannableString sb = new SpannableString(text);
        Pattern p = Pattern.compile(REPLACE_IMGE_FLAG);
        Matcher m = p.matcher(text);
        // Replace every flag occurrence with the given drawable
        while (m.find()) {
            Drawable d;
            // A new drawable is loaded for each match, sized to its intrinsic bounds. For example,
            // with text "x REPLACE_IMGE_FLAG y", the span covers characters 2 to 19, which are the
            // token's 17 characters.
            d = context.getResources().getDrawable(res);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d
                    .getIntrinsicHeight());
            CenteredImageSpan span = new CenteredImageSpan(d, 2.0F);
            sb.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // If there is no token, the result is the text with no spans.
        return sb;

    }


    /**
     * Returns true when the token appears anywhere in text, at least once.
     */
    public static boolean isFlowerChinneMessage(String text) {
        Pattern p = Pattern.compile(REPLACE_IMGE_FLAG);
        Matcher m = p.matcher(text);
        return m.find();
    }
}
