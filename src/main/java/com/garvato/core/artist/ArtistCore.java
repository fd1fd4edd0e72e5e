/*
 * Sends artist sign-in, fan-intimacy and fan-count requests over the ent channel, and turns the
 * matching replies into notifications for IArtistClient listeners. Each query method fills one
 * ArtistProtocols request from its arguments, converting numbers with Uint32.toUInt and putting
 * the caller's uid into seq, then hands it to sendEntRequest without waiting for an answer.
 * Replies come back through onReceive, which picks a branch by service id and then command id,
 * casts the packet to the matching response type and calls notifyClients. The only state held is a
 * fixed two-entry tab list.
 */
package com.garvato.core.artist;

import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Requests go out through sendEntRequest, and replies reach this class only through onReceive.
 */
public class ArtistCore extends AbstractBaseCore implements IArtistCore {

    /**
     * Registers this instance with ICoreManagerBase as a client, then registers the artist
     * protocol classes, all at construction time.
     */
    public ArtistCore() {
        ICoreManagerBase.addClient(this);
        ArtistProtocols.registerProtocols();
    }


    /**
     * The four int query arguments are copied in order into pageIndex, pageSize, startTime and
     * endTime. uid goes into seq, so the seq echoed back in the reply is the caller's uid.
     */
    @Override
    public void queryArtistSignInfo(long uid, Set<Uint32> anchorIdSet, String pageToken, int queryAnchorSigninInfo,
        int queryUserAnchorTotalInfo, int queryUserAnchorRank, int queryUserAnchorCount) {
        ArtistProtocols.SignRecordReq signinInfo2Req = new ArtistProtocols.SignRecordReq();
        signinInfo2Req.seq = Uint32.toUInt(uid);
        signinInfo2Req.idSet = anchorIdSet;
        signinInfo2Req.pageToken = pageToken;
        signinInfo2Req.pageIndex = Uint32.toUInt(queryAnchorSigninInfo);
        signinInfo2Req.pageSize = Uint32.toUInt(queryUserAnchorTotalInfo);
        signinInfo2Req.startTime = Uint32.toUInt(queryUserAnchorRank);
        signinInfo2Req.endTime = Uint32.toUInt(queryUserAnchorCount);
        this.sendEntRequest(signinInfo2Req);
        // The debug message is built only when debug logging is on, which saves the string
        // concatenation otherwise.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("ArtistCore", "ArtistImpl questArtistSignInfo uid=" + signinInfo2Req.seq + " queryAnchorSigninInfo=" + signinInfo2Req.pageSize + " queryUserAnchorTotalInfo=" + signinInfo2Req.startTime + " queryUserAnchorRank=" + signinInfo2Req.endTime);
        }
    }

    /**
     * Every numeric argument except uid goes into the SigninReq field of the same name. uid
     * becomes seq, and every value passes through Uint32.toUInt.
     */
    @Override
    public void artistSign(long uid, long anchorId, int signType, int dayIndex, int clientType, int channelId, int flags, String mobileModel) {
        ArtistProtocols.SigninReq signin2Req = new ArtistProtocols.SigninReq();
        signin2Req.seq = Uint32.toUInt(uid);
        signin2Req.anchorId = Uint32.toUInt(anchorId);
        signin2Req.signType = Uint32.toUInt(signType);
        signin2Req.dayIndex = Uint32.toUInt(dayIndex);
        signin2Req.clientType = Uint32.toUInt(clientType);
        signin2Req.channelId = Uint32.toUInt(channelId);
        signin2Req.flags = Uint32.toUInt(flags);
        // termType is added only for a non-null, non-empty model, so a blank model sends no entry
        // at all rather than an empty one.
        if (!StringUtil.isNullOrEmpty(mobileModel)) {
            signin2Req.extraInfo.put("termType", mobileModel);
        }
        this.sendEntRequest(signin2Req);
        Logger2.info("ArtistCore", "ArtistImpl artistSign");
    }

    /**
     * props is sent as the page token. The anchor set is stored by reference rather than copied.
     */
    public void queryAnchorDaySignCount(long uid, Set<Uint32> anchorList, String props) {
        ArtistProtocols.ArtistSignDetailReq querySign2Count = new ArtistProtocols.ArtistSignDetailReq();
        querySign2Count.seq = Uint32.toUInt(uid);
        querySign2Count.idSet = anchorList;
        querySign2Count.pageToken = props;
        this.sendEntRequest(querySign2Count);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("ArtistCore", "ArtistImpl queryAnchorDaySignCount");
        }
    }

    /**
     * Two fixed tabs, with ids 1 and 2, built once per instance with a double-brace initializer,
     * which creates an anonymous ArrayList subclass. getTabList hands out this same mutable list,
     * so a change made by one caller is seen by every later caller.
     */
    private List<AnchorTabInfo> tabList = new ArrayList<AnchorTabInfo>() {{
        add(new AnchorTabInfo(1, "作品", 1, null));
        add(new AnchorTabInfo(2, "资料", 1, null));
    }};

    /**
     * anchorId is sent in the rankLimit field, and no other field besides seq is set.
     */
    public void queryMyFansListInfo(long uid, long anchorId) {
        ArtistProtocols.MyFanIntimacyRankReq fansListReq = new ArtistProtocols.MyFanIntimacyRankReq();
        fansListReq.seq = Uint32.toUInt(uid);
        fansListReq.rankLimit = Uint32.toUInt(anchorId);
        this.sendEntRequest(fansListReq);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("ArtistCore", "ArtistImpl queryMyFansListInfo");
        }
    }

    public void queryAnchorFansList(long uid, int pageNo, int pageSize) {
        ArtistProtocols.FanIntimacyRangeReq fanIntimacyRange = new ArtistProtocols.FanIntimacyRangeReq();
        fanIntimacyRange.seq = Uint32.toUInt(uid);
        // Turns a page number into a zero-based start offset. For example, pageNo 3 and pageSize
        // 20 give (3 - 1) * 20 = 40, and pageNo 1 gives 0. The product is computed as an int
        // before conversion, so pageNo 0 would give -20.
        fanIntimacyRange.anchorId = Uint32.toUInt((pageNo - 1) * pageSize);
        // The page size is sent in the rangeType field.
        fanIntimacyRange.rangeType = Uint32.toUInt(pageSize);
        this.sendEntRequest(fanIntimacyRange);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("ArtistCore", "ArtistImpl queryAnchorFansList");
        }
    }

    /**
     * Receives ent protocol packets. A packet whose service id or command id matches no branch
     * below is dropped without any notification or log.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol pack) {
        // Each cast below relies on the command id identifying the concrete response class. A
        // packet whose id matched but whose class differed would throw ClassCastException.
        if (pack.getServiceId().equals(ArtistProtocols.ArtistServiceIds.SIGN_SERVICE_ID)) {
            if (pack.getCommandId().equals(ArtistProtocols.SigninRsp.COMMAND_ID)) { //获取签到数据
                ArtistProtocols.SigninRsp isSigninRsp = (ArtistProtocols.SigninRsp) pack;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("ArtistCore", "ArtistImpl PCliIsSignin2Rsp result=" + isSigninRsp.seq + " isSigninInfo=" + isSigninRsp.statusMap);
                }
                // The converter unpacks the response into value1, whose fields are then passed to
                // onArtistSignInfo in the order that listener expects.
                PCliIsSignin2RspEntValue value1 = ArtistDataRspEntValueConverter.convertPCliIsSignin2Rsp(isSigninRsp);
                notifyClients(IArtistClient.class, "onArtistSignInfo", value1.seq, value1.resultCode, value1.totalCount,
                        value1.idSet, value1.pageToken, value1.signDays, value1.contSignDays, value1.userExperience, value1.rankValue,
                        value1.bonusCount, value1.anthorSigninInfoMap, value1.nextToken);
            } else if (pack.getCommandId().equals(ArtistProtocols.AnchorSignRecordRsp.COMMAND_ID)) { //返回签到
                ArtistProtocols.AnchorSignRecordRsp signin2Rsp = (ArtistProtocols.AnchorSignRecordRsp) pack;
                Logger2.info("ArtistCore", "ArtistImpl PCliSignin2Rsp result=" + signin2Rsp.seq + ";userExperience=" + signin2Rsp.userExperience);
                // The Uint32 fields are unwrapped to int or long here. The order and types must
                // line up with the onArtistSign listener method, because notifyClients matches
                // that method only by its name string.
                notifyClients(IArtistClient.class, "onArtistSign", signin2Rsp.seq.intValue(), signin2Rsp.resultCode.intValue(), signin2Rsp.totalCount.longValue(), signin2Rsp.pageIndex.longValue(),
                        signin2Rsp.bonusCount.intValue(), signin2Rsp.rankValue.intValue(), signin2Rsp.userExperience.intValue(), signin2Rsp.status.intValue(), signin2Rsp.levelValue.intValue(), signin2Rsp.anchorValue.intValue(),
                        signin2Rsp.extraValue.intValue());
            } else if (pack.getCommandId().equals(ArtistProtocols.ArtistSignDetailRsp.COMMAND_ID)) {
                ArtistProtocols.ArtistSignDetailRsp rsp = (ArtistProtocols.ArtistSignDetailRsp) pack;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("ArtistCore", "ArtistImpl PCliQueryAnchorDaySign2CountRsp result=" + rsp.seq);
                }
                // idSet, pageToken, recordMap and nextToken are forwarded as the same objects held
                // by the response.
                notifyClients(IArtistClient.class, "onAnchorDaySignCount", rsp.seq.intValue(), rsp.resultCode.intValue(), rsp.totalCount.longValue(), rsp.idSet, rsp.pageToken, rsp.recordMap, rsp.nextToken);
            }
        } else if (pack.getServiceId().equals(ArtistProtocols.ArtistServiceIds.INTIMACY_SERVICE_ID)) {
            if (pack.getCommandId().equals(ArtistProtocols.FanIntimacyRangeRsp.COMMAND_ID)) {
                ArtistProtocols.FanIntimacyRangeRsp rsp = (ArtistProtocols.FanIntimacyRangeRsp) pack;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("ArtistCore", "ArtistImpl FanIntimacyRangeRsp result=" + rsp.seq + " anchorId=" + rsp.resultCode + " list="
                            + rsp.rangeList.toString());
                }
                // rangeCount is forwarded plus one, so a rangeCount of 4 reaches onAnchorFansList
                // as 5. totalCount passes through unchanged.
                notifyClients(IArtistClient.class, "onAnchorFansList", rsp.seq.intValue(), rsp.resultCode.longValue(), rsp.rangeList, rsp.rangeCount.intValue() + 1, rsp.totalCount.intValue());
            } else if (pack.getCommandId().equals(ArtistProtocols.MyFanIntimacyRankRsp.COMMAND_ID)) {
                ArtistProtocols.MyFanIntimacyRankRsp rsp = (ArtistProtocols.MyFanIntimacyRankRsp) pack;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("ArtistCore", "ArtistImpl MyFanIntimacyRankRsp result=" + rsp.seq + " anchorId=" + rsp.totalFans + " info="
                            + rsp.rankList.toString() + " limit=" + rsp.extraInfo.get("fansRankListLimit"));
                }
                // limit stays 0 when the fansRankListLimit entry is absent or empty. A non-numeric
                // value makes Integer.parseInt throw NumberFormatException out of onReceive before
                // any notification is sent.
                int limit = 0;
                if (!StringUtil.isNullOrEmpty(rsp.extraInfo.get("fansRankListLimit"))) {
                    limit = Integer.parseInt(rsp.extraInfo.get("fansRankListLimit"));
                }
                notifyClients(IArtistClient.class, "onMyFansListInfo", rsp.seq.intValue(), rsp.myRank.longValue(), rsp.totalFans.longValue(), rsp.rankList, limit);
            }
        } else if (pack.getServiceId().equals(ArtistProtocols.ArtistServiceIds.FANS_SERVICE_ID)) {
            if (pack.getCommandId().equals(ArtistProtocols.FanMapRsp.COMMAND_ID)) {
                ArtistProtocols.FanMapRsp rsp = (ArtistProtocols.FanMapRsp) pack;
                // In this service the notification fires before the debug log, so listeners run
                // even if the logging step fails.
                notifyClients(IArtistClient.class, "onUserFansNumRsp", rsp.seq.intValue(), rsp.resultCode.longValue(), rsp.totalCount.intValue());
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("ArtistCore", "ArtistImpl PQueryUserFansNumRsp result=" + rsp.seq + " uid=" + rsp.resultCode + " count=" + rsp.totalCount);
                }
            } else if (pack.getCommandId().equals(ArtistProtocols.UserFansListRsp.COMMAND_ID)) {
                ArtistProtocols.UserFansListRsp rsp = (ArtistProtocols.UserFansListRsp) pack;
                // pageSize is forwarded plus one, so a pageSize of 9 reaches onUserFansListRsp as
                // 10. pageNo is sent in the second slot, where the other branches pass a result
                // code.
                notifyClients(IArtistClient.class, "onUserFansListRsp", rsp.seq.intValue(), rsp.pageNo.longValue(), rsp.fansList, rsp.pageSize.intValue() + 1, rsp.totalCount.intValue());
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("ArtistCore", "ArtistImpl PQueryUserFansListRsp result=" + rsp.seq + " uid=" + rsp.pageNo + " userList=" + rsp.fansList.toString());
                }
            } else if (pack.getCommandId().equals(ArtistProtocols.FanRankRsp.COMMAND_ID)) {
                ArtistProtocols.FanRankRsp rsp = (ArtistProtocols.FanRankRsp) pack;
                // rankMap is forwarded as-is, without being copied or checked.
                notifyClients(IArtistClient.class, "onBatchQueryFansNumRsp", rsp.seq.intValue(), rsp.resultCode.longValue(), rsp.rankMap);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("ArtistCore", "ArtistImpl pBatchQueryFansNumRsp result=" + rsp.seq + " uid=" + rsp.resultCode + " fansnumlist=" + rsp.rankMap.toString());
                }
            }
        }
    }

    /**
     * Returns the shared list instance itself, not a copy.
     */
    public List<AnchorTabInfo> getTabList() {
        return tabList;
    }

    @Override
    public void requestArtistInfo(long uid) {
        // A shortcut that asks for sign info with an empty anchor set, an empty page token and 1
        // in each of the four query slots.
        queryArtistSignInfo(uid, new HashSet<Uint32>(), "", 1, 1, 1, 1);
    }

    @Override
    public void queryUserFansNum(long uid) {
        // Only seq is filled, so the query is keyed solely on the caller's uid.
        ArtistProtocols.FanMapReq fanMapReq = new ArtistProtocols.FanMapReq();
        fanMapReq.seq = Uint32.toUInt(uid);
        this.sendEntRequest(fanMapReq);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("ArtistCore", "ArtistImpl queryUserFansNum useid=" + uid);
        }
    }

    public void queryUserFansList(final long uid,final int foundNum,final int pagerNum) {
        ArtistProtocols.UserSignRecordReq getFansListReq = new ArtistProtocols.UserSignRecordReq();
        getFansListReq.seq = Uint32.toUInt(uid);
        // Same offset rule as queryAnchorFansList: foundNum 2 with pagerNum 10 puts (2 - 1) * 10 =
        // 10 into userId, and pagerNum itself goes into anchorId.
        getFansListReq.userId = Uint32.toUInt((foundNum - 1) * pagerNum);
        getFansListReq.anchorId = Uint32.toUInt(pagerNum);
        this.sendEntRequest(getFansListReq);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("ArtistCore", "ArtistImpl queryUserFansList userid=" + uid);
        }
    }

    public void queryBatchFansNum(long uid, List<Uint32> uidList) {
        ArtistProtocols.FansRankReq fansRankReq = new ArtistProtocols.FansRankReq();
        fansRankReq.seq = Uint32.toUInt(uid);
        // The uid list is stored by reference, so changes made to it before serialization would be
        // sent.
        fansRankReq.idList = uidList;
        this.sendEntRequest(fansRankReq);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("ArtistCore", "ArtistImpl pBatchQueryFansNumReq userid=" + uid + " uidList.size=" + uidList.size());
        }
    }
}
