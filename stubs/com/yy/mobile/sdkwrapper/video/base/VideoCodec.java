// Stand-in for the host SDK's VideoCodec.
package com.yy.mobile.sdkwrapper.video.base;

public class VideoCodec {
}
