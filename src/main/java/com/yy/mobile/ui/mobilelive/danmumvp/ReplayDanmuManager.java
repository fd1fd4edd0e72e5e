package com.yy.mobile.ui.mobilelive.danmumvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvato.core.channel.ChannelMessage;
import com.yy.mobile.ui.basicgunview.IDanmukuView;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the replayed chat lines on the replay's danmu view, one line after another over its tracks, while active
 * (landscape) and a view is set. Lines that come while no view is set are kept and shown when one is set.
 */
public class ReplayDanmuManager {

    private static final int MAX_TEXT = 30;
    private static final int MAX_NICK = 7;
    private static ReplayDanmuManager instance;

    private final List<ChannelMessage> danmuList = new ArrayList<>();
    private IDanmukuView danmuView;
    private boolean active;
    private boolean usesOpenGl;
    private int nextLine;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ReplayDanmuManager getInstance() {
        if (instance == null) {
            instance = new ReplayDanmuManager();
        }
        return instance;
    }

    public void setUsesOpenGl(boolean usesOpenGl) {
        this.usesOpenGl = usesOpenGl;
    }

    public void setDanmuView(IDanmukuView view) {
        danmuView = view;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void appendMessage(final ChannelMessage message, final Context context) {
        if (!active || message == null || message.text == null) {
            return;
        }
        if (danmuView == null || context == null) {
            danmuList.add(message);
            return;
        }
        // Lines come from the replay core's worker; the view takes them on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (active && danmuView != null) {
                    show(message, context);
                }
            }
        });
    }

    /** Shows the lines kept while no view was set. */
    public void flush(Context context) {
        if (danmuView == null || context == null) {
            return;
        }
        List<ChannelMessage> pending = new ArrayList<>(danmuList);
        danmuList.clear();
        for (ChannelMessage message : pending) {
            show(message, context);
        }
    }

    private void show(ChannelMessage message, Context context) {
        String text = message.text.length() > MAX_TEXT ? message.text.substring(0, MAX_TEXT) + "..." : message.text;
        GunNewPower item = new GunNewPower(message.uid, text, false);
        if (message.nickname != null) {
            item.nickname = message.nickname.length() > MAX_NICK ? message.nickname.substring(0, MAX_NICK) : message.nickname;
        }
        item.renderBitmap(context);
        int lines = Math.max(danmuView.getLines(), 1);
        danmuView.addDanmu(item, nextLine % lines);
        nextLine = (nextLine + 1) % lines;
    }

    public void release() {
        danmuList.clear();
        nextLine = 0;
    }

    public void destroy() {
        release();
        danmuView = null;
        active = false;
        usesOpenGl = false;
    }
}
