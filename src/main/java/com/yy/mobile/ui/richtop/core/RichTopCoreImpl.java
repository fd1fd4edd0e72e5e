/*
 * Keeps the client-side contribution rankings for the channel the user is in and passes server
 * replies on to IRichTopClient listeners. Each query method builds a request object and sends it
 * with sendEntRequest. Replies come back through onReceive, which branches first on service id and
 * then on command id and drops most list replies that belong to another channel. A matching reply
 * rebuilds one of four public lists through a handle method, which then notifies listeners with
 * that list. The lists are cleared and refilled in place, so the object a getter returns is the
 * same one that later replies overwrite. Leaving a channel empties all four lists through
 * clearData.
 */
package com.yy.mobile.ui.richtop.core;

import android.text.TextUtils;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.richtop.core.HourRankProtocols.HourRankBroadcast;
import com.yy.mobile.ui.richtop.core.HourRankProtocols.HourRankCommands;
import com.yy.mobile.ui.richtop.core.HourRankProtocols.HourRankInfoResponse;
import com.yy.mobile.ui.richtop.core.HourRankProtocols.HourRankRequest;
import com.yy.mobile.ui.richtop.core.HourRankProtocols.RichTopService;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryLiveCountReq;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryLiveCountRsp;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryLiveGiftReq;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryLiveGiftRsp;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryLiveRankReq;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryLiveRankRsp;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryLiveTotalReq;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryLiveTotalRsp;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryMyGiftReq;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryMyGiftRsp;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryWeekRankReq;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryWeekRankRsp;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryWeekTotalNotify;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryWeekTotalReq;
import com.yy.mobile.ui.richtop.core.RichTopProtocol.QueryWeekTotalRsp;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftConfigParser.FreeGiftConfigItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static com.yy.mobile.ui.richtop.core.RichTopProtocol.PROTO_ID_11003;
import static com.yy.mobile.ui.richtop.core.RichTopProtocol.PROTO_ID_7003;
import static com.yy.mobile.ui.richtop.core.RichTopProtocol.PROTO_ID_7004;
import static com.yy.mobile.ui.richtop.core.RichTopProtocol.PROTO_ID_8001;
import static com.yy.mobile.ui.richtop.core.RichTopProtocol.PROTO_ID_8002;
import static com.yy.mobile.ui.richtop.core.RichTopProtocol.PROTO_ID_8003;
import static com.yy.mobile.ui.richtop.core.RichTopProtocol.PROTO_ID_8006;
import static com.yy.mobile.ui.richtop.core.RichTopProtocol.PROTO_ID_8007;

public class RichTopCoreImpl extends AbstractBaseCore implements IRichTopCore, RichTopCore {
    private static final String TAG = "RichTopCoreImpl";

    /**
     * Only stored and read through setRichTopEnabled and isRichTopEnabled; no code in this class
     * acts on it.
     */
    public boolean richTopEnabled = false;
    /**
     * Filled from week rank replies by handleRichTopList.
     */
    public List<RichTopInfo> richTopList;
    /**
     * Filled from live rank replies by handleRichTopLive.
     */
    public List<RichTopInfo> richTopLiveList;
    /**
     * Filled from the user's gift history by handleRichTopGift; unlike the other three lists, this
     * one is a LinkedList.
     */
    public List<RichTopGiftInfo> richTopGiftList;
    /**
     * Filled from live gift history by handleRichTopLiveGift.
     */
    public List<RichTopLiveGiftInfo> richTopLiveGiftList;

    /**
     * Within this class it is only ever set to false, by clearData and setPending.
     */
    public boolean pending;

    public RichTopCoreImpl() {
        ICoreManagerBase.addClient(this);
        RichTopProtocol.registerProtocols();
        HourRankProtocols.registerProtocols();

        this.richTopList = new ArrayList<>();
        this.richTopLiveList = new ArrayList<>();
        this.richTopGiftList = new LinkedList<>();
        this.richTopLiveGiftList = new ArrayList<>();
        pending = false;
    }

    @Override
    public List<RichTopInfo> getRichTopList() {
        return richTopList;
    }

    @Override
    public List<RichTopInfo> getRichTopLiveList() {
        return richTopLiveList;
    }

    @Override
    public List<RichTopGiftInfo> getRichTopGiftList() {
        return richTopGiftList;
    }

    @Override
    public List<RichTopLiveGiftInfo> getRichTopLiveGiftList() {
        return richTopLiveGiftList;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    /**
     * Can only clear the flag: a call with true, or any call while the flag is already false,
     * leaves it unchanged. For example, pending true with setPending(false) gives false, while
     * pending false with setPending(true) stays false.
     */
    @Override
    public void setPending(boolean pending) {
        if (!this.pending) {
            return;
        }
        if (!pending) {
            this.pending = false;
        }
    }

    @Override
    public boolean isRichTopEnabled() {
        return richTopEnabled;
    }

    @Override
    public void setRichTopEnabled(boolean enabled) {
        richTopEnabled = enabled;
    }

    /**
     * Dispatch goes by service id first and then by command id; a message from any other service,
     * or with an unknown command, is ignored. The week rank, my gift, live gift and live rank
     * replies also require result 0 and a matching channel. Live total and live count check only
     * the channel. Week total, its notify, and both hour rank messages skip the channel check.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol entProtocol) {
        if (entProtocol == null) {
            return;
        }
        if (entProtocol.getServiceId().equals(RichTopProtocol.RichTopServiceId.RICH_TOP_SERVICE_ID)) {
            // The check ensures the string concatenation runs only when debug logging is on.
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onReceive " + entProtocol, new Object[0]);
            }
            if (entProtocol.getCommandId().equals(RichTopProtocol.RichTopCommand.WEEK_RANK_RSP_CMD)) {
                QueryWeekRankRsp rsp = (QueryWeekRankRsp) entProtocol;
                if (rsp.result.intValue() == 0) {
                    if (isCurrentChannel(rsp.channelId, rsp.subChannelId)) {
                        handleRichTopList(rsp.channelId, rsp.subChannelId, rsp.rank);
                    }
                }
            } else if (entProtocol.getCommandId().equals(RichTopProtocol.RichTopCommand.WEEK_TOTAL_RSP_CMD)) {
                QueryWeekTotalRsp rsp = (QueryWeekTotalRsp) entProtocol;
                // The reply and the server-pushed notify both reach listeners through the same
                // onQueryWeekTotalRsp callback, with the total as a long.
                notifyClients(IRichTopClient.class, "onQueryWeekTotalRsp",
                        new Object[]{rsp.total.longValue()});
            } else if (entProtocol.getCommandId().equals(RichTopProtocol.RichTopCommand.WEEK_TOTAL_NOTIFY_CMD)) {
                QueryWeekTotalNotify rsp = (QueryWeekTotalNotify) entProtocol;
                Logger2.info(TAG, "onQueryWeekTotalRsp onReceive " + rsp, new Object[0]);
                notifyClients(IRichTopClient.class, "onQueryWeekTotalRsp",
                        new Object[]{rsp.total.longValue()});
            } else if (entProtocol.getCommandId().equals(RichTopProtocol.RichTopCommand.LIVE_TOTAL_RSP_CMD)) {
                QueryLiveTotalRsp rsp = (QueryLiveTotalRsp) entProtocol;
                if (isCurrentChannel(rsp.channelId, rsp.subChannelId)) {
                    notifyClients(IRichTopClient.class, "onQueryLiveTotalRsp",
                            new Object[]{rsp.total.longValue()});
                }
            } else if (entProtocol.getCommandId().equals(RichTopProtocol.RichTopCommand.MY_GIFT_RSP_CMD)) {
                QueryMyGiftRsp rsp = (QueryMyGiftRsp) entProtocol;
                if (rsp.result.intValue() == 0) {
                    if (isCurrentChannel(rsp.channelId, rsp.subChannelId)) {
                        handleRichTopGift(rsp.channelId, rsp.subChannelId, rsp.history, rsp.uid);
                    }
                }
            } else if (entProtocol.getCommandId().equals(RichTopProtocol.RichTopCommand.LIVE_GIFT_RSP_CMD)) {
                QueryLiveGiftRsp rsp = (QueryLiveGiftRsp) entProtocol;
                if (rsp.result.intValue() == 0) {
                    if (isCurrentChannel(rsp.channelId, rsp.subChannelId)) {
                        handleRichTopLiveGift(rsp.channelId, rsp.subChannelId, rsp.history);
                    }
                }
            }
        } else if (entProtocol.getServiceId().equals(RichTopProtocol.RichTopServiceId.ENT_SERVICE_ID)) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "onReceive " + entProtocol, new Object[0]);
            }
            if (entProtocol.getCommandId().equals(RichTopProtocol.RichTopCommand.LIVE_RANK_RSP_CMD)) {
                QueryLiveRankRsp rsp = (QueryLiveRankRsp) entProtocol;
                if (rsp.result.intValue() == 0) {
                    if (isCurrentChannel(rsp.topCid, rsp.subCid)) {
                        handleRichTopLive(rsp.topCid, rsp.subCid, rsp.contribution);
                    }
                }
            } else if (entProtocol.getCommandId().equals(RichTopProtocol.RichTopCommand.LIVE_COUNT_RSP_CMD)) {
                QueryLiveCountRsp rsp = (QueryLiveCountRsp) entProtocol;
                if (isCurrentChannel(rsp.topCid, rsp.subCid)) {
                    notifyClients(IRichTopClient.class, "onQueryLiveCountRsp",
                            new Object[]{rsp.hasLiveRichTop.intValue(), rsp.count.longValue()});
                }
            }

        } else if (entProtocol.getServiceId().equals(RichTopService.serviceId)) {
            if (entProtocol.getCommandId().equals(HourRankCommands.hourRankRspCmd)) {
                HourRankInfoResponse r = (HourRankInfoResponse) entProtocol;
                // delay stays -1 when the reply has no "delaySeconds"; otherwise it is converted
                // to milliseconds, so "5" becomes 5000. Integer.valueOf throws
                // NumberFormatException for a non-numeric value.
                int delay = -1;
                if (r.extras.containsKey("delaySeconds")) {
                    delay = Integer.valueOf(r.extras.get("delaySeconds")) * 1000;
                }
                notifyClients(IRichTopClient.class, "onQueryHourRankInfoRsp",
                        new Object[]{r.status.intValue(), r.uid.longValue(), r.rank.intValue(), delay});
            } else if (entProtocol.getCommandId().equals(HourRankCommands.hourRankBroadcastCmd)) {
                HourRankBroadcast bc = (HourRankBroadcast) entProtocol;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("hour-rank", "bc rank hour =" + bc.hourStatus + ",n=" + bc.nick, new Object[0]);
                }
                // Listeners hear of a broadcast only when the hour rank is marked valid and the
                // broadcast flag is set, each with the value 1; any other value drops the
                // broadcast silently.
                if (bc.hourStatus.intValue() == 1 && bc.broadcastFlag.intValue() == 1) {
                    notifyClients(
                            IRichTopClient.class,
                            "onHourRankBC",
                            new Object[]{
                                    bc.nick,
                                    bc.uid.longValue(),
                                    bc.hourTotal.longValue(),
                                    bc.rankIndex.longValue()
                            }
                    );
                }
            }
        }
    }

    /**
     * Errors from the live gift, my gift and week rank queries reach listeners together with the
     * failed request. A failed live count query reports only the error. Failures of any other
     * request are not passed on.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError entError) {
        if (protocol instanceof QueryLiveGiftReq ||
                protocol instanceof QueryMyGiftReq ||
                protocol instanceof QueryWeekRankReq) {
            notifyClients(IRichTopClient.class, "onQueryRichTopError",
                    new Object[]{protocol, entError});
        }
        if (protocol instanceof QueryLiveCountReq) {
            notifyClients(IRichTopClient.class, "onQueryLiveCountError",
                    new Object[]{entError});
        }

    }

    /**
     * Leaving a channel discards all rankings, so data from the previous channel cannot show up in
     * the next one.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo lastChannelInfo) {
        clearData();
    }

    /**
     * Replaces the live gift list with one entry per map, reading upper-case string keys, then
     * notifies listeners with the same list object.
     */
    private void handleRichTopLiveGift(long topSid, long subSid, List<Map<String, String>> list) {
        richTopLiveGiftList.clear();
        for (Map<String, String> value : list) {
            RichTopLiveGiftInfo liveGiftInfo = new RichTopLiveGiftInfo();
            liveGiftInfo.uid = StringUtil.safeParseLong(value.get("UID"));
            liveGiftInfo.giftId = StringUtil.safeParseInt(value.get("PROPTYPE"));
            liveGiftInfo.giftLevel = StringUtil.safeParseInt(value.get("LEVEL"));
            liveGiftInfo.giftNumber = StringUtil.safeParseLong(value.get("PROPNUM"));
            liveGiftInfo.guardLevel = StringUtil.safeParseInt(value.get("GUARD"));
            liveGiftInfo.nobleLevel = StringUtil.safeParseInt(value.get("NOBLE"));
            liveGiftInfo.nobleV2Type = StringUtil.safeParseInt(value.get("TYPE"));
            liveGiftInfo.nobleV2Level = StringUtil.safeParseInt(value.get("LEVEL"));
            liveGiftInfo.nick = value.get("NICK");
            liveGiftInfo.timeSpan = StringUtil.safeParseLong(value.get("TIMESTAMP"));
            this.richTopLiveGiftList.add(liveGiftInfo);
            Logger2.info(this, "richTopLiveGiftInfos =" + this.richTopLiveGiftList, new Object[0]);
        }
        notifyClients(IRichTopClient.class, "onQueryRichTopLiveGift",
                new Object[]{topSid, subSid, richTopLiveGiftList});
    }

    /**
     * Entries here are keyed by Uint32 field ids rather than strings. A null or empty list still
     * clears the stored list and notifies listeners, so they see an empty ranking instead of the
     * previous one.
     */
    private void handleRichTopList(long top, long sub, List<Map<Uint32, String>> list) {
        this.richTopList.clear();
        if (list != null && list.size() > 0) {
            for (Map<Uint32, String> m : list) {
                RichTopInfo info = new RichTopInfo();
                info.uid = StringUtil.safeParseLong(m.get(PROTO_ID_7003));
                info.nickname = m.get(PROTO_ID_7004);
                info.avatarUrl = m.get(PROTO_ID_11003);
                // The count is kept as the string received, not parsed.
                info.count = m.get(PROTO_ID_8001);
                info.userType = StringUtil.safeParseInt(m.get(PROTO_ID_8002));
                info.nobleLevel = StringUtil.safeParseInt(m.get(PROTO_ID_8003));
                info.knightType = StringUtil.safeParseInt(m.get(PROTO_ID_8006));
                info.knightLevel = StringUtil.safeParseInt(m.get(PROTO_ID_8007));

                this.richTopList.add(info);
                Logger2.info(this, "richTopInfo =" + info, new Object[0]);
            }
        }
        notifyClients(IRichTopClient.class, "onQueryRichTop", new Object[]{top, sub, richTopList});
    }

    /**
     * Follows the same steps as handleRichTopList but reads lower-case string keys; the knight
     * fields are not set here.
     */
    private void handleRichTopLive(long top, long sub, List<Map<String, String>> list) {
        this.richTopLiveList.clear();
        if (list != null && list.size() > 0) {
            for (Map<String, String> m : list) {
                RichTopInfo info = new RichTopInfo();
                info.uid = StringUtil.safeParseLong(m.get("uid"));
                info.nickname = m.get("nick");
                info.avatarUrl = m.get("icon");
                info.count = m.get("diamons");
                info.userType = StringUtil.safeParseInt(m.get("identity"));
                info.nobleLevel = StringUtil.safeParseInt(m.get("level"));

                this.richTopLiveList.add(info);
            }
        }
        notifyClients(IRichTopClient.class, "onQueryRichTopLive", new Object[]{top, sub, richTopLiveList});
    }

    /**
     * Builds the user's gift history by combining reply data with the local gift configuration and
     * login state; a null or empty list still clears the list and notifies listeners.
     */
    private void handleRichTopGift(long top, long sub, List<Map<String, String>> list, long myUid) {
        this.richTopGiftList.clear();
        if (list != null && list.size() > 0) {
            for (Map<String, String> m : list) {
                RichTopGiftInfo info = new RichTopGiftInfo();
                String uid = m.get("uid");
                String propType = m.get("PROPTYPE");
                String giftName = m.get("giftName");
                String num = m.get("PROPNUM");
                String ctb = m.get("CTB");
                info.contribution = ctb;
                // propType selects the gift configuration; with no match the icon becomes "" and
                // the gift name can come only from the reply.
                GiftConfigItemBase config = GiftConfigParser.getInstance().getGiftItem(StringUtil.safeParseInt(propType));
                if (config != null) {
                    String path = config.iconPath;
                    info.giftIconUrl = path;
                } else {
                    info.giftIconUrl = "";
                }
                // A non-zero uid from the reply overrides every entry's own uid; otherwise the
                // entry's "uid" is used, and when both are missing the field is not set here. For
                // example, myUid 456 gives 456 for every entry, while myUid 0 with an entry uid of
                // "123" gives 123.
                if (myUid != 0) {
                    info.uid = myUid;
                } else if (!TextUtils.isEmpty(uid)) {
                    info.uid = StringUtil.safeParseLong(uid);
                }
                // The nickname is filled only for entries that belong to the logged-in user, taken
                // from local user info; no other entry gets a nickname here.
                if (LoginUtil.isLogined() && info.uid != 0 && info.uid == LoginUtil.getUid()) {
                    if (ICoreManagerBase.getUserCore().getCurrentUserInfo() != null) {
                        info.nickName = ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName;
                    }
                }
                // The reply's giftName takes priority and the configuration name is the fallback;
                // with neither, the name is left unset.
                if (!TextUtils.isEmpty(giftName)) {
                    info.giftName = giftName;
                } else if (config != null) {
                    info.giftName = config.name;
                }
                if (!TextUtils.isEmpty(num)) {
                    info.giftNumber = StringUtil.safeParseInt(num);
                }
                // Free gifts from the first_charge or first_send business are flagged so that
                // their contribution is hidden.
                if (config instanceof FreeGiftConfigItem) {
                    FreeGiftConfigItem freeGift = (FreeGiftConfigItem) config;
                    if (freeGift.business == FreeGiftConfigItem.Business.first_charge ||
                            freeGift.business == FreeGiftConfigItem.Business.first_send) {
                        info.hideContribution = true;
                    }
                }
                richTopGiftList.add(info);
            }
        }
        notifyClients(IRichTopClient.class, "onQueryRichTopGift", new Object[]{top, sub, richTopGiftList});
    }

    /**
     * Replies carry their own channel ids; comparing both ids with the current channel drops
     * answers that arrive after the user has switched channels.
     */
    private boolean isCurrentChannel(long top, long sub) {
        return top == ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid
                && sub == ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid;
    }

    /**
     * Empties the four lists in place, so views that hold them see them empty, and resets pending.
     */
    @Override
    public void clearData() {
        this.richTopList.clear();
        this.richTopLiveList.clear();
        this.richTopGiftList.clear();
        this.richTopLiveGiftList.clear();
        pending = false;
    }

    /**
     * offset and limit are wrapped in Uint32; the week rank branch of onReceive handles the reply.
     */
    @Override
    public void queryRichTop(int offset, int limit) {
        QueryWeekRankReq req = new QueryWeekRankReq();
        req.limit = new Uint32(limit);
        req.offset = new Uint32(offset);
        this.sendEntRequest(req);
    }

    /**
     * The answer arrives through onQueryWeekTotalRsp, with no channel check.
     */
    @Override
    public void queryWeekTotal() {
        QueryWeekTotalReq req = new QueryWeekTotalReq();
        this.sendEntRequest(req);
    }

    @Override
    public void queryRichTopLiveGift(int offset, int limit) {
        QueryLiveGiftReq req = new QueryLiveGiftReq();
        req.limit = new Uint32(limit);
        req.offset = new Uint32(offset);
        this.sendEntRequest(req);
    }


    @Override
    public void queryLiveTotal() {
        QueryLiveTotalReq req = new QueryLiveTotalReq();
        this.sendEntRequest(req);
    }

    @Override
    public void queryRichTopGift(int offset, int limit) {
        QueryMyGiftReq req = new QueryMyGiftReq();
        req.limit = new Uint32(limit);
        req.offset = new Uint32(offset);
        this.sendEntRequest(req);
    }

    /**
     * The reply is kept only if its channel ids match the current channel, whatever ids are passed
     * here.
     */
    @Override
    public void queryRichTopLive(long top, long sub, long uid) {
        QueryLiveRankReq req = new QueryLiveRankReq();
        req.topCid = new Uint32(top);
        req.subCid = new Uint32(sub);
        req.uid = new Uint32(uid);
        this.sendEntRequest(req);
    }

    /**
     * The reply goes to onQueryLiveCountRsp with the live flag and the count; a failure goes to
     * onQueryLiveCountError.
     */
    @Override
    public void queryLiveCount(long top, long sub, long uid) {
        QueryLiveCountReq req = new QueryLiveCountReq();
        req.topCid = new Uint32(top);
        req.subCid = new Uint32(sub);
        req.uid = new Uint32(uid);
        this.sendEntRequest(req);
    }

    /**
     * Always logs, but sends a request only for a positive uid; zero or a negative uid is dropped
     * with no callback at all. The reply comes back through onQueryHourRankInfoRsp.
     */
    @Override
    public void queryHourRank(long rankUid) {
        Logger2.info("queryHourRank", " hour-rank queryHourRank u=" + rankUid, new Object[0]);
        if (rankUid > 0) {
            HourRankRequest r = new HourRankRequest();
            r.uid = new Uint32(rankUid);
            sendEntRequest(r);
        }
    }

}
