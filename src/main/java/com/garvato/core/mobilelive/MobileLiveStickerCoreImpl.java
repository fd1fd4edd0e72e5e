/*
 * Fetches a sticker list from a server, keeps the local stickers folder in line with that list,
 * and downloads, unzips and parses sticker packages into render descriptors. requestStickerList
 * fills stickerList and passes a copy to syncStickerFiles, which runs in the background: it checks
 * local files, marks valid ones, and deletes anything the list does not name. Selection state
 * (index, enabled, paused) and a SparseArray of registered stickers keyed by getStickerKey are
 * shared by the select, register and apply methods. Results of background parsing are not
 * returned; they reach clients through ClientNotifier as decompressStickerFileSuccess or
 * decompressFaceStickerFileSuccess, so callers must listen for those events.
 */
package com.garvato.core.mobilelive;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.yy.mediaframework.facedetection.LiveDynamicStickerInfo;
import com.yy.mobile.config.RuntimeEnvironment;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpTransferInfo;
import com.yy.mobile.http.HttpProgressListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.image.ImageDecodeOptions;
import com.yy.mobile.image.BitmapLoader;
import com.yy.mobile.util.asynctask.TaskExecutor;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.HashUtil;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ClientNotifier;
import com.garvato.core.UrlConstants;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileLiveStickerCoreImpl extends AbstractBaseCore implements MobileLiveStickerCore, FaceStickerProvider {
    /**
     * Subfolder of the stickers folder. decompressStickerFile unzips into it and
     * clearTempStickerFiles empties it.
     */
    public static final String TEMP_DIR_NAME = "temp";

    @Retention(RetentionPolicy.SOURCE)
    public @interface StickerTab {
    }

    /**
     * Ends with a separator, so callers append an id or md5 directly; for example, id 12 gives
     * <root>/stickers/12.
     */
    public static final String STICKER_ROOT_DIR = RuntimeEnvironment.instance().getRootDir() + File.separator + "stickers" + File.separator;
    public static final String SHANGTANG_AUTH_DIR = RuntimeEnvironment.instance().getRootDir() + File.separator + "stickers" + File.separator + "shangtang_auth";
    /**
     * Joined to getRootDir in syncStickerFiles and downloadSticker, which yields the same folder
     * as STICKER_ROOT_DIR.
     */
    private static final String STICKER_DIR_NAME = "stickers";

    /**
     * Descriptor inside each unpacked sticker. Type 3 stickers and the face parsers read it as a
     * JSON array; decompressStickerFile reads it as a single JSON object.
     */
    public static final String STICKER_JSON_NAME = "sticker.json";

    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOCAL = 1;
    public static final int STATUS_REMOTE = 2;

    //是否准备好了
    private boolean stickerReady = false;

    /**
     * Cleared at the start of every requestStickerList and refilled only when a response arrives,
     * so readers in between see an empty or partial list.
     */
    private List<StickerInfo> stickerList;

    /**
     * Set by selectFaceSticker or the deprecated setter. clearSelectedSticker unregisters it but
     * leaves this field as it is.
     */
    private StickerInfo selectedSticker;

    private boolean faceStickerEnabled = false;
    private boolean faceStickerPaused = false;
    /**
     * selectFaceSticker stores a 1-based position among type 3 stickers here. clearSelectedSticker
     * sets it to -1 and resetFaceSticker sets it to 0.
     */
    private int faceStickerIndex;


    /**
     * Keyed by getStickerKey, so it holds at most one sticker per key: types 1 and 2 share key 2,
     * type 3 uses key 1, and any other type uses key 0.
     */
    private SparseArray<StickerInfo> registeredStickers;

    public MobileLiveStickerCoreImpl() {
        stickerList = new ArrayList<>();
        registeredStickers = new SparseArray<>();
    }

    @Override
    public void setStickerReady(boolean isReady) {
        stickerReady = isReady;
    }

    public List<StickerInfo> getStickerList() {
        return stickerList;
    }

    @Deprecated
    public void setSelectedSticker(StickerInfo stickerInfo) {
        this.selectedSticker = stickerInfo;
    }

    @Deprecated
    public StickerInfo getSelectedSticker() {
        return selectedSticker;
    }

    @Override
    public boolean isStickerReady() {
        return stickerReady;
    }

    @Override
    public void requestStickerList() {
        // The list is emptied before the request is sent, so a failed request, which is only
        // logged, leaves it empty.
        stickerList.clear();

        HttpRequestParams params = CommonParamUtil.getCommonParams();

        HttpRequestManager.instance().submitStringQueryRequest(UrlConstants.STICKER_LIST_URL + ",3", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        handleStickerList(response);
                    }

                    public void handleStickerList(String response) {
                        Logger.info(MobileLiveStickerCoreImpl.this, "requestStickerContent onResponse:" + response, new Object[0]);
                        // A null or empty body leaves stickerList empty and starts no sync.
                        if (response == null || response.length() == 0) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // A non-zero code adds nothing. If the data array is missing,
                            // optJSONArray yields null and array.length() throws; the Throwable
                            // catch below logs it.
                            if (code == 0) {

                                JSONArray array = jsonObject.optJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = (JSONObject) array.get(i);
                                    StickerInfo info = new StickerInfo();

                                    // A missing field throws at this point. Entries already added
                                    // stay in stickerList, but syncStickerFiles is not reached.
                                    info.id = obj.getInt("id");
                                    info.name = obj.getString("name");
                                    info.type = obj.getInt("type");
                                    info.horizontalThumb = obj.getString("horizontalthumb");
                                    info.verticalThumb = obj.getString("verticalthumb");
                                    info.url = obj.getString("url");
                                    info.md5 = obj.getString("md5");

                                    stickerList.add(info);
                                }

                                // The sync iterates a snapshot, so a later clear does not disturb
                                // its loop. The StickerInfo objects are shared, so the filePath
                                // and status values it sets are visible through stickerList.
                                syncStickerFiles(new ArrayList<>(stickerList));
                            }
                        } catch (Throwable e) {
                            Logger.error(MobileLiveStickerCoreImpl.this, "requestStickerContent onResponse error! " + e, new Object[0]);
                        }
                    }
                },

                new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        Logger.error(this, "requestStickerContent onErrorResponse! " + error, new Object[0]);
                    }
                });
    }

    /**
     * Runs on TaskExecutor. Type 1 and 2 stickers are stored as a single file named by md5 and
     * checked by hash. Type 3 stickers are stored as a folder named by id and checked against
     * their sticker.json. Afterwards, every entry in the root whose name was not collected is
     * deleted.
     */
    private void syncStickerFiles(final List<StickerInfo> stickerList) {
        TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File rootDir = new File(RuntimeEnvironment.instance().getRootDir() + File.separator + STICKER_DIR_NAME);
                    // If the folder is missing it is created; if a plain file holds the path, it
                    // is deleted and a folder is made in its place.
                    if (!rootDir.exists()) {
                        rootDir.mkdir();
                    }
                    if (!rootDir.isDirectory()) {
                        rootDir.delete();
                        rootDir.mkdir();
                    }
                    // Names to keep: the md5 string for types 1 and 2, and the id string for type
                    // 3. Matching is done against File.getName in the pruning loop.
                    Set<String> filterFiles = new HashSet<>();
                    for (StickerInfo sticker : stickerList) {
                        if (sticker.type == 1 || sticker.type == 2) {
                            filterFiles.add(sticker.md5);
                            File localFile = new File(rootDir.getAbsolutePath() + File.separator + sticker.md5);
                            // Canonical path check so that an md5 value such as "../x" cannot
                            // point outside the stickers folder; such a sticker is skipped.
                            if (!isInsideDir(rootDir, localFile)) {
                                Logger.error(this, "invalid sticker md5: " + sticker.md5, new Object[0]);
                                continue;
                            }
                            if (localFile.exists()) {
                                // Hash match marks the sticker usable with status 3 and records
                                // its path. A mismatch deletes the file so a later download writes
                                // a fresh copy.
                                if (sticker.md5.equals(HashUtil.md5(localFile))) {
                                    sticker.filePath = localFile.getAbsolutePath();
                                    sticker.status = 3;
                                } else {
                                    localFile.delete();
                                }
                            }
                        } else if (sticker.type == 3) {
                            // Only the id is kept for type 3, so a downloaded archive stored under
                            // its md5 name is removed by the pruning loop once it has been
                            // unpacked into the id folder.
                            filterFiles.add(sticker.id + "");
                            File stickerFolder = new File(STICKER_ROOT_DIR + sticker.id);
                            File stickerJsonFile = new File(STICKER_ROOT_DIR + sticker.id + File.separator + STICKER_JSON_NAME);

                            // A folder without sticker.json counts as broken and is removed in
                            // full.
                            if ((!stickerFolder.exists()) || (!stickerJsonFile.exists())) {
                                FileUtils.deleteRecursively(stickerFolder);
                                continue;
                            }

                            //检查sticker.json里面所有图片是否存在，判断是否完整
                            boolean isComplete = isStickerComplete(sticker.id, stickerJsonFile);
                            // If isStickerComplete throws on a malformed sticker.json, the outer
                            // catch ends the whole sync, and the pruning below is skipped.
                            if (isComplete) {
                                sticker.status = 3;
                            } else {
                                //不完整的话，删掉
                                FileUtils.deleteRecursively(stickerFolder);
                            }
                        }
                    }

                    // Deletes every entry not named in filterFiles, including the temp folder. If
                    // listFiles returns null, the loop throws and the outer catch logs it.
                    File[] localFiles = rootDir.listFiles();
                    // invalid file
                    for (File file : localFiles) {
                        if (!filterFiles.contains(file.getName())) {
                            FileUtils.deleteRecursively(file);
                        }
                    }

                } catch (Exception e) {
                    Logger.logThrowable(this, e);
                }
            }
        }, 0);
    }

    /**
     * Reads the whole file as a JSON array and maps each entry's images to paths under
     * STICKER_ROOT_DIR plus the id. The result is false if any path is missing; the loop does not
     * stop at the first gap. IO and JSON errors go to the caller.
     */
    private boolean isStickerComplete(int id, File stickerJsonFile) throws IOException, JSONException {
        boolean isComplete = true;
        BufferedReader reader = new BufferedReader(new FileReader(stickerJsonFile));
        StringBuffer stringBuffer = new StringBuffer("");
        String line = null;
        while ((line = reader.readLine()) != null) {
            stringBuffer.append(line);
        }
        reader.close();

        JSONArray jsonArray = new JSONArray(stringBuffer.toString());
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject jsonObject = jsonArray.getJSONObject(j);

            JSONArray images = jsonObject.getJSONArray("images");
            String[] imagePaths = buildImagePaths(id, images);

            for (String imagePath : imagePaths) {
                File imageFile = new File(imagePath);
                if (!imageFile.exists()) {
                    isComplete = false;
                }
            }
        }

        return isComplete;
    }

    /**
     * The target is stickers/<md5>. If that file already exists, the listener gets the path at
     * once. Otherwise the file is downloaded and then unzipped into STICKER_ROOT_DIR plus the id.
     */
    @Override
    public void downloadSticker(final StickerInfo info, final ResponseListener listener, ErrorListener errorListener, HttpProgressListener progressListener) {
        File rootDir = RuntimeEnvironment.instance().getRootDir();
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        File stickerDir = new File(rootDir.getAbsolutePath() + File.separator
                + STICKER_DIR_NAME);

        if (!stickerDir.exists()) {
            stickerDir.mkdir();
        }

        String stickerPath = stickerDir.getAbsolutePath() + File.separator
                + info.md5;
        // A rejected md5 returns without calling any listener, so the caller gets no callback at
        // all.
        if (!isInsideDir(stickerDir, new File(stickerPath))) {
            Logger.error(this, "invalid sticker md5: " + info.md5, new Object[0]);
            return;
        }

        // filePath is set before the download starts, so decompressStickerFile can later find the
        // archive.
        info.filePath = stickerPath;

        final File file = new File(info.filePath);

        // An existing file is neither hashed nor unzipped again, and the listener receives the
        // path instead of a download response.
        if (!file.exists()) {
            HttpRequestManager.instance().submitDownloadRequest(info.url, info.filePath, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    handleStickerDownload(response);
                }

                public void handleStickerDownload(String response) {
                    // Unzips into a folder named by id, which is the layout syncStickerFiles and
                    // the face parsers expect.
                    String outPutPath = STICKER_ROOT_DIR + info.id;
                    File zipFile = new File(STICKER_ROOT_DIR + info.md5);

                    try {
                        FileUtils.unzip(zipFile, outPutPath, "");
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        // finally runs even after the return in catch, so the listener hears about
                        // a finished download even when unzipping fails.
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }
            }, errorListener, progressListener, false);
        } else if (listener != null) {
            listener.onResponse(info.filePath);
        }
    }

    @Override
    public void decompressStickerFile(final StickerInfo info) {
        TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                File file = new File(info.filePath);
                BufferedReader reader = null;
                try {
                    if (file.exists()) {
                        if (info.md5.equals(HashUtil.md5(file))) {
                            String rootDir = RuntimeEnvironment.instance().getRootDir()
                                    + File.separator + STICKER_DIR_NAME + File.separator + TEMP_DIR_NAME;

                            // Files from earlier unzips remain in temp until clearTempStickerFiles
                            // removes them.
                            FileUtils.unzip(file, rootDir, "");
                            File stickerJsonFile = new File(rootDir + File.separator + STICKER_JSON_NAME);
                            reader = new BufferedReader(new FileReader(stickerJsonFile));
                            StringBuffer stringBuffer = new StringBuffer("");
                            String line = null;

                            while ((line = reader.readLine()) != null) {
                                stringBuffer.append(line);
                            }

                            reader.close();

                            Logger.info(this, "sticker.json = " + stringBuffer.toString(), new Object[0]);

                            JSONObject jsonObject = new JSONObject(stringBuffer.toString());
                            // A missing key throws here, so isSuccess stays false. Fields assigned
                            // before that point keep their new values on info.
                            info.fortims = jsonObject.getInt("fortims");
                            info.highHorizontal = jsonObject.getInt("highHorizontal");
                            info.highVertical = jsonObject.getInt("highVertical");
                            info.timeInterval = jsonObject.getInt("timeinterval");

                            info.type = jsonObject.getInt("type");
                            info.widthHorizontal = jsonObject.getInt("widthHorizontal");
                            info.widthVertical = jsonObject.getInt("widthVertical");

                            JSONArray thumbArray = jsonObject.getJSONArray("thumb");
                            info.thumbBitmaps = new ArrayList<>();
                            for (int i = 0; i < thumbArray.length(); i++) {
                                String thumbName = thumbArray.getString(i);
                                // Thumbnail names are resolved against the temp folder, so they
                                // must match entries in the archive's top level.
                                String imagePath = rootDir + File.separator + thumbName;
                                Bitmap thumbBitmap = BitmapLoader.decodeFile(imagePath,
                                        ImageDecodeOptions.defaultOptions());
                                info.thumbBitmaps.add(thumbBitmap);
                            }

                            isSuccess = true;
                        } else {
                            // invalid file
                            file.delete();
                        }
                    }

                } catch (Exception e) {
                    Logger.logThrowable(this, e);
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e) {
                        Logger.logThrowable(this, e);
                    }
                }
                // Reached after success or after any caught exception, with isSuccess telling the
                // two apart.
                ClientNotifier.notifyClients(IMobileLiveStickerClient.class, "decompressStickerFileSuccess", new Object[]{isSuccess, info});
            }
        }, 0);
    }

    @Override
    public void clearTempStickerFiles() {
        // Scheduled with a delay argument of 500. It deletes only the direct children of temp;
        // File.delete fails on a folder that is not empty, so nested folders from an archive stay.
        TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                String rootDir = RuntimeEnvironment.instance().getRootDir()
                        + File.separator + STICKER_DIR_NAME + File.separator + TEMP_DIR_NAME;
                File tempDirectory = new File(rootDir);
                if (tempDirectory.exists() && tempDirectory.isDirectory()) {
                    File[] rubbishFiles = tempDirectory.listFiles();
                    for (File f : rubbishFiles) {
                        f.delete();
                    }
                }
            }
        }, 500);
    }

    /**
     * Returns a new list in stickerList order; for example, types [3,1,3] filtered by 3 give the
     * first and third entries.
     */
    @Override
    public List<StickerInfo> getStickersByType(int type) {
        List<StickerInfo> infoList = new ArrayList<>();
        if (stickerList != null || stickerList.size() > 0) {
            for (StickerInfo info : stickerList) {
                if (info.type == type) {
                    infoList.add(info);
                }
            }
        }
        return infoList;
    }

    @Override
    public List<StickerInfo> getStickersByTypes(int type1, int type2) {
        List<StickerInfo> infoList = new ArrayList<StickerInfo>();
        if (stickerList != null || stickerList.size() > 0) {
            for (StickerInfo info : stickerList) {
                if (info.type == type1 || info.type == type2) {
                    infoList.add(info);
                }
            }
        }
        return infoList;
    }

    @Override
    public void decompressAndUseFaceStickerFile(final StickerInfo info) {
        Logger.info(this, "Face Sticker decompressAndUseFaceStickerFile " + info.name, new Object[0]);
        TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                List<LiveDynamicStickerInfo> stickerLists = new ArrayList<>();
                String rootDir = STICKER_ROOT_DIR + info.id;
                BufferedReader reader = null;
                try {
                    // Status is set to 3 before parsing, so it stays 3 even if parsing fails.
                    info.status = 3;
                    File stickerJsonFile = new File(rootDir + File.separator + STICKER_JSON_NAME);
                    reader = new BufferedReader(new FileReader(stickerJsonFile));
                    StringBuffer stringBuffer = new StringBuffer("");
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }

                    reader.close();

                    Logger.info(this, "sticker.json = " + stringBuffer.toString(), new Object[0]);

                    JSONArray jsonArray = new JSONArray(stringBuffer.toString());

                    for (int j = 0; j < jsonArray.length(); j++) {
                        LiveDynamicStickerInfo stickerInfo = new LiveDynamicStickerInfo();

                        JSONObject jsonObject = jsonArray.getJSONObject(j);

                        // Index and coordinate lists are stored as comma-separated strings and
                        // turned into arrays by the helpers below.
                        stickerInfo.alignFaceIndices = parseShortArray(jsonObject.getString("align_face_indices"));
                        stickerInfo.alignFaceTextureCoords = parseFloatArray(jsonObject.getString("align_face_texturecoords"));
                        stickerInfo.alpha = (float) jsonObject.getDouble("alpha");
                        stickerInfo.blendMode = jsonObject.getInt("blendMode");
                        stickerInfo.fortims = jsonObject.getInt("fortims");

                        JSONArray images = jsonObject.getJSONArray("images");

                        stickerInfo.imagePath = buildImagePaths(info.id, images);
                        stickerInfo.playTime = jsonObject.getInt("playTime");

                        // Integer division: a playTime of 1000 with 3 images gives 333. With no
                        // images, the division throws ArithmeticException, which is caught, and
                        // isSuccess stays false.
                        stickerInfo.timeInterval = stickerInfo.playTime / stickerInfo.imagePath.length;

                        stickerInfo.rectTextureCoords = parseFloatArray(jsonObject.getString("rect_texturecoords"));

                        stickerInfo.spaceTime = jsonObject.getInt("spaceTime");
                        stickerInfo.type = jsonObject.getInt("type");
                        stickerLists.add(stickerInfo);
                    }
                    isSuccess = true;

                } catch (Exception e) {
                    Logger.logThrowable(this, e);
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e) {
                        Logger.logThrowable(this, e);
                    }
                }
                Logger.info(this, "Face Sticker parse success " + info.name, new Object[0]);
                // On failure, the list holds the entries parsed before the error, and the false
                // flag marks it.
                ClientNotifier.notifyClients(IMobileLiveStickerClient.class, "decompressFaceStickerFileSuccess", new Object[]{isSuccess, stickerLists});
            }
        }, 0);
    }

    @Override
    public void parseFaceStickerFile(final StickerInfo info) {
        Logger.info(this, "Face Sticker decompressAndUseFaceStickerFile " + info.name, new Object[0]);
        TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                List<LiveDynamicStickerInfo> stickerLists = new ArrayList<>();
                String rootDir = STICKER_ROOT_DIR + info.id;
                String zipPath = STICKER_ROOT_DIR + info.md5;
                BufferedReader reader = null;
                try {
                    // applyStickerByState has just set status 4; this sets it back to 3.
                    info.status = 3;

                    File stickerJsonFile = new File(rootDir + File.separator + STICKER_JSON_NAME);
                    reader = new BufferedReader(new FileReader(stickerJsonFile));
                    StringBuffer stringBuffer = new StringBuffer("");
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);
                    }

                    reader.close();

                    Logger.info(this, "sticker.json = " + stringBuffer.toString(), new Object[0]);

                    JSONArray jsonArray = new JSONArray(stringBuffer.toString());

                    for (int j = 0; j < jsonArray.length(); j++) {
                        LiveDynamicStickerInfo stickerInfo = new LiveDynamicStickerInfo();

                        JSONObject jsonObject = jsonArray.getJSONObject(j);

                        stickerInfo.alignFaceIndices = parseShortArray(jsonObject.getString("align_face_indices"));
                        stickerInfo.alignFaceTextureCoords = parseFloatArray(jsonObject.getString("align_face_texturecoords"));
                        stickerInfo.alpha = (float) jsonObject.getDouble("alpha");
                        stickerInfo.blendMode = jsonObject.getInt("blendMode");
                        stickerInfo.fortims = jsonObject.getInt("fortims");

                        JSONArray images = jsonObject.getJSONArray("images");

                        stickerInfo.imagePath = buildImagePaths(info.id, images);
                        stickerInfo.playTime = jsonObject.getInt("playTime");

                        stickerInfo.timeInterval = stickerInfo.playTime / stickerInfo.imagePath.length;

                        stickerInfo.rectTextureCoords = parseFloatArray(jsonObject.getString("rect_texturecoords"));

                        stickerInfo.spaceTime = jsonObject.getInt("spaceTime");
                        stickerInfo.type = jsonObject.getInt("type");
                        stickerLists.add(stickerInfo);
                    }
                    isSuccess = true;

                } catch (Exception e) {
                    Logger.logThrowable(this, e);
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e) {
                        Logger.logThrowable(this, e);
                    }
                }
                Logger.info(this, "Face Sticker parse success " + info.name, new Object[0]);
                ClientNotifier.notifyClients(IMobileLiveStickerClient.class, "decompressFaceStickerFileSuccess", new Object[]{isSuccess, stickerLists});
            }
        }, 0);
    }

    @Override
    public void setFaceStickerIndex(int index) {
        faceStickerIndex = index;
    }

    @Override
    public int getFaceStickerIndex() {
        return faceStickerIndex;
    }

    @Override
    public boolean isFaceStickerEnabled() {
        return faceStickerEnabled;
    }

    @Override
    public void setFaceStickerEnabled(boolean enabled) {
        this.faceStickerEnabled = enabled;
    }

    @Override
    public void setFaceStickerPaused(boolean paused) {
        this.faceStickerPaused = paused;
    }

    @Override
    public boolean isFaceStickerPaused() {
        return faceStickerPaused;
    }

    @Override
    public void resetFaceSticker() {
        setFaceStickerIndex(0);
        setFaceStickerEnabled(false);
        setFaceStickerPaused(false);
        clearRegisteredStickers();
    }

    /**
     * For example, "0,1,2" gives {0,1,2}. Short.parseShort does not trim, so " 1" throws
     * NumberFormatException, and so does any value outside the short range.
     */
    private short[] parseShortArray(String data) {
        String[] dataStrings = data.split(",");
        short[] result = new short[dataStrings.length];
        for (int i = 0; i < dataStrings.length; i++) {
            result[i] = Short.parseShort(dataStrings[i]);
        }
        return result;
    }

    /**
     * Float.parseFloat trims whitespace, so "0.5, 1" gives {0.5f, 1.0f}; any part that is not a
     * number throws.
     */
    private float[] parseFloatArray(String data) {
        String[] dataStrings = data.split(",");
        float[] result = new float[dataStrings.length];
        for (int i = 0; i < dataStrings.length; i++) {
            result[i] = Float.parseFloat(dataStrings[i]);
        }
        return result;
    }


    /**
     * For example, id 7 with ["a.png"] gives <root>/stickers/7/a.png. When getString throws, the
     * error is logged and that slot stays null.
     */
    private String[] buildImagePaths(int id, JSONArray images) {
        String rootDir = MobileLiveStickerCoreImpl.STICKER_ROOT_DIR + id;
        String[] result = new String[images.length()];

        for (int i = 0; i < images.length(); i++) {
            try {
                result[i] = rootDir + File.separator + images.getString(i);
            } catch (JSONException e) {
                Logger.error(this, "FaceSticker Json parse error : " + e.toString(), new Object[0]);
            }
        }

        return result;
    }


    @Override
    public void selectFaceSticker(StickerInfo info) {
        registerSticker(info);
        selectedSticker = info;
        List<StickerInfo> stickers = getStickersByType(3);
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).id == info.id) {
                faceStickerIndex = i + 1;
            }
        }
    }

    @Override
    public void clearSelectedSticker() {
        // Removal compares references, so only the exact selected object is removed; the index
        // becomes -1 either way.
        unregisterSticker(selectedSticker);
        faceStickerIndex = -1;
    }

    @Override
    public List<StickerInfo> getAllStickers() {
        ArrayList<StickerInfo> stickers = new ArrayList<>();

        for (int i = 0; i < registeredStickers.size(); i++) {
            stickers.add(registeredStickers.valueAt(i));
        }

        return stickers;
    }

    @Override
    public void registerSticker(StickerInfo sticker) {
        // A second sticker with the same key overwrites the first.
        int key = getStickerKey(sticker);
        registeredStickers.put(key, sticker);
    }

    @Override
    public boolean unregisterSticker(StickerInfo sticker) {
        boolean ret = false;
        // indexOfValue compares with ==, so an equal but distinct StickerInfo is not found, and
        // false is returned.
        int index = registeredStickers.indexOfValue(sticker);

        if (index != -1) {
            registeredStickers.removeAt(index);
            ret = true;
        }

        return ret;
    }

    @Override
    public StickerInfo getRegisteredSticker(int key) {
        return registeredStickers.get(key);
    }

    @Override
    public void clearRegisteredStickers() {
        registeredStickers.clear();
    }

    /**
     * Status transitions: 1 becomes 2 while downloading. On success it becomes 4, followed by
     * parsing, which sets 3. On error it goes back to 1 so a later call retries. Status 3 becomes
     * 4 and is parsed again. Any other status is ignored, so repeat calls while a download is
     * running start nothing.
     */
    private void applyStickerByState(final StickerInfo sticker) {
        registerSticker(sticker);
        if (sticker != null) {
            switch (sticker.status) {
                case 1:
                    sticker.status = 2;

                    downloadSticker(sticker,
                            new ResponseListener() {
                                @Override
                                public void onResponse(Object response) {

                                    sticker.status = 4;

                                    // If another sticker took this key during the download, this
                                    // one is not applied: its status returns to 3 and clients get
                                    // a failure with a null list.
                                    if (getRegisteredSticker(getStickerKey(sticker)) != sticker) {
                                        sticker.status = 3;

                                        ClientNotifier.notifyClients(IMobileLiveStickerClient.class, "decompressFaceStickerFileSuccess", new Object[]{false, null});

                                    } else {
                                        decompressAndUseFaceStickerFile(sticker);
                                    }
                                }
                            },
                            new ErrorListener() {
                                @Override
                                public void onErrorResponse(RequestError error) {
                                    sticker.status = 1;
                                }
                            },
                            new HttpProgressListener() {
                                @Override
                                public void onProgress(HttpTransferInfo transferInfo) {

                                }
                            });
                    break;
                case 3:
                    sticker.status = 4;
                    parseFaceStickerFile(sticker);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
     * /stickers2/x from matching /stickers, and a path equal to the folder itself is rejected. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Types 1 and 2 map to 2, type 3 maps to 1, and any other type maps to 0, so each type group
     * holds one registry slot.
     */
    private int getStickerKey(StickerInfo sticker) {
        int key = 0;
        if (sticker.type == 1 || sticker.type == 2) {
            key = 2;
        } else if (sticker.type == 3) {
            key = 1;
        }

        return key;
    }
}
