// Stand-in for the host SDK's PublisherStatInfo.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class PublisherStatInfo {
}
