// Stand-in for the host core's share description of a room.
package com.garvato.core.share;

/**
 * What the server tells about a room to share: its anchor, title and thumbnail.
 */
public class ShareDescInfo {
    public long uid;
    public String title;
    public String thumb;
}
