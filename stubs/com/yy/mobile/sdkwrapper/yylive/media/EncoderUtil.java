// Stand-in for the media SDK's encoder query: no hardware encoder on this stand-in device.
package com.yy.mobile.sdkwrapper.yylive.media;

public class EncoderUtil {

    public static String getCodecName() {
        return "";
    }
}
