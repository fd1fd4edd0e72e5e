/*
 * Base Player that steps through timed items with delayed handler messages while polling the audio
 * file player's position. After setSource resets it, play zeroes position and scheduleTimers posts
 * an advance message due at getNextDelay minus position, plus a 200 ms position poll. Each advance
 * calls the hooks advance, hasNext and getNextDelay to chain the next message. pause drops all
 * messages, and resume reschedules from the last polled position. The hooks here return null,
 * false and 0, so on its own it schedules nothing.
 */
package com.garvato.core.player;

import android.os.Message;

import com.yy.mobile.sdkwrapper.yylive.media.AudioFilePlayerWrapper;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.UiHandler;

import java.lang.ref.WeakReference;

public class BasePlayer2 implements Player {

    protected PlayerListener listener;
    /**
     * Holds the second setSource argument; null or empty means there is nothing to time, and play
     * and resume then skip scheduling.
     */
    protected String sourcePath;

    private UiHandler handler;
    private AudioFilePlayerWrapper filePlayer;
    /**
     * Last polled play time in milliseconds; -1 after reset and 0 when play starts.
     */
    private int position;
    private static final int MSG_UPDATE_POSITION = 0x1;
    private static final int MSG_ADVANCE = 0x2;
    private static final int POSITION_INTERVAL_MS = 200;

    @Override
    public void setSource(String musicPath, String sourcePath) {
        this.sourcePath = sourcePath;
        if (StringUtil.isNullOrEmpty(sourcePath)) {
            if (listener != null)
                listener.onSourceInvalid();
        } else
            reset();
    }

    @Override
    public void play() {
        if (!StringUtil.isNullOrEmpty(sourcePath)) {
            position = 0;
            scheduleTimers();
        }
        // onPlayStarted fires even when the source is empty and no timers were set.
        if (listener != null) listener.onPlayStarted();
    }

    @Override
    public void pause() {
        cancelTimers();
    }

    @Override
    public void resume() {
        if (!StringUtil.isNullOrEmpty(sourcePath)) {
            // Reschedules from the last polled position, which can lag the real play time by up to
            // one 200 ms poll.
            scheduleTimers();
        }
    }

    // 按当前播放进度安排切换到下一项，并定时同步播放进度
    private void scheduleTimers() {
        if (handler == null)
            handler = new PlayHandler(this);
        // Clearing first keeps a reschedule from leaving duplicate advance or poll messages.
        handler.removeCallbacksAndMessages(null);
        if (hasNext()) {
            int i = getNextDelay();
            // For example, with a next delay of 3500 and position 1000, the advance fires 2500 ms
            // later.
            handler.sendEmptyMessageDelayed(MSG_ADVANCE, i - position);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION, POSITION_INTERVAL_MS);
        }
    }

    @Override
    public void stop() {
        cancelTimers();
        if (listener != null)
            listener.onPlayStopped();
    }

    private void cancelTimers() {
        if (handler == null)
            handler = new PlayHandler(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public PlayItem getPreviousItem() {
        return null;
    }

    @Override
    public PlayItem getCurrentItem() {
        return null;
    }

    @Override
    public PlayItem getNextItem() {
        return null;
    }

    protected void advance() {
    }

    protected int getNextDelay() {
        return 0;
    }

    protected boolean hasNext() {
        return false;
    }

    protected void reset() {
        if (handler == null)
            handler = new PlayHandler(this);
        position = -1;
    }

    @Override
    public void setFilePlayer(AudioFilePlayerWrapper filePlayer) {
        this.filePlayer = filePlayer;
    }

    @Override
    public void release() {
        if (filePlayer != null)
            filePlayer = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (listener != null)
            listener = null;
    }

    private static class PlayHandler extends UiHandler {

        /**
         * A weak reference, so pending messages do not keep a released player alive; messages for
         * a collected owner are ignored.
         */
        private WeakReference<BasePlayer2> owner;

        public PlayHandler(BasePlayer2 owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner != null) {
                BasePlayer2 player = owner.get();
                if (player != null)
                    switch (msg.what) {
                        case MSG_UPDATE_POSITION:
                            player.position = (int) player.filePlayer.getCurrentPlayTimeMs();
                            // The poll re-posts itself every 200 ms until
                            // removeCallbacksAndMessages clears it.
                            sendEmptyMessageDelayed(MSG_UPDATE_POSITION, POSITION_INTERVAL_MS);
                            break;
                        case MSG_ADVANCE:
                            player.advance();
                            // The next advance is chained only while another item remains, so the
                            // last advance ends the chain.
                            if (player.hasNext())
                                sendEmptyMessageDelayed(MSG_ADVANCE, player.getNextDelay() - player.position);
                            break;
                    }
            }
        }
    }

}
