// Stand-in for the host core's song choose interface (the host's sing-along game).
package com.garvato.core.songchoose;

import com.garvato.core.IBaseCore;

/**
 * The song-choose session of the channel: whether one runs, who hosts it and who sings.
 */
public interface ISongChooseCore extends IBaseCore {

    boolean isSongChooseOpen();

    SongChooseInfo getSongChooseInfo();

    boolean isCurrentSinger(long uid);
}
