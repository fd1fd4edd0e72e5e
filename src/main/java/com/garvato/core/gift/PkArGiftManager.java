/*
 * Downloads zip archives of AR face-sticker effects for PK gifts, unpacks each next to its zip and
 * applies the unpacked .ofeffect files to a CameraSurfaceView, tagging each effect with its type
 * name. setResourceUrls must come first, since every download looks up its URL by type. After
 * that, preloadAll fetches zips only. playEffect and switchEffect apply straight from the
 * unpacked-folder map when it has an entry for the type; otherwise they go through downloadAndPlay
 * and unzipAndPlay, which unpacks on a new thread, records the folder in the map and calls the
 * same method again. currentType holds the one persistent sticker placed by switchEffect, and the
 * Handler only logs unzip results.
 */
package com.garvato.core.gift;

import android.os.Handler;
import android.os.Message;

import com.yy.mediaframework.CameraSurfaceView;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.log.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PkArGiftManager {
    private String logTag = "PkArGiftManager";
    private Handler messageHandler;
    /**
     * Set by checkPathAndNoMedia to the sticker folder built in the constructor.
     */
    private String basePath = "";
    /**
     * FIFO of one-shot plays; the head stays in the queue while it plays and is removed by
     * dequeue.
     */
    Queue<PkArTask> taskQueue;
    /**
     * Maps a type to its unpacked folder. It is written on unzip threads and read by callers,
     * hence the concurrent map. SHOW_n and FADE_n share a zip but each gets its own entry, filled
     * when that type is first unpacked.
     */
    private Map<PkArType, String> unzippedPaths = new ConcurrentHashMap<>();
    private static final String STICKER_DIR_NAME = "pkargiftstickers";
    private static final String NO_MEDIA_FILE = ".nomedia";
    private final int successWhat = 1;
    private final int failWhat = 2;
    /**
     * Each numbered SHOW/FADE pair shares one bandaid URL. NONE means no persistent sticker and
     * has no URL.
     */
    public enum PkArType {
        BANDAID_SHOW_1,
        BANDAID_FADE_1,
        BANDAID_SHOW_2,
        BANDAID_FADE_2,
        BANDAID_SHOW_3,
        BANDAID_FADE_3,
        CROWN,
        CRY,
        SHENYOU,
        NONE
    }

    /**
     * Tag of the sticker placed by switchEffect. It is NONE when there is none or while that
     * sticker's download is still pending.
     */
    private PkArType currentType = PkArType.NONE;
    private String bandaid1Url = "";
    private String bandaid2Url = "";
    private String bandaid3Url = "";
    private String crownUrl = "";
    private String cryUrl = "";
    private String shenyouUrl = "";
    /**
     * Makes the offer/poll and the size read one atomic step, so each enqueue sees the length its
     * own task produced.
     */
    private Object queueLock = new Object();
    /**
     * Captures the arguments of one queued playEffect call.
     */
    public class PkArTask {
        public PkArTask(PkArType type, CameraSurfaceView view, int index){
            pkType = type;
            cameraView = view;
            effectIndex = index;
        }
        public CameraSurfaceView cameraView;
        public PkArType pkType;
        public int effectIndex;
    }
    /**
     * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one, such as the main thread.
     */
    public PkArGiftManager() {
        taskQueue = new ConcurrentLinkedQueue<>();
        initHandler();
        checkPathAndNoMedia(AppConfig.getInstance().getRootDir() + File.separator + STICKER_DIR_NAME);
    }

    /**
     * Note the argument order: cry comes before crown. A URL left at its default "" gives an empty
     * file name, so its download stops with a log line. URLs must not be null, because
     * extractFileName calls methods on them.
     */
    public void setResourceUrls(String bandaid1Url, String bandaid2Url, String bandaid3Url, String cryUrl, String crownUrl, String shenyouUrl) {
        this.bandaid1Url = bandaid1Url;
        this.bandaid2Url = bandaid2Url;
        this.bandaid3Url = bandaid3Url;
        this.cryUrl = cryUrl;
        this.crownUrl = crownUrl;
        this.shenyouUrl = shenyouUrl;
    }

    private void initHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A success message also carries the unpacked path in obj, but only what is read
                // here.
                switch (msg.what) {
                    case successWhat:
                        Logger2.info(this, "ar pk gift decompress success", new Object[0]);
                        break;
                    case failWhat:
                        Logger2.error(this, "ar pk gift decompress failed", new Object[0]);
                        break;
                }
            }
        };
    }

    /**
     * 预下载
     */
    public void preloadAll() {
        // Fetches zips without unpacking or playing them; existing zips are skipped. Each bandaid
        // URL covers both its SHOW and FADE types.
        downloadZip(bandaid1Url);
        downloadZip(bandaid2Url);
        downloadZip(bandaid3Url);
        downloadZip(cryUrl);
        downloadZip(crownUrl);
        downloadZip(shenyouUrl);
    }
    /**
     * will not play
     */
    private void downloadZip(String url) {
        // mkdir creates only the last path level, so this assumes the root's parent exists.
        File storDir = AppConfig.getInstance().getRootDir();
        if (!storDir.exists()) {
            storDir.mkdir();
        }

        File stickerDir = new File(storDir.getAbsolutePath() + File.separator + STICKER_DIR_NAME);

        if (!stickerDir.exists()) {
            stickerDir.mkdir();
        }
        // For example, ".../stickers/crown.zip" gives "crown.zip".
        String pathname = extractFileName(url);
        if (pathname == null || pathname.equals("")) {
            Logger2.info(this, "get filepath from url failed, stop download!!!", new Object[0]);
            return;
        }
        String zipname = stickerDir.getAbsolutePath() + File.separator + pathname;

        final File zipFile = new File(zipname);
        if (!zipFile.exists()) {
            Logger2.info(this, "download zip file path:" + zipname, new Object[0]);
            // Unlike downloadAndPlay, success does not unzip here. A preloaded zip is unpacked on
            // its first play, through downloadAndPlay's existing-file branch.
            HttpRequestManager.getInstance().submitDownloadRequest(url, zipname, new ResponseListener<String>() {
                @Override
                public void onResponse(String s) {
                    Logger2.info(this, s.toString(), new Object[0]);

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {

                }
            }, new DownloadProgressCallback() {
                @Override
                public void onProgress(DownloadProgress progress) {

                }
            }, false);
        }
    }

    /**
     * If the new task made the queue length 1, nothing was playing, so it starts at once.
     * Otherwise it waits until dequeue reaches it.
     */
    private void enqueue(PkArType type, CameraSurfaceView view, int index) {
        int len;
        synchronized (queueLock) {
            taskQueue.offer(new PkArTask(type, view, index));
            len = taskQueue.size();
        }
        if (len == 1) {
            PkArTask task = taskQueue.peek();
            playEffect(task.pkType, task.cameraView, task.effectIndex);
        }
    }

    /**
     * Drops the finished head and starts the next task, if there is one.
     */
    private void dequeue() {
        int len;
        synchronized (queueLock) {
            taskQueue.poll();
            len = taskQueue.size();
        }
        if (len > 0) {
            PkArTask task = taskQueue.peek();
            playEffect(task.pkType, task.cameraView, task.effectIndex);
        }
    }
    /**
     * play only once
     */
    public void playEffect(PkArType type, CameraSurfaceView view, int index) {
        // When the folder is not cached yet, the download path ends by calling this method again
        // from the unzip thread. That second call finds the map entry and applies the effect
        // there, off the caller's thread.
        String unzippedfolderPath = unzippedPaths.get(type);
        if (unzippedfolderPath != null) {
            applyEffectFromDir(view, unzippedfolderPath, index, type);
        } else {
            downloadAndPlay(type, view, index, ShowMode.ONCE);
        }
    }

    /**
     * 显示一直显示一个贴纸
     */
    public void switchEffect(PkArType type, CameraSurfaceView view, int index) {
        // Example: currentType is CROWN and CRY is not cached. The CROWN tag is removed and
        // currentType becomes NONE. After the unzip, switchEffect(CRY) runs again, skips the
        // removal because currentType is NONE, applies CRY and sets currentType to CRY.
        if (currentType.equals(type)) {
            return;
        }
        if (!currentType.equals(PkArType.NONE)) {
            view.removeJoyPkEffectWithTag(currentType.toString());
        }
        String unzippedfolderPath = unzippedPaths.get(type);
        if (unzippedfolderPath != null) {
            applyEffectFromDir(view, unzippedfolderPath, index, type);
            currentType = type;
        } else {
            downloadAndPlay(type, view, index, ShowMode.LONG);
            currentType = PkArType.NONE;
        }
    }

    /**
     * The fade plays under its FADE_n tag, while currentType holds a SHOW_n tag or NONE. So
     * removeEffect clears the persistent show sticker without touching the fade that was just
     * started. Removal happens for any type passed in.
     */
    public void applyBandaidFade(PkArType type, CameraSurfaceView view, int index) {
        if (type.equals(PkArType.BANDAID_FADE_1) || type.equals(PkArType.BANDAID_FADE_2) || type.equals(PkArType.BANDAID_FADE_3)) {
            playEffect(type, view, index);
        }
        removeEffect(view);
    }

    /**
     * With currentType NONE, this asks the view to remove the tag "NONE".
     */
    public void removeEffect(CameraSurfaceView view) {
        view.removeJoyPkEffectWithTag(currentType.toString());
        currentType = PkArType.NONE;
    }

    /**
     * One entry is applied directly. With two entries, FADE types use effect2.ofeffect and SHOW
     * types use effect1.ofeffect by fixed name, and any other type applies nothing. Zero entries,
     * or more than two, only log or do nothing.
     */
    private void applyEffectFromDir(CameraSurfaceView view, String dirpath, int index, PkArType type) {
        ArrayList<String> enlist = listEffectEntries(dirpath);
        if (enlist.size() == 0) {
            Logger2.info(this, dirpath + " ,there is no .ofeffect exist!", new Object[0]);
        } else if (enlist.size() == 1) {
            Logger2.info(this, dirpath + " ,this is VR_GIFT dir", new Object[0]);
            view.setJoyPkEffect(enlist.get(0) != null ? (dirpath + File.separator + enlist.get(0)) : null,index,type.toString());
        } else if (enlist.size() == 2) {
            Logger2.info(this, dirpath + " ,this is vr STICKER dir", new Object[0]);
            if (type.equals(PkArType.BANDAID_FADE_1) || type.equals(PkArType.BANDAID_FADE_2) || type.equals(PkArType.BANDAID_FADE_3)){
                view.setJoyPkEffect(enlist.get(0) != null ? (dirpath + File.separator + "effect2.ofeffect") : null,index,type.toString());
            }else if (type.equals(PkArType.BANDAID_SHOW_1) || type.equals(PkArType.BANDAID_SHOW_2) || type.equals(PkArType.BANDAID_SHOW_3)){
                view.setJoyPkEffect(enlist.get(0) != null ? (dirpath + File.separator + "effect1.ofeffect") : null,index,type.toString());
            }
        }
    }

    /**
     * If the path exists as a plain file, it is deleted and recreated as a directory. The .nomedia
     * file keeps Android's media scanner out of the folder. A failure to create it is only logged.
     */
    private void checkPathAndNoMedia(String path) {
        basePath = path;
        Logger2.info(logTag, "Face checkPathAndNoMedia path " + path, new Object[0]);
        File f = new File(path);
        if (!f.exists()) {
            f.mkdir();
        }
        if (!f.isDirectory()) {
            f.delete();
            f.mkdir();
        }
        f = new File(path + File.separator + NO_MEDIA_FILE);
        Logger2.info(logTag, "Face checkPathAndNoMedia path " + f.getAbsolutePath() + " exsit =" + f.exists(), new Object[0]);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                Logger2.info(logTag, "Face checkPathAndNoMedia error  " + e.toString(), new Object[0]);
            }
        }
    }

    public void downloadAndPlay(final PkArType type, final CameraSurfaceView view, final int index, final ShowMode mode) {
        // SHOW_n and FADE_n resolve to the same URL and so to the same zip. Whichever runs second
        // reuses that zip and unpacks it again into the same _uz folder.
        String downloadUrl = null;
        switch (type) {
            case BANDAID_SHOW_1:
                downloadUrl = bandaid1Url;
                break;
            case BANDAID_FADE_1:
                downloadUrl = bandaid1Url;
                break;
            case BANDAID_SHOW_2:
                downloadUrl = bandaid2Url;
                break;
            case BANDAID_FADE_2:
                downloadUrl = bandaid2Url;
                break;
            case BANDAID_SHOW_3:
                downloadUrl = bandaid3Url;
                break;
            case BANDAID_FADE_3:
                downloadUrl = bandaid3Url;
                break;
            case CROWN:
                downloadUrl = crownUrl;
                break;
            case CRY:
                downloadUrl = cryUrl;
                break;
            case SHENYOU:
                downloadUrl = shenyouUrl;
                break;
            default:
                return;
        }
        Logger2.info(this, "downloadpkarFile " + downloadUrl +" type "+type, new Object[0]);
        File storDir = AppConfig.getInstance().getRootDir();
        if (!storDir.exists()) {
            storDir.mkdir();
        }

        File stickerDir = new File(storDir.getAbsolutePath() + File.separator + STICKER_DIR_NAME);

        if (!stickerDir.exists()) {
            stickerDir.mkdir();
        }
        String pathname = extractFileName(downloadUrl);
        if (pathname == null || pathname.equals("")) {
            Logger2.info(this, "get filepath from url failed, stop download!!!", new Object[0]);
            return;
        }
        final String zipname = stickerDir.getAbsolutePath() + File.separator + pathname;

        final File zipFile = new File(zipname);
        // An existing zip is reused without downloading, e.g. one fetched earlier by preloadAll. A
        // failed download is only logged, so nothing plays.
        if (!zipFile.exists()) {
            Logger2.info(this, "download zip file path:" + zipname, new Object[0]);
            HttpRequestManager.getInstance().submitDownloadRequest(downloadUrl, zipname, new ResponseListener<String>() {
                @Override
                public void onResponse(String s) {
                    Logger2.info(this, s.toString(), new Object[0]);
                    unzipAndPlay(zipname, type, view, index, mode);

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError error) {
                    Logger2.error(this, "download pk ar zip failed, type " + type + " error " + error, new Object[0]);
                }
            }, new DownloadProgressCallback() {
                @Override
                public void onProgress(DownloadProgress progress) {

                }
            }, false);
        } else {
            Logger2.info(this, "file excist ,unzip file path:" + zipname, new Object[0]);
            unzipAndPlay(zipname, type, view, index, mode);
        }


    }

    /**
     * Each call starts its own thread. For example, ".../pkargiftstickers/crown.zip" unpacks to
     * ".../pkargiftstickers/crown.zip_uz".
     */
    private void unzipAndPlay(final String path, final PkArType type, final CameraSurfaceView view, final int index, final ShowMode mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String unFile = path + "_uz";
                File f = new File(path);
                try {
                    if (f.exists()) {
                        FileUtils.unzip(f, unFile, "");
                        // The folder is recorded before the replay, so playEffect or switchEffect
                        // find the cache instead of starting another download.
                        unzippedPaths.put(type, unFile);
                        // ONCE replays through playEffect and LONG through switchEffect, matching
                        // the method that asked for the download.
                        if (mode.equals(ShowMode.ONCE)){
                            playEffect(type, view, index);
                        }else {
                            switchEffect(type,view,index);
                        }
                        Message message = new Message();
                        message.obj = unFile.toString();
                        message.what = successWhat;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = failWhat;
                    messageHandler.sendMessage(message);
                    Logger2.error(this, e.toString(), new Object[0]);
                }
            }
        }).start();
    }

    /**
     * dirpath must be an existing directory, because listFiles returns null otherwise.
     */
    private ArrayList<String> listEffectEntries(String dirpath) {
        ArrayList<String> names = new ArrayList<>();
        File dir = new File(dirpath);
        File[] files = dir.listFiles(new EffectFileFilter());
        for (File f : files) {
            names.add(f.getName());
        }
        return names;
    }

    /**
     * Returns the text after the last '/', or the whole string when there is no slash.
     */
    private String extractFileName(String downloadUrl) {
        return downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
    }

    /**
     * Subdirectories are counted as entries too, so a folder plus one .ofeffect file makes two
     * entries in applyEffectFromDir.
     */
    class EffectFileFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            return file.isDirectory() || file.getName().endsWith(".ofeffect");
        }
    }

    private enum ShowMode{
        ONCE,
        LONG
    }

}
