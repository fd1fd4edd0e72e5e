package com.garvato.core.media;

public enum MediaState {
}
