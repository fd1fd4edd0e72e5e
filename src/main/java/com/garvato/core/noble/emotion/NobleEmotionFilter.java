/*
 * Replaces each "#" plus two digits in a Spannable with the static image of the emotion that has
 * that shortcut in NobleEmotionManager's current list. Images come from ImageLoader's cache. On a
 * cache miss the filter starts a download and leaves that text unchanged, so the image appears
 * only on a later parse. parse and parseWithExtra both route to replaceEmotions and ignore the
 * context, the color and the extra object.
 */
package com.garvato.core.noble.emotion;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.richtext.BaseRichTextFilter;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 贵族高级表情的处理类。
 * <p>匹配 #\d{2} 形式的表情，并替换为对应的静态图片；图片未缓存时先发起下载。
 */
public class NobleEmotionFilter extends BaseRichTextFilter {
    private Pattern pattern;
    private int emotionSize;
    private ImageOptions imageOptions;

    public NobleEmotionFilter() {
        pattern = Pattern.compile("#\\d{2}");
        // 23 dp converted to pixels. It is used both as the requested image height and as the
        // drawn height of each span.
        emotionSize = DensityUtils.dip2px(AppConfig.getInstance().getContext(), 23.0f);
        imageOptions = new ImageOptions(ImageOptions.ImageSize.DEFAULT.getWidth(), emotionSize);
    }

    /**
     * Works on the text in place; "#123" matches "#12", and the trailing digit stays plain text.
     */
    public void replaceEmotions(Spannable input) {
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            String uri = "";
            // Fetched for each match, so a reparse between matches is seen; null means no emotions
            // are loaded, and findEmotion then returns null.
            List<ChatEmotion> emotions = NobleEmotionManager.getInstance().getEmotions();
            ChatEmotion emotion = findEmotion(emotions, matcher.group());
            // Shortcuts with no configured emotion stay as plain text.
            if (emotion != null) {
                uri = emotion.getUrl_png_mob();
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("NobleEmotionFilter", "uri = " + uri + " matcher.group() = " + matcher.group());
                }
                BitmapDrawable bitmap =ImageLoader.getCachedDrawable(uri, imageOptions);
                if (bitmap != null) {
                    // The left edge is inset 5 px, the right edge is the drawable's own width, and
                    // the height is forced to emotionSize.
                    bitmap.setBounds(5, 0, bitmap.getIntrinsicWidth(), emotionSize);
                    CenteredImageSpan dynamicImage = new CenteredImageSpan(bitmap, 2.0f);
                    input.setSpan(dynamicImage, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug("NobleEmotionFilter", " download  uri = " + uri + " matcher.group() = " + matcher.group());
                    }
                    // No span is set here; this match shows an image only when text is parsed
                    // again after the download has finished.
                    ImageLoader.loadImage(uri, imageOptions, 0);
                }
            }
        }
    }

    /**
     * Returns the first emotion whose shortcut equals the keyword, ignoring case, so "#05" matches
     * a shortcut of "#05". It returns null for a null or empty list, a null keyword or no match.
     */
    private ChatEmotion findEmotion(List<ChatEmotion> emotions, String keyword) {
        if (emotions != null && emotions.size() > 0 && keyword != null) {
            for(ChatEmotion emotion : emotions) {
                if(keyword.equalsIgnoreCase(emotion.getShortcut())) {
                    return emotion;
                }
            }
        }
        return null;
    }

    @Override
    public void parse(Context context, Spannable input, int color) {
        parseWithExtra(context, input, color, null);
    }

    @Override
    public void parseWithExtra(Context context, Spannable input, int color, Object obj) {
        replaceEmotions(input);
    }
}
