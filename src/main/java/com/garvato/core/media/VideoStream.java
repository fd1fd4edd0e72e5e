package com.garvato.core.media;

import com.yy.mobile.sdkwrapper.yylive.media.ui.StreamApi;

/**
 * The stream a video view shows.
 */
public interface VideoStream extends StreamApi {
}
