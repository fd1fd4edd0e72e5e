package com.garvato.core.media;

public class MediaModeConfig {
}
