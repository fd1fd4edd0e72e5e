/*
 * Plays a full-screen vector animation and, after a short delay, the banner for a full-service
 * broadcast. A caller first passes the channel id, text and a type from 1 to 4 through
 * setBroadcastData, then calls playAnimation (or startBanner for the banner alone), and finally
 * release. playAnimation unpacks the matching zipped asset under the app root directory and loads
 * the unpacked file into the Y2APlayer. The player's listener starts playback once loading reports
 * back, and once playing it posts a runnable that sizes the player to the screen width and
 * positions both views by styleType. broadcastType and styleType are the state these steps share.
 */
package com.yy.mobile.ui.fullservicebroadcast;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.y2aplayerandroid.Y2APlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 全服直播动画View。
 */

public class BroadcastAnimationView extends RelativeLayout {

    /**
     * Kept from the constructor; used to open assets, create the player and query the display.
     */
    private Context context;

    /**
     * Created once in initViews and set to null by release; the methods that use it check for
     * null, so they do nothing after release.
     */
    private Y2APlayer player;

    private BroadcastLinearLayout banner;

    /**
     * Shorter side of the display in pixels, read once at construction; it is the width given to
     * both the player and the banner.
     */
    private int screenWidth = 0;

    /**
     * Selects the banner backgrounds and the asset to play, from 1 to 4; it is 0 until
     * setBroadcastData runs, and any value outside 1 to 4 leaves the backgrounds unchanged and
     * makes playAnimation do nothing.
     */
    private int broadcastType = 0;

    /**
     * Read only by layoutRunnable to choose top margins: 2 and 3, 5, and every other value each
     * get their own offsets.
     */
    private int styleType = 0;

    /**
     * Starts true, becomes false when the player reports playback and true again when it stops;
     * only visibilityRunnable reads it.
     */
    private boolean playerStopped = true;

    /**
     * Indexed by broadcastType minus one, so type 1 plays index 0 and type 4 plays index 3.
     */
    private String[] svgaFileNames = {"goldbonus.y2a", "diamondbonus.y2a",
    "goldballoon.y2a", "diamondballoon.y2a"};

    public BroadcastAnimationView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BroadcastAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // With a null context nothing is created, so banner and player stay null and every method
        // that checks them does nothing.
        if (this.context != null) {
            screenWidth = getScreenWidth();
            banner = new BroadcastLinearLayout(this.context);
            // The banner is added before the player, so in this RelativeLayout the player is drawn
            // on top of the banner.
            addView(banner);
            if (player == null) {
                player = new Y2APlayer(this.context);
                // The listener is attached before any load so that onLoaded can start playback.
                player.setListener(playerListener);
                addView(player);
            }
        }
    }

    public View getBanner() {
        return banner;
    }

    public BroadcastLinearLayout getRealBanner() {
        return banner;
    }

    /**
     * 设置横幅的频道、文本和背景等数据
     *
     * @param broadcastType 1~4，决定横幅背景和播放的动画文件
     * @param styleType     决定动画和横幅的上边距
     */
    public void setBroadcastData(long sid, SpannableString txtInfo, int broadcastType, int styleType) {
        this.styleType = styleType;
        this.broadcastType = broadcastType;
        // Text is replaced only when non-null, so passing null keeps the previous text; the
        // channel id is always set.
        if (this.banner != null) {
            if (txtInfo != null) {
                this.banner.setTxtInfo(txtInfo);
            }
            this.banner.setSid(sid);
            // Types 1 and 2 share the red packet channel background and text type 0; types 3 and 4
            // share the hotball channel background and text type 1.
            if (broadcastType == 1) {
                this.banner.setHengFuBg(R.drawable.red_packet_gold_bg);
                this.banner.setSidBg(R.drawable.red_packet_sid_bg);
                this.banner.setTextType(0);
            } else if (broadcastType == 2) {
                this.banner.setHengFuBg(R.drawable.red_packet_diamond_bg);
                this.banner.setSidBg(R.drawable.red_packet_sid_bg);
                this.banner.setTextType(0);
            } else if (broadcastType == 3) {
                this.banner.setHengFuBg(R.drawable.hotball_gold_new_bg);
                this.banner.setSidBg(R.drawable.hotball_sid_new_bg);
                this.banner.setTextType(1);
            } else if (broadcastType == 4) {
                this.banner.setHengFuBg(R.drawable.hotball_diamond_bg);
                this.banner.setSidBg(R.drawable.hotball_sid_new_bg);
                this.banner.setTextType(1);
            }
        }
    }

    /**
     * 播放动画并且延时一定时间后开始执行横幅动画
     */
    public void playAnimation() {
        // The length check guards the fixed indexes 0 to 3 below. The banner waits 500 ms for
        // types 1 and 3 and 800 ms for types 2 and 4, measured from when the load is started.
        if (player != null && svgaFileNames.length >= 4) {
            if (broadcastType == 1) {
                playSvgaAnimation(svgaFileNames[0]);
                // 延时多久后执行横幅动画
                postDelayed(animRunnable, 500);
            } else if (broadcastType == 2) {
                playSvgaAnimation(svgaFileNames[1]);
                // 延时多久后执行横幅动画
                postDelayed(animRunnable, 800);
            } else if (broadcastType == 3) {
                playSvgaAnimation(svgaFileNames[2]);
                // 延时多久后执行横幅动画
                postDelayed(animRunnable, 500);
            } else if (broadcastType == 4) {
                playSvgaAnimation(svgaFileNames[3]);
                // 延时多久后执行横幅动画
                postDelayed(animRunnable, 800);
            }
        }
    }

    /**
     * 直接执行横幅动画
     */
    public void startBanner() {
        // Starts the banner with no delay and loads nothing into the player.
        post(animRunnable);
    }

    private void playSvgaAnimation(String svgaFileName) {
        if (!StringUtil.isNullOrEmpty(svgaFileName)) {
            // For goldbonus.y2a, resDir becomes <root>/svga/goldbonus and y2aPath becomes
            // <root>/svga/goldbonus/goldbonus.a2m, the file the player loads after extraction.
            String svgaDir = AppConfig.getInstance().getRootDir() + File.separator + "svga";
            String resDir = AppConfig.getInstance().getRootDir() + File.separator + "svga" + File.separator + svgaFileName.replace(".y2a", "");
            String y2aPath = resDir + File.separator + svgaFileName.replace(".y2a", ".a2m");
            try {
                Logger2.info(this, "playSvgaAnimation " + resDir, new Object[0]);
                File svgaDirFile = new File(svgaDir);
                boolean createSvgaDir = true;
                // mkdir creates only the last level, so the root directory must already exist. If
                // creation fails, extraction is skipped but load is still attempted.
                if (!svgaDirFile.exists()) {
                    createSvgaDir = svgaDirFile.mkdir();
                }
                if (createSvgaDir) {
                    // Opens the zip from the APK assets under svga/. If the asset cannot be
                    // opened, the exception skips player.load entirely and is only logged.
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(context.getAssets().open("svga" + File.separator + svgaFileName));

                    File resFile = new File(resDir);
                    boolean shouldUnzip = true;
                    if (!resFile.exists()) {
                        shouldUnzip = resFile.mkdir();
                    }
                    Logger2.info(this, bufferedInputStream + " resFile path " + resFile + File.separator, new Object[0]);
                    if (shouldUnzip) {
                        // Files whose size already matches the archive are not rewritten, so
                        // replaying the same type mostly skips writing.
                        unzipStream(bufferedInputStream, resFile + File.separator);
                    }
                    bufferedInputStream.close();
                }
                Logger2.info(this, "y2aFile path " + y2aPath, new Object[0]);
                // Playback does not start here; it starts in the listener's onLoaded.
                player.load(y2aPath);
            } catch (Exception e) {
                Logger2.error(this, e.getMessage(), new Object[0]);
            }
        }
    }

    /**
     * 解压缩，成功返回true，失败时删除解压目录
     */
    private boolean unzipStream(BufferedInputStream bufferedInputStream, String resDir) {
        // Becomes true only after every entry has been read and the stream closed.
        boolean isStop = false;
        try {
            ZipInputStream zin = new ZipInputStream(bufferedInputStream);
            ZipEntry ze = null;
            byte[] b = new byte[1024];
            while ((ze = zin.getNextEntry()) != null) {
                String zipName = ze.getName();
                if (ze.isDirectory()) {
                    // Entry names are appended to resDir as given, so resDir must end with a
                    // separator, which the caller supplies.
                    File dirFile = new File(resDir + zipName);
                    dirFile.mkdirs();
                } else {
                    File resFile = new File(resDir + zipName);
                    int fileSize = 0;
                    // available() on a freshly opened FileInputStream serves as the existing
                    // file's length; a missing file counts as 0.
                    if (resFile.exists()) {
                        FileInputStream fileInputStream = new FileInputStream(resFile);
                        fileSize = fileInputStream.available();
                        fileInputStream.close();
                    }
                    Logger2.info(this, "file size=" + fileSize + " file=" + zipName + " zesize=" + ze.getSize(), new Object[0]);
                    // A file is rewritten only when its length differs from the entry's declared
                    // size. ZipEntry.getSize returns -1 when the size is unknown, and that never
                    // equals a length, so such entries are always written; a same-size file with
                    // different content is kept.
                    if (fileSize != ze.getSize()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(resDir + zipName);
                        try {
                            int len = 0;
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // this loop copies exactly one entry.
                            while ((len = zin.read(b)) != -1) {
                                fileOutputStream.write(b, 0, len);
                            }
                        } finally {
                            fileOutputStream.close();
                        }
                    }
                    zin.closeEntry();
                }
            }
            zin.close();
            isStop = true;
        } catch (IOException e) {
            Logger2.error(this, e.getMessage(), new Object[0]);
            // On an I/O failure the whole extraction directory is deleted, so a partial set of
            // files is not reused on the next run.
            FileUtils.deleteDir(resDir);
        }
        return isStop;
    }

    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            // banner is null after release, which also removes this callback from the queue.
            if (banner != null) {
                banner.startAnim();
            }
        }
    };

    private Y2APlayer.PlayerListener playerListener = new Y2APlayer.PlayerListener() {
        @Override
        public void onLoaded(int errorCode) {
            Logger2.info(this, "onLoaded errorCode=" + errorCode, new Object[0]);
            if (player != null) {
                // Playback is started whatever errorCode is reported.
                player.play(0.0f, 1.0f, 1);
            }
        }

        @Override
        public void onPlayed(int errorCode) {
            Logger2.info(this, "onPlayed errorCode=" + errorCode, new Object[0]);
            playerStopped = false;
            // post queues the layout work on the UI thread through this view, whichever thread
            // calls onPlayed.
            post(layoutRunnable);
        }

        @Override
        public void onStopped() {
            Logger2.info(this, "wwd Player onStopped!", new Object[0]);
            playerStopped = true;
            if (player != null) {
                // Only the flag changes here; the view's visibility is not touched.
                player.stop();
            }
        }

        @Override
        public void onReleased() {

        }
    };

    private Runnable visibilityRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the view while the player is playing and sets it GONE, out of layout, once
            // playback has stopped.
            if (playerStopped) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    };

    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                Point spPos = player.getY2ASizer();
                Logger2.info(this, "screenW=" + screenWidth + " x=" + spPos.x + " y=" + spPos.y, new Object[0]);
                // getY2ASizer supplies the animation's width and height; a width of 0 or less
                // skips resizing, which also avoids dividing by zero.
                if (spPos.x > 0) {
                    int youHeight;
                    // Keeps the animation's aspect ratio at screen width: a 750x1334 animation on
                    // a 1080 px screen gives round(1080 * 1.7787) = 1921 px.
                    youHeight = Math.round(screenWidth * (1.0f * spPos.y / spPos
                            .x));
                    RelativeLayout.LayoutParams youParams = new LayoutParams(
                            screenWidth, youHeight);
                    // Negative margins pull the player up past the view's top edge: 18 dp for
                    // styles 2 and 3, 75 dp for style 5 and 43 dp otherwise. At a density of 3, 43
                    // dp becomes -129 px.
                    if (styleType == 2 || styleType == 3) {
                        youParams.topMargin = -(int) DensityUtil.dpToPx(18.0f,
                                AppConfig.getInstance().getAppContext());
                    } else if (styleType == 5) {
                        youParams.topMargin = -(int) DensityUtil.dpToPx(75.0f,
                                AppConfig.getInstance().getAppContext());
                    } else {
                        youParams.topMargin = -(int) DensityUtil.dpToPx(43.0f,
                                AppConfig.getInstance().getAppContext());
                    }
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "[scaleRunnable],topMargin:::" + youParams.topMargin, new Object[0]);
                    }
                    player.setLayoutParams(youParams);
                    player.requestLayout();
                }
                RelativeLayout.LayoutParams bannerParams = new LayoutParams(
                        screenWidth, LayoutParams.WRAP_CONTENT);
                // For styles 2, 3 and 5 the banner's bottom is placed at 97 dp by subtracting its
                // measured height; at density 3 with a 150 px banner this is 240 - 150 + 51 = 141
                // px. Other styles put the banner's top at 80 dp. The measured height comes from
                // the last measure pass, so it is 0 if none has run.
                if (styleType == 2 || styleType == 3 || styleType == 5) {
                    bannerParams.topMargin = (int) DensityUtil.dpToPx(80.0f,
                            AppConfig.getInstance().getAppContext()) - banner.getMeasuredHeight() + (int) DensityUtil.dpToPx(17f,
                            AppConfig.getInstance().getAppContext());
                } else {
                    bannerParams.topMargin = (int) DensityUtil.dpToPx(80.0f,
                            AppConfig.getInstance().getAppContext());
                }

                banner.setLayoutParams(bannerParams);
            }
        }
    };

    public int getScreenWidth() {
        Point screenSize = getDisplaySize(this.context, null);
        // Takes the smaller side, so the result is the portrait width in either orientation: a
        // 1920x1080 display returns 1080.
        return screenSize.x < screenSize.y ? screenSize.x : screenSize.y;
    }

    public Point getDisplaySize(final Context context,
                                Point outSize) {
        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (outSize == null) {
            outSize = new Point();
        }
        Display display = windowManager.getDefaultDisplay();
        // Display.getSize exists from API 13; older releases fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(outSize);
        } else {
            outSize.x = display.getWidth();
            outSize.y = display.getHeight();
        }

        return outSize;
    }

    public void release() {
        // Pending runnables are removed first so that none runs after the fields below are
        // cleared.
        removeCallbacks(animRunnable);
        removeCallbacks(layoutRunnable);
        removeCallbacks(visibilityRunnable);
        if (player != null) {
            player.stop();
            player.release();
            player.setListener(null);
            // After this, the null checks make playAnimation and setBroadcastData do nothing, and
            // nothing in this class creates the player again.
            player = null;
        }
        if (banner != null) {
            banner.stopAnim();
            banner = null;
        }
    }
}
