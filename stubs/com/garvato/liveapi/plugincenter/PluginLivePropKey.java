// Stand-in for the host live API library's plug-in property keys.
package com.garvato.liveapi.plugincenter;

/**
 * Properties a plug-in may set on the live room.
 */
public enum PluginLivePropKey {
    InteractiveExpandSwitchSet,
    MediaVideoViewPostionSet,
    RevenueMarqueWidth,
    SlideFunctionItemVisibleSet,
    SmallChatListLayoutHeightMatch;

    public String getKey() {
        return name();
    }
}
