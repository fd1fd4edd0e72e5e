// Stand-in for the host's channel layout core: the layout level the host gives the room (the setting
// garvato.channel.layoutLevel, 0 by default: the basic layout).
package com.garvato.core;

public class ChannelLayoutCore {

    /** 0 the basic layout; 1 and above give the public chat the room beside the video, 2 and above size it by it. */
    public int getLayoutLevel() {
        return Integer.getInteger("garvato.channel.layoutLevel", 0);
    }
}
