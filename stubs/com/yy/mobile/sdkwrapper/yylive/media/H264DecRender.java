// Stand-in for the media SDK's hardware H264 decoder: none is available on this stand-in device.
package com.yy.mobile.sdkwrapper.yylive.media;

public class H264DecRender {

    public static boolean isAvailable() {
        return false;
    }

    public static String getCodecName() {
        return "";
    }

    public static boolean getFallback() {
        return true;
    }

    public static long getLastDecodeTimeSource() {
        return 0;
    }
}
