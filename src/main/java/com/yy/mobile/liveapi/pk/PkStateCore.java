package com.yy.mobile.liveapi.pk;

import com.garvato.core.IBaseCore;
import com.garvato.core.mobilelive.StickerInfo;

/**
 * The PK state of the room and its stickers.
 */
public interface PkStateCore extends IBaseCore {

    void setPkInProgress(boolean pkInProgress);

    boolean isPkInProgress();

    void startPk(int pkContinueTime, long myUid, long otherUid, int anchorPkUid);

    void endPk(int howWin, long oppositeUid, long oppositeScore, int extInfo);

    void sendStickerById(int id);

    void onStickerSelected(StickerInfo stickerInfo);

    void cancelPk();

    StickerInfo getDefaultSticker();

    void clearStickers();

    boolean isPkReady();

    void setPkReady(boolean pkReady);

    boolean isChatInputShowing();
}

