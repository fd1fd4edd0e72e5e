/*
 * Keeps an in-memory map from string keys to on/off flags that callers set, read once, list and
 * clear. A key is used up when it is read: consumeSwitch returns its flag and removes it. When
 * that flag is on, it also sends an event to the plugin center API, but only if one is registered.
 */
package com.yy.mobile.api;

import android.support.v4.util.ArrayMap;

import com.yy.mobile.liveapi.competition.CompetitionActApi;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.liveapi.plugincenter.PluginCenterApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SwitchStateStore extends CompetitionActApi {

    private ArrayMap<String, Boolean> switchStates = new ArrayMap<>();

    @Override
    public void setSwitch(final String outsideDataFrom, final boolean on) {
        switchStates.put(outsideDataFrom, on);
    }

    @Override
    public boolean consumeSwitch(final String key) {
        boolean res = false;
        // An unknown key returns false with no event. A key stored as false is still removed, also
        // with no event.
        if (switchStates.containsKey(key)) {
            res = switchStates.get(key);
            if (res) {
                // The API is checked for null first; if none is registered, the event is skipped
                // but the key is still removed.
                if (CoreApiManager.getInstance().getApi(PluginCenterApi.class) != null) {
                    CoreApiManager.getInstance().getApi(PluginCenterApi.class).notifyEvent(101L);
                }
            }
            switchStates.remove(key);
        }
        return res;
    }

    @Override
    public List<String> getSwitchKeys() {
        // Copies the keys into a new list, so callers can change it without touching the map.
        List<String> result = new ArrayList<String>();
        Set<String> strings = switchStates.keySet();
        for (String str : strings) {
            result.add(str);
        }
        return result;
    }

    @Override
    public boolean hasActiveSwitch() {
        for (boolean on : switchStates.values()) {
            if (on) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearSwitches() {
        switchStates.clear();
    }
}
