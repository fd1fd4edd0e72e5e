/*
 * Adds two video encoding mode constants, crop and stretch, to the keys inherited from
 * EncodeKeys.BaseKeys.
 */
package com.garvato.core.media;

import com.yy.mobile.sdkwrapper.yylive.media.EncodeKeys;

public class MediaStateConstants extends EncodeKeys.BaseKeys {

    /**
     * 视频编码模式： 裁剪
     */
    public final static int MODE_CROP = 3;

    /**
     * 视频编码模式： 拉伸
     */
    public final static int MODE_STRETCH = 4;

}
