package com.garvato.core.media;

/**
 * Whether the channel's video is shown: started, stopped by the user, or stopped automatically.
 */
public enum MediaState {
    Start_Video,
    Stop_Video,
    Auto_Stop_Video
}
