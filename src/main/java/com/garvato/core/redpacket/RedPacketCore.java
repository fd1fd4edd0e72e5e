package com.garvato.core.redpacket;

import com.garvato.core.IBaseCore;
import com.garvato.core.redpacket.GrabRedPacketInfo.GrabUser;
import java.util.List;
import java.util.Map;

public interface RedPacketCore extends IBaseCore {

    List<SavedRedPacket> getSavedRedPacket();

    boolean isRedPacketGrabbed(String redpacketId);

    void sendPreRedPacketReq(int anchorId);

    void sendRedPacketReq(long anchorId, int userProxy, long realPopularity, int redPacketType, long totalAmount, int num, String word);

    void sendRedPacketReqWithExtras(long anchorId, int userProxy, long realPopularity, int redPacketType, long totalAmount, int num, String word, Map<String, String> extras);

    void sendAdRedPacketReq(long anchorId, long realPopularity, int adRPCfgId);

    void sendGetRedPacketListReq(int pageIndex);

    void grabRedPacket(String encryptedRedPacketId);

    void grabRedPacketWithExtras(String encryptedRedPacketId, Map<String, String> extras);

    GrabUser getGrabUser();

    void setGrabUser(GrabUser grabUser);

    void sendAnchorGoldRemindReq(int anchorId);

    boolean isClosed();

    void setEntryType(int entryType);
}
