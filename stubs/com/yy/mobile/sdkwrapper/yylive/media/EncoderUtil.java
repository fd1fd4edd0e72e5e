// Stand-in for the host SDK's EncoderUtil.
package com.yy.mobile.sdkwrapper.yylive.media;

public class EncoderUtil {
}
