/*
 * Keeps process-wide stream limits and an out-device flag read from MobileLiveConfig, which the
 * double-device core uses to reject incoming streams that are too large, too fast or too high in
 * bitrate. init3 registers a listener, asks the config core to update, and parses the config
 * already loaded; later updates reparse through the listener. All fields are static, and the limit
 * fields change inside the task that parseConfig starts, not on the caller's thread.
 */
package com.garvato.core.doubledevice;

import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;

import org.json.JSONObject;

public class OpenLiveFilter {
    private static final String TAG = "DoubleDeviceOpenLiveFilter";

    public static boolean configValid = false;
    public static boolean allowOutDevice = false;
    public static VideoParams videoParams = new VideoParams();

    private static ConfigListener configListener = new ConfigListener() {
        @Override
        public void onUpdate(Config config) {
            // Runs on each config update, rereading both the deviceLive limits and
            // isAndroidOutDevice.
            Logger2.i(TAG, "onUpdate() config=" + ((MobileLiveConfig) config).getData().deviceLive);
            parseConfig(((MobileLiveConfig) config).getData().deviceLive);
            allowOutDevice = ((MobileLiveConfig) config).getData().isAndroidOutDevice;
            Logger2.i(TAG, "onUpdate() allow out device:%b", allowOutDevice);
        }
    };

    public static void init3() {
        // The listener is added before the update request, and the data already loaded is parsed
        // right after, so the limits are read even if no update callback arrives.
        Config config = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class);
        ((MobileLiveConfig)config).addListener(configListener);

        Config config3 = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class);
        ICoreManagerBase.getCore(IConfigCore.class).updateConfig((MobileLiveConfig) config3);

        Config config4 = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class);
        parseConfig(((MobileLiveConfig)config4).getData().deviceLive);

        allowOutDevice = ICoreManagerBase.getCore(IConfigCore.class)
                .getConfig(MobileLiveConfig.class).getData().isAndroidOutDevice;
        Logger2.i(TAG, "init() allow out device:%b", allowOutDevice);
    }

    private static void parseConfig(final String deviceLive) {
        Logger2.i(TAG, "parseConfig, deviceLive:%s", deviceLive == null ? "null" : deviceLive);
        // Parsing runs inside a Runnable given to TaskExecutor.execute, so configValid and
        // videoParams may not reflect deviceLive yet when parseConfig returns.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An empty string or "0" marks the config invalid but leaves videoParams at their
                // earlier values, which the getMax getters still return.
                if (StringUtil.isEmpty(deviceLive) || "0".equals(deviceLive)) {
                    configValid = false;
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(deviceLive);
                    // Missing keys fall back to 1920x1080, 1,200,000 and 30. A string that is not
                    // a JSON object throws in the constructor, before any field is written.
                    videoParams.screenWidth = jsonObject.optInt("screen_width", 1920);
                    videoParams.screenHeight = jsonObject.optInt("screen_height", 1080);
                    videoParams.bitRate = jsonObject.optInt("bit_rate", 1200000);
                    videoParams.frameRate = jsonObject.optInt("frame_rate", 30);
                } catch (Exception e) {
                    Logger2.w(TAG, e.toString());
                    configValid = false;
                    return;
                }

                // Only reached when the JSON parsed, so the config counts as valid.
                configValid = true;
            }
        });
    }

    public static boolean isAllowOutDevice() {
        return allowOutDevice;
    }

    public static boolean isConfigValid() {
        return configValid;
    }

    public static int getMaxBitrate() {
        return videoParams.bitRate;
    }

    public static int getMaxFrameRate() {
        return videoParams.frameRate;
    }

    public static int getMaxWidth() {
        return videoParams.screenWidth;
    }

    public static int getMaxHeight() {
        return videoParams.screenHeight;
    }
}
