package com.garvato.core.media;

import com.yy.mobile.sdkwrapper.yylive.media.stat.EncodeStatInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoViewerStatInfo;
import com.garvato.core.IBaseCore;

public interface ILiveMediaCallbackCore extends IBaseCore {
    void registerSdkListener(final VideoViewerStatInfo listener);

    void registerEncodeListener(EncodeStatInfo listener);
}
