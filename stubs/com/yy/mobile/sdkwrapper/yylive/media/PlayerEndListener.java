// Stand-in for the host SDK's PlayerEndListener.
package com.yy.mobile.sdkwrapper.yylive.media;

public interface PlayerEndListener {
}
