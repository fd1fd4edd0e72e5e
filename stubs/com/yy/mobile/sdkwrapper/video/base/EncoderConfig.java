// Stand-in for the host SDK's EncoderConfig.
package com.yy.mobile.sdkwrapper.video.base;

public class EncoderConfig {
}
