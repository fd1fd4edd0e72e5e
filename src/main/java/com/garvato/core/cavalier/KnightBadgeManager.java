/*
 * Turns a "[knight]" tag in chat text into a badge image span, and counts gift combo hits for
 * statistics and medal milestones. Badge images come from the image loader's caches when present.
 * Otherwise a bundled resource is decoded, and the URL variant re-applies the span once the remote
 * bitmap loads. Combo state is a hit counter, a running-timer flag, and a snapshot that a
 * main-looper handler takes three seconds after the first hit. The count is reported and cleared
 * when onGiftComboTypeState arrives with trigger false, and it is also cleared on leaving a
 * channel.
 */
package com.garvato.core.cavalier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.duowan.mobile.livecore.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.GiftComboType;
import com.garvato.core.gift.IGiftComboClient;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class KnightBadgeManager {

    private static KnightBadgeManager instance;

    private KnightBadgeManager() {
        // Registering with the core manager is what delivers the CoreEvent callbacks below to this
        // instance.
        ICoreManagerBase.addClient(this);
    }

    public static KnightBadgeManager getInstance() {
        if (instance == null) {
            instance = new KnightBadgeManager();
        }
        return instance;
    }

    /**
     * Delay in milliseconds between the first hit of a combo and the handler's snapshot of
     * comboCount.
     */
    public static final int COMBO_TIMEOUT_MS = 3000;

    private final int baseCount = 1;

    /**
     * Hits in the current combo. It starts at 1 and each onComboHit adds one, so three hits make
     * it 4.
     */
    private int comboCount = baseCount;

    /**
     * True from the first hit until resetCombo, so only one snapshot message is posted per combo.
     */
    private boolean timerRunning = false;

    private UiHandler handler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 连击开始3秒后记录当时的连击次数
                    reportedCount = comboCount;
                    break;
            }
        }
    };

    /**
     * Returns buffer with the first "[knight]" tag drawn as a width by height image, or a new
     * builder from msg.text when buffer is null. Without a context the tag is deleted instead. The
     * image is looked up in order: a scaled copy cached under urlPath + width + ":" + height; then
     * the full image cached for urlPath, scaled down; then the imgID resource, decoded and cached
     * under "" + imgID + width + ":" + height. For example, imgID 7 at 20 by 10 uses the key
     * "720:10".
     */
    public SpannableStringBuilder applyKnightBadge(final Context context, final ChannelMessage msg,
                                                   SpannableStringBuilder buffer,
                                                   final int imgID, final int width, final int height, String urlPath) {
        SpannableStringBuilder texts;
        if (buffer == null) {
            texts = new SpannableStringBuilder(msg.text);
        } else {
            texts = buffer;
        }
        BitmapDrawable drawable;
        String key;
        if (context == null) {
            int index = texts.toString().indexOf("[knight]");
            if (index < 0 || index >= texts.length()) {
            } else {
                texts.replace(index, index + "[knight]".length(), "");
            }
        } else {
            if (!StringUtils.isEmpty(urlPath)) {
                // Starts a download so a later call can find the full image in the cache; this
                // call still uses only what is cached now.
                ImageLoader.downloadImage(urlPath, ImageOptions.getDefaultOptions(), -1);
            }
            if ((drawable = ImageLoader.getFromMemoryCache(key = urlPath + width + ":" + height)) == null) {
                BitmapDrawable fullDrawable = ImageLoader.getFromCache(urlPath, ImageOptions.getDefaultOptions());
                if (fullDrawable == null) {
                    String idKey = "" + imgID + width + ":" + height;
                    if ((drawable = ImageLoader.getFromMemoryCache(idKey)) == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inSampleSize = BitmapDrawables.calculateInSampleSize(options, width, height);
                        options.inJustDecodeBounds = false;
                        drawable = new BitmapDrawable(
                                context.getResources(),
                                BitmapFactory.decodeResource(context.getResources(), imgID, options)
                        );
                        ImageLoader.putToMemoryCache(idKey, drawable);
                    }
                } else {
                    // Caching the scaled copy under the size-specific key lets the next call at
                    // the same size skip scaling.
                    Bitmap badgeBitmap = Bitmap.createScaledBitmap(fullDrawable.getBitmap(), width, height, true);
                    drawable = new BitmapDrawable(context.getResources(), badgeBitmap);
                    ImageLoader.putToMemoryCache(key, drawable);
                }
            }
            drawable.setBounds(0, 0, width, height);
            int index = texts.toString().indexOf("[knight]");
            if (index < 0 || index > texts.length()) {
            } else {
                // The span covers all eight tag characters, so the image is drawn in their place
                // while the text itself stays. The two spacing values are converted from dip to
                // pixels for the current density.
                texts.setSpan(
                        new CenteredImageSpan(
                                drawable,
                                2,
                                DensityUtil.dipToPx(7f, context),
                                DensityUtil.dipToPx(6.0f, context)
                        ),
                        index,
                        index + "[knight]".length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }

        return texts;
    }

    /**
     * With an empty urlPath, returns buffer untouched, which may be null. If the remote image is
     * already cached, the badge is applied at ActMedalCore's medal size. Otherwise the default
     * resource is applied at 1 by 1 pixels and the bitmap is loaded. On success the bitmap is
     * cached and msg.spannable is rebuilt from the original buffer, where the second
     * applyKnightBadge call finds the full image and scales it.
     */
    public SpannableStringBuilder applyKnightBadgeFromUrl(final Context context, final ChannelMessage msg,
                                                          SpannableStringBuilder buffer,
                                                          String urlPath) {

        if (!StringUtils.isEmpty(urlPath)) {
            final int defaultImageWidth = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getContext());
            final int defaultImageHeight = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getContext());
            int width = defaultImageWidth;
            int height = defaultImageHeight;

            BitmapDrawable fullDrawable = ImageLoader.getFromCache(urlPath, ImageOptions.getDefaultOptions());
            if (fullDrawable == null) {
                height = 1;
                width = 1;
            }

            // 先用默认的勋章图，等下载好后再重新刷一次
            SpannableStringBuilder texts = applyKnightBadge(context, msg, buffer, R.drawable.xunzhang_default_bitmap, width, height, urlPath);
            if (fullDrawable == null) {
                final String finalUrlPath = urlPath;
                final SpannableStringBuilder finalBuffer = buffer;
                ImageLoader.loadBitmap(AppConfig.getInstance().getContext(), urlPath, new ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            BitmapDrawable drawable = new BitmapDrawable(AppConfig.getInstance().getContext().getResources(), bitmap);
                            ImageLoader.putToCache(finalUrlPath, drawable, ImageOptions.getDefaultOptions());
                            int droidHeight = ICoreManagerBase.getCore(ActMedalCore.class).getMedalHeight(AppConfig.getInstance().getContext());
                            int droidWidth = ICoreManagerBase.getCore(ActMedalCore.class).getMedalWidth(AppConfig.getInstance().getContext());
                            // The refreshed text reaches callers only through msg.spannable. On
                            // failure the 1 by 1 placeholder stays.
                            msg.spannable = applyKnightBadge(context, msg, finalBuffer, R.drawable.xunzhang_default_bitmap, droidWidth, droidHeight, finalUrlPath);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                    }

                });

            }
            buffer = texts;
        }
        return buffer;
    }

    /**
     * Returns the cached full image for the URL, or null. On a miss it starts a download so a
     * later call can succeed. An empty URL gives null with no download.
     */
    public Drawable getBadgeDrawable(String badgePicUrl) {
        Drawable drawable = null;
        if (!StringUtils.isEmpty(badgePicUrl)) {
            drawable = ImageLoader.getFromCache(badgePicUrl, ImageOptions.getDefaultOptions());
        }

        if (drawable == null && !StringUtils.isEmpty(badgePicUrl)) {
            ImageLoader.downloadImage(badgePicUrl, ImageOptions.getDefaultOptions(), -1);
        }

        return drawable;
    }

    /**
     * 连击计时结束时记录的连击次数，用于判断是否达到连击里程碑。
     */
    private int reportedCount = baseCount;

    private boolean badgeEnabled = false;

    /**
     * The first hit of a combo starts the 3000 ms snapshot timer; every hit, including the first,
     * adds one to comboCount.
     */
    public void onComboHit() {
        if (!timerRunning) {
            timerRunning = true;
            handler.sendEmptyMessageDelayed(1, COMBO_TIMEOUT_MS);
        }
        comboCount++;
    }

    /**
     * The count is reported before resetCombo, because the reset sets it back to 1.
     */
    @CoreEvent(value = IGiftComboClient.class)
    public void onGiftComboTypeState(boolean trigger, GiftComboType type) {
        if (!trigger) {
            reportCombo();
            resetCombo();
        }
    }

    private void resetCombo() {
        timerRunning = false;
        // Dropping the pending snapshot means a combo ending before 3000 ms leaves reportedCount
        // as it was.
        handler.removeCallbacksAndMessages(null);
        comboCount = baseCount;
    }

    /**
     * Every combo end sends comboCount to the statistic core. A milestone goes to UserMedalCore
     * only when the count is unchanged since the snapshot and equals 10, 15, 20, 25 or 30. For
     * example, a snapshot of 15 with the combo ending at 15 reports 15; ending at 16 reports
     * nothing.
     */
    private void reportCombo() {
        Property property = new Property();
        property.putString("key1", String.valueOf(comboCount));
        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                .reportEvent(LoginUtil.getUid(), "51714", "0001", property);

        if (comboCount == reportedCount) {
            if (reportedCount == 10 || reportedCount == 15 || reportedCount == 20 || reportedCount == 25 || reportedCount == 30) {
                ICoreManagerBase.getCore(UserMedalCore.class).reportComsumeTaskCount(reportedCount);
                // Resetting the snapshot to 1 stops the same count from matching again until a new
                // snapshot records it.
                reportedCount = 1;
            }
        }
    }

    /**
     * Leaving a channel drops the running combo and the snapshot, so neither carries into the next
     * channel.
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info){
        resetCombo();
        reportedCount = 1;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public void setBadgeEnabled(boolean enabled) {
        this.badgeEnabled = enabled;
    }
}
