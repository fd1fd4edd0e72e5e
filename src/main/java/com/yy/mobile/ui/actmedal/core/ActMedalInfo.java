package com.yy.mobile.ui.actmedal.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.garvato.core.channel.ChannelMessage;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;

/**
 * 活动勋章：勋章id与类型（medalName）和勋章图片地址（medalUrl）
 */
public class ActMedalInfo {
    /** Set once a medal image download has failed; later cache misses skip the download. */
    public static boolean loadFailed = false;

    public String medalName;
    public String medalUrl;
    public int priority;

    public ActMedalInfo(String medalName, String medalUrl) {
        this.medalName = medalName;
        this.medalUrl = medalUrl;
    }

    /**
     * Puts the medal image, sized width x height, in front of the text: the cached image of medalUrl, or the default
     * drawable while it isn't loaded.
     */
    public SpannableStringBuilder buildSpannable(Context context, ChannelMessage message, SpannableStringBuilder text,
                                                 int defaultRes, int width, int height) {
        Drawable drawable = ImageLoader.getCachedDrawable(medalUrl, ImageOptions.originalOptions());
        if (drawable == null) {
            drawable = context.getResources().getDrawable(defaultRes);
        }
        drawable.setBounds(0, 0, width, height);
        SpannableStringBuilder spannable = new SpannableStringBuilder("[medal] ").append(text);
        spannable.setSpan(new ImageSpan(drawable), 0, "[medal]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
