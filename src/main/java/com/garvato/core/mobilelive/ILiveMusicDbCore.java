package com.garvato.core.mobilelive;

import com.garvato.core.IBaseCore;

/**
 * The anchor's saved music; answers come as IMobileLiveMusicDbClient callbacks
 * (onQueryMusicInfos, onSaveMusicinfoSuccess, onDeleteMusicInfoSuccess, onQueryMusicInfo).
 */
public interface ILiveMusicDbCore extends IBaseCore {
    void loadMusicInfos();

    void saveMusicInfo(MobileLiveMusicInfo mobileLiveMusicInfo);

    void deleteMusicInfo(String musicId);

    void queryMusicInfoById(String musicId);

    default void refreshMusicList() {
        loadMusicInfos();
    }

    default void addMusic(MobileLiveMusicInfo musicInfo) {
        saveMusicInfo(musicInfo);
    }
}
