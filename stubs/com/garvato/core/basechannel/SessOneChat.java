// Stand-in for the host framework's private chat request.
package com.garvato.core.basechannel;

import java.util.HashMap;
import java.util.Map;

/**
 * A private line to one channel member.
 */
public class SessOneChat {
    public long targetUid;
    public String message;
    public byte[] extraData;
    private final Map<Integer, byte[]> extras = new HashMap<>();

    public Map<Integer, byte[]> getExtras() {
        return extras;
    }
}
