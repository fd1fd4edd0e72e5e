// Stand-in for the host live API's screen-capture game category core interface.
package com.yy.mobile.liveapi.game;

import com.garvato.core.IBaseCore;
import java.util.ArrayList;

public interface GameCategoryCore extends IBaseCore {

    void stopConnect();

    void setConnected(boolean connected);

    boolean isConnected();

    void resetState();

    void requestGameList();

    void requestScreenCapStart(String guid, String otp);

    void requestScreenCapStartForGame(String guid, String otp, int gameid);

    void requestStopConnect();

    void setLiveStarted(boolean liveStarted);

    boolean isLiveStarted();

    void setScreenCapEnabled(boolean screenCapEnabled);

    boolean isScreenCapEnabled();

    boolean isCurrentHostAllowed();

    ArrayList<GameInfo> getGameList();

    GameInfo getSelectedGame();

    void setSelectedGame(GameInfo selectedGame);

    boolean isPhoneCameraClosed();

    void setPhoneCameraClosed(boolean phoneCameraClosed);
}
