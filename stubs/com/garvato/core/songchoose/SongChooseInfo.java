// Stand-in for the host core's song choose session data.
package com.garvato.core.songchoose;

/**
 * A song-choose session: its anchor, the user who started it, that user's role and the channel it runs in.
 */
public class SongChooseInfo {
    public long anchorUid;
    public long uid;
    public int roleCode;
    public long channelSid;
}
