/*
 * Builds a report screenshot by capturing the window's decor view and one or two video frames from
 * the media core. It paints them onto a screen-sized ARGB_8888 canvas, video first and the window
 * capture last, so transparent parts of the UI reveal the video underneath. captureScreenShot is
 * the entry point. It branches on the media video mode, then on orientation, then on the video
 * stream count, and ends in one compositor. Each compositor sizes the canvas from the display
 * metrics and returns null when the activity, a required frame, the window capture or the canvas
 * is missing. All methods are static and share no state.
 */
package com.yy.mobile.ui.basicfunction.report;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

public class ScreenShotHelper {
    /**
     * Tag used by every error log in this class.
     */
    private static final String TAG = "ReportScreenShot_XXX";
    /**
     * Offset in dp of the video band from the top of the canvas, used only by the portrait
     * standard-mode compositors.
     */
    private static final int TOP_MARGIN_DP = 80;

    /**
     * A reported count of two or more counts as multiple streams; 0 or 1 gives false. Callers use
     * this to decide whether stream index 1 is captured at all.
     */
    public static boolean hasMultipleSurfaces() {
        if (ICoreManagerBase.getMediaCore().getVideoStreamCount() >= 2) return true;
        else return false;
    }

    /**
     * Returns null instead of throwing. Negative sizes skip creation entirely, and the
     * IllegalArgumentException that Bitmap.createBitmap raises for a zero size is logged and
     * swallowed, so callers must null-check the result, as checkCreateBitmap does.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        if (width >= 0 && height >= 0) {
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (IllegalArgumentException e) {
                Logger2.error(TAG, "IllegalArgumentException +",e.toString());
            }
        }
        return bitmap;
    }

    /**
     * 按给定区域裁剪bitmap。若区域超出bitmap的宽或高，则该方向改为取bitmap的完整宽或高。
     * @return 返回裁剪得到的bitmap；裁剪失败时返回null。
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        Bitmap resultBitmap = null;
        if (bitmap != null) {
            // Only overflow past the right edge is corrected. For example, on a 1080-wide bitmap,
            // x=100 with width=1080 gives 1180 > 1080, so the crop becomes x=0, width=1080. A
            // negative x is not corrected and fails in the try below.
            if(x + width > bitmap.getWidth()){
                x = 0;//超bitmap的最右侧时，重新设置x的值为bitmap最左侧的x值。
                width = bitmap.getWidth();//裁剪的宽度与bitmap宽度一致。
            }
            // Same rule vertically: a region running past the bottom edge is replaced by the
            // bitmap's full height starting at y=0.
            if(y + height > bitmap.getHeight()){
                y = 0;
                //超bitmap的最下侧时，重新设置y的值为bitmap最上侧的y值。
                height = bitmap.getHeight();//裁剪的高度与bitmap高度一致。
            }
            try {
                // A region that is still invalid, such as a negative offset or a zero size, throws
                // IllegalArgumentException, which is caught and turned into a null result.
                resultBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
            } catch (IllegalArgumentException e) {
                Logger2.error(TAG, "IllegalArgumentException +",e.toString());
                resultBitmap = null;
            }
        }
        return resultBitmap;
    }

    /**
     * 截屏整个DecorView
     */
    public static Bitmap captureDecorView(Activity activity) {
        Bitmap bitmap = null;
        if (activity != null) {
            View decorView = activity.getWindow().getDecorView();
            // The drawing cache is built before it is read. getDrawingCache can still return null,
            // for example when the view has not been laid out, and that case is handled below.
            decorView.buildDrawingCache();
            decorView.setDrawingCacheEnabled(true);
            Bitmap tempBitmap = decorView.getDrawingCache();

            // On the null path the cache is destroyed before returning, just as on the success
            // path.
            if (tempBitmap == null) {
                decorView.destroyDrawingCache();
                return bitmap;
            }
            // Marks the capture as having alpha so its transparent pixels stay transparent when
            // drawn over the video layers.
            tempBitmap.setHasAlpha(true);

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Trims the capture to the display size from getMetrics. If the decor view is smaller
            // in a direction, cropBitmap falls back to its full width or height there.
            bitmap = cropBitmap(tempBitmap, 0, 0, dm.widthPixels, dm.heightPixels);

            decorView.destroyDrawingCache();
        }
        return bitmap;
    }


    /**
     * 截取指定路视频的SurfaceView画面
     */
    public static Bitmap getCoreSurfaceBitmap(int session) {
        // The session argument is the stream index: callers pass 0 for the main stream and 1 for
        // the second. The result may be null, and every compositor checks for that.
        return ICoreManagerBase.getMediaCore().captureVideoFrame(session);
    }

    /**
     * 判断当前是否是横屏
     */
    private static boolean isLandscape(Activity activity) {
        if (activity == null) return false;
        // Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations both return
        // false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 截取当前界面的Activity和SurfaceView，合成一张截图
     */
    public static Bitmap captureScreenShot(Activity activity) {
        if (activity == null) return null;
        // An originalScreen of 0 selects the standard layouts; any other value selects the
        // original-mode layouts.
        if (ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoModeInfo().originalScreen == 0) {
            //main video stream standard-mode
            return captureStandardLayout(activity);
        } else {
            //main video stream original-mode
            return captureAlternateLayout(activity);
        }
    }

    /**
     * 正常模式：根据[视频路数] 和 [横/竖屏] 的情况填充画面
     */
    private static Bitmap captureStandardLayout(Activity activity) {
        if (activity == null) return null;
        // Landscape goes to the full-height layouts; portrait goes to the layouts that place video
        // in a band or fill behind the UI.
        if (isLandscape(activity)) {
            return captureMainLayout(activity);
        } else {
            return captureSingleSurfaceLayout(activity);
        }
    }

    /**
     * 原始模式：根据[视频路数] 和 [横/竖屏] 的情况填充画面
     */
    private static Bitmap captureAlternateLayout(Activity activity) {
        if (activity == null) return null;
        // In original mode, portrait is routed to captureLandscapeLayout despite its name, and
        // landscape to captureAlternateMainLayout.
        if (isLandscape(activity)) {
            return captureAlternateMainLayout(activity);
        } else {
            return captureLandscapeLayout(activity);
        }
    }

    /**
     * 单/多路视频 , [竖屏] [正常模式]
     */
    private static Bitmap captureSingleSurfaceLayout(Activity activity) {
        if (activity == null) return null;
        // Two or more streams draw side by side; otherwise the single stream fills a 4:3 band.
        if (hasMultipleSurfaces()) {
            return composeSplitSurfaces(activity);
        } else {
            return composeSurfaceWithActivity(activity);
        }
    }

    /**
     * 单/多路视频 , [竖屏] [原始模式]
     */
    private static Bitmap captureLandscapeLayout(Activity activity) {
        if (activity == null) return null;
        // The stream count is checked inside composeWithPictureInPicture, which adds the second
        // stream as an inset.
        return composeWithPictureInPicture(activity);
    }

    /**
     * 单路视频 , [竖屏] [正常模式]
     */
    private static Bitmap composeSurfaceWithActivity(Activity activity) {
        if (activity == null) return null;
        Bitmap bitmap = null;
        Bitmap surfaceViewBitmap = getCoreSurfaceBitmap(0);
        Bitmap mainActivityBitmap = captureDecorView(activity);
        if (surfaceViewBitmap != null && mainActivityBitmap != null) {
            mainActivityBitmap.setHasAlpha(true);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            //绘制的位置
            Rect rect = new Rect();
            rect.right = dm.widthPixels;
            // Worked example on a 1080x1920 display: if dpToPx returns 240, the band spans y 240
            // to 240 + 1080*3/4 = 1050 across the full width. A null source rectangle scales the
            // whole frame into the band, ignoring its aspect ratio.
            rect.top = DensityUtil.dpToPx(activity, TOP_MARGIN_DP);
            rect.bottom = rect.top + ((int) (dm.widthPixels * 3f / 4f));

            bitmap = createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            if (!checkCreateBitmap(bitmap)) return null;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(surfaceViewBitmap, null, rect, null); //先画视频
            // 再画Activity内容，透明区域会露出下面的视频
            rect.top = 0;
            rect.right = dm.widthPixels;
            rect.bottom = dm.heightPixels;
            canvas.drawBitmap(mainActivityBitmap, null, rect, null);
        } else {
            Logger2.error(TAG, "surfaceViewBitmap = " + surfaceViewBitmap + ", mainActivityBitmap = " + mainActivityBitmap);
        }
        return bitmap;
    }

    /**
     * 单/多路视频 , [竖屏] [原始模式]，第二路视频画在右下角
     */
    private static Bitmap composeWithPictureInPicture(Activity activity) {
        if (activity == null) return null;
        Bitmap bitmap = null;
        Bitmap surfaceViewBitmap = getCoreSurfaceBitmap(0);
        Bitmap mainActivityBitmap = captureDecorView(activity);
        if (surfaceViewBitmap != null && mainActivityBitmap != null) {
            // The second frame is fetched only when two or more streams exist. If it comes back
            // null, the inset is simply skipped rather than failing the whole capture.
            Bitmap guestSurfaceBitmap = hasMultipleSurfaces() ? getCoreSurfaceBitmap(1) : null;
            mainActivityBitmap.setHasAlpha(true);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Rect rect = new Rect();
            rect.right = dm.widthPixels;
            rect.bottom = dm.heightPixels;
            bitmap = createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            if (!checkCreateBitmap(bitmap)) return null;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(surfaceViewBitmap, null, rect, null); //先画视频
            // 再画Activity内容，透明区域会露出下面的视频
            if (guestSurfaceBitmap != null) {
                Rect rectHandBack = new Rect();
                // Sizes come from dimension resources in pixels. With 300x400 px on a 1080x1920
                // canvas, the inset covers (780,1520)-(1080,1920) in the bottom-right corner.
                int defaultWidth = activity.getResources().getDimensionPixelOffset(R.dimen.basic_media_video_default_width);
                int defaultHeight = activity.getResources().getDimensionPixelOffset(R.dimen.basic_media_video_default_height);
                rectHandBack.left = rect.right - defaultWidth;
                rectHandBack.right = rect.right;
                rectHandBack.top = rect.bottom - defaultHeight;
                rectHandBack.bottom = rect.bottom;
                // The inset is drawn before the window capture, so any opaque UI in that corner
                // covers it.
                canvas.drawBitmap(guestSurfaceBitmap, null, rectHandBack, null);
            }
            // Source and destination are the same display-sized rectangle, so the window capture
            // is copied unscaled from its top-left corner.
            canvas.drawBitmap(mainActivityBitmap, rect, rect, null);
        } else {
            Logger2.error(TAG, "surfaceViewBitmap = " + surfaceViewBitmap + ", mainActivityBitmap = " + mainActivityBitmap);
        }
        return bitmap;
    }

    /**
     * 多路视频 , [竖屏] [正常模式]
     */
    private static Bitmap composeSplitSurfaces(Activity activity) {
        if (activity == null) return null;
        Bitmap bitmap = null;
        Bitmap surfaceViewBitmap = getCoreSurfaceBitmap(0);
        Bitmap guestSurfaceBitmap = getCoreSurfaceBitmap(1);
        Bitmap mainActivityBitmap = captureDecorView(activity);
        if (surfaceViewBitmap != null && guestSurfaceBitmap != null && mainActivityBitmap != null) {
            mainActivityBitmap.setHasAlpha(true);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            //第一路视频绘制的位置（左半边）
            Rect rect = new Rect();
            // The halves are split by a shift. Width 1080 gives 0–540 and 540–1080; an odd width
            // of 1081 gives the right half the extra pixel (540–1081).
            rect.right = dm.widthPixels >> 1;
            rect.top = DensityUtil.dpToPx(activity, TOP_MARGIN_DP);
            rect.bottom = rect.top + ((int) (dm.widthPixels * 3f / 4f));
            //第二路视频绘制的位置（右半边）
            Rect rectGuest = new Rect(rect);
            rectGuest.left = rect.right;
            rectGuest.right = dm.widthPixels;

            bitmap = createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            if (!checkCreateBitmap(bitmap)) return null;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(surfaceViewBitmap, null, rect, null); //先画视频1
            canvas.drawBitmap(guestSurfaceBitmap, null, rectGuest, null); //先画视频2
            // 再画Activity内容，透明区域会露出下面的视频
            Rect rect2 = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
            // Drawn last so the UI covers both videos except where it is transparent.
            canvas.drawBitmap(mainActivityBitmap, rect2, rect2, null);
        } else {
            Logger2.error(TAG, "surfaceViewBitmap = " + surfaceViewBitmap + ", guestSurfaceBitmap = " + guestSurfaceBitmap +
                    "mainActivityBitmap = " + mainActivityBitmap);
        }
        return bitmap;
    }

    /**
     * Landscape standard mode: split halves when two or more streams exist, otherwise a
     * full-screen stretch.
     */
    private static Bitmap captureMainLayout(Activity activity) {
        if (activity == null) return null;
        if (hasMultipleSurfaces()) {
            //multi-resolution main video stream
            return captureSplitGuestLayout(activity);
        } else {
            //main video stream
            return captureOverlayLayout(activity);
        }
    }

    /**
     * Landscape original mode shares the split layout for multiple streams; only the single-stream
     * case differs, using a centred 9:16 column.
     */
    private static Bitmap captureAlternateMainLayout(Activity activity) {
        if (activity == null) return null;
        if (hasMultipleSurfaces()) {
            //multi-resolution main video stream
            return captureSplitGuestLayout(activity);
        } else {
            //main video stream original-mode
            return captureCroppedLayout(activity);
        }
    }

    /**
     * 单一视频流时，将SurfaceView拉伸至全屏，再覆盖Activity界面。
     */
    private static Bitmap captureOverlayLayout(Activity activity) {
        if (activity == null) return null;
        Bitmap surfaceViewBitmap = getCoreSurfaceBitmap(0);
        Bitmap mainActivityBitmap = captureDecorView(activity);
        Bitmap bitmap = null;
        if (surfaceViewBitmap != null && mainActivityBitmap != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Rect rect = new Rect();
            mainActivityBitmap.setHasAlpha(true);
            rect.right = dm.widthPixels;
            rect.bottom = dm.heightPixels;
            bitmap = createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            if (!checkCreateBitmap(bitmap)) return null;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(surfaceViewBitmap, null, rect, null); //先画视频
            canvas.drawBitmap(mainActivityBitmap, rect, rect, null); //再画Activity内容，透明区域会露出下面的视频
        } else {
            Logger2.error(TAG, "surfaceViewBitmap = " + surfaceViewBitmap + ", mainActivityBitmap = " + mainActivityBitmap);
        }
        return bitmap;
    }

    /**
     * 单一视频流的原始模式时，视频按9:16的比例以屏幕高度为准居中绘制，再覆盖Activity界面。
     */
    private static Bitmap captureCroppedLayout(Activity activity) {
        if (activity == null) return null;
        Bitmap surfaceViewBitmap = getCoreSurfaceBitmap(0);
        Bitmap mainActivityBitmap = captureDecorView(activity);
        Bitmap bitmap = null;
        if (surfaceViewBitmap != null && mainActivityBitmap != null) {
            mainActivityBitmap.setHasAlpha(true);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Rect rect = new Rect();
            // Worked example on a 1920x1080 landscape display: videoWidth = (int)(1080*9/16) =
            // 607, left = 960 - 303 = 657, right = 1264, top 0. If videoWidth is wider than the
            // screen, left goes negative and the canvas clips the overflow.
            int videoWidth = (int) (dm.heightPixels * 9f / 16f);
            rect.left = (dm.widthPixels >> 1) - (videoWidth >> 1);
            rect.right = rect.left + videoWidth;
            rect.bottom = dm.heightPixels;
            bitmap = createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            if (!checkCreateBitmap(bitmap)) return null;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(surfaceViewBitmap, null, rect, null); //先画视频
            // The Rect is reset to the full screen so the window capture is copied unscaled over
            // the centred video.
            rect.set(0, 0, dm.widthPixels, dm.heightPixels);
            canvas.drawBitmap(mainActivityBitmap, rect, rect, null); //再画Activity内容，透明区域会露出下面的视频
        } else {
            Logger2.error(TAG, "surfaceViewBitmap = " + surfaceViewBitmap + ", mainActivityBitmap = " + mainActivityBitmap);
        }
        return bitmap;
    }

    /**
     * 多个视频流时，
     * 第一路视频拉伸填充在屏幕左半边，第二路视频拉伸填充在屏幕右半边，再覆盖Activity界面。
     */
    private static Bitmap captureSplitGuestLayout(Activity activity) {
        if (activity == null) return null;
        Bitmap surfaceViewBitmap = getCoreSurfaceBitmap(0);
        Bitmap surfaceViewBitmap2 = getCoreSurfaceBitmap(1);
        Bitmap mainActivityBitmap = captureDecorView(activity);
        Bitmap bitmap = null;
        if (surfaceViewBitmap != null && surfaceViewBitmap2 != null && mainActivityBitmap != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            mainActivityBitmap.setHasAlpha(true);
            bitmap = createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            if (!checkCreateBitmap(bitmap)) return null;
            Canvas canvas = new Canvas(bitmap);
            //先画第一个主要视频
            Rect rect = new Rect();
            // The first stream fills the whole left half at full screen height, stretched to fit
            // regardless of its own aspect ratio.
            rect.right = dm.widthPixels >> 1;
            rect.bottom = dm.heightPixels;
            canvas.drawBitmap(surfaceViewBitmap, null, rect, null);

            //接着画第二个视频，屏幕右侧
            Rect rect2 = new Rect(rect);
            // The second stream takes the remaining columns, from the midpoint to the right edge.
            rect2.left = rect.right;
            rect2.right = dm.widthPixels;
            canvas.drawBitmap(surfaceViewBitmap2, null, rect2, null); //先画视频
            // A fresh full-screen Rect, because rect2 still holds the right-half bounds.
            rect2 = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
            canvas.drawBitmap(mainActivityBitmap, rect2, rect2, null); //再画Activity内容，透明区域会露出下面的视频
        } else {
            Logger2.error(TAG, "surfaceViewBitmap = " + surfaceViewBitmap + ", guestSurfaceBitmap = " + surfaceViewBitmap2 +
                    "mainActivityBitmap = " + mainActivityBitmap);
        }
        return bitmap;
    }

    /**
     * Logs only on failure, so the logged value is always null; callers return null as soon as
     * this returns false.
     */
    private static boolean checkCreateBitmap(Bitmap bitmap) {
        boolean flag = bitmap != null;
        if (!flag) {
            Logger2.error(TAG, "checkCreateBitmap bitmap = " + bitmap);
        }
        return flag;
    }
}
