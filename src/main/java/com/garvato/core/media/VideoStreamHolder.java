package com.garvato.core.media;

/**
 * A video view as the media core binds streams to it.
 */
public interface VideoStreamHolder extends IYYVideoView {
}
