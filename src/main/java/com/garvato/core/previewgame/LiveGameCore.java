package com.garvato.core.previewgame;

import com.garvato.core.IBaseCore;

import java.util.List;

/**
 * The games an anchor may pick in the preview, and the page the preview shows.
 */
public interface LiveGameCore extends IBaseCore {

    List<String> getValidGameList();

    List<String> loadValidGameList();

    void setCurrentResId(int resId);

    int getCurrentResId();

    List<String> getGameListLegacy();

    default List<String> getGameIds() {
        return getValidGameList();
    }

    default int getDefaultPage() {
        return getCurrentResId();
    }

    default void setPreviewPage(int page) {
        setCurrentResId(page);
    }

    default void setSelectedPage(int page) {
        setCurrentResId(page);
    }
}
