package com.yy.mobile.ui.meidabasicvideoview.uicore;

import com.garvato.core.ICoreClient;

/**
 * Marker for receivers of the video view's events (stream arrived, loading shown or hidden, mode changed, ...).
 */
public interface IMediaVideoBasicClient extends ICoreClient {
}
