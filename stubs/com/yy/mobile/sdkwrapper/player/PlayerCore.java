// Stand-in for the host SDK's video player: no decoding; it keeps the source, the play state and
// the position by the clock, and reports playing/paused/stopped to its state listener.
package com.yy.mobile.sdkwrapper.player;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;

import java.util.HashMap;
import java.util.Map;

public interface PlayerCore {

    void setDataSource(String url);

    void addHeader(String key, String value);

    void setStateListener(PlayerStateListener listener);

    void setAutoPlay(boolean autoPlay);

    void setAudioFlags(boolean enabled, boolean mixed);

    void setHardwareDecode(boolean hardware);

    void setMute(boolean mute);

    void setBackground(boolean background);

    void prepare();

    void resume();

    void pause();

    void stop();

    void destroy();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long position);

    int getIntProperty(String key);

    void reportEvent(int type, long uid, String key, int value, String extra);

    class Factory {
        public static PlayerCore createActivityPlayer(FragmentActivity activity, PlayerOptions options, GLSurfaceView view) {
            ActivityPlayer player = new ActivityPlayer();
            player.bindActivity(activity);
            return player;
        }

        public static PlayerCore createWithTextureView(FragmentActivity activity, Bundle params, TextureView view) {
            return new BasePlayer();
        }
    }

    class BasePlayer implements PlayerCore {
        private final Map<String, String> headers = new HashMap<>();
        private String url;
        private PlayerStateListener listener;
        private boolean autoPlay;
        private boolean playing;
        private long startedAt;
        private long position;

        @Override
        public void setDataSource(String url) {
            this.url = url;
            position = 0;
        }

        @Override
        public void addHeader(String key, String value) {
            headers.put(key, value);
        }

        @Override
        public void setStateListener(PlayerStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void setAudioFlags(boolean enabled, boolean mixed) {
        }

        @Override
        public void setHardwareDecode(boolean hardware) {
        }

        @Override
        public void setMute(boolean mute) {
        }

        @Override
        public void setBackground(boolean background) {
        }

        @Override
        public void prepare() {
            if (autoPlay) {
                resume();
            }
        }

        @Override
        public void resume() {
            if (url != null && !playing) {
                playing = true;
                startedAt = SystemClock.elapsedRealtime();
                report(1);
            }
        }

        @Override
        public void pause() {
            if (playing) {
                position = getCurrentPosition();
                playing = false;
                report(3);
            }
        }

        @Override
        public void stop() {
            playing = false;
            position = 0;
            report(2);
        }

        @Override
        public void destroy() {
            playing = false;
            listener = null;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public long getDuration() {
            return 0;
        }

        @Override
        public long getCurrentPosition() {
            return playing ? position + SystemClock.elapsedRealtime() - startedAt : position;
        }

        @Override
        public void seekTo(long position) {
            this.position = position;
            startedAt = SystemClock.elapsedRealtime();
        }

        @Override
        public int getIntProperty(String key) {
            return -1;
        }

        @Override
        public void reportEvent(int type, long uid, String key, int value, String extra) {
        }

        private void report(int code) {
            if (listener != null) {
                listener.onState(new PlayerStatus(code, getCurrentPosition(), (int) getDuration()));
            }
        }
    }
}
