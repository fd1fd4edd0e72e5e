package com.yy.mobile.ui.meidabasicvideoview;

/**
 * 设置流类型(多人模式)
 */
public enum StreamType{
    /** 宽屏流   **/
    WideScreen, 
    /** 窄屏流	 **/
    NarrowScreen   
}
