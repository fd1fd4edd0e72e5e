/*
 * Builds and sends the red packet requests: preview, send, ad send, list, grab and anchor gold
 * reminder. Matching responses and broadcasts from the ent protocol channel come back through
 * onReceive and are turned into client notifications. Each grab request arms a five-second timeout
 * on a handler, and a matching grab response cancels it; if the timeout fires first, clients get a
 * grab error. Grabbed packet ids are kept per user in preferences as a JSON list, and entries
 * older than three minutes are dropped on each read. A closed flag follows the red packet config
 * and is reset when a channel with a non-zero top id is joined.
 */
package com.garvato.core.redpacket;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.redpacket.GrabRedPacketInfo.GrabUser;
import com.garvato.core.redpacket.RedPacketProtocol.MsgMaxType;
import com.garvato.core.redpacket.RedPacketProtocol.MsgMinType;
import com.garvato.core.redpacket.RedPacketProtocol.PAdRedPacketBC;
import com.garvato.core.redpacket.RedPacketProtocol.PAnchorGoldRemindReq;
import com.garvato.core.redpacket.RedPacketProtocol.PAnchorGoldRemindRsp;
import com.garvato.core.redpacket.RedPacketProtocol.PGetRedPacketListReq;
import com.garvato.core.redpacket.RedPacketProtocol.PGetRedPacketListRsp;
import com.garvato.core.redpacket.RedPacketProtocol.PGrabRedPacketReq;
import com.garvato.core.redpacket.RedPacketProtocol.PGrabRedPacketRsp;
import com.garvato.core.redpacket.RedPacketProtocol.PPreRedPacketReq;
import com.garvato.core.redpacket.RedPacketProtocol.PPreRedPacketRsp;
import com.garvato.core.redpacket.RedPacketProtocol.PRedPacketChBC;
import com.garvato.core.redpacket.RedPacketProtocol.PRedPacketReq;
import com.garvato.core.redpacket.RedPacketProtocol.PRedPacketRsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as a core client in its constructor, so the methods marked with CoreEvent receive
 * protocol and channel events.
 */
public class RedPacketCoreImpl extends AbstractBaseCore implements RedPacketCore {
    /**
     * Mirrors the closed value of the red packet config. The config listener changes it, joining a
     * channel resets it to false, and isClosed reads it.
     */
    boolean closed = false;
    /** Where the red packet panel was opened from (2: the anchor's settings panel). */
    private int entryType;

    /**
     * Registers this object as a client, registers the red packet protocol types and listens for
     * config updates. Clients get onCloseStateChanged only when the config's closed value differs
     * from the current flag, so repeated identical updates notify no one.
     */
    public RedPacketCoreImpl() {
        ICoreManagerBase.addClient(this);
        RedPacketProtocol.registerProtocols();

        ICoreManagerBase.getCore(IConfigCore.class).getConfig(RedPacketConfig.class).addListener(new ConfigListener() {
            @Override
            public void onUpdate(Config config) {
                Logger2.info("RedPacketCoreImpl", "onUpdate: " + config, new Object[0]);
                if (config instanceof RedPacketConfig) {
                    boolean isClosed = ((RedPacketConfig) config).getRedPacketData().closed;
                    if (RedPacketCoreImpl.this.closed != isClosed) {
                        RedPacketCoreImpl.this.closed = isClosed;
                        ICoreManagerBase.notifyClients(
                                IRedPacketClient.class, "onCloseStateChanged", new Object[]{RedPacketCoreImpl.this.closed});
                    }
                }
            }
        });
    }

    /**
     * Created with the looper of the constructing thread, so the timeout task runs on that thread.
     */
    private Handler handler = new UiHandler(Looper.myLooper());
    /**
     * Posted by each grab request and removed by a matching grab response. If it runs first,
     * clients get onGrabRedPacketReqError with no arguments.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger2.info(this, "timeoutTask is timeout!");
            notifyClients(IRedPacketClient.class, "onGrabRedPacketReqError");
        }
    };

    /**
     * Grab timeout, and also the unit of the saved packet age limit: 5000 * 36 = 180000 ms.
     */
    static final long TIMEOUT_MS = 5 * 1000;
    /**
     * Preference key for the per-user list of grabbed packets, stored as JSON.
     */
    static final String SAVED_REDPACKET_KEY = "saved_redpacket_key";

    /**
     * Dispatches incoming protocols of the red packet service by message type. Each branch casts
     * to the matching response class and forwards the fields that clients need; protocols of other
     * services are ignored.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol iEntProtocol) {
        if (iEntProtocol.getServiceType().equals(MsgMaxType.redPacketServiceType)) {
            if (iEntProtocol.getMsgType().equals(MsgMinType.preRedPacketRspType)) {
                PPreRedPacketRsp rsp = (PPreRedPacketRsp) iEntProtocol;
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "PPreRedPacketRsp-> " + rsp);

                // Only a zero result reaches clients. A failure is logged, and only when the
                // extend map carries an errmsg.
                if (rsp.result.intValue() == 0) {
                    ICoreManagerBase.notifyClients(IRedPacketClient.class, "onPreRedPacketRsp",
                            new Object[]{new PreRedPacketInfo(rsp)});
                } else if (rsp.result.intValue() != 0 && rsp.extend != null && rsp.extend.get("errmsg") != null) {
                    Logger2.error(this, "[PPreRedPacketRsp] error, errmsg = " + rsp.extend.get("errmsg"));
                }
            } else if (iEntProtocol.getMsgType().equals(MsgMinType.redPacketRspType)) {
                PRedPacketRsp rsp = (PRedPacketRsp) iEntProtocol;
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "PRedPacketRsp-> " + rsp);

                // A response whose extend carries adRPCfgId, the key that sendAdRedPacketReq adds
                // to its request, goes to the ad callback. Any other response goes to
                // onSendRedPacketRsp with the same arguments.
                if (rsp.extend.get("adRPCfgId") != null) {
                    ICoreManagerBase.notifyClients(IRedPacketClient.class,
                            "onSendAdRedPacketRsp",
                            new Object[]{rsp.result.intValue(), rsp.status.longValue(), rsp.extend});
                } else {
                    ICoreManagerBase.notifyClients(IRedPacketClient.class,
                            "onSendRedPacketRsp",
                            new Object[]{rsp.result.intValue(), rsp.status.longValue(), rsp.extend});
                }
            } else if (iEntProtocol.getMsgType().equals(MsgMinType.redPacketChBroadcastType)) {
                // Channel broadcasts are wrapped and forwarded without checking a result code.
                PRedPacketChBC rpcbc = (PRedPacketChBC) iEntProtocol;
                ICoreManagerBase.notifyClients(IRedPacketClient.class, "onGetRedPacketBC",
                        new Object[]{new RedPacketBroadcast(rpcbc)});
            } else if (iEntProtocol.getMsgType().equals(MsgMinType.getRedPacketListRspType)) {
                PGetRedPacketListRsp rsp = (PGetRedPacketListRsp) iEntProtocol;
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "PGetRedPacketListRsp-> " + rsp);

                // Forwarded whatever the result, so clients must check the result code themselves.
                ICoreManagerBase.notifyClients(IRedPacketClient.class, "onGetRedPacketListRsp",
                        new Object[]{rsp.result.intValue(), rsp.validRedPacketNum.intValue(), rsp.redPacketList, rsp.extend});
            } else if (iEntProtocol.getMsgType().equals(MsgMinType.grabRedPacketRspType)) {
                PGrabRedPacketRsp rsp = (PGrabRedPacketRsp) iEntProtocol;
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "PGrabRedPacketRsp-> " + rsp);

                // Own and ad grab responses cancel the pending timeout; a type 1 broadcast does not.
                if (rsp.extend.get("key_get_ad_redpacket") != null || rsp.type.intValue() != 1) {
                    handler.removeCallbacks(timeoutTask);
                }
                // Built once and shared by whichever callback the branches below choose.
                GrabRedPacketInfo info = new GrabRedPacketInfo(rsp);
                // The ad key is checked first, so an ad response goes to onGrabAdRedPacketRsp
                // whatever its type. A response without that key whose type is neither 0 nor 1
                // notifies no one.
                if (rsp.extend.get("key_get_ad_redpacket") != null) {
                    // 红包广告
                    notifyClients(IRedPacketClient.class, "onGrabAdRedPacketRsp", info);
                } else if (rsp.type.intValue() == 0) {
                    // 本人抢到红包回包
                    currentGrabUser = info.grabUser;
                    // Only the user's own grab response updates currentGrabUser, and it does so
                    // before clients are notified, so a callback that reads getGrabUser already
                    // sees the new user.
                    notifyClients(IRedPacketClient.class, "onGrabRedPacketRsp", info);
                } else if (rsp.type.intValue() == 1) {
                    // 组播抢到红包的用户
                    notifyClients(IRedPacketClient.class, "onGrabRedPacketBroadCast", info);
                }

            } else if (iEntProtocol.getMsgType().equals(MsgMinType.anchorGoldRemindRspType)) {
                PAnchorGoldRemindRsp rsp = (PAnchorGoldRemindRsp) iEntProtocol;
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "PAnchorGoldRemindRsp-> " + rsp);

                // As with the preview response, only success is forwarded and a failure with an
                // errmsg is logged.
                if (rsp.result.intValue() == 0) {
                    ICoreManagerBase.notifyClients(IRedPacketClient.class, "onAnchorGoldRemind",
                            new Object[]{rsp.goldRemind, rsp.remindText});
                } else if (rsp.result.intValue() != 0 && rsp.extend != null && rsp.extend.get("errmsg") != null) {
                    Logger2.error(this, "[PAnchorGoldRemindRsp] error, errmsg = " + rsp.extend.get("errmsg"));
                }
            } else if (iEntProtocol.getMsgType().equals(MsgMinType.adRedPacketBroadcastType)) {
                PAdRedPacketBC pAdRedPacketBC = (PAdRedPacketBC) iEntProtocol;
                Logger2.debug("RedPacketCoreImpl", "->onReceive pAdRedPacketBC " + pAdRedPacketBC);
                ICoreManagerBase.notifyClients(IRedPacketClient.class, "onAdRedPacketBC",
                        new Object[]{AdRedPacketBcConverter.buld(pAdRedPacketBC)});
            }
        }
    }


    /**
     * Appends a record stamped with the current time for the logged-in user and rewrites the whole
     * stored list. Nothing is saved when uid is 0 or less. Reading through getSavedRedPacket first
     * drops stale entries, so the rewritten list holds the fresh entries plus the new one.
     */
    private void saveCurrentGrabRedPacket(String redpacketId) {
        long uid = LoginUtil.getUid();
        if (uid > 0) {
            List<SavedRedPacket> list = getSavedRedPacket();
            PreferenceUtil pu = PreferenceUtil.getInstance(uid);
            if (list != null) {
                SavedRedPacket savedRedPacket = new SavedRedPacket();
                savedRedPacket.uid = uid;
                savedRedPacket.redpacketId = redpacketId;
                savedRedPacket.time = System.currentTimeMillis();
                savedRedPacket.expired = false;
                list.add(savedRedPacket);
                pu.putString(SAVED_REDPACKET_KEY, JsonParser.toJson(list));
                Logger2.info(this, "->saveCurrntGrabRedPacket redpacketId=" + redpacketId);
            }
        }
    }

    /**
     * Returns the logged-in user's grabbed packets that are younger than the age limit, and writes
     * the trimmed list back so stale entries do not pile up. Returns an empty list when no user is
     * logged in or nothing is stored. On a parse or write failure the error is logged and the list
     * is returned as it stood.
     */
    @Override
    public List<SavedRedPacket> getSavedRedPacket() {
        List<SavedRedPacket> list = new ArrayList<>();
        long uid = LoginUtil.getUid();
        if (uid > 0) {
            PreferenceUtil pu = PreferenceUtil.getInstance(uid);
            String result = pu.getString(SAVED_REDPACKET_KEY);
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "->getSavedRedPacket result=" + result);
            if (!StringUtil.isNullOrEmpty(result)) {
                try {
                    list = JsonParser.parseJsonList(result, SavedRedPacket.class);
                    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                        SavedRedPacket savedRedPacket = (SavedRedPacket) iterator.next();
                        // Example: an entry saved 200000 ms ago exceeds 180000 and is removed,
                        // while one saved 100000 ms ago is kept.
                        if (System.currentTimeMillis() - savedRedPacket.time > TIMEOUT_MS * 36) {
                            iterator.remove();// 超过3分钟的直接去掉
                        }
                    }
                    if (!Logger2.isLogLevelAboveDebug())
                        Logger2.debug(this, "->getSavedRedPacket list=" + list);
                    pu.putString(SAVED_REDPACKET_KEY, JsonParser.toJson(list));// 保存
                } catch (Exception e) {
                    Logger2.logThrowable(this, e);
                }
            }
        }
        return list;
    }

    /**
     * True when the id matches a saved entry of the current user that is within the age limit; a
     * null or empty id always gives false. Each call re-reads and rewrites the preference through
     * getSavedRedPacket.
     */
    @Override
    public boolean isRedPacketGrabbed(String redpacketId) {
        if (!StringUtil.isNullOrEmpty(redpacketId)) {
            List<SavedRedPacket> list = getSavedRedPacket();
            if (list != null) {
                for (SavedRedPacket savedRedPacket : list) {
                    if (savedRedPacket.redpacketId.equals(redpacketId)) {
                        Logger2.info(this, "the redpacket had been grabed!");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps failed red packet requests to error callbacks by request type. A failed grab request is
     * only logged here; its client error comes from the timeout task, which is still pending
     * because no response cancelled it.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol iEntProtocol, EntError entError) {
        if (iEntProtocol.getServiceType().equals(MsgMaxType.redPacketServiceType)) {
            if (iEntProtocol.getMsgType().equals(PGrabRedPacketReq.msgType)) {
                Logger2.warn(this, "onError: PGrabRedPacketReq  = " + (PGrabRedPacketReq) iEntProtocol);
            } else if (iEntProtocol.getMsgType().equals(PPreRedPacketReq.msgType)) {
                Logger2.warn(this, "onError: PPreRedPacketReq  = " + (PPreRedPacketReq) iEntProtocol);
                notifyClients(IRedPacketClient.class, "onPreRedPacketReqError");
            } else if (iEntProtocol.getMsgType().equals(PRedPacketReq.msgType)) {
                Logger2.warn(this, "onError: PRedPacketReq  = " + (PRedPacketReq) iEntProtocol);
                notifyClients(IRedPacketClient.class, "onRedPacketReqError");
            } else if (iEntProtocol.getMsgType().equals(PGetRedPacketListReq.msgType)) {
                Logger2.warn(this, "onError: PGetRedPacketListReq  = " + (PGetRedPacketListReq) iEntProtocol);
                notifyClients(IRedPacketClient.class, "onGetRedPacketListError");
            }
        }
    }

    /**
     * Sends the preview request for an anchor with the local version string and a fixed platform
     * value of 1. The reply arrives in onReceive as onPreRedPacketRsp, and a failure arrives as
     * onPreRedPacketReqError.
     */
    @Override
    public void sendPreRedPacketReq(int anchorId) {
        PPreRedPacketReq req = new PPreRedPacketReq();
        req.anchorId = Uint32.toUInt(anchorId);
        req.yyVersion = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).toVersionString();
        req.platform = Uint32.toUInt(1);

        sendEntRequest(req);
    }

    @Override
    public void sendRedPacketReq(long anchorId, int userProxy, long realPopularity,
                                 int redPacketType, long totalAmount, int num, String word) {
        sendRedPacketReqWithExtras(anchorId, userProxy, realPopularity, redPacketType, totalAmount, num, word, null);
    }

    /**
     * Fills the send request with the packet terms plus device and network details, and attaches
     * sugg_token from the channel link core when the user is in a channel. Extras are merged in
     * afterwards.
     */
    @Override
    public void sendRedPacketReqWithExtras(long anchorId, int userProxy, long realPopularity,
                                           int redPacketType, long totalAmount, int num, String word,
                                           Map<String, String> extras) {
        PRedPacketReq req = new PRedPacketReq();
        req.anchorId = Uint32.toUInt(anchorId);
        req.userType = Uint32.toUInt(userProxy);
        req.redPacketType = Uint32.toUInt(redPacketType);
        req.totalAmount = Uint32.toUInt(totalAmount);
        req.redPacketNum = Uint32.toUInt(num);
        req.realPopularity = Uint32.toUInt(realPopularity);
        req.word = word;
        req.yyVersion = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).toVersionString();
        req.platform = Uint32.toUInt(1);
        req.source = DeviceUtil.getSource(getContext());
        req.imei = DateUtil.getImei(AppConfig.getInstance().getAppContext());
        req.ip = NetworkUtil.getIpAddress();
        req.mac = DateUtil.getMac(AppConfig.getInstance().getAppContext());
        // The token is looked up only when current channel info exists. When there is no channel
        // or the token is null, extend is left as the request class set it.
        if (ICoreManagerBase.getChannelCore().getCurrentChannelInfo() != null) {
            String suggToken = ICoreManagerBase.getCore(IChannelLinkCore.class).getSuggToken();
            if (suggToken != null) {
                Map map = new HashMap<>();
                map.put("sugg_token", suggToken);
                req.extend = map;
            }
        }
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "PRedPacketReq req " + req);

        // Extras are merged after the token, so a caller's key of the same name replaces
        // sugg_token.
        if (extras != null && !extras.isEmpty()) {
            req.extend.putAll(extras);
        }
        Logger2.debug(this, "PRedPacketReq req " + req);
        sendEntRequest(req);
    }

    /**
     * Sends an ad red packet through the common path with fixed values: user type 3, packet type
     * 1, amount 0, count 1 and an empty word. The adRPCfgId extra is what lets onReceive route the
     * reply to onSendAdRedPacketRsp.
     */
    @Override
    public void sendAdRedPacketReq(long anchorId, long realPopularity, int adRPCfgId) {
        HashMap<String, String> extend = new HashMap<>();
        extend.put("adRPCfgId", String.valueOf(adRPCfgId));
        sendRedPacketReqWithExtras(anchorId, 3, realPopularity, 1, 0, 1, "",
                extend);
    }

    /**
     * Requests one page of the red packet list. Replies come back as onGetRedPacketListRsp and
     * failures as onGetRedPacketListError.
     */
    @Override
    public void sendGetRedPacketListReq(int pageIndex) {
        PGetRedPacketListReq req = new PGetRedPacketListReq();
        req.pageIndex = Uint32.toUInt(pageIndex);
        req.yyVersion = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).toVersionString();
        req.platform = Uint32.toUInt(1);

        sendEntRequest(req);
    }

    @Override
    public void grabRedPacket(String encryptedRedPacketId) {
        grabRedPacketWithExtras(encryptedRedPacketId, null);
    }

    /**
     * Sends a grab request with platform, version, IP and MAC in extend, then restarts the grab
     * timeout. Extras are merged last, so they override those keys.
     */
    @Override
    public void grabRedPacketWithExtras(String encryptedRedPacketId, Map<String, String> extras) {
        PGrabRedPacketReq req = new PGrabRedPacketReq();
        req.redPacketId = encryptedRedPacketId;
        String ver = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).toVersionString();
        req.extend.put("PLATFORM", "1");
        req.extend.put("YYVERSION", ver);
        req.extend.put("IP", NetworkUtil.getIpAddress());
        req.extend.put("MAC", DateUtil.getMac(AppConfig.getInstance().getAppContext()));

        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "reqGrabRedPacket req " + req);

        if (extras != null) {
            req.extend.putAll(extras);
        }

        Logger2.debug(this, "reqGrabRedPacket req " + req);

        sendEntRequest(req);

        // Removing before posting keeps at most one timeout pending. A second grab within five
        // seconds therefore restarts the window instead of producing two error callbacks.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, TIMEOUT_MS);
    }

    /**
     * User from the last own grab response (type 0), or whatever setGrabUser last stored; null
     * until either happens.
     */
    GrabUser currentGrabUser;

    @Override
    public GrabUser getGrabUser() {
        return currentGrabUser;
    }

    @Override
    public void setGrabUser(GrabUser grabUser) {
        currentGrabUser = grabUser;
    }

    @Override
    public void sendAnchorGoldRemindReq(int anchorId) {
        PAnchorGoldRemindReq req = new PAnchorGoldRemindReq();
        req.anchorId = Uint32.toUInt(anchorId);
        req.yyVersion = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).toVersionString();
        req.platform = Uint32.toUInt(1);
        sendEntRequest(req);
    }

    /**
     * On joining a channel with a non-zero top id, resets the closed flag and pushes the current
     * config back through updateConfig. If that update reaches the listener in the constructor,
     * its closed value is compared against false, and clients are notified when the two differ.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {

        if (channelInfo.topSid != 0) {
            // 需要将关闭状态重置为未关闭
            closed = false;

            RedPacketConfig redPacketConfig = ICoreManagerBase.getCore(IConfigCore.class).getConfig(RedPacketConfig.class);

            if (redPacketConfig != null) {
                ICoreManagerBase.getCore(IConfigCore.class).updateConfig(redPacketConfig);
            }
        }

    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }
}
