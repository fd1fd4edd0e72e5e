// Stand-in for the host SDK's ChannelLinkCore, the channel-link core as the plug-in implements it.
package com.garvato.core.basechannel;

import java.util.HashMap;

/**
 * The channel-link core as the plug-in implements it: IChannelLinkCore plus the operations only
 * ChannelLinkCoreImp's own pieces and the channel SDK events use.
 */
public interface ChannelLinkCore extends IChannelLinkCore {

    void openMic(boolean clearMode);

    String getHomeClickToken();

    String getRecommend();

    boolean isChannelReady();

    boolean isChatCtrlEnabled();

    void setChatCtrlEnabled(boolean enabled);

    boolean isFlagOn();

    boolean isInManagerList(long uid);

    int getMicCountdown();

    void changeSubChannel2(long newTopSid, long newSubSid, boolean isPlain, String password, String templateId, String from, HashMap<String, String> extendInfo);

    void queryUserChatCtrl(long uid);

    void reqMicInviteCancel(long sid, long chorusUid, long modUid);

    void reqMicInvitedChorus(long sid, long chorusUid, long modUid);

    void reqUserPermissions2(long sid, long uid);


    /** The top channel the user is in. */
    default long getChannelId() {
        return getCurrentChannelInfo().topSid;
    }

    // Lian mai's hand-over of an accepted or cancelled link; the channel side keeps no link state.
    default void acceptChannelMic(long sessionKey, long tcid, long scid) {
    }

    default void cancelChannelLink(long tcid, long sessionKey, long uid) {
    }
}
