// Stand-in for the host SDK's video player: no decoding; it keeps the source, the play state and
// the position by the clock, and reports playing, the time reached, paused and stopped to its state listener.
package com.yy.mobile.sdkwrapper.player;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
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

    /**
     * Plays by the clock: with autoPlay a new source starts on its own once it is opened, after its frame size is
     * reported (code 9: width 1280, height 720); while playing the position
     * is reported as it reaches each whole second, also after a pause or a seek (code 3: position, and the same as
     * buffered). As its callers use it, resume() pauses and pause() plays on, getDuration() is the position reached
     * and getCurrentPosition() the length (unknown here: 0). Reports reach the listener on the main thread, after the
     * call that causes them.
     */
    class BasePlayer implements PlayerCore {
        private static final long TICK_MS = 1000;
        private final Map<String, String> headers = new HashMap<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    report(3, getDuration(), (int) getDuration());
                    handler.postDelayed(this, TICK_MS - getDuration() % TICK_MS);
                }
            }
        };
        private String url;
        private PlayerStateListener listener;
        private boolean autoPlay;
        private boolean playing;
        private long startedAt;
        private long position;

        /** With autoPlay the player opens the source and plays once it answers, else it reports an error (7). */
        @Override
        public void setDataSource(final String url) {
            this.url = url;
            playing = false;
            position = 0;
            handler.removeCallbacks(tick);
            if (autoPlay && url != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean opened = open(url);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (url.equals(BasePlayer.this.url) && listener != null) {
                                    if (opened) {
                                        report(9, 1280, 720);
                                        play();
                                    } else {
                                        report(7, 0, 0);
                                    }
                                }
                            }
                        });
                    }
                }, "player").start();
            }
        }

        /** Whether the source can be read: its server answers it, or it is a file here. */
        private static boolean open(String source) {
            try {
                URLConnection connection = new URL(source).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.getInputStream().close();
                return true;
            } catch (IOException e) {
                return new File(source).isFile();
            }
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
        }

        /** Pauses. */
        @Override
        public void resume() {
            if (playing) {
                position = getDuration();
                playing = false;
                handler.removeCallbacks(tick);
                report(4, position, 0);
            }
        }

        /** Plays on from where it stands. */
        @Override
        public void pause() {
            play();
        }

        @Override
        public void stop() {
            playing = false;
            position = 0;
            handler.removeCallbacks(tick);
            report(2, 0, 0);
        }

        @Override
        public void destroy() {
            playing = false;
            handler.removeCallbacks(tick);
            listener = null;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        /** The position reached, in milliseconds. */
        @Override
        public long getDuration() {
            return playing ? position + SystemClock.elapsedRealtime() - startedAt : position;
        }

        /** The length: nothing is decoded, so it is unknown. */
        @Override
        public long getCurrentPosition() {
            return 0;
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

        private void play() {
            if (url != null && !playing) {
                playing = true;
                startedAt = SystemClock.elapsedRealtime();
                report(1, position, 0);
                handler.postDelayed(tick, TICK_MS - position % TICK_MS);
            }
        }

        private void report(final int code, final long at, final int extra) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onState(new PlayerStatus(code, at, extra));
                    }
                }
            });
        }
    }
}
