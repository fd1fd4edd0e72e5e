// Stand-in for the media SDK's EncodeStatInfo.
package com.yy.mobile.sdkwrapper.yylive.media.stat;

public class EncodeStatInfo {
}
