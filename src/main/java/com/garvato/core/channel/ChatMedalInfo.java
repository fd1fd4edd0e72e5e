package com.garvato.core.channel;

import java.util.Map;

/**
 * A common medal shown before a chat line's nickname; imgKey names its image.
 */
public class ChatMedalInfo {
    public String imgKey;

    public ChatMedalInfo(String imgKey) {
        this.imgKey = imgKey;
    }

    /** From a medal of a chat line's XML (its "imgKey" attribute). */
    public ChatMedalInfo(Map<String, String> info) {
        this(info.get("imgKey"));
    }
}
