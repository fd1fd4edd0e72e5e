package com.garvato.core.mobilelive;

import java.util.List;
import java.util.Map;

public interface MobileLiveMusicCore {
    boolean isMobileLiveEnabled();
    boolean canUseBgMusic();
    void requestRecentLocation(boolean ignoreCache);
    void queryHotMusic(int pageNo);
    void querySearchMusic(String name);
    List<MobileLiveMusicInfo> getAnchorMusicList();
    boolean containsMusicId(String id);
    MobileLiveMusicInfo getMusicInfoById(String id);
    boolean isDuplicateMusicPath(String id, String path);
    void downloadMusic(MusicInfo musicInfo, String configDownloadPath, OnDownloadMusicResult listener);
    void onMusicDownloadSuccess(MusicInfo musicInfo, String configDownloadPath);
    void playMusic(String id, String path, String lrcPath);
    void removeMusicFiles(MobileLiveMusicInfo mobileLiveMusicInfo);
    MobileLiveMusicInfo getNextMusicInfo(String currentMusicId);
    Map<Integer, Integer> getDownloadProgressMap();
    void destroy();
    boolean checkMusicFileExists(String musicInfoId, String musicFilePath);
}
