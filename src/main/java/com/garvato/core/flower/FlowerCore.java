/*
 * Manages the user's flower balance, sends flowers to a channel user and turns flower traffic into
 * channel chat messages. sendFlower checks and deducts the local balance, fills an extendInfo map
 * from several identity cores, sends the request and echoes a chat message locally. onReceive
 * takes flower info, send results and broadcasts from the ent service and overwrites the shared
 * FlowerInfo. While the balance is below its maximum, a main-looper Runnable polls FlowerInfo
 * every three seconds, recomputes the count when the countdown hits zero and reports each step to
 * IFlowerClient listeners.
 */
package com.garvato.core.flower;

import android.os.Looper;
import android.text.TextUtils;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.richtext.MedalRules;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.micinfo.IChannelMicCore;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.gift.GiftCoreImpl;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.paosao.PaoSaoUtil;
import com.garvato.core.truelove.TrueLoveInfo;

import java.util.List;

public class FlowerCore extends AbstractBaseCore implements IFlowerCore {

    /**
     * Single mutable balance and timer state, read and written by the send path, by server
     * responses and by the refresh task; callers of getFlowerInfo receive this same instance.
     */
    private FlowerInfo flowerInfo;
    /**
     * Bound to the main looper, so flowerRefreshTask always runs on the UI thread, whatever thread
     * schedules it.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper());

    public FlowerCore() {
        // Registering as a client is what lets the @CoreEvent onReceive method receive ent
        // protocol packets.
        ICoreManagerBase.addClient(this);
        // Registers the flower request and response types at construction, before any query or
        // send can be issued.
        FlowerProtocols.registerProtocols();
        flowerInfo = new FlowerInfo();
    }

    @Override
    public void queryFlowerInfo() {
        // The reply arrives asynchronously as a FlowerInfoRsp in onReceive, which replaces all
        // five FlowerInfo values.
        FlowerProtocols.FlowerInfoReq req = new FlowerProtocols.FlowerInfoReq();
        sendEntRequest(req);
        Logger2.info(this, "requestFlowerInfo req = " + req);
    }

    @Override
    public boolean sendFlower(long uid, int number) {
        int ownedNums = flowerInfo.getFlowerOwnedNums();
        if (number > ownedNums) {
            Logger2.info(this, "sendFlower number > ownedNums, send flower failed");
            return false;
        }

        // The balance is cut before sending so the UI updates at once; a failed send result later
        // triggers queryFlowerInfo to resync it with the server.
        flowerInfo.setFlowerOwnedNums(ownedNums - number);
        FlowerProtocols.FlowerSendReq req = new FlowerProtocols.FlowerSendReq();
        req.toUid = new Uint32(uid);
        req.number = new Uint32(number);
        // The receiver nickname comes from the current mic holder; with no mic core or no mic
        // info, an empty string is sent instead of omitting the key.
        if (CoreFactory.getCore(IChannelMicCore.class) != null && CoreFactory.getCore(IChannelMicCore.class).getCurrentMicInfo() != null) {
            req.extendInfo.put("MOBSENDFLWSEQ_TO_NICKNAME",
                    TextUtils.isEmpty(CoreFactory.getCore(IChannelMicCore.class).getCurrentMicInfo().nickName)
                            ? "" : CoreFactory.getCore(IChannelMicCore.class).getCurrentMicInfo().nickName);
        } else {
            req.extendInfo.put("MOBSENDFLWSEQ_TO_NICKNAME", "");
        }
        // Sender nickname falls back to an empty string when logged out or when user info has not
        // loaded.
        if (LoginUtil.isLogined() && ICoreManagerBase.getUserCore().getLoginUserInfo() != null) {
            req.extendInfo.put("MOBSENDFLWSEQ_FROM_NICKNAME",
                    TextUtils.isEmpty(ICoreManagerBase.getUserCore().getLoginUserInfo().nickName) ? ""
                            : ICoreManagerBase.getUserCore().getLoginUserInfo().nickName);
        } else {
            req.extendInfo.put("MOBSENDFLWSEQ_FROM_NICKNAME", "");
        }


        // The newer noble system sends a level only when the noble identity is not hidden; the
        // older system uses NobleInfoBean and picks one of two keys.
        if (!ICoreManagerBase.getCore(NobleCore3.class).isOldNoble()) {
            if (!EntIdentity.isNobleHidden()) {
                req.extendInfo.put(FlowerCore.NOBLE_LEVEL_KEY, String.valueOf(EntIdentity.UserNobleInfo.nobleLevel));
            }
        } else {
            NobleInfoBean nobleInfoBean = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
            if (nobleInfoBean != null) {
                // A type strictly between 0 and the maximum noble type is sent as a plain level.
                // Any other type is packed with its level, for example type 0 with level 3 gives 0
                // + 3 * 10000 = 30000 under NOBLE_V2_KEY.
                if (nobleInfoBean.type > 0 && nobleInfoBean.type < ICoreManagerBase.getCore(NobleCore3.class).getMaxNobleType()) {
                    req.extendInfo.put(FlowerCore.NOBLE_LEVEL_KEY, String.valueOf(nobleInfoBean.type));
                } else {
                    req.extendInfo.put(FlowerCore.NOBLE_V2_KEY, String.valueOf(nobleInfoBean.type + nobleInfoBean.level * 10000));
                }
            }
        }

        // The true-love flag is tied to whoever currently holds the top mic in the channel link.
        if (TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(new Uint32(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()))) {
            req.extendInfo.put("trueLoveLv", "2");
        }

        GiftCoreImpl.addTrueLoveInfo(req.extendInfo);

        PaoSaoUtil.putPaoSaoParams(req.extendInfo);

        // Knight level is added only when the sender has cavalier info at all; otherwise the key
        // is absent rather than zero.
        CavalierInfo resCavalierInfo = ICoreManagerBase.getCore(CavalierCore.class).getCavalierInfo(LoginUtil.getUid());
        if (resCavalierInfo != null) {
            String serverTime = TimeUtils.getServerTime();
            // When server time is at or past dueTime the knighthood has lapsed, so 0 is sent
            // instead of the stored medal level.
            if (TimeUtils.compareTime(serverTime, resCavalierInfo.dueTime) >= 0) {//NOT knight
                req.extendInfo.put("knightLevel", "0");
            } else {//is knight
                req.extendInfo.put("knightLevel", String.valueOf(resCavalierInfo.medalLevel));
            }
        }
        ICoreManagerBase.getCore(UserMedalCore.class).fillMedalWallParams(req.extendInfo);
        GiftCoreImpl.addMedalInfo(req.extendInfo);

        sendEntRequest(req);
        // The local echo is built right after sending, so it appears even if the server later
        // rejects the send.
        sendFlowerMessage(number);
        return true;
    }

    /**
     * Builds the sender's own chat line for a flower send and mirrors most of the identity data
     * that sendFlower put into extendInfo, then posts it to the channel and to listeners.
     */
    private void sendFlowerMessage(int number) {
        FlowerChinneMessage msg = new FlowerChinneMessage();
        msg.uid = LoginUtil.getUid();
        if (ICoreManagerBase.getUserCore().getLoginUserInfo() != null) {
            msg.nickname = TextUtils.isEmpty(ICoreManagerBase.getUserCore().getLoginUserInfo().nickName) ? ""
                    : ICoreManagerBase.getUserCore().getLoginUserInfo().nickName;
        }
        // Adds one marker per flower, so number = 3 yields three markers in a row; the result is
        // then prefixed with 送.
        for (int k = 0; k < number; k++) {
            if (TextUtils.isEmpty(msg.text)) {
                msg.text = "REPLACE_IMGE_FLAG";
            } else {
                msg.text += "REPLACE_IMGE_FLAG";
            }
        }
        msg.text = "送" + msg.text;

        // Unlike sendFlower, the new noble system here falls back to nobleType when nobleLevel is
        // 0, and every branch sets both fields, so the message never carries a stale value.
        if (!ICoreManagerBase.getCore(NobleCore3.class).isOldNoble()) {
            if (!EntIdentity.isNobleHidden()) {
                if (EntIdentity.UserNobleInfo.nobleLevel > 0) {
                    msg.nobleLevel = EntIdentity.UserNobleInfo.nobleLevel;
                    msg.vulgarLevel = 0;
                } else if (EntIdentity.UserNobleInfo.nobleType > 0) {
                    msg.nobleLevel = EntIdentity.UserNobleInfo.nobleType;
                    msg.vulgarLevel = 0;
                } else {
                    msg.nobleLevel = 0;
                    msg.vulgarLevel = 0;
                }
            } else {
                msg.nobleLevel = 0;
                msg.vulgarLevel = 0;
            }
        } else {
            NobleInfoBean nobleInfoBean = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
            if (nobleInfoBean != null) {
                if(nobleInfoBean.type > 0 && nobleInfoBean.type < ICoreManagerBase.getCore(NobleCore3.class).getMaxNobleType()){
                    msg.nobleLevel = nobleInfoBean.type;
                    msg.vulgarLevel = 0;
                }else{
                    // Same packing as in sendFlower: type 2 with level 5 outside the plain-level
                    // range gives 2 + 5 * 10000 = 50002.
                    msg.vulgarLevel = nobleInfoBean.type + nobleInfoBean.level * 10000;
                    msg.nobleLevel = 0;
                }


            } else {
                msg.nobleLevel = 0;
                msg.vulgarLevel = 0;
            }
        }

        msg.isTrueLoveLv = TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(new Uint32(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()));


        //超级粉丝相关
        String trueloveMedal = "";
        boolean isCBA = false;
        int trueLoveLevel = 0;
        // Without current group data the medal stays empty, the level 0 and isCBA false; a
        // non-numeric fans level is handled by StringUtil.parseInt.
        TrueLoveInfo.TreasureGroupData bean = TreasureBadgeCache.getCurrentGroupData();
        if (bean != null) {
            trueloveMedal = bean.actualMedal;
            trueLoveLevel = StringUtil.parseInt(bean.actualFansLevel);
            isCBA = bean.isCBA;
        }
        msg.trueloveMedal = trueloveMedal;
        msg.trueLoveLevel = trueLoveLevel;
        msg.isCBA = isCBA;

        CavalierInfo cavalierInfo = ICoreManagerBase.getCore(CavalierCore.class).getCavalierInfo(LoginUtil.getUid());
        if (cavalierInfo != null) {
            String serverTime = TimeUtils.getServerTime();
            // Knight level becomes 0 once server time reaches dueTime, matching the value sent in
            // the request.
            if(TimeUtils.compareTime(serverTime, cavalierInfo.dueTime) >= 0) {
                msg.knightLevel = 0;
            } else {
                msg.knightLevel = cavalierInfo.medalLevel;
            }
            // The combo tag is added only while comboDueTime is still in the future and the combo
            // level is positive.
            if(TimeUtils.compareTime(serverTime, cavalierInfo.comboDueTime) < 0 && cavalierInfo.comboLevel > 0) {
                msg.tailMap.put("comboTaskLevel", Integer.toString(cavalierInfo.comboLevel));
            }
        }

        msg.actMedalInfo = ICoreManagerBase.getCore(ActMedalCore.class).getActMedalInfo(LoginUtil.getUid());

        UserMedalInfo medalInfo =  ICoreManagerBase.getCore(UserMedalCore.class).getSelfMedalInfo();
        // The medal wall tag is added only for a positive highest-priority medal id.
        if (medalInfo != null && medalInfo.MaxPriorityMedalId.intValue() > 0) {
            msg.tailMap.put("UserMedalWallKey",medalInfo.MaxPriorityMedalId.toString());
        }

        ICoreManagerBase.getChannelCore().sendChinneMessage(msg);
        notifyClients(IFlowerClient.class, "onBecomeChinneMessage", msg);
    }

    @CoreEvent(value = IEntClient.class)
    public void onReceive(IEntProtocol pro) {
        // Packets from other services are ignored; within the flower service the uri selects info
        // response, send result or broadcast.
        if (pro.getServiceId().equals(FlowerProtocols.FlowerServiceIds.flowerService)) {
            Uint32 uri = pro.getUri();
            if (uri.equals(FlowerProtocols.FlowerInfoRsp.uri)) {
                FlowerProtocols.FlowerInfoRsp rsp = (FlowerProtocols.FlowerInfoRsp) pro;
                Logger2.info(this, "onGetFlowerInfo rsp = " + rsp);
                // An info response replaces every field: maximum, increment size, increment
                // period, owned count and remaining seconds.
                flowerInfo.setInfo(rsp.maxNum.intValue(),
                        rsp.incNum.intValue(),
                        rsp.incSecs.intValue(),
                        rsp.ownedNums.intValue(),
                        rsp.remainSecs.intValue());
                notifyClients(IFlowerClient.class, "onGetFlowerInfo", flowerInfo);
                // Removing before posting keeps a single pending refresh chain, so repeated
                // responses never schedule parallel timers.
                if (!flowerInfo.hasMaxOwnerNums()) {
                    handler.removeCallbacks(flowerRefreshTask);
                    handler.post(flowerRefreshTask);
                }
            } else if (uri.equals(FlowerProtocols.FlowerSendRsp.uri)) {
                FlowerProtocols.FlowerSendRsp rsp = (FlowerProtocols.FlowerSendRsp) pro;
                Logger2.info(this, "onFlowerSendResult rsp = " + rsp);
                // Result 0 means success: only the owned count, the remaining seconds and a 1/0
                // true-love flag (1 when the response carries trueLoveLv) are updated.
                if (rsp.result.intValue() == 0) {
                    flowerInfo.setInfo(rsp.ownedNums.intValue(),
                            rsp.remainSecs.intValue(),
                            (rsp.extendInfo.get("trueLoveLv") != null) ? 1 : 0);
                    if (rsp.extendInfo.get("trueLoveLv") != null) {

                    }
                    notifyClients(IFlowerClient.class, "onFlowerSendResult", rsp.result.intValue(), flowerInfo);
                } else {
                    notifyClients(IFlowerClient.class, "onFlowerErrorResult", rsp.result.intValue());
                    // On failure the locally deducted balance may be wrong, so a fresh query
                    // reloads the server values.
                    queryFlowerInfo();
                }
                // Runs after both success and failure, restarting the countdown whenever the
                // balance is below its maximum.
                if (!flowerInfo.hasMaxOwnerNums()) {
                    handler.removeCallbacks(flowerRefreshTask);
                    handler.post(flowerRefreshTask);
                }
            } else if (uri.equals(FlowerProtocols.FlowerBroadcastMsg.uri)) {
                handleBroadcastMsg(pro);
            }
        }
    }

    @Override
    public FlowerInfo getFlowerInfo() {
        return flowerInfo;
    }

    @Override
    public void resetFlowerInfo() {
        // Stopping the pending task matters, or the next run would keep reporting and recomputing
        // on the cleared info.
        flowerInfo.reset();
        handler.removeCallbacks(flowerRefreshTask);
    }

    /**
     * Polls every three seconds: while time remains it only reports it; at zero it calls
     * calculate, reports the old and new counts, and keeps polling until the maximum is reached.
     */
    private Runnable flowerRefreshTask = new Runnable() {
        @Override
        public void run() {
            int remainedSecs = flowerInfo.getFlowerRemainedSecs();
            notifyClients(IFlowerClient.class, "onFlowerRemained", flowerInfo, remainedSecs);
            if (remainedSecs > 0) {
                handler.removeCallbacks(flowerRefreshTask);
                // A fixed 3000 ms step means listeners see the countdown only in three-second
                // jumps.
                handler.postDelayed(flowerRefreshTask, 3 * 1000);
            } else {
                int preNums = flowerInfo.getFlowerOwnedNums();
                flowerInfo.calculate();
                int newNums = flowerInfo.getFlowerOwnedNums();
                notifyClients(IFlowerClient.class, "onFlowerNumChange", preNums, newNums);

                if (!flowerInfo.hasMaxOwnerNums()) {
                    handler.removeCallbacks(flowerRefreshTask);
                    handler.postDelayed(flowerRefreshTask, 3 * 1000);
                } else {
                    // Once the maximum is reached the chain stops here; this final report lets
                    // listeners leave the countdown state.
                    notifyClients(IFlowerClient.class, "onFlowerRemained", flowerInfo, remainedSecs);
                }
            }
        }
    };


    /**
     * Turns server flower broadcasts into chat lines for gifts sent by others to the channel
     * owner.
     */
    private void handleBroadcastMsg(IEntProtocol protocol) {
        if (protocol instanceof FlowerProtocols.FlowerBroadcastMsg) {
            FlowerProtocols.FlowerBroadcastMsg sendalldetail = (FlowerProtocols.FlowerBroadcastMsg) protocol;
            List<FlowerProtocols.FlowerBroadcastEvent> sSendFlwBcEvents = sendalldetail.events;
            if (sSendFlwBcEvents != null && sSendFlwBcEvents.size() > 0) {
                // Processes at most the first 15 events of one broadcast and ignores the rest.
                for (int i = 0; i < sSendFlwBcEvents.size() && i < 15; i++) {
                    FlowerProtocols.FlowerBroadcastEvent entry = sSendFlwBcEvents.get(i);
                    // Skips an event when a logged-in user sent it, or when its receiver is 0, is
                    // not the channel owner, or the owner uid is 0; that user's own send is
                    // already echoed locally by sendFlowerMessage.
                    if (LoginUtil.isLogined() && (!LoginUtil.isLogined() || LoginUtil.getUid() == entry.fromId.longValue())
                            || entry.toId.longValue() == 0 || entry.toId.longValue() != ICoreManagerBase.getChannelCore().getOwnerUid() || ICoreManagerBase.getChannelCore().getOwnerUid() == 0) {
                        Logger2.info(this, "PSendFlwBroadCastMsgV2  is owner send flower ");
                    } else {
                        int nobleLevel = 0;
                        int nobleV2Level = 0;
                        try {
                            // A missing key or null value gives 0; a non-numeric value throws, and
                            // the catch resets both levels to 0 even if one had parsed.
                            nobleLevel = entry.extendInfo.containsKey(FlowerCore.NOBLE_LEVEL_KEY) ? entry.extendInfo.get(FlowerCore.NOBLE_LEVEL_KEY) == null ? 0
                                    : Integer.parseInt(entry.extendInfo.get(FlowerCore.NOBLE_LEVEL_KEY)) : 0;
                            nobleV2Level = entry.extendInfo.containsKey(FlowerCore.NOBLE_V2_KEY) ? entry.extendInfo.get(FlowerCore.NOBLE_V2_KEY) == null ? 0
                                    : Integer.parseInt(entry.extendInfo.get(FlowerCore.NOBLE_V2_KEY)) : 0;
                        } catch (Throwable e) {
                            Logger2.error(this, e);
                            nobleV2Level = 0;
                            nobleLevel = 0;
                        }
                        boolean isTrueLoveLv = false;
                        try {
                            // Any positive numeric trueLoveLv sets the flag; a missing value fails
                            // the containsKey check, and a bad number is logged and leaves the
                            // flag false.
                            if (entry.extendInfo.containsKey("trueLoveLv") && Integer.parseInt(entry.extendInfo.get("trueLoveLv")) > 0) {
                                isTrueLoveLv = true;
                            }
                        } catch (Throwable e) {
                            Logger2.error(this, e);
                        }

                        if (entry.fromId.longValue() != LoginUtil.getUid())
                            notifyBroadcastEvent(entry, 0, 0, nobleLevel, nobleV2Level, isTrueLoveLv);

                    }
                }

            } else {
                Logger2.info(this, "PSendFlwBroadCastMsgV2  is sSendFlwBcEvents is null or size is zero ");
            }
        }
    }

    /**
     * nobelLevel and viewId act as selectors: with both 0 and the receiver equal to a nonzero
     * owner uid, a message is built from the sender's data in the event; with viewId positive, it
     * is built as the logged-in user instead.
     */
    private void notifyBroadcastEvent(FlowerProtocols.FlowerBroadcastEvent entry, int nobelLevel, int viewId, int nobleLevel1, int nobleV2Level, boolean isTrueLoveLv) {
        if (nobelLevel == 0 && viewId != 0 && entry != null) {
            if (LoginUtil.isLogined() && ICoreManagerBase.getUserCore().getLoginUserInfo() != null && viewId > 0) {

                FlowerChinneMessage msg = new FlowerChinneMessage();
                msg.uid = LoginUtil.getUid();
                msg.nickname = TextUtils.isEmpty(ICoreManagerBase.getUserCore().getLoginUserInfo().nickName) ? ""
                        : ICoreManagerBase.getUserCore().getLoginUserInfo().nickName;
                // Here viewId, not the event count, decides how many flower markers the text gets.
                for (int k = 0; k < viewId; k++) {
                    if (TextUtils.isEmpty(msg.text)) {
                        msg.text = "REPLACE_IMGE_FLAG";
                    } else {
                        msg.text += "REPLACE_IMGE_FLAG";
                    }
                }
                msg.text = "送" + msg.text;
                msg.nobleLevel = nobleLevel1;
                msg.vulgarLevel = nobleV2Level;
                msg.isTrueLoveLv = isTrueLoveLv;
                String trueloveMedal = entry.extendInfo.get("treasureGroupMedalName");
                msg.trueloveMedal = trueloveMedal == null ? "" : trueloveMedal;
                {
                    boolean isCBA = false;
                    // With no explicit medal type in the event, the CBA flag is inferred from the
                    // medal name; otherwise only the exact value "1" sets it.
                    if (!entry.extendInfo.containsKey("treasureGroupMedalType")) {
                        isCBA = MedalRules.isCbaMedalName(trueloveMedal);
                    } else {
                        isCBA = "1".equals(entry.extendInfo.get("treasureGroupMedalType"));
                    }
                    msg.isCBA = isCBA;
                }
                msg.trueLoveLevel = StringUtil.parseInt(entry.extendInfo != null ? entry.extendInfo.get("treasureFansLevel") : "");
                ICoreManagerBase.getChannelCore().sendChinneMessage(msg);
                notifyClients(IFlowerClient.class, "onBecomeChinneMessage", msg);
            }
        } else if (nobelLevel == 0 && viewId == 0 && entry != null && entry.toId.longValue() != 0
                && entry.toId.longValue() == ICoreManagerBase.getChannelCore().getOwnerUid() && ICoreManagerBase.getChannelCore().getOwnerUid() != 0) {
            // Events with a count of 0 or less produce no message.
            if (entry.num.intValue() > 0) {
                FlowerChinneMessage msg = new FlowerChinneMessage();
                // Unlike sendFlowerMessage, sender identity and count come from the broadcast
                // event, not the local user.
                msg.uid = entry.fromId.longValue();
                msg.nickname = entry.fromName;
                for (int k = 0; k < entry.num.intValue(); k++) {
                    if (TextUtils.isEmpty(msg.text)) {
                        msg.text = "REPLACE_IMGE_FLAG";
                    } else {
                        msg.text += "REPLACE_IMGE_FLAG";
                    }
                }
                msg.text = "送" + msg.text;
                msg.nobleLevel = nobleLevel1;
                msg.vulgarLevel = nobleV2Level;
                msg.isTrueLoveLv = isTrueLoveLv;
                String trueloveMedal = entry.extendInfo.get("treasureGroupMedalName");
                {
                    boolean isCBA = false;
                    if (!entry.extendInfo.containsKey("treasureGroupMedalType")) {
                        isCBA = MedalRules.isCbaMedalName(trueloveMedal);
                    } else {
                        isCBA = "1".equals(entry.extendInfo.get("treasureGroupMedalType"));
                    }
                    msg.isCBA = isCBA;
                }
                msg.trueloveMedal = trueloveMedal == null ? "" : trueloveMedal;
                String comboLevel = entry.extendInfo.get("comboTaskLevel");
                // The combo level is forwarded as the raw string, but only when it parses to a
                // positive number.
                if (comboLevel != null && StringUtil.parseInt(comboLevel) > 0) {
                    msg.tailMap.put("comboTaskLevel", comboLevel);
                }

                String medalKey = entry.extendInfo.get("UserMedalWallKey");
                // The medal wall value is re-derived through parseComboWeight, and only a positive
                // result is stored, as a decimal string.
                int medalId = ICoreManagerBase.getCore(UserMedalCore.class).parseComboWeight(medalKey);
                if (!TextUtils.isEmpty(medalKey) && medalId > 0) {
                    msg.tailMap.put("UserMedalWallKey", String.valueOf(medalId));
                }

                //获取骑士勋章
                String knightLevel = entry.extendInfo.get("knightLevel");
                // A missing knightLevel gives 0, and any other value is parsed by
                // StringUtil.parseInt.
                msg.knightLevel = knightLevel == null ? 0 : StringUtil.parseInt(knightLevel);

                //ACT活动勋章
                msg.actMedalInfo = ICoreManagerBase.getCore(ActMedalCore.class).parseMedalInfo(entry.extendInfo);
                // Parsed activity medal info is cached under the sender's uid, so other views can
                // show it for that sender.
                if(msg.actMedalInfo != null) {
                    ICoreManagerBase.getCore(ActMedalCore.class).cacheActMedalInfo(entry.fromId.longValue(), msg.actMedalInfo);
                }

                msg.trueLoveLevel = StringUtil.parseInt(entry.extendInfo != null ? entry.extendInfo.get("treasureFansLevel") : "");
                ICoreManagerBase.getChannelCore().sendChinneMessage(msg);
                notifyClients(IFlowerClient.class, "onBecomeChinneMessage", msg);
            }
        }
    }

    /**
     * Shared extendInfo keys, written in sendFlower and read back from broadcast events in
     * handleBroadcastMsg.
     */
    public static final String NOBLE_LEVEL_KEY = "noble_level";
    public static final String NOBLE_V2_KEY = "nobleV2";
}
