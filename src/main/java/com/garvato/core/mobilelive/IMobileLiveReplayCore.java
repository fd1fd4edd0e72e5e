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
}
