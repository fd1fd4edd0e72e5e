/*
 * Callback interface for broadcast events: one carrying a URL and content string, plus show and
 * hide notices.
 */
package com.yy.mobile.ui.tempbroadcast.core;

import com.garvato.core.ICoreClient;

/**
 * 用于处理前端非锁的回调.
 * <i>包括一些公告，卡片的回调</i>
 */
public interface IAllBroadcastClient extends ICoreClient {
    void onQuanfuBroadcast(String url, String contentURIStr);

    void onQuanfuBroadcastShow();

    void onQuanfuBroadcastHide();
}
