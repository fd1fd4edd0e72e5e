package com.garvato.core.mobilelive;

public interface OnDownloadMusicResult {
    default void onResult(int arg0) { }
}
