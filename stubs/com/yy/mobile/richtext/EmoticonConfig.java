// Stand-in for the host app's emoticon set: codes "/{00".."/{15" in chat text, each drawn as its own coloured face.
package com.yy.mobile.richtext;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Spannable;
import android.text.Spanned;
import android.util.TypedValue;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonConfig extends BaseRichTextFilter {

    static final Pattern CODE_PATTERN = Pattern.compile("/\\{\\d{2}");
    private static final int COUNT = 16;

    public static String[] getEmoticonCodes() {
        String[] codes = new String[COUNT];
        for (int i = 0; i < COUNT; i++) {
            codes[i] = String.format(Locale.US, "/{%02d", i);
        }
        return codes;
    }

    /** The length a reader sees: each emoticon code counts as one character. */
    public static int getTextLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = text.length();
        Matcher matcher = CODE_PATTERN.matcher(text);
        while (matcher.find()) {
            if (isKnown(matcher.group())) {
                length -= matcher.group().length() - 1;
            }
        }
        return length;
    }

    private static boolean isKnown(String code) {
        return Integer.parseInt(code.substring(2)) < COUNT;
    }

    @Override
    public void parseContent(Context context, Spannable spannable, int maxLength) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        Matcher matcher = CODE_PATTERN.matcher(spannable);
        while (matcher.find() && matcher.end() <= maxLength) {
            String code = matcher.group();
            if (!isKnown(code)) {
                continue;
            }
            int index = Integer.parseInt(code.substring(2));
            ShapeDrawable face = new ShapeDrawable(new OvalShape());
            // Sixteen hues apart, so each emoticon shows as its own colour.
            face.getPaint().setColor(android.graphics.Color.HSVToColor(new float[]{index * 360f / COUNT, 0.8f, 0.95f}));
            face.setBounds(0, 0, size, size);
            spannable.setSpan(new RichTextSpans.EmoticonSpan(face, code), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // The same length under the other names the callers use.
    public static int countLength(String text) { return getTextLength(text); }
    public static int getPriority(String text) { return getTextLength(text); }
    public static int getTextPriority(String text) { return getTextLength(text); }
    public static int convertEmoticons(String text) { return getTextLength(text); }
}
