// Stand-in for the host SDK's OnPlayEndListener.
package com.yy.mobile.sdkwrapper.yylive.media;

public interface OnPlayEndListener {
}
