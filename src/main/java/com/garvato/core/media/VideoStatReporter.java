/*
 * Builds video statistics records and sends each one to IHiidoStatisticCore under a single event
 * name. Media client events keep, per stream uid, the time a video started; reportViewerStat emits
 * type "2" records only for viewed uids that have such a time, and reportEncodeStat emits type "1"
 * records for each producer entry. Both report methods check their input on the calling thread,
 * then build and filter records inside a task handed to TaskScheduler. Device id and device model
 * are computed on first use and cached in fields.
 */
package com.garvato.core.media;

import android.os.Build;

import com.yy.hiidostatis.api.StatisticParams;
import com.yy.hiidostatis.inner.implementation.DeviceInfoUtil;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.hardwareencoder.core.gles.EncoderGlInfo;
import com.yy.mobile.sdkwrapper.video.base.VideoCodec;
import com.yy.mobile.sdkwrapper.yylive.media.EncoderUtil;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeKeys;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.stat.EncodeStatInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoViewerStatInfo;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频上报统计
 */
public class VideoStatReporter extends AbstractBaseCore implements ILiveMediaCallbackCore {
    /**
     * Null until getDeviceId first builds it; reused for every later record.
     */
    private String deviceId;
    private String deviceModel;

    // 主播和观众观看开始时间
    private Map<Long, Long> videoStartTimes;

    public VideoStatReporter() {
        ICoreManagerBase.addClient(this);
        videoStartTimes = new HashMap<>();
    }

    @CoreEvent(value = IMediaClient.class)
    public void onMediaVideoStart(StreamInfo stream, List<StreamInfo> streamList) {
        // Keyed by the stream uid; a second start for the same uid overwrites the time, which
        // changes the identifier of later viewer records.
        videoStartTimes.put(stream.uid, System.currentTimeMillis());
    }

    @CoreEvent(value = IMediaClient.class)
    public void onMediaVideoStop(StreamInfo stream) {
        // After removal, viewer records for this uid are skipped until the next start event.
        videoStartTimes.remove(stream.uid);
    }

    @Override
    public void reportViewerStat(final VideoViewerStatInfo viewerInfo) {

        // A missing status or viewer map drops the whole report, since both feed every record.
        if (viewerInfo == null || viewerInfo.statusMap == null || viewerInfo.viewerMap == null) {
            return;
        }

        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A missing server ip becomes an empty string, and the filter below then skips
                // every record of this report.
                String ipStr = ipToString(viewerInfo.statusMap.get(EncodeKeys.StatusKeys.serverIp));
                int viewerNum = StringUtils.size(viewerInfo.viewerMap);
                if (viewerNum > 0) {

                    String uid = String.valueOf(LoginUtil.getUid());
                    // videolevel is the code rate index plus one, clamped to 1..3: index 0 gives
                    // 1, index 4 gives 3, index -3 gives 1; with no code rate info it stays 1.
                    int videolevel = 1;
                    YYVideoCodeRateInfo info = ICoreManagerBase.getMediaCore().getCodeRateInfo();
                    if (info != null) {
                        videolevel = Math.max(info.getCodeRateIndex() + 1, 1);
                        if (videolevel > 3) {
                            videolevel = 3;
                        }
                    }

                    // Decoding mode and codec name are read once per report and shared by all of
                    // its records.
                    boolean isHardwareDecode = HardwareDecodeUtils.shouldUseHardwareDecode();

                    String codecmode = isHardwareDecode ? "1" : "2";
                    String codecname = isHardwareDecode ? EncoderUtil.getCodecName() : "";

                    ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getChannelInfo();
                    for (long uid1 : viewerInfo.viewerMap.keySet()) {
                        Map<Integer, Integer> uidStatusData = viewerInfo.viewerMap.get(uid1);
                        if (uidStatusData != null && StringUtils.size(uidStatusData) > 0) {
                            // 观看时刻。 只有观众开始观看流，才会统计，需要过滤掉那些不观看的上报
                            Long viewerTime = videoStartTimes.get(uid1);
                            if (viewerTime == null) {
                                continue;
                            }
                            String resolution = toResolutionString(uidStatusData.get(EncodeKeys.ViewerKeys.outResolution));
                            int fps = intValueOrZero(uidStatusData.get(EncodeKeys.ViewerKeys.outFps));
                            int bitrate = intValueOrZero(uidStatusData.get(EncodeKeys.ViewerKeys.outRate));
                            int trans_rate = intValueOrZero(uidStatusData.get(EncodeKeys.ViewerKeys.transRate));
                            // These byte counters come from the report-wide status map, so every
                            // record in a report gets the same values.
                            int downbytes = intValueOrZero(viewerInfo.statusMap.get(EncodeKeys.StatusKeys.downBytes));
                            int serverbytes = intValueOrZero(viewerInfo.statusMap.get(EncodeKeys.StatusKeys.serverBytes));

                            // Keeps only fps in 0..35 and bitrate in 0..5000; for example fps 40
                            // or bitrate 6000 drops the record. Missing values read as 0 and pass.
                            if (fps > 35 || bitrate > 5000 || fps < 0 || bitrate < 0 || StringUtils.isEmpty(ipStr)) {
                                continue;
                            }

                            StatisticParams params = new StatisticParams();
                            params.put("uid", uid);
                            // Seconds, not milliseconds.
                            params.put("timestamp", System.currentTimeMillis() / 1000);
                            params.put("type", "2");
                            // Joins the start time and the logged-in uid, e.g. start 5000 and uid
                            // 42 give "5000_42".
                            params.put("identifier", viewerTime.toString() + "_" + uid);
                            params.put("model", getDeviceModel());
                            params.put("gpumodel", getGpuModel());
                            // codecmode:1硬解 2软解
                            params.put("codecmode", codecmode);
                            params.put("codecname", codecname);
                            // 写死IDC
                            params.put("transmode", "IDC");
                            // 对应媒体的transmode，固定传yy
                            params.put("transprotcal", "yy");
                            params.put("videoLevel", videolevel);
                            // 填充Anchor的Uid
                            params.put("anchoruid", extractAnchorUid(uid1));
                            params.put("videonum", viewerNum);
                            params.put("clienttype", "Android");
                            params.put("topsid", channelInfo.topSid);
                            params.put("subsid", channelInfo.subSid);
                            // 分辨率，宽x高。
                            params.put("out_ratio", resolution);
                            // 播放输出码率
                            params.put("out_rate", bitrate);
                            // 播放输出帧率
                            params.put("out_fps", fps);
                            // 播放收到的码率
                            params.put("trans_rate", trans_rate);
                            // 服务器ip
                            params.put("server_ip", ipStr);

                            // 主播自己收到的下行
                            if (ICoreManagerBase.getChannelCore().getMyUid() == extractAnchorUid(uid1)) {
                                params.put("downbytes", downbytes);
                                params.put("serverbytes", serverbytes);
                            }
                            params.put("device_id", getDeviceId());
                            sendReport(params);
                        }
                    }
                }
            }
        }, 0);
    }

    @Override
    public void reportEncodeStat(final EncodeStatInfo encodeInfo) {
        // Same guard as the viewer report: any missing map drops the whole report.
        if (encodeInfo == null || encodeInfo.statusMap == null || encodeInfo.encodeMap == null) {
            return;
        }

        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String ipStr = ipToString((Integer) encodeInfo.statusMap.get(EncodeKeys.EncodeStatusKeys.serverIp));
                int encodeNum = StringUtils.size(encodeInfo.encodeMap);
                if (encodeNum > 0) {
                    String uid = String.valueOf(LoginUtil.getUid());
                    for (long uid1 : encodeInfo.encodeMap.keySet()) {
                        Map<Integer, Integer> uidStatusData = encodeInfo.encodeMap.get(uid1);
                        if (uidStatusData != null && StringUtils.size(uidStatusData) > 0) {
                            int trans_rate = intValueOrZero(uidStatusData.get(EncodeKeys.ProducerKeys.transRate));

                            IMediaCore mediaCore = ICoreManagerBase.getMediaCore();
                            // These return from run, abandoning every remaining entry, not just
                            // the current one.
                            if (mediaCore == null) return;
                            ILiveConfig config = mediaCore.getLiveConfig();
                            if (config == null) return;
                            String src_ratio;
                            int src_fps;
                            String set_ratio;
                            int set_rate;
                            int set_fps;
                            String out_ratio;
                            int out_rate;
                            int out_fps;
                            if (mediaCore.isHardwareEncoding()) {
                            	// 软编时上报桌面分辨率,硬编上报设置分辨率
                                src_ratio = formatResolution(mediaCore.getLiveConfig().getCameraWidth(), mediaCore.getLiveConfig().getCameraHeight());
                                src_fps = mediaCore.getLiveStat().fps;
                                set_ratio = formatResolution(config.getVideoWidth(), config.getVideoHeight());
                                set_rate = config.getVideoBitRate();
                                set_fps = config.getVideoFrameRate();
                                out_ratio = formatResolution(mediaCore.getLiveConfig().getVideoWidth(), mediaCore.getLiveConfig().getVideoHeight());
                                // The live stat bitrate is divided by 1000, e.g. 1200000 becomes
                                // 1200, while the software branch uses the map value as given.
                                out_rate = mediaCore.getLiveStat().bitrate / 1000;
                                out_fps =  mediaCore.getLiveStat().fps;
                            } else {
                            	// 上报桌面分辨率,设置分辨率
                                src_ratio = toResolutionString(uidStatusData.get(EncodeKeys.ProducerKeys.srcRatio));
                                src_fps = intValueOrZero(uidStatusData.get(EncodeKeys.ProducerKeys.srcFps));
                                set_ratio = toResolutionString(uidStatusData.get(EncodeKeys.ProducerKeys.setRatio));
                                set_rate = intValueOrZero(uidStatusData.get(EncodeKeys.ProducerKeys.setRate));
                                set_fps = intValueOrZero(uidStatusData.get(EncodeKeys.ProducerKeys.setFps));
                                out_ratio = toResolutionString(uidStatusData.get(EncodeKeys.ProducerKeys.outRatio));
                                out_rate = intValueOrZero(uidStatusData.get(EncodeKeys.ProducerKeys.outRate));
                                out_fps = intValueOrZero(uidStatusData.get(EncodeKeys.ProducerKeys.outFps));
                            }
                            // Drops records with fps outside 0..35, a negative set rate, an empty
                            // or "0x0" output resolution, or no server ip; a missing packed
                            // resolution gives "" and a packed 0 gives "0x0".
                            if (src_fps < 0 || src_fps > 35 || out_fps < 0 || out_fps > 35
                                    || set_rate < 0 || StringUtils.isEmpty(out_ratio) || out_ratio.equals("0x0") || StringUtils.isEmpty(ipStr)) {
                                continue;
                            }

                            StatisticParams params = new StatisticParams();
                            params.put("uid", uid);
                            params.put("timestamp", System.currentTimeMillis() / 1000);
                            params.put("type", "1");
                            // Built from the live time instead of a start time, so encode records
                            // need no entry in videoStartTimes.
                            params.put("identifier", mediaCore.getLiveTime() + "_" + uid);
                            // 1 means the front camera, 2 any other source.
                            params.put("livesource", mediaCore.isFrontCamera() ? 1 : 2);
                            params.put("model", getDeviceModel());
                            params.put("gpumodel", getGpuModel());
                            // 编码模式，1硬编，2软编
                            params.put("codecmode", (mediaCore.isHardwareEncoding() ? 1 : 2));
                            // 编码器名称
                            params.put("codecname", VideoCodec.getH264EncoderName());
                            // 写死IDC
                            params.put("transmode", "IDC");
                            // 对应媒体的transmode，固定传yy
                            params.put("transprotcal", "yy");
                            params.put("videolevel", config.getVideoLevel());
                            params.put("clienttype", "Android");
                            params.put("topsid", ICoreManagerBase.getChannelCore().getChannelInfo().topSid);
                            params.put("subsid", ICoreManagerBase.getChannelCore().getChannelInfo().subSid);
                            //宽x高.播放输出分辨率
                            params.put("out_ratio", out_ratio);
                            //播放输出码率
                            params.put("out_rate", out_rate);
                            //播放输出帧率
                            params.put("out_fps", out_fps);
                            //播放收到的码率
                            params.put("trans_rate", trans_rate);
                            //服务器ip
                            params.put("server_ip", ipStr);
                            //宽x高.桌面分辨率
                            params.put("src_ratio", src_ratio);
                            //桌面分辨率帧率
                            params.put("src_fps", src_fps);
                            //宽x高.设置分辨率
                            params.put("set_ratio", set_ratio);
                            //设置的关键帧间隔
                            params.put("set_fps", set_fps);
                            //设置的码率
                            params.put("set_rate", set_rate);
                            params.put("device_id", getDeviceId());
                            sendReport(params);
                        }
                    }
                }
            }
        }, 0);
    }

    private void sendReport(StatisticParams params) {
        if (!YLog.isLoggable()) {
            YLog.debug(this, "report " + params);
        }
        IHiidoStatisticCore statistic = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        // Every record, of either type, goes out under this one event name.
        statistic.sendStatistic("mobyyvideostatistics", params);
    }

    private String ipToString(Integer ip) {
        // An empty result here makes both report methods skip their records.
        return ip == null ? "" : NetworkUtil.intToIp(ip);
    }

    private String toResolutionString(Integer resolution) {
        // Width sits in the high 16 bits and height in the low 16: 0x050002D0 gives "1280x720".
        // The unsigned shift keeps the width non-negative even when the top bit is set.
        return resolution == null ? "" : formatResolution(resolution >>> 16, resolution & 0xFFFF);
    }

    private String formatResolution(int w, int h) {
        // Zero sizes give "0x0", which the encode filter rejects.
        return w + "x" + h;
    }

    private int intValueOrZero(Integer i) {
        // Missing stats become 0, which passes the range checks in both filters.
        return i == null ? 0 : i;
    }

    private long extractAnchorUid(long uid) {
        // The anchor uid sits in the high 32 bits of the viewer key: (42 << 32) | 7 gives 42.
        return uid >>> 32;
    }

    private String getDeviceId() {
        if (deviceId == null) {
            // Android id and MAC address joined by a comma, computed once and then reused.
            deviceId = DeviceInfoUtil.getAndroidId(AppConfig.getInstance().getContext()) + "," + DeviceInfoUtil.getMacAddress(AppConfig.getInstance().getContext());
        }
        return deviceId;
    }

    private String getDeviceModel() {
        if (deviceModel == null) {
            // Manufacturer and model joined by an underscore, cached like deviceId.
            deviceModel = Build.MANUFACTURER + "_" + Build.MODEL;
        }
        return deviceModel;
    }

    private String getGpuModel() {
        // Unlike device id and model, this is queried again for every record.
        return EncoderGlInfo.getGpuModel();
    }
}
