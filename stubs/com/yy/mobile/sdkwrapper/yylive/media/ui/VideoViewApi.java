// Stand-in for the host SDK's VideoViewApi.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

public interface VideoViewApi {
}
