package com.garvato.core.gift;

import com.garvato.core.IBaseCore;
import com.garvato.core.channel.ChannelMessage;
import com.yy.mobile.liveapi.gift.GiftCondition;
import com.yy.mobile.liveapi.gift.GiftInterceptor;
import com.yy.mobile.liveapi.gift.GiftListCallback;
import java.util.List;
import java.util.Map;

public interface GiftCore extends IBaseCore {

    void queryGiftConfig();

    void queryGiftConfigWithXml(Map<String, String> extendInfo, String templateKey);

    void queryFreeGift();

    void sendFreeGift(int giftType, long toId, int num);

    void setPendingExtras(Map<String, String> extras);

    void queryUnionStatus(long anchorUid);

    void sendUnionGift(long uid, long toId, int unionType);

    GiftContainer getGiftContainer();

    void setContainerEnabled(boolean enabled);

    void sendGiftWithExtras(int giftType, long toId, int num, int sendType, Map<String, String> extras);

    void notifyComboFinished();

    void onComboClick();

    void sendGift(int giftType, long toId, int num, int sendType);

    List<GiftContainer.ReceivedGift> getGiftRecords();

    void resetUnreadCount();

    void setRecordUid(long uid);

    void clearRecords();

    boolean hasFreeGifts();

    /** Keeps, until the next login, that the first recharge came with the first-add offer. */
    void markFirstAddShown();

    /** True once markFirstAddShown was called for this login: the first recharge guide is shown. */
    boolean isFirstRechargeEligible();

    void notifyChatMessage(ChannelMessage message);

    void requestGiftGuildConfig(int type, int curDayGuides, int guideDays);

    GiftCoreImpl.GiftGuildInfo getGiftGuildInfo();

    void increaseGuildCount();

    long getCachedSid();

    void setCachedSid(long sid);

    boolean isChatInputShowing();

    void setArSendFilter(GiftCondition filter);

    void setPaidGiftInterceptor(GiftListCallback interceptor);

    void setComboGiftInterceptor(GiftInterceptor interceptor);

    boolean hasFlag(String value, int flag);

    void requestGiftList();

    /** Drops the gift data of every game (GiftManager). */
    void clearGiftCache();

    /** Keeps a game's gift data (gift type to count) under its app key. */
    void saveGiftData(Map<String, String> giftData, String appKey);

    /** Reports a game's gift event to the statistics: the event type, the gift, how many users and how much gold. */
    void reportGiftEvent(int type, long giftId, int users, int gold, Map<String, String> remarks);
}
