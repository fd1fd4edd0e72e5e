/*
 * Contract for the controller that tracks the current broadcast group and broadcast. It is updated
 * from AudienceStreamConfigInfo and LineSwitchInfo, it answers questions about whether a broadcast
 * exists and matches the orientation, and it chooses lines and code rates.
 */
package com.garvato.core.media;

import com.yy.mobile.sdkwrapper.yylive.media.event.AudienceStreamConfigInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.LineSwitchInfo;

public interface MediaSessionControl {
    void updateBroadCastGroupInfo(AudienceStreamConfigInfo streamConfigInfo);

    void start();
    boolean isCurrentBroadCastMultiStream();
    boolean isCurrentBroadCastExist();
    boolean hasCurrentBroadCastGroup();
    boolean isOrientationMatchingBroadCastGroup();
    void setCurrentBroadCast(LineSwitchInfo lineSwitchInfo);
    void setLandScape(boolean isLandScape);
    VideoLineMsg getVideoLineMsg();
    /**
     * Takes the current line id, the new line id and a broadcast id, and returns an int code rate.
     */
    int resolveCodeRate(int currentLineId, int newLineId, int broadCastId);
    boolean isBroadCastExist(int broadCastId);
    int roundChooseLine();
    void checkSubSidChange(long subSid);
    boolean isNeedInit();

    VideoLineInfo getVideoLineInfo();
}
