// Stand-in for the host SDK's MicStateInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class MicStateInfo {
}
