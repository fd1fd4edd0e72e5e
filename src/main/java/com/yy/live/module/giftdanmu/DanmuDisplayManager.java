/*
 * Turns channel chat, gift, flower, noble and other messages into styled Spannables with inline
 * icons and feeds them to a danmu view in two stages. The display paths build the text, add badges
 * and a tail icon in decorateWithBadges, colour the nickname in colorizeNickname, then put a
 * DanmuItem2 on messageQueue. One worker thread takes those items, wraps each in a BitmapGunPowder
 * and sorts it into one of three lists under the powderCount lock. dispatchPowders, driven by the
 * view's open-status callback, hands the buffered powders to rows of the view. Nothing is shown
 * unless danmu is enabled and opened and, in portrait, allowed; stopDanmu tears the thread and all
 * buffers down.
 */
package com.yy.live.module.giftdanmu;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.EmoticonConfig;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.ui.actmedal.core.ActMedalInfo;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.basicgunview.IDanmukuView;
import com.yy.mobile.ui.basicgunview.danmucanvas.Bean.BitmapGunPowder;
import com.yy.mobile.ui.basicgunview.danmucanvas.Bean.DanmuItem2;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;
import com.yy.mobile.ui.gift.argift.ArGiftMessage;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.swivelChair.TurnChairMessage;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.turntable.info.TurnTableTurMessage;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.TaskMessage;
import com.garvato.core.cavalier.TaskProtocol;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.cavalier.KnightBadgeManager;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.flower.FlowerChinneMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.noble.NobleChannelMessage;
import com.garvato.core.noble.NobleHonorChangeWithoutGiftMessage;
import com.garvato.core.noble.NobleLevelUpgradeChannelMessage;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.truelove.TrueLoveMessage;
import com.garvato.liveapi.plugincenter.PluginPublicMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declared abstract, so instances come only from subclasses calling the protected constructor.
 */
public abstract class DanmuDisplayManager {

    /**
     * The constructor and setDanmuEnabled write this same key as a literal, so changing the value
     * here alone would not move the stored preference.
     */
    private static final String PREF_DANMU_ENABLED = "shareed_pref_name_danmu_enabled";
    /**
     * Null means no worker is running; startWorkerThread assigns it and stopDanmu sets it back to
     * null.
     */
    private Thread danmuThread;
    /**
     * The worker loop and dispatchPowders both read this flag. startWorkerThread sets it true and
     * stopDanmu sets it false.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Counts the powders held across the three lists, and also serves as the lock object for those
     * lists. The worker adds one for each powder it classifies and dispatchPowders removes one for
     * each powder it polls.
     */
    private final AtomicInteger powderCount = new AtomicInteger();
    /**
     * Copied onto each powder as it is dispatched, so a change here affects only powders not yet
     * handed to the view.
     */
    private boolean suppressed = false;
    /**
     * The view is held weakly, so this manager does not keep it alive; once it is collected,
     * getDanmukuView returns null and dispatch skips adding.
     */
    private WeakReference<IDanmukuView> danmukuViewRef = null;
    /**
     * True while a medal-wall or act-medal image is pending for the message being decorated; the
     * display paths skip enqueueing while it is set.
     */
    private boolean suspended = false;
    /**
     * Read once at construction. When true, the air-ticket feature, all badges and several message
     * types are skipped.
     */
    private boolean simpleMode = false;
    /**
     * Checked by canDisplay and the open-status listener; stopDanmu clears it and only setOpened
     * can restore it.
     */
    private boolean opened = false;
    /**
     * Nicknames longer than this are cut to this many characters, often in place on the message
     * itself.
     */
    private int maxNicknameLength = 7;
    /**
     * Loaded from preferences in the constructor, defaulting to true; setDanmuEnabled keeps the
     * stored value in step.
     */
    private boolean danmuEnabled;
    /**
     * When false, canDisplay rejects every message while the device is in portrait orientation.
     */
    private boolean portraitAllowed = false;
    /**
     * Inflated lazily by ensureTextView and passed to each BitmapGunPowder the worker creates. It
     * stays null if inflation failed or after clearTextView, until the next canDisplay call.
     */
    private TextView danmuTextView;
    /**
     * The view reports row status through this listener with a map of row index to flag. Rows are
     * only filled while danmu is both enabled and opened.
     */
    private IDanmuOpenStatus openStatusListener = new IDanmuOpenStatus() {
        @Override
        public void onShowStatusChanged(HashMap<Integer, Boolean> stringBooleanHashMap) {
            if (isDanmuEnabled() && isOpened()) {
                dispatchPowders(stringBooleanHashMap);
            }
        }
    };
    /**
     * Rich-text features passed to every EmoticonRegistry.applyFeatures and parseRichText call
     * made here.
     */
    private List<RichTextManager.Feature> features;
    /**
     * Sized for 500 entries. Used only by plain-text truncation, to count a known emoticon code as
     * a single character.
     */
    private HashSet<String> emoticonCodes;
    /**
     * Unbounded queue filled on the calling threads and drained by the worker with take().
     * enqueuePowder caps it by wiping it once it holds more than 200 items.
     */
    private BlockingQueue<DanmuItem2> messageQueue;
    /**
     * Filled by the worker thread, drained by dispatchPowders on the main thread; both hold the
     * powderCount lock. See classifyPowder for which list gets what.
     */
    private LinkedList<BitmapGunPowder> sizedPowders;
    /**
     * Receives powders with level 0 or below.
     */
    private LinkedList<BitmapGunPowder> plainPowders;
    /**
     * Receives important powders whose level is above 10; dispatchPowders serves this list first
     * on the highest row.
     */
    private LinkedList<BitmapGunPowder> priorityPowders;

    /**
     * Builds the feature list, loads the emoticon code set, creates empty queue and lists, and
     * reads the enabled flag. No thread is started until a message is displayed.
     */
    protected DanmuDisplayManager() {
        this.simpleMode = UiUtils.isSimpleMode();
        this.features = new ArrayList();
        this.emoticonCodes = new HashSet(500);
        // In simple mode CHANNELAIRTICKET is left out, so that kind of markup is not turned into
        // rich content.
        if(!this.simpleMode) {
            this.features.add(RichTextManager.Feature.CHANNELAIRTICKET);
        }

        this.features.add(RichTextManager.Feature.EMOTICON);
        this.features.add(RichTextManager.Feature.NOBLEGIFEMOTION);
        this.emoticonCodes.addAll(Arrays.asList(EmoticonConfig.getEmoticonCodes()));
        this.messageQueue = new LinkedBlockingQueue();
        this.sizedPowders = new LinkedList();
        this.plainPowders = new LinkedList();
        this.priorityPowders = new LinkedList();
        // With no stored value, danmu starts enabled.
        this.danmuEnabled = PrefUtil.instance().getBoolean("shareed_pref_name_danmu_enabled", true);
        Logger2.info("DanMuUtil", "init DanmuEnabled:" + this.danmuEnabled, new Object[0]);
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isSuppressed() {
        return this.suppressed;
    }

    /**
     * A new reference replaces the old one; passing null makes getDanmukuView return null.
     */
    public void setDanmukuView(IDanmukuView view) {
        this.danmukuViewRef = new WeakReference(view);
    }

    public IDanmukuView getDanmukuView() {
        return this.danmukuViewRef != null && this.danmukuViewRef.get() != null?this.danmukuViewRef.get():null;
    }

    /**
     * The message formats its own text; only the noble icon for its level, requested at size 46,
     * comes from here.
     */
    private Spannable buildNobleUpgradeSpannable(Context context, NobleLevelUpgradeChannelMessage nobleUpgradeMessage) {
        return nobleUpgradeMessage.getSpannableString(context, NobleIconHelper.getNobleIconForSize(nobleUpgradeMessage.nobleLevel, 46));
    }

    /**
     * Builds "nickname + fixed word + marker" and replaces the marker with a 20dp flower icon, or
     * the rose variant for true-love messages. The nickname is cut on the message itself, so later
     * badge and colour steps see the shorter name; for example, "ABCDEFGHIJ" becomes "ABCDEFG".
     * With an empty nickname, the text is only the marker.
     */
    private Spannable buildFlowerSpannable(Context context, FlowerChinneMessage flowerMessage) {
        StringBuilder builder = new StringBuilder();
        if(!StringUtils.isEmpty(flowerMessage.nickname)) {
            if(flowerMessage.nickname.length() > this.maxNicknameLength) {
                flowerMessage.nickname = flowerMessage.nickname.substring(0, this.maxNicknameLength);
            }

            builder.append(flowerMessage.nickname);
            builder.append(" " + "\u9001" + " ");
        }

        int resId = R.drawable.icon_xiao_hua;
        if(flowerMessage.isTrueLoveLv) {
            resId = R.drawable.icon_xiao_hua_rose;
        }

        builder.append("REPLACE_IMGE_FLAG");
        // Nickname and content get the same colour here. The image spans are set on the returned
        // Spannable afterwards.
        Spannable spannable = this.colorizeNickname(flowerMessage, new SpannableString(builder.toString()), Color.parseColor("#ffda81"), Color.parseColor("#ffda81"));
        // The matcher runs over the builder, whose text is identical to the Spannable's, so match
        // offsets line up with span positions.
        Matcher matcher = Pattern.compile("REPLACE_IMGE_FLAG").matcher(builder);

        while(matcher.find()) {
            // If the nickname itself contains the marker text, no match gets an icon and the
            // marker stays visible as text.
            if(flowerMessage.nickname == null || !flowerMessage.nickname.contains("REPLACE_IMGE_FLAG")) {
                int size = (int)DensityUtil.dpToPx(20.0F, context);
                BitmapDrawable flowerDrawable = BitmapDrawables.decodeDrawable(size, size, resId);
                flowerDrawable.setBounds(0, 0, size, size);
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, used for every span in this class.
                // Each image span replaces the characters it covers when drawn.
                spannable.setSpan(new CenteredImageSpan(flowerDrawable, 2.0F), matcher.start(), matcher.end(), 33);
            }
        }

        return spannable;
    }

    /**
     * Returns null when the text is empty. Otherwise every "{digits}" token becomes a gift icon
     * and the first character becomes the medal icon, if the message carries a medal URL. The
     * width and height are used directly as both icon bounds and cache-key parts.
     */
    public SpannableString buildGiftSpannable(Context context, int giftImageRESNULL, int defaultGiftDrawable, int medalDefaultDrawable, int widthDp, int heightDp, GiftChannelMessage giftChannelMessage) {
        SpannableString spannableString = null;
        if(!StringUtils.isEmpty(giftChannelMessage.text)) {
            spannableString = new SpannableString(giftChannelMessage.text);
            String regex = "\\{\\d+\\}";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(giftChannelMessage.text);

            while(matcher.find()) {
                // Takes the digits between the braces; "{123}" gives gift id 123. A digit run
                // beyond int range throws NumberFormatException out of this method.
                int giftId = Integer.valueOf(giftChannelMessage.text.substring(matcher.start() + 1, matcher.end() - 1)).intValue();
                String giftIconUrl = GiftConfigParser.getInstance().getGiftIconPath(giftId);
                ImageOptions options = new ImageOptions(widthDp, heightDp);
                ImageLoader.loadImage(giftIconUrl, options, defaultGiftDrawable);
                // The real icon is used only if it is already in the cache right after loadImage.
                // Otherwise the default drawable stands in for this message.
                BitmapDrawable bitmapDrawable = ImageLoader.getCachedDrawable(giftIconUrl, options);
                if(bitmapDrawable == null) {
                    // The fallback is cached under default id + width + ":" + height, so each size
                    // of the default image is decoded only once.
                    bitmapDrawable = ImageLoader.getDrawableByKey("" + defaultGiftDrawable + widthDp + ":" + heightDp);
                    if(bitmapDrawable == null) {
                        BitmapFactory.Options giftOption = new BitmapFactory.Options();
                        giftOption.inJustDecodeBounds = true;
                        giftOption.inPreferredConfig = Bitmap.Config.RGB_565;
                        // The sample size is computed from the options, then a full RGB_565 decode
                        // of the default resource follows.
                        giftOption.inSampleSize = BitmapDrawables.calculateInSampleSize(giftOption, widthDp, heightDp);
                        giftOption.inJustDecodeBounds = false;
                        bitmapDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), defaultGiftDrawable, giftOption));
                        ImageLoader.putDrawableByKey("" + defaultGiftDrawable + widthDp + ":" + heightDp, bitmapDrawable);
                    }
                }

                bitmapDrawable.setBounds(0, 0, widthDp, heightDp);
                spannableString.setSpan(new CenteredImageSpan(bitmapDrawable, 2.0F), matcher.start(), matcher.end(), 33);
            }

            // Runs after the gift icons so the medal covers character 0 of the final text.
            this.appendMedalIcon(context, spannableString, medalDefaultDrawable, widthDp, heightDp, giftChannelMessage.medalUrl);
        }

        return spannableString;
    }

    /**
     * Replaces the first character of the text with the medal, so the text must be non-empty. The
     * width and height only size the fallback decode; the drawn bounds are always 50.5 by 21.5 dp.
     */
    public void appendMedalIcon(Context context, SpannableString spannableString, int medalDefaultDrawble, int widthDp, int heightDp, final String medalUrl) {
        if(!StringUtils.isEmpty(medalUrl)) {
            ImageOptions options = ImageOptions.defaultOptions();
            ImageLoader.loadImage(medalUrl, options, medalDefaultDrawble);
            BitmapDrawable bitmapDrawable = ImageLoader.getCachedDrawable(medalUrl, ImageOptions.defaultOptions());
            if(bitmapDrawable == null) {
                bitmapDrawable = BitmapDrawables.decodeDrawable(widthDp, heightDp, medalDefaultDrawble);
            }

            bitmapDrawable.setBounds(0, 0, (int)DensityUtil.dpToPx(50.5F, context), (int)DensityUtil.dpToPx(21.5F, context));
            spannableString.setSpan(new CenteredImageSpan(bitmapDrawable, 2.0F), 0, 1, 33);
        }
    }

    public void appendGiftMessage(GiftChannelMessage giftChannelMessage, Context context) {
        // Icons are 20dp converted to pixels plus one.
        int PxAvatorSize = (int)DensityUtil.dpToPx(20.0F, context) + 1;
        Spannable builder = this.buildGiftSpannable(context, 0, R.drawable.ic_default_gift, R.drawable.xunzhang_default_bitmap, PxAvatorSize, PxAvatorSize, giftChannelMessage);
        // For combo gifts, the count between the last "X" and the last fixed unit character is
        // drawn at 19dip; "… X10<unit>" enlarges "10". The text must contain both characters, with
        // X first.
        if(giftChannelMessage.type == GiftChannelMessage.GiftType.ComboGift) {
            int XIndex = giftChannelMessage.text.lastIndexOf("X");
            int ZuIndex = giftChannelMessage.text.lastIndexOf("\u7ec4");
            builder.setSpan(new AbsoluteSizeSpan(19, true), XIndex + 1, ZuIndex, 33);
        }

        Spannable spannable = this.decorateWithBadges(giftChannelMessage, builder, context);
        Spannable outSpannable = this.colorizeNickname(giftChannelMessage, spannable, Color.parseColor("#ffda81"), Color.parseColor("#7bf0d6"));
        // While a medal-wall or act-medal image is pending, the text is dropped here; the download
        // callback queues it later.
        if(!this.suspended) {
            // Gifts use time 2 and teal content. The important flag is true for the logged-in
            // user's own gifts, and the replay flag goes into the outlined slot with cached set
            // true.
            this.enqueuePowder(outSpannable, 2, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == giftChannelMessage.uid, -1, "", giftChannelMessage.isReplay, true, false);
        }

    }

    /**
     * Level indexes knightIcons directly, so it must be a valid index; decorateWithBadges checks
     * the range before calling. The icon is 18dp square.
     */
    public Drawable getKnightIcon(int level, Context context) {
        int size = (int)DensityUtil.dpToPx(18.0F, context);
        Drawable drawable = context.getResources().getDrawable(KnightIconHelper.knightIcons[level]);
        if(drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }

        return drawable;
    }

    /**
     * Level indexes comboTaskIcons directly with no range check here, so the caller must pass a
     * valid index.
     */
    public Drawable getComboTaskIcon(int level, Context context) {
        int size = (int)DensityUtil.dpToPx(18.0F, context);
        Drawable drawable = context.getResources().getDrawable(KnightIconHelper.comboTaskIcons[level]);
        if(drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }

        return drawable;
    }

    /**
     * Icon for the song-choose tail, 18dp square.
     */
    public Drawable getLocationIcon(Context context) {
        int size = (int)DensityUtil.dpToPx(18.0F, context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.diange_weideng);
        if(drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }

        return drawable;
    }

    /**
     * Returns a copy of the resource bitmap scaled to the given dp size, cached under resId, width
     * px and height px joined as text; resId 7 at 54x54 px gives key "75454". The resource
     * drawable must be a BitmapDrawable for the cast. It returns the unscaled drawable only when
     * that lookup gives null.
     */
    public Drawable getScaledDrawable(int resId, int widthDp, int heightDp, Context context) {
        Drawable originDrawable = ImageLoader.getResourceDrawable(resId, ImageOptions.defaultOptions());
        BitmapDrawable currentBitmap = null;
        int dpWidth = (int)DensityUtil.dpToPx((float)widthDp, context);
        int dpHeight = (int)DensityUtil.dpToPx((float)heightDp, context);
        if(originDrawable != null) {
            currentBitmap = ImageLoader.getDrawableByKey(resId + "" + dpWidth + dpHeight);
            if(currentBitmap == null) {
                Bitmap currentDrawableBitmap = ((BitmapDrawable)originDrawable).getBitmap();
                Bitmap resultBitmap = Bitmap.createScaledBitmap(currentDrawableBitmap, dpWidth, dpHeight, true);
                currentBitmap = new BitmapDrawable(context.getResources(), resultBitmap);
                ImageLoader.putDrawableByKey(resId + "" + dpWidth + dpHeight, currentBitmap);
            }

            int width = currentBitmap.getIntrinsicWidth();
            int height = currentBitmap.getIntrinsicHeight();
            // Bounds come from the scaled bitmap's intrinsic size, so callers that need a fixed
            // size set bounds again.
            currentBitmap.setBounds(0, 0, width, height);
        }

        return currentBitmap == null?originDrawable:currentBitmap;
    }

    /**
     * Inflates from the application context, not the argument. A failure is logged and leaves the
     * field null, so the next call tries again.
     */
    private void ensureTextView(Context context) {
        if(this.danmuTextView == null) {
            try {
                LayoutInflater inflater = (LayoutInflater)AppConfig.getInstance().getContext().getSystemService("layout_inflater");
                View itemView = inflater.inflate(R.layout.danmu_message_item, null);
                this.danmuTextView = (TextView)itemView.findViewById(R.id.tv_danmu_content);
            } catch (Throwable t) {
                Logger2.logThrowable(this, t);
            }
        }

    }

    /**
     * The next canDisplay call inflates a fresh view; powders already built keep the one they were
     * given.
     */
    public void clearTextView() {
        this.danmuTextView = null;
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, " clear ", new Object[0]);
        }

    }

    /**
     * Only affects portrait; in other orientations danmu shows regardless.
     */
    public void setPortraitAllowed(boolean allowed) {
        this.portraitAllowed = allowed;
    }

    /**
     * Builds and queues one danmu for a message, choosing the branch by runtime type; checks run
     * in order and the first match wins. Most branches mutate the message's text or nickname, so
     * calling twice with the same message can prefix the nickname twice. Early returns in the
     * gift, simple-mode and filter paths skip startThreadIfNeeded.
     */
    public void displayMessage(final ChannelMessage channelMessage, Context context) {
        // A tail image still pending for an earlier message does not hold back this one.
        this.suspended = false;
        // canDisplay also initialises the emoticon registry and the text view on every call.
        if(this.canDisplay(context)) {
            if(channelMessage instanceof GiftChannelMessage) {
                // Replayed gifts get the cut nickname prefixed once. For nickname "LongNickname"
                // and text "sent…", the text becomes "LongNic sent…"; a text already containing
                // "LongNic" is left alone.
                if(channelMessage.isReplay && channelMessage.nickname != null) {
                    String nickname = channelMessage.nickname;
                    if(nickname.length() > this.maxNicknameLength) {
                        nickname = nickname.substring(0, this.maxNicknameLength);
                    }

                    if(!StringUtil.isBlank(nickname) && !channelMessage.text.contains(nickname)) {
                        channelMessage.text = nickname + " " + channelMessage.text;
                    }
                }

                // This lookup uses 23dp plus one as its size, while appendGiftMessage builds icons
                // at 20dp plus one.
                int avatorSize = (int)DensityUtil.dpToPx(23.0F, context) + 1;
                String regex = "\\{\\d+\\}";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(channelMessage.text);
                int giftId = 0;

                // Only the last "{id}" in the text is kept; with no token, giftId stays 0.
                while(matcher.find()) {
                    giftId = Integer.valueOf(channelMessage.text.substring(matcher.start() + 1, matcher.end() - 1)).intValue();
                }

                final String giftIconUrl = GiftConfigParser.getInstance().getGiftIconPath(giftId);
                final ImageOptions imageOptions = new ImageOptions(avatorSize, avatorSize);
                BitmapDrawable bitmapDrawable = ImageLoader.getCachedDrawable(giftIconUrl, imageOptions);
                // On a cache miss the gift is shown only from the success callback. A failed or
                // null download is only logged, so that message never appears.
                if(bitmapDrawable == null) {
                    ImageLoader.downloadBitmap(AppConfig.getInstance().getContext(), giftIconUrl, new ImageLoader.ImageLoadCallback() {
                        public void onLoadFailed(Exception e) {
                            if(!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug("DanMuUtil", "onLoadFailed: " + e, new Object[0]);
                            }

                        }

                        public void onLoadSucceeded(Bitmap bitmap) {
                            if(bitmap != null) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(AppConfig.getInstance().getContext().getResources(), bitmap);
                                ImageLoader.putCachedDrawable(giftIconUrl, bitmapDrawable, imageOptions);
                                // The callback goes straight to appendGiftMessage without
                                // rechecking canDisplay or starting the worker.
                                DanmuDisplayManager.this.appendGiftMessage((GiftChannelMessage)channelMessage, context);
                            }

                        }
                    });
                    // The gift is shown from the callback once its icon is loaded
                    return;
                }

                this.appendGiftMessage((GiftChannelMessage)channelMessage, context);
            } else if(channelMessage instanceof NobleChannelMessage) {
                NobleChannelMessage nobleMessage = (NobleChannelMessage)channelMessage;
                // Noble chat joins nickname and text with a fixed separator before rich-text
                // features are applied.
                Spannable nobleText = EmoticonRegistry.applyFeatures(context, nobleMessage.nickname + "\uff1a" + nobleMessage.text, this.features);
                Spannable decorated = this.decorateWithBadges(channelMessage, nobleText, context);
                Spannable colored = this.colorizeNickname(channelMessage, decorated, Color.parseColor("#ffda81"), Color.parseColor("#7bf0d6"));
                if(!this.suspended) {
                    this.enqueuePowder(colored, 2, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, false, false);
                }
            } else if(channelMessage instanceof FlowerChinneMessage) {
                FlowerChinneMessage flowerMessage = (FlowerChinneMessage)channelMessage;
                Spannable flowerSpannable = this.buildFlowerSpannable(context, flowerMessage);
                flowerSpannable = this.decorateWithBadges(channelMessage, flowerSpannable, context);
                flowerSpannable = this.colorizeNickname(channelMessage, flowerSpannable, Color.parseColor("#ffda81"), Color.parseColor("#ffda81"));
                if(!this.suspended) {
                    this.enqueuePowder(flowerSpannable, 2, Color.parseColor("#ffda81"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, true, false);
                }
            } else if(channelMessage instanceof NobleLevelUpgradeChannelMessage) {
                // Simple mode drops noble upgrades, honour changes, turntable and turn-chair
                // messages.
                if(this.simpleMode) {
                    return;
                }

                NobleLevelUpgradeChannelMessage upgradeMessage = (NobleLevelUpgradeChannelMessage)channelMessage;
                Spannable upgradeSpannable = this.buildNobleUpgradeSpannable(context, upgradeMessage);
                Spannable colored = this.colorizeNickname(channelMessage, upgradeSpannable, Color.parseColor("#ffda81"), Color.parseColor("#7bf0d6"));
                if(!this.suspended) {
                    // Upgrades use time 3 and go through enqueuePowder, unlike honour changes,
                    // which add to the queue directly.
                    this.enqueuePowder(colored, 3, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, false, false);
                }
            } else if(channelMessage instanceof NobleHonorChangeWithoutGiftMessage) {
                if(this.simpleMode) {
                    return;
                }

                NobleHonorChangeWithoutGiftMessage honorMessage = (NobleHonorChangeWithoutGiftMessage)channelMessage;
                String paltform = "";
                // Any source other than "PC" gets the fixed mobile wording.
                if(honorMessage.source.equals("PC")) {
                    paltform = "PC";
                } else {
                    paltform = "\u624b\u673a\u7aef";
                }

                // Types 1, 2, 5 and 6 rebuild the text from the honour fields; any other type
                // keeps the incoming text. Type 6 with bigpayMonth ≤ 0 and allMoney ≤ 0 also keeps
                // it.
                switch(honorMessage.messageType) {
                case 1:
                    honorMessage.text = "\u4eca\u5929\u9996\u6b21" + paltform + "\u767b\u5f55\uff0c\u6da8\u8363\u8000\u503c" + honorMessage.increaseHonor;
                    break;
                case 2:
                    honorMessage.text = "\u4eca\u5929\u9996\u6b21" + paltform + "\u9001\u793c\uff0c\u6da8\u8363\u8000\u503c" + honorMessage.increaseHonor;
                    break;
                case 5:
                    honorMessage.text = "\u7d2f\u8ba1\u767b\u5f55" + honorMessage.logionDaySum + "\u5929\uff0c\u4eca\u5929\u9996\u6b21" + paltform + "\u767b\u5f55\uff0c\u6da8\u8363\u8000\u503c" + honorMessage.increaseHonor;
                    break;
                case 6:
                    if(honorMessage.bigpayMonth <= 0 && honorMessage.allMoney > 0) {
                        honorMessage.text = "\u6d88\u8d39\u989d" + honorMessage.allMoney + "\uff0c\u4eca\u5929\u9996\u6b21" + paltform + "\u9001\u793c\uff0c\u6da8\u8363\u8000\u503c" + honorMessage.increaseHonor;
                    } else if(honorMessage.bigpayMonth > 0) {
                        honorMessage.text = "\u4eca\u5929\u9996\u6b21" + paltform + "\u9001\u793c\uff0c\u6da8\u8363\u8000\u503c" + honorMessage.increaseHonor;
                    }
                }

                // The leading "noble" is a placeholder that the noble icon span covers, characters
                // 0 to 5.
                honorMessage.text = "noble" + honorMessage.nickname + " " + honorMessage.text;
                Spannable honorSpannable = RichTextManager.getInstance().parseRichText(context, honorMessage.text, this.features);
                // The first occurrence of the three-character honour label is covered by the
                // honour icon; pos + 3 matches that label's length.
                int pos = honorMessage.text.indexOf("\u8363\u8000\u503c");
                if(pos >= 0) {
                    Drawable imgRongHao = context.getResources().getDrawable(R.drawable.ic_nobel_honor);
                    imgRongHao.setBounds(0, 0, imgRongHao.getIntrinsicWidth(), imgRongHao.getIntrinsicHeight());
                    honorSpannable.setSpan(new CenteredImageSpan(imgRongHao, 2.0F), pos, pos + 3, 33);
                }

                int sizeDp = 18;
                Drawable nobleIcon = this.getScaledDrawable(NobleIconHelper.getNobleIcon(honorMessage.nobleLevel), sizeDp, sizeDp, context);
                nobleIcon.setBounds(0, 0, nobleIcon.getIntrinsicWidth(), nobleIcon.getIntrinsicHeight());
                honorSpannable.setSpan(new CenteredImageSpan(nobleIcon, 2, 0.0F, DensityUtil.dpToPx(6.0F, context)), 0, "noble".length(), 33);
                Spannable colored = this.colorizeNickname(channelMessage, honorSpannable, Color.parseColor("#ffda81"), Color.parseColor("#7bf0d6"));
                if(!this.suspended) {
                    // Added straight to the queue, so the 200-item cap is not applied, and colour
                    // and border take DanmuItem2's constructor defaults.
                    this.messageQueue.add(new DanmuItem2(colored, 3, channelMessage.uid == LoginUtil.getUid(), channelMessage.isReplay));
                }
            } else if(channelMessage instanceof TurnTableTurMessage) {
                if(this.simpleMode) {
                    return;
                }

                Map<String, String> turnTableMap = ((TurnTableTurMessage)channelMessage).map;
                String strName = turnTableMap.get("name");
                String strRedNum = turnTableMap.get("red_num");
                String strDesc = turnTableMap.get("desc");
                String strChId = turnTableMap.get("ch_id");
                String strLeft = turnTableMap.get("left");
                // A turntable message without a description is dropped.
                if(strDesc == null || strDesc.length() == 0) {
                    return;
                }

                StringBuilder descBuilder = new StringBuilder(strDesc);
                // The "image" prefix is the slot for the headline icon. It also puts every later
                // placeholder at index 5 or more, so the "> 0" checks below mean "found".
                descBuilder.insert(0, "image");
                int index_num = descBuilder.lastIndexOf("[num]");
                int index_name = descBuilder.lastIndexOf("[name]");
                int index_short_ch_id = descBuilder.lastIndexOf("[short_chId]");
                int index_left = descBuilder.lastIndexOf("left");
                // Only the last occurrence of each placeholder is replaced, in the order num,
                // name, short channel id, left. After the first replacement, each position is
                // searched again because earlier edits shift the text.
                if(index_num > 0) {
                    descBuilder.replace(index_num, index_num + "[num]".length(), strRedNum);
                }

                if(index_name > 0) {
                    // Names of 12 or more characters are cut to 12 and get "..." appended; a
                    // 12-character name comes out as 15 characters.
                    if(strName.length() >= 12) {
                        strName = strName.substring(0, 12) + "...";
                    }

                    index_name = descBuilder.lastIndexOf("[name]");
                    descBuilder.replace(index_name, index_name + "[name]".length(), strName);
                }

                if(index_short_ch_id > 0) {
                    index_short_ch_id = descBuilder.lastIndexOf("[short_chId]");
                    descBuilder.replace(index_short_ch_id, index_short_ch_id + "[short_chId]".length(), strChId);
                }

                if(index_left > 0) {
                    index_left = descBuilder.lastIndexOf("left");
                    descBuilder.replace(index_left, index_left + "left".length(), strLeft);
                }

                Spannable turnTableSpannable = EmoticonRegistry.applyFeatures(context, descBuilder, this.features);
                Drawable headlineIcon = context.getResources().getDrawable(R.drawable.turntable_toutiao);
                headlineIcon.setBounds(0, 0, headlineIcon.getIntrinsicWidth(), headlineIcon.getIntrinsicHeight());
                turnTableSpannable.setSpan(new CenteredImageSpan(headlineIcon, 2, 0.0F, DensityUtil.dpToPx(6.0F, context)), 0, "image".length(), 33);
                Spannable colored = this.colorizeNickname(channelMessage, turnTableSpannable, Color.parseColor("#ffda81"), Color.parseColor("#7bf0d6"));
                if(!this.suspended) {
                    // The turntable uses time 0, and the whole substituted description doubles as
                    // the label.
                    this.enqueuePowder(colored, 0, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, descBuilder.toString(), channelMessage.isReplay, false, false);
                }
            } else if(!channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.SHARE_MESSAGE_TYPE) && !channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.SUBSCRIBE_MESSAGE_TYPE)) {
                if(channelMessage instanceof TurnChairMessage) {
                    if(this.simpleMode) {
                        return;
                    }

                    Spannable chairSpannable = new SpannableStringBuilder(channelMessage.text);
                    // Turn-chair text is coloured teal in full, with no badges and no nickname
                    // colour.
                    chairSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#7bf0d6")), 0, channelMessage.text.length(), 33);
                    if(!this.suspended) {
                        this.enqueuePowder(chairSpannable, 0, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, chairSpannable.toString(), channelMessage.isReplay, false, false);
                    }
                } else {
                    // In simple mode, task, plugin, AR gift and true-love messages are dropped.
                    if(this.simpleMode && (channelMessage instanceof TaskMessage || channelMessage instanceof PluginPublicMessage || channelMessage instanceof ArGiftMessage || channelMessage instanceof TrueLoveMessage)) {
                        return;
                    }

                    // A prebuilt Spannable is queued as is and the worker started at once,
                    // bypassing the 200-item cap. applyActMedal's callbacks set message.spannable
                    // and call displayMessage again, and messages of these types are picked up
                    // here.
                    if(channelMessage.spannable != null) {
                        DanmuItem2 content = new DanmuItem2(channelMessage.spannable, 0, false, channelMessage.isReplay);
                        content.borderColor = -1;
                        this.messageQueue.add(content);
                        if(this.danmuThread == null) {
                            this.startWorkerThread(context);
                        }
                    } else {
                        // Set only on the rich-text path. It picks the label and colour used below
                        // and is passed on as the drawn flag.
                        boolean outSpannable = false;
                        if(channelMessage.nickname != null && channelMessage.nickname.length() > this.maxNicknameLength) {
                            channelMessage.nickname = channelMessage.nickname.substring(0, this.maxNicknameLength);
                        }

                        if(channelMessage.nickname != null) {
                            // The cut nickname becomes part of the text, so colorizeNickname and
                            // the tail placeholder can find it there.
                            channelMessage.text = channelMessage.nickname + " " + channelMessage.text;
                        }

                        // Fallback content, used only when the text is empty; every non-empty path
                        // replaces it.
                        Spannable danmuText = new SpannableStringBuilder("a");
                        ((SpannableStringBuilder)danmuText).append(channelMessage.nickname == null ? "" : channelMessage.nickname).append(" ").append(channelMessage.text);
                        if(!TextUtils.isEmpty(channelMessage.text) && channelMessage.text != null) {
                            // Filtered text is dropped without showing anything.
                            if(RichTextFilter.isFiltered(channelMessage.text)) {
                                return;
                            }

                            if(!this.simpleMode && RichTextChecker.isRichText(channelMessage.text)) {
                                danmuText = EmoticonRegistry.applyFeatures(context, channelMessage.text, this.features);
                                outSpannable = true;
                            } else {
                                // Text over 30 characters is walked until 20 visible characters
                                // are counted. A '/' that starts a known 4- or 5-character
                                // emoticon code counts once, and the rest of the code is skipped.
                                // The loop stops five short of the end so the 5-character lookup
                                // stays in range. For 35 plain characters, the cut happens at
                                // index 20 and gives 20 characters plus "...".
                                if(channelMessage.text.length() > 30) {
                                    // Keep about 20 visible characters, counting a known emoticon code as one
                                    String truncated = channelMessage.text;
                                    int charCount = 0;
                                    int index;

                                    for(index = 0; index < truncated.length() - 5; ++index) {
                                        if(charCount >= 20) {
                                            truncated = truncated.substring(0, index);
                                            break;
                                        }

                                        char ch = truncated.charAt(index);
                                        if(ch != 47) {
                                            ++charCount;
                                        } else {
                                            String emotionCode = truncated.substring(index, index + 4);
                                            if(this.emoticonCodes.contains(emotionCode)) {
                                                index += 3;
                                                ++charCount;
                                            } else {
                                                String emotionCode2 = truncated.substring(index, index + 5);
                                                if(this.emoticonCodes.contains(emotionCode2)) {
                                                    index += 4;
                                                    ++charCount;
                                                }
                                            }
                                        }
                                    }

                                    // If 20 were never counted, the text is cut where the walk
                                    // stopped (length − 5); otherwise the cut made in the loop
                                    // stands. Either way "..." is appended.
                                    channelMessage.text = (charCount < 20 ? truncated.substring(0, index) : truncated) + "...";
                                    danmuText = EmoticonRegistry.applyFeatures(context, channelMessage.text, this.features);
                                } else {
                                    danmuText = EmoticonRegistry.applyFeatures(context, channelMessage.text, this.features);
                                }
                            }
                        }

                        if(outSpannable) {
                            danmuText = this.decorateWithBadges(channelMessage, danmuText, context);
                            danmuText = this.colorizeNickname(channelMessage, danmuText, Color.parseColor("#ffda81"), Color.parseColor("#ffda81"));
                            if(!this.suspended) {
                                // Rich text uses gold for both nickname and content, and carries
                                // the text as its label.
                                this.enqueuePowder(danmuText, 0, Color.parseColor("#ffda81"), 0, LoginUtil.getUid() == channelMessage.uid, -1, channelMessage.text, channelMessage.isReplay, false, outSpannable);
                            }
                        } else {
                            danmuText = this.decorateWithBadges(channelMessage, danmuText, context);
                            if(!this.suspended) {
                                // Own messages use time 100 and white content; true-love messages
                                // use time 3 and teal; all others use time 0 and white.
                                if(LoginUtil.getUid() == channelMessage.uid) {
                                    this.enqueuePowder(this.colorizeNickname(channelMessage, danmuText, Color.parseColor("#ffda81"), Color.parseColor("#ffffff")), 100, Color.parseColor("#ffffff"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, false, false);
                                } else if(channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.TURE_LOVE_TYPE)) {
                                    this.enqueuePowder(this.colorizeNickname(channelMessage, danmuText, Color.parseColor("#ffda81"), Color.parseColor("#7bf0d6")), 3, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, false, false);
                                } else {
                                    this.enqueuePowder(this.colorizeNickname(channelMessage, danmuText, Color.parseColor("#ffda81"), Color.parseColor("#ffffff")), 0, Color.parseColor("#ffffff"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, false, false);
                                }
                            }
                        }
                    }
                }
            } else {
                // Share and subscribe messages are prefixed with the nickname here without cutting
                // it.
                channelMessage.text = channelMessage.nickname + " " + channelMessage.text;
                Spannable shareSpannable = this.decorateWithBadges(channelMessage, new SpannableStringBuilder(channelMessage.text), context);
                shareSpannable = this.colorizeNickname(channelMessage, shareSpannable, Color.parseColor("#ffda81"), Color.parseColor("#ffda81"));
                if(!this.suspended) {
                    this.enqueuePowder(shareSpannable, 0, Color.parseColor("#ffda81"), 0, LoginUtil.getUid() == channelMessage.uid, -1, shareSpannable.toString(), channelMessage.isReplay, false, false);
                }
            }

            // Starts the worker on the first message that reaches this point.
            this.startThreadIfNeeded(context);
        }

    }

    /**
     * Queues a message's existing Spannable, or its plain text, with the same time and colour
     * choices as displayMessage but with no rebuilding, badges or suspended check. The medal-wall
     * callback uses this path so the rebuilt text is not decorated again. Errors while queuing are
     * logged and swallowed.
     */
    public void appendMessage(ChannelMessage channelMessage, Context context) {
        if(this.canDisplay(context)) {
            SpannableStringBuilder sb;
            if(channelMessage.spannable == null) {
                if(channelMessage.text == null) {
                    return;
                }

                sb = new SpannableStringBuilder(channelMessage.text);
            } else {
                sb = channelMessage.spannable;
            }

            try {
                if(channelMessage instanceof GiftChannelMessage) {
                    this.enqueuePowder(sb, 2, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, true, false);
                } else if(channelMessage instanceof NobleChannelMessage) {
                    this.enqueuePowder(sb, 2, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, false, false);
                } else if(channelMessage instanceof FlowerChinneMessage) {
                    this.enqueuePowder(sb, 2, Color.parseColor("#ffda81"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, true, false);
                } else if(channelMessage instanceof NobleLevelUpgradeChannelMessage) {
                    this.enqueuePowder(sb, 3, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, "", channelMessage.isReplay, false, false);
                } else if(channelMessage instanceof NobleHonorChangeWithoutGiftMessage) {
                    // Honour changes go through addPowder, so they take DanmuItem2's default
                    // colour but still meet the 200-item cap.
                    this.addPowder(sb, new DanmuItem2(sb, 3, channelMessage.uid == LoginUtil.getUid(), channelMessage.isReplay));
                } else if(channelMessage instanceof TurnTableTurMessage) {
                    this.enqueuePowder(sb, 0, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, sb.toString(), channelMessage.isReplay, false, false);
                } else if(!channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.SHARE_MESSAGE_TYPE) && !channelMessage.channel_message_type.equals(ChannelMessage.ChannelMsgType.SUBSCRIBE_MESSAGE_TYPE)) {
                    if(channelMessage instanceof TurnChairMessage) {
                        this.enqueuePowder(sb, 0, Color.parseColor("#7bf0d6"), 0, LoginUtil.getUid() == channelMessage.uid, -1, sb.toString(), channelMessage.isReplay, false, false);
                    } else {
                        // Only this item's flags are used; addPowder takes the text from sb.
                        DanmuItem2 content = new DanmuItem2(channelMessage.spannable, 0, false, channelMessage.isReplay);
                        content.borderColor = -1;
                        this.addPowder(sb, content);
                    }
                } else {
                    this.enqueuePowder(sb, 0, Color.parseColor("#ffda81"), 0, LoginUtil.getUid() == channelMessage.uid, -1, sb.toString(), channelMessage.isReplay, false, false);
                }
            } catch (Throwable t) {
                Logger2.error("DanMuUtil", "appendSpannableDanMu: ", t, new Object[0]);
            }

            this.startThreadIfNeeded(context);
        }

    }

    /**
     * Copies every field of the item into enqueuePowder, so the queue cap applies; the item's own
     * text is ignored in favour of sb.
     */
    private void addPowder(Spannable sb, DanmuItem2 danmuItem) {
        this.enqueuePowder(sb, danmuItem.time, danmuItem.color, danmuItem.mode, danmuItem.important, danmuItem.borderColor, danmuItem.label, danmuItem.outlined, danmuItem.cached, danmuItem.drawn);
    }

    private boolean canDisplay(Context cxt) {
        EmoticonRegistry.init();
        this.ensureTextView(cxt);
        // Portrait shows danmu only when portraitAllowed is set.
        return (this.isDanmuEnabled() && (this.portraitAllowed || cxt.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) && this.isOpened();
    }

    /**
     * Protected so subclasses can start the worker; does nothing while danmuThread is set.
     */
    protected void startThreadIfNeeded(Context cxt) {
        if(this.danmuThread == null) {
            this.startWorkerThread(cxt);
        }

    }

    /**
     * Adds up to three leading badges (true love at "{zhenai}", role at "[role]", noble or vulgar
     * at "{noble}") and one tail icon at "[knight]" after the nickname. A missing leading
     * placeholder is prepended with its span, so the output reads noble, role, true love, then
     * text. It may return a new object, so callers must use the return value.
     */
    private Spannable decorateWithBadges(ChannelMessage channelMessage, Spannable sb, Context context) {
        int sizeDp = 18;
        int size = (int)DensityUtil.dpToPx((float)sizeDp, context);
        Drawable drawableTrueLove;
        CenteredImageSpan span;
        // The true-love badge needs full mode, a medal string and a level above 0; CBA messages
        // use the special badge variant.
        if(!this.simpleMode && !StringUtils.isEmpty(channelMessage.trueloveMedal) && channelMessage.trueLoveLevel > 0) {
            if(channelMessage.isCBA) {
                drawableTrueLove = TreasureBadgeCache.getInstance().createSpecialBadgeDrawable(channelMessage.trueLoveLevel, channelMessage.trueloveMedal, context);
            } else {
                drawableTrueLove = TreasureBadgeCache.getInstance().createBadgeDrawable(channelMessage.trueLoveLevel, channelMessage.trueloveMedal, context);
            }

            drawableTrueLove.setBounds(0, 0, drawableTrueLove.getIntrinsicWidth(), drawableTrueLove.getIntrinsicHeight());
            span = new CenteredImageSpan(drawableTrueLove, 2, 0.0F, DensityUtil.dpToPx(6.0F, context));
            int spannable = sb.toString().indexOf("{zhenai}");
            if(spannable < 0) {
                SpannableStringBuilder sbTrueLoveText = new SpannableStringBuilder("{zhenai}");
                sbTrueLoveText.setSpan(span, 0, "{zhenai}".length(), 33);
                sb = sbTrueLoveText.append(sb);
            } else {
                // An existing placeholder in the text is covered in place rather than prepended
                // again.
                sb.setSpan(span, spannable, "{zhenai}".length() + spannable, 33);
            }
        }

        // A role icon is added only when the channel core reports a role for this uid; it is 16dp
        // with a 5dp gap after a true-love badge and 6dp otherwise.
        if(!this.simpleMode && ICoreManagerBase.getChannelCore().getUserRole(channelMessage.uid) != null) {
            span = null;
            drawableTrueLove = RoleUtil.getRoleDrawableByUid(channelMessage.uid);
            if(drawableTrueLove != null) {
                int roleSize = (int)DensityUtil.dpToPx(16.0F, context);
                drawableTrueLove.setBounds(0, 0, roleSize, roleSize);
                if(channelMessage.trueLoveLevel > 0) {
                    span = new CenteredImageSpan(drawableTrueLove, 2, 0.0F, DensityUtil.dpToPx(5.0F, context));
                } else {
                    span = new CenteredImageSpan(drawableTrueLove, 2, 0.0F, DensityUtil.dpToPx(6.0F, context));
                }
            }

            if(span != null) {
                int noble2 = sb.toString().indexOf("[role]");
                if(noble2 < 0) {
                    SpannableStringBuilder sbRole = new SpannableStringBuilder("[role]");
                    sbRole.setSpan(span, 0, "[role]".length(), 33);
                    sb = sbRole.append(sb);
                } else {
                    sb.setSpan(span, noble2, "[role]".length() + noble2, 33);
                }
            }
        }

        // The noble or vulgar icon appears only in entertainment channels or on replays; the
        // current channel info must not be null. Noble level wins over vulgar level.
        if(!this.simpleMode && (channelMessage.nobleLevel > 0 || channelMessage.vulgarLevel > 0) && (ICoreManagerBase.getChannelCore().getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.Ent_Type || channelMessage.isReplay)) {
            Drawable leastIconUrl = null;
            if(channelMessage.nobleLevel > 0) {
                leastIconUrl = this.getScaledDrawable(NobleIconHelper.getNobleIcon(channelMessage.nobleLevel), sizeDp, sizeDp, context);
            } else if(channelMessage.vulgarLevel > 0) {
                leastIconUrl = this.getScaledDrawable(KnightIconHelper.getVulgarIcon(channelMessage.vulgarLevel), 18, 18, context);
            }

            if(leastIconUrl != null) {
                // Bounds are forced to 18dp whatever size getScaledDrawable produced.
                leastIconUrl.setBounds(0, 0, size, size);
                CenteredImageSpan nobleSpan;
                // The gap is 6dp only for a vulgar icon without a true-love badge; otherwise it is
                // 5dp.
                if(channelMessage.trueLoveLevel <= 0 && channelMessage.nobleLevel <= 0) {
                    nobleSpan = new CenteredImageSpan(leastIconUrl, 2, 0.0F, DensityUtil.dpToPx(6.0F, context));
                } else {
                    nobleSpan = new CenteredImageSpan(leastIconUrl, 2, 0.0F, DensityUtil.dpToPx(5.0F, context));
                }

                int nobleIndex = sb.toString().indexOf("{noble}");
                if(nobleIndex < 0) {
                    SpannableStringBuilder sbNoble = new SpannableStringBuilder("{noble}");
                    sbNoble.setSpan(nobleSpan, 0, "{noble}".length(), 33);
                    sb = sbNoble.append(sb);
                } else {
                    sb.setSpan(nobleSpan, nobleIndex, "{noble}".length() + nobleIndex, 33);
                }
            }
        }

        // The three tail options come from tailMap; a missing key leaves the default of 0 or
        // false.
        int comboTaskLevel = 0;
        Drawable locationIcon;
        if(channelMessage.tailMap.containsKey("comboTaskLevel") && channelMessage.tailMap.get("comboTaskLevel") != null) {
            comboTaskLevel = StringUtil.safeParseInt(channelMessage.tailMap.get("comboTaskLevel"));
        }

        boolean songChooseTail = false;
        if(channelMessage.tailMap.containsKey("songchooseTail") && channelMessage.tailMap.get("songchooseTail") != null) {
            songChooseTail = StringUtil.safeParseBoolean(channelMessage.tailMap.get("songchooseTail"));
        }

        int medalWallId = 0;
        if(channelMessage.tailMap.containsKey("UserMedalWallKey") && StringUtil.safeParseInt(channelMessage.tailMap.get("UserMedalWallKey")) > 0) {
            medalWallId = StringUtil.safeParseInt(channelMessage.tailMap.get("UserMedalWallKey"));
        }

        // The tail placeholder is inserted when any tail source is present and the text does not
        // already hold one; knightLevel is range-checked against the icon array here.
        if(((channelMessage.knightLevel > 0 && channelMessage.knightLevel < KnightIconHelper.knightIcons.length) || (channelMessage.actMedalInfo != null && !StringUtil.isBlank(channelMessage.actMedalInfo.medalUrl)) || comboTaskLevel > 0 || songChooseTail || medalWallId > 0) && !sb.toString().contains("[knight]")) {
            // Insert the tail placeholder right after the nickname
            SpannableStringBuilder br = new SpannableStringBuilder("[knight]");
            SpannableStringBuilder sbkightTailSpan = new SpannableStringBuilder(sb);
            String nickname = channelMessage.nickname;
            // The placeholder goes right after the first occurrence of the nickname. With no
            // nickname, or if it is not in the text, no placeholder is inserted and the tail spans
            // below find nothing to cover.
            int pos_nickname = nickname == null ? -1 : sb.toString().indexOf(nickname);
            if(pos_nickname > -1) {
                // For nickname "Ann" and text "Ann hi", this gives "Ann[knight] hi".
                sbkightTailSpan.insert(nickname.length() + pos_nickname, br);
            }

            sb = sbkightTailSpan;
        }

        // Every call clears suspended, so only the medal-wall and act-medal branches below can
        // leave it true for the caller. The display paths check suspended right after decorating
        // and skip enqueueing while it is set.
        this.suspended = false;
        // Only one tail icon is set, in this priority: song choose, medal wall, combo task, act
        // medal, knight.
        if(StringUtil.safeParseBoolean(channelMessage.tailMap.get("songchooseTail"))) {
            locationIcon = null;
            int pos2 = sb.toString().indexOf("[knight]");
            if(pos2 > -1) {
                locationIcon = this.getLocationIcon(context);
                span = new CenteredImageSpan(locationIcon, 2, DensityUtil.dpToPx(6.0F, context), DensityUtil.dpToPx(6.0F, context));
                sb.setSpan(span, pos2, "[knight]".length() + pos2, 33);
            }
        } else {
            CenteredImageSpan tailSpan;
            int pos;
            if(medalWallId > 0) {
                // Medal-wall tails use the URL of the MOB_TAILLIGHT medal type; applyMedalImage
                // may set suspended.
                sb = this.applyMedalImage(context, channelMessage, sb, ICoreManagerBase.getCore(UserMedalCore.class).getMedalWallUrl(medalWallId, TaskProtocol.MEDAL_TYPE.MOB_TAILLIGHT));
            } else if(comboTaskLevel > 0) {
                locationIcon = this.getComboTaskIcon(comboTaskLevel, context);
                tailSpan = new CenteredImageSpan(locationIcon, 2, DensityUtil.dpToPx(6.0F, context), DensityUtil.dpToPx(6.0F, context));
                pos = sb.toString().indexOf("[knight]");
                if(pos >= 0) {
                    sb.setSpan(tailSpan, pos, "[knight]".length() + pos, 33);
                }
            } else if(channelMessage.actMedalInfo != null && !StringUtil.isBlank(channelMessage.actMedalInfo.medalUrl)) {
                // Set before the call; applyActMedal clears it again when the image is cached or
                // an earlier load has failed.
                this.suspended = true;
                sb = this.applyActMedal(context, channelMessage, sb);
            } else if(channelMessage.knightLevel > 0 && channelMessage.knightLevel < KnightIconHelper.knightIcons.length) {
                locationIcon = this.getKnightIcon(channelMessage.knightLevel, context);
                tailSpan = new CenteredImageSpan(locationIcon, 2, DensityUtil.dpToPx(6.0F, context), DensityUtil.dpToPx(6.0F, context));
                pos = sb.toString().indexOf("[knight]");
                if(pos >= 0) {
                    sb.setSpan(tailSpan, pos, "[knight]".length() + pos, 33);
                }
            }
        }

        return sb;
    }

    /**
     * Gives the whole text the content colour, then the first occurrence of the nickname the
     * nickname colour. It returns the same object it was given, or null only for null input.
     */
    public Spannable colorizeNickname(ChannelMessage message, Spannable messageText, int nicknameColor, int contentColor) {
        if(messageText == null) {
            return null;
        } else {
            messageText.setSpan(new ForegroundColorSpan(contentColor), 0, messageText.length(), 33);
            if(!TextUtils.isEmpty(message.nickname)) {
                int start = messageText.toString().indexOf(message.nickname);
                if(start >= 0 && start < messageText.length()) {
                    // Set after the full-length span so these characters show the nickname colour
                    // rather than the content colour.
                    messageText.setSpan(new ForegroundColorSpan(nicknameColor), start, start + message.nickname.length(), 33);
                }
            }

            return messageText;
        }
    }

    /**
     * Builds the medal tail now from any cached image. On a cache miss a download runs and
     * suspended is set, so the caller does not enqueue this text now; the callback rebuilds
     * message.spannable and queues it through appendMessage.
     */
    private Spannable applyMedalImage(final Context context, final ChannelMessage message, final Spannable text, final String url) {
        // A copy is taken so the callbacks rebuild from the text as it was before the badge was
        // applied.
        final SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int heightPx = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getContext());
        int widthPx = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getContext());
        BitmapDrawable bitmapDrawable = ImageLoader.getCachedDrawable(url, ImageOptions.originalOptions());
        if(bitmapDrawable == null) {
            // On failure the default medal is used at 1 by 1; on success the bitmap is cached and
            // the medal sizes are used. Both callbacks clear suspended and queue through
            // appendMessage.
            ImageLoader.downloadBitmap(AppConfig.getInstance().getContext(), url, new ImageLoader.ImageLoadCallback() {
                public void onLoadFailed(Exception e) {
                    message.spannable = KnightBadgeManager.getInstance().applyKnightBadge(context, message, sb, R.drawable.xunzhang_default_bitmap, 1, 1, url);
                    DanmuDisplayManager.this.suspended = false;
                    DanmuDisplayManager.this.appendMessage(message, context);
                }

                public void onLoadSucceeded(Bitmap bitmap) {
                    if(bitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(AppConfig.getInstance().getContext().getResources(), bitmap);
                        ImageLoader.putCachedDrawable(url, bitmapDrawable, ImageOptions.originalOptions());
                        int hPx = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getContext());
                        int wPx = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getContext());
                        if(bitmap != null) {
                            message.spannable = KnightBadgeManager.getInstance().applyKnightBadge(context, message, sb, R.drawable.xunzhang_default_bitmap, wPx, hPx, url);
                            DanmuDisplayManager.this.suspended = false;
                            DanmuDisplayManager.this.appendMessage(message, context);
                        }
                    }

                }
            });
            // Set after the call, as a failure can call back before it returns.
            this.suspended = true;
        }

        // Always returns a version built now, from the cached image or the default, even while a
        // download is pending.
        return KnightBadgeManager.getInstance().applyKnightBadge(context, message, sb, R.drawable.xunzhang_default_bitmap, widthPx, heightPx, url);
    }

    /**
     * Uses the act-medal image if cached; otherwise it downloads it, unless the static loadFailed
     * flag shows an earlier failure in any instance. The callbacks set message.spannable and call
     * displayMessage again. On failure they clear medalUrl so the rerun skips the act-medal
     * branch.
     */
    private Spannable applyActMedal(final Context context, final ChannelMessage message, final Spannable text) {
        final SpannableStringBuilder sb = new SpannableStringBuilder(text);
        final String url = message.actMedalInfo.medalUrl;
        int heightPx = 1;
        int weightPx = 1;
        heightPx = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getContext());
        weightPx = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getContext());
        int wPx = 1;
        BitmapDrawable bitmapDrawable = ImageLoader.getCachedDrawable(url, ImageOptions.originalOptions());
        if(bitmapDrawable == null && !ActMedalInfo.loadFailed) {
            ActMedalInfo.loadFailed = false;
            final Resources r = context.getResources();
            ImageLoader.downloadBitmap(AppConfig.getInstance().getContext(), url, new ImageLoader.ImageLoadCallback() {
                public void onLoadFailed(Exception e) {
                    ActMedalInfo.loadFailed = true;
                    message.spannable = message.actMedalInfo.buildSpannable(context, message, sb, R.drawable.xunzhang_default_bitmap, 1, 1);
                    message.actMedalInfo.medalUrl = "";
                    DanmuDisplayManager.this.suspended = false;
                    DanmuDisplayManager.this.displayMessage(message, context);
                }

                public void onLoadSucceeded(Bitmap bitmap) {
                    if(bitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(r, bitmap);
                        ImageLoader.putCachedDrawable(url, bitmapDrawable, ImageOptions.originalOptions());
                        int hPx = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getContext());
                        int wPx = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getContext());
                        if(bitmap != null) {
                            message.spannable = message.actMedalInfo.buildSpannable(context, message, sb, R.drawable.xunzhang_default_bitmap, wPx, hPx);
                            DanmuDisplayManager.this.suspended = false;
                            DanmuDisplayManager.this.displayMessage(message, context);
                        }
                    }

                }
            });
            // While downloading, the medal is drawn at its full width and height, and suspended
            // stays true as set by the caller.
            wPx = weightPx;
        } else {
            // No download will follow, so the text can be queued now. With no cached image (after
            // a failure) the size is 1 by 1; with one, it is the full medal size.
            this.suspended = false;
            if(bitmapDrawable == null) {
                heightPx = 1;
            } else {
                wPx = weightPx;
            }
        }

        return message.actMedalInfo.buildSpannable(context, message, sb, R.drawable.xunzhang_default_bitmap, wPx, heightPx);
    }

    /**
     * When more than 200 items wait, stopDanmu clears the queue, buffers and thread, and the
     * manager is reopened. This item then goes into the emptied queue, and the next
     * startThreadIfNeeded starts a new worker.
     */
    private void enqueuePowder(Spannable outSpannable, int time, int mColor, int mode, boolean important, int borderColor, String label, boolean outlined, boolean cached, boolean drawn) {
        if(this.messageQueue.size() > 200) {
            this.stopDanmu();
            this.setOpened(true);
        }

        DanmuItem2 content = new DanmuItem2(outSpannable, time, mColor, mode, important);
        content.time = time;
        content.label = label;
        content.borderColor = borderColor;
        content.outlined = outlined;
        content.cached = cached;
        content.drawn = drawn;
        this.messageQueue.add(content);
    }

    /**
     * The worker takes one item at a time and sleeps 300 ms after each, so at most about three
     * powders are built per second. Each powder gets whatever text view is current at that moment.
     * Interrupting the thread ends it through take() or sleep().
     */
    private void startWorkerThread(final Context context) {
        this.danmuThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (DanmuDisplayManager.this.running.get()) {
                        DanmuItem2 item = DanmuDisplayManager.this.messageQueue.take();
                        if (item != null) {
                            BitmapGunPowder content = new BitmapGunPowder(item.time, item.borderColor, item.label, context, DanmuDisplayManager.this.danmuTextView);
                            content.text = item.text;
                            content.color = item.color;
                            content.textSize = item.textSize;
                            content.important = item.important;
                            content.outlined = item.outlined;
                            content.cached = item.cached;
                            content.drawn = item.drawn;
                            synchronized (DanmuDisplayManager.this.powderCount) {
                                // Once 80 or more powders sit undispatched, all three lists are
                                // discarded and the count restarts. At a count of 80, the new
                                // powder leaves the count at 1.
                                if (DanmuDisplayManager.this.powderCount.get() >= 80) {
                                    DanmuDisplayManager.this.sizedPowders = new LinkedList();
                                    DanmuDisplayManager.this.plainPowders = new LinkedList();
                                    DanmuDisplayManager.this.priorityPowders = new LinkedList();
                                    DanmuDisplayManager.this.powderCount.set(0);
                                }

                                DanmuDisplayManager.this.powderCount.incrementAndGet();
                                DanmuDisplayManager.this.classifyPowder(content);
                            }
                        }

                        Thread.sleep(300L);
                    }
                } catch (InterruptedException e) {
                    Logger2.info("xiaoming", "DanMu thread end normal", new Object[0]);
                } catch (Throwable t) {
                    Logger2.info("xiaoming", "DanMu thread end error" + t.toString(), new Object[0]);
                }

            }
        };
        // Set before start so the loop's first check passes even after an earlier stopDanmu.
        this.running.set(true);
        this.danmuThread.start();
    }

    /**
     * Must run under the powderCount lock. An important powder at level 5 goes to sizedPowders,
     * since only levels above 10 count as priority.
     */
    private void classifyPowder(BitmapGunPowder content) {
        if(content.important && content.level > 10) {
            this.priorityPowders.add(content);
        } else if(content.level > 0) {
            this.sizedPowders.add(content);
        } else {
            this.plainPowders.add(content);
        }

    }

    public IDanmuOpenStatus getOpenStatus() {
        return this.openStatusListener;
    }

    /**
     * Walks the row map from the highest index down, and each true entry takes one powder. The
     * highest row prefers priority, then sized, then plain; every other row takes only plain. The
     * map must hold every key from 0 to size − 1. A powder without a bitmap is dropped but still
     * counted off.
     */
    private void dispatchPowders(HashMap<Integer, Boolean> stringBooleanHashMap) {
        synchronized(this.powderCount) {
            if(this.running.get()) {
                for(int i = stringBooleanHashMap.size() - 1; i >= 0; --i) {
                    if(stringBooleanHashMap.get(Integer.valueOf(i)).booleanValue()) {
                        BitmapGunPowder content = null;
                        if(i == stringBooleanHashMap.size() - 1) {
                            if(this.priorityPowders.size() != 0) {
                                content = this.priorityPowders.poll();
                            } else if(this.sizedPowders.size() != 0) {
                                content = this.sizedPowders.poll();
                            } else {
                                content = this.plainPowders.poll();
                            }
                        } else {
                            content = this.plainPowders.poll();
                        }

                        if(content != null) {
                            // Suppression is read at dispatch time, not when the powder was built.
                            content.setSuppressed(this.isSuppressed());
                            if(content.bitmap != null && this.danmukuViewRef != null && this.danmukuViewRef.get() != null) {
                                this.danmukuViewRef.get().addGunPowder(content, i);
                            }

                            this.powderCount.decrementAndGet();
                        }
                    }
                }
            }

        }
    }

    /**
     * Scales the bitmap to fill the bounds while keeping its aspect ratio, centres it, then shifts
     * it 2px right and down. For a 100x50 bitmap in 40x40 bounds, the scale is 0.8 and dx is −20,
     * which rounds by truncation to −19 and ends at a translate of (−17, 2).
     */
    protected void centerCropShader(BitmapShader shader, int bw, int bh, Rect bound) {
        float dx = 0.0F;
        float dy = 0.0F;
        float scale = 0.0F;
        Matrix matrix = new Matrix();
        // Resets the matrix to identity before scaling.
        matrix.set((Matrix)null);
        if(bound.height() * bw > bound.width() * bh) {
            scale = (float)bound.height() / (float)bh;
            dx = (float)bound.width() - (float)bw * scale;
            dx *= 0.5F;
        } else {
            scale = (float)bound.width() / (float)bw;
            dy = (float)bound.height() - (float)bh * scale;
            dy *= 0.5F;
        }

        matrix.setScale(scale, scale);
        matrix.postTranslate((float)((int)(dx + 0.5F)) + 2.0F, (float)((int)(dy + 0.5F)) + 2.0F);
        shader.setLocalMatrix(matrix);
    }

    public void stopDanmu() {
        // Clearing running first stops both the worker loop and dispatch; the interrupt then wakes
        // the worker from take() or sleep().
        this.running.set(false);
        if(this.danmuThread != null) {
            this.danmuThread.interrupt();
        }

        this.danmuThread = null;
        this.messageQueue.clear();
        // Buffers are replaced under the lock so dispatchPowders never polls a half-reset state.
        synchronized(this.powderCount) {
            this.powderCount.set(0);
            this.sizedPowders = new LinkedList();
            this.plainPowders = new LinkedList();
            this.priorityPowders = new LinkedList();
        }
        // canDisplay rejects messages until setOpened(true) is called again.
        this.opened = false;
        Logger2.info("DanMuUtil", "stopDanMu", new Object[0]);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        Logger2.info("DanMuUtil", "opened!", new Object[0]);
    }

    public boolean isOpened() {
        return this.opened;
    }

    public boolean isDanmuEnabled() {
        return this.danmuEnabled;
    }

    /**
     * Updates the view's visibility, the stored preference and the field; the worker and buffers
     * keep running. INVISIBLE hides the view but keeps its layout space.
     */
    public void setDanmuEnabled(boolean danmuEnabled) {
        IDanmukuView danmukuView = this.getDanmukuView();
        if(danmukuView != null) {
            danmukuView.setVisibility(danmuEnabled?View.VISIBLE:View.INVISIBLE);
        }

        PrefUtil.instance().putBoolean("shareed_pref_name_danmu_enabled", danmuEnabled);
        this.danmuEnabled = danmuEnabled;
        Logger2.info("DanMuUtil", "update DanmuEnabled:" + this.danmuEnabled, new Object[0]);
    }
}
