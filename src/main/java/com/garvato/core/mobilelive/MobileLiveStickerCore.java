package com.garvato.core.mobilelive;

import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.HttpProgressListener;
import com.yy.mobile.http.ResponseListener;
import java.util.List;

public interface MobileLiveStickerCore {
    void setStickerReady(boolean isReady);
    boolean isStickerReady();
    void requestStickerList();
    void downloadSticker(StickerInfo info, ResponseListener listener, ErrorListener errorListener, HttpProgressListener progressListener);
    void decompressStickerFile(StickerInfo info);
    void clearTempStickerFiles();
    List<StickerInfo> getStickersByType(int type);
    List<StickerInfo> getStickersByTypes(int type1, int type2);
    void decompressAndUseFaceStickerFile(StickerInfo info);
    void parseFaceStickerFile(StickerInfo info);
    void setFaceStickerIndex(int index);
    int getFaceStickerIndex();
    boolean isFaceStickerEnabled();
    void setFaceStickerEnabled(boolean enabled);
    void setFaceStickerPaused(boolean paused);
    boolean isFaceStickerPaused();
    void resetFaceSticker();
    void selectFaceSticker(StickerInfo info);
    void clearSelectedSticker();
    List<StickerInfo> getAllStickers();
    void registerSticker(StickerInfo sticker);
    boolean unregisterSticker(StickerInfo sticker);
    StickerInfo getRegisteredSticker(int key);
    void clearRegisteredStickers();
}
