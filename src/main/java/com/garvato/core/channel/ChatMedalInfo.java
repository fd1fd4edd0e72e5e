package com.garvato.core.channel;

/**
 * A common medal shown before a chat line's nickname; imgKey names its image.
 */
public class ChatMedalInfo {
    public String imgKey;

    public ChatMedalInfo(String imgKey) {
        this.imgKey = imgKey;
    }
}
