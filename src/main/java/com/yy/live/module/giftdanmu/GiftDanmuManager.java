package com.yy.live.module.giftdanmu;

import com.yy.mobile.ui.utils.UiUtils;

/**
 * The room's danmu of gifts, flowers and noble messages: one for the process, shown on the danmu
 * view the current room hands it.
 */
public class GiftDanmuManager extends DanmuDisplayManager {

    private static final GiftDanmuManager INSTANCE = new GiftDanmuManager();

    private boolean usesOpenGl;

    public static GiftDanmuManager getInstance() {
        return INSTANCE;
    }

    /** Whether the room's danmu view draws with OpenGL. */
    public void setUsesOpenGl(boolean usesOpenGl) {
        this.usesOpenGl = usesOpenGl;
    }

    /** 1 in the app's simple mode (plain text danmu), else 0. */
    public int getDisplayMode() {
        return UiUtils.isSimpleMode() ? 1 : 0;
    }
}
