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
    void setEffectListener(CameraSurfaceViewCompat xRtcSurfaceView, TextureBridge listener);
}
