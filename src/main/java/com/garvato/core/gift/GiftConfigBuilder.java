/*
 * Loads a paid-gift catalogue from XML files kept in a named folder under the app root directory
 * and answers lookups by gift type id. loadLocalConfig schedules a background scan that tries the
 * newest local XML files first, deleting any that fail to parse, and reports the outcome through
 * onInitGiftConfigCompleted. checkGiftConfig takes a remote URL and downloads the file when no
 * usable local copy exists. It then parses the file and reports onGiftConfigGet, or reports
 * onGiftConfigUpdate when that URL was already parsed and items are loaded. All items live in one
 * PaidGift map guarded by a static lock, and dirName must be set before any load.
 */
package com.garvato.core.gift;

import android.util.Xml;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.dnsparser.DnsUrlHelper;
import com.yy.mobile.liveapi.gift.IGiftClientExternal;
import com.yy.mobile.rapidboot.BootTrace;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.CloseUtils;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.utils.IHandlerCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 礼物配置文件解析
 */
public class GiftConfigBuilder {
    /**
     * Tag passed to every log call in this class.
     */
    private static final String TAG = "GiftConfigBuilder";
    /**
     * Static, so every builder instance reads and writes its map under the same monitor, not only
     * its own.
     */
    private static final Object LOCK = new Object();

    /**
     * Folder name under the root dir, used both for the local scan and as the download target, and
     * passed as the first argument of every client notification.
     */
    private String dirName;
    /**
     * Both constructors add the PaidGift map. The accessors below read it without
     * a null check, so they depend on that.
     */
    private Map<GiftConfigType, LinkedHashMap<Integer /*id*/, GiftConfigItemBase>> configMap =
            new HashMap<GiftConfigType, LinkedHashMap<Integer, GiftConfigItemBase>>();
    /**
     * Set only after a remote parse succeeds; checkGiftConfig compares against it to decide
     * whether reparsing can be skipped.
     */
    private String lastConfigUrl;// 配置文件的url
    /**
     * Limits the re-query after a failed remote parse to one; only resetRetry sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Download retries still allowed; each failed download spends one and re-enters
     * checkGiftConfig, and a successful download or resetRetry restores it to 3.
     */
    private int downloadErrorCount = 3;


    /**
     * With this constructor, loadLocalConfig does nothing until setDirName supplies a folder.
     */
    public GiftConfigBuilder() {
        configMap.put(GiftConfigType.PaidGift, new LinkedHashMap<Integer, GiftConfigItemBase>());
    }

    public GiftConfigBuilder(String dir) {
        dirName = dir;
        configMap.put(GiftConfigType.PaidGift, new LinkedHashMap<Integer, GiftConfigItemBase>());
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    /**
     * A null or empty dirName skips the scan entirely, so no onInitGiftConfigCompleted is sent in
     * that case.
     */
    public void loadLocalConfig() {
        if (!StringUtils.isEmpty(dirName)) {
            parseLocalGiftConfig();
        }
    }

    /**
     * Restores both retry budgets to their starting values.
     */
    public void resetRetry() {
        retryCount = 0 ;
        downloadErrorCount = 3;
    }

    /**
     * 获取所有的有效收费礼物列表
     */
    public List<GiftConfigParser.PaidGiftConfigItem> getPaidGiftItems() {
        // The map is read outside the lock, which works because clearType empties it in place
        // rather than replacing it.
        LinkedHashMap<Integer, GiftConfigItemBase> map = configMap.get(GiftConfigType.PaidGift);
        // A fresh list built under LOCK, so callers can iterate it while a parse rewrites the map;
        // it follows XML insertion order.
        List<GiftConfigParser.PaidGiftConfigItem> list = new ArrayList<GiftConfigParser.PaidGiftConfigItem>();
        synchronized (LOCK) {
            for (Map.Entry<Integer, GiftConfigItemBase> entry : map.entrySet()) {
                GiftConfigItemBase item = entry.getValue();
                if (item instanceof GiftConfigParser.PaidGiftConfigItem) {
                    list.add((GiftConfigParser.PaidGiftConfigItem) item);
                }
            }
        }
        return list;
    }

    public GiftConfigItemBase getGiftConfigItem(int type) {
        synchronized (LOCK) {
            // The key is the item's PAID_PROPS_TYPE value; an unknown type gives null.
            GiftConfigItemBase item = configMap.get(GiftConfigType.PaidGift).get(type);
            return item == null ? null : item;
        }
    }

    public String getGiftIconPath(int type) {
        GiftConfigItemBase item = getGiftConfigItem(type);
        // Null both when no item has this type and when the item had no PROPS_MOBILE_ICON_PATH
        // attribute.
        return item != null ? item.iconPath : null;
    }

    private void parseLocalGiftConfig() {
        // Runs on the TaskScheduler with a delay of 10. A missing folder, a null file listing and
        // an empty file listing each report onInitGiftConfigCompleted with false.
        TaskScheduler.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Logger2.info(TAG, "->parseLocalGiftConfig start!");
                File localDir =
                        new File(AppConfig.getInstance().getRootDir().getAbsolutePath() + File.separator + dirName);
                if (localDir.exists()) {
                    File[] listFiles = localDir.listFiles(new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String filename) {
                            // Matches the suffix "xml" without a dot, so any name ending in those
                            // letters passes.
                            return filename.endsWith("xml");
                        }
                    });
                    if (listFiles != null && listFiles.length != 0) {
                        // Newest first, so the most recently written config is tried before older
                        // ones.
                        Arrays.sort(listFiles, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                return compareByLastModified(o1, o2);
                            }

                            public int compareByLastModified(File lhs, File rhs) {
                                // Uses the sign of the long difference instead of casting it to
                                // int, which could overflow. Example: times 2000 and 1000 give
                                // diff 1000, return -1, so the 2000 file sorts first.
                                long diff = lhs.lastModified() - rhs.lastModified();
                                if (diff > 0) {
                                    return -1;
                                } else if (diff == 0) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        // A LinkedList, so parseLocalXmlFiles can poll the head and hand the
                        // remainder to its next attempt.
                        LinkedList<File> list = new LinkedList<File>(Arrays.asList(listFiles));
                        if ((list.isEmpty())) {
                            Logger2.info(TAG, "->parseLocalGiftConfig local have no xmls!");
                            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IGiftClientExternal.class, "onInitGiftConfigCompleted", dirName, false);
                        } else {
                            if (!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug(TAG, "->parseLocalGiftConfig find local xmls " + list);
                            }
                            parseLocalXmlFiles(list);
                        }
                    } else {
                        Logger2.info(TAG, "->parseLocalGiftConfig local files is null!");
                        ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IGiftClientExternal.class, "onInitGiftConfigCompleted", dirName, false);
                    }
                } else {
                    ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IGiftClientExternal.class, "onInitGiftConfigCompleted", dirName, false);
                }
            }
        }, 10L);
    }

    /**
     * Needs a non-empty list, since poll returns null on empty. Tries files in order: a parse
     * exception deletes that file and moves on, and a parse that leaves the map empty moves on
     * without deleting. The first file that yields items reports true, and running out of files
     * reports false.
     */
    private void parseLocalXmlFiles(LinkedList<File> fileList) {
        String path = fileList.poll().getAbsolutePath();
        try {
            parseXmlFile(path);
        } catch (Exception e) {
            Logger2.error(GiftConfigBuilder.this, "parseLocalXmlNew error=" + e);
            FileExistUtils.deleteFile(path);
            if (!fileList.isEmpty()) {
                parseLocalXmlFiles(fileList);
            } else {
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IGiftClientExternal.class, "onInitGiftConfigCompleted", dirName, false);
            }
            return;
        }

        // Success is judged by whether the shared map holds items after parsing, not by anything
        // read from the file itself.
        if ((configMap.get(GiftConfigType.PaidGift) != null)
                && !configMap.get(GiftConfigType.PaidGift).isEmpty()) {
            Logger2.info(GiftConfigBuilder.this, "ly, parseLocalXmlNew succ! paidItems size " +
                            configMap.get(GiftConfigType.PaidGift).size());
            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IGiftClientExternal.class, "onInitGiftConfigCompleted", dirName, true);
        } else {
            if (!fileList.isEmpty()) {
                parseLocalXmlFiles(fileList);
            } else {
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IGiftClientExternal.class, "onInitGiftConfigCompleted", dirName, false);
            }
        }
    }

    public void checkGiftConfig(final String configUrl) {
        if (!StringUtils.isEmpty(configUrl)) {
            // Captured on the calling thread before the task is scheduled, so later changes to the
            // map during the wait are not seen.
            final boolean hasPaidGiftItems = configMap.get(GiftConfigType.PaidGift).size() > 0;
            TaskScheduler.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    Logger2.info(TAG, "checkGiftConfig configUrl=" + configUrl);
                    final String url = configUrl;
                    // The local name is the URL's last path segment, so a URL with a new file name
                    // forces a download while the same name reuses the cached file.
                    String filePath = buildConfigFilePath(url);

                    // Its return value is ignored, but the call deletes a file of 1000 bytes or
                    // less, so the existence check below treats it as missing and downloads it
                    // again.
                    isConfigFileValid(filePath);
                    if (!FileExistUtils.isFileExist(filePath)) {// 配置文件不存在则下载
                        // Ensures the target folder exists before the download writes into it.
                        FileExistUtils.createDir(
                                AppConfig.getInstance().getRootDir().getAbsolutePath() + File.separator + dirName,
                                true);
                        Logger2.info(TAG,
                                "huiping, download giftConfig url = " + url + ", save to " + filePath);
                        HttpRequestManager.getInstance().downloadFile(url, filePath,
                                new ResponseListener() {

                                    @Override
                                    public void onResponse(Object response) {
                                        Logger2.info(TAG, "download xml success!");
                                        // Parsing is scheduled as a separate task, and the
                                        // download retry budget is restored.
                                        parseGiftConfig(url);
                                        downloadErrorCount = 3;
                                    }

                                }, new ErrorListener() {

                                    @Override
                                    public void onErrorResponse(RequestError ex) {
                                        Logger2.error(TAG, "huiping, onErrorResponse: " + ex.toString());
                                        Logger2.error(TAG,
                                                "Network error ,url:" + DnsUrlHelper.formatUrl(url));
                                        // Each retry re-runs the whole check from the start. With
                                        // a budget of 3 that allows four downloads in total, after
                                        // which the error is only logged and no client
                                        // notification is sent.
                                        if(downloadErrorCount > 0) {
                                            Logger2.info(TAG, "downloadErrorCount =" + downloadErrorCount);
                                            downloadErrorCount --;
                                            checkGiftConfig(url);
                                        }
                                    }
                                }, new DownloadProgressCallback() {
                                    @Override
                                    public void onProgress(DownloadProgress progress) {
                                    }
                                });
                    } else {
                        // 解析xml
                        if (hasPaidGiftItems && url.equals(lastConfigUrl)) {
                            // Skipped only when items were present at call time and this exact URL
                            // was the last one parsed; in every other case the cached file is
                            // parsed again.
                            Logger2.info(TAG,
                                    "mGiftConfigMap has paidGiftItems,no need to parseXml!");
                            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IGiftClientExternal.class, "onGiftConfigUpdate", dirName);
                        } else {
                            parseGiftConfig(url);
                        }
                    }
                }
            }, 0L);
        }
    }

    /**
     * 解析特定的url地址对应的配置文件
     *
     * @param url
     */
    private void parseGiftConfig(final String url) {
        // On a parse failure, deletes the cached file so the next check downloads it afresh and,
        // at most once until resetRetry, asks GiftCore to query the config again; no notification
        // is sent. On success, clients get onGiftConfigGet, and only then is lastConfigUrl
        // recorded.
        TaskScheduler.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Logger2.info(TAG, "huiping, parseGiftConfigNew url = " + url);
                String path = buildConfigFilePath(url);

                try {
                    parseXmlFile(path);
                } catch (Exception e) {
                    Logger2.error(TAG, "parseGiftConfigNew error=" + e);
                    FileExistUtils.deleteFile(path);
                    if(retryCount < 1) {
                        retryCount = 1;
                        Logger2.info(TAG, "parseGiftConfigNew retry queryGiftConfig" );
                        ICoreManagerBase.getCore(GiftCore.class).queryGiftConfig();
                    }
                    return;
                }

                // The notification below is sent whatever the item count, including zero.
                if (configMap.get(GiftConfigType.PaidGift) != null) {
                    Logger2.info(TAG, "huiping, parseGiftConfigNew succ! paidItems size" +
                            configMap.get(GiftConfigType.PaidGift).size());
                }
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IGiftClientExternal.class, "onGiftConfigGet", dirName);
                lastConfigUrl = url;
            }
        }, 0L);

    }

    /**
     * Throws FileNotFoundException for a missing path; parseXml closes the stream.
     */
    private void parseXmlFile(String filePath) throws FileNotFoundException {
        FileInputStream inputStream = new FileInputStream(filePath);
        parseXml(inputStream);
    }

    /**
     * Walks the pull-parser events until END_DOCUMENT. Items count only between a paid start and
     * end tag, and any error is rethrown unchanged after the stream is closed in finally.
     */
    private void parseXml(InputStream is) {
        try {
            XmlPullParser pullParser = null;
            GiftConfigType productCategory = GiftConfigType.None;
            BootTrace.INSTANCE.mark("parseXml start!");
            pullParser = Xml.newPullParser();
            pullParser.setInput(is, "utf-8");

            while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {

                switch (pullParser.getEventType()) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String catTAG = pullParser.getName();

                        if ("paid".equals(catTAG)) {
                            productCategory = GiftConfigType.PaidGift;
                            // Each paid block replaces the previous items rather than merging with
                            // them, so a failure after this point leaves the map empty or partly
                            // filled.
                            clearType(productCategory);
                        } else if ("item".equals(catTAG)) {
                            parseItem(pullParser, productCategory);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("configData".equals(pullParser.getName())) {
                            Logger2.info(GiftConfigBuilder.this, "parseLocalXmlNew success!");
                        } else if ("paid".equals(pullParser.getName())) {
                            // Closing the paid block resets the category, so later item tags are
                            // dropped.
                            productCategory = GiftConfigType.None;
                        }
                        break;
                }
                // Advances to the next event; without it the loop would never reach END_DOCUMENT.
                pullParser.next();
            }
            BootTrace.INSTANCE.mark("parseXml end!");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        } finally {
            CloseUtils.close(is);
        }
    }

    // rethrows the original throwable unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type is never produced; it lets the caller write throw so the compiler sees
        // the catch block end. The unchecked cast lets a checked exception pass undeclared.
        throw (T) thrown;
    }

    private void clearType(GiftConfigType type) {
        // Empties the existing map in place, so references already held by readers stay valid.
        LinkedHashMap<Integer, GiftConfigItemBase> map = configMap.get(type);
        synchronized (LOCK) {
            map.clear();
        }
    }

    /**
     * Only PaidGift produces an item. For None the map lookup may be null, but it is never used
     * because the item stays null. A duplicate type overwrites the earlier value and keeps its
     * original position.
     */
    private void parseItem(XmlPullParser pullParser, GiftConfigType type) {
        LinkedHashMap<Integer, GiftConfigItemBase> map = configMap.get(type);
        GiftConfigItemBase item = null;
        switch (type) {
            case PaidGift:
                item = parsePaidGiftItem(pullParser);
                break;
            default:
                break;
        }

        if (item != null) {
            synchronized (LOCK) {
                map.put(item.type, item);
            }
        }
    }

    /**
     * Unknown attributes are ignored, and missing ones leave the item's defaults. A non-numeric
     * type, price or grade throws NumberFormatException, which aborts the whole file parse.
     */
    private GiftConfigParser.PaidGiftConfigItem parsePaidGiftItem(XmlPullParser pullParser) {
        GiftConfigParser.PaidGiftConfigItem item = new GiftConfigParser.PaidGiftConfigItem();
        for (int i = 0, n = pullParser.getAttributeCount(); i < n; ++i) {
            String attrName = pullParser.getAttributeName(i);
            String attrValue = pullParser.getAttributeValue(i);

            if ("PAID_PROPS_TYPE".equals(attrName)) {
                item.type = Integer.parseInt(attrValue);
            } else if ("PAID_PROPS_NAME".equals(attrName)) {
                // Strips a trailing "5.0", so "Rose5.0" becomes "Rose".
                item.name = attrValue.replaceAll("5\\.0$", "");
            } else if ("DWB_PROPS_PRICE".equals(attrName)) {
                item.price = Integer.parseInt(attrValue);
            } else if ("PAID_PROPS_GRADE".equals(attrName)) {
                item.grade = Integer.parseInt(attrValue);
            } else if ("PAID_PROPS_DESCRIPTION".equals(attrName)) {
                item.description = attrValue;
            } else if ("PAID_PROPS_GIF_PATH".equals(attrName)) {
                item.gifPath = attrValue;
            } else if ("PROPS_MOBILE_ICON_PATH".equals(attrName)) {
                item.iconPath = attrValue;
            }
        }

        return item;
    }

    /**
     * 本地配置文件存储路径
     */
    private String buildConfigFilePath(String url) {
        // 获得文件名
        int pos = url.lastIndexOf(File.separatorChar);
        // Takes the text after the last File.separatorChar; for ".../gift/paid.xml" this gives
        // "paid.xml", stored under root/dirName/paid.xml.
        String fileName = (pos != -1) ? url.substring(pos + 1) : url;

        String path =
                AppConfig.getInstance().getRootDir().getAbsolutePath() + File.separator + dirName + File.separator +
                        fileName;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "huiping, getGiftConfigFilePath = " + path);
        }
        return path;
    }

    /**
     * Valid means longer than 1000 bytes. File.length() is 0 for a missing file, which is reported
     * invalid without deleting anything.
     */
    private boolean isConfigFileValid(String filePath) {
        boolean isValid = false;
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            long length = file.length();
            if (length > 1000) {
                isValid = true;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "huiping, file valid, length = " + length + " byte");
                }
            } else {
                if (file.exists()) {
                    file.delete();
                    Logger2.error(TAG,
                            "huiping, file inValid, length = " + length + " byte, delete it!");
                }
            }
        }
        return isValid;
    }

    /**
     * This removes the PaidGift items but keeps the map. The files on disk are deleted as
     * well.
     */
    public void clearConfig() {
        clearType(GiftConfigType.PaidGift);
        // Runs on the caller's thread, and only the map clear above takes LOCK.
        FileExistUtils.deleteDir(AppConfig.getInstance().getRootDir().getAbsolutePath()
                + File.separator + dirName);
    }

}
