// Stand-in for the host SDK's RecorderListener.
package com.yy.mobile.sdkwrapper.yylive.media;

public interface RecorderListener {
}
