// Stand-in for the media SDK's codec probe: this stand-in device has no hardware codec and no GL.
package com.yy.mobile.sdkwrapper.yylive.utils;

public class DecodeSupport {

    public static void checkSupport() {
    }

    public static ConstantsWrapper.SupportWrapper getH264DecoderSupport() {
        return ConstantsWrapper.SupportWrapper.UNSUPPORTED;
    }

    public static boolean isPrevCrashed() {
        return false;
    }

    public static boolean isSupport2KDecode() {
        return false;
    }

    public static boolean getGLVersionSupported() {
        return false;
    }

    public static int getGLVersion() {
        return 0;
    }

    public static long getLastDecodeTime(long source) {
        return source;
    }
}
