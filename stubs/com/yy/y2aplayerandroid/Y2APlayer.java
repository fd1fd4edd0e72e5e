// Stand-in for the Y2A animation player: a plain View with the player's calls and callbacks. It renders no animation,
// so a loaded file plays through at once: onPlayed, then onStopped.
package com.yy.y2aplayerandroid;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;

public class Y2APlayer extends View {

    /** The player's callbacks; a listener overrides those it needs. Error codes are 0 for success, -1 for failure. */
    public interface PlayerListener {
        default void onLoaded(int errorCode) {
        }

        default void onPlayed(int errorCode) {
        }

        default void onPaused() {
        }

        default void onStopped() {
        }

        default void onInterrupted() {
        }

        default void onReleased() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private String loadedFile;

    public Y2APlayer(Context context) {
        super(context);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Keeps the animation clear of the bottom bottomMargin pixels of the view. */
    public void setBottomMargin(int bottomMargin) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomMargin);
    }

    public void load(String path) {
        loadedFile = path != null && new File(path).isFile() ? path : null;
        final int errorCode = loadedFile != null ? 0 : -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded(errorCode);
                }
            }
        });
    }

    /** Plays the loaded file from start to end (fractions of it), repeatCount times. */
    public void play(float start, float end, int repeatCount) {
        final boolean playable = loadedFile != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayed(playable ? 0 : -1);
                    if (playable) {
                        listener.onStopped();
                    }
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void reset() {
        stop();
        loadedFile = null;
    }

    public void release() {
        reset();
        if (listener != null) {
            listener.onReleased();
        }
    }

    /** The size the animation takes: this view's own size, as nothing is drawn in it. */
    public Point getY2ASizer() {
        return new Point(getWidth(), getHeight());
    }
}
