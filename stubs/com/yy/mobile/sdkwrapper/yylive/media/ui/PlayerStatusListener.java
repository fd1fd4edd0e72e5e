// Stand-in for the host SDK's PlayerStatusListener.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

public interface PlayerStatusListener {
}
