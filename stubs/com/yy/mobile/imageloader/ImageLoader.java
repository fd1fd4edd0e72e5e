// Stand-in for the host app's image loader: loads URLs, files, resources and GIFs into views through Glide and keeps
// decoded drawables in a memory cache that the callers read and fill by key.
package com.yy.mobile.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.transform.ImageTransform;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class ImageLoader {

    public static final ImageLoader INSTANCE = new ImageLoader();
    public static final ImageLoader instance = INSTANCE;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Target<Bitmap>> PENDING = new HashMap<>();
    private static final LruCache<String, BitmapDrawable> CACHE =
            new LruCache<String, BitmapDrawable>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    Bitmap bitmap = value.getBitmap();
                    return bitmap == null ? 1 : bitmap.getByteCount();
                }
            };

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Told when a bitmap has been fetched; each caller overrides the one name it uses of each pair. */
    public abstract static class ImageLoadCallback {
        public void onLoadSuccess(Bitmap bitmap) { onSuccess(bitmap); }
        public void onSuccess(Bitmap bitmap) { onLoadSucceeded(bitmap); }
        public void onLoadSucceeded(Bitmap bitmap) { onLoadComplete(bitmap); }
        public void onLoadComplete(Bitmap bitmap) { onLoaded(bitmap); }
        public void onLoaded(Bitmap bitmap) { onResponse(bitmap); }
        public void onResponse(Bitmap bitmap) { }
        public void onLoadFailed(Exception e) { onError(e); }
        public void onError(Exception e) { onFail(e); }
        public void onFail(Exception e) { }
    }

    public interface BitmapLoadListener {
        void onLoadSuccess(Bitmap bitmap);

        void onLoadFailed(Exception e);
    }

    public interface ImageLoadListener {
        void onLoadFailed(Exception e);

        void onLoadComplete(Object resource, boolean fromMemoryCache);
    }

    // ---- memory cache -------------------------------------------------------------------------

    public static BitmapDrawable getCachedDrawable(String key) {
        return key == null ? null : CACHE.get(key);
    }

    public static BitmapDrawable getCachedDrawable(String url, ImageOptions options) {
        return url == null ? null : getCachedDrawable(options.cacheKey(url));
    }

    public static void putCachedDrawable(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null) {
            CACHE.put(key, drawable);
        }
    }

    public static void putCachedDrawable(String url, BitmapDrawable drawable, ImageOptions options) {
        if (url != null) {
            putCachedDrawable(options.cacheKey(url), drawable);
        }
    }

    /** A resource image decoded at the options' size, kept in the memory cache. */
    public static BitmapDrawable loadDrawable(int resId, ImageOptions options) {
        String key = options.cacheKey("res:" + resId);
        BitmapDrawable drawable = getCachedDrawable(key);
        if (drawable == null) {
            Context context = AppConfig.getInstance().getAppContext();
            Bitmap bitmap = BitmapDrawables.decodeResource(context.getResources(), resId, options.getWidth(), options.getHeight());
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
                putCachedDrawable(key, drawable);
            }
        }
        return drawable;
    }

    /** Starts fetching an image into the memory cache, under the key of the url and options. */
    public static void loadImage(final String url, final ImageOptions options, int defaultRes) {
        if (isEmptyUrl(url) || getCachedDrawable(url, options) != null) {
            return;
        }
        final String key = options.cacheKey(url);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                final Context context = AppConfig.getInstance().getAppContext();
                BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap();
                if (options.hasSize()) {
                    request = request.override(options.getWidth(), options.getHeight());
                }
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        PENDING.remove(key);
                        putCachedDrawable(key, new BitmapDrawable(context.getResources(), bitmap));
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        PENDING.remove(key);
                    }
                };
                PENDING.put(key, target);
                request.into(target);
            }
        });
    }

    /** Stops a fetch started by loadImage(url, options, defaultRes). */
    public static void cancelLoad(final String url, final ImageOptions options) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Target<Bitmap> target = PENDING.remove(options.cacheKey(url));
                if (target != null) {
                    Glide.clear(target);
                }
            }
        });
    }

    // ---- views --------------------------------------------------------------------------------

    /** Glide's target for the view; its request is kept under a key, so the view's own tag stays its owner's. */
    private static GlideDrawableImageViewTarget drawableTarget(final ImageView view) {
        return new GlideDrawableImageViewTarget(view) {
            @Override
            public void setRequest(Request request) {
                view.setTag(R.id.image_loader_request, request);
            }

            @Override
            public Request getRequest() {
                return (Request) view.getTag(R.id.image_loader_request);
            }
        };
    }

    /** Shows the url in the view (its background when it is no ImageView), with a placeholder and an error image. */
    public static void loadImage(final String url, final View view, final ImageOptions options, final int placeholderRes, final int errorRes) {
        if (view == null) {
            return;
        }
        if (isEmptyUrl(url)) {
            int res = errorRes != 0 ? errorRes : placeholderRes;
            if (res != 0) {
                loadImage(res, view, options);
            }
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                DrawableRequestBuilder<String> request = Glide.with(view.getContext().getApplicationContext()).load(url);
                if (placeholderRes != 0) {
                    request = request.placeholder(placeholderRes);
                }
                if (errorRes != 0) {
                    request = request.error(errorRes);
                }
                if (options != null && options.hasSize()) {
                    request = request.override(options.getWidth(), options.getHeight());
                }
                if (view instanceof ImageView) {
                    request.into(drawableTarget((ImageView) view));
                } else {
                    request.into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            if (placeholder != null) {
                                view.setBackgroundDrawable(placeholder);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (errorDrawable != null) {
                                view.setBackgroundDrawable(errorDrawable);
                            }
                        }

                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                            view.setBackgroundDrawable(drawable);
                        }
                    });
                }
            }
        });
    }

    public static void loadImage(String url, View view, ImageOptions options, int defaultRes) {
        loadImage(url, view, options, defaultRes, defaultRes);
    }

    public static void loadImage(String url, View view, ImageOptions options) {
        loadImage(url, view, options, 0, 0);
    }

    public static void loadImage(View view, String url, int defaultRes) {
        loadImage(url, view, ImageOptions.defaultOptions(), defaultRes, defaultRes);
    }

    /** Shows a resource image in the view (its background when it is no ImageView). */
    public static void loadImage(int resId, View view, ImageOptions options) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    public static void displayImage(String url, View view, int width, int height, int placeholderRes, int errorRes) {
        loadImage(url, view, new ImageOptions(width, height), placeholderRes, errorRes);
    }

    public static void loadImageWithListener(final ImageView view, final String url, int placeholderRes, int errorRes,
                                             final ImageLoadListener listener) {
        DrawableRequestBuilder<String> request = Glide.with(view.getContext().getApplicationContext()).load(url);
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        request.listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadFailed(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (listener != null) {
                    // Told after the image is set, so that the listener may change the view.
                    final GlideDrawable shown = resource;
                    final boolean fromMemory = isFromMemoryCache;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadComplete(shown, fromMemory);
                        }
                    });
                }
                return false;
            }
        }).into(drawableTarget(view));
    }

    // ---- bitmaps ------------------------------------------------------------------------------

    /** Fetches the bitmap of a url or file path and hands it to the callback on the main thread. */
    public static void loadBitmap(final Context context, final String url, final ImageLoadCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        if (callback != null) {
                            callback.onLoadSuccess(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onLoadFailed(e != null ? e : new Exception("load failed: " + url));
                        }
                    }
                });
            }
        });
    }

    public static void loadBitmap(final Context context, final String url, final BitmapLoadListener listener, final int width,
                                  final int height, final boolean skipMemoryCache, final ImageTransform... transforms) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BitmapRequestBuilder<String, Bitmap> request = Glide.with(context.getApplicationContext()).load(url).asBitmap()
                        .skipMemoryCache(skipMemoryCache);
                if (transforms != null && transforms.length > 0) {
                    request = request.transform(adapt(context, transforms));
                }
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(width > 0 ? width : Target.SIZE_ORIGINAL,
                        height > 0 ? height : Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        listener.onLoadSuccess(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        listener.onLoadFailed(e != null ? e : new Exception("load failed: " + url));
                    }
                };
                request.into(target);
            }
        });
    }

    // ---- GIFs ---------------------------------------------------------------------------------

    /** Plays an animated GIF from a file path or url in the view, showing the placeholder until it is ready. */
    public static void loadGif(final ImageView view, final String path, Drawable placeholder) {
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        if (isEmptyUrl(path)) {
            return;
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            showGifFile(view, new File(path));
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Glide.with(view.getContext().getApplicationContext()).load(path).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File file, GlideAnimation<? super File> animation) {
                        showGifFile(view, file);
                    }
                });
            }
        });
    }

    private static void showGifFile(ImageView view, File file) {
        try {
            GifDrawable gif = new GifDrawable(file);
            view.setImageDrawable(gif);
            gif.start();
        } catch (Exception e) {
            android.util.Log.w("ImageLoader", "not a GIF: " + file, e);
        }
    }

    public static boolean isEmptyUrl(String url) {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim());
    }

    public static boolean isValidImageUrl(String url) {
        return !isEmptyUrl(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    // ---- the builder form ---------------------------------------------------------------------

    public ImageBuilder load(View view, String url) {
        return new ImageBuilder(view, url, 0);
    }

    public ImageBuilder load(View view, String url, int defaultRes) {
        return new ImageBuilder(view, url, defaultRes);
    }

    /** Loads one url into an ImageView, with transforms applied to the bitmap. */
    public static class ImageBuilder {
        private final View view;
        private final String url;
        private final int defaultRes;
        private ImageTransform[] transforms = new ImageTransform[0];

        ImageBuilder(View view, String url, int defaultRes) {
            this.view = view;
            this.url = url;
            this.defaultRes = defaultRes;
        }

        public static ImageBuilder create(View view, String url, int defaultRes) {
            return new ImageBuilder(view, url, defaultRes);
        }

        public ImageBuilder transform(ImageTransform[] transforms) {
            this.transforms = transforms;
            return this;
        }

        public void into() {
            if (isEmptyUrl(url) || !(view instanceof ImageView)) {
                loadImage(url, view, ImageOptions.defaultOptions(), defaultRes, defaultRes);
                return;
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Context context = view.getContext().getApplicationContext();
                    BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap();
                    if (defaultRes != 0) {
                        request = request.placeholder(defaultRes).error(defaultRes);
                    }
                    if (transforms.length > 0) {
                        request = request.transform(adapt(context, transforms));
                    }
                    request.into(new BitmapImageViewTarget((ImageView) view) {
                        @Override
                        public void setRequest(Request request) {
                            view.setTag(R.id.image_loader_request, request);
                        }

                        @Override
                        public Request getRequest() {
                            return (Request) view.getTag(R.id.image_loader_request);
                        }
                    });
                }
            });
        }

        // The same steps under the other names the callers use.
        public ImageBuilder transforms(ImageTransform... transforms) { return transform(transforms); }
        public void start() { into(); }
        public void load() { into(); }
    }

    private static BitmapTransformation[] adapt(Context context, ImageTransform[] transforms) {
        BitmapTransformation[] adapted = new BitmapTransformation[transforms.length];
        for (int i = 0; i < transforms.length; i++) {
            final ImageTransform transform = transforms[i];
            adapted[i] = new BitmapTransformation(context) {
                @Override
                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                    return transform.transform(toTransform);
                }

                @Override
                public String getId() {
                    return transform.getId();
                }
            };
        }
        return adapted;
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    // The same operations under the other names the callers use.
    public static BitmapDrawable getCachedBitmapDrawable(String key) { return getCachedDrawable(key); }
    public static BitmapDrawable getCachedDrawableByKey(String key) { return getCachedDrawable(key); }
    public static BitmapDrawable getDrawableByKey(String key) { return getCachedDrawable(key); }
    public static BitmapDrawable getDrawableFromCache(String key) { return getCachedDrawable(key); }
    public static BitmapDrawable getFromMemoryCache(String key) { return getCachedDrawable(key); }
    public static BitmapDrawable getMemoryCache(String key) { return getCachedDrawable(key); }
    public static BitmapDrawable getBitmapDrawableFromCache(String url, ImageOptions options) { return getCachedDrawable(url, options); }
    public static BitmapDrawable getCachedImage(String url, ImageOptions options) { return getCachedDrawable(url, options); }
    public static BitmapDrawable getFromCache(String url, ImageOptions options) { return getCachedDrawable(url, options); }
    public static BitmapDrawable loadCachedDrawable(String url, ImageOptions options) { return getCachedDrawable(url, options); }
    public static BitmapDrawable loadDrawable(String url, ImageOptions options) { return getCachedDrawable(url, options); }
    public static void cacheDrawable(String key, BitmapDrawable drawable) { putCachedDrawable(key, drawable); }
    public static void putCachedBitmapDrawable(String key, BitmapDrawable drawable) { putCachedDrawable(key, drawable); }
    public static void putDrawableByKey(String key, BitmapDrawable drawable) { putCachedDrawable(key, drawable); }
    public static void putDrawableCache(String key, BitmapDrawable drawable) { putCachedDrawable(key, drawable); }
    public static void putDrawableToCache(String key, BitmapDrawable drawable) { putCachedDrawable(key, drawable); }
    public static void putMemoryCache(String key, BitmapDrawable drawable) { putCachedDrawable(key, drawable); }
    public static void putToMemoryCache(String key, BitmapDrawable drawable) { putCachedDrawable(key, drawable); }
    public static void cacheDrawable(String url, BitmapDrawable drawable, ImageOptions options) { putCachedDrawable(url, drawable, options); }
    public static void cacheDrawableWithOptions(String url, BitmapDrawable drawable, ImageOptions options) { putCachedDrawable(url, drawable, options); }
    public static void putBitmapDrawableToCache(String url, BitmapDrawable drawable, ImageOptions options) { putCachedDrawable(url, drawable, options); }
    public static void putDrawable(String url, BitmapDrawable drawable, ImageOptions options) { putCachedDrawable(url, drawable, options); }
    public static void putImageCache(String url, BitmapDrawable drawable, ImageOptions options) { putCachedDrawable(url, drawable, options); }
    public static void putToCache(String url, BitmapDrawable drawable, ImageOptions options) { putCachedDrawable(url, drawable, options); }
    public static BitmapDrawable loadBitmapDrawable(int resId, ImageOptions options) { return loadDrawable(resId, options); }
    public static BitmapDrawable loadResourceDrawable(int resId, ImageOptions options) { return loadDrawable(resId, options); }
    public static BitmapDrawable getResourceDrawable(int resId, ImageOptions options) { return loadDrawable(resId, options); }
    public static BitmapDrawable getDrawableFromResource(int resId, ImageOptions options) { return loadDrawable(resId, options); }
    public static BitmapDrawable getDrawable(int resId, ImageOptions options) { return loadDrawable(resId, options); }
    public static void preloadResource(int resId, ImageOptions options) { loadDrawable(resId, options); }
    public static void preloadImage(String url, ImageOptions options, int defaultRes) { loadImage(url, options, defaultRes); }
    public static void preloadImage(String url, ImageOptions options) { loadImage(url, options, 0); }
    public static void downloadImage(String url, ImageOptions options, int defaultRes) { loadImage(url, options, defaultRes); }
    public static void loadImageWithError(String url, View view, ImageOptions options, int placeholderRes, int errorRes) { loadImage(url, view, options, placeholderRes, errorRes); }
    public static void loadImageWithFallback(String url, View view, ImageOptions options, int placeholderRes, int errorRes) { loadImage(url, view, options, placeholderRes, errorRes); }
    public static void loadImageWithOptions(String url, View view, ImageOptions options, int placeholderRes, int errorRes) { loadImage(url, view, options, placeholderRes, errorRes); }
    public static void loadUrl(String url, View view, ImageOptions options, int placeholderRes, int errorRes) { loadImage(url, view, options, placeholderRes, errorRes); }
    public static void loadImageWithOptions(String url, View view, ImageOptions options, int defaultRes) { loadImage(url, view, options, defaultRes); }
    public static void displayImage(String url, View view, ImageOptions options, int defaultRes) { loadImage(url, view, options, defaultRes); }
    public static void display(String url, View view, ImageOptions options, int defaultRes) { loadImage(url, view, options, defaultRes); }
    public static void displayWithDefault(String url, View view, ImageOptions options, int defaultRes) { loadImage(url, view, options, defaultRes); }
    public static void loadWithPlaceholder(String url, View view, ImageOptions options, int defaultRes) { loadImage(url, view, options, defaultRes); }
    public static void loadImageWithDefault(String url, View view, ImageOptions options, int defaultRes) { loadImage(url, view, options, defaultRes); }
    public static void loadIcon(String url, View view, ImageOptions options, int defaultRes) { loadImage(url, view, options, defaultRes); }
    public static void loadImageFile(String path, View view, ImageOptions options, int defaultRes) { loadImage(path, view, options, defaultRes); }
    public static void displayImage(String url, View view, ImageOptions options) { loadImage(url, view, options); }
    public static void displayImage(View view, String url, int defaultRes) { loadImage(view, url, defaultRes); }
    public static void displayImage(View view, String url) { loadImage(view, url, 0); }
    public static void loadHeadImage(View view, String url, int defaultRes) { loadImage(view, url, defaultRes); }
    public static void loadPortrait(View view, String url, int defaultRes) { loadImage(view, url, defaultRes); }
    public static void loadResource(int resId, View view, ImageOptions options) { loadImage(resId, view, options); }
    public static void loadImageRes(int resId, View view, ImageOptions options) { loadImage(resId, view, options); }
    public static void loadImageResource(int resId, View view, ImageOptions options) { loadImage(resId, view, options); }
    public static void loadDrawableRes(int resId, View view, ImageOptions options) { loadImage(resId, view, options); }
    public static void loadDrawable(int resId, View view, ImageOptions options) { loadImage(resId, view, options); }
    public static void load(int resId, View view, ImageOptions options) { loadImage(resId, view, options); }
    public static void display(int resId, View view, ImageOptions options) { loadImage(resId, view, options); }
    public static void displayImage(int resId, View view, ImageOptions options) { loadImage(resId, view, options); }
    public static void downloadBitmap(Context context, String url, ImageLoadCallback callback) { loadBitmap(context, url, callback); }
    public static void loadAsync(Context context, String url, ImageLoadCallback callback) { loadBitmap(context, url, callback); }
    public static void requestBitmap(Context context, String url, ImageLoadCallback callback) { loadBitmap(context, url, callback); }
    public static void loadImage(Context context, String url, ImageLoadCallback callback) { loadBitmap(context, url, callback); }
    public static void playGif(ImageView view, String path, Drawable placeholder) { loadGif(view, path, placeholder); }
    public static void showGif(ImageView view, String path) { loadGif(view, path, null); }
    public static void loadGif(String url, ImageView view, ImageOptions options, int placeholderRes, int errorRes) { loadGif(view, url, placeholderRes != 0 ? view.getResources().getDrawable(placeholderRes) : null); }
}
