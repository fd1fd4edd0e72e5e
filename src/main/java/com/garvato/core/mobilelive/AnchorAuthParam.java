package com.garvato.core.mobilelive;

import com.garvato.core.live.livedata.LocationInfo;

public class AnchorAuthParam {
    public boolean lianMai;
    public String title;
    public LocationInfo location;
    public String timestamp;
    public boolean createChannel;
    public long bindingChannelId;
    public String photo;
    public String recentLiveId;
    public int continueFlag;
    public boolean enableLocation;
    public int channelType;
    public long subChannelId;
    public boolean isLianmai;
    public long srcVstreamTid;
    public long srcVstreamSid;
    public String extraKey;
    public String extraValue;
    public boolean isMobileScreencap;
    public boolean specialLogic;
    public String lastTimesTamp;
    public boolean forceAuth;
    private boolean lastIsChByUid;

    public AnchorAuthParam setLianMai(boolean arg0) {
        this.lianMai = arg0;
        return this;
    }

    public void setContinueFlag(int time) {
        this.continueFlag = time;
    }

    public AnchorAuthParam setLastIsChByUid(boolean arg0) {
        this.lastIsChByUid = arg0;
        return this;
    }
}
