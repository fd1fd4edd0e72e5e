/*
 * Base for filters that draw one bitmap resource. The resource id is fixed at construction,
 * subclasses keep the decoded image in the shared drawable field, and each subclass decides in
 * buildSpannable what to do with it.
 */
package com.yy.live.module.giftdanmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.yy.mobile.richtext.BaseRichTextFilter;

public abstract class ResourceRichText extends BaseRichTextFilter {
    private final int resId;

    protected Drawable drawable;

    public ResourceRichText(int resId) {
        this.resId = resId;
    }

    /**
     * Decodes the resource on every call, stores the result in the field and returns it, so
     * callers check the field first in order to load it only once.
     */
    protected Drawable loadDrawable(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        int drawableW = drawable.getIntrinsicWidth();
        int drawableH = drawable.getIntrinsicHeight();
        // A size of -1, which Drawable reports when it has no intrinsic size, is clamped to 0 so
        // the bounds are never negative.
        drawableW = drawableW > 0 ? drawableW : 0;
        drawableH = drawableH > 0 ? drawableH : 0;
        drawable.setBounds(0, 0, drawableW, drawableH);
        return drawable;
    }

    /**
     * 解析并返回spannable.
     *
     * @param context   UI上下文
     * @param spannable 待解析的spannable
     * @return 解析之后的spannable
     */
    public abstract Spannable buildSpannable(Context context, Spannable spannable);
}
