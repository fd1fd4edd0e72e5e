// Stand-in for the host SDK's AudienceStreamConfigInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class AudienceStreamConfigInfo {
}
