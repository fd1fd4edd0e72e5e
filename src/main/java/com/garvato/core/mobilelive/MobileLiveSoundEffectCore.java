/*
 * Keeps the list of sound-effect entries fetched from the server, and keeps each entry's download
 * state in step with the files in a soundEffect folder under the app root directory.
 * querySoundEffects either fetches the list over HTTP and parses it in a TaskScheduler task, or,
 * once the list is loaded, rescans the folder. Both paths end by notifying
 * IMobileLiveSoundEffectClient listeners with onQuerySoundEffectType. downloadSoundEffect saves
 * each file under the hash of its URL plus the URL's extension, and the scans use that same name
 * to match files back to entries.
 */
package com.garvato.core.mobilelive;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.RequestConfig;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.HashUtil;
import com.yy.mobile.util.json.JsonUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.utils.CommonParamUtil;
import com.garvato.core.utils.IHandlerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音包的处理
 *
 */
public class MobileLiveSoundEffectCore extends AbstractBaseCore implements IMobileLiveSoundEffectCore {

    /**
     * The parse task clears this list and then points the field at a newly parsed list, so a list
     * obtained earlier from getSoundEffects ends up empty.
     */
    private List<MobileLiveSoundEffectInfo> soundEffects = new ArrayList<>();
    private static final String EFFECT_KEY = "effect";
    private static final String SOUND_EFFECT_DIR = "soundEffect";
    /**
     * Set by hasDownloadedFiles when the folder holds files, and read by markDownloadedFiles,
     * which runs only after that check returns true.
     */
    private File soundEffectDir = null;

    public MobileLiveSoundEffectCore() {
        // Registers this object with ICoreManagerBase as a client; onSoundEffectPlayEnd below is
        // marked as a CoreEvent handler for ILiveClient.
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void querySoundEffects() {
        // An empty list means nothing is loaded, so the server is asked; otherwise the entries are
        // reused and only their download flags are rebuilt.
        if (StringUtils.isEmpty(soundEffects)) {
            requestSoundEffectInfo();
        } else {
            // Flags are cleared first so that files removed from disk since the last scan no
            // longer count as downloaded; if the folder is now empty, every flag stays false.
            resetDownloadState();
            if (hasDownloadedFiles()) {
                markDownloadedFiles();
            }
            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IMobileLiveSoundEffectClient.class, "onQuerySoundEffectType", new Object[]{soundEffects});
        }
    }

    private void requestSoundEffectInfo() {
        ResponseListener<String> requestListener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                parseSoundEffectResponse(response);
            }

            public void parseSoundEffectResponse(final String responseText) {
                // Parsing runs as a zero-delay scheduled task rather than inside the response
                // callback, and the notification below is sent from that task too.
                TaskScheduler.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.info(this, "querySoundEffectInfo rsp=" + responseText);
                        try {
                            JsonParser jsonParser = new JsonParser();
                            JsonArray array = jsonParser.parse(responseText).getAsJsonObject().getAsJsonArray(EFFECT_KEY);
                            // A missing or empty effect array keeps the previous entries. A parse
                            // exception skips refreshDownloadState, but clients are still notified
                            // with whatever the list holds.
                            if (null != array && array.size() > 0) {
                                soundEffects.clear();
                                soundEffects = JsonUtils.parseJsonList(array.toString(), MobileLiveSoundEffectInfo.class);
                            }
                            refreshDownloadState();
                        } catch (Exception e) {
                            Logger2.error(this, "querySoundEffectInfo exception" + e);
                        }
                        ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IMobileLiveSoundEffectClient.class, "onQuerySoundEffectType", new Object[]{soundEffects});
                    }
                }, 0);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                // A failed request still sends onQuerySoundEffectType, carrying the current and
                // possibly empty list.
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IMobileLiveSoundEffectClient.class, "onQuerySoundEffectType", new Object[]{soundEffects});
                Logger2.error(this, "querySoundEffectInfo error");
            }
        };

        String requestUrl = UriProvider.soundEffectListUrl;
        // The list request carries the common parameters from CommonParamUtil and a fresh default
        // RequestConfig.
        HttpRequestParams params = CommonParamUtil.createCommonParams();
        params.setConfig(new RequestConfig());
        HttpRequestManager.getInstance().submitQuery(requestUrl, params, requestListener, errorListener);
    }

    @Override
    public void downloadSoundEffect(final MobileLiveSoundEffectInfo info) {
        // An entry without a URL or name is dropped with no callback at all.
        if (null == info || StringUtils.isNullOrEmpty(info.url) || StringUtils.isNullOrEmpty(info.name)) {
            return;
        }
        final String url = info.url;
        //url 转换md5 调用这个
        if (StringUtils.isNullOrEmpty(info.urlMd5)) {
            // The name is the URL hash plus everything from the URL's last dot, so a URL ending in
            // a.mp3 gives hash + ".mp3". A URL with no dot makes lastIndexOf return -1, and
            // substring then throws.
            info.urlMd5 = HashUtil.hash(url) + url.substring(url.lastIndexOf("."));
        }
        AppConfig appConfig = AppConfig.getInstance();
        File cacheDirectory = appConfig.getRootDir();
        // Creates the root folder and then the soundEffect folder when they are absent, one level
        // each.
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdir();
        }

        File dirFile = new File(cacheDirectory.getAbsoluteFile() + File.separator + SOUND_EFFECT_DIR);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        final File targetFile = new File(dirFile.getAbsolutePath() + File.separator + info.urlMd5);
        // An existing file counts as done: onDownloadAudioFile is sent at once, and state and
        // filePath are left as the earlier scans set them.
        if (targetFile.exists()) {
            notifyClients(IMobileLiveSoundEffectClient.class, "onDownloadAudioFile", info);
            return;
        }

        ResponseListener<String> responseListener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                onDownloadResponse(response);
            }

            // On success the entry is marked downloaded and pointed at the target file before
            // clients are told; the response text is only logged.
            public void onDownloadResponse(final String response) {
                //下载成功
                info.state = true;
                info.filePath = targetFile.getAbsolutePath();
                notifyClients(IMobileLiveSoundEffectClient.class, "onDownloadAudioFile", info);
                Logger2.info(this, "json response=" + response);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.error(this, "downloadAudioFile error");
                // Failure sends the same event with state unchanged, so state is what separates
                // the two outcomes for the listener.
                notifyClients(IMobileLiveSoundEffectClient.class, "onDownloadAudioFile", info);
            }
        };

        // The progress callback is empty, so no progress is reported.
        DownloadProgressCallback proListener = new DownloadProgressCallback() {
            @Override
            public void onProgress(DownloadProgress downloadProgress) {

            }
        };

        HttpRequestManager.getInstance().submitDownload(url, targetFile.getAbsolutePath(), responseListener, errorListener, proListener, true);
    }

    @Override
    public List<MobileLiveSoundEffectInfo> getSoundEffects() {
        // Returns the live list rather than a copy; a later fetch replaces it.
        return soundEffects;
    }

    @Override
    public void clearSoundEffects() {
        // Emptying the list makes the next querySoundEffects call fetch from the server again.
        if (!StringUtils.isEmpty(soundEffects)) {
            soundEffects.clear();
        }
    }

    /**
     * Matches every file in the folder against the entries by hashed name, marks each match as
     * downloaded with its path, and deletes each file that matches no entry. A missing or empty
     * folder returns early and leaves the flags untouched.
     */
    public void refreshDownloadState() {
        if (!StringUtils.isEmpty(soundEffects)) {
            AppConfig appConfig = AppConfig.getInstance();
            File cacheDirectory = appConfig.getRootDir();
            if (!cacheDirectory.exists()) {
                return;
            }
            File dirFile = new File(cacheDirectory.getAbsoluteFile() + File.separator + SOUND_EFFECT_DIR);
            if (!dirFile.exists() || dirFile.list().length <= 0) {
                return;
            }
            File[] files = dirFile.listFiles();
            if (null == files) {
                resetDownloadState();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                boolean isNoFind = true;
                for (MobileLiveSoundEffectInfo info : soundEffects) {
                    if (StringUtils.isNullOrEmpty(info.url) || StringUtils.isNullOrEmpty(info.name)) {
                        continue;
                    }
                    // Unlike markDownloadedFiles, the name is recomputed on every pass and
                    // overwrites any stored urlMd5.
                    info.urlMd5 = HashUtil.hash(info.url) + info.url.substring(info.url.lastIndexOf("."));
                    if (files[i].getName().equals(info.urlMd5)) {
                        info.state = true;
                        info.filePath = files[i].getAbsolutePath();
                        isNoFind = false;
                        break;
                    }
                }
                // Example: with entries for x.mp3 and y.mp3 and files named for y.mp3 and z.mp3, y
                // is marked and the z file is deleted.
                if (isNoFind) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Returns true only when the list is non-empty and the folder holds at least one item. As a
     * side effect it stores the folder in soundEffectDir for markDownloadedFiles.
     */
    private boolean hasDownloadedFiles() {
        if (!StringUtils.isEmpty(soundEffects)) {
            AppConfig appConfig = AppConfig.getInstance();
            File cacheDirectory = appConfig.getRootDir();
            if (!cacheDirectory.exists()) {
                return false;
            }
            File dirFile = new File(cacheDirectory.getAbsoluteFile() + File.separator + SOUND_EFFECT_DIR);
            if (!dirFile.exists()) {
                return false;
            }
            File[] files = dirFile.listFiles();
            if (null != files && files.length > 0) {
                soundEffectDir = dirFile;
                return true;
            }
        }
        return false;
    }

    /**
     * Works like refreshDownloadState but deletes nothing, reuses a stored urlMd5 when present,
     * and builds filePath by joining the folder and name with "/".
     */
    private void markDownloadedFiles() {
        String[] fileDirList = soundEffectDir.list();
        if (null != fileDirList && fileDirList.length > 0) {
            for (int i = 0; i < fileDirList.length; i++) {
                for (MobileLiveSoundEffectInfo info : soundEffects) {
                    if (StringUtils.isNullOrEmpty(info.url) || StringUtils.isNullOrEmpty(info.name)) {
                        continue;
                    }
                    if (StringUtils.isNullOrEmpty(info.urlMd5)) {
                        info.urlMd5 = HashUtil.hash(info.url) + info.url.substring(info.url.lastIndexOf("."));
                    }
                    if (fileDirList[i].equals(info.urlMd5)) {
                        info.state = true;
                        info.filePath = soundEffectDir + "/" + info.urlMd5;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Entries lacking a URL or name are left alone, matching the skip rule of the scans.
     */
    private void resetDownloadState() {
        for (MobileLiveSoundEffectInfo info : soundEffects) {
            if (StringUtils.isNullOrEmpty(info.url) || StringUtils.isNullOrEmpty(info.name)) {
                continue;
            }
            info.state = false;
            info.filePath = "";
        }
    }

    /**
     * Clears isPlaying on the first entry whose filePath equals the finished path, then sends
     * onClientSoundEffectPlayEnd. A null or empty path, or a path that matches no entry, does
     * nothing.
     */
    @CoreEvent(clientClass = ILiveClient.class)
    public void onSoundEffectPlayEnd(String filePath) {
        if (null != filePath && !filePath.isEmpty()) {
            for (MobileLiveSoundEffectInfo info : soundEffects) {
                if (null != info && !StringUtils.isNullOrEmpty(info.filePath) && info.filePath.equals(filePath)) {
                    info.isPlaying =false;
                    notifyClients(IMobileLiveSoundEffectClient.class, "onClientSoundEffectPlayEnd");
                    break;
                }
            }
        }
    }
}
