/*
 * Callback contract that receives viewer statistics and encoder statistics from the live media
 * layer.
 */
package com.garvato.core.media;

import com.yy.mobile.sdkwrapper.yylive.media.stat.EncodeStatInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoViewerStatInfo;
import com.garvato.core.IBaseCore;

public interface ILiveMediaCallbackCore extends IBaseCore {
    void reportViewerStat(final VideoViewerStatInfo viewerInfo);

    void reportEncodeStat(EncodeStatInfo encodeInfo);
}
