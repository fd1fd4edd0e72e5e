/*
 * Manages camera stickers for live streaming. It fetches two catalogs over HTTP, plain stickers
 * and emotion-sticker groups, and reconciles each with what is already unpacked under the app root
 * directory. It downloads and unzips sticker packages on demand and reports resolved local paths
 * to listeners through client notifications. The same StickerInfo objects are shared by the
 * catalog lists, background tasks and the faceStickers selection map, and their state moves
 * through 1 (not downloaded), 2 (downloading), 4 (downloaded, unpacking) and 3 (ready). Usage
 * timestamps are kept as JSON in preferences under STICKER_LIST_KEY, and the camera methods only
 * pass a path or texture bridge to the given surface view.
 */
package com.garvato.core.sticker;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.sdkwrapper.video.texture.TextureBridge;
import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.yy.mobile.sdkwrapper.video.camera.CameraStatusListener;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.json.JsonUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.StickerInfo;
import com.garvato.core.mobilelive.MobileLiveUrls;
import com.garvato.core.utils.CommonParamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both core interfaces are served by one instance, so the lists and the slot map below are shared
 * by every caller, while tasks queued on TaskScheduler change sticker objects in them.
 */
public class MobileLiveStickerCoreImpl extends AbstractBaseCore implements IMobileLiveStickerCore,
        IMobileLiveStickerCoreEXT {

    // 贴纸使用记录的存储键
    public static final String STICKER_LIST_KEY = "stickerList";
    // 临时文件目录
    public static final String TEMP_DIR_NAME = "temp";
    // 贴纸资源配置文件
    public static final String STICKER_JSON_NAME = "sticker.json";
    // 表情贴纸特效文件的后缀名
    public static final String OFEFFECT_EXTENSION = ".ofeffect";
    // 屏蔽出现在图库里的图片
    public static final String NOMEDIA_FILE_NAME = ".nomedia";
    private static final String TAG = "MobileLiveStickerCoreImpl";
    // 存放贴纸的目录
    private static final String STICKERS_DIR_NAME = "stickers";
    // 存放表情贴纸的目录
    private static final String EMOTION_STICKERS_DIR_NAME = "emotion_stickers";
    // 贴纸本地根目录
    public static final String STICKER_ROOT_PATH = AppConfig.getInstance().getRootDir()
            + File.separator + STICKERS_DIR_NAME + File.separator;

    // 表情贴纸本地根目录
    public static final String EMOTION_STICKER_ROOT_PATH = AppConfig.getInstance().getRootDir()
            + File.separator + EMOTION_STICKERS_DIR_NAME + File.separator;

    /**
     * Only stored and read back by the two enable accessors; no other method here consults it.
     */
    private boolean stickerEnabled = false;

    /**
     * Stored by setScale and returned by getScale; it defaults to 1.0 and is not applied to any
     * sticker inside this class.
     */
    private float stickerScale = 1.0f;

    /**
     * Records whether an effect was last set on a surface view: true after a non-empty path is
     * applied, false after clearing or a null or empty path, and also writable directly through
     * setStickerEffectActive.
     */
    private boolean stickerEffectActive = false;

    /**
     * Filled by requestStickerList's response callback; getStickers and getStickersOfTabs filter
     * it by type, and getStickerList hands out this live list rather than a copy.
     */
    private List<StickerInfo> stickerList = new ArrayList<StickerInfo>();

    /**
     * Rebuilt by requestEmotionStickerList; this same list object is passed to
     * cacheEmotionStickerFiles, so the background check walks the live groups.
     */
    private List<EmotionStickerGroup> emotionStickerGroups = new ArrayList<EmotionStickerGroup>();

    /**
     * Maps the slot key from toFaceStickerKey to the sticker selected for it, so selecting a
     * second sticker for the same slot replaces the first; e.g. types 1 and 2 both share slot 2.
     */
    private SparseArray<StickerInfo> faceStickers = new SparseArray<StickerInfo>();

    @Override
    public void setStickerEnabled(boolean enable) {
        this.stickerEnabled = enable;
    }

    public List<StickerInfo> getStickerList() {
        return stickerList;
    }

    @Override
    public boolean isStickerEnabled() {
        return stickerEnabled;
    }

    @Override
    public void requestStickerList() {
        // Cleared before the request is sent, so callers see an empty list until the response is
        // parsed, and a failed request leaves it empty.
        stickerList.clear();
        HttpRequestParams requestParams = CommonParamUtil.getCommonParams();
        HttpRequestManager.getInstance().submitStringQueryRequest(UriProvider.stickerListUrl + "," + 3,
                requestParams, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseStickerResponse(response);
                    }

                    public void parseStickerResponse(String response) {
                        Logger2.info(
                                TAG,
                                "requestStickerContent onResponse size:"
                                        + (response != null ? response.length() : 0),
                                new Object[0]);
                        // A null or empty body ends handling without any notification; the list
                        // stays empty.
                        if (response == null || response.length() == 0) {
                            return;
                        }
                        // The full body is logged here only in debuggable builds; other builds log
                        // it only in the catch block below, so a body that fails to parse is still
                        // recorded once.
                        if (AppConfig.getInstance().isDebuggable()) {
                            Logger2.info(TAG, "requestStickerContent onResponse " + response,
                                    new Object[0]);
                        }
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            // getInt throws if 'code' is missing, and the catch turns that into a
                            // logged error; any non-zero code is ignored without further action.
                            int code = jsonRoot.getInt("code");
                            if (code == 0) {
                                // optJSONArray yields null when 'data' is absent or is not an
                                // array; the length call then throws, and the Throwable handler
                                // below catches it.
                                JSONArray data = jsonRoot.optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) data.get(i);
                                    StickerInfo sticker = new StickerInfo();
                                    // Every field is read with a throwing getter, so one entry
                                    // missing a key stops the loop: entries added before it stay
                                    // in stickerList, and cacheStickerFiles is not run.
                                    sticker.id = jsonObject.getInt("id");
                                    sticker.name = jsonObject.getString("name");
                                    sticker.type = jsonObject.getInt("type");
                                    sticker.horizontalThumb = jsonObject.getString("horizontalthumb");
                                    sticker.verticalThumb = jsonObject.getString("verticalthumb");
                                    sticker.url = jsonObject.getString("url");
                                    sticker.md5 = jsonObject.getString("md5");

                                    stickerList.add(sticker);
                                }
                                // The background check receives a copy of the list, but the
                                // StickerInfo objects inside are shared, so any state it sets to 3
                                // also shows in stickerList.
                                cacheStickerFiles(new ArrayList<StickerInfo>(stickerList));
                            }
                        } catch (Throwable e) {
                            if (!AppConfig.getInstance().isDebuggable()) {
                                Logger2.info(TAG, "requestStickerContent onResponse " + response,
                                        new Object[0]);
                            }
                            Logger2.error(MobileLiveStickerCoreImpl.this,
                                    "requestStickerContent onResponse error! " + e, new Object[0]);
                        }

                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        Logger2.error(this, "requestStickerContent onErrorResponse! " + error,
                                new Object[0]);
                    }
                });
    }

    @Override
    public void requestEmotionStickerList() {
        // Cleared up front like the plain list; a failed or empty response leaves no groups.
        emotionStickerGroups.clear();
        HttpRequestParams requestParams = CommonParamUtil.getCommonParams();
        HttpRequestManager.getInstance().submitStringQueryRequest(MobileLiveUrls.emoticonListUrl, requestParams,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseEmotionStickerResponse(response);
                    }

                    public void parseEmotionStickerResponse(String response) {
                        Logger2.info(
                                TAG,
                                "requestEmotionStickerContent onResponse size:"
                                        + (response != null ? response.length() : 0),
                                new Object[0]);
                        if (response == null || response.length() == 0) {
                            return;
                        }
                        if (AppConfig.getInstance().isDebuggable()) {
                            Logger2.info(TAG, "requestEmotionStickerContent onResponse " + response,
                                    new Object[0]);
                        }
                        try {
                            JSONObject jsonRoot = new JSONObject(response);
                            int code = jsonRoot.getInt("code");
                            if (code == 0) {
                                // 解析emoticons表情贴纸包
                                JSONArray emotionGroups = jsonRoot.optJSONArray("data");
                                for (int i = 0; i < emotionGroups.length(); i++) {
                                    JSONObject emotionGroupObject = (JSONObject) emotionGroups
                                            .get(i);
                                    EmotionStickerGroup group = new EmotionStickerGroup();
                                    // Group fields use throwing getters, so a group missing id,
                                    // name, thumb or selectedThumb stops parsing of it and of
                                    // every later group, and no success notification is sent.
                                    group.id = emotionGroupObject.getInt("id");
                                    group.name = emotionGroupObject.getString("name");
                                    group.thumb = emotionGroupObject.getString("thumb");
                                    group.selectedThumb = emotionGroupObject.getString("selectedThumb");

                                    // emoticons
                                    JSONArray emoticonsArray = emotionGroupObject.optJSONArray("emoticons");
                                    // optJSONArray returns null when a group has no 'emoticons'
                                    // array; the length call then throws into the catch block.
                                    for (int j = 0; j < emoticonsArray.length(); j++) {
                                        JSONObject emoticonsObject = (JSONObject) emoticonsArray.get(j);
                                        EmotionStickerInfo emotionStickerInfo = new EmotionStickerInfo();
                                        // Emoticon fields use opt getters, so a missing key gives
                                        // 0 or an empty string instead of failing; 'thumb' is
                                        // stored in thumb2 and 'isNew' in flags.
                                        emotionStickerInfo.id = emoticonsObject.optInt("id");
                                        emotionStickerInfo.name = emoticonsObject.optString("name");
                                        emotionStickerInfo.thumb2 = emoticonsObject.optString("thumb");
                                        emotionStickerInfo.url = emoticonsObject.optString("url");
                                        emotionStickerInfo.sort = emoticonsObject.optInt("sort");
                                        emotionStickerInfo.catalog = emoticonsObject.optInt("catalog");
                                        emotionStickerInfo.flags = emoticonsObject.optInt("isNew");

                                        // 表情贴纸类型
                                        emotionStickerInfo.type = 4;

                                        group.stickers.add(emotionStickerInfo);
                                    }
                                    emotionStickerGroups.add(group);
                                }
                                // The cache check is only queued here, so clients can receive
                                // onRequestEmotionInfoContentSuccess before already-unpacked
                                // stickers have been marked as state 3.
                                cacheEmotionStickerFiles(emotionStickerGroups);
                                notifyClients(IMobileLiveStickerClient.class,
                                        "onRequestEmotionInfoContentSuccess",
                                        new Object[0]);

                            }
                        } catch (Throwable e) {
                            if (!AppConfig.getInstance().isDebuggable()) {
                                Logger2.info(TAG, "requestEmotionStickerContent onResponse " + response,
                                        new Object[0]);
                            }
                            Logger2.error(MobileLiveStickerCoreImpl.this,
                                    "requestStickerContent onResponse error! " + e, new Object[0]);
                        }

                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        Logger2.error(this, "requestStickerContent onErrorResponse! " + error,
                                new Object[0]);
                    }
                });
    }


    /**
     * On the task scheduler, makes sure the stickers directory exists as a directory, adds the
     * .nomedia marker, then checks each sticker's unpacked folder. A folder holding sticker.json
     * marks its sticker ready (state 3), a folder without it is deleted, and a sticker with no
     * folder keeps its current state.
     */
    private void cacheStickerFiles(final List<StickerInfo> stickers) {
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File stickerRootDir = new File(AppConfig.getInstance().getRootDir()
                            + File.separator + STICKERS_DIR_NAME);
                    if (!stickerRootDir.exists()) {
                        // mkdir creates only this last level, so it relies on the app root
                        // directory already existing.
                        stickerRootDir.mkdir();
                    }
                    // Covers a regular file occupying the directory name: such a path passes the
                    // exists check above but is not a directory, so it is deleted and replaced.
                    if (!stickerRootDir.isDirectory()) {
                        stickerRootDir.delete();
                        stickerRootDir.mkdir();
                    }

                    stickerRootDir = new File(
                            AppConfig.getInstance().getRootDir()
                                    + File.separator + STICKERS_DIR_NAME + File.separator
                                    + NOMEDIA_FILE_NAME);
                    if (!stickerRootDir.exists()) {
                        stickerRootDir.createNewFile();
                    }
                    Set<String> validStickerIds = new HashSet<String>();
                    for (StickerInfo info : stickers) {
                        validStickerIds.add(info.id + "");
                        File downloadDir = new File(STICKER_ROOT_PATH + info.id);
                        File file = new File(STICKER_ROOT_PATH + info.id
                                + File.separator + STICKER_JSON_NAME);
                        if (!downloadDir.exists()) {
                            continue;
                        }
                        // sticker.json marks a complete unpack because decompressStickerFile reads
                        // it right after unzipping; a folder without it holds an incomplete
                        // package.
                        if (!file.exists()) {
                            FileUtils.deleteDir(downloadDir);
                            Logger2.info(
                                    TAG,
                                    "checkStickerFileCache delete : "
                                            + downloadDir.getAbsolutePath(),
                                    new Object[0]);
                        } else {
                            info.state = 3;
                        }
                    }
                } catch (Exception e) {
                    // Any IO failure ends the whole pass, so stickers not yet visited keep their
                    // previous state.
                    Logger2.exception(this, e);
                }
            }
        }, 0);
    }

    /**
     * Does the same reconciliation for emotion stickers, walking every sticker of every group. A
     * sticker is ready when its folder holds name + .ofeffect, e.g. id 7 named 'cat' needs
     * EMOTION_STICKER_ROOT_PATH + '7/cat.ofeffect', or else any file ending in .ofeffect.
     */
    private void cacheEmotionStickerFiles(final List<EmotionStickerGroup> stickers) {
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建贴纸缓存根目录
                    File stickerRootDir = new File(AppConfig.getInstance().getRootDir()
                            + File.separator + EMOTION_STICKERS_DIR_NAME);
                    if (!stickerRootDir.exists()) {
                        stickerRootDir.mkdir();
                    }
                    if (!stickerRootDir.isDirectory()) {
                        stickerRootDir.delete();
                        stickerRootDir.mkdir();
                    }

                    // 添加.nomedia屏蔽出现在图库里的图片
                    stickerRootDir = new File(
                            AppConfig.getInstance().getRootDir()
                                    + File.separator + EMOTION_STICKERS_DIR_NAME + File.separator
                                    + NOMEDIA_FILE_NAME);
                    if (!stickerRootDir.exists()) {
                        stickerRootDir.createNewFile();
                    }
                    Set<String> validStickerIds = new HashSet<String>();

                    for (EmotionStickerGroup group : stickers) {
                        Logger2.info(TAG, "cESFC group : " + group.name, new Object[0]);
                        for (StickerInfo info : group.stickers) {
                            validStickerIds.add(info.id + "");
                            File downloadDir = new File(EMOTION_STICKER_ROOT_PATH + info.id);
                            File file = new File(EMOTION_STICKER_ROOT_PATH + info.id + File.separator + info.name + OFEFFECT_EXTENSION);
                            if (!downloadDir.exists()) {
                                Logger2.info(TAG, "cESFC info : " + info.id, new Object[0]);
                                continue;
                            }
                            if (!file.exists()) {
                                // The first listed file whose path ends in .ofeffect replaces the
                                // expected path, so an effect file with another name still counts;
                                // listing order decides among several.
                                File[] files = downloadDir.listFiles();
                                for (File f : files) {
                                    if (f.getPath().endsWith(OFEFFECT_EXTENSION)) {
                                        file = f;
                                        break;
                                    }
                                }
                            }
                            // If neither the expected nor a fallback effect file exists, the
                            // folder is deleted together with whatever partial contents it held.
                            if (!file.exists()) {
                                Logger2.info(TAG, "cESFC emotion_id = " + info.id + " ,exists = false delete:" + downloadDir.getAbsolutePath(), new Object[0]);
                                FileUtils.deleteDir(downloadDir);
                            } else {
                                Logger2.info(TAG, "cESFC emotion_id = " + info.id + " ,exists = true", new Object[0]);
                                info.state = 3;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.exception(this, e);
                }
            }
        }, 0);
    }

    /**
     * Chooses the emotion directory for type 4 and the plain directory otherwise, names the file
     * after the last URL segment and stores that in sticker.localPath before deciding whether to
     * download. Example: a plain sticker url ending in '/pack/12.zip' gives root/stickers/12.zip;
     * a url without '/' uses the whole url as the name, since lastIndexOf returns -1 and the
     * substring starts at 0.
     */
    @Override
    public void downloadSticker2(final StickerInfo sticker,
                                 final ResponseListener resultListener, final ErrorListener errorListener,
                                 final DownloadProgressCallback callback) {
        File root = AppConfig.getInstance().getRootDir();
        if (!root.exists()) {
            // Only this single level is created; mkdir does not create missing parents.
            root.mkdir();
        }

        File downloadDir = null;
        if (sticker.type == 4) {
            downloadDir = new File(root.getAbsolutePath() + File.separator + EMOTION_STICKERS_DIR_NAME);
        } else {
            downloadDir = new File(root.getAbsolutePath() + File.separator + STICKERS_DIR_NAME);
        }

        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
        sticker.localPath = downloadDir.getAbsolutePath() + File.separator
                + sticker.url.substring(sticker.url.lastIndexOf("/") + 1, sticker.url.length());

        File stickerFile = new File(sticker.localPath);
        // When the file is already present, no request is made and the result listener is called directly.
        if (!stickerFile.exists()) {
            // The listeners go straight to the request manager, so resultListener receives
            // whatever result it reports; in the cached branch below it receives the local path
            // string instead.
            HttpRequestManager.getInstance().submitDownloadRequest(sticker.url, sticker.localPath,
                    resultListener, errorListener, callback, false);
        } else if (resultListener != null) {
            resultListener.onResponse(sticker.localPath);
        }
    }

    /**
     * On the task scheduler, unzips a downloaded plain-sticker package into root/stickers/id,
     * deletes the zip, then parses that folder's sticker.json into layout fields and decoded
     * thumbnail bitmaps. If localPath is null or the zip is gone, unzipping is skipped and an
     * already unpacked folder is parsed. Clients always get decompressStickerFileSuccess with
     * resultSuccess and the sticker; resultSuccess is false when any step throws, and fields
     * parsed before the failure stay set.
     */
    @Override
    public void decompressStickerFile(final StickerInfo sticker) {
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean resultSuccess = false;
                BufferedReader reader = null;

                try {
                    // This is always the plain stickers directory, whatever the sticker type;
                    // downloadSticker2 sends type 4 to the emotion directory instead.
                    String localPath = AppConfig.getInstance().getRootDir()
                            + File.separator + STICKERS_DIR_NAME + File.separator + sticker.id;

                    if (sticker.localPath != null) {
                        File localFile = new File(sticker.localPath);
                        if (localFile.exists()) {
                            // Every entry is checked before extraction; an entry whose path leaves
                            // the target makes this throw IOException, so nothing is unzipped and
                            // the zip is left in place.
                            checkZipEntries(localFile, localPath);
                            FileUtils.unzip(localFile, localPath, "");
                            localFile.delete();
                            Logger2.info(TAG, "decompressStickerFile delete zip pack : " + localFile.getAbsolutePath(), new Object[0]);
                        }
                    }

                    // read config file
                    File jsonFile = new File(localPath + File.separator + STICKER_JSON_NAME);
                    // FileReader throws FileNotFoundException when sticker.json is absent, and the
                    // method then ends with resultSuccess false.
                    reader = new BufferedReader(new FileReader(jsonFile));
                    StringBuffer result = new StringBuffer("");
                    for (String temp = reader.readLine(); temp != null; temp = reader.readLine()) {
                        result.append(temp);
                    }
                    // Closed and nulled here so the finally block does not close it a second time.
                    reader.close();
                    reader = null;
                    Logger2.info(this, "sticker.json = " + result.toString(), new Object[0]);

                    // parse config
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Every key is required and must match exactly, including 'fortims' and
                    // 'timeinterval'; a missing key throws JSONException.
                    sticker.forTimes = jsonObject.getInt("fortims");
                    sticker.highHorizontal = jsonObject.getInt("highHorizontal");
                    sticker.highVertical = jsonObject.getInt("highVertical");
                    sticker.timeInterval = jsonObject.getInt("timeinterval");
                    // The type read from the config replaces the catalog type, which also changes
                    // the slot toFaceStickerKey picks for this sticker from then on.
                    sticker.type = jsonObject.getInt("type");
                    sticker.widthHorizontal = jsonObject.getInt("widthHorizontal");
                    sticker.widthVertical = jsonObject.getInt("widthVertical");

                    // read sticker thumbnail
                    JSONArray thumArray = jsonObject.getJSONArray("thumb");
                    // A fresh list replaces any earlier thumbnails; each 'thumb' entry is a file
                    // name relative to the unpacked folder, decoded in array order.
                    sticker.thumbs = new ArrayList<Bitmap>();
                    for (int i = 0; i < thumArray.length(); i++) {
                        String thumImg = thumArray.getString(i);
                        Bitmap bitmap = BitmapDrawables.decodeBitmap(localPath + File.separator + thumImg, ImageOptions.defaultOptions(), false);
                        sticker.thumbs.add(bitmap);
                    }
                    resultSuccess = true;
                } catch (Exception e) {
                    Logger2.exception(this, e);
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e2) {
                        Logger2.exception(this, e2);
                    }
                }
                // Runs after the try/finally whatever the outcome, so listeners must check the
                // boolean first argument.
                ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class,
                        "decompressStickerFileSuccess", new Object[]{resultSuccess,
                        sticker});
            }
        }, 0);
    }

    /**
     * On the task scheduler, deletes the direct children of root/stickers/temp; it is queued with
     * 500 as the second argument where the other tasks here pass 0. File.delete fails on a
     * non-empty subdirectory, so nested folders with content remain, and each attempt is logged
     * whether or not it succeeded.
     */
    @Override
    public void clearTempStickerFiles() {
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File tempDir = new File(AppConfig.getInstance().getRootDir()
                        + File.separator + STICKERS_DIR_NAME + File.separator
                        + TEMP_DIR_NAME);
                if (tempDir.exists() && tempDir.isDirectory()) {
                    for (File file : tempDir.listFiles()) {
                        file.delete();
                        Logger2.info(TAG, "clearTempStickerFile delete : " + file.getAbsolutePath(), new Object[0]);
                    }
                }
            }
        }, 500);
    }

    /**
     * Returns a new list of catalog stickers whose type equals tabid, in catalog order; e.g. tabid
     * 3 picks only type-3 entries. The list is new, but its elements are the shared StickerInfo
     * objects.
     */
    @Override
    public List<StickerInfo> getStickers(int tabid) {
        List<StickerInfo> stickers = new ArrayList<StickerInfo>();
        if (stickerList != null || stickerList.size() > 0) {
            for (StickerInfo stickerInfo : stickerList) {
                if (stickerInfo.type == tabid) {
                    stickers.add(stickerInfo);
                }
            }
        }

        return stickers;
    }

    /**
     * Applies the same filter with two accepted types; a sticker matching either one is included
     * once, in catalog order.
     */
    @Override
    public List<StickerInfo> getStickersOfTabs(int containTabid, int filterTabid) {
        List<StickerInfo> stickers = new ArrayList<StickerInfo>();
        if (stickerList != null || stickerList.size() > 0) {
            for (StickerInfo stickerInfo : stickerList) {
                if (stickerInfo.type == containTabid
                        || stickerInfo.type == filterTabid) {
                    stickers.add(stickerInfo);
                }
            }
        }

        return stickers;
    }

    /**
     * On the task scheduler, resolves the path to apply, records the usage, then notifies clients
     * with decompressFaceStickerFileSuccess and that path. Emotion stickers (type 4) resolve to an
     * .ofeffect file; other types resolve to their unpacked folder root/stickers/id.
     */
    @Override
    public void useFaceStickerFile(final StickerInfo sticker) {
        Logger2.info(this, "Face Sticker useFaceStickerFile " + sticker.name, new Object[0]);

        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String localPath = "";
                if (sticker.type == 4) {
                    // The expected name is name + .ofeffect; if that file is missing, the folder
                    // is scanned and the first .ofeffect file replaces it. If nothing matches, the
                    // expected path is still reported.
                    localPath = EMOTION_STICKER_ROOT_PATH + sticker.id + File.separator + sticker.name + OFEFFECT_EXTENSION;
                    File file = new File(localPath);
                    if (!file.exists()) {
                        File dir = new File(EMOTION_STICKER_ROOT_PATH + sticker.id);
                        if (dir.isDirectory()) {
                            for (File subFile : dir.listFiles()) {
                                if (subFile.getName().endsWith(OFEFFECT_EXTENSION)) {
                                    localPath = subFile.getAbsolutePath();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    localPath = STICKER_ROOT_PATH + sticker.id;
                }

                // Usage is recorded before clients are notified, so a listener that calls
                // getStickerProgress already finds this sticker's entry.
                if (!StringUtils.isEmpty(localPath)) {
                    recordStickerUsage(sticker);
                }
                ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class,
                        "decompressFaceStickerFileSuccess", new Object[]{localPath});
            }
        }, 0);
    }

    /**
     * 记录贴纸被使用的时间戳
     *
     * @param sticker 被使用的贴纸
     */
    private void recordStickerUsage(StickerInfo sticker) {
        // Loads the JSON list stored under STICKER_LIST_KEY, in which each StickerTiming's count
        // field holds a sticker id. It refreshes the timestamp of the matching entry or appends a
        // new one, then writes the whole list back. If parsing throws, the list stays empty, so
        // the stored value is overwritten by a list holding only this sticker.
        boolean stickerFound = false;
        List<StickerTiming> list = new ArrayList<StickerTiming>();
        if (!StringUtils.isEmpty(PrefUtil.getInstance().getString(STICKER_LIST_KEY))) {
            try {
                list = JsonUtil.parseJsonList(PrefUtil.getInstance().getString(STICKER_LIST_KEY),
                        StickerTiming.class);
            } catch (Exception e) {
                Logger2.error(e, e.getMessage(), new Object[0]);
            }
            for (int i = 0; i < list.size(); i++) {
                // Only the first matching entry is updated, so any duplicate entry for the same id
                // further down keeps its old timestamp.
                if (list.get(i).count == sticker.id) {
                    list.get(i).timestamp = System.currentTimeMillis();
                    stickerFound = true;
                    break;
                }
            }
        }

        if (!stickerFound) {
            StickerTiming st = new StickerTiming();
            st.count = sticker.id;
            // -1 is the value getStickerProgress returns when no progress is known.
            st.startIndex = -1;
            st.timestamp = System.currentTimeMillis();
            list.add(st);
        }

        // Written even when only a timestamp changed, replacing the stored string entirely.
        PrefUtil.getInstance().putString(STICKER_LIST_KEY, JsonUtil.toJson(list));
    }

    @Override
    public boolean isStickerReady() {
        // True when slot 1 (type 3) or slot 4 (type 4) holds a sticker; selections in slots 0 and
        // 2 do not count.
        return faceStickers != null && (faceStickers.get(1) != null || faceStickers.get(4) != null);
    }

    @Override
    public void clearStickers() {
        // Empties every slot of the face-sticker selection; the catalog lists and the files on
        // disk are untouched.
        clearSelection();
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the check.
     * Example: destDir root/stickers/12 with entry '../13/a.png' resolves to
     * root/stickers/13/a.png, which does not start with root/stickers/12/, so this throws. The
     * trailing separator in the prefix also stops root/stickers/123 from passing as a child of
     * root/stickers/12.
     */
    private static void checkZipEntries(File zipFile, String destDir) throws IOException {
        String destPath = new File(destDir).getCanonicalPath();
        String destPrefix = destPath + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(destDir, entry.getName()).getCanonicalPath();
                if (!target.equals(destPath) && !target.startsWith(destPrefix)) {
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
            }
        } finally {
            // The zip handle is closed both on success and after the throw above, before the
            // caller opens the file again to extract it.
            zip.close();
        }
    }

    /**
     * Prefixes each file name in jsonArray with the sticker's folder, e.g. id 5 and ['a.png'] give
     * root/stickers/5/a.png. An element that getString cannot read is logged and left null, so the
     * result keeps the input's length and indexes.
     */
    private String[] buildFaceStickerPaths(int id, JSONArray jsonArray) {
        String localPath = STICKER_ROOT_PATH + id;
        String[] stickerPaths = new String[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                stickerPaths[i] = localPath + File.separator + jsonArray.getString(i);
            } catch (JSONException e) {
                Logger2.error(this, "FaceSticker Json parse error : " + e.toString(), new Object[0]);
            }
        }

        return stickerPaths;
    }

    @Override
    public void downloadSticker(final StickerInfo sticker, final ResponseListener resultListener, final ErrorListener errorListener,
                                final DownloadProgressCallback progressListener) {
        // A non-null sticker is required, since it is dereferenced here and in addFaceSticker.
        Logger2.info(TAG, "applySticker stickerinfo: " + sticker.toString(), new Object[0]);
        // The sticker takes its slot before any download, so isSelected is true for it while
        // downloading, and the unzip task below can tell whether it is still the chosen one.
        addFaceSticker(sticker);
        if (sticker != null) {
            // Only states 1 and 3 act here; a sticker already downloading (2) or unpacking (4) is
            // only selected, and the running download applies it when done if it is still
            // selected.
            switch (sticker.state) {
                case 1: // 未下载
                    // Set to 2 before the request so that a repeated call falls into the default
                    // branch instead of starting a second download.
                    sticker.state = 2;
                    downloadSticker2(sticker, new ResponseListener() {
                        @Override
                        public void onResponse(final Object result) {
                            // State 4 covers the time between the end of the download and the end
                            // of unzipping.
                            sticker.state = 4;
                            String stickerDir = "";
                            File localFile = null;
                            // Emotion packages are unzipped from the path downloadSticker2 wrote;
                            // plain packages are opened at STICKER_ROOT_PATH + md5, so the zip is
                            // looked for under that name.
                            if (sticker.type == 4) {
                                stickerDir = EMOTION_STICKER_ROOT_PATH;
                                localFile = new File(sticker.localPath);
                            } else {
                                stickerDir = STICKER_ROOT_PATH;
                                localFile = new File(stickerDir + sticker.md5);
                            }

                            stickerDir += sticker.id;
                            final String localPath = stickerDir;
                            final File zipFile = localFile;
                            TaskScheduler.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An IOException from the entry check or from unzipping
                                        // deletes the zip, resets the state to 1 so a later call
                                        // downloads again, and passes the error to errorListener.
                                        checkZipEntries(zipFile, localPath);
                                        FileUtils.unzip(zipFile, localPath, "");
                                        zipFile.delete();
                                        Logger2.info(TAG, "applySticker delete zip file : " + zipFile.getAbsolutePath(), new Object[0]);
                                    } catch (IOException e) {
                                        Logger2.error(TAG, "applySticker error : " + e.toString(), new Object[0]);
                                        zipFile.delete();
                                        sticker.state = 1;
                                        if (errorListener != null) {
                                            errorListener.onErrorResponse(new RequestError(e.toString(), null, e));
                                        }
                                        return;
                                    }
                                    // The sticker becomes ready only after extraction succeeds; if
                                    // another sticker was chosen for the same slot meanwhile, this
                                    // one is not applied.
                                    sticker.state = 3;
                                    if (isSelected(sticker)) {
                                        Logger2.info(TAG, "isCurrentUsingSticker = true , so use this emotion sticker", new Object[0]);
                                        useFaceStickerFile(sticker);
                                    } else {
                                        Logger2.info(TAG, "isCurrentUsingSticker = false , so do not use this emotion sticker", new Object[0]);
                                    }
                                    if (resultListener != null) {
                                        // The emotion cache check runs again only when a
                                        // resultListener was given, after that listener is called,
                                        // so the states of the other unpacked emotion stickers are
                                        // refreshed too.
                                        resultListener.onResponse(result);
                                        cacheEmotionStickerFiles(emotionStickerGroups);
                                    }
                                }
                            }, 0);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(RequestError error) {
                            // Reset to 1 so that the next call retries the download.
                            sticker.state = 1;
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                        }
                    }, new DownloadProgressCallback() {
                        @Override
                        public void onProgress(DownloadProgress progress) {
                            if (progressListener != null) {
                                progressListener.onProgress(progress);
                            }
                        }
                    });
                    break;
                case 3: // 已就绪
                    // A ready sticker is applied at once, with no network request.
                    useFaceStickerFile(sticker);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns a new list of the selected stickers, ordered by ascending slot key because
     * SparseArray keeps its keys sorted.
     */
    @Override
    public List<StickerInfo> getFaceStickers() {
        List<StickerInfo> stickers = new ArrayList<StickerInfo>();
        for (int i = 0; i < faceStickers.size(); ++i) {
            StickerInfo info = faceStickers.valueAt(i);
            stickers.add(info);
        }
        return stickers;
    }

    @Override
    public void addFaceSticker(StickerInfo sticker) {
        // put replaces any sticker already held in the same slot.
        int key = toFaceStickerKey(sticker);
        faceStickers.put(key, sticker);
    }

    @Override
    public boolean removeFaceSticker(StickerInfo sticker) {
        boolean useFaceStickerFile;
        // indexOfValue compares by reference, so a different but equal StickerInfo object is not
        // found and false is returned.
        int index = faceStickers.indexOfValue(sticker);
        if ((index != -1)) {
            faceStickers.removeAt(index);
            useFaceStickerFile = true;
        } else {
            useFaceStickerFile = false;
        }
        return useFaceStickerFile;
    }

    @Override
    public StickerInfo getFaceStickerInSlot(int slot) {
        return faceStickers.get(slot);
    }

    @Override
    public boolean removeFaceStickerInSlot(int slot) {
        // The slot is looked up as a faceStickers slot key (0, 1, 2 or 4), not as a sticker id.
        boolean isUse = removeFaceSticker(getFaceStickerInSlot(slot));
        if (isUse) {
            ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class,
                    "cancelFaceSticker", new Object[0]);
        }
        return isUse;
    }

    /**
     * Notifies clients to cancel when the slot is occupied but leaves the sticker in the map,
     * unlike removeFaceStickerInSlot.
     */
    @Override
    public void cancelFaceStickerInSlot(int slot) {
        StickerInfo sticker = getFaceStickerInSlot(slot);
        if (sticker != null) {
            ICoreManagerBase.notifyClients(IMobileLiveStickerClient.class,
                    "cancelFaceSticker", new Object[0]);
        }
    }

    @Override
    public void useFaceStickerInSlot(int slot) {
        StickerInfo sticker = getFaceStickerInSlot(slot);
        if (sticker != null) {
            // Applies the sticker currently in the slot given by slot, through the same background
            // path as a fresh selection.
            useFaceStickerFile(sticker);
        }
    }

    @Override
    public void clearSelection() {
        faceStickers.clear();
    }

    @Override
    public boolean isSelected(StickerInfo sticker) {
        // Looks in the slot the sticker's own type maps to and accepts the same object or one with
        // the same id; e.g. two separate type-1 objects with id 9 both count as selected.
        StickerInfo st = getFaceStickerInSlot(toFaceStickerKey(sticker));
        return st == sticker || sticker != null && st != null && sticker.id == st.id;
    }

    /**
     * A non-empty path is passed to the view as a new String, while a null or empty path clears
     * the effect; stickerEffectActive follows that choice.
     */
    @Override
    public void applyStickerFile(CameraSurfaceViewCompat cameraSurfaceViewCompat, String path) {
        Logger2.info(TAG, "setStickerEffect : " + path, new Object[0]);
        if (!StringUtil.isNullOrEmpty(path)) {
            cameraSurfaceViewCompat.setStickerEffect(new StringBuilder(path).toString());
            stickerEffectActive = true;
        } else {
            cameraSurfaceViewCompat.setStickerEffect(null);
            stickerEffectActive = false;
        }
    }

    /**
     * Works like applyStickerFile but also installs listener as the view's pre-process listener;
     * with a null or empty path the listener is not set and only the effect is cleared.
     */
    @Override
    public void applySticker(CameraSurfaceViewCompat cameraSurfaceViewCompat, String path, CameraStatusListener listener) {
        Logger2.info(TAG, "setStickerEffect : " + path, new Object[0]);
        if (!StringUtil.isNullOrEmpty(path)) {
            cameraSurfaceViewCompat.setPreProcessListener(listener);
            cameraSurfaceViewCompat.setStickerEffect(new StringBuilder(path).toString());
            stickerEffectActive = true;
        } else {
            cameraSurfaceViewCompat.setStickerEffect(null);
            stickerEffectActive = false;
        }
    }

    @Override
    public void clearSticker(CameraSurfaceViewCompat cameraSurfaceViewCompat) {
        // Clears the effect without checks, so cameraSurfaceViewCompat must not be null.
        Logger2.info(TAG, "cancerStickerEffect()", new Object[0]);
        cameraSurfaceViewCompat.setStickerEffect(null);
        stickerEffectActive = false;
    }

    /**
     * Maps a sticker type to its slot: 1 or 2 give 2, 3 gives 1, 4 gives 4, and any other type
     * gives 0, so all unknown types share slot 0.
     */
    private int toFaceStickerKey(StickerInfo sticker) {
        int key = 0;
        if (sticker.type == 1
                || sticker.type == 2) {
            key = 2;
        } else if (sticker.type == 3) {
            key = 1;
        } else if (sticker.type == 4) {
            key = 4;
        } else {
            key = 0;
        }
        return key;
    }

    @Override
    public List<EmotionStickerGroup> getEmotionStickerGroups() {
        // Returns the live list that requestEmotionStickerList clears and refills.
        return emotionStickerGroups;
    }

    /**
     * Source-retention annotation with no members; it is dropped at compile time and has no effect
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StickerTab {
    }

    @Override
    public boolean isStickerEffectActive() {
        return stickerEffectActive;
    }

    @Override
    public void setStickerEffectActive(boolean active) {
        // Changes only the flag, without touching any view, so it can differ from what the surface
        // view actually shows.
        stickerEffectActive = active;
    }

    @Override
    public void attachTextureBridge(CameraSurfaceViewCompat xRtcSurfaceView, TextureBridge listener) {
        // A null view is ignored, so both attach and detach do nothing in that case.
        if (xRtcSurfaceView != null) {
            xRtcSurfaceView.setDynamicTexture(listener);
        }
    }

    @Override
    public void detachTextureBridge(CameraSurfaceViewCompat xRtcSurfaceView) {
        if (xRtcSurfaceView != null) {
            // The cast fixes the null argument's type as TextureBridge, the same type
            // attachTextureBridge passes.
            xRtcSurfaceView.setDynamicTexture((TextureBridge) null);
        }
    }

    @Override
    public void setScale(float scale) {
        this.stickerScale = scale;
    }

    @Override
    public float getScale() {
        return stickerScale;
    }

    @Override
    public int getStickerProgress(int stickerId) {
        // Reads the same preference list that recordStickerUsage writes and returns startIndex of
        // the first entry whose count equals stickerId, or -1 when none matches or the value is
        // empty. Example: right after sticker 12 is used for the first time, its new entry holds
        // -1, so getStickerProgress(12) returns -1.
        Logger2.info(TAG, "getStickersProgress " + stickerId + " from local", new Object[0]);
        List<StickerTiming> list = new ArrayList<StickerTiming>();
        if (!StringUtils.isEmpty(PrefUtil.getInstance().getString(STICKER_LIST_KEY))) {
            try {
                list = JsonUtil.parseJsonList(PrefUtil.getInstance().getString(STICKER_LIST_KEY),
                        StickerTiming.class);
            } catch (Exception e) {
                Logger2.error(e, e.getMessage(), new Object[0]);
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).count == stickerId) {
                    Logger2.info(TAG, "getStickersProgress: stickerId=" + stickerId + " ,progress=" + list.get(i).startIndex, new Object[0]);
                    return list.get(i).startIndex;
                }
            }
        }
        Logger2.info(TAG, "getStickersProgress: stickerId=" + stickerId + " ,progress=-1", new Object[0]);
        return -1;
    }
}
