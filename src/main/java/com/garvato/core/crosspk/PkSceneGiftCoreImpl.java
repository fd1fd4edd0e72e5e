/*
 * Tracks cross-PK gift data for the current channel and turns it into AR sticker effects on the
 * live camera view. Server messages arrive through the IEntClient event handlers. A successful
 * gift-info response replaces pkInfo, crownInfo, loserGiftInfo and hotGiftInfo together, while
 * crown and loser notifies replace one of them and may adjust pkInfo.state. After each update a
 * refresh method checks that the user is living and the ids match the current channel, then picks
 * a PkArType through showPkArGift. Sticker clients then call drawPkArGift with a
 * CameraSurfaceView, which runs the stored type through a lazily created PkArGiftManager; leaving
 * the channel or a successful stop of live drops the manager and effect type.
 */
package com.garvato.core.crosspk;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mediaframework.CameraSurfaceView;
import com.yy.mobile.liveapi.pk.IPKClient;
import com.yy.mobile.liveapi.pk.OfficialInfoCore;
import com.yy.mobile.liveapi.pk.PkArGiftApi;
import com.yy.mobile.liveapi.pk.PkStatus;
import com.yy.mobile.liveapi.pk.PkSummary;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.PkArGiftManager;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PkSceneGiftCoreImpl extends AbstractBaseCore implements PkArGiftApi {

    private static final String TAG = "PkScenenGiftCoreImpl";

    /**
     * Value of pkInfo.state that isPkEnded treats as ended; it is set when the top of the mic
     * queue changes while the user is not living.
     */
    private static final int NONE_STATE = -1;


    /**
     * 当前PK信息
     */
    private OfficialInfoCore pkInfo;

    /**
     * Built either from a crown notify or from a gift-info response. In the response path pkType,
     * opponentUid and roomId are 0, so refreshCrownGift picks no effect until a crown notify
     * arrives.
     */
    private PkStatus crownInfo;

    /**
     * Replaced on every loser notify, whatever channel its ids name. level is set only from a
     * notify, never from a response.
     */
    private PkSummary loserGiftInfo;

    /**
     * Copy of the loser data, updated from a notify only when its ids match the current channel,
     * and from every successful response; setShow(false) hands it to listeners.
     */
    private PkSummary hotGiftInfo;

    /**
     * Set only by setShow and reset to false on channel leave; returned by isShow.
     */
    private boolean show;

    /**
     * Created lazily by the refresh methods and dropped on channel leave or a successful stop of
     * live, so drawPkArGift and clearPkArGift do nothing while it is null.
     */
    private PkArGiftManager arGiftManager;

    /**
     * Effect chosen by showPkArGift and read later by drawPkArGift; set to NONE by clearPkArGift,
     * channel leave and stop of live.
     */
    private PkArGiftManager.PkArType currentArType;

    //上一打包动画类型
    private int lastBandaidType;

    public PkSceneGiftCoreImpl() {
        ICoreManagerBase.addClient(this);
        CrossPkProtocols.registerProtocols();
    }

    @CoreEvent(value = IEntClient.class)
    public void onReceive(IEntProtocol proto) {
        // Only the cross-PK service is handled: valueThree carries crown data and valueFour loser
        // data, each cast to its notify type.
        if (proto.getServiceId().equals(CrossPkProtocols.CrossPkServiceId.serviceId)) {
            if (proto.getUri().equals(CrossPkProtocols.CrossPkValues.valueThree)) {
                Logger2.info(TAG, "" + proto);
                final CrossPkProtocols.CrownEfNotify notifyCrown = (CrossPkProtocols.CrownEfNotify) proto;
                // crownInfo is replaced even while pkInfo is still null; only the state update
                // below needs pkInfo.
                crownInfo = toCrownInfo(notifyCrown);
                if (pkInfo != null) {
                    pkInfo.state = notifyCrown.mState.intValue();
                }
                notifyClients(IPKClient.class, "crownInfoNotify", crownInfo);
                // Listeners hear about the new crown data before the AR effect is refreshed.
                refreshCrownGift();
            } else if (proto.getUri().equals(CrossPkProtocols.CrossPkValues.valueFour)) {
                Logger2.info(TAG, "" + proto);
                final CrossPkProtocols.LoserEfNotify loserGiftNotify = (CrossPkProtocols.LoserEfNotify) proto;
                // loserGiftInfo always takes the new data, but hotGiftInfo and pkInfo.state change
                // only when the notify's ltopcid and lsubcid equal the current channel's top and
                // sub ids.
                loserGiftInfo = toLoserGiftInfoFromNotify(loserGiftNotify);
                if (isCurrentChannel(loserGiftInfo.winnerUid, loserGiftInfo.timestamp)) {
                    hotGiftInfo = toLoserGiftInfoFromNotify(loserGiftNotify);
                    if (pkInfo != null) {
                        pkInfo.state = loserGiftNotify.mState.intValue();
                    }
                }
                // Here the effect is refreshed before listeners get the notify, the reverse of the
                // crown branch.
                updateLoserGift();
                notifyClients(IPKClient.class, "pkLoserGiftInfoNotify", loserGiftInfo);
            }
        }
    }

    @CoreEvent(value = IEntClient.class)
    public void onReceiveWithContext(IEntProtocol proto, EntContextV2 context) {
        if (proto.getServiceId().equals(CrossPkProtocols.CrossPkServiceId.serviceId)) {
            if (proto.getUri().equals(CrossPkProtocols.CrossPkValues.valueTwo)) {
                Logger2.info(TAG, "" + proto);
                final CrossPkProtocols.GiftInfoRsp rsp = (CrossPkProtocols.GiftInfoRsp) proto;
                // A non-zero result leaves all earlier state untouched.
                if (rsp.result.intValue() == 0) {
                    // A new OfficialInfoCore replaces the old one, so any state set by earlier
                    // notifies is discarded.
                    pkInfo = new OfficialInfoCore();
                    pkInfo.cfCrownGiftId = rsp.cfCrownGiftId.intValue();
                    pkInfo.cfEraserGiftId = rsp.cfEraserGiftId.intValue();
                    pkInfo.extendInfo = rsp.extendInfo;
                    pkInfo.state = rsp.mState.intValue();
                    crownInfo = toCrownInfoFromRsp(rsp);
                    loserGiftInfo = toLoserGiftInfo(rsp);
                    // hotGiftInfo is a separate object built from the same response, so later
                    // notifies that replace loserGiftInfo leave it as is unless their ids match
                    // the current channel.
                    hotGiftInfo = toLoserGiftInfo(rsp);
                    // the response to requestMstate only reports the state
                    if (context != null && StringUtil.isEqual(context.getRequestKey(), mstate)) {
                        notifyClients(IPKClient.class, "onReceiveMstate", pkInfo, mstate);
                    } else {
                        notifyClients(IPKClient.class, "pkGiftInfoRsp", crownInfo);
                        notifyClients(IPKClient.class, "pkLoserGiftInfoRsp", loserGiftInfo);
                        showPkArGiftIfReady();
                    }
                }
            }
        }
    }

    /**
     * Runs only after a full gift-info response and needs pkInfo, loserGiftInfo and crownInfo plus
     * a live session. Unlike the refresh methods, it resets the resource urls on every call, even
     * on an existing manager.
     */
    private void showPkArGiftIfReady() {
        if (pkInfo == null || loserGiftInfo == null || crownInfo == null) {
            return;
        }
        if (!CoreFactory.getCore(IMobileLiveCore.class).isLiving()) {
            return;
        }

        if (arGiftManager == null) {
            arGiftManager = new PkArGiftManager();
        }
        arGiftManager.setResourceUrls(pkInfo.getResourceUrl1(), pkInfo.getResourceUrl2(), pkInfo.getResourceUrl3(),
                pkInfo.getResourceUrl4(), pkInfo.getResourceUrl5(), pkInfo.getResourceUrl6());

        // The bandaid level follows loserGiftInfo.votes. For example, votes 2 with matching ids
        // and state not 1 stores lastBandaidType 2 and shows BANDAID_SHOW_2; votes outside 1 to 3
        // are still stored but show nothing.
        if (isCurrentChannel(loserGiftInfo.winnerUid, loserGiftInfo.timestamp) && pkInfo.state != 1) {
            lastBandaidType = loserGiftInfo.votes;
            if (loserGiftInfo.votes == 1) {
                showPkArGift(PkArGiftManager.PkArType.BANDAID_SHOW_1);
            } else if (loserGiftInfo.votes == 2) {
                showPkArGift(PkArGiftManager.PkArType.BANDAID_SHOW_2);
            } else if (loserGiftInfo.votes == 3) {
                showPkArGift(PkArGiftManager.PkArType.BANDAID_SHOW_3);
            }
        }
    }


    /**
     * 刷新皇冠礼物
     */
    public void refreshCrownGift() {
        // Called after each crown notify; returns without effect when data is missing or the user
        // is not living.
        if (pkInfo == null || crownInfo == null) {
            return;
        }
        if (!CoreFactory.getCore(IMobileLiveCore.class).isLiving()) {
            return;
        }

        // State 1 clears any AR sticker instead of showing one.
        if (pkInfo.state == 1) {
            notifyClients(IMobileLiveStickerClient.class, "onClearPkArGift");
            return;
        }
        // Resource urls are set only when the manager is first created here.
        if (arGiftManager == null) {
            arGiftManager = new PkArGiftManager();
            arGiftManager.setResourceUrls(pkInfo.getResourceUrl1(), pkInfo.getResourceUrl2(), pkInfo.getResourceUrl3(),
                    pkInfo.getResourceUrl4(), pkInfo.getResourceUrl5(), pkInfo.getResourceUrl6());
        }
        // The crown data holds two id pairs. If the current channel matches the first pair
        // (startTime/endTime), pkType 1 shows CROWN and 2 shows CRY; if it matches the second
        // (duration/anchorUid), the mapping is reversed. For example, pkType 1 seen from the
        // second channel shows CRY.
        if (isCurrentChannel(crownInfo.startTime, crownInfo.endTime)) {
            if (crownInfo.pkType == 1) {
                showPkArGift(PkArGiftManager.PkArType.CROWN);
            } else if (crownInfo.pkType == 2) {
                showPkArGift(PkArGiftManager.PkArType.CRY);
            }
        } else if (isCurrentChannel(crownInfo.duration, crownInfo.anchorUid)) {
            if (crownInfo.pkType == 2) {
                showPkArGift(PkArGiftManager.PkArType.CROWN);
            } else if (crownInfo.pkType == 1) {
                showPkArGift(PkArGiftManager.PkArType.CRY);
            }
        }

    }

    /**
     * 刷新背负礼物
     */
    public void updateLoserGift() {

        // Called after each loser notify; does nothing unless pkInfo and loserGiftInfo exist and
        // the user is living.
        if (pkInfo == null || loserGiftInfo == null) {
            return;
        }
        if (!CoreFactory.getCore(IMobileLiveCore.class).isLiving()) {
            return;
        }

        if (arGiftManager == null) {
            arGiftManager = new PkArGiftManager();
            arGiftManager.setResourceUrls(pkInfo.getResourceUrl1(), pkInfo.getResourceUrl2(), pkInfo.getResourceUrl3(),
                    pkInfo.getResourceUrl4(), pkInfo.getResourceUrl5(), pkInfo.getResourceUrl6());
        }

        // Only data whose ltopcid/lsubcid match the current channel affects the effect; otherwise
        // lastBandaidType is kept as it was.
        if (isCurrentChannel(loserGiftInfo.winnerUid, loserGiftInfo.timestamp)) {
            if (pkInfo.state == 1) {
                notifyClients(IMobileLiveStickerClient.class, "onClearPkArGift");
                return;
            }
            //打包状态展示
            if (loserGiftInfo.level == 1) {
                if (loserGiftInfo.votes == 1) {
                    showPkArGift(PkArGiftManager.PkArType.BANDAID_SHOW_1);
                } else if (loserGiftInfo.votes == 2) {
                    showPkArGift(PkArGiftManager.PkArType.BANDAID_SHOW_2);
                } else if (loserGiftInfo.votes == 3) {
                    showPkArGift(PkArGiftManager.PkArType.BANDAID_SHOW_3);
                }
            } else if (loserGiftInfo.level == 2) {
                //背负结束恢复展示
                if (lastBandaidType == 1) {
                    showPkArGift(PkArGiftManager.PkArType.BANDAID_FADE_1);
                } else if (lastBandaidType == 2) {
                    showPkArGift(PkArGiftManager.PkArType.BANDAID_FADE_2);
                } else if (lastBandaidType == 3) {
                    showPkArGift(PkArGiftManager.PkArType.BANDAID_FADE_3);
                }
                // SHENYOU follows the fade unless extras holds "auto" parsing to 1; each
                // showPkArGift call sends its own onShowPkArGift, and currentArType ends as
                // SHENYOU.
                if (StringUtil.safeParseInt(loserGiftInfo.extras.get("auto")) != 1) {
                    showPkArGift(PkArGiftManager.PkArType.SHENYOU);
                }
            }
            // Recorded after any level, including levels other than 1 and 2, so the next level-2
            // notify fades the votes seen here.
            lastBandaidType = loserGiftInfo.votes;
        }
    }

    /**
     * Only stores the type and signals sticker clients; drawing happens when a client calls
     * drawPkArGift with its surface view.
     */
    private void showPkArGift(PkArGiftManager.PkArType type) {
        currentArType = type;
        notifyClients(IMobileLiveStickerClient.class, "onShowPkArGift");
    }


    /**
     * Both values must match: the first is compared with the current channel's topSid, the second
     * with its subSid.
     */
    private boolean isCurrentChannel(long topid, long subid) {
        long currentTopid = CoreFactory.getCore(IChannelLinkCore.class).getChannelInfo().topSid;
        long currentSubid = CoreFactory.getCore(IChannelLinkCore.class).getChannelInfo().subSid;
        Logger2.info(TAG, "currentTopid=" + currentTopid + "currentSubid=" + currentSubid);
        return topid == currentTopid && currentSubid == subid;
    }

    @CoreEvent(value = IEntClient.class)
    public void onError(IEntProtocol proto, EntError error) {
        if (proto.getServiceId().equals(CrossPkProtocols.CrossPkServiceId.serviceId)) {
            // Only errors for valueOne requests are reported, as pkGiftInfoReqError with no
            // details.
            if (proto.getUri().equals(CrossPkProtocols.CrossPkValues.valueOne)) {
                Logger2.info(TAG, "" + proto + " entError=" + error);
                notifyClients(IPKClient.class, "pkGiftInfoReqError");
            }
        }
    }


    /**
     * A null notify yields an empty PkStatus rather than null.
     */
    private PkStatus toCrownInfo(CrossPkProtocols.CrownEfNotify notify) {
        final PkStatus info = new PkStatus();
        if (notify != null) {
            info.status = notify.mState.intValue();
            // The first four ids go into startTime, endTime, duration and anchorUid, which
            // refreshCrownGift passes to isCurrentChannel as channel ids, and crownEf becomes
            // pkType.
            info.startTime = notify.ltopcid.longValue();
            info.endTime = notify.lsubcid.longValue();
            info.duration = notify.rtopcid.longValue();
            info.anchorUid = notify.rsubcid.longValue();
            info.opponentUid = notify.luid.longValue();
            info.roomId = notify.ruid.longValue();
            info.score = notify.lgnum.intValue();
            info.opponentScore = notify.rgnum.intValue();
            info.round = notify.frozenSec.intValue();
            info.rank = notify.cfCfNum.intValue();
            info.punishment = notify.cfCepNum.intValue();
            info.pkType = notify.crownEf.intValue();
            info.extras = notify.extendInfo;
        }
        return info;
    }

    private PkStatus toCrownInfoFromRsp(CrossPkProtocols.GiftInfoRsp giftInfo) {
        final PkStatus info = new PkStatus();

        if (giftInfo != null) {
            info.status = giftInfo.mState.intValue();
            info.startTime = giftInfo.ltopcid.longValue();
            info.endTime = giftInfo.lsubcid.longValue();
            info.duration = giftInfo.rtopcid.longValue();
            info.anchorUid = giftInfo.rsubcid.longValue();
            // The response has no source for these, so they are set to 0; with pkType 0,
            // refreshCrownGift would pick no effect.
            info.opponentUid = 0;
            info.roomId = 0;
            info.score = giftInfo.lgnum.intValue();
            info.opponentScore = giftInfo.rgnum.intValue();
            info.round = giftInfo.frozenSec.intValue();
            info.rank = giftInfo.cfCfNum.intValue();
            info.punishment = giftInfo.cfCepNum.intValue();
            info.pkType = 0;
            info.extras = giftInfo.extendInfo;
        }
        return info;
    }

    /**
     * Unlike toLoserGiftInfoFromNotify, level is not copied here, because only the notify carries
     * loserEf.
     */
    private PkSummary toLoserGiftInfo(CrossPkProtocols.GiftInfoRsp giftInfo) {
        final PkSummary summary = new PkSummary();
        if (giftInfo != null) {
            summary.resultCode = giftInfo.mState.intValue();
            summary.winnerUid = giftInfo.ltopcid.longValue();
            summary.timestamp = giftInfo.lsubcid.longValue();
            summary.votes = giftInfo.loserEfLvl.intValue();
            summary.pkRank = giftInfo.eraserNum.intValue();
            summary.count = giftInfo.cfLenNum.intValue();
            summary.extras = giftInfo.extendInfo;
        }

        return summary;
    }

    private PkSummary toLoserGiftInfoFromNotify(CrossPkProtocols.LoserEfNotify giftInfo) {
        final PkSummary summary = new PkSummary();
        if (giftInfo != null) {
            summary.resultCode = giftInfo.mState.intValue();
            summary.winnerUid = giftInfo.ltopcid.longValue();
            summary.timestamp = giftInfo.lsubcid.longValue();
            summary.votes = giftInfo.loserEfLvl.intValue();
            summary.pkRank = giftInfo.eraserNum.intValue();
            summary.count = giftInfo.cfLenNum.intValue();
            summary.level = giftInfo.loserEf.intValue();
            summary.extras = giftInfo.extendInfo;
        }
        return summary;
    }

    @Override
    public void requestPkGiftInfo(long topid, long subid, long uid) {
        final CrossPkProtocols.GiftInfoReq req = new CrossPkProtocols.GiftInfoReq();
        req.topChid = Uint32.toUInt(topid);
        req.subChid = Uint32.toUInt(subid);
        // A uid of 0 leaves the anchorId entry out of extendInfo.
        if (uid != 0) {
            req.extendInfo.put("anchorId", "" + uid);
        }
        sendEntRequest(req);
        Logger2.info(TAG, "" + req + " " + uid);
    }

    @Override
    public void requestPkGiftInfoWithParams(long topid, long subid, Map<String, String> params) {
        final CrossPkProtocols.GiftInfoReq req = new CrossPkProtocols.GiftInfoReq();
        req.topChid = Uint32.toUInt(topid);
        req.subChid = Uint32.toUInt(subid);
        // The caller's map becomes extendInfo itself, replacing the request's own map.
        req.extendInfo = params;
        sendEntRequest(req);
        Logger2.info(TAG, "" + req + " ");
    }

    /**
     * Holds the key returned by sendEntRequest for the latest requestMstate call;
     * onReceiveWithContext compares it with the response's request key, and each new call
     * overwrites it.
     */
    private String mstate;

    @Override
    public String requestMstate(long topid, long subid, long uid) {
        final CrossPkProtocols.GiftInfoReq req = new CrossPkProtocols.GiftInfoReq();
        req.topChid = Uint32.toUInt(topid);
        req.subChid = Uint32.toUInt(subid);
        if (uid != 0) {
            req.extendInfo.put("anchorId", "" + uid);
        }
        // Same request as requestPkGiftInfo; only the saved key makes its response send
        // onReceiveMstate instead of the gift-info notifications.
        mstate = sendEntRequest(req);
        return mstate;
    }

    @Override
    public OfficialInfoCore getPkInfo() {
        return pkInfo;
    }


    @Override
    public PkStatus getCrownInfo() {
        return crownInfo;
    }

    @Override
    public boolean isShow() {
        return show;
    }

    @Override
    public PkSummary getLoserGiftInfo() {
        return loserGiftInfo;
    }

    @Override
    public void drawPkArGift(CameraSurfaceView surfaceView) {
        Logger2.info(TAG, "currentType=" + currentArType);
        if (arGiftManager != null) {
            // Show types switch the effect, fade types apply a bandaid fade, and SHENYOU, CROWN
            // and CRY go through playEffect; NONE matches no case, so nothing is drawn after a
            // clear.
            switch (currentArType) {
                case BANDAID_SHOW_1:
                case BANDAID_SHOW_2:
                case BANDAID_SHOW_3:
                    arGiftManager.switchEffect(currentArType, surfaceView, 2);
                    break;
                case BANDAID_FADE_1:
                case BANDAID_FADE_2:
                case BANDAID_FADE_3:
                    arGiftManager.applyBandaidFade(currentArType, surfaceView, 2);
                    break;
                case SHENYOU:
                case CROWN:
                case CRY:
                    arGiftManager.playEffect(currentArType, surfaceView, 2);
                    break;
            }
        }
    }


    @Override
    public void sendGlobalGift(int giftId, long uid, int count, int price) {
        // Marks the gift as global through the extras map and sends it through GiftCore with the
        // fourth argument fixed at 1.
        Map<String, String> params = new HashMap<>();
        params.put("isGlobalGift", "1");
        (ICoreManagerBase.getCore(GiftCore.class)).sendGiftWithExtras(giftId, uid, count, 1, params);
    }

    @Override
    public boolean isPkEnded() {
        // A missing pkInfo counts as ended; channel leave sets pkInfo to null, and a mic queue top
        // change while not living sets the state to NONE_STATE.
        return pkInfo == null || pkInfo.state == NONE_STATE;
    }

    @Override
    public void setShow(boolean isShow) {
        Logger2.info(TAG, "isShow" + isShow);
        show = isShow;
        // false sends showHotGiftGuid with hotGiftInfo, which is null after a channel leave; true
        // sends hidHotGiftGuid.
        if (!isShow) {
            notifyClients(IPKClient.class, "showHotGiftGuid", hotGiftInfo);
        } else {
            notifyClients(IPKClient.class, "hidHotGiftGuid");
        }
    }

    @Override
    public void clearPkArGift(CameraSurfaceView surfaceView) {
        // Needs both the manager and a surface view; otherwise currentArType is left unchanged.
        if (arGiftManager != null && surfaceView != null) {
            currentArType = PkArGiftManager.PkArType.NONE;
            arGiftManager.removeEffect(surfaceView);
        }
    }

    @CoreEvent(value = IGiftClient.class)
    public void onSendPaidGift(int ticket, int giftId, int giftNum) {
        notifyClients(IPKClient.class, "onSendPkGift", ticket, giftId, giftNum);
    }

    //离开频道时清空旧数据
    @CoreEvent(value = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info) {
        Logger2.info(TAG, "leaveCurrentChannel");
        // Resets the PK fields except crownInfo and lastBandaidType, which keep their values until
        // replaced.
        show = false;
        loserGiftInfo = null;
        currentArType = PkArGiftManager.PkArType.NONE;
        hotGiftInfo = null;
        pkInfo = null;
        arGiftManager = null;
        // While living, a request for the channel just left is sent with clearsupport set to 1,
        // skipped when info is null or its topSid is 0. A successful response rebuilds pkInfo and
        // the gift data through onReceiveWithContext.
        if (CoreFactory.getCore(IMobileLiveCore.class).isLiving() && info != null && info.topSid != 0) {
            Map<String, String> params = new HashMap<>();
            params.put("clearsupport", "1");
            requestPkGiftInfoWithParams(info.topSid, info.subSid, params);
        }
    }

    @CoreEvent(value = IMobileLiveClient.class)
    public void onAnchorStopLiveResult(int errorCode, long errorNo, long topSid, long subSid) {
        Logger2.info(TAG, "result=" + errorCode);
        // Only a zero errorCode drops the manager and effect type; pkInfo and the gift data are
        // kept.
        if (errorCode == 0) {
            currentArType = PkArGiftManager.PkArType.NONE;
            arGiftManager = null;
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micQueue, long topid, long subid, boolean isTop) {
        Logger2.info(TAG, "changeTop" + isTop);
        // When the top changes and the user is not living, pkInfo.state becomes NONE_STATE, so
        // isPkEnded reports true.
        if (isTop) {
            if (pkInfo != null && !CoreFactory.getCore(IMobileLiveCore.class).isLiving()) {
                pkInfo.state = NONE_STATE;
            }
            if (hotGiftInfo == null) {
                return;
            }
        }
    }

}
