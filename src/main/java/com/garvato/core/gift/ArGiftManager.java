/*
 * Keeps AR gift sticker packages cached on disk and turns gift requests into effects on a camera
 * view. initData expands the gift config into sticker items and checks each item's unpacked files
 * on the task scheduler. That check posts StickerCheckEvent, whose subscriber downloads and unzips
 * items still marked UNDOWNLOAD. processSticker finds an item by type and grade and then downloads
 * it, parks it behind a running download, or shows it. Showing notifies sticker clients with an
 * ArGiftShowItem. doShowArGift queues such items for one background thread, which applies one
 * effect at a time and waits on arLock until notifyArThread releases it.
 */
package com.garvato.core.gift;

import com.google.gson.stream.JsonReader;
import com.yy.mobile.EventBus;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class ArGiftManager {
    private static final String STICKER_DIR = "giftstickers";
    private static final String NO_MEDIA_FILE = ".nomedia";
    private static final String LOG_TAG = "ARGiftManager";
    /**
     * Monitor shared by the queue loop, startThread and notifyArThread; it is assigned only in the
     * ArQueueManager constructor, which runs when the first ArGiftManager is built, so
     * notifyArThread needs that to have happened.
     */
    public static Object arLock;
    /** Set when notifyArThread runs; guarded by arLock. */
    private static boolean arNotified;
    /**
     * Sticker cache path ending in a separator, fixed when the class loads; downloaded archives
     * are written directly into it and each item's unpacked files go into a subdirectory named by
     * item.id.
     */
    private static final String stickerRootPath = AppConfig.getInstance().getCacheDir() + File.separator + STICKER_DIR + File.separator;
    /**
     * Items built from the config; findStickerItem returns the first one matching type and grade.
     */
    private List<GiftStickerItem> giftStickerItems = new ArrayList<GiftStickerItem>();
    /**
     * Config types already expanded into items, so a repeated initData adds no duplicate items;
     * reset clears it.
     */
    private Set<Integer> loadedTypes = new HashSet<>();
    /**
     * Process-wide singleton, so every ArGiftManager shares one show queue and one effect thread.
     */
    private ArQueueManager arQueueManager = ArQueueManager.getInstance();
    /**
     * Items requested while their package is downloading; decompressAndUse shows and clears them,
     * and an item added twice is shown twice.
     */
    private List<GiftStickerItem> waitingItems = Collections.synchronizedList(new ArrayList<GiftStickerItem>());

    public ArGiftManager() {
        // Each StickerCheckEvent with flag set, posted after every cache check, starts a download
        // for every item still UNDOWNLOAD; this path does not mark items DOWNLOADING and only
        // unzips, without showing anything.
        EventBus.getDefault().observe(StickerCheckEvent.class)
            .subscribe(new Consumer<StickerCheckEvent>() {
                @Override
                public void accept(StickerCheckEvent o) {
                    Logger2.info(LOG_TAG, "StickerCheckEvent accept " + o.toString());
                    if (o.flag) {
                        for (int i = 0; i < giftStickerItems.size(); i++) {
                            GiftStickerItem item1 = giftStickerItems.get(i);
                            Logger2.info(LOG_TAG, "StickerCheckEvent mGiftStickerItem " + item1);
                            final GiftStickerItem item = item1;
                            if (item.getGiftStickerStatus() == GiftStickerItem.GiftStickerStatus.UNDOWNLOAD) {
                                downloadStickerFile(item.url,
                                    new ResponseListener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            Logger2.info(LOG_TAG, "Face Sticker Download success " + item.url);
                                            // Unzipping goes to the task scheduler because the
                                            // listener may run synchronously when the archive
                                            // already exists.
                                            TaskScheduler.getInstance().postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        decompressStickInfo(item);
                                                    }
                                                }, 0);
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onErrorResponse(RequestError error) {
                                            Logger2.error(LOG_TAG, "Face Sticker Download error : " + error);
                                            // The item stays UNDOWNLOAD so a later check event or
                                            // processSticker tries again.
                                            item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.UNDOWNLOAD);
                                        }
                                    },
                                    new DownloadProgressCallback() {

                                        @Override
                                        public void onProgress(
                                            DownloadProgress progress) {
                                        }
                                    });
                            }
                        }
                    }
                }
            });
    }


    public void initData(){
        Logger2.info(LOG_TAG, "initData startBroadcastFlag");
        List<GiftConfigParser.VRGiftConfigItem> aRGiftConfigItems = GiftConfigParser.getInstance().getVrGiftItems();
        Logger2.info(LOG_TAG, "initData aRGiftConfigItems length= " + (aRGiftConfigItems == null ? "null" : aRGiftConfigItems.size()));
        // Same directory as stickerRootPath without the trailing separator; it must exist before
        // downloads and unzips write into it.
        String stickerPath = AppConfig.getInstance().getCacheDir() + File.separator + STICKER_DIR;
        checkPathAndNoMedia(stickerPath);
        if (aRGiftConfigItems != null && aRGiftConfigItems.size() > 0) {
            for (GiftConfigParser.VRGiftConfigItem aRGiftConfigItem: aRGiftConfigItems) {
                // Each config type is expanded once per manager until reset clears loadedTypes.
                if (!loadedTypes.contains(aRGiftConfigItem.type)) {
                    loadedTypes.add(aRGiftConfigItem.type);
                    List<GiftStickerItem> subGifts = GiftStickerItem.createStickerItems(aRGiftConfigItem);
                    giftStickerItems.addAll(subGifts);
                    // The whole list is passed, so each new type rechecks items of earlier types
                    // too, and each call posts its own StickerCheckEvent.
                    checkStickerFileCache(giftStickerItems);
                }
            }
        }
    }

    public void processSticker(int type, int grade) {
        // Nothing happens when no item matches both type and grade.
        GiftStickerItem item = findStickerItem(type, grade);
        if (item != null) {
            switch (item.getGiftStickerStatus()) {
                case UNDOWNLOAD:
                    Logger2.info(LOG_TAG, "Face Sticker STICKER_STATE_UNDOWNLOAD");
                    // Added before the download starts so decompressAndUse finds it in
                    // waitingItems and shows it together with any later requests.
                    waitingItems.add(item);
                    // DOWNLOADING makes repeat requests during the download only join waitingItems
                    // instead of starting another download.
                    item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.DOWNLOADING);
                    downloadStickerFile(item.url,
                        new ResponseListener() {
                            @Override
                            public void onResponse(Object response) {
                                Logger2.error(LOG_TAG, "Face Sticker Download success");
                                // decompressAndUse moves the unzip and the showing onto the task
                                // scheduler.
                                decompressAndUse(item);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(RequestError error) {
                                Logger2.error(LOG_TAG, "Face Sticker Download error : " + error);
                                // The item returns to UNDOWNLOAD, but its entries in waitingItems
                                // remain until a later decompressAndUse or reset clears them.
                                item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.UNDOWNLOAD);
                            }
                        },
                        new DownloadProgressCallback() {

                            @Override
                            public void onProgress(DownloadProgress progress) {
                            }

                        });
                    break;
                // DOWNLOADED only logs; the request is neither shown nor kept.
                case DOWNLOADED:
                    Logger2.info(LOG_TAG, "Face Sticker STICKER_STATE_DOWNLOADED");
                    break;
                case DOWNLOADING:
                    Logger2.info(LOG_TAG, "Face Sticker add giftStickerItem");
                    // Joins the waiting list that decompressAndUse drains after a successful
                    // download started by processSticker.
                    waitingItems.add(item);
                    break;
                case DECOMPRESSED:
                    Logger2.info(LOG_TAG, "Face Sticker STICKER_STATE_DECOMPRESSED");
                    // Files are already unpacked, so the item is shown on the task scheduler
                    // straight away.
                    scheduleShowArGift(item);
                    break;
            }
        }
    }

    public void reset(){
        // Drops all items and types so the next initData rebuilds them; files on disk are kept.
        giftStickerItems.clear();
        loadedTypes.clear();
        // Stops the shared effect loop and empties its queue, which affects every ArGiftManager
        // because the queue manager is a singleton.
        arQueueManager.destroy();
        waitingItems.clear();
    }

    public void checkStickerFileCache(final List<GiftStickerItem> stickerItems) {
        // Sets each item to DECOMPRESSED or UNDOWNLOAD from what is on disk, then posts
        // StickerCheckEvent so the constructor's subscriber downloads the UNDOWNLOAD ones.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    for (GiftStickerItem item : stickerItems) {
                        File file = new File(stickerRootPath + item.id);
                        // listFiles returns null when the path is missing or not a directory, so
                        // there is nothing usable and any leftover file is removed.
                        if (file.listFiles() == null) {
                            item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.UNDOWNLOAD);
                            Logger2.info(LOG_TAG, "Face checkStickerFileCache UNDOWNLOAD：no file in dir！" + file.exists() + " " + item);
                            FileUtils.deleteFile(file);
                            continue;
                        }

                        // Counts every entry in the directory, including the effect file and any
                        // subdirectories.
                        int fileCount = file.listFiles().length;
                        String effectName = getAREffectName(item);
                        // No entry passes StickerFileFilter, so there is no effect to apply and
                        // the directory is discarded.
                        if (effectName == null) {
                            item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.UNDOWNLOAD);
                            Logger2.info(LOG_TAG, "Face checkStickerFileCache UNDOWNLOAD：no .oeffect file!!" + file.exists() + " " + item);
                            FileUtils.deleteFile(file);
                            continue;
                        }
                        String oeffectFilePath = stickerRootPath + item.id + File.separator + effectName;
                        File oeffectFile = new File(oeffectFilePath);
                        if (file.exists() && oeffectFile.exists()) {
                            String json = readFileToString(oeffectFilePath);
                            // The effect JSON declares how many image files the package should
                            // hold.
                            int realCount = countPngFiles(json);
                            Logger2.info(LOG_TAG, "Face checkStickerFileCache"
                                +"realCount:" + realCount + " "
                                +"totalFileCount:" + fileCount);
                            // the effect file itself is not one of the png files
                            fileCount--;
                            // Example: an effect file plus 12 images gives 13 entries, minus one
                            // is 12; with a JSON sum of 12 the item is DECOMPRESSED, while with
                            // only 11 images it becomes UNDOWNLOAD and the partial directory is
                            // left in place.
                            if (fileCount == realCount) {
                                item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.DECOMPRESSED);
                                Logger2.info(LOG_TAG, "Face checkStickerFileCache DECOMPRESSED " + item);
                            } else {
                                item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.UNDOWNLOAD);
                                Logger2.info(LOG_TAG, "Face checkStickerFileCache UNDOWNLOAD:files not complete!!" + item);
                            }
                            continue;
                        }
                        // Reached when the chosen effect path does not exist; the item is treated
                        // as absent and its directory removed.
                        item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.UNDOWNLOAD);
                        Logger2.info(LOG_TAG, "Face checkStickerFileCache " +
                            "UNDOWNLOAD" + file.exists() + " "
                            + oeffectFile.exists() + " " + item);
                        FileUtils.deleteFile(file);
                    }
                    // The event is posted whether or not the check finished, so downloads are
                    // still attempted after a failure partway through the list.
                    EventBus.getDefault().post(new StickerCheckEvent(true));
                } catch (Exception e){
                    EventBus.getDefault().post(new StickerCheckEvent(true));
                    Logger2.error(this, e);
                }
            }
        },0);
    }
    /**
     * Makes sure path is a directory holding a .nomedia file, the Android marker that keeps media
     * scanners out; a plain file at that path is deleted and replaced by a directory.
     */
    private void checkPathAndNoMedia(String path) {
        Logger2.info(LOG_TAG, "Face checkPathAndNoMedia path " + path);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        if (!file.isDirectory()) {
            file.delete();
            file.mkdir();
        }
        File noMediaFile = new File(path + File.separator + NO_MEDIA_FILE);
        Logger2.info(LOG_TAG, "Face checkPathAndNoMedia path " + noMediaFile.getAbsolutePath() + " " + "exsit =" + noMediaFile.exists());
        if (!noMediaFile.exists()) {
            try {
                // A failure to create the marker is only logged; the directory stays usable.
                noMediaFile.createNewFile();
            } catch (IOException e) {
                Logger2.info(LOG_TAG, "Face checkPathAndNoMedia error  " + e.toString());
            }
        }
    }

    /**
     * Starts the download only when the target file does not already exist. Otherwise nothing is
     * requested and the response listener is called at once.
     */
    public void downloadStickerFile(String url, ResponseListener responseListener,
                                     ErrorListener errorListener, DownloadProgressCallback progressCallback) {
        Logger2.info(this, "downloadStickerFile " + url);
        // Cache and sticker directories are created one level each, since mkdir does not create
        // missing parents.
        File cacheFile = AppConfig.getInstance().getCacheDir();
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }
        File stickerFile = new File(cacheFile.getAbsolutePath() + File.separator + STICKER_DIR);
        if (!stickerFile.exists()) {
            stickerFile.mkdir();
        }
        // The archive is saved under the sticker root with the name extractFileName gives for the
        // URL; decompressStickInfo later reads it back through item.filePath.
        String downloadPath = stickerFile.getAbsolutePath() + File.separator
            + GiftStickerItem.extractFileName(url);

        File downloadFile = new File(downloadPath);
        if (!downloadFile.exists()) {
            HttpRequestManager.getInstance().download(url, downloadPath,
                responseListener, errorListener, progressCallback, false);
        } else if (responseListener != null) {
            // Here the callback runs on the caller's thread before this method returns, with the
            // local path as the response.
            responseListener.onResponse(downloadPath);
        }
    }

    public void decompressAndUse(final GiftStickerItem item) {
        Logger2.info(this, "Face Sticker decompressAndUseFaceStickerFile "
            + item + " waitSize" + waitingItems.size());
        // Unzipping and showing run on the task scheduler rather than on the thread delivering the
        // download response.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                decompressStickInfo(item);
                // Iterating a synchronizedList needs a lock on the list itself; holding it also
                // keeps processSticker from adding entries between the showing loop and the clear.
                synchronized (waitingItems) {
                    if (waitingItems.size() > 0) {
                        // Example: two gifts of the same type and grade during one download leave
                        // the item in the list twice, so it is shown twice.
                        for (int i = 0; i < waitingItems.size(); i++) {
                            showArGift(waitingItems.get(i));
                        }
                        waitingItems.clear();
                    } else {
                        // Reached when the list was emptied elsewhere, for instance by reset
                        // during the download.
                        showArGift(item);
                    }
                }
            }
        }, 0);
    }

    /**
     * Linear search returning the first item matching both type and grade, or null for an empty
     * list or no match.
     */
    private GiftStickerItem findStickerItem(int type, int grade) {
        if (giftStickerItems == null || giftStickerItems.size() <= 0) {
            return null;
        }
        for (GiftStickerItem giftStickerItem : giftStickerItems) {
            if (giftStickerItem.type == type && grade == giftStickerItem.grade) {
                return giftStickerItem;
            }
        }
        return null;
    }


    /**
     * Defers showing to the task scheduler so the caller returns before the directory listing is
     * done.
     */
    private void scheduleShowArGift(final GiftStickerItem item) {
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                showArGift(item);
            }
        }, 0);
    }

    /**
     * Builds a show request from the item's unpacked directory and hands it to sticker clients;
     * the item's grade becomes the request's priority in the show queue.
     */
    private void showArGift(GiftStickerItem item) {
        String stickerRootFile = stickerRootPath + item.id  + File.separator;
        File stickerFile = new File(stickerRootFile);
        File[] fileList = stickerFile.listFiles(new StickerFileFilter());
        // Nothing is announced when the directory is missing or holds no entry that
        // StickerFileFilter accepts.
        if (fileList == null || fileList.length <= 0) {
            Logger2.error(this, "showArGift no effectFile");
            return;
        }
        // A null name gives a null path, which the queue loop passes on as setGiftEffect(null).
        String aREffectName = getAREffectName(item);
        String aREffectPath = aREffectName == null ? null : stickerRootPath + item.id  + File.separator + aREffectName;
        ArGiftShowItem showItem = new ArGiftShowItem(aREffectPath, item.grade);
        ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class, "onShowArGift", showItem);
    }

    /**
     * Returns the name of the first accepted entry in listFiles order, which may be a
     * subdirectory; File does not define that order, so with several matches the pick is
     * arbitrary.
     */
    private String getAREffectName(GiftStickerItem item) {
        String stickerRootFile = stickerRootPath + item.id  + File.separator;
        File stickerFile = new File(stickerRootFile);
        File[] fileList = stickerFile.listFiles(new StickerFileFilter());
        if (fileList == null || fileList.length <= 0) {
            Logger2.error(this, "getAREffectName no effectFile");
            return null;
        } else {
            return fileList[0].getName();
        }
    }

    /**
     * Unzips the downloaded archive into the item's own directory and deletes the archive. A failed
     * unzip deletes the archive and marks the item UNDOWNLOAD. A missing archive leaves the status
     * as it was.
     */
    private void decompressStickInfo(GiftStickerItem item) {
        Logger2.info(this, "decompressStickInfo " + item);
        String destDir = stickerRootPath + item.id;
        // The archive sits directly under the sticker root, while its contents go into the item.id
        // subdirectory.
        File downloadFile = new File(stickerRootPath + item.filePath);
        try {
            if (downloadFile.exists()) {
                FileUtils.unzip(downloadFile, destDir, "");
                // With the archive gone, a later downloadStickerFile fetches it again, while
                // checkStickerFileCache judges the item only by the unpacked files.
                downloadFile.delete();
                item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.DECOMPRESSED);
            }
        } catch (Exception e) {
            Logger2.error(this, e.toString());
            downloadFile.delete();
            item.setGiftStickerStatus(GiftStickerItem.GiftStickerStatus.UNDOWNLOAD);
        }
    }

    public void doShowArGift(CameraSurfaceViewCompat cameraView, ArGiftShowItem showItem) {
        if (!Logger2.isDebug())
            Logger2.debug(LOG_TAG, "doShowArGift");
        // Attaches the camera view the effect is applied to; enqueue starts the queue thread on
        // demand.
        showItem.cameraView = cameraView;
        arQueueManager.enqueue(showItem);
    }

    /**
     * Releases the queue loop to take the next request; setting the flag covers a call that
     * arrives before the loop reaches its wait.
     */
    public static void notifyArThread() {
        synchronized (arLock) {
            arNotified = true;
            arLock.notifyAll();
        }
    }

    /**
     * Accepts subdirectories and files ending in .ofeffect; getAREffectName and showArGift use it
     * to find the effect entry.
     */
    class StickerFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory() || pathname.getName().endsWith(".ofeffect");
        }
    }

    /**
     * Reads the file in 8 KB chunks, each decoded with the platform default charset; on a missing
     * file or read error it prints the trace and returns what was read, possibly an empty string.
     */
    public String readFileToString(String filePath) {
        StringBuffer buffer = new StringBuffer();
        byte[] a = new byte[8192];
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            int len;
            while ((len = in.read(a)) != -1) {
                buffer.append(new String(a, 0, len));
            }
            // The stream is closed again in finally; closing an already closed stream has no
            // further effect.
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return buffer.toString();
    }

    // Sums the pngPathArrCount values of every filter's ext_data.
    private int countPngFiles(String json) {
        // Lenient mode accepts JSON that strict parsing rejects, such as unquoted names.
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
        int count = 0;
        try {
            // Empty or truncated input fails with an IOException and returns the sum reached so
            // far; a value of the wrong type throws IllegalStateException or
            // NumberFormatException, which reaches checkStickerFileCache's catch.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("filter_list")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            if (name.equals("ext_data")) {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    if (name.equals("pngPathArrCount")) {
                                        // Example: two filters with pngPathArrCount 5 and 7 give
                                        // 12; filters without the key add nothing.
                                        count += reader.nextInt();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Shows AR effects one at a time, highest priority first, on one dedicated thread shared by
     * the whole process.
     */
    static class ArQueueManager {
        /**
         * volatile so the double-checked getInstance sees a fully built instance.
         */
        private static volatile ArQueueManager instance;
        private Thread arThread;
        private final String className = ArQueueManager.class.getSimpleName();
        /**
         * Takes the highest-priority request, applies it, then blocks on arLock until
         * notifyArThread runs, so the next effect never starts before the current one is released.
         */
        private Runnable queueLoop = new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final ArGiftShowItem item = queue.take();
                        synchronized (arLock) {
                            // Cleared before the effect is applied so a notify arriving while
                            // setGiftEffect runs is remembered and the wait below is skipped.
                            arNotified = false;
                        }
                        // A null path clears the camera's gift effect.
                        if (item.effectPath != null) {
                            item.cameraView.setGiftEffect(item.effectPath);
                        } else {
                            item.cameraView.setGiftEffect(null);
                        }
                        synchronized (arLock) {
                            if (!arNotified) {
                                // Example: if notifyArThread already ran during setGiftEffect,
                                // arNotified is true and the loop goes straight back to take.
                                arLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop and the thread dies; the next startThread
                        // then sees it is not alive and starts a new one.
                        running = false;
                        Logger2.error("ArQueueManager", e.toString());
                    }
                }
                if (!Logger2.isDebug())
                    Logger2.debug("ArQueueManager", "showArRunable stop name = " + Thread.currentThread().getName());
            }
        };

        /**
         * Written by startThread and destroy and read by the loop thread, hence volatile; false
         * lets the loop end after its current pass.
         */
        private volatile boolean running = false;

        private BlockingQueue<ArGiftShowItem> queue;

        private ArQueueManager
            () {
            // Ordered by ArGiftShowItem.compareTo, so the request with the highest priority is
            // taken first.
            this.queue = new PriorityBlockingQueue<>();
            // Runs once with the singleton, so arLock is never replaced after it first exists.
            arLock = new Object();
        }

        public static ArQueueManager getInstance() {
            if (instance == null) {
                synchronized (ArQueueManager.class) {
                    if (instance == null) {
                        instance = new ArQueueManager();
                    }
                }
            }
            return instance;
        }

        /**
         * Adding and starting form one synchronized step, so two callers cannot both start a
         * thread.
         */
        public synchronized void enqueue(ArGiftShowItem data) {
            if (queue != null) {
                queue.add(data);
                startThread();
            }
        }

        public synchronized void startThread() {
            // Does nothing while running is true; after destroy it either starts a fresh thread
            // or, if the old one still lives, notifies arLock to release a loop waiting there.
            if (!running) {
                running = true;
                if (arThread == null) {
                    if (!Logger2.isDebug())
                        Logger2.debug("ArQueueManager", "new arthread");
                    arThread = new Thread(queueLoop);
                    arThread.start();
                } else {
                    if (!Logger2.isDebug())
                        Logger2.debug("ArQueueManager", "start isAlive =" + arThread.isAlive() + " status=" + arThread.getState());
                    if (arThread.isAlive()) {
                        // WAITING also covers a thread parked in queue.take, for which this notify
                        // does nothing; the newly added item wakes that thread instead.
                        if (arThread.getState() == Thread.State.WAITING) {
                            synchronized (arLock) {
                                arLock.notifyAll();
                            }
                        }
                    } else {
                        arThread = new Thread(queueLoop);
                        arThread.start();
                    }
                }
            }
        }

        /**
         * Drops pending requests without interrupting the thread, which leaves the loop only after
         * its current take or wait returns.
         */
        public void destroy() {
            running = false;
            queue.clear();
            if (!Logger2.isDebug())
                Logger2.debug("ArQueueManager", "destory");
        }
    }
}
