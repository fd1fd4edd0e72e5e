package com.garvato.core.mobilelive;

/**
 * The mobile live the user watches or broadcasts: anchor, channel, program, state and the
 * recording and descant (second stream) settings the server gave.
 */
public class MobileLiveInfo {

    public enum State {
        Unknown,
        Live,
        LiveEnd,
        Failed
    }

    public enum StreamType {
        Unknown,
        MobileLive,
        PCLive
    }

    /** The second stream an anchor publishes while singing along (descant). */
    public static class DescantLiveInfo {
        public long uid;
        public String publishUrl;
        public String beautyTemplate;
        public String flvUrl;
        public String rtmpUrl;
        public long srcStreamUid;
        public int srcStreamAppId;

        public void clear() {
            uid = 0;
            publishUrl = null;
            beautyTemplate = null;
            flvUrl = null;
            rtmpUrl = null;
            srcStreamUid = 0;
            srcStreamAppId = 0;
        }
    }

    public long anchorUid;
    public String nickName;
    public String reserve1;
    public boolean isAnchor;
    public long cid;
    public long subSid;
    public long authCid;
    public String programId;
    public String title;
    public String location;
    public State state = State.Unknown;
    public StreamType streamType = StreamType.Unknown;
    public long start;
    public long liveStartTime;
    public long timeLength;
    public long heartCount;
    public long guestCount;
    public boolean recordFlag;
    public int recorddelay;
    public int recordseconds;
    public String horizontalStreamMeta;
    public String verticalStreamMeta;
    public DescantLiveInfo descantLiveInfo = new DescantLiveInfo();

    public void reset() {
        anchorUid = 0;
        nickName = null;
        reserve1 = null;
        isAnchor = false;
        cid = 0;
        subSid = 0;
        authCid = 0;
        programId = null;
        title = null;
        location = null;
        state = State.Unknown;
        streamType = StreamType.Unknown;
        start = 0;
        liveStartTime = 0;
        timeLength = 0;
        heartCount = 0;
        guestCount = 0;
        recordFlag = false;
        recorddelay = 0;
        recordseconds = 0;
        horizontalStreamMeta = null;
        verticalStreamMeta = null;
        descantLiveInfo.clear();
    }

    @Override
    public String toString() {
        return "MobileLiveInfo{anchorUid=" + anchorUid + ", cid=" + cid + ", subSid=" + subSid + ", programId='" + programId + "', title='"
                + title + "', state=" + state + '}';
    }
}
