/*
 * Sends turn-chair game requests to the entertainment channel and turns the protocol responses
 * that come back into ITurnChairClient callbacks. Each query method builds one TurnChairProtocols
 * request, stamps it with platform 2 and the app's local version name, sends it and logs the
 * fields. Replies arrive asynchronously through onReceive, which picks the response type by its
 * max and min type ids, casts it and forwards selected fields to registered clients. Two pieces of
 * state link requests to replies: a main-loading flag raised by queryMain and cleared by a
 * round-state reply, and a lottery timer started by queryLottery and read when a winner reply
 * arrives.
 */
package com.garvato.core.turnchair;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;

import java.util.Map;

/**
 * 转椅核心
 */
public class TurnChairCore extends AbstractBaseCore implements ITurnChairCore {

    /**
     * True from a queryMain call until the next RoundStateRsp is received; nothing else resets it.
     */
    private boolean mainLoading = false;
    /**
     * Wall-clock milliseconds of the latest queryLottery call; stays 0 until the first call.
     */
    private long lotteryStartTime = 0;
    /**
     * Milliseconds between the latest queryLottery call and the following WinnerRsp, or whatever
     * setLotteryDuration last stored.
     */
    private int lotteryDuration = 0;

    public TurnChairCore() {
        ICoreManagerBase.addClient(this);
        TurnChairProtocols.registerProtocols();
    }

    @Override
    public void queryRecord() {
        // Sends only the platform and version; this request carries no user or round fields.
        final TurnChairProtocols.VersionReq req = new TurnChairProtocols.VersionReq();
        req.pf = 2;
        // The version name is read from the application context on every call, the same way in
        // each request below.
        req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        sendEntRequest(req);
        Logger2.info("TurnChair", "[queryTurnChairRecord] pf=" + req.pf
                + ", version=" + req.version);
    }

    @Override
    public void queryPapular(String roundId) {
        // The round id is sent exactly as passed, with no check for null or empty.
        final TurnChairProtocols.RoundInfoReq req = new TurnChairProtocols.RoundInfoReq();
        req.pf = 2;
        req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        req.roundId = roundId;
        sendEntRequest(req);
        Logger2.info("TurnChair", "[queryTurnChairPapular] pf=" + req.pf
                + ", version=" + req.version + ", roundId=" + req.roundId);
    }

    @Override
    public void queryMyRecord(final long uid, final int curPage, final int pageNum) {
        // Paging is left to the caller: curPage and pageNum go out unchanged, so their ranges and
        // whether pages start at 0 or 1 are settled by the caller and the server.
        final TurnChairProtocols.HistoryReq req = new TurnChairProtocols.HistoryReq();
        req.pf = 2;
        req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        req.uid = uid;
        req.page = curPage;
        req.pageNum = pageNum;
        sendEntRequest(req);
        Logger2.info("TurnChair", "[queryTurnChairMyRecord] pf=" + req.pf
                + ", version=" + req.version
                + ", uid=" + req.uid
                + ", curPage=" + req.page
                + ", pageNum=" + req.pageNum);
    }

    @Override
    public void bet(final long uid, final int choice, final String roundId, final Map<Integer, Integer> bets) {
        // The bet request carries the user, the chosen type, the round and a per-key amount map,
        // plus statistics info taken from the statistics core.
        final TurnChairProtocols.QueryBettingReq req = new TurnChairProtocols.QueryBettingReq();
        req.pf = 2;
        req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        req.uid = uid;
        req.type = choice;
        req.roundId = roundId;
        // Requires IHiidoStatisticCore to be available from the core manager when a bet is placed.
        req.imei = ICoreManagerBase.getCore(IHiidoStatisticCore.class).getStatInfo();
        // Both branches leave betInfo equal to the bets argument, so a null map is sent as null.
        if (bets != null) {
            req.betInfo = bets;
        } else {
            req.betInfo = null;
        }
        // Unlike the other requests, a bet is sent without a log line.
        sendEntRequest(req);
    }

    @Override
    public void queryMain() {
        // Set before the request is sent so that isMainLoading already reports true while the
        // reply is pending.
        mainLoading = true;
        final TurnChairProtocols.ConfigReq req = new TurnChairProtocols.ConfigReq();
        req.pf = 2;
        req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        sendEntRequest(req);
        Logger2.info("TurnChair", "[queryTurnChairMain] pf=" + req.pf
                + ", version=" + req.version);
    }

    @Override
    public void queryPublic() {
        final TurnChairProtocols.VersionInfoReq req = new TurnChairProtocols.VersionInfoReq();
        req.pf = 2;
        req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        sendEntRequest(req);
        Logger2.info("TurnChair", "[queryTurnChairPublic] pf=" + req.pf
                + ", version=" + req.version);
    }

    @Override
    public void queryUserInfo(final long uid) {
        final TurnChairProtocols.UidVersionReq req = new TurnChairProtocols.UidVersionReq();
        req.uid = uid;
        req.pf = 2;
        req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        sendEntRequest(req);
        Logger2.info("TurnChair", "[queryTurnChairUserInfo] pf=" + req.pf
                + ", version=" + req.version
                + ", uid=" + req.uid);
    }

    @Override
    public void queryLottery(final String roundId) {
        // Timing starts before the request is built and sent; a second call before the reply
        // restarts it, so the measured duration covers only the latest query.
        lotteryStartTime = System.currentTimeMillis();
        final TurnChairProtocols.RoundVersionReq req = new TurnChairProtocols.RoundVersionReq();
        req.roundId = roundId;
        req.pf = 2;
        req.version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        sendEntRequest(req);
        Logger2.info("TurnChair", "[queryTurnChairLottery] pf=" + req.pf
                + ", version=" + req.version
                + ", roundId=" + req.roundId);
    }

    /**
     * Handles every entertainment protocol event; anything whose max type is not the turn-chair
     * service id, or whose min type matches none of the branches, is ignored without logging.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol proto) {
        if (proto.getMaxType().equals(TurnChairProtocols.ServiceIds.requestCmd)) {
            if (proto.getMinType().equals(TurnChairProtocols.TurnChairMessage2.responseId)) {
                Logger2.info("TurnChair", "TurnChairBroadcastRsp=" + proto.toString());
                // Each callback is named by a string and receives the response fields in the order
                // listed, so renaming an ITurnChairClient method or reordering its parameters has
                // to be matched here.
                notifyClients(ITurnChairClient.class, "onTurnChairBroadcast",
                        ((TurnChairProtocols.TurnChairMessage2) proto).msg);
            } else if (proto.getMinType().equals(TurnChairProtocols.AnchorListRsp.responseId)) {
                Logger2.info("TurnChair", "TurnChairRecordRsp=" + proto.toString());
                notifyClients(ITurnChairClient.class, "onTurnChairRecord",
                        ((TurnChairProtocols.AnchorListRsp) proto).result,
                        ((TurnChairProtocols.AnchorListRsp) proto).anchors);
            } else if (proto.getMinType().equals(TurnChairProtocols.RoundIndexRsp.responseId)) {
                Logger2.info("TurnChair", "TurnChairPapularRsp=" + proto.toString());
                notifyClients(ITurnChairClient.class, "onTurnChairPapular",
                        ((TurnChairProtocols.RoundIndexRsp) proto).result,
                        ((TurnChairProtocols.RoundIndexRsp) proto).roundId,
                        ((TurnChairProtocols.RoundIndexRsp) proto).index);
            } else if (proto.getMinType().equals(TurnChairProtocols.HistoryRsp.responseId)) {
                Logger2.info("TurnChair", "TurnChairMyRecordRsp=" + proto.toString());
                notifyClients(ITurnChairClient.class, "onTurnChairMyRecord",
                        ((TurnChairProtocols.HistoryRsp) proto).result,
                        ((TurnChairProtocols.HistoryRsp) proto).recordInfo);
                // After clients get the history, any anchor uids in it trigger one user-info
                // request for all of them; an empty list skips that request.
                if (((TurnChairProtocols.HistoryRsp) proto).anchorUids.size() > 0) {
                    ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(((TurnChairProtocols.HistoryRsp) proto).anchorUids, false);
                }
            } else if (proto.getMinType().equals(TurnChairProtocols.BettingInfoRsp.responseId)) {
                Logger2.info("TurnChair", "TurnChairBettingRsp=" + proto.toString());
                // The call passes six response fields, in this order, to the onTurnChairBetting
                // callback.
                notifyClients(ITurnChairClient.class, "onTurnChairBetting",
                        ((TurnChairProtocols.BettingInfoRsp) proto).result,
                        ((TurnChairProtocols.BettingInfoRsp) proto).roundId,
                        ((TurnChairProtocols.BettingInfoRsp) proto).type,
                        ((TurnChairProtocols.BettingInfoRsp) proto).totalNum,
                        ((TurnChairProtocols.BettingInfoRsp) proto).curTime,
                        ((TurnChairProtocols.BettingInfoRsp) proto).betInfo);
            } else if (proto.getMinType().equals(TurnChairProtocols.RoundStateRsp.responseId)) {
                Logger2.info("TurnChair", "TurnChairMainRsp=" + proto.toString());
                // Cleared before clients are notified, so a client that calls isMainLoading inside
                // onTurnChairMain already sees false.
                mainLoading = false;
                notifyClients(ITurnChairClient.class, "onTurnChairMain",
                        ((TurnChairProtocols.RoundStateRsp) proto).result,
                        ((TurnChairProtocols.RoundStateRsp) proto).roundId,
                        ((TurnChairProtocols.RoundStateRsp) proto).phase,
                        ((TurnChairProtocols.RoundStateRsp) proto).leftTime,
                        ((TurnChairProtocols.RoundStateRsp) proto).bankerInfo,
                        ((TurnChairProtocols.RoundStateRsp) proto).infuseInfo);
            } else if (proto.getMinType().equals(TurnChairProtocols.NoticeInfoRsp.responseId)) {
                Logger2.info("TurnChair", "TurnChairPublicRsp=" + proto.toString());
                notifyClients(ITurnChairClient.class, "onTurnChairPublic",
                        ((TurnChairProtocols.NoticeInfoRsp) proto).result,
                        ((TurnChairProtocols.NoticeInfoRsp) proto).noticeInfo);
            } else if (proto.getMinType().equals(TurnChairProtocols.PlayerStatsRsp.responseId)) {
                Logger2.info("TurnChair", "TurnChairUserInfoRsp=" + proto.toString());
                notifyClients(ITurnChairClient.class, "onTurnChairUserInfo",
                        ((TurnChairProtocols.PlayerStatsRsp) proto).result,
                        ((TurnChairProtocols.PlayerStatsRsp) proto).uid,
                        ((TurnChairProtocols.PlayerStatsRsp) proto).diamondNum,
                        ((TurnChairProtocols.PlayerStatsRsp) proto).profit,
                        ((TurnChairProtocols.PlayerStatsRsp) proto).maxProfit,
                        ((TurnChairProtocols.PlayerStatsRsp) proto).roundNum,
                        ((TurnChairProtocols.PlayerStatsRsp) proto).betInfo);
            } else if (proto.getMinType().equals(TurnChairProtocols.WinnerRsp.responseId)) {
                Logger2.info("TurnChair", "TurnChairLotteryRsp=" + proto.toString());
                // Example: queryLottery at clock 1,000,000 ms and a winner reply at 1,000,450 ms
                // store 450. The difference is narrowed to int before it is stored.
                lotteryDuration = (int) (System.currentTimeMillis() - lotteryStartTime);
                notifyClients(ITurnChairClient.class, "onTurnChairLottery",
                        ((TurnChairProtocols.WinnerRsp) proto).result,
                        ((TurnChairProtocols.WinnerRsp) proto).roundId,
                        ((TurnChairProtocols.WinnerRsp) proto).rank,
                        ((TurnChairProtocols.WinnerRsp) proto).multiple,
                        ((TurnChairProtocols.WinnerRsp) proto).nick,
                        ((TurnChairProtocols.WinnerRsp) proto).value);
            }
        }
    }

    @Override
    public boolean isMainLoading() {
        // Polled by callers to know whether a main query is still awaiting its round-state reply.
        return mainLoading;
    }

    @Override
    public int getLotteryDuration() {
        // Returns the last measured or set value; before any winner reply or set call it is 0.
        return lotteryDuration;
    }

    @Override
    public void setLotteryDuration(int lotteryDuration) {
        // Lets callers overwrite the measured duration, for example resetting it to 0; the next
        // WinnerRsp replaces it again.
        this.lotteryDuration = lotteryDuration;
    }
}
