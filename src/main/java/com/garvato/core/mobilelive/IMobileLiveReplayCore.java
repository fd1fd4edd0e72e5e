package com.garvato.core.mobilelive;

import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSize;
import java.util.List;

public interface IMobileLiveReplayCore {
    void startReplay(String pid, long tid, long sid, long startTime, int protoType, long viewCount);
    void setupReplay(String pid, long tid, long sid, long startTime, int protoType, long viewCount);
    void sendFlowRequest(List<MobileLiveReplayProtocol.MobileLiveReplayTypeMarshall> types, long tid, long sid, String pkey, long start, long end);
    void sendSnapRequest(List<Integer> subType, long tid, long sid, String pkey, long start, long end);
    MediaVideoViewSize getVideoSize();
    String getGiftRes();
    void release();
    int getReplayProtocolType();
    long getViewCount();
    void setExtraCount(int count);
    int getExtraCount();

    // The names the replay screens use.
    default int getReplayChatState() { return 0; }
    default int getReplayType() { return 0; }
    default void setReplayType(int type) { }
    default void setReplayRecordInfo(String pid, long tid, long sid, long startTime, int protoType, long viewCount) { setupReplay(pid, tid, sid, startTime, protoType, viewCount); }
    default void setReplayRecordInfo(String pid, int tid, int sid, int startTime, int protoType, int viewCount) { setupReplay(pid, tid, sid, startTime, protoType, viewCount); }
    default void reportReplaySwitch(String pid, long tid, long sid, long startTime, int protoType, long viewCount) { startReplay(pid, tid, sid, startTime, protoType, viewCount); }
    default void reportReplayStart(String pid, long tid, long sid, long startTime, int protoType, long viewCount) { startReplay(pid, tid, sid, startTime, protoType, viewCount); }
    default void reportReplayEnd() { release(); }
    default long getReplayViewCount() { return getViewCount(); }
    default String getReplayGiftConfig() { return getGiftRes(); }
}
