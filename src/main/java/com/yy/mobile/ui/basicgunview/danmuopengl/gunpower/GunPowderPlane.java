/*
 * Renders one plane-style danmu into an offscreen bitmap. The visible text is mPowder with
 * rich-text markup removed, cut to 15 characters, and joined with mChannelName. renderBitmap
 * measures the anchor name and this text to size the bitmap. It then draws the anchor name, the
 * plane icon and the text left to right, each with a black stroked copy drawn first so it gets an
 * outline. The finished bitmap is kept in the inherited mBitmap. scaleBitmap and
 * updateShaderMatrix are standalone helpers; the latter reuses one Matrix across calls.
 */
package com.yy.mobile.ui.basicgunview.danmuopengl.gunpower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.util.DensityUtils;
import com.garvato.liveapi.R;

public class GunPowderPlane extends GunNewPower {
    /**
     * One matrix reused by every updateShaderMatrix call; it is reset before each use, so no state
     * carries over between calls.
     */
    private final Matrix shaderMatrix = new Matrix();


    /**
     * The anchor name goes into the inherited mAnchorName, which renderBitmap draws before the
     * icon.
     */
    public GunPowderPlane(long uid, String powder, String anchorName,int width,int height, boolean isMySelf){
        super(uid, powder, width, height, isMySelf);
        this.mAnchorName = anchorName;
    }

    @Override
    public void renderBitmap(Context context) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_plane20);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtils.spToPx(AppConfig.getInstance().getAppContext(), mTextSize));
        textPaint.setColor(Color.parseColor("#b5d000"));
        textPaint.setTextAlign(Paint.Align.LEFT);

        Paint planePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        planePaint.setTextSize(DensityUtils.spToPx(AppConfig.getInstance().getAppContext(),  mDrawableTextSize));
        planePaint.setColor(Color.parseColor("#b5d000"));
        planePaint.setTextAlign(Paint.Align.LEFT);



        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.WHITE);


        textPaint.setShadowLayer(5, 3, 0, Color.BLACK);
        paint2.setShadowLayer(5, 3, 0, Color.BLACK);


        // Strips rich-text markup from the danmu by replacing it with an empty string, so only
        // plain text is measured and drawn.
        String anchor = RichTextChecker.replaceRichText(mPowder, "");

        String strtext = anchor + "点击进入" + mChannelName + "频道";
        // Text of 15 or more characters keeps its first 15 and gains "..."; a 20-character text
        // becomes 15 characters plus "...", and one of exactly 15 also gets the "...".
        if (anchor.length() >= 15) {
            strtext = anchor.substring(0, 15) + "...点击进入" + mChannelName + "频道";
        }

        // ascent() is negative, so its negation is the distance from the top to the baseline; an
        // ascent of -20.3 gives (int)(20.8) = 20.
        float textBaseY = (int) (-textPaint.ascent() + 0.5f);

        // Measures the anchor name, the text and two spaces with textPaint, plus 2px, and uses
        // that for the text part of the bitmap width.
        int width = (int) (2 + textPaint.measureText(mAnchorName + strtext + "  "));

        int iconWidth = DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 20.0F);

        int offset = DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 8.0F);

        int textWidth = DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 12.0F);


        // Total width adds the 8dp left shift, the 20dp icon and a further 20dp margin to the
        // measured text; the height is fixed at 28dp whatever the text size.
        int bitmapWidth = width + offset + iconWidth + DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 20.0F);
        int bitmapHigh = DensityUtils.dipToPx(AppConfig.getInstance().getAppContext(), 28.0F);

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHigh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        int save = canvas.save();

        // Shifts all later drawing 8dp right, which the extra offset in bitmapWidth makes room
        // for; restoreToCount undoes it.
        canvas.translate((float) offset, 0);


        // The border paints copy the fill paints, including textPaint's shadow, and stroke 3px in
        // black. Each item is drawn with the border paint first and the coloured paint on top,
        // which leaves a black outline.
        Paint paintBorder = new Paint(textPaint);
        paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBorder.setStrokeWidth(3);
        paintBorder.setColor(Color.BLACK);
        Paint paintBorder2 = new Paint(planePaint);
        paintBorder2.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBorder2.setStrokeWidth(3);
        paintBorder2.setColor(Color.BLACK);


        canvas.drawText(mAnchorName + " : ", 0, textBaseY, paintBorder2);
        canvas.drawText(mAnchorName + " : ", 0, textBaseY, planePaint);

        // The icon starts 12dp after the width of the bare anchor name measured with planePaint; "
        // : " is not measured, so with a name 60px wide and 12dp = 36px the icon sits at x = 96.
        int multibaceX = (int) (0 + textWidth + planePaint.measureText(mAnchorName));


        canvas.drawBitmap(icon, multibaceX, 0, paintBorder);
        canvas.drawBitmap(icon, multibaceX, 0, textPaint);
        // The text starts after the icon's 20dp width plus 3px of spacing.
        int offsetX = (int) (1.5f * 2 + iconWidth + multibaceX);


        canvas.drawText(strtext, offsetX, textBaseY, paintBorder);
        canvas.drawText(strtext, offsetX, textBaseY, textPaint);

        canvas.restoreToCount(save);

        mBitmap = bitmap;

    }


    /**
     * Scales source to exactly wid by hei with independent x and y factors, so aspect ratio is not
     * kept; 40x20 to 20x20 gives sx 0.5 and sy 1.0.
     */
    private Bitmap scaleBitmap(Bitmap source, int wid, int hei) {
        int width = 0;
        int height = 0;
        width = source.getWidth();
        height = source.getHeight();
        Matrix matrix = new Matrix();
        float sx = (float) wid / width;
        float sy = (float) hei / height;
        matrix.postScale(sx, sy);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, width, height,
                matrix, true);
        return bitmap;
    }

    // Scales the shader to cover the bounds and centers it, shifted by 2px.
    protected void updateShaderMatrix(BitmapShader bitmapShader1, int bitmapWidth, int bitmapHeight, Rect drawableBounds) {
        float dx = 0.0F;
        float dy = 0.0F;
        // Setting null resets the matrix to identity before the new scale and translation.
        this.shaderMatrix.set((Matrix) null);
        float scale;

        // Compares aspect ratios by cross-multiplying. If the bounds are relatively taller, the
        // scale comes from height and the overflow is centred horizontally; otherwise it is width.
        // For bounds 100x50 and a 50x50 bitmap, 2500 is not greater than 5000, so scale = 2, dy =
        // (50 - 100) * 0.5 = -25, and the y translation is (int)(-24.5) + 2 = -22.
        if (drawableBounds.height() * bitmapWidth > drawableBounds.width() * bitmapHeight) {
            scale = (float) drawableBounds.height() / (float) bitmapHeight;
            dx = ((float) drawableBounds.width() - (float) bitmapWidth * scale) * 0.5F;
        } else {
            scale = (float) drawableBounds.width() / (float) bitmapWidth;
            dy = ((float) drawableBounds.height() - (float) bitmapHeight * scale) * 0.5F;
        }

        this.shaderMatrix.setScale(scale, scale);
        this.shaderMatrix.postTranslate((int) (dx + 0.5F) + 2, (int) (dy + 0.5F) + 2);
        bitmapShader1.setLocalMatrix(this.shaderMatrix);
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    /**
     * Only mPowder and mIsMyself are printed.
     */
    @Override
    public String toString() {
        return "GunPowder{" +
                "mPowder'" + mPowder + '\'' +
                ", mIsMyself='" + mIsMyself + '\'' +
                '}';
    }
}
