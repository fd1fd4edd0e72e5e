package com.garvato.core.mobilelive;

import android.view.MotionEvent;
import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;

public interface BeautyFilterCore {
    void checkFilterColorTable2();
    void initCameraPreview(CameraSurfaceViewCompat cameraSurface);
    void applyNoEffectTable2(CameraSurfaceViewCompat cameraSurface);
    void applyEffectTable2(CameraSurfaceViewCompat cameraSurface, int index);
    void setEffectTableIndex(int index);
    int getEffectTableIndex();
    void setBeautyParam2(CameraSurfaceViewCompat cameraSurface, int progress);
    int getBeautyParam();
    void setThinFaceParam2(CameraSurfaceViewCompat cameraSurface, int progress);
    int getThinFaceParam();
    void setStickerEffectParam2(CameraSurfaceViewCompat cameraSurface, int progress);
    int getOpenSwitch();
    void setOpenSwitch(int switchVal);
    void focusLightMetering(MotionEvent event);
    void requestColorTableConfig2();
    String getColorTableUrl2();

    default void requestAllFilter() { requestColorTableConfig2(); }
    default float getThinFaceValue() { return getThinFaceParam(); }
    default int getBeautyLevel() { return getBeautyParam(); }
    default int getThinFaceLevel() { return getThinFaceParam(); }
    default int getSavedFilterIndex() { return getEffectTableIndex(); }
}
