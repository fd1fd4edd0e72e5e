// Stand-in for the video SDK's codec probe: this stand-in device has no hardware encoder.
package com.yy.mobile.sdkwrapper.video.base;

public class VideoCodec {

    public enum Support {
        SUPPORTED, UNSUPPORTED
    }

    public static void testEncoderCrash() {
    }

    public static Support getH264Support() {
        return Support.UNSUPPORTED;
    }

    public static Support getH265Support() {
        return Support.UNSUPPORTED;
    }

    public static String getH264EncoderName() {
        return "";
    }
}
