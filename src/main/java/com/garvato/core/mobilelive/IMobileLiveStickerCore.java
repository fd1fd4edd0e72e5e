package com.garvato.core.mobilelive;

import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.yy.mobile.sdkwrapper.video.texture.TextureBridge;

public interface IMobileLiveStickerCore {
    void setStickerEnabled(boolean enable);
    boolean isStickerEnabled();
    void requestStickerList();
    void downloadSticker2(StickerInfo sticker, ResponseListener resultListener, ErrorListener errorListener, DownloadProgressCallback callback);
    void decompressStickerFile(StickerInfo sticker);
    void clearTempStickerFiles();

    // The names the rooms use for the sticker members.
    default void setStickerSwitch(boolean enable) { setStickerEnabled(enable); }
    default boolean isPanelShowing() { return false; }
    default void hidePanelWindow() { }
    default void mobileLiveQuit() { }
    default boolean isBeautyOpen() { return false; }
    default boolean isStickerSupported() { return isStickerEnabled(); }
    default void downloadSticker(StickerInfo sticker, ResponseListener resultListener, ErrorListener errorListener, DownloadProgressCallback callback) {
        downloadSticker2(sticker, resultListener, errorListener, callback);
    }
    default void applySticker(StickerInfo sticker) { }
    default boolean hasStickerEffect() { return false; }
    default void clearStickerEffect() { }
    default void releaseStickerEffect() { }
    default void clearSticker() { }
    default boolean isVideoRecording() { return false; }
    default void stopVideoRecord() { }
}
