/*
 * Caches link-mic authorization results for anchors and reports them to listeners through
 * onAnchorLunMaiAuth notifications. requestAnchorLunMaiAuth either answers at once from the cache
 * or sends a request through the ent core. The reply later arrives in onReceive, and
 * handleAnchorLunMaiAuthRes converts it, stores it and broadcasts it. getAnchorLunMaiAuth only
 * reads the cache and sends nothing. The channel-link events below empty the shared map when the
 * current channel is left, or when the mic queue update does not list the logged-in user.
 */
package com.garvato.core.anchorlunmaiauth;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthProtocols.AnchorLunMaiAuthReq;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthProtocols.AnchorLunMaiAuthRes;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthProtocols.AnchorLunMaiAuthServiceType;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnchorLunMaiAuthCore extends AbstractBaseCore implements IAnchorLunMaiAuthCore {
    public static final String TAG = "AnchorLunMaiAuthCoreImpl";
    /**
     * Entries are keyed by buildCacheKey, and a later response for the same uid, tcid and scid
     * replaces the earlier entry; the two channel events below clear the whole map.
     */
    public Map<String, AnchorLunMaiAuthInfo> anchorLunMaiAuthInfoMap = new HashMap<>();

    public AnchorLunMaiAuthCore() {
        // Registers this instance with the core manager and the request and response classes with
        // the protocol mapper, once per instance.
        ICoreManagerBase.addClient(this);
        AnchorLunMaiAuthProtocols.registerProtocols();
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol proto) {
        // Service type and command id are checked before the instanceof test, so a packet with
        // other ids, or another class with the same ids, is ignored.
        if (proto != null && proto.getServiceType().equals(AnchorLunMaiAuthServiceType.serviceId)) {
            if (proto.getCommandId().equals(AnchorLunMaiAuthRes.COMMAND_ID)) {
                if (proto instanceof AnchorLunMaiAuthRes) {
                    AnchorLunMaiAuthRes authRes = (AnchorLunMaiAuthRes) proto;
                    Logger2.info(TAG, "onReceive: PAnchorLunMaiAuthRes  = " + authRes, new Object[0]);
                    handleAnchorLunMaiAuthRes(authRes);
                }
            }
        }
    }

    private void handleAnchorLunMaiAuthRes(AnchorLunMaiAuthRes pAnchorLunMaiAuthRes) {
        if (pAnchorLunMaiAuthRes != null) {
            AnchorLunMaiAuthInfo anchorLunMaiAuthInfo = new AnchorLunMaiAuthInfo();
            // Only a result of 0 opens live; any other value, such as 1, gives false.
            anchorLunMaiAuthInfo.openLive = pAnchorLunMaiAuthRes.result.longValue() == 0 ? true : false;
            anchorLunMaiAuthInfo.uid = pAnchorLunMaiAuthRes.uid.longValue();
            anchorLunMaiAuthInfo.ctype = pAnchorLunMaiAuthRes.ctype.longValue();
            anchorLunMaiAuthInfo.tcid = pAnchorLunMaiAuthRes.tcid.longValue();
            anchorLunMaiAuthInfo.scid = pAnchorLunMaiAuthRes.scid.longValue();
            anchorLunMaiAuthInfo.extendInfo = pAnchorLunMaiAuthRes.extendInfo;
            // The key is built from the ids in the response, not from the request. If a request
            // went out with tcid 0 and was rewritten to the current channel, the entry is stored
            // under the real ids, so a lookup with tcid 0 will not find it.
            String key = buildCacheKey(anchorLunMaiAuthInfo.uid, anchorLunMaiAuthInfo.tcid, anchorLunMaiAuthInfo.scid);
            this.anchorLunMaiAuthInfoMap.put(key, anchorLunMaiAuthInfo);
            Logger2.info(TAG, "responseAnchorLunMaiAuth: AnchorLunMaiAuthInfo : " + anchorLunMaiAuthInfo, new Object[0]);
            // The last notification argument tells listeners whether this result belongs to the
            // logged-in user.
            if (LoginUtil.getUid() == anchorLunMaiAuthInfo.uid) {
                notifyClients(AnchorLunMaiAuthClient.class, "onAnchorLunMaiAuth", Boolean.valueOf(anchorLunMaiAuthInfo.openLive), anchorLunMaiAuthInfo, true);
                return;
            } else {
                notifyClients(AnchorLunMaiAuthClient.class, "onAnchorLunMaiAuth", Boolean.valueOf(anchorLunMaiAuthInfo.openLive), anchorLunMaiAuthInfo, false);
                return;
            }
        }
        // Reached only for a null response; listeners get openLive false and no info object.
        notifyClients(AnchorLunMaiAuthClient.class, "onAnchorLunMaiAuth", false, null, false);
        Logger2.info(TAG, "reponseAnchorLunMaiAuth: pAnchorLunMaiAuthRes is null  ", new Object[0]);
    }

    /**
     * Joins the three ids in decimal with underscores, so buildCacheKey(12, 345, 6) gives
     * "12_345_6"; different triples cannot collide because each number is separated.
     */
    private String buildCacheKey(long uid, long tcid, long scid) {
        return uid + "_" + tcid + "_" + scid;
    }

    @Override // com.garvato.core.anchorlunmaiauth.IAnchorLunMaiAuthCore
    public void requestAnchorLunMaiAuth(long uid, long tcid, long scid, boolean forceRequest) {
        // When nobody is logged in, the method returns without any callback, so listeners hear
        // nothing for that call.
        if (!LoginUtil.isLogined()) {
            Logger2.info(TAG, "requestAnchorLunMaiAuth:is not Login", new Object[0]);
            return;
        }
        Logger2.info(TAG, "requestAnchorLunMaiAuth:uid = " + uid + " topSid = " + tcid + " subSid = " + scid + " refresh = " + forceRequest, new Object[0]);
        String key = buildCacheKey(uid, tcid, scid);
        // Goes to the network when the key is absent or forceRequest is set; otherwise it falls
        // through to the cached reply below.
        if (!this.anchorLunMaiAuthInfoMap.containsKey(key) || forceRequest) {
            AnchorLunMaiAuthReq requestMesasge = new AnchorLunMaiAuthReq();
            long topSid = tcid;
            // A tcid of 0 means "use the current channel": both ids are replaced, even a non-zero
            // scid. For example, a call with tcid 0 and scid 5, in a channel with top 100 and sub
            // 200, sends 100 and 200, while the cache check above used "uid_0_5".
            if (topSid == 0) {
                Logger2.info(TAG, "requestAnchorLunMaiAuth:topSid = 0", new Object[0]);
                topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
                scid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
            }
            requestMesasge.tcid = new Uint32(topSid);
            requestMesasge.scid = new Uint32(scid);
            ICoreManagerBase.getEntCore().send(requestMesasge, new DefaultEntRetryPolicy(5000, 2, 0.5f, false));
            // No notification is sent here; the callback comes later, when the response reaches
            // onReceive.
            return;
        }
        // A cache hit notifies at once; the last argument tells whether the cached uid is the
        // logged-in user.
        Logger2.info(TAG, "requestAnchorLunMaiAuth:cache", new Object[0]);
        AnchorLunMaiAuthInfo anchorLunMaiAuthInfo = this.anchorLunMaiAuthInfoMap.get(key);
        notifyClients(AnchorLunMaiAuthClient.class, "onAnchorLunMaiAuth", Boolean.valueOf(anchorLunMaiAuthInfo.openLive), anchorLunMaiAuthInfo, LoginUtil.getUid() == anchorLunMaiAuthInfo.uid);
    }

    @Override // com.garvato.core.anchorlunmaiauth.IAnchorLunMaiAuthCore
    public AnchorLunMaiAuthInfo getAnchorLunMaiAuth(long uid, long tcid, long scid) {
        AnchorLunMaiAuthInfo anchorLunMaiAuthInfo;
        String key = buildCacheKey(uid, tcid, scid);
        // The debug check avoids building the log string when debug logging is off.
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(TAG, "getAnchorLunMaiAuth:uid = " + uid + " topSid = " + tcid + " subSid = " + scid, new Object[0]);
        }
        // A missing key yields null rather than triggering a request; callers must use
        // requestAnchorLunMaiAuth to fetch.
        if (this.anchorLunMaiAuthInfoMap == null || !this.anchorLunMaiAuthInfoMap.containsKey(key)) {
            anchorLunMaiAuthInfo = null;
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(TAG, "getAnchorLunMaiAuth:is null", new Object[0]);
            }
        } else {
            anchorLunMaiAuthInfo = this.anchorLunMaiAuthInfoMap.get(key);
        }
        return anchorLunMaiAuthInfo;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        if (this.anchorLunMaiAuthInfoMap != null) {
            Logger2.info(TAG, "leaveCurrentChannel anchorLunMaiAuthInfoMap clear", new Object[0]);
            // Leaving a channel drops every cached result, so the next request for any anchor goes
            // to the network.
            this.anchorLunMaiAuthInfoMap.clear();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> uids, long topSid, long subSid, boolean paWaiting) {
        // Clears the cache when nobody is logged in, when the queue list is null, or when the
        // logged-in uid is not in it. For example, with uids [7, 9], user 8 clears the cache,
        // while user 9 keeps it.
        if ((!LoginUtil.isLogined() || uids == null || uids.size() < 0
                || LoginUtil.isLogined() && !uids.contains(Long.valueOf(LoginUtil.getUid())))
                && this.anchorLunMaiAuthInfoMap != null) {
            Logger2.info(TAG, "updateCurrentChannelMicQueue anchorLunMaiAuthInfoMap clear", new Object[0]);
            this.anchorLunMaiAuthInfoMap.clear();
        }
    }
}
