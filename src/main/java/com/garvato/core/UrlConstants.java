package com.garvato.core;

public class UrlConstants {
    public static final String STICKER_LIST_URL = UriProvider.stickerListUrl;
}
