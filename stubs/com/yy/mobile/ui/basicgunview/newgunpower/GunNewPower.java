// Stand-in for the host app's danmu engine: one chat item drawn into a bitmap.
package com.yy.mobile.ui.basicgunview.newgunpower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class GunNewPower {
    public long uid;
    public String nickname;
    protected String mPowder;
    protected String mAnchorName = "";
    protected String mChannelName = "";
    protected boolean mIsMyself;
    protected int mWidth;
    protected int mHeight;
    /** Text sizes in sp. */
    protected float mTextSize = 16;
    protected float mDrawableTextSize = 14;
    protected String mCaption;
    public Bitmap mBitmap;
    /** The text and its size in sp as a gift item (GiftDanMuPower) draws them, and the bitmap it draws into. */
    protected String content;
    protected float textSize = 16;
    public Bitmap bitmap;

    public GunNewPower(long uid, String powder, boolean isMySelf) {
        this.uid = uid;
        this.mPowder = powder;
        this.mIsMyself = isMySelf;
        this.content = powder;
    }

    public GunNewPower(long uid, String powder, int width, int height, boolean isMySelf) {
        this(uid, powder, isMySelf);
        this.mWidth = width;
        this.mHeight = height;
    }

    /** Draws the item before it is shown; gift items draw their own bubble. */
    public void prepareBitmap(Context context) {
        renderBitmap(context);
    }

    /** Draws "nickname : text", yellow for the user's own item. */
    public void renderBitmap(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(mTextSize * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(mIsMyself ? Color.YELLOW : Color.WHITE);
        paint.setShadowLayer(3, 1, 1, Color.BLACK);
        String text = (nickname == null ? "" : nickname + " : ") + mPowder;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 4;
        int height = (int) Math.ceil(metrics.bottom - metrics.top) + 4;
        mBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        new Canvas(mBitmap).drawText(text, 2, 2 - metrics.top, paint);
    }
}
