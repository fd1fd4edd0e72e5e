package com.garvato.core.previewgame;

import com.garvato.core.IBaseCore;

import java.util.List;

/**
 * The games an anchor may pick in the preview, and the page the preview shows.
 */
public interface LiveGameCore extends IBaseCore {

    List<String> getValidGameList();

    List<String> loadValidGameList();

    void setCurrentPage(int page);

    int getCurrentPage();

    List<String> getGameListLegacy();

    default List<String> getGameIds() {
        return getValidGameList();
    }

    default int getDefaultPage() {
        return getCurrentPage();
    }

    default void setPreviewPage(int page) {
        setCurrentPage(page);
    }

    default void setSelectedPage(int page) {
        setCurrentPage(page);
    }
}
