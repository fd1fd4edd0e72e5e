/*
 * Supplies the whitelist of preview game names from MobileLiveConfig and keeps a current page
 * index in memory. getValidGameList is loadValidGameList with an info log added.
 */
package com.garvato.core.previewgame;

import com.yy.mobile.util.log.YLog;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;

import java.util.List;

public class PreviewGameCoreImpl extends AbstractBaseCore implements LiveGameCore {
    public static final String LOG_TAG = "MobileLivePreview_GameCoreImpl";

    /**
     * Kept only in memory and is 0 until setCurrentPage is called.
     */
    private int currentPage;

    /**
     * 游戏名白名单
     */
    @Override
    public List<String> getValidGameList() {
        List<String> resultGameList = loadValidGameList();
        YLog.info(LOG_TAG, "getValidGameList : " + resultGameList);
        return resultGameList;
    }

    @Override
    public List<String> loadValidGameList() {
        MobileLiveConfig mobileLiveConfig = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class);
        // Each load also passes the fetched config to updateConfig, and enableGameInfo is then
        // read from that same object.
        ICoreManagerBase.getCore(IConfigCore.class).updateConfig(mobileLiveConfig);
        return mobileLiveConfig.getData().enableGameInfo;
    }

    @Override
    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Deprecated
    @Override
    public List<String> getGameListLegacy() {
        // Always throws, so a caller of this method gets no list.
        throw new IllegalStateException("v6.7版本不使用该方法");
    }
}
