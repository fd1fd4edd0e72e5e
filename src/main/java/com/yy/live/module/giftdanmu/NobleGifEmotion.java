/*
 * Replaces noble emotion codes, a "#" followed by two digits, with images from the noble emotion
 * list. For each code it finds the PNG URL whose shortcut matches and starts a preload. Only if
 * the full image is already cached does it build a 40 by 23 dp copy, cache that under its own key
 * and span the code with it. A code whose image is not cached yet stays plain text on this pass
 * and is drawn on a later call, once the preload has filled the cache.
 */
package com.yy.live.module.giftdanmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.richtext.BaseRichTextFilter;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtils;
import com.garvato.core.noble.emotion.ChatEmotion;
import com.garvato.core.noble.emotion.NobleEmotionManager;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NobleGifEmotion extends BaseRichTextFilter {

    EmotionSpanListener listener;

    /**
     * Only two digits are taken, so "#123" matches "#12" and leaves "3" as text.
     */
    private Pattern emotionPattern = Pattern.compile("#\\d{2}");

    public void applyGifEmotions(Spannable spannable,Context context){

        Matcher matcher = emotionPattern.matcher(spannable);
        String id ;
        while (matcher.find()) {
            // The emotion list is fetched again for every match.
            List<ChatEmotion> chatEmotions = NobleEmotionManager.getInstance().getEmotions();
            id = matcher.group();
            String url = findEmotionUrl(chatEmotions ,id);
            if (!StringUtils.isEmpty(url)) {
                ImageLoader.preloadImage(url, ImageOptions.defaultOptions(),0);
            }
            BitmapDrawable bitmapDrawable = ImageLoader.getCachedDrawable(url, ImageOptions.defaultOptions());
            if (bitmapDrawable != null) {

                // 缓存 40x23 的缩放图
                BitmapDrawable bitmapDrawable1 = ImageLoader.getCachedDrawableByKey(url + "4023");

                if (bitmapDrawable1 == null) {
                    // The 40 and 23 sizes are converted with DensityUtil.dip2px, so the pixel size
                    // follows screen density. The scaled copy is made once per URL and later found
                    // by key.
                    Bitmap bitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), (int) DensityUtil.dip2px(40.0F, context), (int) DensityUtil.dip2px(23.0F, context), true);
                    bitmapDrawable1 = new BitmapDrawable(context.getResources(), bitmap);


                    ImageLoader.putCachedDrawable(url + "4023", bitmapDrawable1);
                }

                // Bounds equal to the scaled bitmap's intrinsic size give the span its width and
                // height.
                bitmapDrawable1.setBounds(0, 0, bitmapDrawable1.getIntrinsicWidth(), bitmapDrawable1.getIntrinsicHeight());
                CenteredImageSpan centeredImageSpan = new CenteredImageSpan(bitmapDrawable1, 2.0F);
                spannable.setSpan(centeredImageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void handleBitmap(Bitmap bitmap){

    }

    private String buildCachePath(String url) {
        int last;
        // Keeps only the part after the last separator, so ".../a/b.png" maps to "b.png" in the
        // app cache directory.
        if ((last = url.lastIndexOf(File.separatorChar)) != -1) {
            url = url.substring(last + 1);
        }

        return AppConfig.getInstance().getCacheDir().getAbsolutePath() + File.separator + url;
    }

    public void setListener(final EmotionSpanListener listener) {
        this.listener = listener;
    }

    private String findEmotionUrl(List<ChatEmotion> chatEmotions,String id){
        String url = "";
        if(chatEmotions != null && chatEmotions.size()>0 && id != null) {
            for (ChatEmotion emotion : chatEmotions) {
                // Shortcut matching ignores case and the loop keeps going, so when several
                // emotions share a shortcut the last one's URL wins. With no match or no list the
                // result is "".
                if(id.equalsIgnoreCase(emotion.getShortcut())) {
                    url = emotion.getUrl_png_mob();
                }
            }
        }
        return url;
    }

    @Override
    public void parseContent(Context context, Spannable spannable, int limit) {
        parseContentWithExtra(context, spannable, limit, null);
    }

    @Override
    public void parseContentWithExtra(Context context, Spannable spannable, int limit, Object extra) {
        applyGifEmotions(spannable,context);
    }

    public interface EmotionSpanListener {
        /**
         * Receives the image URL together with the spannable and the start and end of the span.
         */
        void onEmotionSpan(String url, Spannable spannable, int start, int end);
    }
}
