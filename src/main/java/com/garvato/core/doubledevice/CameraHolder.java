/*
 * Stores a camera config object and its listener as one pair so both can be read back later; each
 * getter returns null until setCameraAndListener has been called.
 */
package com.garvato.core.doubledevice;

import com.yy.mobile.sdkwrapper.video.camera.DecodeConfigHolder;
import com.yy.mobile.sdkwrapper.video.camera.AudioStreamFrame;

public class CameraHolder {
    private DecodeConfigHolder camera;

    private AudioStreamFrame cameraListener;


    /**
     * Both references are replaced together, so a later call overwrites the earlier pair.
     */
    public void setCameraAndListener(DecodeConfigHolder mcamera,AudioStreamFrame mcameraListener){
        camera = mcamera;
        cameraListener = mcameraListener;
    }

    public DecodeConfigHolder getCamera(){
        return camera;
    }

    public AudioStreamFrame getCameraListener(){
        return  cameraListener;
    }
}
