// Stand-in for the host SDK's LiveGuestPlayTogetherStateCore.
package com.garvato.core.playtogether.guest;

public interface LiveGuestPlayTogetherStateCore {
    default boolean hasUnfinishedOrder() { return false; }
    default void cancelOrder() { }
    default void setServiceStopped(boolean stopped) { }
}
