/*
 * Declares a core service contract for AR sticker gifts: querying a gift's lock status, reacting
 * to sticker reset and clear, and binding a camera view to a shown gift item.
 */
package com.garvato.core.gift;

import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.garvato.core.IBaseCore;

public interface GiftStickerListener extends IBaseCore {

    /**
     * AR贴纸选中或使用
     *
     * @param anchorId      选中贴纸的gid
     * @param giftType 操作类型
     */
    void queryArGiftLockStatus(long anchorId, int giftType);

    /**
     * AR贴纸重置
     */
    void onStickerReset();

    /**
     * AR贴纸清空
     */
    void onStickerCleared();


    void bindStickerView(CameraSurfaceViewCompat cameraSurfaceViewCompat, ArGiftShowItem item);

}
