package com.yy.mobile.ui.likelamp.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The layer the lamps float up on (a SurfaceView, or a TextureView on devices that need it).
 */
public interface IAtmosphereView {

    void onResume();

    void onPause();

    /** A lamp from a url, else a local bitmap (even/odd set, or the pay set); moveType 2 = straight up. */
    void addLamp(boolean isEven, String imgUrl, boolean isPay, int... moveType);

    void addLamp(String imgUrl, int moveType);

    /** A lamp from one of four points along the bottom. */
    void addLamp(Bitmap bitmap);

    void setLocalPayIndex();

    BitmapDrawable getLocalPay();

    void setAlphaFactor(float alphaFactor);
}
