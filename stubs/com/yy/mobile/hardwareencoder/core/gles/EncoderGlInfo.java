// Stand-in for the media SDK's GL info: the renderer the encoder's GL context reported ("" before one is made).
package com.yy.mobile.hardwareencoder.core.gles;

public class EncoderGlInfo {

    public static volatile String glRenderer = "";

    public static String getGpuModel() {
        return glRenderer;
    }
}
