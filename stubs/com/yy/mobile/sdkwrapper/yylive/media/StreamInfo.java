// Stand-in for the media SDK's description of a stream in the channel.
package com.yy.mobile.sdkwrapper.yylive.media;

import com.garvato.core.media.VideoStream;
import com.garvato.core.media.VideoStreamInfo;

import java.util.HashMap;
import java.util.Map;

public class StreamInfo extends VideoStreamInfo implements VideoStream {
    public long anchorUid;
    public long userGroupId;
    public long groupId;
    public long publishId;
    public long streamKey;
    public long streamToUid;
    public long combinedId;
    public long streamCombinedId;
    public int autoSubscribe;
    public int connectorActive;
    public int streamFlag;
    public int state;
    public int micPos;
    public int idx;
    public int screenType;
    public int videoCodec;
    public int encodeValue;
    public int doubleFlag;
    public int lianMaiFlag;
    public int metaFlag;
    public int metaTens;
    public int metaUnits;
    public int forbidState;
    public int cameraState;
    public int connectorState;
    public int vrMode;
    public boolean isConnectorLive;
    public boolean isDualCamera;
    public boolean isTransChannelLianMai;
    public boolean isVrStream;
    public Map<Short, Object> extraParams = new HashMap<>();
    public Map<Integer, Integer> metaDatas = new HashMap<>();

    public void setMetaDatas(Map<Integer, Integer> metaDatas) {
        this.metaDatas = metaDatas;
    }

    /** Takes the changing state of the same stream from a newer notice. */
    public void update(StreamInfo other) {
        state = other.state;
        streamFlag = other.streamFlag;
        width = other.width;
        height = other.height;
        encodeType = other.encodeType;
        micPos = other.micPos;
        extraParams = other.extraParams;
    }

    @Override
    public long getUserGroupId() {
        return userGroupId;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    @Override
    public int getVrMode() {
        return vrMode;
    }

    public int getStreamFlag() {
        return streamFlag;
    }

    public int getIdx() {
        return idx;
    }

    public int getCameraState() {
        return cameraState;
    }

    public int getConnectorState() {
        return connectorState;
    }

    public int isConnectorLive() {
        return isConnectorLive ? 1 : 0;
    }

    @Override
    public String toString() {
        return "StreamInfo{uid=" + uid + ", streamId=" + streamId + ", userGroupId=" + userGroupId + ", state=" + state + '}';
    }
}
