// Stand-in for the host SDK's EncodeKeys.
package com.yy.mobile.sdkwrapper.yylive.media;

public class EncodeKeys {
}
