/*
 * Finds each "#" plus two digits in a Spannable and looks up the gif url of the emotion with that
 * shortcut in NobleEmotionManager's list. It reports that url, with the match's start and end, to
 * the listener set through setListener. The filter changes no text itself, and parse and
 * parseWithExtra both end in dispatchEmotions.
 */
package com.garvato.core.noble.emotion;

import android.content.Context;
import android.text.Spannable;

import com.yy.mobile.richtext.BaseRichTextFilter;
import com.yy.mobile.util.log.Logger2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 贵族gif表情的filter类。用正则表达式(#\d{2})匹配表情，找到对应的gif地址后交给{@link EmotionMatchListener}处理。
 */
public class NobleGifEmotionFilter extends BaseRichTextFilter {
    private Pattern pattern;

    public NobleGifEmotionFilter() {
        pattern = Pattern.compile("#\\d{2}");
    }

    /**
     * Receives the gif url, the text and the match range; "hi #05" gives start 3 and end 6.
     */
    public interface EmotionMatchListener {
        public void onEmotionMatched(String key, Spannable spannable, int start, int end);
    }

    /**
     * Stays null until setListener is called; with no listener, matches are found and logged but
     * nothing is reported.
     */
    EmotionMatchListener listener;

    public void dispatchEmotions(Spannable spannable) {
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            String uri = "";
            List<ChatEmotion> emotions = NobleEmotionManager.getInstance().getEmotions();
            // Unknown shortcuts and an unloaded list give an empty string, not null, so the
            // listener is still called for every match.
            uri = findGifUrl(emotions, matcher.group());
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "matcher.group()===" + matcher.group());
            }
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "uri=%s" + uri);
            }
            if (listener != null) {
                listener.onEmotionMatched(uri, spannable, matcher.start(), matcher.end());
            }
        }
    }

    public void setListener(EmotionMatchListener listener) {
        this.listener = listener;
    }

    /**
     * The comparison ignores case, and the loop never breaks, so for two emotions with shortcut
     * "#05" the url of the later one is returned.
     */
    private String findGifUrl(List<ChatEmotion> emotions, String keyword) {
        String gifUrl = "";
        if (emotions != null && emotions.size() > 0 && keyword != null) {
            // 有多个匹配时取最后一个
            for (ChatEmotion emotion : emotions) {
                gifUrl = keyword.equalsIgnoreCase(emotion.getShortcut()) ? emotion.getUrl_gif_mob() : gifUrl;
            }
        }
        return gifUrl;
    }

    @Override
    public void parse(Context context, Spannable input, int color) {
        parseWithExtra(context, input, color, null);
    }

    @Override
    public void parseWithExtra(Context context, Spannable input, int color, Object obj) {
        dispatchEmotions(input);
    }
}
