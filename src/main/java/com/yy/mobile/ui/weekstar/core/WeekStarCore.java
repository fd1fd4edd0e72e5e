/*
 * Sends week-star, gift, treasure-grab and activity-start requests over the entertainment protocol
 * and turns the matching responses and pushes into client notifications. Each request method
 * builds one WeekStarProtocol message, fills its unsigned 32-bit fields from longs or from the
 * current channel's top sid, and hands it to sendEntRequest. Replies arrive asynchronously in
 * onReceive, which dispatches first on service type and then on sub-type. The only state kept is
 * three busy flags, which are stored for callers, and the weekly gift list, which a response fills
 * and callers read back through getWeekGiftList.
 */
package com.yy.mobile.ui.weekstar.core;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.DeviceUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.AppLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.pay.IPayClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WeekStarCore extends AbstractBaseCore implements IWeekStarCore {

    /**
     * The busy flags are plain setters and getters with no synchronization. Nothing in this class
     * sets them itself, so callers own their meaning. rankBusy starts false by Java default, like
     * the two that are set explicitly.
     */
    private boolean giftBusy = false;
    private boolean rankBusy;
    private boolean chestBusy = false;
    /**
     * Null until the first weekly gift response arrives, and null again after clearWeekGiftList.
     * It holds the response's own Vector, so callers see exactly the list that message carried.
     */
    private Vector<Map<String, String>> weekGiftList;

    /**
     * Registers this instance as a client with the core manager and registers the week-star
     * protocol types, both before any request method can be called.
     */
    public WeekStarCore() {

        ICoreManagerBase.addClient(this);
        WeekStarProtocol.registerProtocols();
    }

    @Override
    public void queryWeekStarRank(long anchorId) {
        WeekStarProtocol.MobileWeekStarRankReq req = new WeekStarProtocol.MobileWeekStarRankReq();
        // toUInt wraps the long into an unsigned 32-bit field. The cid is not a parameter; it
        // comes from the channel the user is in when the call is made.
        req.anchorId = Uint32.toUInt(anchorId);
        req.cid = Uint32.toUInt(ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid);
        sendEntRequest(req);
    }

    @Override
    public void setRankBusy(boolean busy) {
        rankBusy = busy;
    }

    @Override
    public boolean getRankBusy() {
        return rankBusy;
    }

    @Override
    public void queryAnchorChangeMic(long anchorId, long cid, long data) {
        WeekStarProtocol.MobItemReq req = new WeekStarProtocol.MobItemReq();
        // The item fields are filled, in order, from the anchor id, the current top channel sid
        // and the caller's data value. The cid argument is written to the log, while the request
        // takes its channel from the current channel info.
        req.itemId = Uint32.toUInt(anchorId);
        req.itemCount = Uint32.toUInt(ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid);
        req.itemType = Uint32.toUInt(data);
        AppLog.info(this,
                "[queryAnchorChangeMicReq]," + "anchorId::" + anchorId + ",cid::"
                        + cid + ",flag::" + data, new Object[0]);
        sendEntRequest(req);
    }

    @Override
    public void setGiftBusy(boolean busy) {
        giftBusy = busy;
    }

    @Override
    public boolean getGiftBusy() {
        return giftBusy;
    }

    @Override
    public void queryWeekGift() {
        WeekStarProtocol.MobGetWeeklyGiftReq req = new WeekStarProtocol.MobGetWeeklyGiftReq();
        // An empty extra-info map is sent instead of leaving the field unset.
        req.extraInfo = new HashMap<>();
        sendEntRequest(req);
    }

    @Override
    public void grabRedPacket(String treasureId) {
        WeekStarProtocol.GrabTreasureMobReq req = new WeekStarProtocol.GrabTreasureMobReq();
        req.treasureId = treasureId;
        // extendInfo receives the device context: IP, MAC address, the platform flag "1" and the
        // app version name, all read again on every call.
        String pYYV = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        req.extendInfo.put("IP", NetworkUtils.getIpAddress());
        req.extendInfo.put("MAC", DeviceUtils.getMacAddress(AppConfig.getInstance().getAppContext()));
        req.extendInfo.put("PLATFORM", "1");
        req.extendInfo.put("YYVERSION", pYYV);
        sendEntRequest(req);
        // The guard keeps toString and the string building out of runs where debug logging is off.
        // onReceive uses the same pattern for every branch.
        if (!AppLog.isLogLevelAboveDebug()) {
            AppLog.debug(this, "reqGrabRedPacket req:: " + req.toString(), new Object[0]);
        }
    }

    @Override
    public Vector<Map<String, String>> getWeekGiftList() {
        return weekGiftList;
    }

    @Override
    public void clearWeekGiftList() {
        weekGiftList = null;
    }

    @Override
    public void setChestBusy(boolean busy) {
        chestBusy = busy;
    }

    @Override
    public boolean getChestBusy() {
        return chestBusy;
    }

    @Override
    public void requestStartActivity(long uid, long anchorId, long topCid, long subCid) {
        WeekStarProtocol.MobStartActReq req = new WeekStarProtocol.MobStartActReq();
        // Unlike the other requests, these ids are wrapped with the Uint32 constructor directly.
        req.uid = new Uint32(uid);
        req.anchor_id = new Uint32(anchorId);
        req.top_cid = new Uint32(topCid);
        req.sub_cid = new Uint32(subCid);
        sendEntRequest(req);
        if (!AppLog.isLogLevelAboveDebug()) {
            AppLog.debug(this, "[queryPMobStartActReq] req:: " + req.toString(), new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol pProtocol) {
        // Null messages are ignored, and so is any combination of service and sub-type that is not
        // matched below. Each matched branch casts to a concrete message class, so the type codes
        // must agree with the class that was registered for them.
        if (pProtocol != null) {
            if (!AppLog.isLogLevelAboveDebug()) {
                AppLog.debug(
                        "devuser",
                        "[onReceive],max::" + String.valueOf(pProtocol.getRequestType())
                                + ",min::" + String.valueOf(pProtocol.getResponseType()), new Object[0]);
            }

            // Dispatch has two levels: getRequestType selects the service (week star, treasure or
            // start activity), and getResponseType selects the message within it. Both are
            // compared with equals.
            if (pProtocol.getRequestType().equals(WeekStarProtocol.ServiceTypes.SERVICE_WEEK_STAR)) {
                if (pProtocol.getResponseType().equals(WeekStarProtocol.ProtoTypes.SUB_RANK_RSP)) {
                    WeekStarProtocol.MobileWeekStarRankRsp rsp = (WeekStarProtocol.MobileWeekStarRankRsp) pProtocol;
                    if (!AppLog.isLogLevelAboveDebug()) {
                        AppLog.debug(this, "[onReceive],onWeekStarRankRsp::" + rsp.toString(), new Object[0]);
                    }
                    // The unsigned fields are unwrapped in the order the client method expects:
                    // result as an int, then the requested anchor id and requested cid as longs,
                    // then the top gift map and the extend info.
                    notifyClients(IWeekStarClient.class, "onWeekStarRankRsp", new Object[]{rsp.result.intValue(),
                            rsp.req_anchor_id.longValue(), rsp.req_cid.longValue(), rsp.top_gift_map, rsp.extend_info});
                } else if (pProtocol.getResponseType().equals(WeekStarProtocol.ProtoTypes.SUB_RANK_NOTIFY)) {
                    WeekStarProtocol.MobileWeekStarRankNotify notify = (WeekStarProtocol.MobileWeekStarRankNotify) pProtocol;
                    if (!AppLog.isLogLevelAboveDebug()) {
                        AppLog.debug(this, "[onReceive],onWeekStarRankNotify::" + notify.toString(), new Object[0]);
                    }
                    // The notify's cid is sent as an int, while the anchor id stays a long.
                    notifyClients(IWeekStarClient.class, "onWeekStarRankNotify", new Object[]{notify.cid.intValue(),
                            notify.anchor_id.longValue(), notify.top_gift_map, notify.extend_info});
                } else if (pProtocol.getResponseType().equals(WeekStarProtocol.ProtoTypes.SUB_WEEKLY_GIFT_RSP)) {
                    WeekStarProtocol.MobGetWeeklyGiftRsp rsp = (WeekStarProtocol.MobGetWeeklyGiftRsp) pProtocol;
                    if (!AppLog.isLogLevelAboveDebug()) {
                        AppLog.debug(this, "[onReceive],pMobGetWeeklyGiftRsp::" + rsp.toString(), new Object[0]);
                    }
                    // The list is stored before the notification goes out. Because the
                    // notification carries no arguments, gift UI listeners must read the list back
                    // through getWeekGiftList. It is sent through ICoreManagerBase rather than
                    // through this core's own notifyClients.
                    weekGiftList = rsp.giftList;
                    ICoreManagerBase.notifyClients(IGiftUIListener.class, "onUpdateWeekGift", new Object[0]);
                }
            } else if (pProtocol.getRequestType().equals(WeekStarProtocol.ServiceTypes.SERVICE_TREASURE)) {
                if (pProtocol.getResponseType().equals(WeekStarProtocol.ProtoTypes.SUB_DAN_TREASURE_NOTIFY)) {
                    WeekStarProtocol.DanGradeTreasureNotify notify = (WeekStarProtocol.DanGradeTreasureNotify) pProtocol;
                    if (!AppLog.isLogLevelAboveDebug()) {
                        AppLog.debug(this, "[onReceive],onDanGradeWeekStarNotify::" + notify.toString(), new Object[0]);
                    }
                    notifyClients(IWeekStarClient.class, "onDanGradeWeekStarNotify", new Object[]{
                            notify.anchor_id.longValue(), notify.top_cid.longValue(), notify.sub_cid.longValue(), notify.anchor_nick, notify.dan_grade.intValue(), notify.treasure_id
                    });
                } else if (pProtocol.getResponseType().equals(WeekStarProtocol.ProtoTypes.SUB_BROADCAST_NOTIFY)) {
                    WeekStarProtocol.WeekStarBrocastNotify notify = (WeekStarProtocol.WeekStarBrocastNotify) pProtocol;
                    if (!AppLog.isLogLevelAboveDebug()) {
                        AppLog.debug(this, "[onReceive],onWeekStarBrocastNotify::" + notify.toString(), new Object[0]);
                    }
                    notifyClients(IWeekStarClient.class, "onWeekStarBrocastNotify", new Object[]{
                            notify.top_cid.longValue(), notify.sub_cid.longValue(), notify.anchor_nick,
                            notify.icon_url, notify.text_info, notify.extend_info
                    });
                } else if (pProtocol.getResponseType().equals(WeekStarProtocol.ProtoTypes.SUB_TREASURE_RESULT)) {
                    WeekStarProtocol.TreasureResultUC result = (WeekStarProtocol.TreasureResultUC) pProtocol;
                    if (!AppLog.isLogLevelAboveDebug()) {
                        AppLog.debug(this, "[onReceive],onWeekStarLiveChestResult::" + result.toString(), new Object[0]);
                    }
                    notifyClients(IWeekStarClient.class, "onWeekStarLiveChestResultPage", new Object[]{
                            result.treasureId, result.band, result.info_vec, result.treasureInfo,
                            result.grabUserList, result.extraInfo, result.protocolName
                    });
                } else if (pProtocol.getResponseType().equals(WeekStarProtocol.ProtoTypes.SUB_GRAB_RSP)) {
                    WeekStarProtocol.GrabTreasureMobRsp result = (WeekStarProtocol.GrabTreasureMobRsp) pProtocol;
                    if (!AppLog.isLogLevelAboveDebug()) {
                        AppLog.debug(this, "[onReceive],onWeekStarGrabChestResult::" + result.toString(), new Object[0]);
                    }
                    // The grab response goes to IPayClient listeners, not IWeekStarClient ones,
                    // and its fields are passed unchanged.
                    notifyClients(IPayClient.class, "onWeekStarGrabChestResult", new Object[]{
                            result.treasureId, result.result, result.money, result.band, result.bandMoney, result.grabUserList, result.extraInfo, result.protocolName
                    });
                }
            } else if (pProtocol.getRequestType().equals(WeekStarProtocol.ServiceTypes.SERVICE_START_ACT)) {
                if (pProtocol.getResponseType().equals(WeekStarProtocol.ProtoTypes.SUB_START_RSP)) {
                    WeekStarProtocol.MobStartActRsp mobStartActRsp = (WeekStarProtocol.MobStartActRsp) pProtocol;
                    // Only the result code is forwarded, and this branch writes no debug log.
                    notifyClients(IWeekStarClient.class, "onMobStarActRsp", new Object[]{mobStartActRsp.result.intValue()});
                }
            }
        }
    }
}
