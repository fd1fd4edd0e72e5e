// Stand-in for the media SDK's callback of the anchor's live video.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;

public interface PlayerStatusListener {

    void onStart();

    void onStop();

    void onConnected();

    void onReconnecting();

    void onComplete();

    void onFail(ConstantsWrapper.FailReasonWrapper reason, String message);

    void onProgress(int type);

    void onBitrate(int type);

    void onStreamInfo(LivePreviewView view);
}
