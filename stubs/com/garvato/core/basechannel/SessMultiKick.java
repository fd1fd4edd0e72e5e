// Stand-in for the host framework's multi-device kick notice.
package com.garvato.core.basechannel;

import java.util.List;

/**
 * The user's account entered the channel on another device; rejoining with multiKickData takes
 * the seat back.
 */
public class SessMultiKick extends MessageBase {
    public long sid;
    public long adminUid;
    public List<Long> kickedUids;
    public byte[] multiKickData;

    public long getSid() {
        return sid;
    }

    public long getMSid() {
        return sid;
    }
}
