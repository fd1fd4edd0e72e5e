// Stand-in for the host SDK's EncodeParams.
package com.yy.mobile.sdkwrapper.yylive.media;

public class EncodeParams {
}
