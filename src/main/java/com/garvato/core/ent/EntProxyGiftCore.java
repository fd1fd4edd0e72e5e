/*
 * Implements IEntProxyCore by routing gift calls to the GiftCore instance obtained from
 * CoreFactory. sendGift forwards only the gift id, target uid and stack count. sendPaidGift
 * instead builds a paid-gift channel message and adds it to GiftCore's container. The noble info
 * type is read from a static field on EntIdentity.UserNobleInfo.
 */
package com.garvato.core.ent;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreFactory;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.noble.EntIdentity;

public class EntProxyGiftCore extends AbstractBaseCore implements IEntProxyCore{
    @Override
    public void sendGift(String channelId, long uid, String nickname, long targetUid, String targetNickname, int giftId, int giftTypeId, String giftName, String comboId, boolean isCombo, int stackCount, boolean isLuckGift) {
        // Channel, sender, names, combo and luck arguments are ignored; the fourth argument is
        // always 0.
        CoreFactory.getCore(GiftCore.class).sendGift(giftId,targetUid,stackCount,0);
    }

    @Override
    public void sendPaidGift(String channelId, int giftId, String name, long uid, String showText) {
        // giftId is stored in giftTypeId, and name becomes the message's nickname.
        GiftChannelMessage msg=new GiftChannelMessage(GiftChannelMessage.GiftType.PaidGift,channelId);
        msg.giftTypeId=giftId;
        msg.nickname=name;
        msg.uid=uid;
        msg.text=showText;
        CoreFactory.getCore(GiftCore.class).getGiftContainer().addChannelMessage(msg);
    }

    @Override
    public int getUserNobleInfoType() {
        return EntIdentity.UserNobleInfo.nobleInfoType;
    }


}
