package com.garvato.core;

import com.yy.mobile.config.AppConfig;
import com.garvato.core.media.VideoCodecType;

/**
 * The server environment the host runs against (AppConfig.envType, where 2 is the test environment), and the
 * host's default video encoding (the top level: 1280x720 at 24 fps, 1800 kbps, software x264).
 */
public class BaseEnv {
    public enum SvcSetting {
        Dev, Product, Test
    }

    private static final BaseEnv instance = new BaseEnv();

    public static BaseEnv getInstance() {
        return instance;
    }

    public SvcSetting getSvcSetting() {
        return AppConfig.getInstance().envType == 2 ? SvcSetting.Test : SvcSetting.Product;
    }

    public boolean isTestEnv() {
        return getSvcSetting() == SvcSetting.Test;
    }

    public int getDefaultWidth() {
        return 1280;
    }

    public int getDefaultHeight() {
        return 720;
    }

    public int getDefaultFrameRate() {
        return 24;
    }

    /** In kbps. */
    public int getDefaultBitRate() {
        return 1800;
    }

    public int getDefaultEncodePreset() {
        return 2;
    }

    public VideoCodecType getDefaultEncoderType() {
        return VideoCodecType.SOFT_CODEC_X264;
    }

    /** Whether the noble info is asked for again on every entry; a switch of test builds, off here. */
    public boolean isForceQuery() {
        return false;
    }
}
