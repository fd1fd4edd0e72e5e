// Stand-in for the media SDK's audio file player: keeps the play state and position by the clock; no sound is made.
package com.yy.mobile.sdkwrapper.yylive.media;

import android.os.SystemClock;

public class AudioFilePlayerWrapper {
    private String path;
    private boolean playing;
    private long startedAt;
    private long playedMs;
    private int volume = 100;
    private int tone;
    private long feedBackMode;
    private Object endListener;

    public boolean open(String path) {
        this.path = path;
        playedMs = 0;
        return path != null && new java.io.File(path).exists();
    }

    public void play() {
        if (path != null && !playing) {
            playing = true;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (playing) {
            playedMs += SystemClock.elapsedRealtime() - startedAt;
            playing = false;
        }
    }

    public void resume() {
        play();
    }

    public void stop() {
        playing = false;
        playedMs = 0;
    }

    public long getCurrentPlayTimeMs() {
        return playing ? playedMs + SystemClock.elapsedRealtime() - startedAt : playedMs;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setToneSelValue(int tone) {
        this.tone = tone;
    }

    public void setFeedBackToMicMode(long mode) {
        this.feedBackMode = mode;
    }

    public void setPlayerEndListener(OnPlayEndListener listener) {
        this.endListener = listener;
    }

    public void setPlayerEndListener(PlayerEndListener listener) {
        this.endListener = listener;
    }
}
