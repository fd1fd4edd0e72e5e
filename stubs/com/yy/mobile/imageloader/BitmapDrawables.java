// Stand-in for the host app's bitmap decoding helpers: decode resources, files and bytes, scaled down to a requested size.
package com.yy.mobile.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.ImageCache;
import com.yy.mobile.image.ImageOptions;

public class BitmapDrawables {

    private static final ImageCache IMAGE_CACHE = new ImageCache();

    /** The image cache that image requests share. */
    public static ImageCache getImageCache() {
        return IMAGE_CACHE;
    }

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** A resource image scaled to width x height; drawables that are not bitmaps are drawn at that size. */
    public static BitmapDrawable fromResource(int width, int height, int resId) {
        Resources res = AppConfig.getInstance().getAppContext().getResources();
        Bitmap bitmap = decodeResource(res, resId, width, height);
        if (bitmap == null) {
            return null;
        }
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return new BitmapDrawable(res, bitmap);
    }

    public static Bitmap decodeResource(Context context, int resId, ImageOptions options) {
        return decodeResource(context.getResources(), resId, options.getWidth(), options.getHeight());
    }

    public static Bitmap decodeByteArray(byte[] data, ImageOptions options) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = calculateInSampleSize(opts, options.getWidth(), options.getHeight());
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    public static Bitmap decodeBitmap(String path, ImageOptions options, boolean mutable) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = calculateInSampleSize(opts, options.getWidth(), options.getHeight());
        opts.inJustDecodeBounds = false;
        opts.inMutable = mutable;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static void setDrawable(int resId, ImageView view, ImageOptions options) {
        ImageLoader.loadImage(resId, view, options);
    }

    static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
        if (resId == 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, opts);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = res.getDrawable(resId);
        int w = reqWidth > 0 ? reqWidth : Math.max(drawable.getIntrinsicWidth(), 1);
        int h = reqHeight > 0 ? reqHeight : Math.max(drawable.getIntrinsicHeight(), 1);
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    // The same operation under the other names the callers use.
    public static BitmapDrawable decodeDrawable(int width, int height, int resId) { return fromResource(width, height, resId); }
    public static BitmapDrawable decodeResourceDrawable(int width, int height, int resId) { return fromResource(width, height, resId); }
    public static BitmapDrawable createBitmapDrawable(int width, int height, int resId) { return fromResource(width, height, resId); }
    public static BitmapDrawable createDrawable(int width, int height, int resId) { return fromResource(width, height, resId); }
}
