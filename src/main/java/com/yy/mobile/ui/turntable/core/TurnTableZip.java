/*
 * Downloads a password-protected zip from a given URL into the app data directory, unpacks it
 * under the files directory, and hands the unpacked folder path to a callback.
 * checkTurnTableConfigZip runs as a scheduled task. A cached zip of 1000 bytes or less is first
 * deleted. With no zip, it downloads and unpacks. If the stored URL differs, it wipes the data
 * directory and downloads again. Otherwise it re-extracts the cached zip and calls back at once.
 * After a download, the unzip runs as another task and the result is posted through a main-looper
 * handler. Failed downloads are retried up to three times per URL. The singleton shares its
 * callback, secret and pending runnable across calls, and onDestroy clears them.
 */
package com.yy.mobile.ui.turntable.core;

import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.BaseEnv;
import com.garvato.core.ICoreManagerBase;

import java.io.File;
import java.io.IOException;

/**
 * 转盘配置文件下载类
 */
@DontProguardClass
public class TurnTableZip {

    /**
     * Preference key under which the URL of the last check is saved. The next call compares its
     * URL with it to decide whether the cached zip is still current.
     */
    static final String KEY = "TurnTableZip_turnTableZipUrl";

    /**
     * Created lazily in the synchronized getInstace, so only one instance is ever made.
     */
    private static TurnTableZip turnTableZip;

    /**
     * Retry count per URL: it goes up by one on each download error and is removed once a download
     * succeeds.
     */
    ArrayMap<String,Integer> retryMap = new ArrayMap<>();
    /**
     * Secret of the latest call. Each call overwrites it; a download keeps the secret of the call
     * that started it.
     */
    String secret;

    private TurnTableZip() {

    }

    public static synchronized TurnTableZip getInstace() {

        if (turnTableZip == null) {
            turnTableZip = new TurnTableZip();
        }
        return turnTableZip;
    }

    /**
     * Holds only the most recent check, so onDestroy can cancel that one but none scheduled
     * earlier.
     */
    private Runnable checkRunnable;
    /**
     * Read when a download's unzip finishes, so the result goes to whichever callback is current
     * at that moment, or to none after onDestroy.
     */
    TurnTableResultCallback turnTableResultCallBack;

    public interface TurnTableResultCallback {

        /**
         * 解压后的目录路径
         * @param turnTablePicPath
         */
        void onResult(String turnTablePicPath);

    }

    /**
     * A null or empty url schedules nothing, and the callback is never called. The callback is
     * also never called when unzipping fails.
     */
    public void checkTurnTableConfigZip(final String url, final String secret, final TurnTableResultCallback callback) {

        if (!StringUtils.isEmpty(url)) {

            checkRunnable = new Runnable() {
                @Override
                public void run() {
                    // These are stored in fields, so a later call replaces the callback for any
                    // download still pending.
                    turnTableResultCallBack = callback;
                    TurnTableZip.this.secret = secret;

                    if(!Logger2.isLogLevelAboveDebug()){
                        Logger2.debug(TurnTableZip.this,"[checkTurnTableConfigZip],url=="+url);
                    }

                    // The zip is named after the URL's last segment and stored in the data
                    // directory. For example, a URL ending in /wheel.zip maps to
                    // dataDir/wheel.zip, so URLs with the same last segment share one file.
                    String zipPath = getZipFilePath(url);
                    // A file of 1000 bytes or less is deleted here, so the existence check below
                    // treats a truncated download as missing.
                    delIfFileInvalid(zipPath);

                    if(!Logger2.isLogLevelAboveDebug()){
                        Logger2.debug(TurnTableZip.this, "[checkTurnTableConfigZip] entviorment value ==" + BaseEnv.getInstance().getSvcSetting());
                    }

                    if (!(FileExistUtils.exists(zipPath))) {
                        if(!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug(TurnTableZip.this, "allen not exitst");
                        }
                        //解析ZIP
                        downloadAndUnZip(url, zipPath, secret);
                    } else {

                        // An equal URL means the cached zip came from the same address.
                        String urlkey = PrefUtil.instance().getString(KEY);
                        if (!url.equals(urlkey)) {
                            if(!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug(TurnTableZip.this, "allen not equal ");
                            }
                            //清空之前缓存文件，重新解析
                            String dataDest = AppConfig.getInstance().getDataDir().getAbsolutePath();
                            // This removes the whole data directory, including the old zip and
                            // anything else stored there, before downloading again.
                            FileUtils.removeDir(dataDest);
                            //解析ZIP
                            downloadAndUnZip(url, zipPath, secret);
                        } else {
                            // The previous unpack is deleted first, so no stale files survive the
                            // re-extraction.
                            String dest = getDestFilePath(zipPath);
                            FileUtils.removeDir(dest);


                            //解析缓存文件,url没变，zip肯定存在，只需要解密即可
                            try {
                                if(!Logger2.isLogLevelAboveDebug()) {
                                    Logger2.debug(this,"[downloadAndUnZip],dest=="+dest);
                                }
                                FileUtils.unzip(zipPath, dest, secret);
                            } catch (IOException e) {

                                // On failure the data directory is wiped and the method returns
                                // before saving the URL. Because the zip is gone, the next call
                                // downloads again.
                                Logger2.error(TurnTableZip.this,"[downloadAndUnZip],error=="+e);

                                String dataDest = AppConfig.getInstance().getDataDir().getAbsolutePath();
                                FileUtils.removeDir(dataDest);
                                return;
                            }
                            // On this path the captured callback is called directly on the task's
                            // thread, not through the field and not posted to the main looper.
                            callback.onResult(dest + File.separator);
                        }
                    }
                    // Saved as soon as a download has been started, not when it finishes. If that
                    // download fails, the existence check still comes first, so the next call
                    // downloads again.
                    PrefUtil.instance().putString(KEY, url);
                }
            };

            TaskScheduler.getInstance().execute(checkRunnable, 0);

        }
    }

    /**
     * 获取包名
     */
    private String getFileName(String path){
        // Returns "" when the path has no '/' past index 0 or no '.' after it. Example: ".../cache/wheel.zip"
        // gives "wheel".
        String name = "";
        int start = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");
        if(start > 0 && end > start){
            name = path.substring(start + 1, end);
        }
        return name;
    }

    /**
     * 获取原始下载包存储路径
     * @param zipUrl zip下载地址
     */
    private String getZipFilePath(String zipUrl) {
        // With no separator in the URL, the whole string is used as the file name.
        int index = zipUrl.lastIndexOf(File.separatorChar);
        if (index != -1) {
            zipUrl = zipUrl.substring(index + 1);
        }
        String filePath = AppConfig.getInstance().getDataDir() + File.separator + zipUrl;
        if(!Logger2.isLogLevelAboveDebug()){
            Logger2.debug(this,"[getZipFilePath], filePath = "+filePath);
        }
        return filePath;
    }

    /**
     * 得到解析出包存储路径 files/来的位置
     */
    private String getDestFilePath(String zipUrl) {
        // The folder name is the zip's name without its extension. For example, dataDir/wheel.zip
        // unpacks into filesDir/wheel.
        String packageName = getFileName(zipUrl);
        String dest = ICoreManagerBase.getAppContext().getFilesDir() + File.separator + packageName;
        if(!Logger2.isLogLevelAboveDebug()){
            Logger2.debug(this,"[getDestFilePath], dest = "+dest);
        }
        return dest;
    }

    /**
     * true:file valid
     */
    private boolean delIfFileInvalid(String filePath) {
        // Returns true only for a file longer than 1000 bytes. A missing file has length 0, so it
        // returns false with nothing deleted; an empty path also returns false.
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        long length = file.length();
        if (length > 1000) {
            if(!Logger2.isLogLevelAboveDebug()){
                Logger2.debug(this,"[delIfFileInvalid], file valid, length = " + length + " byte");
            }
            return true;
        }

        if (file.exists()) {
            file.delete();
            Logger2.error(this, "[delIfFileInvalid], file inValid, length = " + length + " byte, delete it!");
        }
        return false;
    }

    /**
     * Starts an asynchronous download to zipPath. On success it unzips with zipSecret in a
     * scheduled task and then posts the folder path to the stored callback. On error it calls
     * itself again until the retry limit is reached.
     */
    private void downloadAndUnZip(final String zipUrl, final String zipPath, final String zipSecret) {
         HttpRequestManager.getInstance().downloadFile(zipUrl, zipPath, new ResponseListener() {
             @Override
            public void onResponse(Object response) {
                 Logger2.info(this, "[downloadAndUnZip], download zip url = " + zipUrl + ", save to " + zipPath);
                 final String dest = getDestFilePath(zipPath);
                 final String dataDest = AppConfig.getInstance().getDataDir().getAbsolutePath();
                 if(!Logger2.isLogLevelAboveDebug()){
                     Logger2.debug(this,"[downloadAndUnZip],dest=="+dest+" dataDest=="+dataDest);
                 }
                 // Clearing the count gives a later failure of the same URL a full set of retries
                 // again.
                 retryMap.remove(zipUrl);
                 final UiHandler handler = new UiHandler(Looper.getMainLooper());
                 TaskScheduler.getInstance().execute(new Runnable() {
                     @Override
                     public void run() {
                         try {
                             FileUtils.unzip(zipPath, dest, zipSecret);
                         } catch (IOException e) {
                            Logger2.error(this, "[downloadAndUnZip],e==" + e);
                            // Both the data directory and the partly filled folder are removed,
                            // and no callback is made.
                            FileUtils.removeDir(dataDest);
                            FileUtils.removeDir(dest);
                            return;
                        }
                         // The null check runs when the post executes, because onDestroy may have
                         // cleared the callback by then.
                         handler.postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 if(turnTableResultCallBack!=null){
                                     turnTableResultCallBack.onResult(dest + File.separator);
                                 }
                             }
                         },0);
                     }
                 },0);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.error(this, "[downloadAndUnZip], onErrorResponse: " + error.toString());
                // Count trace: the first error goes from 0 to 1 and retries, and the third retry
                // sets it to 3. The next error stops, so there are at most four attempts, made
                // without delay and with no callback when giving up.
                int retryTime = 0;
                if(retryMap.containsKey(zipUrl)){
                   retryTime = retryMap.get(zipUrl);
                }
                if(retryTime < 3){
                    retryTime = retryTime +1;
                    retryMap.put(zipUrl,retryTime);
                    downloadAndUnZip(zipUrl, zipPath, zipSecret);
                }
            }
        }, new DownloadProgressCallback() {
            @Override
             public void onProgress(DownloadProgress downloadProgress) {
             }
        });

    }

    public void onDestroy() {
        // Only a check that has not started yet can be removed. A download already running still
        // finishes, but its result finds a null callback and is dropped.
        TaskScheduler.getInstance().removeRunnable(checkRunnable);
        checkRunnable = null;
        turnTableResultCallBack = null;
    }
}
