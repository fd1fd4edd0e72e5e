package com.garvato.core.channellink;

import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.basechannel.SessOneChat;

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

    void sendChannelOneChat(SessOneChat req);
}
