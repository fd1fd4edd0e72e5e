/*
 * Keeps one static map from rich-text feature to filter and runs those filters over danmu text.
 * init fills the map once, guarded by initialized. The put, get, remove and apply methods all read
 * that map, so init must run before any of them; otherwise they hit a null map and throw
 * NullPointerException. The noble emotion entry exists only after putEmoticon, and the noble gif
 * entry can be replaced or removed at run time. Both apply paths work in place on a given
 * Spannable, or on a new SpannableString wrapping plain text, and return it.
 */
package com.yy.live.module.giftdanmu;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.yy.mobile.richtext.BaseRichTextFilter;
import com.yy.mobile.richtext.EmoticonConfig;
import com.yy.mobile.richtext.RichTextManager;
import com.garvato.liveapi.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmoticonRegistry {

    /**
     * Public and static, so once init has run it stays true for the process and later init calls
     * do nothing.
     */
    public static boolean initialized;
    private static Map<RichTextManager.Feature, BaseRichTextFilter> featureMap;

    /**
     * 添加直播间弹幕需要支持的表情功能，如表情、机票等功能.
     */
    public static void init() {
        if (!initialized) {
            //初始化弹幕涉及到的表情资源
            featureMap = new HashMap<>();

            featureMap.put(RichTextManager.Feature.CHANNELAIRTICKET, new ChannelAirTicketEmoticon(R.drawable.icon_plane20));
            //表情设置
            final EmoticonConfig emoticonConfig = new EmoticonConfig();
            featureMap.put(RichTextManager.Feature.EMOTICON, emoticonConfig);

            featureMap.put(RichTextManager.Feature.NOBLEGIFEMOTION, new NobleGifEmotion());
            initialized = true;
        }
    }

    /**
     * 设置贵族表情
     */
    public static void putEmoticon(BaseRichTextFilter richText) {
        // Replaces any earlier filter registered for this feature.
        featureMap.put(RichTextManager.Feature.NOBLEEMOTION, richText);
    }
    public static BaseRichTextFilter getEmoticon(RichTextManager.Feature feature) {
        return featureMap.get(feature);
    }

    /**
     * 贵族gif表情
     */
    public static void setNobleGifEmotion(BaseRichTextFilter richText) {
        featureMap.put(RichTextManager.Feature.NOBLEGIFEMOTION, richText);
    }

    /**
     * 移除贵族gif表情
     */
    public static void removeNobleGifEmotion() {
        featureMap.remove(RichTextManager.Feature.NOBLEGIFEMOTION);
    }

    public static Spannable applyFeatures(Context context, CharSequence source,
                                          List<RichTextManager.Feature> featureList) {
        return applyFeaturesWithLimit(context, source, featureList, Integer.MAX_VALUE);
    }

    public static Spannable applyFeaturesWithLimit(Context context, CharSequence source, List<RichTextManager.Feature> featureList, int limit) {
        Spannable spannable;
        // A Spannable passed in is changed in place, so the caller's object carries the new spans
        // too.
        if (source instanceof Spannable) {
            spannable = (Spannable) source;
        } else {
            spannable = new SpannableString(source);
        }

        for (RichTextManager.Feature feature : featureList) {
            BaseRichTextFilter richText = featureMap.get(feature);
            // ResourceRichText filters go through buildSpannable instead of parseContent, so on
            // this path they get their buildSpannable behaviour and never receive the limit.
            // Features with no registered filter are skipped.
            if (richText instanceof ResourceRichText) {
                spannable = ((ResourceRichText) richText).buildSpannable(context, spannable);
            } else {
                if (richText != null) {
                    // A limit of zero or below means no limit: 0 becomes Integer.MAX_VALUE.
                    richText.parseContent(context, spannable, limit > 0 ? limit : Integer.MAX_VALUE);
                }
            }
        }
        return spannable;
    }

    public static Spannable applyAllFeatures(Context context, CharSequence text, int maxLength) {
        return applyAllFeaturesWithExtra(context, text, maxLength, null);
    }

    /**
     * 对给定文本应用弹幕需要支持的所有表情功能
     */
    public static Spannable applyAllFeaturesWithExtra(Context context, CharSequence text, int maxLength, Object extra) {
        Spannable spannable;
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
        } else {
            spannable = new SpannableString(text);
        }

        // HashMap gives no fixed order, so the filters run over the same text in an unspecified
        // order. Unlike applyFeaturesWithLimit, every filter here, ResourceRichText ones included,
        // goes through parseContent or parseContentWithExtra.
        for (Map.Entry<RichTextManager.Feature, BaseRichTextFilter> entry : featureMap.entrySet()) {
            BaseRichTextFilter richText = entry.getValue();
            // Without extra the plain parseContent is called, leaving each filter its own handling
            // of a missing extra.
            if (extra == null) {
                richText.parseContent(context, spannable, maxLength > 0 ? maxLength : Integer.MAX_VALUE);
            } else {
                richText.parseContentWithExtra(context, spannable, maxLength > 0 ? maxLength : Integer.MAX_VALUE, extra);
            }
        }
        return spannable;
    }
}
