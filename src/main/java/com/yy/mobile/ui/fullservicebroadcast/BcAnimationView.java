/*
 * Hosts a broadcast effect made of an animation player and an AirplaneBCLinearLayout banner,
 * styled by a plane type code of 2, 3 or 4. updateBanner sets the type, text and backgrounds.
 * playAnimation picks the animation asset for that type, extracts it from the app assets into the
 * app root directory, loads it, and posts hideRunnable to start the banner after a short delay.
 * The player callbacks start playback once the file is loaded and, once it has played, post
 * layoutRunnable to size the player to the screen width and place both children by type. release
 * cancels the posted runnables and drops the player and banner.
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
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BcAnimationView extends RelativeLayout {
    private Context context;
    /**
     * Holds the shorter side of the display, so it is the portrait width in either orientation.
     */
    private int screenWidth = 0;
    private AirplaneBCLinearLayout banner;
    private Y2APlayer svgaPlayer;
    // 不同飞机类型
    private int planeType = 0;
    /**
     * Set by the player callbacks and read by visibilityRunnable.
     */
    private boolean isHidden = true;

    public BcAnimationView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BcAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        if (context != null) {
            screenWidth = getScreenWidth();
            banner = new AirplaneBCLinearLayout(context);
            // The banner is added before the player, so the player is drawn above it in this
            // RelativeLayout.
            addView(banner);

            if (svgaPlayer == null) {
                svgaPlayer = new Y2APlayer(context);
                svgaPlayer.setListener(playerListener);
                addView(svgaPlayer);
            }
        }
    }

    public View getBanner() {
        return banner;
    }

    public void updateBanner(int type, long displaySid, SpannableString ss) {
        planeType = type;
        if (banner != null) {
            if (ss != null) {
                banner.setTxtInfo(ss);
            }
            banner.setSid(displaySid);
            // Types other than 2, 3 and 4 keep the backgrounds set before, and a null ss keeps the
            // previous text.
            if (type == 2) {
                banner.setHengFuBg(R.drawable.silver_hengfu);
                banner.setSidBg(R.drawable.pingdaopiao3);
            } else if (type == 3) {
                banner.setHengFuBg(R.drawable.gold_hengfu);
                banner.setSidBg(R.drawable.pingdaopiao2);
            } else if (type == 4) {
                banner.setHengFuBg(R.drawable.hengfu_bg);
                banner.setSidBg(R.drawable.pingdaopiao);
            }
        }
    }

    public void updateTxtInfo(SpannableString ss) {
        if (banner != null) {
            if (ss != null) {
                banner.setTxtInfo(ss);
            }
        }
    }

    public void playAnimation() {
        String filename;
        if (svgaPlayer != null) {
            // The type selects the file: 2 plays plane_silver.y2a, 3 plays plane_gold.y2a and 4
            // plays plane.y2a. Any other type plays nothing and does not start the banner here.
            if (planeFiles.length >= 3) {
                if (planeType == 2) {
                    filename = planeFiles[2];
                    playSvgaAnimation(filename);
                    // The banner starts 500 ms after loading begins for type 2, and 800 ms after
                    // for the other two types.
                    postDelayed(hideRunnable, 500l);
                } else if (planeType == 3) {
                    filename = planeFiles[1];
                    playSvgaAnimation(filename);
                    postDelayed(hideRunnable, 800l);
                } else if (planeType == 4) {
                    filename = planeFiles[0];
                    playSvgaAnimation(filename);
                    postDelayed(hideRunnable, 800l);
                }
            }
        }
    }

    public void playSvgaAnimation(String filename) {

        if (StringUtil.isNullOrEmpty(filename)) {
            return;
        }
        boolean mIsReady = false;
        // For plane.y2a the paths are root/svga, root/svga/plane and root/svga/plane/plane.a2m, so
        // the archive must hold plane.a2m at its top level.
        String svgaDirPath = AppConfig.getInstance().getRootDir() + File.separator + "svga";
        String y2afileDirPath = AppConfig.getInstance().getRootDir() + File.separator + "svga" + File.separator + filename.replace(".y2a", "");
        String desFilePath = y2afileDirPath + File.separator + filename.replace(".y2a", ".a2m");
        try {
            Logger2.info(this, "playSvgaAnimation " + y2afileDirPath, new Object[0]);

            File svgaDir = new File(svgaDirPath);
            // mkdir creates one level only, so the root directory must already exist; if it cannot
            // be created, extraction is skipped.
            if (!svgaDir.exists()) {
                mIsReady = svgaDir.mkdir();
            } else
                mIsReady = true;

            if (mIsReady) {
                // The asset is read as a zip archive from assets/svga/<filename>. If it is
                // missing, the call throws, the error is logged below and the load is skipped.
                InputStream assetsIs = context.getAssets().open("svga" + File.separator + filename);
                final BufferedInputStream bis = new BufferedInputStream(assetsIs);

                mIsReady = false;
                File y2afileDir = new File(y2afileDirPath);
                if (!y2afileDir.exists()) {
                    mIsReady = y2afileDir.mkdir();
                } else
                    mIsReady = true;
                Logger2.info(this, "" + bis + " resFile path " + y2afileDir + File.separator, new Object[0]);
                if (mIsReady) {
                    unzip(bis, y2afileDir + File.separator);
                }
                bis.close();
            }

            // The load sits outside the readiness checks, so it runs whenever no exception was
            // thrown and uses whatever file is at desFilePath. Playback itself starts from
            // onLoaded.
            Logger2.info(this, "y2aFile path " + desFilePath, new Object[0]);
            // play
            svgaPlayer.load(desFilePath);
        } catch (Exception e2) {
            Logger2.error(this, e2.getMessage(), new Object[0]);
        }

    }

    /**
     * Writes each entry under path, which must end with a separator because entry names are
     * appended directly. Returns true only if the whole archive was read without an IOException.
     */
    private boolean unzip(BufferedInputStream bis, String path) {
        boolean success = false;
        ZipInputStream stream = null;
        try {
            stream = new ZipInputStream(bis);
            byte[] buffer = new byte[1024];
            ZipEntry zipEntry = null;
            while ((zipEntry = stream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    File file = new File(path + fileName);
                    file.mkdirs();
                } else {
                    // available() on a freshly opened stream stands for the existing file's size,
                    // and a missing file counts as size 0.
                    int size = 0;
                    File efile = new File(path + fileName);
                    if (efile.exists()) {
                        FileInputStream fis = new FileInputStream(efile);
                        size = fis.available();
                        fis.close();
                    }
                    Logger2.info(this, "file size=" + size + " file=" + fileName + " zesize=" + zipEntry.getSize(), new Object[0]);
                    // only rewrite files whose size differs from the archive entry
                    if (size != zipEntry.getSize()) {
                        FileOutputStream fos = new FileOutputStream(path + fileName);
                        try {
                            int len;
                            while ((len = stream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        } finally {
                            fos.close();
                        }
                    }
                    // An entry that is skipped is closed unread, which advances the stream to the
                    // next entry.
                    stream.closeEntry();
                }
            }
            stream.close();
            success = true;
        } catch (IOException e) {
            Logger2.error(this, e.getMessage(), new Object[0]);
            // A read or write error deletes the whole extraction directory, so the next call
            // extracts from scratch.
            FileUtils.removeDir(path);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return success;
    }

    private int getScreenWidth() {
        Point p = getDisplaySize(context, null);
        // Example: a 1080 x 1920 display gives 1080 in either orientation.
        return p.x < p.y ? p.x : p.y;
    }

    /**
     * Fills p, or a new Point when p is null, with the default display size. It uses getSize on
     * API 13 and above and getWidth/getHeight on older versions.
     */
    public Point getDisplaySize(Context c, Point p) {
        WindowManager w = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (p == null)
            p = new Point();
        Display d = w.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            d.getSize(p);
        } else {
            p.x = d.getWidth();
            p.y = d.getHeight();
        }
        return p;
    }

    public void release() {
        // The posted runnables are removed first so they cannot run against the player or banner
        // after these are released and set to null.
        removeCallbacks(hideRunnable);
        removeCallbacks(layoutRunnable);
        removeCallbacks(visibilityRunnable);
        if (svgaPlayer != null) {
            svgaPlayer.stop();
            svgaPlayer.release();
            // With the player null, the listener callbacks and layoutRunnable skip their work.
            svgaPlayer = null;
        }
        if (banner != null) {
            banner.stopAnimation();
            banner = null;
        }
    }

    /**
     * playAnimation reads this by fixed index, so the order decides which file each type plays.
     */
    private String[] planeFiles = {"plane.y2a", "plane_gold.y2a", "plane_silver.y2a"};
    /**
     * Starts the banner animation shortly after the plane animation begins.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (banner != null)
                banner.startAnimation();
        }
    };

    private Y2APlayer.PlayerListener playerListener = new Y2APlayer.PlayerListener() {
        @Override
        public void onLoaded(int loadStatus) {
            if (svgaPlayer != null)
                svgaPlayer.play(0, 1f, 1);
        }

        @Override
        public void onPlayed(int loadStatus) {
            isHidden = false;
            // Posting moves the sizing onto the UI thread, where layoutRunnable reads the player's
            // animation size.
            post(layoutRunnable);
        }

        @Override
        public void onStopped() {
            isHidden = true;
            if (svgaPlayer != null)
                svgaPlayer.stop();
        }

        @Override
        public void onPaused() {
        }
    };

    private Runnable visibilityRunnable = new Runnable() {
        @Override
        public void run() {
            if (isHidden)
                setVisibility(GONE);
            else
                setVisibility(VISIBLE);
        }
    };

    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (svgaPlayer != null) {
                Point p = svgaPlayer.getY2ASizer();
                Logger2.info(this, "screenW=" + screenWidth + " x=" + p.x + " y=" + p.y, new Object[0]);
                // A zero width leaves the player's layout unchanged, but the banner is still
                // placed.
                if (p.x > 0) {
                    // scale the player to the screen width, keeping the animation's aspect ratio
                    float ww = screenWidth;
                    // Example: a 1080 px screen and a 750 x 600 animation give hh = round(0.8 *
                    // 1080) = 864.
                    int hh = Math.round((p.y / (float) p.x) * ww);
                    LayoutParams pl = new LayoutParams(screenWidth, hh);
                    // A negative top margin pulls the player up: by 18 dp for types 2 and 3, and
                    // by 43 dp otherwise.
                    if (planeType == 2 || planeType == 3)
                        pl.topMargin = -(int) DensityUtil.dip2px(18.0F, AppConfig.getInstance().getAppContext());
                    else
                        pl.topMargin = -(int) DensityUtil.dip2px(43.0F, AppConfig.getInstance().getAppContext());
                    svgaPlayer.setLayoutParams(pl);
                    svgaPlayer.requestLayout();
                }
                LayoutParams pbanner = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
                // For types 2 and 3 the banner's bottom edge sits at 97 dp; at density 3 with a
                // 120 px banner the margin is 240 - 120 + 51 = 171 px. For other types the top
                // sits at 80 dp.
                if (planeType == 2 || planeType == 3)
                    pbanner.topMargin = (int) DensityUtil.dip2px(80.0F, AppConfig.getInstance().getAppContext()) - banner.getMeasuredHeight() + (int) DensityUtil.dip2px(17.0F, AppConfig.getInstance().getAppContext());
                else
                    pbanner.topMargin = (int) DensityUtil.dip2px(80.0F, AppConfig.getInstance().getAppContext());
                banner.setLayoutParams(pbanner);
            }
        }
    };
}
