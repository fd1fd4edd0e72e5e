package com.yy.mobile.ui.truelove;

/**
 * The true-love treasure page as the plug-in hands it to the host (LivePluginCore.createTreasureNewMainEntrance).
 */
public interface ITreasureNewMainEntrance {
}
