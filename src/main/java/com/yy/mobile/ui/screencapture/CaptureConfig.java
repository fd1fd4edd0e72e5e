/*
 * Process-wide screen and encoder settings held in mutable static fields. ScreenCaptureService
 * fills the screen metrics when it starts, and loadConfig overwrites frameRate and bitRate from
 * the cached CaptureParameterConfig, or later from its update listener. ScreenCaptureService can
 * also overwrite bitRate with a suggested value. Any code reading these fields sees the latest
 * write, so nothing here holds a per-session copy.
 */
package com.yy.mobile.ui.screencapture;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.capture.CaptureParameterConfig;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;

public class CaptureConfig {


    /**
     * 屏幕宽
     */
    public static int screenWidth;
    /**
     * 屏幕高
     */

    public static int screenHeight;

    /**
     * 屏幕密度
     */
    public static int screenDensity;


    /**
     * 状态栏高度
     */
    public static int statusBarHeight = 0;


    /**
     * 浮动条高度
     */
    public static int floatBarHeight;


    /**
     * 拖动阈值
     */
    public static int dragThreshold = 10;


    /**
     * 自录宽
     */
    public static int encodeWidth = 544;


    /**
     * 自录高
     */
    public static int encodeHeight = 960;

    /**
     * 帧率
     */
    public static int frameRate = 24;


    /**
     * 码率
     */
    public static int bitRate = 1000 * 1000;


    /**
     * With a cached config, rates are copied at once and the config is pushed back to the core.
     * Without one, the fetched config gets a listener, and the defaults above stay until its first
     * onUpdate fires.
     */
    public static void loadConfig() {
        CaptureParameterConfig config = ICoreManagerBase.getCore(IConfigCore.class).getCachedConfig(CaptureParameterConfig.class);
        if (config != null) {
            ICoreManagerBase.getCore(IConfigCore.class).updateConfig(config);
            frameRate = config.getData().screenFrameRate;
            bitRate = config.getData().screenBitRate;
        } else {
            CaptureParameterConfig defaultConfig = ICoreManagerBase.getCore(IConfigCore.class).getConfig(CaptureParameterConfig.class);
            defaultConfig.addListener(new ConfigListener() {
                @Override
                public void onUpdate(Config config) {
                    Logger2.info(this, "onUpdate: " + config);
                    // The cast assumes the listener only receives CaptureParameterConfig updates,
                    // since it is attached to that config.
                    CaptureParameterConfig parameterConfig = (CaptureParameterConfig) config;
                    frameRate = parameterConfig.getData().screenFrameRate;
                    bitRate = parameterConfig.getData().screenBitRate;
                }
            });
        }
    }

    /**
     * No separator sits between fields, so the defaults render as
     * CaptureConstant{WIDTH_PEX='544'HEIGHT_PEX='960'FRAME_RATE='24'BIT_RATE='1000000'}.
     */
    public static String describe() {
        return new StringBuilder()
                .append("CaptureConstant{")
                .append("WIDTH_PEX=")
                .append("'")
                .append(CaptureConfig.encodeWidth)
                .append("'")
                .append("HEIGHT_PEX=")
                .append("'")
                .append(CaptureConfig.encodeHeight)
                .append("'")
                .append("FRAME_RATE=")
                .append("'")
                .append(CaptureConfig.frameRate)
                .append("'")
                .append("BIT_RATE=")
                .append("'")
                .append(CaptureConfig.bitRate)
                .append("'")
                .append("}")
                .toString();
    }
}
