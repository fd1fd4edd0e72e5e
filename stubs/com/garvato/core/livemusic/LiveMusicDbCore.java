// Stand-in for the host's music database: the saved music is kept in memory for the process.
package com.garvato.core.livemusic;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.mobilelive.ILiveMusicDbCore;
import com.garvato.core.mobilelive.MobileLiveMusicInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveMusicDbCore extends AbstractBaseCore implements ILiveMusicDbCore {
    private final Map<String, MobileLiveMusicInfo> musicInfos = new LinkedHashMap<>();

    @Override
    public synchronized void loadMusicInfos() {
        notifyClients(IMobileLiveMusicDbClient.class, "onQueryMusicInfos", new ArrayList<>(musicInfos.values()));
    }

    @Override
    public synchronized void saveMusicInfo(MobileLiveMusicInfo info) {
        musicInfos.put(info.getId(), info);
        notifyClients(IMobileLiveMusicDbClient.class, "onSaveMusicinfoSuccess", info);
    }

    @Override
    public synchronized void deleteMusicInfo(String musicId) {
        musicInfos.remove(musicId);
        notifyClients(IMobileLiveMusicDbClient.class, "onDeleteMusicInfoSuccess", musicId);
    }

    @Override
    public synchronized void queryMusicInfoById(String musicId) {
        notifyClients(IMobileLiveMusicDbClient.class, "onQueryMusicInfo", musicId, musicInfos.get(musicId));
    }
}
