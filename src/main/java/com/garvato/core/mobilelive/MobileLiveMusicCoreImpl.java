/*
 * Runs the background-music feature for mobile live streams. It fetches hot and search song lists
 * over HTTP into one shared list and passes that list to music clients. It downloads song
 * archives, checks their MD5, unpacks them and gives the result to the music database core. An
 * in-memory anchor list mirrors the database's saved songs and drives lookup, playback order and
 * deletion; database, location and play-error core events keep it in step. Background music is
 * allowed only when two flags agree: one comes from a switch request scheduled at construction,
 * the other from a rights request sent after a matching location reply.
 */
package com.garvato.core.mobilelive;

import android.text.TextUtils;
import android.util.Log;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.RequestSigner;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.HashUtil;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LocationApi;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.foundation.ILocationClient;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.im.TaskIDUtil;
import com.garvato.core.livemusic.IMobileLiveMusicDbClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.utils.CommonParamUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor registers this object as a core client, and that registration is what delivers
 * the CoreEvent-annotated methods below.
 */
public class MobileLiveMusicCoreImpl extends AbstractBaseCore implements IMobileLiveMusicCore {
    public static final String MUSIC_DIR_NAME = "music";
    /**
     * Preference key where saveLastPlayedMusic stores the id of the song last played or last
     * picked as next.
     */
    public static final String LAST_PLAYED_MUSIC_ID = "last_played_music_id";
    /**
     * Preference key set to true each time a downloaded song is reported saved by the database.
     */
    public static final String ANCHOR_MUSIC_LIST_HAS_NEW = "anchor_music_list_has_new";

    /**
     * Sent as the first argument of the hot and search list notifications: success comes with the
     * parsed list, failure with a null list and 0.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;


    /**
     * Set only from the "bgMusicRecommandList" item of the switch response, so it stays false, and
     * canUseBgMusic returns false, until that reply is parsed.
     */
    private boolean mobileLiveSwitch;
    /**
     * Starts true and is changed only when a rights response carries a "rights" field; any value
     * other than 1 turns it off.
     */
    private boolean bgMusicValidToOasAnchor = true;
    /**
     * Id of the latest location request; onReceiveLocation drops replies that carry any other id.
     */
    private long locationTaskId;
    /**
     * Last location accepted; while it is null the rights request goes out without location
     * parameters.
     */
    private LocationCache locationCache = null;

    /**
     * Shared by the hot and search queries: each query clears it before sending, and each parsed
     * response appends to it and hands this same list object to clients.
     */
    private List<MusicInfo> musicInfoList = new ArrayList<>();

    /**
     * In-memory copy of the songs the database holds. Query results replace its contents, and save
     * and delete events keep it current. getAnchorMusicList returns this object itself.
     */
    private List<MobileLiveMusicInfo> anchorMusicList = new ArrayList<>();


    /**
     * Maps a server song id to its download percent. An entry exists only while that download is
     * running, and downloadMusic uses it to avoid starting the same id twice.
     */
    private Map<Integer, Integer> downloadProgressMap;

    /**
     * Asks the database core to load saved songs (the result comes back through
     * onQueryMusicInfos), registers for events, then schedules the switch request with a delay of
     * 100.
     */
    public MobileLiveMusicCoreImpl() {
        ILiveMusicDbCore liveMusicDbCore = ICoreManagerBase.getCore(ILiveMusicDbCore.class);
        liveMusicDbCore.loadMusicInfos();
        ICoreManagerBase.addClient(this);
        downloadProgressMap = new HashMap<>();


        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                requestMobileSwitch(UriProvider.MOBILE_SWITCH_URL);
            }
        }, 100);

    }

    @Override
    public boolean isAudioPlayerPlaying() {
        return AudioPlayerManager.getInstance().isPlaying();
    }

    /**
     * True only when both the remote switch and the rights flag are on; with both at their start
     * values (false and true) the result is false.
     */
    @Override
    public boolean canUseBgMusic() {
        YLog.info(this, "mMobileLiveSwitch=" + mobileLiveSwitch + ", bgMusicValidToOasAnchor=" + bgMusicValidToOasAnchor);
        return (mobileLiveSwitch && bgMusicValidToOasAnchor);
    }

    /**
     * A request is sent only when ignoreCache is false; true does nothing. The new task id is
     * stored before the call so onReceiveLocation can match the reply. If no location API is
     * available, the id still advances but no request is made.
     */
    @Override
    public void requestRecentLocation(boolean ignoreCache) {
        if (!ignoreCache) {
            locationTaskId = TaskIDUtil.getInstance().nextTaskId();
            if (CoreApiManager.getInstance().getApi(LocationApi.class) != null) {
                CoreApiManager.getInstance().getApi(LocationApi.class).getRealRecentLocation(locationTaskId, 0);
            }
        }
    }

    /**
     * The page number is sent as a string parameter, and the outcome reaches clients through
     * onQueryHotMusicListRsp.
     */
    @Override
    public void queryHotMusic(int pageNo) {
        HttpRequestParams params = CommonParamUtil.getCommonParams();
        params.put("page", String.valueOf(pageNo));

        YLog.info(this, "QueryHotMusicReq page = " + pageNo + " params = " + params);

        // Clearing here means the list is empty until the response is parsed, and a page replaces
        // the previous one instead of adding to it.
        if (musicInfoList != null && musicInfoList.size() > 0) {
            musicInfoList.clear();
        }

        HttpRequestManager.getInstance().request(UriProvider.HOT_MUSIC_URL,
                params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseHotMusicResponse(response);
                    }

                    // An empty or null body returns without any notification, and so does a code
                    // other than 0. Fields are read with get* calls, so a missing key throws and
                    // clients get STATUS_FAILURE; songs added before the throw stay in the list.
                    public void parseHotMusicResponse(String response) {
                        YLog.info(MobileLiveMusicCoreImpl.this, "requestHotMusic onResponse:" + response);
                        if (response == null || response.length() == 0) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            int result = json.getInt("code");
                            if (result == 0) {
                                JSONObject data = json.getJSONObject("data");
                                int isLastPage = data.getInt("isLastPage");
                                JSONArray array = data.getJSONArray("data");
                                MusicInfo musicInfo = null;
                                for (int i = 0; i < array.length(); i++) {
                                    // Each array element must be a JSON object; anything else
                                    // fails the cast and ends in the failure notification.
                                    JSONObject jo = (JSONObject) array.get(i);
                                    musicInfo = new MusicInfo();
                                    musicInfo.id = jo.getInt("id");
                                    musicInfo.title = jo.getString("title");
                                    musicInfo.singer = jo.getString("singer");
                                    musicInfo.accompaniment = jo.getInt("accompaniment");
                                    musicInfo.fileUrl = jo.getString("fileUrl");
                                    musicInfo.fileSize = jo.getInt("fileSize");
                                    musicInfo.fileMd5 = jo.getString("fileMd5");

                                    musicInfoList.add(musicInfo);
                                }
                                // isLastPage is passed through as the server's int, not converted
                                // to a boolean.
                                notifyClients(IMobileliveMusicClient.class, "onQueryHotMusicListRsp", STATUS_SUCCESS, musicInfoList, isLastPage);

                            }
                        } catch (Throwable e) {
                            notifyClients(IMobileliveMusicClient.class, "onQueryHotMusicListRsp", STATUS_FAILURE, null, 0);
                            YLog.error(MobileLiveMusicCoreImpl.this, " requestHotMusic onResponse error! " + e);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        YLog.error(this, "requestHotMusic onErrorResponse! " + error);
                        notifyClients(IMobileliveMusicClient.class, "onQueryHotMusicListRsp", STATUS_FAILURE, null, 0);
                    }
                }
        );
    }

    /**
     * Same flow as queryHotMusic, but sends the search word; String.valueOf turns a null name into
     * the text "null".
     */
    @Override
    public void querySearchMusic(String name) {

        HttpRequestParams params = CommonParamUtil.getCommonParams();
        params.put("word", String.valueOf(name));

        YLog.info(this, "QuerySearchMusicReq word = " + name + " params = " + params);

        if (musicInfoList != null && musicInfoList.size() > 0) {
            musicInfoList.clear();
        }

        HttpRequestManager.getInstance().request(UriProvider.SEARCH_MUSIC_URL,
                params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseSearchMusicResponse(response);
                    }

                    public void parseSearchMusicResponse(String response) {
                        YLog.info(MobileLiveMusicCoreImpl.this, "requestSearchMusic onResponse:" + response);
                        // As with the hot list, an empty body or a non-zero code produces no
                        // notification at all.
                        if (response == null || response.length() == 0) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            int result = json.getInt("code");
                            if (result == 0) {
                                JSONObject data = json.getJSONObject("data");
                                int isLastPage = data.getInt("isLastPage");
                                JSONArray array = data.getJSONArray("data");
                                MusicInfo musicInfo = null;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jo = (JSONObject) array.get(i);
                                    musicInfo = new MusicInfo();
                                    musicInfo.id = jo.getInt("id");
                                    musicInfo.title = jo.getString("title");
                                    musicInfo.singer = jo.getString("singer");
                                    musicInfo.accompaniment = jo.getInt("accompaniment");
                                    musicInfo.fileUrl = jo.getString("fileUrl");
                                    musicInfo.fileSize = jo.getInt("fileSize");
                                    musicInfo.fileMd5 = jo.getString("fileMd5");

                                    musicInfoList.add(musicInfo);
                                }
                                // Clients receive the shared list object, which the next hot or
                                // search query will clear.
                                notifyClients(IMobileliveMusicClient.class, "onQuerySearchMusicListRsp", STATUS_SUCCESS, musicInfoList, isLastPage);

                            }
                        } catch (Throwable e) {
                            notifyClients(IMobileliveMusicClient.class, "onQuerySearchMusicListRsp", STATUS_FAILURE, null, 0);
                            YLog.error(MobileLiveMusicCoreImpl.this, " requestSearchMusic onResponse error! " + e);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        YLog.error(this, "requestSearchMusic onErrorResponse! " + error);
                        notifyClients(IMobileliveMusicClient.class, "onQuerySearchMusicListRsp", STATUS_FAILURE, null, 0);
                    }
                }
        );
    }

    /**
     * Returns the live list, so callers see later changes made by the event handlers.
     */
    @Override
    public List<MobileLiveMusicInfo> getAnchorMusicList() {
        return anchorMusicList;
    }

    /**
     * Linear scan by id; id must not be null because equals is called on it.
     */
    @Override
    public boolean containsMusicId(String id) {
        for (MobileLiveMusicInfo musicInfo : anchorMusicList) {
            if (id.equals(musicInfo.getId())) return true;
        }
        return false;
    }

    /**
     * Returns a new empty MobileLiveMusicInfo when no entry matches, so callers never get null,
     * but the returned object is not part of the list.
     */
    @Override
    public MobileLiveMusicInfo getMusicInfoById(final String id) {
        for (MobileLiveMusicInfo musicInfo : anchorMusicList) {
            if (id.equals(musicInfo.getId())) return musicInfo;
        }
        return new MobileLiveMusicInfo();
    }

    /**
     * True only when another entry, with a different id, already uses this path. Example: with {id
     * "a", path "/x.mp3"} in the list, ("a", "/x.mp3") returns false and ("b", "/x.mp3") returns
     * true.
     */
    @Override
    public boolean isDuplicateMusicPath(String id, String path) {
        for (MobileLiveMusicInfo musicInfo : anchorMusicList) {
            if (path.equals(musicInfo.getMusicFilePath()) && !id.equals(musicInfo.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null result is ignored and the current list is kept; a non-null one, even an empty one,
     * replaces the whole contents before clients are told.
     */
    @CoreEvent(value = IMobileLiveMusicDbClient.class)
    public void onQueryMusicInfos(List<MobileLiveMusicInfo> perAnchorMusiMobileLiveMusicInfos) {
        if (perAnchorMusiMobileLiveMusicInfos != null) {
            anchorMusicList.clear();
            anchorMusicList.addAll(perAnchorMusiMobileLiveMusicInfos);
            notifyClients(IMobileliveMusicClient.class, "onAnchorMusicListChangeNotify", anchorMusicList);
        }
    }

    /**
     * Appends without checking for an existing id, raises the "has new" preference flag, then
     * sends list-changed, has-new and download-success notifications in that order.
     */
    @CoreEvent(value = IMobileLiveMusicDbClient.class)
    public void onSaveMusicinfoSuccess(MobileLiveMusicInfo mobileLiveMusicInfo) {
        anchorMusicList.add(mobileLiveMusicInfo);
        PrefUtil.getInstance().putBoolean(ANCHOR_MUSIC_LIST_HAS_NEW, true);
        notifyClients(IMobileliveMusicClient.class, "onAnchorMusicListChangeNotify", anchorMusicList);
        notifyClients(IMobileliveMusicClient.class, "onHasNewMusicNotify");

        // The download-success notification carries a new empty MusicInfo and an empty string, not
        // the saved song's details.
        ICoreManagerBase.notifyClients(IMobileliveMusicClient.class, "onDownloadMusicSuccess", new MusicInfo(), new String());

    }

    /**
     * Removes only the first entry with this id. The break must follow the remove, because
     * continuing a for-each over an ArrayList after changing it throws
     * ConcurrentModificationException.
     */
    @CoreEvent(value = IMobileLiveMusicDbClient.class)
    public void onDeleteMusicInfoSuccess(String id) {
        for (MobileLiveMusicInfo musicInfo : anchorMusicList) {
            if (id.equals(musicInfo.getId())) {
                anchorMusicList.remove(musicInfo);
                notifyClients(IMobileliveMusicClient.class, "onAnchorMusicListChangeNotify", anchorMusicList);
                break;
            }
        }
    }

    /**
     * Same first-match removal as above, but matched by music file path; the break is needed for
     * the same reason.
     */
    @CoreEvent(value = IMobileLiveMusicDbClient.class)
    public void onDeleteMusicInfoByMusicPathSuccess(String musicPath) {
        for (MobileLiveMusicInfo musicInfo : anchorMusicList) {
            if (musicPath.equals(musicInfo.getMusicFilePath())) {
                anchorMusicList.remove(musicInfo);
                notifyClients(IMobileliveMusicClient.class, "onAnchorMusicListChangeNotify", anchorMusicList);
                break;
            }
        }
    }


    /**
     * Sends a statistics event, then reuses an existing file when its MD5 matches. Otherwise it
     * deletes the file and starts a download unless the same id is already in progress. The result
     * goes to clients and to the listener: 100 after a completed download, 200 after a failed one.
     */
    @Override
    public void downloadMusic(final MusicInfo musicInfo,
                              final String configDownloadPath,
                              final OnDownloadMusicResult listener) {

        Property property = new Property();
        // key1 carries the server song id, or "0" when musicInfo is null.
        property.putString("key1", (musicInfo != null ? Integer.valueOf(musicInfo.id).toString() : "0"));
        IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        statisticCore.sendStatistic(LoginUtil.getLoginUid(), "51308", "0005", property);

        final File file = new File(configDownloadPath);


        try {
            if (file.exists()) {
                YLog.info(this, "downloadMusic musicInfo:" + musicInfo.title + " fileexists Path:" + configDownloadPath);
                // If hashing throws, the catch below only logs, the file is not deleted, and the
                // exists check that follows skips the download.
                String md5 = HashUtil.md5(file);
                if (md5.equals(musicInfo.fileMd5)) {
                    // A scheduled run with delay 0 moves the success handling out of this call
                    // instead of running it inline.
                    TaskScheduler.getInstance().schedule(new Runnable() {
                        @Override
                        public void run() {
                            onMusicDownloadSuccess(musicInfo, configDownloadPath);
                        }
                    }, 0);

                    return;
                }

                // Removing the mismatched file is what lets the exists check below start a fresh
                // download.
                file.delete();
            }
        } catch (IOException e) {
            Log.e("MobileLiveMusicCoreImpl", "Empty Catch on downloadMusic", e);
        }
        if (!file.exists()) {
            YLog.info(this, "downloadMusic musicInfo:" + musicInfo.title + " filePath:" + configDownloadPath);
            // The 0 entry is put in before the request starts, so a second call for the same id
            // during the download does nothing.
            if (!downloadProgressMap.containsKey(musicInfo.id)) {
                downloadProgressMap.put(musicInfo.id, 0);

                ResponseListener<String> listener1 = new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onDownloadMusicComplete(response);
                    }

                    // Verification, unpacking and saving run first, then the progress entry is
                    // removed and the listener gets 100. onMusicDownloadSuccess catches its own
                    // errors, so 100 is reported even when the MD5 check there fails.
                    public void onDownloadMusicComplete(String response) {
                        onMusicDownloadSuccess(musicInfo, configDownloadPath);
                        downloadProgressMap.remove(musicInfo.id);
                        listener.onResult(100);

                    }
                };

                // Removes the progress entry so the same song can be requested again, reports 200
                // to the listener, and sends the song id as a string to clients.
                ErrorListener listener2 = new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        downloadProgressMap.remove(musicInfo.id);
                        listener.onResult(200);
                        ICoreManagerBase.notifyClients(IMobileliveMusicClient.class, "onDownloadMusicFailed", musicInfo.id + "");
                    }
                };

                DownloadProgressCallback progressListener1 = new DownloadProgressCallback() {
                    @Override
                    public void onProgress(DownloadProgress progress) {
                        // Multiplying by 100L forces long arithmetic before the division, so the
                        // whole-number percent is not cut to 0 partway through. Example: 2,500,000
                        // of 5,000,000 bytes gives 250,000,000 / 5,000,000 = 50.
                        long pr = progress.getCurrent() * 100L / progress.getTotal();
                        int temPr = (int) pr;
                        downloadProgressMap.put(musicInfo.id, temPr);

                        ICoreManagerBase.notifyClients(IMobileliveMusicClient.class, "onDownloadMusicProgress", musicInfo.id + "", temPr);
                    }
                };

                HttpRequestManager.getInstance().download(musicInfo.fileUrl, configDownloadPath,
                        listener1, listener2, progressListener1, false);


            }
        }
    }

    /**
     * The archive must exist and match the expected MD5, or it is deleted and nothing is saved. On
     * a match it is unpacked into its own folder and deleted, the expected files are renamed after
     * the title, and the built record goes to the database core. That core reports back through
     * onSaveMusicinfoSuccess. Any exception is only logged.
     */
    @Override
    public void onMusicDownloadSuccess(MusicInfo musicInfo, String configDownloadPath) {
        File file = new File(configDownloadPath);
        try {
            // The log line computes the MD5 a first time; the check below computes it again.
            YLog.info(this, "onMusicDownSuccess musicInfo:" + musicInfo.id + " filePath:" + configDownloadPath + " md5:" + HashUtil.md5(file).equals(musicInfo.fileMd5));

            if (file.exists() && HashUtil.md5(file).equals(musicInfo.fileMd5)) {
                String saveFileFolder = file.getParent();
                FileUtils.unzip(file, saveFileFolder, "");
                file.delete();
                MobileLiveMusicInfo mobileLiveMusicInfo = new MobileLiveMusicInfo();
                // 目录里的 music.mp3 / lyric.lrc 按歌名重命名
                if (!TextUtils.isEmpty(musicInfo.title)) {
                    String oldFileName = saveFileFolder + File.separator + "music.mp3";
                    String newFileName = saveFileFolder + File.separator + musicInfo.title + ".mp3";
                    mobileLiveMusicInfo.musicFilePath = renameMusicFile(oldFileName, newFileName);
                }
                if (!TextUtils.isEmpty(musicInfo.title)) {
                    String oldFileName = saveFileFolder + File.separator + "lyric.lrc";
                    String newFileName = saveFileFolder + File.separator + musicInfo.title + ".lrc";
                    mobileLiveMusicInfo.lyricFilePath = renameMusicFile(oldFileName, newFileName);
                }
                // Only an accompaniment value of 1 marks the song as an accompaniment track.
                mobileLiveMusicInfo.isAccompany = musicInfo.accompaniment == 1 ? true : false;
                mobileLiveMusicInfo.musicName = musicInfo.title;
                mobileLiveMusicInfo.singer = musicInfo.singer;
                // The "server_id_" prefix marks downloaded songs; playMusic's statistics and
                // removeMusicFiles' file deletion both test for it.
                mobileLiveMusicInfo.musicId = "server_id_" + musicInfo.id;
                mobileLiveMusicInfo.size = musicInfo.fileSize;
                ILiveMusicDbCore iLiveMusicDbCore = ICoreManagerBase.getCore(ILiveMusicDbCore.class);
                iLiveMusicDbCore.saveMusicInfo(mobileLiveMusicInfo);
            } else {
                file.delete();
            }
        } catch (Exception e) {
            YLog.error(this, "onMusicDownSuccess error:" + e);
        }
    }

    /**
     * If the list is empty it asks the database to reload, but that answer comes back later as an
     * event, so the lookup below still uses the current list. It then sends statistics, records
     * the song as last played and hands the paths to the audio player.
     */
    @Override
    public void playMusic(String id, String path, String lrcPath) {
        YLog.info(this, "playMusic musicPath" + path + " lrcPath:" + lrcPath);
        if (anchorMusicList == null || anchorMusicList.size() == 0) {
            ILiveMusicDbCore iLiveMusicDbCore = ICoreManagerBase.getCore(ILiveMusicDbCore.class);
            iLiveMusicDbCore.loadMusicInfos();
        }

        if (!TextUtils.isEmpty(id)) {
            Property property = new Property();
            // key1 is "service" for downloaded songs and "local" for others; an empty id sends no
            // such event.
            property.putString("key1", id.startsWith("server_id_") ? "service" : "local");
            IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            statisticCore.sendStatistic(LoginUtil.getLoginUid(), "51308", "0004", property);
        }

        IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        statisticCore.sendStatisticSimple(LoginUtil.getLoginUid(), "51308", "0001");

        saveLastPlayedMusic(getMusicInfoById(id));


        AudioPlayerManager.getInstance().playMusic(id, path, lrcPath);
    }

    /**
     * Asks the database to delete the record, and onDeleteMusicInfoSuccess later removes it from
     * the list. Files on disk are deleted only for downloaded songs, so files of local songs stay
     * untouched.
     */
    @Override
    public void removeMusicFiles(MobileLiveMusicInfo mobileLiveMusicInfo) {
        ILiveMusicDbCore iLiveMusicDbCore = ICoreManagerBase.getCore(ILiveMusicDbCore.class);
        iLiveMusicDbCore.deleteMusicInfo(mobileLiveMusicInfo.getId());
        if (mobileLiveMusicInfo.getId().startsWith("server_id_")) {
            File musicFile = new File(mobileLiveMusicInfo.musicFilePath);
            File lyricFile = new File(mobileLiveMusicInfo.lyricFilePath);
            // Each path is deleted only if it exists as a regular file, so a directory or missing
            // path is left alone.
            if (musicFile.exists() && musicFile.isFile()) {
                musicFile.delete();
            }
            if (lyricFile.exists() && lyricFile.isFile()) {
                lyricFile.delete();
            }
        }
    }

    /**
     * Returns the song after the current one, wrapping to the start, and records it as last
     * played. Example: with 3 songs, index 2 gives 0 and index 0 gives 1. A null or unknown id
     * gives the first song, and an empty list gives null without saving anything.
     */
    @Override
    public MobileLiveMusicInfo getNextMusicInfo(String currentMusicId) {
        MobileLiveMusicInfo nextMusicInfo = null;
        YLog.info(this, "getMusicLoopNextMusicInfo mMobileLiveMusicInfos:" + anchorMusicList.size() + " currentMusicId:" + currentMusicId);
        if (anchorMusicList.size() == 0) {
            return null;
        }
        if (currentMusicId != null) {
            for (int i = 0; i < anchorMusicList.size(); i++) {
                if (currentMusicId.equals(anchorMusicList.get(i).getId())) {
                    YLog.info(this, "getMusicLoopNextMusicInfo current index: " + i);
                    int index = i != anchorMusicList.size() - 1 ? i + 1 : 0;

                    nextMusicInfo = anchorMusicList.get(index);
                    saveLastPlayedMusic(nextMusicInfo);
                    return nextMusicInfo;
                }
            }
        }

        nextMusicInfo = anchorMusicList.get(0);
        saveLastPlayedMusic(nextMusicInfo);
        return nextMusicInfo;
    }

    /**
     * Returns the live map, so callers see entries added and removed while downloads run.
     */
    @Override
    public Map<Integer, Integer> getDownloadProgressMap() {
        return downloadProgressMap;
    }

    /**
     * Songs with an empty id are neither stored in preferences nor announced.
     */
    private void saveLastPlayedMusic(MobileLiveMusicInfo mobileLiveMusicInfo) {
        if (!TextUtils.isEmpty(mobileLiveMusicInfo.getId())) {
            PrefUtil.getInstance().putString(LAST_PLAYED_MUSIC_ID, mobileLiveMusicInfo.getId());
            notifyClients(IMobileliveMusicClient.class, "onLastPlayedMusicInfoChanged", mobileLiveMusicInfo);
        }
    }

    /**
     * Clears only the anchor list and the progress map; the query list, location cache and both
     * switch flags keep their values.
     */
    @Override
    public void destroy() {
        YLog.info(this, "destory");
        anchorMusicList.clear();
        downloadProgressMap.clear();
    }

    /**
     * An empty path returns false with no side effects. A path that is not an existing regular
     * file tells clients and removes the record, and, for a downloaded song, its files.
     */
    @Override
    public boolean checkMusicFileExists(String musicInfoId, String musicFilePath) {
        if (!TextUtils.isEmpty(musicFilePath)) {
            File file = new File(musicFilePath);
            if (file.exists() && file.isFile()) {
                return true;
            } else {
                notifyClients(IMobileliveMusicClient.class, "onMusicPlayErrorByFileIsNotExist", musicInfoId);
                removeMusicFiles(getMusicInfoById(musicInfoId));
            }
        }
        return false;
    }

    /**
     * The entry found by id is removed from the list at once, before the database deletion
     * finishes; an empty id is ignored.
     */
    @CoreEvent(value = IMobileliveMusicClient.class)
    public void onMusicPlayError(String musicInfoId) {
        if (TextUtils.isEmpty(musicInfoId))
            return;
        MobileLiveMusicInfo mobileLiveMusicInfo = getMusicInfoById(musicInfoId);
        anchorMusicList.remove(mobileLiveMusicInfo);
        removeMusicFiles(mobileLiveMusicInfo);
    }

    /**
     * @param oldFileName 带全路径的源文件名字
     */
    private String renameMusicFile(String oldFileName, String newFileName) {
        File oldFile = new File(oldFileName);
        if (oldFile.exists() && oldFile.isFile() && !TextUtils.isEmpty(newFileName)
                && isInSameFolder(oldFile, new File(newFileName))) {
            File file = new File(newFileName);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            oldFile.renameTo(file);
            return newFileName;
        } else {
            return oldFileName;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the parents are compared; a missing
     * parent or an IOException gives false.
     */
    private static boolean isInSameFolder(File oldFile, File newFile) {
        try {
            File oldParent = oldFile.getCanonicalFile().getParentFile();
            File newParent = newFile.getCanonicalFile().getParentFile();
            return oldParent != null && oldParent.equals(newParent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends a signed request and reads each item's itemKey and switchs value, where 1 means on.
     * Three keys are routed to the sticker core, the background-music flag and the game category
     * core, and other keys are ignored. Errors are only logged, and a missing switchs field stops
     * the loop, so later items are skipped.
     */
    public void requestMobileSwitch(String url) {
        HttpRequestParams params = CommonParamUtil.getCommonParams();
        params.setSigner(new RequestSigner());

        HttpRequestManager.getInstance().request(url,
                params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseMobileSwitchResponse(response);
                    }

                    public void parseMobileSwitchResponse(String response) {
                        YLog.info(this, "requestMobileSwitch onResponse:" + response);
                        if (response == null || response.length() == 0) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            int result = json.getInt("code");
                            if (result == 0) {
                                JSONArray data = json.optJSONArray("data");
                                if (data != null) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jo = (JSONObject) data.get(i);
                                        final String itemKey = jo.optString("itemKey");
                                        boolean isSwitchOpen = jo.getInt("switchs") == 1 ? true : false;

                                        YLog.info(this, "isSwitchOpen = " + isSwitchOpen);

                                        if ("stickerswitcher".equals(itemKey)) {
                                            IMobileLiveStickerCore stickerCore = ICoreManagerBase.getCore(IMobileLiveStickerCore.class);
                                            stickerCore.setStickerSwitch(isSwitchOpen);

                                        } else if ("bgMusicRecommandList".equals(itemKey)) {
                                            mobileLiveSwitch = isSwitchOpen;
                                        } else if ("pcRecordSwitcher".equals(itemKey)) {
                                            GameCategoryCore gameCategoryCore = ICoreManagerBase.getCore(GameCategoryCore.class);
                                            gameCategoryCore.setScreenCapEnabled(isSwitchOpen);
                                        }
                                    }
                                }

                            }
                        } catch (Throwable e) {
                            YLog.error(this, "requestMobileSwitch onResponse error! " + e);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        YLog.error(this, "requestMobileSwitch onErrorResponse! " + error);
                    }
                }
        );
    }

    /**
     * Adds the cached country, province and coordinates when a location is known, signs the
     * request, and sets the rights flag from the response. A body without "rights", a non-zero
     * code or any error leaves the previous value in place.
     */
    public void requestBgMusicValidToOasAnchor(String url) {
        HttpRequestParams params = CommonParamUtil.getCommonParams();
        if (locationCache != null) {
            params.put("cty", locationCache.country);
            params.put("prv", locationCache.province);
            params.put("lng", String.valueOf(locationCache.longitude));
            params.put("lat", String.valueOf(locationCache.latitude));
        }
        params.setSigner(new RequestSigner());

        HttpRequestManager.getInstance().request(url,
                params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseBgMusicValidResponse(response);
                    }

                    public void parseBgMusicValidResponse(String response) {
                        YLog.info(this, "requestBgmusicValidToOasAnchor onResponse:" + response);
                        if (response == null || response.length() == 0) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            int result = json.getInt("code");
                            if (result == 0) {
                                JSONObject data = json.getJSONObject("data");
                                if (data != null && data.has("rights")) {
                                    int rights = data.getInt("rights");
                                    bgMusicValidToOasAnchor = (rights == 1) ? true : false;
                                }
                            }
                        } catch (Throwable e) {
                            YLog.error(this, "requestBgmusicValidToOasAnchor onResponse error! " + e);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        YLog.error(this, "requestBgmusicValidToOasAnchor onErrorResponse! " + error);
                    }
                }
        );
    }


    /**
     * Only a reply whose id matches the latest request and whose location is non-null is kept. It
     * is stored before the rights request is scheduled with a delay of 100, so that request reads
     * this location.
     */
    @CoreEvent(value = ILocationClient.class)
    public void onReceiveLocation(long taskId, final LocationCache location) {
        if (taskId != locationTaskId) {
            return;
        }
        if (location != null) {
            locationCache = location;
            TaskScheduler.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    requestBgMusicValidToOasAnchor(MobileLiveUrls.bgMusicRightsUrl);
                }
            }, 100);
        }
    }
}
