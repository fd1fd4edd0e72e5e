/*
 * Contract for players driven by AudioPlayerManager: set the file player and source, then play,
 * pause, resume, stop, and expose neighbouring items.
 */
package com.garvato.core.player;

import com.yy.mobile.sdkwrapper.yylive.media.AudioFilePlayerWrapper;

public interface Player {

    void setSource(String musicPath, String sourcePath);

    void play();

    void pause();

    void resume();

    void stop();

    void setListener(PlayerListener listener);

    PlayItem getPreviousItem();

    PlayItem getCurrentItem();

    PlayItem getNextItem();

    void setFilePlayer(AudioFilePlayerWrapper filePlayer);

    void release();
}
