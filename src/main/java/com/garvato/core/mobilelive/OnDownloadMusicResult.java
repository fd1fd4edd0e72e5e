package com.garvato.core.mobilelive;

/**
 * The end of a music download: 0 when the file is in place, another code when it failed.
 */
public interface OnDownloadMusicResult {
    void onResult(int result);
}
