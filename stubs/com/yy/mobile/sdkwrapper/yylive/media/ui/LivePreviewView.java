// Stand-in for the host SDK's LivePreviewView.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

public class LivePreviewView {
}
