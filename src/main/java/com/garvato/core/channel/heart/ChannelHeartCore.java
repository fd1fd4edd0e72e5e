/*
 * Connects the channel heart and fans features to the entertainment protocol layer. Each query or
 * send method builds a ChannelHeartProtocol request from uid arguments, hands it to sendEntRequest
 * and logs it. Replies come back later through onReceive, which filters by service id and routes
 * by command id to one private handler. That handler casts the packet, logs it and passes the
 * decoded fields to listeners through notifyClients by method name. The query handlers do this
 * only on a zero result code. Requests and responses share no state in this class, so the pairing
 * lives in the protocol messages alone.
 */
package com.garvato.core.channel.heart;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.channelhear.IChannelHeartBaseClient;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.Map;

public class ChannelHeartCore extends AbstractBaseCore implements
        IChannelHeartCore {

    public ChannelHeartCore() {
        super();
        ICoreManagerBase.addClient(this);
        ChannelHeartProtocol.registerProtocols();
    }

    /**
     * Entry point for each incoming entertainment packet; packets from other services fall through
     * untouched. Under SERVICE_FANS it handles the heart info, send-heart and heart-increase
     * commands. Under SERVICE_HEART it handles the fans info, anchor price, user info, intimacy
     * and anchor info commands. An unknown command id in either service is dropped silently.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol data) {
        if (data.getServiceId() == ChannelHeartProtocol.ServiceIds.SERVICE_HEART
                || data.getServiceId() == ChannelHeartProtocol.ServiceIds.SERVICE_FANS) {
            if (data.getServiceId() == ChannelHeartProtocol.ServiceIds.SERVICE_FANS) {
                if (data.getCommandId() == ChannelHeartProtocol.CommandIds.CMD_HEART_INFO_RSP) {
                    handleQueryInfoRes(data);
                } else if (data.getCommandId() == ChannelHeartProtocol.CommandIds.CMD_SEND_HEART_RSP) {
                    handleSendHeartRes(data);
                } else if (data.getCommandId() == ChannelHeartProtocol.CommandIds.CMD_HEART_INCREASE) {
                    onHeartIncrease(data);
                }
            } else {
                if (data.getCommandId() == ChannelHeartProtocol.CommandIds.CMD_FANS_INFO_RSP) {
                    handleIntimacyRes(data);
                } else if (data.getCommandId() == ChannelHeartProtocol.CommandIds.CMD_ANCHOR_PRICE_RSP) {
                    handleAnchorPriceRes(data);
                } else if (data.getCommandId() == ChannelHeartProtocol.CommandIds.CMD_USER_INFO_RSP) {
                    handleUserInfoRes(data);
                } else if (data.getCommandId() == ChannelHeartProtocol.CommandIds.CMD_INTIMACY_RSP) {
                    handleIntimacyInfoRes(data);
                } else if (data.getCommandId() == ChannelHeartProtocol.CommandIds.CMD_ANCHOR_INFO_RSP) {
                    handleAnchorInfoRes(data);
                }
            }

        }
    }

    /**
     * Casts without checking, so it relies on onReceive having matched CMD_HEART_INFO_RSP.
     * Listeners get onQueryInfo with the info field only when result is zero; a nonzero result is
     * only logged.
     */
    private void handleQueryInfoRes(IEntProtocol data) {
        ChannelHeartProtocol.infoRes infoRes = (ChannelHeartProtocol.infoRes) data;
        Logger2.info("wangke",
                "on  heart fragment query info=" + infoRes.info,
                new Object[0]);
        if (infoRes.result.intValue() == 0) {
            notifyClients(IChannelHeartClient.class, "onQueryInfo", new Object[]{infoRes.info});
        }
    }

    /**
     * Fire-and-forget: the reply arrives later through handleQueryInfoRes, not as a return value.
     * The uid is wrapped in a Uint32 as the request's userId.
     */
    @Override
    public void queryHeartInfo(long uid) {
        Logger2.info("wangke", "heart fragment query info micUid=" + uid,
                new Object[0]);
        ChannelHeartProtocol.InfoReq infoReq = new ChannelHeartProtocol.InfoReq();
        infoReq.userId = new Uint32(uid);
        sendEntRequest(infoReq);
    }

    /**
     * Unlike the query handlers, this notifies on both outcomes. A zero result sends
     * onSendHeartSucceed with six values read from the sendHeartReq carried in the response, in
     * this order: fans uid, idol uid, consumed hearts, fans hearts, idol hearts and idol fans
     * count. Any other result sends onHeartFailure with the raw code, so result 3 gives
     * onHeartFailure(3L).
     */
    private void handleSendHeartRes(IEntProtocol data) {
        ChannelHeartProtocol.cliFansVoteRes cliFansVoteRes = (ChannelHeartProtocol.cliFansVoteRes) data;
        Logger2.info(
                "wangke",
                "[Channel].[SendHeart].[onSendHeartSucceed] onSendHeartRes result="
                        + cliFansVoteRes, new Object[0]);
        if (cliFansVoteRes.result.longValue() == 0L) {
            notifyClients(IChannelHeartClient.class, "onSendHeartSucceed",
                    new Object[]{cliFansVoteRes.sendHeartReq.fansUid,
                            cliFansVoteRes.sendHeartReq.idolUid, cliFansVoteRes.sendHeartReq.fansHeartConsumeNum,
                            cliFansVoteRes.sendHeartReq.fansHeartNum, cliFansVoteRes.sendHeartReq.idolHeartNum,
                            cliFansVoteRes.sendHeartReq.idolFansNum});
        } else {
            notifyClients(IChannelHeartClient.class, "onHeartFailure",
                    new Object[]{cliFansVoteRes.result.longValue()});
        }
    }

    /**
     * Handles pushed heart count increases, which arrive without a matching request. It is public,
     * unlike the other handlers, but in this class it is called only from onReceive.
     */
    public void onHeartIncrease(IEntProtocol protocol) {
        ChannelHeartProtocol.HeartIncrease heartIncrease = (ChannelHeartProtocol.HeartIncrease) protocol;

        Logger2.info("wangke", "[Channel].Increase Heart" + "="
                + heartIncrease.num.fansUid + " "
                + heartIncrease.num.fansHeartNum, new Object[0]);
        // only the logged-in user's own heart count is forwarded
        if (heartIncrease.num.fansUid == LoginUtil.getUid()) {
            notifyClients(IChannelHeartClient.class, "onIncreaseHeartNum",
                    new Object[]{heartIncrease.num.fansHeartNum});
        }
    }

    /**
     * Builds a SendHeart whose micUid comes from uid1; the outcome arrives later through
     * handleSendHeartRes. The log labels uid1 as anchor and uid2 as fans.
     */
    @Override
    public void sendHeart(long uid1, long uid2, int ballotCount, Map<String, String> data) {
        Logger2.info(
                "wangke",
                "[Channel].[SendHeart].[send] anchorId = " + uid1 + " fansId = "
                        + uid2 + " ballotCount = "
                        + ballotCount, new Object[0]);
        ChannelHeartProtocol.SendHeart sendHeart = new ChannelHeartProtocol.SendHeart();
        sendHeart.micUid = new Uint32(uid1);
        sendEntRequest(sendHeart);
    }

    /**
     * Forwards seven counters from the fans info response as onQueryIntimacySucceed, each narrowed
     * with intValue. The order is heart count, fans level, intimacy level, total tasks, finished
     * tasks, fans exp and distance, and listeners depend on this positional order.
     */
    private void handleIntimacyRes(IEntProtocol data) {
        ChannelHeartProtocol.FansInfoRes mIntimacyRes = (ChannelHeartProtocol.FansInfoRes) data;
        Logger2.info("Konka.Heart", "onIntimacyRes result=" + mIntimacyRes.result, new Object[0]);
        if (mIntimacyRes.result.longValue() == 0) {
            notifyClients(IChannelHeartClient.class, "onQueryIntimacySucceed",
                    new Object[]{mIntimacyRes.heartNum.intValue(), mIntimacyRes.fansLevel.intValue(),
                            mIntimacyRes.intimacyLevel.intValue(), mIntimacyRes.totalTask.intValue(),
                            mIntimacyRes.finishTask.intValue(), mIntimacyRes.fansExp.intValue(),
                            mIntimacyRes.distance.intValue()});
        }
    }

    /**
     * uidA fills fansUid and uidB fills anchorUid of the nested userId. The reply comes back as
     * CMD_FANS_INFO_RSP into handleIntimacyRes. The request is logged only after it is sent.
     */
    @Override
    public void queryIntimacy(long uidA, long uidB) {
        ChannelHeartProtocol.FansInfoReq req = new  ChannelHeartProtocol.FansInfoReq();
        req.userId.fansUid = Uint32.toUInt(uidA);
        req.userId.anchorUid = Uint32.toUInt(uidB);
        sendEntRequest(req);
        Logger2.info("Konka.Heart", "queryIntimacy req = " + req, new Object[0]);
    }

    /**
     * The first two arguments are medals as int and anchorUid as long. The next five are taken
     * straight from the price map by key, without conversion. The last is the broadCast entry read
     * the same way from appData.
     */
    private void handleAnchorPriceRes(IEntProtocol data) {
        ChannelHeartProtocol.AnchorPriceRes mAnchorPriceRes = (ChannelHeartProtocol.AnchorPriceRes) data;
        Logger2.info("Konka.Heart", "onQueryAnchorPriceRes result=" + mAnchorPriceRes.result, new Object[0]);
        if (mAnchorPriceRes.result.longValue() == 0) {
            notifyClients(IChannelHeartClient.class, "onQueryAnchorPriceSucceed",
                    new Object[]{mAnchorPriceRes.medals.intValue(), mAnchorPriceRes.anchorUid.longValue(),
                            mAnchorPriceRes.price.get(ChannelHeartProtocol.InfoKeys.KEY_LEVEL),
                            mAnchorPriceRes.price.get(ChannelHeartProtocol.InfoKeys.KEY_TOTAL_EXP),
                            mAnchorPriceRes.price.get(ChannelHeartProtocol.InfoKeys.KEY_DISTANCE),
                            mAnchorPriceRes.price.get(ChannelHeartProtocol.InfoKeys.KEY_LEVEL_EXP),
                            mAnchorPriceRes.price.get(ChannelHeartProtocol.InfoKeys.KEY_LEADER_PCT),
                            mAnchorPriceRes.appData.get("broadCast")});
        }
    }

    /**
     * Sends an AnchorPriceReq for the given anchor; the reply is handled by handleAnchorPriceRes.
     */
    @Override
    public void queryAnchorPrice(long uid) {
        ChannelHeartProtocol.AnchorPriceReq req = new ChannelHeartProtocol.AnchorPriceReq();
        req.anchorUid = Uint32.toUInt(uid);
        sendEntRequest(req);
        Logger2.info("Konka.Heart", "queryAnchorPrice req = " + req, new Object[0]);
    }

    /**
     * Nine fields go to onQueryIntimacyInfoSucceed, all narrowed with intValue including uid,
     * whereas handleUserInfoRes passes uid as a long.
     */
    private void handleIntimacyInfoRes(IEntProtocol data) {
        ChannelHeartProtocol.IntimacyRsp mIntimacyRes = (ChannelHeartProtocol.IntimacyRsp) data;
        Logger2.info("Konka.Heart", "onQueryIntimacyInfoRes result=" + mIntimacyRes.result, new Object[0]);
        if (mIntimacyRes.result.longValue() == 0) {
            notifyClients(IChannelHeartClient.class, "onQueryIntimacyInfoSucceed",
                    new Object[]{mIntimacyRes.uid.intValue(), mIntimacyRes.ballot.intValue(),
                            mIntimacyRes.quota.intValue(), mIntimacyRes.grade.intValue(),
                            mIntimacyRes.experience.intValue(), mIntimacyRes.expToUpgrade.intValue(),
                            mIntimacyRes.totalExp.intValue(), mIntimacyRes.fansLevel.intValue(),
                            mIntimacyRes.heartNum.intValue()});
        }
    }

    /**
     * Uses the same argument mapping as queryIntimacy, with uidA as fans and uidB as anchor, but
     * sends an IntimacyReq that is answered by CMD_INTIMACY_RSP.
     */
    @Override
    public void queryIntimacyInfo(long uidA, long uidB) {
        ChannelHeartProtocol.IntimacyReq req = new ChannelHeartProtocol.IntimacyReq();
        req.userId.fansUid = Uint32.toUInt(uidA);
        req.userId.anchorUid = Uint32.toUInt(uidB);
        sendEntRequest(req);
        Logger2.info("Konka.Heart", "queryIntimacyInfo req = " + req, new Object[0]);
    }

    /**
     * Notifies IChannelHeartBaseClient listeners rather than IChannelHeartClient, so only clients
     * registered under that interface receive onQueryUserInfoSucceed.
     */
    private void handleUserInfoRes(IEntProtocol data) {
        ChannelHeartProtocol.UserInfoRsp mUserInfoRes = (ChannelHeartProtocol.UserInfoRsp) data;
        Logger2.info("Konka.Heart", "onQueryUserInfoRes result=" + mUserInfoRes.result, new Object[0]);
        if (mUserInfoRes.result.longValue() == 0) {
            notifyClients(IChannelHeartBaseClient.class, "onQueryUserInfoSucceed",
                    new Object[]{mUserInfoRes.uid.longValue(), mUserInfoRes.ballot.intValue(),
                            mUserInfoRes.quota.intValue(), mUserInfoRes.grade.intValue(),
                            mUserInfoRes.experience.intValue(), mUserInfoRes.expToUpgrade.intValue(),
                            mUserInfoRes.totalExp.intValue()});
        }
    }

    @Override
    public void queryUserInfo(long uid) {
        ChannelHeartProtocol.UserInfoReq req = new  ChannelHeartProtocol.UserInfoReq();
        req.uid = Uint32.toUInt(uid);
        sendEntRequest(req);
        Logger2.info("Konka.Heart", "queryUserInfo req = " + req, new Object[0]);
    }

    /**
     * The argument order is the reverse of queryIntimacy: here uidA is the anchor and uidB the
     * fans user. A caller moving between the two methods must swap the arguments.
     */
    @Override
    public void queryAnchorInfo(long uidA, long uidB) {
        ChannelHeartProtocol.AnchorInfoReq req = new  ChannelHeartProtocol.AnchorInfoReq();
        req.userId.anchorUid = Uint32.toUInt(uidA);
        req.userId.fansUid = Uint32.toUInt(uidB);
        sendEntRequest(req);
        Logger2.info("pro.Heart", "queryAnchorInfo req = " + req, new Object[0]);
    }

    /**
     * Passes result as its first argument, which on this path is always zero because of the check
     * above. Here price is sent as a single long, while handleAnchorPriceRes reads price as a map.
     * appData is forwarded whole.
     */
    private void handleAnchorInfoRes(IEntProtocol data) {
        ChannelHeartProtocol.AnchorInfoRsp anchorInfoRsp = (ChannelHeartProtocol.AnchorInfoRsp) data;
        Logger2.info("pro.Heart", "onQueryAnchorInfo result=" + anchorInfoRsp.result, new Object[0]);
        if (anchorInfoRsp.result.longValue() == 0) {
            notifyClients(IChannelHeartClient.class, "onQueryAnchorInfo",
                    new Object[]{anchorInfoRsp.result.longValue(), anchorInfoRsp.medals.longValue(),
                            anchorInfoRsp.anchorUid.longValue(), anchorInfoRsp.price.longValue(),
                            anchorInfoRsp.appData});
        }
    }

}
