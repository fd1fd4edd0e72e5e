// Stand-in for the host's song choose core: the sing-along game is the host's, so no session runs in the plug-in.
package com.garvato.core.songchoose;

import com.garvato.core.AbstractBaseCore;

public class SongChooseCore extends AbstractBaseCore implements ISongChooseCore {
    private final SongChooseInfo info = new SongChooseInfo();

    @Override
    public boolean isSongChooseOpen() {
        return false;
    }

    @Override
    public SongChooseInfo getSongChooseInfo() {
        return info;
    }

    @Override
    public boolean isCurrentSinger(long uid) {
        return false;
    }
}
