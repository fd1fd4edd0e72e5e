// Stand-in for the host framework's channel text message.
package com.garvato.core.basechannel;

import android.util.SparseArray;

/**
 * A public chat line of the channel, as the channel core hands it to its clients.
 */
public class SessOnText extends MessageBase {
    public long topSid;
    public long subSid;
    public long sid;
    public long uid;
    public String nickname;
    public String text;
    public String textType;
    public SparseArray<byte[]> extraInfo = new SparseArray<>();

    @Override
    public String toString() {
        return "SessOnText{topSid=" + topSid + ", subSid=" + subSid + ", uid=" + uid + ", text='" + text + "'}";
    }
}
