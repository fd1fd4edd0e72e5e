// Stand-in for the host SDK's ILiveAnchorStateCore.
package com.garvato.core.playtogether.anchor;

public interface ILiveAnchorStateCore {
    default boolean hasUnfinishedOrder() { return false; }
}
