package com.garvato.core.media;

public interface IYYVideoView {
}
