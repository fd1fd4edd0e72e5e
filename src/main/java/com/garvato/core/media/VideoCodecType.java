package com.garvato.core.media;

public enum VideoCodecType {
}
