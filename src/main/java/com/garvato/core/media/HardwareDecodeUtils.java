/*
 * Decides whether H.264 video should be decoded in hardware, and turns hardware decoding off by
 * itself after repeated failures. initHardwareDecode records the render's fallback if hardware
 * decoding is unavailable, then fetches a JSON config over HTTP. On success the JSON is parsed
 * into the static decodeSwitchInfo. On either success or error, reportHardwareDecodeState sends a
 * statistic and runs checkHardwareDecodeIllegalState. Preference keys hold the user's
 * hardware-decode choice, the last seen decode timestamp, a failure counter and the timestamp at
 * which the program disabled decoding. shouldUseHardwareDecode reads the same choice key that the
 * check writes.
 */
package com.garvato.core.media;

import android.os.Build;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.sdkwrapper.yylive.media.H264DecRender;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.yy.mobile.sdkwrapper.yylive.utils.DecodeSupport;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 硬解配置数据
 */

public class HardwareDecodeUtils {

    /**
     * Stays null until a non-empty response has been parsed; each successful parse replaces it
     * with a new object.
     */
    private static MediaDecodeConstant.DecodeSwitchInfo decodeSwitchInfo = null;

    /**
     * The fallback is read only when the render reports unavailable. The report and the
     * illegal-state check do not run here; they run later, inside the HTTP callbacks started by
     * queryMediaDecodeConfig.
     */
    public static void initHardwareDecode(String hardwareUrl) {
        Logger2.info("MediaCore", "initHardwareDecodeState");
        if (!H264DecRender.isAvailable()) {
            MediaDecodeConstant.hardwareDecodeFallback = H264DecRender
                    .getFallback();
        }
        queryMediaDecodeConfig(hardwareUrl);
    }

    /**
     * 上报硬解状态，并对不可用情况进行标记
     */
    public static void reportHardwareDecodeState(boolean isInit) {
        Logger2.info("MediaCore", "handleReportAndIllegalState " + isInit);

        // The third value is true only when the previous run crashed and a decode newer than the
        // stored timestamp exists. This call must come before the check below, because the check
        // saves the current timestamp, after which isNewHardwareDecode returns false for the same
        // decode. The isInit argument is only logged here; the check always receives true.
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportHardwareDecodeState(
                isHardwareDecodeCapable(), shouldUseHardwareDecode(),
                DecodeSupport.isPrevCrashed() && isNewHardwareDecode());

        // 不可用判断
        checkHardwareDecodeIllegalState(true);
    }

    /**
     * 硬解是否可用
     */
    public static boolean isHardwareDecodeCapable() {
        Logger2.info("MediaCore",
                "capableHardwareDecode HwCodecConfig.getH264DecoderSupport() = " + DecodeSupport.getH264DecoderSupport()
                        + ", SDK_INT:" + Build.VERSION.SDK_INT + ", H264DecRender.IsAvailable:"
                        + H264DecRender.isAvailable() + ", codecName:" + H264DecRender.getCodecName());
        // All three conditions must hold: API level 16 (JELLY_BEAN) or higher, decoder support
        // other than UNSUPPORTED, and an available render.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && DecodeSupport.getH264DecoderSupport() !=
                ConstantsWrapper.SupportWrapper.UNSUPPORTED && H264DecRender.isAvailable();
    }

    /**
     * A saved user choice wins whenever the key exists, even when it is false.
     * checkHardwareDecodeIllegalState can write false into that key, and that value then overrides
     * the default. For example, with the key absent and decoder support not UNSUPPORTED, the
     * method returns true.
     */
    public static boolean shouldUseHardwareDecode() {
        Logger2.info("MediaCore",
                "shouldUseHardwareDecode IsPrevCrashed = " + DecodeSupport.isPrevCrashed() + ", SDK_INT:" + Build.VERSION
                        .SDK_INT);
        if (isHardwareDecodeCapable()) {
            // 用户是否设置过硬解开关
            boolean handleApplyElseUidDefault = false;
            // 用户设置的优先级最高
            boolean shouldUseHwDecode = false;
            // contains is used to tell "never set" apart from "set to false"; getBoolean with a
            // false default could not tell the two apart.
            if (PrefUtil.getInstance().contains(
                    "PREF_SETTING_MEDIA_HARDWARE_DECODE_V4")) {
                handleApplyElseUidDefault = true;
                shouldUseHwDecode = PrefUtil.getInstance().getBoolean(
                        "PREF_SETTING_MEDIA_HARDWARE_DECODE_V4", false);
            }
            if (!handleApplyElseUidDefault) {
                // 用户未设置时，按解码器支持情况判断
                shouldUseHwDecode = canLoginUserSwitchDecode();
            }
            return shouldUseHwDecode;
        }
        return false;
    }

    /**
     * The result depends only on DecodeSupport.getH264DecoderSupport(): any value other than
     * UNSUPPORTED gives true. The uid and decodeSwitchInfo appear only in the log.
     */
    public static boolean canLoginUserSwitchDecode() {
        boolean canSwitchDecode = false;
        Logger2.info("MediaCore", "isLoginUserCanSwitchDecode uid:" + LoginUtil.getUid() + ", " +
                "H264DecRender.IsAvailable:" + H264DecRender.isAvailable() + ", HwCodecConfig.getH264DecoderSupport():" + DecodeSupport
                        .getH264DecoderSupport() + ", mDecodeSwitchInfo:" + decodeSwitchInfo);

        if (DecodeSupport.getH264DecoderSupport() == ConstantsWrapper.SupportWrapper.UNSUPPORTED) {
            canSwitchDecode = false;
            Logger2.info("MediaCore", "isLoginUserCanSwitchDecode false!");
        } else {
            canSwitchDecode = true;
            Logger2.info("MediaCore", "isLoginUserCanSwitchDecode true!");
        }
        return canSwitchDecode;
    }

    private static boolean isUidDefaultEnabled() {
        Logger2.info("MediaCore", "isUidDefaultEnable");
        if (decodeSwitchInfo == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT < decodeSwitchInfo.osVersion) {
            return false;
        }
        String appVersion = AppConfig.getInstance().getYyVersion();
        String defaultVersion = decodeSwitchInfo.yyVersion;
        VersionUtil.Version version = VersionUtil.parseVersion(appVersion);
        VersionUtil.Version defaultCCKVersion = VersionUtil.parseVersion(defaultVersion);
        if (version == null || defaultCCKVersion == null) {
            return false;
        }

        if (version.isCompatibleWith(defaultCCKVersion)) {
            return false;
        }
        long uid = LoginUtil.getUid();
        if (uid == 0 || !LoginUtil.isLogined()) {
            return decodeSwitchInfo.guestEnable;
        }

        List<List<Integer>> listAll = decodeSwitchInfo.uidList;
        // uid 从低位起的每一位都需包含在对应的列表中
        for (List<Integer> list : listAll) {
            int index1 = (int) (uid % 10);
            if (!list.contains(index1)) {
                return false;
            }
            uid /= 10;
        }
        Logger2.info("MediaCore", "isUidDefaultEnable true!");

        return true;
    }

    /**
     * A successful response is parsed and then reported with true; an error is reported with
     * false. Both paths end in checkHardwareDecodeIllegalState, so one query runs the check once,
     * whatever the network result.
     */
    public static void queryMediaDecodeConfig(String hardwareUrl) {
        Logger2.info("MediaCore", "queryMediaDecodeConfig");

        HttpRequestManager.getInstance().get(hardwareUrl, null, new
                ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        onHardwareDecodeResponse(response);
                    }

                    public void onHardwareDecodeResponse(String response) {
                        parseHardwareDecodeJson(response);
                        reportHardwareDecodeState(true);
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(RequestError error) {
                        Logger2.error("MediaCore", "queryMediaDecodeConfig error!" + error);
                        reportHardwareDecodeState(false);
                    }
                });
    }

    /**
     * A null or empty response returns early and leaves decodeSwitchInfo as it was. Any JSON error
     * is caught and logged. uidEnable is an array of integer arrays, and each inner array becomes
     * one list. For example, [[1,3],[0]] becomes uidList [[1,3],[0]]. Non-numeric entries become 0
     * through optInt.
     */
    private static void parseHardwareDecodeJson(String response) {
        try {
            Logger2.info("MediaCore", "parseHardwareDecodeJson response:" + response);
            if (response == null || response.length() == 0) {
                return;
            }

            JSONObject jSONObject = new JSONObject(response);
            decodeSwitchInfo = new MediaDecodeConstant.DecodeSwitchInfo();
            decodeSwitchInfo.osVersion = StringUtil.safeParseInt(jSONObject.optString
                    ("osVersion"));
            decodeSwitchInfo.yyVersion = jSONObject.optString("yyVersion");
            decodeSwitchInfo.guestEnable = jSONObject.optBoolean("guestEnable");

            JSONArray uidJsonArray = jSONObject.optJSONArray("uidEnable");

            for (int i = 0; i < uidJsonArray.length(); i++) {
                List<Integer> subIndex = new ArrayList<Integer>();
                for (int j = 0; j < uidJsonArray.getJSONArray(i).length(); j++) {
                    subIndex.add(uidJsonArray.getJSONArray(i).optInt(j));
                }
                decodeSwitchInfo.uidList.add(subIndex);
            }
        } catch (Throwable e) {
            Logger2.error("MediaCore", "parseHardwareDecodeJson error!" + e);
        }
    }

    /**
     * 当前最后一次硬解视频的时间，要比缓存时间戳要大
     */
    public static boolean isNewHardwareDecode() {
        // Returns true only when the decoder reports a positive time that is strictly greater than
        // the stored one. The stored value defaults to -1, so on first use any positive time
        // counts. For example, stored 1000 and current 1500 gives true; a current value of 0 gives
        // false.
        long lastHwDecodeTime = getLastHardwareDecodeTime();
        long prefLastHwDecodeTime = PrefUtil.getInstance().getLong(
                "PREF_LAST_HARDWARE_DECODE_TIME_V3", -1);
        Logger2.info("MediaCore", "isNewHardwareDecode lastHwDecodeTime:" + lastHwDecodeTime + ", prefLastHwDecodeTime:" + prefLastHwDecodeTime);
        return lastHwDecodeTime > 0 && lastHwDecodeTime > prefLastHwDecodeTime;
    }

    /**
     * Returns 0 if the underlying call throws, and callers treat 0 as "no hardware decode yet".
     */
    public static long getLastHardwareDecodeTime() {
        long lastHardwareDecodeTime = 0;
        try {
            lastHardwareDecodeTime = DecodeSupport.getLastDecodeTime(H264DecRender.getLastDecodeTimeSource());
        } catch (Throwable e) {
            Logger2.error("MediaCore", "getLastHardwareDecodeTime error! " + e);
        }
        return lastHardwareDecodeTime;
    }

    /**
     * Acts only when there is a new decode timestamp. It first saves that timestamp, so the same
     * decode is not evaluated twice. A failure means a previous crash when isInit is true;
     * otherwise it means a debug-only no-frame count above 30. Each counted failure increments a
     * persistent counter. On the third, the user setting is forced to false. For example, three
     * runs in a row, each with a new decode followed by a crash, take the counter to 1, then 2,
     * then 3, and the third disables hardware decoding.
     */
    public static void checkHardwareDecodeIllegalState(boolean isInit) {
        int testNoFrameCount;
        long lastHardwareDecodeTime = getLastHardwareDecodeTime();
        boolean isNew = isNewHardwareDecode();
        Logger2.info("MediaCore", "checkHardwareDecodeIllegalState isInit:" + isInit + ", IsPrevCrashed:" + DecodeSupport
                .isPrevCrashed() + ", getNoFrameCnt:0, lastHardwareDecodeTime:" +
                lastHardwareDecodeTime + ", isNewHardwareDecode:" + isNew);

        if (isNew) {
            PrefUtil.getInstance().putLong("PREF_LAST_HARDWARE_DECODE_TIME_V3", lastHardwareDecodeTime);
            // The no-frame count is read only in debug mode with a positive preference value; in
            // every other case it is 0, and with isInit false the run cannot count as a failure.
            if (AppConfig.getInstance().isDebugMode() && PrefUtil.getInstance()
                    .getInt("PREF_HARDWARE_DECODE_NO_FRAME_COUNT", 0) > 0) {
                // 测试某种情况下，不切换硬解主动逻辑也可以到达硬解降级
                testNoFrameCount = PrefUtil.getInstance().getInt("PREF_HARDWARE_DECODE_NO_FRAME_COUNT", 0);
                Logger2.info("MediaCore", "checkHardwareDecodeIllegalState testNoFrameCount:" + testNoFrameCount);
            } else {
                testNoFrameCount = 0;
            }
            boolean currentHardwareDecodeIllegal = isInit ? DecodeSupport.isPrevCrashed() : testNoFrameCount > 30;
            // A decode whose timestamp equals the one saved when decoding was last disabled is not
            // counted again.
            boolean programHardwareDecodeIllegal = (PrefUtil.getInstance().getLong(
                    "PREF_PROGRAM_DISABLE_HARDWARE_TIME_V3", 0) != lastHardwareDecodeTime) && currentHardwareDecodeIllegal;
            if (programHardwareDecodeIllegal) {
                int illegalStateCount = PrefUtil.getInstance().getInt("PREF_ILLEGAL_STATE_COUNT_V3", 0);
                illegalStateCount++;
                Logger2.info("MediaCore", "checkHardwareDecodeIllegalState illegalStateCount:" + illegalStateCount);
                PrefUtil.getInstance().putInt("PREF_ILLEGAL_STATE_COUNT_V3", illegalStateCount);

                // Once decoding is disabled, the counter is reset to 0, so another three failures
                // are needed before the next forced disable.
                if (illegalStateCount >= 3) {
                    PrefUtil.getInstance().putBoolean("PREF_SETTING_MEDIA_HARDWARE_DECODE_V4", false);
                    PrefUtil.getInstance().putLong("PREF_PROGRAM_DISABLE_HARDWARE_TIME_V3", lastHardwareDecodeTime);
                    PrefUtil.getInstance().putInt("PREF_ILLEGAL_STATE_COUNT_V3", 0);
                }
            }
        }
    }

}
