// Stand-in for the host SDK's ResolutionModifyConfig.
package com.yy.mobile.sdkwrapper.video.base;

public class ResolutionModifyConfig {
}
