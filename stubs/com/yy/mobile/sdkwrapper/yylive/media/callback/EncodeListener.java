// Stand-in for the media SDK's EncodeListener.
package com.yy.mobile.sdkwrapper.yylive.media.callback;

public interface EncodeListener {
}
