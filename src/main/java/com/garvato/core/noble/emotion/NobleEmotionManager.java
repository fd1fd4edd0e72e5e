/*
 * Singleton that holds the noble chat emotions parsed from a downloaded XML config, plus a
 * shortcut-to-gif-url map, and saves the config and gif files in the app root dir. checkConfig
 * records the config url in the "chatEmotionProps" preference. It downloads the file when the file
 * is missing or the url has changed, and otherwise reparses the saved file. parseConfig rebuilds
 * both collections under the instance lock, and a successful download also queues downloadGifs.
 * The constructor reparses the file for the last stored url in the background. The collections are
 * synchronized wrappers, and parsing runs on background tasks while the filters read them.
 */
package com.garvato.core.noble.emotion;

import android.text.TextUtils;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.garvato.core.noble.EntIdentity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 贵族高级表情的管理器
 *
 * @see NobleGifEmotionFilter
 * @see NobleEmotionFilter
 * @see NobleEmotionProtocols
 */
public class NobleEmotionManager {
    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static NobleEmotionManager instance;

    /**
     * A live list that parseConfig clears and refills; getEmotions hands it out directly, so
     * readers see changes as they happen.
     */
    private List<ChatEmotion> emotions;
    private List<SendFrequency> frequencies;
    /**
     * Maps each shortcut to its gif url and is rebuilt along with emotions; when two faces share a
     * shortcut, the later face's url wins.
     */
    private Map<String, String> shortcutUrls;

    private NobleEmotionManager() {
        emotions = Collections.synchronizedList(new ArrayList<ChatEmotion>());
        frequencies = Collections.synchronizedList(new ArrayList<SendFrequency>());
        shortcutUrls = Collections.synchronizedMap(new HashMap<String, String>());

        // Parses the file named by the last stored config url in the background; if that file is
        // missing or broken, parseConfig logs the error and the lists stay empty.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String config = PrefUtil.getInstance().getString("chatEmotionProps");
                if (!TextUtils.isEmpty(config)) {
                    parseConfig(config);
                }
            }
        }, 0);
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized NobleEmotionManager getInstance() {
        if (instance == null) {
            instance = new NobleEmotionManager();
        }
        return instance;
    }

    public String getIdentity() {
        return EntIdentity.current.identity;
    }

    /**
     * 检查高级表情的配置文件，如果没有或地址有变化就下载并解析
     */
    public void checkConfig(final String configUrl) {
        // A null or empty url returns before the preference is written, so the stored url is kept.
        if (StringUtils.isNullOrEmpty(configUrl)) {
            return;
        }
        Logger2.info(this, "[checkNobleChatEmotionConfig] configUrl=" + configUrl);
        // The file name is the url's last path segment placed under the app root dir; a url ending
        // in "/emo/faces.xml" saves to the root dir plus "/faces.xml".
        String savePath = getConfigPath(configUrl);
        // Runs before the existence check because it deletes a saved file of 1000 bytes or less; a
        // truncated file then fails the check below and is downloaded again.
        isConfigValid(savePath);
        if (!FileExistUtils.fileExists(savePath)) {
            Logger2.info(this, "[checkNobleChatEmotionConfig], download nobleChatEmotionConfig "
                    + "configUrl = " + configUrl + ", save to " + savePath);
            downloadConfig(configUrl, savePath);
        } else {
            String emotioncfg = PrefUtil.getInstance().getString(
                    "chatEmotionProps");
            // The preference holds the url from the previous call, so a new url downloads again
            // even when a file with the same name exists.
            if (!configUrl.equalsIgnoreCase(emotioncfg)) {
                downloadConfig(configUrl, savePath);
            } else {
                // Same url and file present: the file is reparsed on a background task with no
                // download, so gifs are not fetched on this path.
                TaskScheduler.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        parseConfig(configUrl);
                    }
                }, 0);
            }
        }

        // Written after every branch, before any download finishes; if that download fails, the
        // file stays missing, so the next call downloads again.
        PrefUtil.getInstance().putString("chatEmotionProps", configUrl);
    }

    /**
     * Returns the live synchronized list, or null when it is empty. To iterate it without a parse
     * running in between, a caller holds the manager's lock, as downloadGifs does, because
     * parseConfig is synchronized on it.
     */
    public List<ChatEmotion> getEmotions() {
        return emotions != null && emotions.size() > 0 ? emotions : null;
    }


    /**
     * 下载高级表情动态文件
     */
    public void downloadGifs() {
        List<ChatEmotion> emotions;
        // Copies the list under the same lock that parseConfig holds, so the snapshot never sees a
        // half-built list, and the downloads below run without the lock.
        synchronized (this) {
            List<ChatEmotion> live = getEmotions();
            emotions = live != null ? new ArrayList<ChatEmotion>(live) : null;
        }
        if (emotions != null && emotions.size() > 0) {
            for (ChatEmotion emotion : emotions) {
                String gifUrl = emotion.getUrl_gif_mob();
                String gifFilePath = getConfigPath(gifUrl);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "[downloadGifToNative],"
                            + "gifUrl==" + gifUrl + ",gifFilePath==" + gifFilePath);
                }
                // Files that already exist are skipped; two gif urls with the same last segment
                // map to one file, so only the first is fetched.
                if (!FileExistUtils.fileExists(gifFilePath)) {
                    // Success needs no handling because the file on disk is the result; a failed
                    // file stays missing, so a later downloadGifs call tries it again.
                    HttpRequestManager.getInstance().downloadFile(gifUrl, gifFilePath,
                            new ResponseListener() {

                                @Override
                                public void onResponse(Object response) {
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(RequestError e) {
                                    Logger2.error(this, "[downloadGifToNative], onErrorResponse: " + e.toString());
                                }
                            }, new DownloadProgressCallback() {
                                @Override
                                public void onProgress(DownloadProgress progress) {
                                }
                            });
                }
            }
        }
    }

    /**
     * Returns null for a null shortcut or an unknown one; the lookup is case-sensitive, unlike the
     * filters' matching, which ignores case.
     */
    public String getGifUrl(String shortcut) {
        return  shortcutUrls != null && shortcut != null ? shortcutUrls.get(shortcut) : null;
    }

    /**
     * Used for both the config file and the gif files; a url with no separator is used whole as
     * the file name.
     */
    private String getConfigPath(String configUrl) {
        String tail = configUrl;
        int lastIndex = tail.lastIndexOf(File.separatorChar);
        if (lastIndex != -1) {
            tail = tail.substring(lastIndex + 1);
        }
        String filePath = AppConfig.getInstance().getRootDir().getAbsolutePath()
                + File.separator + tail;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[getChatEmotionConfigFilePath], filePath = " + filePath);
        }
        return filePath;
    }

    /**
     * Files over 1000 bytes count as valid. A shorter existing file, say 800 bytes, is deleted and
     * false is returned, while a missing file (length 0) just returns false.
     */
    private boolean isConfigValid(String configFilePath) {
        boolean valid = false;
        if (StringUtils.isNullOrEmpty(configFilePath)) {
            return valid;
        }
        File file = new File(configFilePath);
        long length = file.length();
        if (length > 1000) {
            valid = true;
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "[delIfFileInvalid], file valid, length = "
                        + length + " byte");
            }
        } else {
            if (file.exists()) {
                file.delete();
                Logger2.error(this, "[delIfFileInvalid], file inValid, length = "
                        + length + " byte, delete it!");
            }
        }
        return valid;
    }

    /**
     * On success it parses the new file and then queues downloadGifs as a separate task; on
     * failure it only logs, leaving the lists from the last parse in place.
     */
    private void downloadConfig(final String configUrl, String savePath) {
        HttpRequestManager.getInstance().downloadFile(configUrl, savePath,
                new ResponseListener() {

                    @Override
                    public void onResponse(Object response) {
                        parseConfig(configUrl);
                        // 下载高级表情图片
                        TaskScheduler.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                downloadGifs();
                            }
                        }, 1);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError e) {
                        Logger2.error(this, "[checkNobleChatEmotionConfig], onErrorResponse: " + e.toString());

                    }
                }, new DownloadProgressCallback() {
                    @Override
                    public void onProgress(DownloadProgress progress) {
                    }
                });
    }

    /**
     * Synchronized on the instance, so parses from the constructor, checkConfig and the download
     * callback never interleave. Both collections are cleared first, so a failed parse leaves them
     * empty.
     */
    private synchronized void parseConfig(String configUrl) {
        String fileName = getConfigPath(configUrl);
        shortcutUrls.clear();
        emotions.clear();
        Logger2.info(this, "parseChatEmotionConfig....fileName...." + fileName);
        try {
            File file = new File(fileName);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // 配置文件来自网络，禁止DOCTYPE以防外部实体
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException unsupported) {
                // Taken only when the parser rejects that feature; the factory then still accepts
                // a DOCTYPE but no longer expands entity references.
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A missing or malformed file throws here and ends in the catch below.
            Document doc = builder.parse(file);
            Element root = doc.getDocumentElement();
            // faces解析
            parseFaces(root);
        } catch (Exception e) {
            Logger2.error(this, "parseChatEmotionConfig error=" + e);
        }
    }

    /**
     * Reads every face element directly under any faces element and skips non-element nodes such
     * as whitespace text. Within a face, the id, name, shortcut, url_png_mob and url_gif_mob tags
     * set the matching field, and other tags are ignored.
     */
    private void parseFaces(Element root) {
        NodeList list = root.getElementsByTagName("faces");
        Node n;
        Element el;
        if ((list != null) && (list.getLength() > 0)) {
            for (int i = 0; i < list.getLength(); i++) {
                el = (Element) list.item(i);
                NodeList items = el.getChildNodes();
                for (int j = 0; j < items.getLength(); j++) {
                    n = items.item(j);
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        el = (Element) items.item(j);
                        // Face tag matching ignores case, but the property tag names below must
                        // match exactly.
                        if (el.getNodeName().equalsIgnoreCase("face")) {
                            ChatEmotion emotion = new ChatEmotion();
                            NodeList props = el.getChildNodes();
                            for (int z = 0; z < props.getLength(); z++) {
                                n = props.item(z);
                                if (n.getNodeType() == Node.ELEMENT_NODE) {
                                    el = (Element) props.item(z);
                                    if (el.getNodeName().equals("id")) {
                                        // An empty property element has no first child, so this
                                        // throws; parseConfig's catch then ends parsing, and the
                                        // faces added so far stay.
                                        String id = el.getFirstChild().getNodeValue();
                                        emotion.setId(id);
                                        if (!Logger2.isLogLevelAboveDebug()) {
                                            Logger2.debug(this, "[parse],id = " + id);
                                        }
                                    } else if (el.getNodeName().equals("name")) {
                                        String name = el.getFirstChild().getNodeValue();
                                        emotion.setName(name);
                                        if (!Logger2.isLogLevelAboveDebug()) {
                                            Logger2.debug(this, "[parse],name =" + name);
                                        }
                                    } else if (el.getNodeName().equals("shortcut")) {
                                        String shortcut = el.getFirstChild().getNodeValue();
                                        emotion.setShortcut(shortcut);
                                        if (!Logger2.isLogLevelAboveDebug()) {
                                            Logger2.debug(this, "[parse],shortcut = " + shortcut);
                                        }
                                    } else if (el.getNodeName().equals("url_png_mob")) {
                                        String urlStaticImage = el
                                                .getFirstChild().getNodeValue();
                                        emotion.setUrl_png_mob(urlStaticImage);
                                        if (!Logger2.isLogLevelAboveDebug()) {
                                            Logger2.debug(this, "[parse],url_png_mob = " + urlStaticImage);
                                        }
                                    } else if (el.getNodeName().equals(
                                            "url_gif_mob")) {
                                        String gifShortcut = el
                                                .getFirstChild().getNodeValue();
                                        emotion.setUrl_gif_mob(gifShortcut);
                                        if (!Logger2.isLogLevelAboveDebug()) {
                                            Logger2.debug(this, "[parse],url_gif_mob = " + gifShortcut);
                                        }
                                    }
                                }
                            }
                            emotions.add(emotion);
                            shortcutUrls.put(emotion.getShortcut(), emotion.getUrl_gif_mob());
                        }
                    }
                }
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "[parse]***chatEmotions size=***" + emotions.size() + emotions);
                }
            }
        }
    }
    //************************************ 贵族表情高级发送 发送频率
    public List<SendFrequency> getFrequencies() {
        return frequencies != null && frequencies.size() > 0 ? frequencies : null;
    }

    /**
     * Returns the sec value of the first entry whose level, read with Long.valueOf, equals the
     * current noble level; level 3 matches an entry with level "3". It returns null when no entry
     * matches or there are no entries, and a non-numeric level throws.
     */
    public String getSendFrequency2() {
        long nobleLevel = EntIdentity.current.nobleLevel;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[getSendFrequency()],nobleLevel:" + nobleLevel);
        }
        List<SendFrequency> frequencies = getInstance().getFrequencies();
        if (frequencies != null && frequencies.size() > 0) {
            for (SendFrequency frequency : frequencies) {
                if (nobleLevel == Long.valueOf(frequency.getLevel())) {
                    return frequency.getSec();
                }
            }
        }
        return null;
    }
}
