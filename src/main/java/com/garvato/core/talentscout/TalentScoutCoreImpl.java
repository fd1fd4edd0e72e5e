/*
 * Keeps the latest talent-scout state for the current user. The constructor registers this object
 * for core events and registers the protocol classes. requestState sends a state request, and the
 * server's notify (service 9531, command 2) arrives in onReceive, which writes its fields into one
 * shared TalentScoutInfo and then broadcasts that object to ITalentScoutClient listeners. The
 * three role checks read this object together with the auth core's user id. Leaving a channel
 * replaces it with an empty object, and because its status is 0 every role check returns false.
 */
package com.garvato.core.talentscout;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class TalentScoutCoreImpl extends AbstractBaseCore implements TalentScoutCore {
    private static final String TAG = "TalentScoutCoreImpl";

    private TalentScoutInfo talentScoutInfo;

    /**
     * This runs once per instance, so the notify class is registered with the mapper before any
     * state request goes out.
     */
    public TalentScoutCoreImpl() {
        ICoreManagerBase.addClient(this);
        TalentScoutProtocol.registerProtocols();
    }

    @Override
    public void requestState() {
        sendEntRequest(new TalentScoutProtocol.TalentScoutStateRequest());
        Logger2.info(TAG, "requestTalentScoutState");
    }

    @Override
    public TalentScoutInfo getTalentScoutInfo() {
        return talentScoutInfo;
    }

    @Override
    public boolean isScout() {
        // True only when state exists, status is 1 and the user id is positive and equals
        // scoutUid. For example, user 100 with scoutUid 100 and status 1 gives true, while status
        // 0 or user id 0 gives false.
        return null != talentScoutInfo && talentScoutInfo.status == 1 && ICoreManagerBase.getAuthCore().getUserId() > 0 &&
                ICoreManagerBase.getAuthCore().getUserId() == talentScoutInfo.scoutUid;
    }

    @Override
    public boolean isTalent() {
        // Same test as isScout, but the user id is matched against talentUid.
        return null != talentScoutInfo && talentScoutInfo.status == 1 && ICoreManagerBase.getAuthCore().getUserId() > 0 &&
                ICoreManagerBase.getAuthCore().getUserId() == talentScoutInfo.talentUid;
    }

    @Override
    public boolean isActive() {
        // Uses the same status and login test without matching either uid, so while status is 1 it
        // returns true for any logged-in user, including one who is neither party.
        return null != talentScoutInfo && talentScoutInfo.status == 1 && ICoreManagerBase.getAuthCore().getUserId() > 0;
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol service) {
        // Only the notify command of this service is handled, and every other ent packet passes
        // through untouched.
        if (service.getServiceId() == TalentScoutProtocol.Service2.SERVICE_ID &&
                service.getCommandId() == TalentScoutProtocol.Commands.CMD_NOTIFY) {
            TalentScoutProtocol.TalentScoutNotify notify = (TalentScoutProtocol.TalentScoutNotify) service;
            // The first notify creates the object, and the update right after writes the same
            // values again. Every later notify then changes this one instance in place, and the
            // same instance is handed to listeners each time.
            if (null == talentScoutInfo) {
                talentScoutInfo = new TalentScoutInfo(notify.status.intValue(), notify.scoutUid.longValue(),
                        notify.scoutName, notify.scoutTopid.longValue(), notify.scoutSubid.longValue(), notify.scoutUrl,
                        notify.talentUid.longValue(), notify.talentName, notify.talentTopid.longValue(),
                        notify.talentSubid.longValue(), notify.talentUrl, notify.totalGiftNum.longValue(),
                        notify.leftSec.intValue(), notify.extra);
            }
            talentScoutInfo.update(notify.status.intValue(), notify.scoutUid.longValue(), notify.scoutName,
                    notify.scoutTopid.longValue(), notify.scoutSubid.longValue(), notify.scoutUrl,
                    notify.talentUid.longValue(), notify.talentName,
                    notify.talentTopid.longValue(), notify.talentSubid.longValue(), notify.talentUrl,
                    notify.totalGiftNum.longValue(), notify.leftSec.intValue(), notify.extra);
            Logger2.info(TAG, "notify=" + talentScoutInfo.toString());

            // The broadcast comes after the update, so listeners receive the state already holding
            // this notify's values.
            ICoreManagerBase.notifyClients(ITalentScoutClient.class,
               "onTalentScoutInfo", talentScoutInfo);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // The state is replaced with an empty object rather than null, so getTalentScoutInfo stays
        // non-null after leaving and the role checks fail on status 0. The next notify then
        // updates this empty object instead of building a new one.
        talentScoutInfo = new TalentScoutInfo();
    }
}
