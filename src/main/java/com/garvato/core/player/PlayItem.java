package com.garvato.core.player;

/**
 * Entry a Player navigates; its getters return null when none exists.
 */
public interface PlayItem {

    String getPath();

    void setPath(String path);

    int getDuration();

    void setDuration(int duration);

}
