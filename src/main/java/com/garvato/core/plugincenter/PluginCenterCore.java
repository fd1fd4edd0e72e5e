package com.garvato.core.plugincenter;

import android.support.annotation.Nullable;
import com.garvato.core.IBaseCore;
import com.garvato.liveapi.plugincenter.ClickablePluginInfo;
import com.garvato.liveapi.plugincenter.PluginItem;
import java.util.HashMap;
import java.util.List;

public interface PluginCenterCore extends IBaseCore {

    HashMap<Long, PluginInfo.AuthorityInfo> getOwUserMap();

    List<Long> getOwUserIds();

    PluginInfo getPluginInfo();

    void clearPluginInfo();

    void requestPlugins(long uid, long topCid, long subCid);

    void requestSyncPluginState(long uid, long topCid, long subCid);

    void requestOwUsers(long uid, long topCid, long subCid);

    void setOwUsers(long uid, long topCid, long subCid, List<Long> opUids);

    boolean isPluginNew(String pluginId);

    void markPluginClicked(String pluginId);

    boolean hasPendingPlugin();

    void setCurrentActivatedPlugin(@Nullable PluginItem plugin);

    PluginItem getCurrentActivatedPlugin();

    void addPinnedPlugin(ClickablePluginInfo plugin);

    void removePinnedPlugin(ClickablePluginInfo plugin);

    void clearOwUsers();
}
