package com.yy.mobile.ui.meidabasicvideoview;

/**
 * 视频显示模式（多人播放器专有）
 */
public enum MediaVideoViewMode {

    /** 大屏主讲模式 **/
    BIGSCREEN,
    /** 小屏主讲模式 **/
    SMALLSCREEN,
    /** 画中画模式：大小屏都显示且为平铺样式 **/
    RIGHTANDLEFTSCREEN,
    /** 画中画模式：大小屏都显示且为画中画样式 **/
    BIGANDSMALLSCREEEN;

}
