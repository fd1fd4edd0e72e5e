// Stand-in for the host SDK's camera preview with effects: keeps the filter, beauty, sticker and
// gift effect settings; nothing is captured or drawn.
package com.yy.mobile.sdkwrapper.video.camera;

import com.yy.mobile.sdkwrapper.video.texture.TextureBridge;

public class CameraSurfaceViewCompat {
    private String giftEffect;
    private FilterType filterType;
    private float thinFaceParam;
    private float beautyParam;
    private String lookupTable;
    private float stickerEffectParam;
    private String stickerEffect;
    private CameraStatusListener preProcessListener;
    private TextureBridge dynamicTexture;

    public void setGiftEffect(String effectPath) {
        this.giftEffect = effectPath;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setThinFaceParam(float thinFaceParam) {
        this.thinFaceParam = thinFaceParam;
    }

    public void setBeautyParam(float beautyParam) {
        this.beautyParam = beautyParam;
    }

    public void setLookupTable(String lookupTable) {
        this.lookupTable = lookupTable;
    }

    public void setStickerEffectParam(float stickerEffectParam) {
        this.stickerEffectParam = stickerEffectParam;
    }

    public void setStickerEffect(String stickerEffect) {
        this.stickerEffect = stickerEffect;
    }

    public void setPreProcessListener(CameraStatusListener listener) {
        this.preProcessListener = listener;
    }

    public void setDynamicTexture(TextureBridge listener) {
        this.dynamicTexture = listener;
    }
}
