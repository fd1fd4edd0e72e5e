// Stand-in for the host SDK's YYVideoView.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

public class YYVideoView {
}
