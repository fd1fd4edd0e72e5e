package com.garvato.core.channel;

import java.util.TreeMap;

/**
 * What the logged-in user may do in the channel: the role on each sub-channel and the text and
 * voice limits. Roles follow the channel's scale: 20 guest, 88 member, 150 sub-channel manager,
 * 200 manager, 230 vice owner, 255 owner, 400 channel police.
 */
public class ChannelLoginUserPowerInfo {
    public long userId;
    public long topSid;
    public long subSid;
    public TreeMap<Long, Integer> channelRolerMap = new TreeMap<>();
    public boolean disableText;
    public boolean disableVoice;
    public boolean inSpeakableList;
    public boolean isFreeVoice;

    /** The role on the sub-channel, or on the top channel when the sub-channel gives none. */
    public int getRole(long topSid, long subSid) {
        Integer role = channelRolerMap.get(subSid);
        if (role == null) {
            role = channelRolerMap.get(topSid);
        }
        return role == null ? 0 : role;
    }

    public boolean isChannelGuest(long topSid, long subSid) {
        return getRole(topSid, subSid) < 25;
    }

    public boolean isChannelMember(long topSid, long subSid) {
        return getRole(topSid, subSid) >= 88;
    }

    public boolean isChannelAdmin(long topSid, long subSid) {
        return getRole(topSid, subSid) >= 150;
    }

    public boolean isChannelMA(long topSid, long subSid) {
        return getRole(topSid, subSid) >= 200;
    }

    public boolean isChannelVP(long topSid, long subSid) {
        return getRole(topSid, subSid) >= 230;
    }

    public boolean isChannelOW(long topSid, long subSid) {
        return getRole(topSid, subSid) >= 255;
    }

    public boolean isChannelPOLICE(long topSid, long subSid) {
        return getRole(topSid, subSid) == 400;
    }

    /** Clears the limits of the sub-channel left behind; the roles stay. */
    public void reset() {
        disableText = false;
        disableVoice = false;
        inSpeakableList = false;
        isFreeVoice = false;
    }

    public void resetAll() {
        reset();
        userId = 0;
        topSid = 0;
        subSid = 0;
        channelRolerMap.clear();
    }

    @Override
    public String toString() {
        return "ChannelLoginUserPowerInfo{userId=" + userId + ", topSid=" + topSid + ", subSid=" + subSid + ", roles=" + channelRolerMap
                + ", disableText=" + disableText + ", disableVoice=" + disableVoice + '}';
    }
}
