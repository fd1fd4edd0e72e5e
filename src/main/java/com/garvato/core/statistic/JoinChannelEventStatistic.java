/*
 * Records the timeline of a channel join. Each addEvent call first drops a named mark into
 * ChannelJoinTracer for recognised keys, then filters repeats of the two notify keys before
 * handing the key and description to the parent's addEvent. begin registers the object as a core
 * client and starts with an empty eventMap, which Gson writes as "event_time"; end and cancel
 * unregister it. A run finishes through endIfComplete once all four media keys are present, or
 * through onTimeout, which adds TIME_OUT before ending and sending; any connectivity change while
 * running cancels it.
 */
package com.garvato.core.statistic;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.yy.mobile.statistic.BaseEventStatisticDataModel;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进频道相关的事件统计类
 */
public class JoinChannelEventStatistic extends BaseEventStatisticDataModel {

    public static final String JOIN_CHANNEL = "JoinChannel";

    public static final String TEMPLATE_SELECTOR = "TemplateSelector";

    public static final String JOIN_RES = "JoinRes";

    public static final String VIDEO_LIVE_BROADCAST_NOTIFY = "VideoLiveBroadcastNotify";

    public static final String VIDEO_LINK_INFO_NOTIFY = "VideoLinkInfoNotify";

    public static final String VIDEO_STREAM_INFO_NOTIFY_ARRIVE = "VideoStreamInfoNotifyArrive";

    public static final String START_VIDEO = "startVideo";

    public static final String VIDEO_STREAM_INFO_NOTIFY_START = "VideoStreamInfoNotifyStart";

    public static final String VIDEO_PLAY = "video_play";

    public static final String AUDIO_SPEAKER_INFO_START = "AudioSpeakerInfoStart";

    public static final String AUDIO_STATE_NOTIFY = "AudioStateNotify";

    public static final String TIME_OUT = "TimeOut";

    public static final String HOME_ADAPTER_DO_ON_CLICK = "homeAdapterDoOnClick";

    public static final String HOME_ADAPTER_JOIN_CHANNEL = "homeAdapterJoinChannel";

    public static final String BEFORE_JOIN = "before_join";

    public static final String JOIN = "join";

    @Expose
    @SerializedName("event_time")
    private Map<String, List<String>> eventMap = new ConcurrentHashMap<>();

    public Map<String, List<String>> getEventMap() {
        return eventMap;
    }

    protected String getActionName() {
        return "join_channel_event";
    }

    /**
     * Does nothing unless a run is active; the return value is always 0.
     */
    protected long onTimeout() {
        if (isRunning()) {
            addEvent(TIME_OUT);
            onEventEnd();
            sendToContainer();
        }

        return 0;
    }

    @Override
    public void addEvent(String key, String desc) {
        // Tracer marks are best effort: an exception here is logged and the event is still
        // recorded below. BEFORE_JOIN and TEMPLATE_SELECTOR both produce the "TemplateSelector"
        // mark.
        try {
            if (key.equals(BEFORE_JOIN)) {
                ChannelJoinTracer.mark("TemplateSelector");
            } else if (key.equals(JOIN)) {
                ChannelJoinTracer.mark("join");
            } else if (key.equals(VIDEO_LIVE_BROADCAST_NOTIFY)) {
                ChannelJoinTracer.mark("VideoLiveBroadcastNotify");
            } else if (key.equals(VIDEO_LINK_INFO_NOTIFY)) {
                // Only a description of "1", ignoring surrounding spaces, yields the connected
                // mark; other values record the event without a mark.
                if (desc.trim().equals("1")) {
                    ChannelJoinTracer.mark("VideoLinkInfo Connected");
                }
            } else if (key.equals(VIDEO_STREAM_INFO_NOTIFY_ARRIVE)) {
                ChannelJoinTracer.mark("VideoStreamInfo Arrive");
            } else if (key.equals(START_VIDEO)) {
                ChannelJoinTracer.mark("bindVideo");
            } else if (key.equals(VIDEO_STREAM_INFO_NOTIFY_START)) {
                ChannelJoinTracer.mark("VideoStreamInfo Start");
            } else if (key.equals(HOME_ADAPTER_DO_ON_CLICK)) {
                ChannelJoinTracer.mark("homeAdapterDoOnClick");
            } else if (key.equals(HOME_ADAPTER_JOIN_CHANNEL)) {
                ChannelJoinTracer.mark("homeAdapterJoinChannel");
            } else if (key.equals(TEMPLATE_SELECTOR)) {
                ChannelJoinTracer.mark("TemplateSelector");
            } else if (key.equals(JOIN_CHANNEL)) {
                ChannelJoinTracer.mark("JoinChannel");
            }
        } catch (Exception e) {
            Log.e("JoinChannelEventSpling", "Empty Catch on addEvent", e);
        }

        // Only the first VIDEO_LINK_INFO_NOTIFY of a run is passed on; later ones return before
        // the parent is called.
        if (key.equals(VIDEO_LINK_INFO_NOTIFY) && eventMap.containsKey(VIDEO_LINK_INFO_NOTIFY)) {
            return;
        }
        // Example: "0" arrives first and is passed on; a second "0" is dropped once the key
        // exists; a later "1" empties the stored list and is then passed on.
        if (key.equals(VIDEO_LIVE_BROADCAST_NOTIFY)) {
            if (eventMap.containsKey(VIDEO_LIVE_BROADCAST_NOTIFY) && desc.equals("0")) {
                return;
            }
            if (desc.equals("1") && eventMap.get(VIDEO_LIVE_BROADCAST_NOTIFY) != null) {
                eventMap.get(VIDEO_LIVE_BROADCAST_NOTIFY).clear();
            }
        }
        super.addEvent(key, desc);
    }

    public String getValue(String key) {
        // Example: 1234 since begin with key "abc" gives "1234_abc"; a null or empty key gives
        // just "1234".
        String value = String.valueOf(getTimeSinceBegin());
        if (key != null && key.length() > 0) {
            value += "_" + key;
        }
        return value;
    }

    @Override
    public void begin(long settingInterval, boolean autoEnd) {
        super.begin(settingInterval, autoEnd);
        ICoreManagerBase.addClient(this);
        // The map is replaced after the parent's begin, so keys from an earlier run cannot satisfy
        // endIfComplete in this one.
        eventMap = new ConcurrentHashMap<>();
    }

    @Override
    public void end() {
        super.end();
        ICoreManagerBase.removeClient(this);

    }

    /**
     * 四个媒体相关的事件都已记录时才结束
     */
    public void endIfComplete() {
        // Only key presence is checked, so a key whose list is empty still counts.
        if (eventMap.containsKey(VIDEO_STREAM_INFO_NOTIFY_START) && eventMap.containsKey(AUDIO_SPEAKER_INFO_START)
                && eventMap.containsKey(VIDEO_LIVE_BROADCAST_NOTIFY) && eventMap.containsKey(AUDIO_STATE_NOTIFY)) {
            end();
        }
    }


    @Override
    public void cancel() {
        super.cancel();
        ICoreManagerBase.removeClient(this);
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState preState, IConnectivityCore.ConnectivityState curState) {
        // Both states are ignored; any change cancels a running statistic, which also unregisters
        // it.
        if (isRunning()) {
            cancel();
        }
    }
}
