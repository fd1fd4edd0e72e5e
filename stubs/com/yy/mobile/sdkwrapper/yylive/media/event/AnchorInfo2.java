// Stand-in for the host SDK's AnchorInfo2.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class AnchorInfo2 {
}
