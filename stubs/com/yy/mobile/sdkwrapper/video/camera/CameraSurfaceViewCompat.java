// Stand-in for the host SDK's CameraSurfaceViewCompat.
package com.yy.mobile.sdkwrapper.video.camera;

import com.yy.mobile.sdkwrapper.video.texture.TextureBridge;

public class CameraSurfaceViewCompat {
    private String giftEffect;
    private FilterType filterType;
    private float thinFaceParam;
    private float beautyParam;
    private Object lookupTable;
    private float stickerEffectParam;
    private String stickerEffect;
    private CameraStatusListener preProcessListener;
    private TextureBridge dynamicTexture;

    public void setGiftEffect(String effectPath) {
        this.giftEffect = effectPath;
    }

    public void setGiftEffect(Object arg0) {
        this.giftEffect = arg0;
    }

    public void setFilterType(FilterType arg0) {
        this.filterType = arg0;
    }

    public void setThinFaceParam(float arg0) {
        this.thinFaceParam = arg0;
    }

    public void setBeautyParam(float arg0) {
        this.beautyParam = arg0;
    }

    public void setLookupTable(Object arg0) {
        this.lookupTable = arg0;
    }

    public void setLookupTable(String arg0) {
        this.lookupTable = arg0;
    }

    public void setStickerEffectParam(float arg0) {
        this.stickerEffectParam = arg0;
    }

    public void setStickerEffect(String arg0) {
        this.stickerEffect = arg0;
    }

    public void setStickerEffect(Object arg0) {
        this.stickerEffect = arg0;
    }

    public void setPreProcessListener(CameraStatusListener listener) {
        this.preProcessListener = listener;
    }

    public void setDynamicTexture(TextureBridge listener) {
        this.dynamicTexture = listener;
    }
}
