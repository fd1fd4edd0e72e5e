/*
 * Renders one gift bullet comment into a single bitmap: the sender name, "送出", the gift icon
 * scaled to a 28dp square, and the count followed by "个". Each text piece is drawn twice, first as
 * a black outline and then in yellow. Callers set senderName, giftCount and optionally giftIcon
 * before calling prepareBitmap, which stores the result in the inherited bitmap field. Bitmap
 * width comes from measuring the inherited content string rather than the pieces actually drawn,
 * and the height equals the icon height.
 */
package com.yy.mobilelive.ui.danmu.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.util.DensityUtils;

/**
 * 礼物弹幕类型
 */

public class GiftDanMuPower extends GunNewPower{

    /**
     * Public fields filled by the caller before prepareBitmap; only senderName, giftCount and
     * giftIcon affect the drawing.
     */
    public long uid;

    public String senderName;
    public int giftCount;
    public String senderAvatar;
    public String giftKey;

    public Bitmap giftIcon;

    public GiftDanMuPower(long uid, String info, boolean isSelf) {
        super(uid, info, isSelf);
    }

    @Override
    public void prepareBitmap(Context context) {
        // Yellow text paint whose size is the inherited textSize converted from sp to px; it
        // drives every text measurement below.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtils.sp2px(AppConfig.getInstance().getAppContext(), textSize));
        paint.setColor(Color.parseColor("#FFFF00"));
        paint.setTextAlign(Paint.Align.LEFT);

        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setTextSize(DensityUtils.sp2px(AppConfig.getInstance().getAppContext(), textSize));
        paint1.setColor(Color.parseColor("#FFFF00"));
        paint1.setTextAlign(Paint.Align.LEFT);

        Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setAntiAlias(true);
        timePaint.setColor(Color.parseColor("#99000000"));


        // Shadow radius is 1 + density and the offset is (density, 1); at density 3 that gives
        // radius 4 and an offset of (3, 1).
        paint.setShadowLayer(1f + AppConfig.getInstance().getAppContext().getResources().
                getDisplayMetrics().density, AppConfig.getInstance().getAppContext().getResources().
                getDisplayMetrics().density, 1, Color.BLACK);
        paint1.setShadowLayer(1f + AppConfig.getInstance().getAppContext().getResources().
                getDisplayMetrics().density, AppConfig.getInstance().getAppContext().getResources().
                getDisplayMetrics().density, 1, Color.BLACK);

        // Baseline distance from the top is -ascent rounded to an int, so an ascent of -30.2 gives
        // 30.
        float upStart = (int) (0f - paint.ascent() + 0.5f);
        // Two spaces plus 24 + 36 px of slack are added to the content width, so a 200px content
        // string gives a bubble about 260px wide plus the space width.
        int gunBubbleWidth = (int) (paint.measureText(content + "  ") + 24 + 36 + 0.5f);
        int gunBubbleHeight = (int) (paint.descent() + upStart + 0.5f);

        int leftIconStart = DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 8);
        int leftIconEnd = DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 8);

        int iconHeight = DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 28);
        int iconWidth = DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 28);

        // Vertical offset that centres the text line inside the icon-height bitmap, for example
        // (84 - 40) / 2 = 22 at density 3; it goes negative when the text is taller than the icon.
        int gunBubbleH = (iconHeight - gunBubbleHeight) / 2;

        // 8dp of padding is added on each side of the bubble.
        int totalW = gunBubbleWidth + leftIconEnd + leftIconStart;


        // With no count or no name, the method returns before any bitmap is created, so the bitmap
        // field keeps whatever it held before.
        if (giftCount == 0 || senderName == null) {
            return;
        }

        Bitmap danMuBitmap = Bitmap.createBitmap(totalW, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(danMuBitmap);

        // The default icon is stored back into giftIcon, so later calls on this object skip
        // decoding it again.
        if (giftIcon == null) {
            giftIcon = BitmapFactory.decodeResource(AppConfig.getInstance().getAppContext().getResources(), R.drawable.ic_default_gift);
        }

        Bitmap scaledIcon = scaleBitmap(giftIcon, iconWidth, iconHeight);

        // Save, then shift everything right by the left padding; restoreToCount below undoes the
        // shift.
        int  count = canvas.save();
        canvas.translate(leftIconStart, 0);

        // The outline paint copies paint's size and shadow, then fills and strokes in black with a
        // width of one density unit; drawing it first lets the yellow pass sit on top as a
        // bordered glyph.
        Paint strokePaint = new Paint(paint);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(AppConfig.getInstance().getAppContext().getResources().getDisplayMetrics().density);
        strokePaint.setColor(0xff000000);


        //画用户名
        canvas.drawText(senderName + " ", 0, (gunBubbleH + upStart), strokePaint);
        canvas.drawText(senderName + " ", 0, (gunBubbleH + upStart), paint);

        //画 送出
        int senderOffset = (int) (0 + (paint.measureText(senderName + " ") + 5));
        canvas.drawText("送出" , senderOffset, (gunBubbleH + upStart), strokePaint);
        canvas.drawText("送出" , senderOffset, (gunBubbleH + upStart), paint);

        //画 礼物图标
        int giftIconOffset = (int) (senderOffset + paint.measureText("送出 "));

        // The icon is drawn at y = 0 because the bitmap height equals the icon height.
        canvas.drawBitmap(scaledIcon, giftIconOffset, 0, strokePaint);
        canvas.drawBitmap(scaledIcon, giftIconOffset, 0, paint);

        //画 个数
        int giftCountOffset = 7 + iconWidth + giftIconOffset;
        canvas.drawText(giftCount + "个", giftCountOffset
                , (gunBubbleH + upStart), strokePaint);
        canvas.drawText(giftCount + "个", giftCountOffset
                , (gunBubbleH + upStart), paint);

        canvas.restoreToCount(count);
        this.bitmap = danMuBitmap;
    }

    /**
     * 缩放Bitmap
     *
     * @param bitmap_new 原始的bitmap
     * @param w          目标宽度
     * @param h          目标高度
     * @return 缩放后的bitmap
     */
    private Bitmap scaleBitmap(Bitmap bitmap_new, int w, int h) {
        // Scales to exactly w by h with independent factors, so aspect ratio is not kept; a 120x60
        // source scaled to 84x84 uses factors 0.7 and 1.4, with filtering on.
        int width = bitmap_new.getWidth();
        int height = bitmap_new.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        bitmap_new = Bitmap.createBitmap(bitmap_new, 0, 0, width, height, matrix,
                true);
        return bitmap_new;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }


    public String getGiftKey() {
        return giftKey;
    }

    public void setGiftKey(String giftKey) {
        this.giftKey = giftKey;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
