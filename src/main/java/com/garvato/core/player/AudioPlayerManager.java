/*
 * Singleton that plays one music file at a time through a lazily created AudioFilePlayerWrapper,
 * while a Player picked by player type follows along using the lyric path. The constructor
 * registers an LrcParser under PLAYER_TYPE_DEFAULT, and no other type is registered here. Playback
 * starts only when MobileLiveMusicCore allows the id and path. The manager then stops any current
 * track, opens the file and starts both the audio and the Player. When a track ends or fails to
 * open, playNext asks MobileLiveMusicCore for the track after currentMusicId, so tracks chain
 * until none is left. The shared state lives in currentMusicId and playState, and changes are
 * announced to IMobileliveMusicClient listeners.
 */
package com.garvato.core.player;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.sdkwrapper.yylive.media.AudioFilePlayerWrapper;
import com.yy.mobile.sdkwrapper.yylive.media.PlayerEndListener;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lrc.LrcParser;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.mobilelive.MobileLiveMusicInfo;
import com.garvato.core.mobilelive.MobileLiveMusicCore;

import java.util.HashMap;
import java.util.Map;

public class AudioPlayerManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * release sets it back to null.
     */
    private static volatile AudioPlayerManager instance;

    public static final int NO_PLAYER_TYPE = -1;

    /**
     * Keys into players; the constructor fills only this key, so getPlayer returns null for the
     * other types.
     */
    public static final int PLAYER_TYPE_DEFAULT = 0;

    public static final int PLAYER_TYPE_ALT_1 = 1;

    public static final int PLAYER_TYPE_ALT_2 = 2;

    public static final int PLAYER_TYPE_ALT_3 = 3;

    /**
     * Values of playState; only pause sets STATE_PAUSED, and only resume and a successful open set
     * STATE_PLAYING.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_PLAYING = 1;

    public static final int STATE_PAUSED = 2;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Id of the track in progress, null when nothing plays; playNext uses it to find the following
     * track, and stopMusicOnPlayer reports it in onMusicStop before clearing it.
     */
    private String currentMusicId;

    /**
     * Created on the first play and handed to the Player through setFilePlayer; release drops it
     * 200 ms later.
     */
    private AudioFilePlayerWrapper audioPlayer;

    private int playState = STATE_IDLE;

    private Map<Integer, Player> players = new HashMap<Integer, Player>();
    private Handler mainHandler;

    private AudioPlayerManager() {
        players.put(PLAYER_TYPE_DEFAULT, new LrcParser());
        // Bound to the main looper, so the end-of-track callback runs playNext on the main thread.
        mainHandler = new UiHandler(Looper.getMainLooper());
    }

    private Player getPlayer(int playerType) {
        return players.get(playerType);
    }

    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager();
                }
            }
        }
        return instance;
    }

    public void playMusic(String musicId, final String musicPath, final String lyricPath) {
        playMusicOnPlayer(PLAYER_TYPE_DEFAULT, musicId, musicPath, lyricPath);
    }

    private void initAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioFilePlayerWrapper();
            YLog.info(this, "AudioFilePlayer = " + audioPlayer);
            // The end notice is posted through mainHandler instead of calling playNext directly,
            // so the chain to the next track runs on the main looper.
            audioPlayer.setPlayerEndListener(new PlayerEndListener() {
                @Override
                public void onPlayerEnd() {
                    YLog.info(this, "AudioFilePlayer PlayerEndNotify");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playNext();
                        }
                    });
                }
            });
        }
    }

    /**
     * Stops the wrapper, then asks the core for the track after currentMusicId; for example, after
     * A ends in a list A, B it plays B, and after B it finds none and clears currentMusicId.
     */
    private void playNext() {
        YLog.info(this, "playNext");
        audioPlayer.stop();
        playState = STATE_IDLE;
        MobileLiveMusicInfo nextMusic = ICoreManagerBase.getCore(MobileLiveMusicCore.class).getNextMusic(currentMusicId);
        if (nextMusic != null) {
            YLog.info(this, nextMusic.toString());
            playMusic(nextMusic.musicId, nextMusic.musicFilePath, nextMusic.lyricFilePath);
        } else {
            currentMusicId = null;
        }
    }

    public void playMusicOnPlayer(int playerType, final String musicId, final String musicPath,
                                  final String lyricPath) {
        if (ICoreManagerBase.getCore(MobileLiveMusicCore.class).canPlayMusic(musicId, musicPath)) {
            initAudioPlayer();
            // The playerType must have a registered Player, because setFilePlayer is called on the
            // result without a null check.
            Player player = getPlayer(playerType);
            // The file player is set before setSource, so the Player already holds the wrapper
            // when it resets for the new source.
            player.setFilePlayer(audioPlayer);
            player.setSource(musicPath, lyricPath);
            // The old track is stopped before its id is overwritten, so onMusicStop carries the
            // old id.
            if (currentMusicId != null) {
                stopMusic();
            }
            currentMusicId = musicId;
            //音频文件格式或系统硬件可能不支持，打开失败时通知UI
            if (audioPlayer.open(musicPath)) {
                playState = STATE_PLAYING;
                audioPlayer.setFeedBackToMicMode(2L);
                audioPlayer.play();
                player.play();
            } else {
                // On a failed open it reports onMusicPlayError with the failed id, then playNext
                // starts from that id; if B then fails too, it keeps moving down the list until a
                // track opens or none is left.
                playState = STATE_IDLE;
                audioPlayer.stop();
                ICoreManagerBase.notifyClients(IMobileliveMusicClient.class, "onMusicPlayError",
                        new Object[]{musicId});
                playNext();
            }

            // Sent on both paths, after any chained playNext has already run.
            ICoreManagerBase.notifyClients(IMobileliveMusicClient.class, "onMusicStateChange");
        }
    }

    public void setListener(PlayerListener listener) {
        setPlayerListener(PLAYER_TYPE_DEFAULT, listener);
    }

    public void setPlayerListener(int playerType, PlayerListener listener) {
        getPlayer(playerType).setListener(listener);
    }

    public void stopMusic() {
        stopMusicOnPlayer(PLAYER_TYPE_DEFAULT);
    }

    /**
     * Requires audioPlayer to exist, meaning some earlier play call, because it is stopped without
     * a null check.
     */
    public void stopMusicOnPlayer(int playerType) {
        audioPlayer.stop();
        playState = STATE_IDLE;
        Player player = getPlayer(playerType);
        if (player != null) player.stop();
        ICoreManagerBase.notifyClients(IMobileliveMusicClient.class, "onMusicStop", new Object[]{currentMusicId});
        currentMusicId = null;
    }

    public PlayItem getNextItem() {
        return getNextItemOf(PLAYER_TYPE_DEFAULT);
    }

    public PlayItem getNextItemOf(int playerType) {
        Player player = getPlayer(playerType);
        return player != null ? player.getNextItem() : null;
    }

    public PlayItem getPreviousItem() {
        return getPreviousItemOf(PLAYER_TYPE_DEFAULT);
    }

    public PlayItem getPreviousItemOf(int playerType) {
        Player player = getPlayer(playerType);
        return player != null ? player.getPreviousItem() : null;
    }

    /**
     * Gives the same result as getNextItem, since both delegate to getNextItemOf with the default
     * type.
     */
    public PlayItem peekNextItem() {
        return getNextItemOf(PLAYER_TYPE_DEFAULT);
    }

    public PlayItem getCurrentItemOf(int playerType) {
        Player player = getPlayer(playerType);
        return player != null ? player.getCurrentItem() : null;
    }

    public AudioFilePlayerWrapper getAudioPlayer() {
        return audioPlayer;
    }

    public String getCurrentMusicId() {
        return currentMusicId;
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }

    public void release() {
        release(PLAYER_TYPE_DEFAULT);
    }


    /**
     * Releases the Player, stops any current track, and schedules the wrapper to be dropped. It
     * then clears pending main-thread callbacks and resets the singleton.
     */
    public void release(int playerType) {
        Player player = getPlayer(playerType);
        if (player != null) player.release();
        if (currentMusicId != null) {
            stopMusicOnPlayer(playerType);
            currentMusicId = null;
        }
        if (audioPlayer != null) {
            // The wrapper is nulled 200 ms later on the TaskScheduler rather than at once.
            TaskScheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioPlayer != null) {
                        audioPlayer = null;
                    }
                }
            }, 200);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        // After this, getInstance builds a fresh manager with a new LrcParser and handler.
        instance = null;
    }

    /**
     * Acts on the default Player only, and sets STATE_PAUSED and notifies even when audioPlayer is
     * null.
     */
    public void pause() {
        Player player = getPlayer(PLAYER_TYPE_DEFAULT);
        if (player != null) {
            player.pause();
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        playState = STATE_PAUSED;
        ICoreManagerBase.notifyClients(IMobileliveMusicClient.class, "onMusicStateChange");
    }

    public void resume() {
        Player player = getPlayer(PLAYER_TYPE_DEFAULT);
        if (player != null) {
            player.resume();
        }
        if (audioPlayer != null) {
            // Restarts the wrapper with play(), the same call used to begin a track.
            audioPlayer.play();
        }
        playState = STATE_PLAYING;
        ICoreManagerBase.notifyClients(IMobileliveMusicClient.class, "onMusicStateChange");
    }
}
