package com.garvato.core.media;

public class MediaModeConfig {
    public static void getDefaultMode() {
    }
}
