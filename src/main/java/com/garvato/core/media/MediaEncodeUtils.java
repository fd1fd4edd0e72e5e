/*
 * Turns the resolution and hwEncoder JSON strings of MobileLiveConfig into cached encoder
 * settings. These are per-level LiveConfig entries, per-level lists of ResolutionModifyConfig, an
 * adjustment interval, a default level and a hardware H.264 encoder flag.
 * queryEncoderResolutionConfig registers a listener, asks the config core to update, and parses
 * the current config at once; each later onUpdate parses again. Both parsers run on background
 * executors, so getters can return old or default values until parsing finishes. The resolution
 * tables are rebuilt while holding the class lock, which the synchronized static getters also
 * take; the default level, the interval and the encoder flag are read without it.
 */
package com.garvato.core.media;

import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.yy.mobile.sdkwrapper.video.base.VideoCodec;
import com.yy.mobile.sdkwrapper.video.base.ResolutionModifyConfig;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 硬编码配置数据
 */

public class MediaEncodeUtils {

    private static final String TAG = "MediaEncodeUtils";

    /**
     * Keyed by the JSON "key" value, the video level; it holds only entries whose video parameters
     * are valid.
     */
    private static SparseArray<LiveConfig> liveConfigs = new SparseArray<LiveConfig>();
    /**
     * Keyed by video level. A list is stored for every entry that has a modifyConfig array, even
     * when that entry's LiveConfig was rejected, and the list may be empty.
     */
    private static SparseArray<List<ResolutionModifyConfig>> modifyConfigs = new
            SparseArray<List<ResolutionModifyConfig>>();
    // 分辨率自动调节间隔时间
    private static int resolutionModifyInterval = 0;
    // 默认的档位
    private static int defaultVideoLevel = 2;

    /**
     * Stays true until an hwEncoder blacklist matches.
     */
    private static boolean h264EncoderSupport = true;

    private static ConfigListener configListener = new ConfigListener() {
        @Override
        public void onUpdate(Config config) {
            Logger2.info(TAG, "onUpdate() " + config);
            parseConfig2((MobileLiveConfig) config);
        }
    };

    /**
     * The listener is added before updateConfig so that the update result reaches parseConfig2.
     * The config currently cached is then parsed directly, so values become available without
     * waiting for the update.
     */
    public static void queryEncoderResolutionConfig() {
        Logger2.info(TAG, "queryEncoderResolutionConfig");
        MobileLiveConfig liveConfig = ICoreManagerBase.getCore(IConfigCore.class)
                .getConfig(MobileLiveConfig.class);
        liveConfig.addListener(configListener);
        liveConfig = ICoreManagerBase.getCore(IConfigCore.class).getConfig
                (MobileLiveConfig.class);
        ICoreManagerBase.getCore(IConfigCore.class).updateConfig(liveConfig);
        parseConfig2(liveConfig);
    }

    /**
     * Starts both parsers; each runs on its own executor, and nothing here orders one against the
     * other.
     */
    private static void parseConfig2(MobileLiveConfig liveConfig) {
        parseResolutionConfig(liveConfig.getData().resolution);
        parseHwEncoderConfig(liveConfig.getData().hwEncoder);
    }

    /**
     * An empty string returns at once and keeps the previous tables.
     */
    private static void parseResolutionConfig(final String resolutionConfig) {
        if (resolutionConfig == null || resolutionConfig.length() == 0) {
            return;
        }
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor as the static synchronized getters, so getLiveConfig and
                // getModifyConfigs never see the tables half rebuilt.
                synchronized (MediaEncodeUtils.class) {
                try {

                    JSONObject jSONObject = new JSONObject(resolutionConfig);

                    resolutionModifyInterval = jSONObject.optInt
                            ("resolutionModifyInterval");
                    JSONArray modifyArray = jSONObject.optJSONArray(
                            "resolution2");

                    // Reset to 2 on each parse. It stays 2 if no valid entry has isDefault equal
                    // to 1; if several do, the last one in the array wins.
                    defaultVideoLevel = 2;

                    // Both tables are cleared before the loop, so levels absent from the new
                    // config disappear. If resolution2 is missing, the length call throws and the
                    // outer catch logs it, leaving both tables empty.
                    liveConfigs.clear();
                    modifyConfigs.clear();
                    for (int i = 0; i < modifyArray.length(); i++) {
                        JSONObject modifyObject = modifyArray.getJSONObject(i);
                        LiveConfig liveConfig = new LiveConfig();
                        // 该项目属于是档位
                        liveConfig.videoLevel = modifyObject.optInt("key");
                        liveConfig.videoWidth = modifyObject.optInt("width");
                        liveConfig.videoHeight = modifyObject.optInt("height");
                        liveConfig.videoFrameRate = modifyObject.optInt("frameRate");
                        liveConfig.videoBitRate = modifyObject.optInt("codeRate");
                        liveConfig.beautyParam = modifyObject.optString("meiyan");
                        liveConfig.encoderParams = modifyObject.optString("encode_param");
                        liveConfig.videoEncoderType = toVideoCodecType(modifyObject
                                .optInt("encode_id"));
                        liveConfig.setCameraConfig(modifyObject.optInt("previewWidth"),
                                modifyObject.optInt("previewHeight"), modifyObject.optInt
                                        ("previewFrameRate"));

                        // Errors inside one entry are logged here, and the loop goes on with the
                        // next entry.
                        try {
                            int defaultLevel = modifyObject.optInt("isDefault");
                            liveConfig.isDefault = defaultLevel == 1;
                            if (liveConfig.hasValidVideoParams()) {
                                liveConfigs.put(liveConfig.videoLevel, liveConfig);
                                if (liveConfig.isDefault) {
                                    defaultVideoLevel = liveConfig.videoLevel;
                                }
                            }

                            JSONArray modifys = modifyObject.optJSONArray("modifyConfig");
                            // Skips only the modify list; the LiveConfig for this level is already
                            // stored.
                            if (modifys == null) {
                                continue;
                            }
                            List<ResolutionModifyConfig> tempList = new ArrayList<ResolutionModifyConfig>();
                            for (int j = 0; j < modifys.length(); j++) {
                                JSONObject configObject = modifys.getJSONObject(j);
                                VideoCodecType encodeType = toVideoCodecType(configObject.optInt
                                        ("encode_id"));
                                // 由于调节分辨率、码率、帧率出现的变动
                                ResolutionModifyConfig resolutionModifyConfig = new ResolutionModifyConfig(
                                        configObject.optInt("width"),
                                        configObject.optInt("height"),
                                        configObject.optInt("minCodeRate") * 1000,
                                        configObject.optInt
                                                ("maxCodeRate") * 1000,
                                        configObject.optInt
                                                ("minFrameRate"),
                                        configObject.optInt("maxFrameRate"),
                                        encodeType,
                                        configObject.optString("encode_param"));
                                // Rate bounds come in units multiplied by 1000, so 800 becomes
                                // 800000. Entries that fail isValid are dropped.
                                if (resolutionModifyConfig.isValid()) {
                                    tempList.add(resolutionModifyConfig);
                                }
                            }
                            // A duplicate key overwrites the list stored earlier for that level.
                            modifyConfigs.put(liveConfig.videoLevel, tempList);
                        } catch (Throwable e) {
                            Logger2.error(TAG,
                                    "queryResolutionModifyConfig onResponse error! " + e);
                        }
                    }

                    Logger2.info(TAG, "parseConfig()/mDefaultVideoLevel=" +
                            defaultVideoLevel);
                    Logger2.info(TAG,
                            "queryEncoderResolutionConfig onResponse liveConfig:" +
                                    liveConfigs.size() +
                                    ", resolutionModifyInterval:" +
                                    resolutionModifyInterval + ", " +
                                    "resolutionModifyConfigs:" +
                                    modifyConfigs.size());
                } catch (Throwable e) {
                    Logger2.error(TAG,
                            "queryEncoderResolutionConfig onResponse error! " + e);
                }
                }
            }
        }, 0);
    }

    /**
     * Maps 200 to hardware H.264, 220 to hardware H.265 and 201 to software x264. Any other value,
     * including the 0 that a missing key gives, maps to hardware H.264.
     */
    private static VideoCodecType toVideoCodecType(int encoderValue) {
        VideoCodecType encodeType = VideoCodecType.HARD_CODEC_H264;
        if (encoderValue == 200) {
            encodeType = VideoCodecType.HARD_CODEC_H264;
        } else if (encoderValue == 220) {
            encodeType = VideoCodecType.HARD_CODEC_H265;
        } else if (encoderValue == 201) {
            encodeType = VideoCodecType.SOFT_CODEC_X264;
        }
        return encodeType;
    }

    public static int getDefaultVideoLevel() {
        return defaultVideoLevel;
    }

    /**
     * The parameter shadows the field and may be any level. Returns null when no valid entry
     * exists for that level.
     */
    public static synchronized LiveConfig getLiveConfig(int defaultVideoLevel) {
        return liveConfigs.get(defaultVideoLevel);
    }

    public static int getResolutionModifyInterval() {
        return resolutionModifyInterval;
    }

    /**
     * A missing level gives a new empty list. With isCopy false, the cached list object itself is
     * returned. With isCopy true, every element is rebuilt field by field into a new list.
     */
    public static synchronized List<ResolutionModifyConfig> getModifyConfigs(int videoLevel, boolean
            isCopy) {
        List<ResolutionModifyConfig> tagetList = modifyConfigs.get
                (videoLevel);
        if (tagetList != null) {
            if (isCopy) {
                return copyModifyConfigs(tagetList);
            } else {
                return tagetList;
            }
        } else {
            return new ArrayList<ResolutionModifyConfig>();
        }
    }

    private static List<ResolutionModifyConfig> copyModifyConfigs
            (List<ResolutionModifyConfig> listConfigs) {
        if (listConfigs == null) {
            return new ArrayList<ResolutionModifyConfig>();
        } else {
            List<ResolutionModifyConfig> copy = new ArrayList<ResolutionModifyConfig>();
            for (ResolutionModifyConfig modifyConfig : listConfigs) {
                copy.add(new ResolutionModifyConfig(modifyConfig.width,
                        modifyConfig.height, modifyConfig.minCodeRate,
                        modifyConfig.maxCodeRate, modifyConfig
                        .minFrameRate, modifyConfig.maxFrameRate,
                        modifyConfig.encodeType, modifyConfig.encodeParam));
            }
            return copy;
        }
    }

    /**
     * An empty config returns without touching the flag. Otherwise blackCodec is checked first,
     * then blackModel, both case-insensitively; any match sets the flag to false and returns. Only
     * reaching the end sets it back to true, so a later config with no match restores support. An
     * exception leaves the previous value, and the finally block logs the result on every path.
     */
    private static void parseHwEncoderConfig(final String hwEncoderConfig) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(hwEncoderConfig)) {
                    return;
                }
                try {
                    JSONObject jSONObject = new JSONObject(hwEncoderConfig);

                    JSONArray blackCodec = jSONObject.optJSONArray("blackCodec");
                    if (blackCodec != null) {
                        String encoderName = VideoCodec.getH264EncoderName();
                        // When a codec blacklist is present but no encoder name is available, the
                        // encoder is treated as unsupported and the model list is not checked.
                        if (TextUtils.isEmpty(encoderName)) {
                            h264EncoderSupport = false;
                            return;
                        } else {
                            for (int i = 0; i < blackCodec.length(); i++) {
                                if (encoderName.equalsIgnoreCase(blackCodec.optString(i))) {
                                    h264EncoderSupport = false;
                                    return;
                                }
                            }
                        }
                    }

                    JSONArray blackModel = jSONObject.optJSONArray("blackModel");
                    if (blackModel != null) {
                        for (int i = 0; i < blackModel.length(); i++) {
                            if (Build.MODEL.equalsIgnoreCase(blackModel.optString(i))) {
                                h264EncoderSupport = false;
                                return;
                            }
                        }
                    }

                    h264EncoderSupport = true;
                } catch (Throwable e) {
                    Logger2.error(TAG, "parseHwEncoderConfig error! " + e);
                } finally {
                    Logger2.info(TAG, "parseHwEncoderConfig h264EncoderSupport:" + h264EncoderSupport);
                }
            }
        });
    }

    public static boolean isH264EncoderSupport() {
        return h264EncoderSupport;
    }

}
