package com.garvato.core.mobilelive;

import java.util.List;
import java.util.Map;

public interface MobileLiveMusicCore {
    boolean isAudioPlayerPlaying();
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

    // The names the rooms use; isBgMusicEnabled is the anchor check of the music panel.
    default void release() { destroy(); }
    default MobileLiveMusicInfo getMusicInfo(String id) { return getMusicInfoById(id); }
    default boolean hasMusic(String id) { return containsMusicId(id); }
    default boolean isLocalMusicExists(String musicId, String musicPath) { return checkMusicFileExists(musicId, musicPath); }
    default MobileLiveMusicInfo getNextMusic(String currentMusicId) { return getNextMusicInfo(currentMusicId); }
    default boolean canPlayMusic(String musicId, String musicPath) { return checkMusicFileExists(musicId, musicPath); }
    default void deleteMusic(MobileLiveMusicInfo musicInfo) { removeMusicFiles(musicInfo); }
    default void requestHotMusicList(int pageNo) { queryHotMusic(pageNo); }
    default boolean isBgMusicEnabled() { return canUseBgMusic(); }
    default void setMusicEnabled(boolean enabled) { }
}
