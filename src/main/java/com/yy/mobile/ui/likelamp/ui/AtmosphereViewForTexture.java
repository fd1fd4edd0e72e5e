/*
 * Animates lamp sprites that rise on this texture-backed view and disappear once they pass their
 * type's removal line. Each addLamp overload prepares a sprite with a bitmap and a type, adds it
 * to the pending list under the lock, and starts the render thread. On every frame, drawContent
 * prunes that list under the lock and copies the survivors into a snapshot. The snapshot is drawn
 * outside the lock, with an alpha computed from each sprite's y position and type. Every threshold
 * comes from the measured height, so onMeasure has to run before sprites are drawn.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.BitmapUtil;
import com.garvato.core.gift.LimitedLinkedList;
import com.garvato.liveapi.R;

import java.util.LinkedList;
import java.util.Random;

public class AtmosphereViewForTexture extends TextureViewTemplate implements IAtmosphereView {
    /**
     * Snapshot of pendingSprites taken each frame, so drawing happens without holding the lock.
     */
    private LinkedList<LampSprite> visibleSprites = new LinkedList<>();

    /**
     * Shared monitor for pendingSprites, used by addSprite, drawContent and onPause.
     */
    private final byte[] lock = new byte[0];
    private final int spawnWidth = (int) DensityUtil.dpToPx(40f, AppConfig.getInstance().getAppContext());//40dp in px
    private final int spawnHeight = (int) DensityUtil.dpToPx(240f, AppConfig.getInstance().getAppContext());//240dp in px
    /**
     * Offset above fadeBandTop where type 2 sprites are dropped, so they leave while still
     * slightly visible.
     */
    private final int removeMargin = (int) DensityUtil.dpToPx(5f, AppConfig.getInstance().getAppContext());

    private float upperFadeLimit;
    private float fadeBandBottom;
    private float fadeBandTop;
    private float fadeBandHeight;
    private float recycleLine;
    private ArrayMap<PointF, PointF> spawnPoints;
    private int viewWidth;
    private boolean payIndexSet = false;//选过payIndex后为true,由setLocalPayIndex重置
    private int payIndex = 0;//本地payBitmap的索引
    private float alphaFactor = 1f;

    public AtmosphereViewForTexture(Context context) {
        this(context, null);
    }

    public AtmosphereViewForTexture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a measured height of 1000 px: upperFadeLimit 330, fadeBandBottom 625, fadeBandTop
        // 250, fadeBandHeight 375 and recycleLine 750.
        upperFadeLimit = measuredHeight * 0.33f;
        fadeBandBottom = measuredHeight * 5 / 8;
        fadeBandTop = measuredHeight * 1 / 4;
        fadeBandHeight = measuredHeight * 3 / 8;
        recycleLine = measuredHeight * 3 / 4;
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Pruning and copying happen in one locked step, so a sprite added concurrently lands
        // wholly in this frame or in the next.
        synchronized (lock) {
            cullSprites();
            visibleSprites.clear();
            visibleSprites.addAll(pendingSprites);
        }
        if (!CollectionUtil.isEmpty(visibleSprites)) {
            for (LampSprite sprite : visibleSprites) {
                float alpha;
                // Type 2 alpha falls linearly through the band. With the 1000 px example, y=625
                // gives 255, y=437.5 gives 127.5 and y=250 gives 0. Removal at
                // fadeBandTop+removeMargin happens just before zero.
                if (sprite.getType() == 2) {
                    if (sprite.getPosition().y <= fadeBandBottom && sprite.getPosition().y >= fadeBandTop) {
                        //fades out across the band
                        alpha = 255 * (sprite.getPosition().y - fadeBandTop) / fadeBandHeight;
                    } else {
                        alpha = 255;
                    }
                } else {
                    // Other types fade only above upperFadeLimit. With limit 330, y=165 gives
                    // 127.5, and y=0 gives 0.
                    if (sprite.getPosition().y <= upperFadeLimit) {
                        //fades out near the top
                        alpha = 255 * (sprite.getPosition().y) / upperFadeLimit;
                    } else {
                        alpha = 255;
                    }
                }
                // The global factor multiplies each alpha. For example, 0.4 turns 255 into 102,
                // and the int cast drops any fraction.
                float finalAlpha = alpha * alphaFactor;
                sprite.paint.setAlpha((int) finalAlpha);
                sprite.draw(canvas);
            }
        }
    }

    /**
     * Called only inside the lock. It drops each sprite whose y has reached its type's line:
     * fadeBandTop+removeMargin for type 2, recycleLine for type 3, and 5 px for the others.
     */
    private void cullSprites() {
        // Iterating from the end means a removal only shifts elements already visited, so no index
        // adjustment is needed.
        for (int i = pendingSprites.size() - 1; i >= 0; i--) {
            LampSprite sprite = pendingSprites.get(i);
            //the sprite should be removed when its position's y reaches the top
            if (sprite.getType() == 2) //the line is a little lower
            {
                if (sprite.getPosition().y <= fadeBandTop + removeMargin) {
                    pendingSprites.remove(i);
                }
            } else if (sprite.getType() == 3) //the lamp added by addLamp(Bitmap)
            {
                // Type 3 sprites start at the bottom edge, so they are dropped after rising a
                // quarter of the height, well short of their end point at 25% of the height.
                if (sprite.getPosition().y <= recycleLine) {
                    pendingSprites.remove(i);
                }
            } else
            {
                if (sprite.getPosition().y <= 5)//5 to ensure the remove
                {
                    pendingSprites.remove(i);
                }
            }
            // The render thread stops the moment the last sprite goes. A list that starts out
            // empty never enters the loop, so it does not stop here.
            if (pendingSprites.size() == 0) {
                stopRenderThread();
            }
        }

    }

    /**
     * Sprites waiting to be drawn, at most 15.
     */
    private LimitedLinkedList<LampSprite> pendingSprites = new LimitedLinkedList<>(15);

    /**
     * Every sprite enters through here. The cap of 15 belongs to LimitedLinkedList.
     */
    private void addSprite(LampSprite sprite) {
        synchronized (lock) {
            pendingSprites.add(sprite);
        }
    }


    @Override
    public void onPause() {
        synchronized (lock) {
            pendingSprites.clear();
            // Assigning a new list, rather than clearing, leaves any snapshot still being iterated
            // untouched.
            visibleSprites = new LinkedList<>();
        }
        super.onPause();
    }

    boolean alternateSide;
    PointF startPoint;
    PointF endPoint;

    @Override
    public void addLamp(boolean isEven, String imgUrl, boolean isPay, int... moveType) {
        // These points are lazily created and shared by all sprites from this overload. They
        // describe a vertical path at half of spawnWidth, from spawnHeight up to y=0.
        if (startPoint == null) {
            startPoint = new PointF(spawnWidth / 2, spawnHeight);
        }
        if (endPoint == null) {
            endPoint = new PointF(spawnWidth / 2, 0);
        }

        LampSprite sprite = new LampSprite(startPoint);
        sprite.setEndPoint(endPoint);

        // A non-empty URL goes through the memory cache or a download. An empty or null URL uses a
        // locally decoded bitmap.
        if (!TextUtils.isEmpty(imgUrl)) {
            loadSpriteBitmap(imgUrl, sprite, isPay);
        } else {
            sprite.setBitmap(pickBitmap(isEven, isPay));
        }

        // A first moveType of 2 is kept as is. Otherwise the type flips between 0 and 1 on each
        // call, starting with 0.
        if (moveType.length > 0 && moveType[0] == 2) {
            sprite.setType(moveType[0]);
        } else {
            alternateSide = !alternateSide;
            if (alternateSide) {
                sprite.setType(0);
            } else {
                sprite.setType(1);
            }
        }

        // Paths are initialised once, using the points from the first call that reaches this line.
        if (!LampPathHelper.pathsBuilt) {
            LampPathHelper.initPaths(startPoint, endPoint);
        }
        addSprite(sprite);
        startRenderThread();
    }


    @Override
    public void addLamp(String imgUrl, int moveType) {
        // Always treated as a pay lamp, so an empty URL falls back to the current local pay
        // bitmap.
        addLamp(false, imgUrl, true, moveType);
    }

    /**
     * 在随机的四个起点之一加一个
     * @param bitmap
     */
    @Override
    public void addLamp(Bitmap bitmap) {
        // Four start and end pairs are created once, at 20% to 80% of viewWidth. A width of 500 px
        // gives x = 100, 200, 300 and 400. Each runs from the bottom edge to a quarter of the
        // height, and they stay fixed afterwards.
        if (spawnPoints == null) {
            spawnPoints = new ArrayMap<>();
            for (int i = 1; i <= 4; i++) {
                PointF start = new PointF(i * 0.2f * viewWidth, measuredHeight);
                PointF end = new PointF(i * 0.2f * viewWidth, 0.25f * measuredHeight);
                spawnPoints.put(start, end);
            }
        }
        // The floor of Math.random() times 4 is always 0 to 3, one of the four stored entries.
        int index = (int) Math.floor(Math.random() * 4);
        PointF startPoint = spawnPoints.keyAt(index);
        PointF endPoint = spawnPoints.get(startPoint);
        LampSprite sprite = new LampSprite(startPoint);
        sprite.setBitmap(bitmap);
        sprite.setType(3);//the type culled at recycleLine
        sprite.setEndPoint(endPoint);
        addSprite(sprite);
        startRenderThread();
    }

    Bitmap[] evenLikeBitmaps;
    Bitmap[] oddLikeBitmaps;
    Bitmap[] payBitmaps;
    Random random;

    private Bitmap pickBitmap(boolean isEven, boolean isPay) {

        if (evenLikeBitmaps == null)
        {
            // Each resource set is decoded only on the first call and kept afterwards.
            evenLikeBitmaps = new Bitmap[]{
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_2),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_4),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_6),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_8),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_10)};
        }

        if (oddLikeBitmaps == null) {
            oddLikeBitmaps = new Bitmap[]{
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_1),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_3),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_5),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_7),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_like_9)};
        }

        if (payBitmaps == null) {
            payBitmaps = new Bitmap[]{
                    BitmapFactory.decodeResource(getResources(), com.duowan.mobile.entlive.R.drawable.bottle),
                    BitmapFactory.decodeResource(getResources(), com.duowan.mobile.entlive.R.drawable.ice_lolly),
                    BitmapFactory.decodeResource(getResources(), com.duowan.mobile.entlive.R.drawable.sugar),
                    BitmapFactory.decodeResource(getResources(), com.duowan.mobile.entlive.R.drawable.umbrella_handle)
            };
        }

        int index;
        Bitmap bitmap;
        if (random == null){
            random = new Random();
        }
        if (isPay) {
            // The pay bitmap is drawn at random once and then reused until setLocalPayIndex clears
            // the flag.
            if (!payIndexSet){
                payIndex = random.nextInt(payBitmaps.length);
                payIndexSet = true;
            }
            bitmap = payBitmaps[payIndex];
        } else {
            // An index from 0 to 4 covers both five-entry like sets. isEven picks which set it
            // reads from.
            index = random.nextInt(5);
            bitmap = isEven ? evenLikeBitmaps[index] : oddLikeBitmaps[index];
        }
        return bitmap;
    }

    private void loadSpriteBitmap(final String url, final LampSprite sprite, final boolean isPay) {

        // A cache hit uses the stored bitmap. A miss shows a bundled placeholder while the URL
        // downloads.
        BitmapDrawable drawable = ImageLoader.getMemoryCache(url);
        if (drawable == null) {
            if (isPay) {
                drawable = ImageLoader.getResourceDrawable(com.duowan.mobile.entlive.R.drawable.bottle, ImageOptions.defaultOptions());
            } else {
                drawable = ImageLoader.getResourceDrawable(R.drawable.icon_like_10, ImageOptions.defaultOptions());
            }
            ImageLoader.loadBitmap(AppConfig.getInstance().getAppContext(), url, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The full-size download is cached first. The entry is then replaced by
                        // the scaled copy under the same key.
                        ImageLoader.cacheDrawable(url, new BitmapDrawable(bitmap), ImageOptions.defaultOptions());
                        Bitmap scaledBitmap;
                        if (!isPay) {
                            // Halves the pixel size and converts it from dp. A 60x45 bitmap
                            // requests dpToPx(30) by dpToPx(22), because the halves use integer
                            // division.
                            scaledBitmap = BitmapUtil.scaleBitmap(bitmap, (int) DensityUtil.dpToPx((bitmap.getWidth() / 2), AppConfig.getInstance().getAppContext()),
                                    (int) DensityUtil.dpToPx((bitmap.getHeight() / 2), AppConfig.getInstance().getAppContext()));
                        } else {
                            scaledBitmap = BitmapUtil.scaleBitmap(bitmap, (int) DensityUtil.dpToPx((bitmap.getWidth() / 2), AppConfig.getInstance().getAppContext()),
                                    (int) DensityUtil.dpToPx((bitmap.getHeight() / 2), AppConfig.getInstance().getAppContext()));
                        }
                        if (sprite != null) {
                            sprite.setBitmap(scaledBitmap);
                        }
                        // Later lamps with this URL hit the cache and receive the scaled bitmap.
                        ImageLoader.putMemoryCache(url, new BitmapDrawable(scaledBitmap));
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
        // Applies the cached bitmap or the placeholder. A successful load swaps it through the
        // callback, while onError leaves the placeholder in place.
        sprite.setBitmap(drawable.getBitmap());
    }

    @Override
    public void setLocalPayIndex() {
        // Forces pickBitmap to pick a new random payIndex the next time a pay lamp needs one.
        payIndexSet = false;
    }

    @Override
    public BitmapDrawable getLocalPay() {
        // Returns null until the pay set has been decoded by a first pickBitmap call.
        if (payBitmaps != null && payBitmaps.length>0) {
            Bitmap bitmap = payBitmaps[payIndex];
            return new BitmapDrawable(getResources(),bitmap);
        }
        return null;
    }

    @Override
    public void setAlphaFactor(float alphaFactor) {
        // drawContent reads this on each frame, so changes show on the next frame.
        this.alphaFactor = alphaFactor;
    }
}
