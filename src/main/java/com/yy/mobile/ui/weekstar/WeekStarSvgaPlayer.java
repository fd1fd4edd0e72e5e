/*
 * Plays one of five tiered animations in a fixed-size player view inside the given container, then
 * either closes the week-star UI or opens a chest-grabbing fragment. The constructor adds a hidden
 * player to the container. setChestInfo stores the grade, anchor and chest, and play() shows the
 * player and waits for the next layout pass to choose the file. playSvga extracts the matching
 * asset archive to disk and loads it, and the player listener starts playback once loading
 * finishes. When playback stops, main-thread handler messages hide the view and may add the
 * fragment. release() frees the player and drops pending messages, so the instance cannot play
 * again.
 */
package com.yy.mobile.ui.weekstar;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.weekstar.core.IWeekStarClient;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.UiHandler;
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
 * <p>播放拿礼物动画 </p>
 */
public class WeekStarSvgaPlayer {

    private final static String TAG = "WeekStarSvgaPlay";
    /**
     * Message codes for the main-looper handler: MSG_GRAB_CHEST is posted when playback stops with
     * a chest set, and MSG_HIDE_PLAYER hides the view after each stop.
     */
    private static final int MSG_GRAB_CHEST = 1;
    private static final int MSG_HIDE_PLAYER = 2;

    private int retryCount = 0;
    private Y2APlayer player;
    private FragmentActivity activity;
    private ViewGroup container;
    private int frameCount = 0;
    private boolean isFirstPlay = true;

    /**
     * Indexed by danGrade minus one, so grade 1 maps to index 0 and grade 5 to index 4.
     */
    private String[] y2aFileNames = {"bronze.y2a", "silver.y2a", "gold.y2a", "platinum.y2a", "diamonds.y2a"};
    //1-青铜，2-白银，3-黄金，4-白金，5-钻石
    private int danGrade = 0;
    private String anchorNick = "";
    private long anchorId;
    //宝箱id
    private String chestId;


    /**
     * Messages are handled on the main thread's looper, so hiding the view and committing the
     * fragment happen there whichever thread sends the message.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GRAB_CHEST) {
                grabChestComponent();
            } else if (msg.what == MSG_HIDE_PLAYER) {
                player.setVisibility(View.GONE);
            }
        }
    };


    /**
     * If activity is null, no player is created and later calls that use it will fail. Otherwise
     * container must be non-null, because the player is added to it right away.
     */
    public WeekStarSvgaPlayer(FragmentActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        initPlayer();
    }

    /**
     * init player
     */
    private void initPlayer() {
        if (null == activity) {
            return;
        }

        if (null == player) {
            player = new Y2APlayer(activity);
        }

        player.setListener(playerListener);
        RelativeLayout.LayoutParams params = createPlayerLayoutParams();
        player.setLayoutParams(params);
        player.setVisibility(View.GONE);
        // The player starts hidden. play() makes it visible, and a stop hides it again.
        container.addView(player);
    }

    private RelativeLayout.LayoutParams createPlayerLayoutParams() {
        // Fixed 400 by 400 pixel size, centred in a RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, 400);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }


    /**
     * Must be called before release(), since player is dereferenced directly. setChestInfo should
     * come first because the grade is read when the layout callback fires.
     */
    public void play() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("chenjie002", "[play]," + String.valueOf(player.getParent()), new Object[0]);
        }
        // The listener is registered before the view becomes visible and a layout is requested, so
        // the following layout pass triggers the load. It removes itself on its first call so that
        // layout loads only once.
        player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (player == null || player.getViewTreeObserver() == null) {
                    return;
                }

                player.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Grades 1 to 5 select the file at index grade minus one; for example, danGrade 3
                // loads gold.y2a. Any other grade, including the default 0 when setChestInfo was
                // never called, loads nothing.
                if (y2aFileNames.length < 5) {     //不合法，不执行
                    return;
                }

                //1-青铜，2-白银，3-黄金，4-白金，5-钻石
                if (danGrade == 1)
                    playSvga(y2aFileNames[0]);
                else if (danGrade == 2)
                    playSvga(y2aFileNames[1]);
                else if (danGrade == 3)
                    playSvga(y2aFileNames[2]);
                else if (danGrade == 4)
                    playSvga(y2aFileNames[3]);
                else if (danGrade == 5)
                    playSvga(y2aFileNames[4]);


            }
        });
        // Drops a hide still queued from an earlier stop, so that it can't hide this new playback.
        handler.removeMessages(MSG_HIDE_PLAYER);
        player.setVisibility(View.VISIBLE);
        player.requestLayout();

    }


    private Y2APlayer.PlayerListener playerListener = new Y2APlayer.PlayerListener() {

        @Override
        public void onLoaded(int errorCode) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("chenjie", "[y2APlayerListener],onLoaded,errorCode:::" + errorCode, new Object[0]);
            }
            // Playback starts as soon as loading reports back; errorCode is only logged, not
            // checked.
            player.play(0.0f, 1.0f, 1);
        }

        @Override
        public void onPlayed(int errorCode) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("chenjie", "[y2APlayerListener],onPlayed,errorCode:::" + errorCode, new Object[0]);
            }
            isFirstPlay = false;
        }

        @Override
        public void onStopped() {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("chenjie", "[y2APlayerListener],onStopped:", new Object[0]);
            }

            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("chenjie", "after,[y2APlayerListener],chestId:" + chestId + ",danGrade::" + danGrade, new Object[0]);
            }
            // The hide is queued before the grab message on the same handler, so the view is
            // hidden before the fragment is added.
            handler.sendEmptyMessage(MSG_HIDE_PLAYER);
            // An empty or null chestId tells every IWeekStarClient to close the week-star UI. A
            // non-empty one, such as "c1", queues the chest fragment instead.
            if (TextUtils.isEmpty(chestId)) {  //两种可能，一种是没宝箱并未设置过，一种是设置后的抢宝箱。
                ICoreManagerBase.notifyClients(IWeekStarClient.class, "weekStarUIclose");
            } else {
                handler.sendEmptyMessage(MSG_GRAB_CHEST);
            }

        }

        @Override
        public void onReleased() {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("chenjie", "[y2APlayerListener],onDestroyed:", new Object[0]);
            }
        }
    };

    /**
     * Counts chest-fragment requests since the last setChestInfo, so the fragment is added only
     * for the first stop per chest.
     */
    private int grabComponentCount = 0;

    /**
     * For fileName "gold.y2a", the asset svga/gold.y2a is unzipped into rootDir/svga/gold/, and
     * rootDir/svga/gold/gold.a2m is loaded. Any exception is logged, and then nothing is loaded.
     */
    public void playSvga(String fileName) {
        if (!StringUtil.isNullOrEmpty(fileName)) {
            String destPath = AppConfig.getInstance().getRootDir() + File.separator + "svga";
            String rootPath = AppConfig.getInstance().getRootDir() + File.separator + "svga" + File.separator
                    + fileName.replace(".y2a", "");
            String y2aPlayerFile = rootPath + File.separator + fileName.replace(".y2a", ".a2m");

            try {
                Logger2.info(this, "playSvgaAnimation " + rootPath, new Object[0]);
                File destFile = new File(destPath);
                boolean isDestReady = true;
                // mkdir creates only the last path element, so the root directory must already
                // exist. If this fails, extraction is skipped but loading is still attempted.
                if (!destFile.exists())
                    isDestReady = destFile.mkdir();
                if (isDestReady) {
                    BufferedInputStream svgInputStream = new BufferedInputStream(activity.getAssets()
                            .open("svga" + File.separator + fileName));
                    File resFile = new File(rootPath);
                    boolean isMkdir = true;
                    if (!resFile.exists())
                        isMkdir = resFile.mkdir();
                    Logger2.info(this, svgInputStream + " resFile path " + resFile + File.separator);
                    // unzipFile's result is ignored, so a failed extraction still goes on to
                    // load().
                    if (isMkdir)
                        unzipFile(svgInputStream, resFile + File.separator);
                    svgInputStream.close();
                }
                Logger2.info(this, "y2aFile path " + y2aPlayerFile, new Object[0]);
                player.load(y2aPlayerFile);
            } catch (Exception e) {
                Logger2.error(this, e.getMessage(), new Object[0]);
            }
        }
    }

    /**
     * Writes each entry under resFile, which must end with a separator, and returns true only when
     * the whole archive was read. An entry whose existing file length, measured through
     * available(), equals the entry's declared size is left as is. This acts as a cache: a
     * 2048-byte file on disk against a 2048-byte entry is skipped. When the size is unknown,
     * getSize returns -1 and the file is rewritten every time.
     */
    private boolean unzipFile(BufferedInputStream bufferedInputStream, String resFile) {
        boolean result = false;
        ZipInputStream incomingZip = null;
        try {
            incomingZip = new ZipInputStream(bufferedInputStream);
            ZipEntry entry;
            byte[] buffer = new byte[1024];
            int size;
            while ((entry = incomingZip.getNextEntry()) != null) {
                String curFileName = entry.getName();
                int fileSize = 0;
                if (entry.isDirectory()) {
                    String fullFileName = resFile + curFileName;
                    File file = new File(fullFileName);
                    file.mkdirs();
                } else {
                    String fullFileName = resFile + curFileName;
                    File file = new File(fullFileName);
                    if (file.exists()) {
                        FileInputStream fis = new FileInputStream(file);
                        fileSize = fis.available();
                        fis.close();
                    }
                    Logger2.info(this, "file size=" + fileSize + " file=" + curFileName + " zesize=" + entry.getSize(), new Object[0]);
                    if (fileSize != entry.getSize()) {
                        String fName = resFile + curFileName;
                        FileOutputStream out = new FileOutputStream(fName);
                        try {
                            while ((size = incomingZip.read(buffer)) != -1) {
                                out.write(buffer, 0, size);
                            }
                        } finally {
                            out.close();
                        }
                    }
                    // Skipped entries are closed without being read, which moves the stream on to
                    // the next entry.
                    incomingZip.closeEntry();
                }
            }
            incomingZip.close();
            result = true;
        } catch (IOException e) {
            Logger2.error(this, e.getMessage(), new Object[0]);
            // Deletes the whole extraction folder on an I/O error, so the next play extracts every
            // entry afresh.
            FileUtils.removeDir(resFile);
        } finally {
            if (incomingZip != null) {
                try {
                    incomingZip.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }


    /**
     * Must be called before play(): the layout callback reads danGrade, and onStopped reads
     * chestId. Resetting the counter lets a new chest add the fragment again.
     */
    public void setChestInfo(int anchorDan, String anchorNick, long anchorId, String chestId) {
        this.danGrade = anchorDan;
        this.anchorNick = anchorNick;
        this.anchorId = anchorId;
        this.chestId = chestId;
        grabComponentCount = 0;
    }

    /**
     * Copies the current chest state into a Bundle under the four tag keys and passes it to the
     * fragment as arguments.
     */
    private void grabChestComponent() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[grabChestComponent]," +
                            "anchordid:" + anchorId + ",anchoridNick::" + anchorNick +
                            ",danGrade::" + danGrade + ",chestId::" + chestId
                    , new Object[0]);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("anchorid_tag", anchorId);
        bundle.putString("anchorNick_tag", anchorNick);
        bundle.putInt("danGrade_tag", danGrade);
        bundle.putString("chestId_tag", chestId);
        addGrabChestFragment(bundle);
    }

    /**
     * A freshly instantiated fragment is neither detached nor added, so it is added to the
     * container by its id under the tag "WeekStarGrabChestComponet". The counter rises on every
     * call, so only the first request after setChestInfo commits a transaction.
     */
    private void addGrabChestFragment(Bundle bundle) {
        if (grabComponentCount == 0) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment fragment = Fragment.instantiate(activity, WeekStarGrabChestComponet.class.getCanonicalName(), bundle);
            if (fragment.isDetached()) {
                transaction.attach(fragment);
            } else if (!fragment.isAdded()) {
                transaction.add(container.getId(), fragment, "WeekStarGrabChestComponet");
            } else {
                transaction.show(fragment);
            }
            // commitAllowingStateLoss avoids an exception if the activity has already saved its
            // state, but the transaction may then be lost when the activity is restored.
            transaction.commitAllowingStateLoss();

        }
        grabComponentCount++;

    }


    /**
     * The player is nulled and not recreated, so play() must not be called afterwards. Clearing
     * all handler messages stops a queued hide or grab from running once the player is gone.
     */
    public void release() {
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }

        handler.removeCallbacksAndMessages(null);
    }

}
