// Stand-in for the host SDK's StreamApi.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

public interface StreamApi {
}
