/*
 * Plays a full-screen guide animation from a zipped asset package and moves the player to match
 * the animation. playAnimation shows the view and records the file in the listener, which lays out
 * the player. It then unpacks assets/svga/<name> into a folder under the app root directory and
 * loads the .a2m file from there. Player callbacks drive the rest: onLoaded starts playback, and
 * onPlayed shows the view and, for the up file, chains to the spark file after 2400 ms. onStopped
 * stops the player and hides the view. The player exists only between onViewCreated and
 * onDestroyView, and layoutPlayer dereferences it without a null check.
 */
package com.yy.mobile.ui.gift.guid;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.pk.IPKClient;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.ResolutionUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.y2aplayerandroid.Y2APlayer;
import com.garvato.core.ICoreManagerBase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 热门礼物引导controller
 */
public class HotGiftGuidController extends AbstractViewController {
    public static final String HOT_GIFT_UP_FILE = "hot_gift_up.y2a";
    public static final String HOT_GIFT_SPARK_FILE = "hot_gift_spark.y2a";

    private Y2APlayer player;
    /**
     * Set false by onPlayed and true by onStopped.
     */
    private boolean animationStopped = true;
    HotGiftPlayerListener playerListener;
    /**
     * Shorter screen side in pixels, used as both width and height for every animation other than
     * the up file. For example, a 1080x1920 screen gives 1080, so the square fits either
     * orientation.
     */
    int squareSize;

    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(getContext());
        squareSize = Math.min(DensityUtil.getScreenWidth(getContext()), DensityUtil.getScreenHeight(getContext()));
        return layout;
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The root only fills its parent when that parent is a RelativeLayout, so the player's
        // ALIGN_PARENT rules measure against the whole area.
        if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
            ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The listener is created together with the player; onVisibleChanged reads playerListener,
        // so it must not run before this.
        player = new Y2APlayer(getContext());
        playerListener = new HotGiftPlayerListener();
        player.setListener(playerListener);
        ((RelativeLayout) rootView).addView(player);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        // Re-applies the layout because the margins depend on orientation and on the gift icon
        // rectangle, which can change while hidden. Before any selection currentFile is null,
        // which gives the centered square layout.
        layoutPlayer(HOT_GIFT_UP_FILE.equals(playerListener.getCurrentFile()));
    }

    private class HotGiftPlayerListener implements Y2APlayer.PlayerListener {
        String currentFile;

        public HotGiftPlayerListener() {
        }

        /**
         * Stores the file before laying out; later callbacks branch on currentFile to decide
         * whether to chain the spark animation.
         */
        public void selectAnimation(String fileName) {
            currentFile = fileName;
            if (HOT_GIFT_UP_FILE.equals(fileName)) {
                layoutPlayer(true);
            } else {
                layoutPlayer(false);
            }
        }

        public String getCurrentFile() {
            return currentFile;
        }

        @Override
        public void onLoaded(int errorCode) {
            Logger2.info(this, "ly onLoaded errorCode=" + errorCode, new Object[0]);
            if (player != null) {
                player.play(0f, 1f, 1);
            }
        }

        @Override
        public void onPlayed(int errorCode) {
            Logger2.info(this, "ly onPlayed errorCode=" + errorCode, new Object[0]);
            animationStopped = false;
            // 显示界面
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            // Only the up animation chains on. After 2400 ms it notifies IPKClient clients with
            // "hidHotGiftGuid" and starts the spark file, which switches the player to the
            // centered square. The null check skips the chain if the view was destroyed during the
            // delay.
            if (HOT_GIFT_UP_FILE.equals(currentFile)) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ICoreManagerBase.notifyClients(IPKClient.class, "hidHotGiftGuid", new Object[0]);
                        if (player != null) {
                            playAnimation(HOT_GIFT_SPARK_FILE);
                        }
                    }
                }, 2400);
            }
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
            Logger2.info(this, "ly Player onStopped!", new Object[0]);
            animationStopped = true;
            if (player != null) {
                player.stop();
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 隐藏界面
                    hide();
                }
            });
        }
    }

    /**
     * The order matters: the view is shown and the layout is chosen before loading starts, and
     * playback itself begins later in onLoaded.
     */
    public void playAnimation(String svgaFileName) {

        show();
        playerListener.selectAnimation(svgaFileName);
        playSvgaAnimation(svgaFileName);
    }

    // 读assets/svga下面的y2a资源包，解压到本地目录后播放
    private void playSvgaAnimation(String svgaFileName) {
        // An empty name or a destroyed player makes this a no-op.
        if (!StringUtil.isEmpty(svgaFileName)) {
            if (player != null) {
                String hgg_folder = String.valueOf(AppConfig.getInstance().getRootDir());
                String svgaFolder = hgg_folder + File.separator + "svga";
                // For example, hot_gift_up.y2a resolves to
                // <root>/svga/hot_gift_up/hot_gift_up.a2m.
                String resFolder = hgg_folder + File.separator + "svga" + File.separator + svgaFileName.replace(".y2a", "");
                String filePath = resFolder + File.separator + svgaFileName.replace(".y2a", ".a2m");


                try {
                    // 检查资源包是否已经解压到存储卡上，没有则新建文件夹并解压
                    Logger2.info(this, "playSvgaAnimation " + resFolder, new Object[0]);
                    boolean success = true;
                    File pathFile = new File(svgaFolder);
                    // File.mkdir creates only the last level, so the root directory must already
                    // exist.
                    if (!pathFile.exists()) {
                        success = pathFile.mkdir();
                    }
                    if (success) {
                        BufferedInputStream resFile = new BufferedInputStream(getContext().getAssets().open("svga" + File.separator + svgaFileName));
                        pathFile = new File(resFolder);
                        // An existing folder is reused, and unpackZip rewrites only the files
                        // whose size changed.
                        if (!pathFile.exists()) {
                            success = pathFile.mkdir();
                        }
                        Logger2.info(this, resFile + " resFile path " + pathFile + File.separator, new Object[0]);
                        if (success) {
                            unpackZip(resFile, pathFile + File.separator);
                        }
                        resFile.close();
                    }

                    Logger2.info(this, "y2aFile path " + filePath, new Object[0]);
                    player.load(filePath);

                } catch (Exception e) {
                    Logger2.error(this, "playSvgaAnimation," + e, new Object[0]);
                }
            }
        }
    }

    // 逐个比较已解压文件与压缩包内文件的大小，
    // 大小不相等的文件重新解压，相等则跳过
    private boolean unpackZip(BufferedInputStream file, String path) {
        // Each entry name is appended to path. Directory entries are created with mkdirs, and a
        // file is rewritten only when its size on disk differs from the entry's size. Returns true
        // after all entries are processed, or false after an IOException.
        ZipInputStream zis = null;
        String filename;
        try {
            zis = new ZipInputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                if (ze.isDirectory()) { // 文件夹
                    File fmd = new File(path + filename);
                    fmd.mkdirs();
                } else {
                    int filesize = 0;
                    File fmd = new File(path + filename);
                    if (fmd.exists()) { // 如果文件存在
                        FileInputStream fs = new FileInputStream(fmd);
                        // available() on a freshly opened local file stream is taken as the file's
                        // length.
                        filesize = fs.available();
                        fs.close();
                    }
                    Logger2.info(this, "file size=" + filesize + " file=" + filename + " zesize=" + ze.getSize(), new Object[0]);
                    // For example, an existing 2048-byte file and a 2048-byte entry are skipped,
                    // while a missing file counts as 0, so any non-empty entry is written.
                    // ZipEntry.getSize() returns -1 when the size is unknown, so such entries are
                    // always rewritten.
                    if (filesize != ze.getSize()) { // 如果文件大小不相等，重新解压
                        FileOutputStream fos = new FileOutputStream(path + filename);
                        try {
                            // Reads from a ZipInputStream stop at the end of the current entry, so
                            // only that entry's bytes are copied.
                            while ((count = zis.read(buffer)) != -1) {
                                fos.write(buffer, 0, count);
                            }
                        } finally {
                            fos.close();
                        }
                    }
                }
                // closeEntry also skips over the unread data of entries that were not extracted.
                zis.closeEntry();
            }
            zis.close();
            return true;
        } catch (IOException e) {
            Logger2.error(this, "chenckAndUnpackZip " + e, new Object[0]);
            // Deleting the whole target folder means the next call extracts every file again.
            FileUtils.removeDir(path);
        }
        return false;
    }

    @Override
    protected void onHide() {
        super.onHide();
        rootView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroyView() {
        // Nulling the player makes pending handler tasks and callbacks skip it.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void layoutPlayer(boolean expand) {
        // Layout params are adjusted only when the player sits in a RelativeLayout; the params
        // object keeps its rules between calls.
        if (player.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) player.getLayoutParams();
            if (expand) {
                lp.height = ResolutionUtils.dip2px(getContext(), 117.5f);
                lp.width = ResolutionUtils.dip2px(getContext(), 45f);
                // Expanded mode is a 45x117.5 dp strip anchored bottom-right. CENTER_IN_PARENT is
                // removed by passing 0 because it may remain from the square layout.
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                Rect position = ICoreManagerBase.getCore(IGiftUICore.class).getGiftIconRect();
                int with = DensityUtil.getScreenWidth(getContext());
                // With no icon rectangle, the previous margins stay in place.
                if (position != null) {
                    if (isLandscape()) {
                        lp.rightMargin = ResolutionUtils.dip2px(getContext(), 7f);
                        lp.bottomMargin = ResolutionUtils.dip2px(getContext(), 40f);
                    } else {
                        lp.bottomMargin = ResolutionUtils.dip2px(getContext(), 40f);
                        int offset = ResolutionUtils.dip2px(getContext(), 3f);
                        // Puts the player's right edge 3 dp left of the icon's left edge. For
                        // example, width 1080, left 900 and offset 9 give rightMargin 189, so the
                        // edge sits at x=891.
                        lp.rightMargin = with - position.left + offset;
                    }
                }
            } else {
                // The square is centered, with the corner anchors and margins from expanded mode
                // cleared.
                lp.width = squareSize;
                lp.height = squareSize;
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                lp.rightMargin = 0;
                lp.bottomMargin = 0;
            }
        }
    }
}
