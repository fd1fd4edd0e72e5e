package com.garvato.core.mobilelive;

import com.garvato.core.live.livedata.LocationInfo;

/**
 * What an anchor-auth request (MobileLiveCoreImpl.requestAnchorAuth) carries.
 */
public class AnchorAuthParam {
    public boolean lianMai;
    public String title;
    public LocationInfo location;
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

    public AnchorAuthParam withSids(long topSid, long subSid) {
        return setChannel(topSid, subSid);
    }

    public AnchorAuthParam setAuthFlag(boolean forceAuth) {
        this.forceAuth = forceAuth;
        return this;
    }

    public AnchorAuthParam(LocationInfo location, String title, String timestamp, String photo) {
        this.location = location;
        this.title = title;
        this.lastTimesTamp = timestamp;
        this.photo = photo;
    }

    /** Whether the anchor shares the location with the audience. */
    public AnchorAuthParam withLocation(boolean enableLocation) {
        this.enableLocation = enableLocation;
        return this;
    }

    /** The page the broadcast was started from, as the host passed it. */
    public AnchorAuthParam withExtra(String extraKey, String extraValue) {
        this.extraKey = extraKey;
        this.extraValue = extraValue;
        return this;
    }

    /** A lian-mai auth: the media core switches to the lian-mai config and the channel pair is sent. */
    public AnchorAuthParam setLianMai(boolean lianMai) {
        this.lianMai = lianMai;
        this.isLianmai = lianMai;
        return this;
    }

    public AnchorAuthParam setChannel(long topSid, long subSid) {
        this.bindingChannelId = topSid;
        this.subChannelId = subSid;
        return this;
    }

    public void setContinueFlag(int time) {
        this.continueFlag = time;
    }

    public AnchorAuthParam setLastIsChByUid(boolean lastIsChByUid) {
        this.lastIsChByUid = lastIsChByUid;
        return this;
    }

    /** The channel the anchor was bound to last time. */
    public AnchorAuthParam setLastBindInfo(long channelId, long subChannelId) {
        this.bindingChannelId = channelId;
        this.subChannelId = subChannelId;
        return this;
    }
}
