package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn without an underline, on the given background colour and, unless 0, in the given text
 * colour.
 */
public abstract class ColorClickableSpan extends ClickableSpan {
    private final int backgroundColor;
    private final int textColor;

    public ColorClickableSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(false);
        paint.bgColor = backgroundColor;
        if (textColor != 0) {
            paint.setColor(textColor);
        }
    }
}
