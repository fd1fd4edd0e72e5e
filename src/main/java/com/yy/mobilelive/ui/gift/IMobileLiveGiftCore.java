package com.yy.mobilelive.ui.gift;

import com.yy.mobilelive.ui.danmu.gift.GiftDanMuInfo;
import com.garvato.core.IBaseCore;

import java.util.LinkedList;

/**
 * 专门接收gift消息的core接口
 *
 */
public interface IMobileLiveGiftCore extends IBaseCore {

    /**
     * 获取弹幕列表
     */
    LinkedList<GiftDanMuInfo> getGiftItems();

    /**
     * 设置接收弹幕
     */
    void setReceiveGifts(boolean isReceiveGifts);

    /**
     * 清除弹幕
     */
    void clearGiftItems();

}
