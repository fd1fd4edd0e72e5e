/*
 * Builds and looks up the true-love treasure badge drawables: a background image with the treasure
 * name drawn centred on it. It also maps badge levels to icon and background resources. A single
 * shared instance is used. Its pixel sizes and text paints are set up from the first Context
 * passed in, and stay in use until release clears the instance. Finished drawables are looked up
 * in the ImageLoader cache under keys built from the name and level. Only the special variant
 * stores its result back into that cache.
 */
package com.yy.mobile.ui.truelove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.truelove.TrueLoveInfo;

/**
 * @Description Cache badge bitmap
 */
public class TreasureBadgeCache {

    /**
     * Draws the background bitmap onto the badge canvas; it is used with default settings.
     */
    private Paint bitmapPaint = new Paint();

    /**
     * Text paint for normal badges; size and colour are set on the first createBadgeDrawable call.
     */
    private Paint textPaint = new Paint();

    /**
     * Text paint for special badges; it is configured on the first createSpecialBadgeDrawable
     * call.
     */
    private Paint specialTextPaint = new Paint();

    /**
     * Normal badge sizes in pixels. They stay 0 until createBadgeDrawable first runs, and
     * badgeWidth <= 0 is the "not yet measured" test.
     */
    private int badgeHeight;
    private int badgeTextSize;
    private int badgeTextPadding;
    private int badgeShadowOffset;
    /**
     * Special badge sizes in pixels, set lazily the same way, keyed on specialBadgeWidth.
     */
    private int specialBadgeHeight;
    private int badgeWidth;
    private int specialBadgeWidth;
    private int specialTextSize;
    private int specialTextPadding;
    private int specialShadowOffset;

    private Bitmap badgeBitmap;

    /**
     * Only stored and returned through setPending/isPending.
     */
    private boolean pending = false;

    private static TreasureBadgeCache sInstance;

    private String treasureName;

    private TreasureBadgeCache() {
    }

    /**
     * Synchronized, so two threads cannot create two instances; after release the next call builds
     * a fresh one with unset sizes.
     */
    public static synchronized TreasureBadgeCache getInstance() {
        if (sInstance == null) {
            sInstance = new TreasureBadgeCache();
        }
        return sInstance;
    }

    /**
     * Returns null when the group list is null or empty. Otherwise it looks up the current login
     * uid, as a string, in the by-uid map, which can still be null if that uid has no entry.
     */
    public static TrueLoveInfo.TreasureGroupData getCurrentGroupData() {
        if (TrueLoveInfo.MyTrueLoveInfo.treasureGroupDatas != null && TrueLoveInfo.MyTrueLoveInfo.treasureGroupDatas.size() > 0) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("TreasureMedal", "[getTrueLoveInfo],uid=" + LoginUtil.getUid() + "micId=" + ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(), new Object[0]);
            }
            return TrueLoveInfo.MyTrueLoveInfo.treasureGroupDatasByUid.get(String.valueOf(LoginUtil.getUid()));
        }
        return null;
    }

    /**
     * Returns a drawable bounded to badgeWidth x badgeHeight, or null when the background resource
     * for the level cannot be loaded.
     */
    public Drawable createBadgeDrawable(int badge, String treasureName, Context context) {
        // The first caller's Context fixes the density used by every later call on this instance.
        if (badgeWidth <= 0) {
            badgeWidth = DensityUtils.dipToPx(context, 45f);
            badgeHeight = DensityUtils.dipToPx(context, 15f);
            badgeTextSize = DensityUtils.spToPx(context, 9f);
            badgeTextPadding = DensityUtils.dipToPx(context, 15f);
            badgeShadowOffset = DensityUtils.dipToPx(context, 0.5f);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(badgeTextSize);
            textPaint.setColor(ContextCompat.getColor(context, R.color.live_common_color_9));
        }
        // A name "Gold" at level 3 gives the key "Gold_truelove_3".
        String treasureKey = treasureName + "_truelove_" + badge;

        final BitmapDrawable cachedBitmapDrawable = ImageLoader.getCachedBitmapDrawable(treasureKey);
        if (cachedBitmapDrawable != null) {
            cachedBitmapDrawable.setBounds(0, 0, badgeWidth, badgeHeight);
        } else {
            final BitmapDrawable badgeDrawable = ImageLoader.loadResourceDrawable(getTreasureBgRes(badge), ImageOptions.defaultOptions());
            if (badgeDrawable == null) {
                return null;
            }
            final Bitmap treasureBitmap = Bitmap.createBitmap(badgeWidth, badgeHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(treasureBitmap);
            canvas.drawBitmap(badgeDrawable.getBitmap(), 0, 0, bitmapPaint);

            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // This centres the text vertically: with height 45, top -30 and bottom 8, the baseline
            // is (45 - 8 + 30) / 2 = 33.
            int baseline = (badgeHeight - fontMetrics.bottom - fontMetrics.top) / 2;
            float textWidth = textPaint.measureText(treasureName);
            // The text is centred in the badge width plus the padding, then moved left by twice
            // the shadow offset. With width 135, padding 45, text width 60 and an offset of 1, x =
            // (135 + 45 - 60) * 0.5 - 2 = 58.
            canvas.drawText(treasureName, (badgeWidth +
                    badgeTextPadding - textWidth) * 0.5f - badgeShadowOffset * 2, baseline - badgeShadowOffset, textPaint);
            final BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), treasureBitmap);
            bitmapDrawable.setBounds(0, 0, badgeWidth, badgeHeight);
            return bitmapDrawable;
        }
        return cachedBitmapDrawable;
    }

    /**
     * Same as createBadgeDrawable but wider, with white 10sp text and one fixed background, and
     * the result is cached.
     */
    public Drawable createSpecialBadgeDrawable(int badge, String treasureName, Context context) {
        if (specialBadgeWidth <= 0) {
            specialBadgeWidth = DensityUtils.dipToPx(context, 57.5f);
            specialBadgeHeight = DensityUtils.dipToPx(context, 15f);
            specialTextSize = DensityUtils.spToPx(context, 10f);
            specialTextPadding = DensityUtils.dipToPx(context, 15f);
            specialShadowOffset = DensityUtils.dipToPx(context, 0.5f);
            specialTextPaint.setAntiAlias(true);
            specialTextPaint.setTextSize(specialTextSize);
            specialTextPaint.setColor(Color.parseColor("#ffffff"));
        }
        // The "_isSpecial_true" suffix keeps these entries apart from normal badges with the same
        // name and level.
        String treasureKey = treasureName + "_truelove_" + badge + "_isSpecial_true";
        final BitmapDrawable cachedBitmapDrawable = ImageLoader.getCachedBitmapDrawable(treasureKey);
        if (cachedBitmapDrawable != null) {
            cachedBitmapDrawable.setBounds(0, 0, specialBadgeWidth, specialBadgeHeight);
        } else {
            final BitmapDrawable badgeDrawable = ImageLoader.loadResourceDrawable(R.drawable.truelove_special_cba_bg, ImageOptions.defaultOptions());
            if (badgeDrawable == null) {
                return null;
            }
            final Bitmap treasureBitmap = Bitmap.createBitmap(specialBadgeWidth, specialBadgeHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(treasureBitmap);
            canvas.drawBitmap(badgeDrawable.getBitmap(), 0, 0, bitmapPaint);
            Paint.FontMetricsInt fontMetricsInt = specialTextPaint.getFontMetricsInt();
            int baseline = (specialBadgeHeight - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            float textWidth = specialTextPaint.measureText(treasureName);
            canvas.drawText(treasureName, (specialBadgeWidth +
                    specialTextPadding - textWidth) * 0.5f - specialShadowOffset * 2 - 1f, baseline - specialShadowOffset, specialTextPaint);
            final BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), treasureBitmap);
            bitmapDrawable.setBounds(0, 0, specialBadgeWidth, specialBadgeHeight);
            // Stored so the next call with the same name and level takes the cached branch above.
            ImageLoader.putCachedBitmapDrawable(treasureKey, bitmapDrawable);
            return bitmapDrawable;
        }
        return cachedBitmapDrawable;
    }

    /**
     * Levels 2-3, 4-5, 6 and 7 map to four icons; any other level returns 0.
     */
    public int getTreasureIconRes(int badge) {
        switch (badge) {
            case 2:
            case 3:
                return R.drawable.icon_treasure_one;
            case 4:
            case 5:
                return R.drawable.icon_treasure_two;
            case 6:
                return R.drawable.icon_treasure_three;
            case 7:
                return R.drawable.icon_treasure_four;
            default:
                return 0;
        }
    }

    /**
     * Same level grouping as getTreasureIconRes but with the large icons; 0 for unmapped levels.
     */
    public int getTreasureBigIconRes(int badge) {
        switch (badge) {
            case 2:
            case 3:
                return R.drawable.icon_treasure_big_one;
            case 4:
            case 5:
                return R.drawable.icon_treasure_big_two;
            case 6:
                return R.drawable.icon_treasure_big_three;
            case 7:
                return R.drawable.icon_treasure_big_four;
            default:
                return 0;
        }
    }

    /**
     * Levels 1-5 each have their own background; 6 and every other value, including 0 and
     * negatives, use the basic one.
     */
    public int getTreasureBgRes(int badge) {
        if (badge == 1) {
            return R.drawable.bg_treasure1;
        } else if (badge == 2) {
            return R.drawable.bg_treasure2;
        } else if (badge == 3) {
            return R.drawable.bg_treasure3;
        } else if (badge == 4) {
            return R.drawable.bg_treasure4;
        } else if (badge == 5) {
            return R.drawable.bg_treasure5;
        } else if (badge == 6) {
            return R.drawable.bg_treasure_basic;
        } else {
            return R.drawable.bg_treasure_basic;
        }
    }

    /**
     * Recycles badgeBitmap if set and drops the shared instance. References already held to this
     * object remain usable, but getInstance will return a new one.
     */
    public void release() {
        if (badgeBitmap != null) {
            badgeBitmap.recycle();
        }
        sInstance = null;
    }

    public void setTreasureName(String treasureName) {
        this.treasureName = treasureName;
    }

    public String getTreasureName() {
        return treasureName;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }
}
