package com.yy.mobile.ui.basicgunview;

import android.view.ViewGroup;

import com.yy.mobile.ui.basicgunview.danmucanvas.Bean.BitmapGunPowder;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;

import java.util.List;

/**
 * The danmu view of a room: its lines take the items its listeners hand it while it runs.
 */
public interface IDanmukuView {
    void start();

    void stop();

    boolean isRunning();

    void onResume();

    void onPause();

    /** Stops and drops every item on screen. */
    void cancelTasks();

    void setLines(int lines);

    int getLines();

    void setLineSpace(int lineSpace);

    void setSpeed(int speed);

    /** How long an item takes to cross the view, in ms. */
    void setDrawTime(long drawTime);

    void setScreenWidth(float screenWidth);

    void setTrackMode(int line, int mode);

    /** The mode of each line. */
    List<Integer> getLevelMap();

    void setDisplayMode(int mode);

    void setOnClickListener(IDanmuClickListener listener);

    void setVisibility(int visibility);

    void addOpenStatusListener(IDanmuOpenStatus listener);

    void attachToParent(ViewGroup parent, ViewGroup.LayoutParams params);

    void detachFromParent(ViewGroup parent);

    void addDanmu(GunNewPower item, int line);

    void addGunPowder(BitmapGunPowder powder, int line);
}
