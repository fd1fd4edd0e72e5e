/*
 * Carries one video playback quality sample: user, anchor and channel ids plus load cost, delay,
 * frame counts, loss rate and rtt, each exposed to Gson under the snake-case key in its
 * @SerializedName. sendToContainer logs the sample through toString and adds clone() of it to the
 * StatisticContainer obtained from StatisticUtil.
 */
package com.garvato.core.statistic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.yy.mobile.statistic.BaseSamplingModel;
import com.yy.mobile.statistic.StatisticContainer;
import com.yy.mobile.util.log.Logger2;

/**
 * 视频播放质量统计模型
 *
 */
public class VideoOptionSamplingModel extends BaseSamplingModel {

    @SerializedName("uid")
    @Expose
    private long userId;

    @SerializedName("anchorid")
    @Expose
    private long anchorId;

    @SerializedName("isanchor")
    @Expose
    private int isAnchor;

    @SerializedName("tsid")
    @Expose
    private long topSid;

    @SerializedName("ssid")
    @Expose
    private long subSid;

    /**
     * 加载用时
     */
    @SerializedName("video_load_cost")
    @Expose
    private int videoLoadCost;

    /**
     * 延迟
     */
    @SerializedName("video_delay")
    @Expose
    private int videoDelay;

    /**
     * 是否多麦位
     */
    @SerializedName("is_mul_mic")
    @Expose
    private int isMulMic;

    @SerializedName("receive_frame_count")
    @Expose
    private int receiveFrameCount;

    @SerializedName("network_frame_loss_count")
    @Expose
    private int networkFrameLossCount;

    @SerializedName("decode_frame_loss_count")
    @Expose
    private int decodeFrameLossCount;

    @SerializedName("render_frame_loss_count")
    @Expose
    private int renderFrameLossCount;

    /**
     * 视频丢包率
     */
    @SerializedName("video_loss_rate")
    @Expose
    private int videoLossRate;

    /**
     * 网络时延
     */
    @SerializedName("rtt")
    @Expose
    private int rtt;

    protected String getActionName() {
        return "VideoOptionSampling";
    }

    /**
     * The log line is written first; if clone() throws CloneNotSupportedException the error is
     * logged and nothing is added to the container.
     */
    protected void sendToContainer() {
        try {
            Logger2.info("wallen", toString());
            (StatisticUtil.
                    getInstance().getService(StatisticContainer.class)).addData(clone());
        } catch (CloneNotSupportedException e) {
            Logger2.error(this, e);
        }
    }

    private int intOrZero(Integer value) {
        return value == null ? 0 : value;
    }

    @Override
    public String toString() {
        // Labels follow the serialized keys, with an underscore prefix from tsid onward; e.g. with
        // uid 5 and rtt 40 the text starts " uid =5" and ends " _rtt=40".
        return " uid =" + userId
            + " anchorid =" + anchorId
            + " isanchor =" + isAnchor
            + " _tsid =" + topSid
            + " _ssid =" + subSid
            + " _video_load_cost =" + videoLoadCost
            + " _video_delay =" + videoDelay
            + " _is_mul_mic =" + isMulMic
            + " _receive_frame_count =" + receiveFrameCount
            + " _network_frame_loss_count =" + networkFrameLossCount
            + " _decode_frame_loss_count =" + decodeFrameLossCount
            + " _render_frame_loss_count =" + renderFrameLossCount
            + " _video_loss_rate =" + videoLossRate
            + " _rtt=" + rtt;
    }
}
