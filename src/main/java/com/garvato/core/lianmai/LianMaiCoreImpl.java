/*
 * Runs the LianMai flow between an anchor and viewers in the current channel. Public methods build
 * LianmaiProtocols requests and send them through the ent core. Replies, server notices and failed
 * requests come back through the onReceive and onError core events, which update two shared state
 * objects and broadcast results with notifyClients. lianMaiState holds the anchor side: a link
 * table keyed by uid, top and sub channel, the current link and the drag-to-mic session.
 * audienceState holds the viewer side. Channel, media and client events decide whether the LianMai
 * switch is shown, and timers on a main-looper handler expire pending invites, drag requests and
 * the accepting-apply flag.
 */
package com.garvato.core.lianmai;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.garvato.core.lianmai.LianMaiCountDownTimer;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.ChannelLinkCore;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.EntRetryPolicy;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.jsonp.IEntJSONPCore;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.MobileLiveTranscodingInfo;
import com.garvato.core.media.VideoStreamInfo;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.MobileLiveTranscodingReq;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LianMaiCoreImpl extends AbstractBaseCore implements ILianMaiCore, LianMaiCoreExt {
    public static final String TAG = "LianMaiCoreImpl";

    /**
     * Latest parsed QueryLianmaiAuthExResp, replaced whole on each reply. It is set to null on
     * channel join and on a tuoren change, so updateCurrentChannelMicQueue hides the switch until
     * a fresh reply arrives.
     */
    public LianMaiAuthExInfo authExInfo;

    /**
     * Bound to the main looper, so the timeout runnables posted here run on the UI thread, where
     * they show Toasts and notify clients.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper());

    /**
     * Pending 15-second timeout for the most recent requestLianMai. Each new request replaces it,
     * and clearState removes it.
     */
    private Runnable timeoutRunnable;
    /**
     * Five-second timeout for a drag-to-mic request. It is created lazily once and then reposted
     * for later drags, because it reads lianMaiState at run time rather than capturing a uid.
     */
    private Runnable micTuorenTimeoutTask;

    /**
     * Cached result of computePhoneLow. phoneLowChecked turns true after the first computation, so
     * the device check runs once per instance.
     */
    private boolean phoneLow;
    private boolean phoneLowChecked;

    /**
     * True while this viewer's LianMai application stands. A successful ApplyLianMaiRsp sets it.
     * An apply error, onLianMaiTimeout, a hidden switch or leaving the channel clears it.
     */
    private boolean lianMaiActive = false;

    private boolean lianMaiSwitchShow = false;

    private boolean transChannelEnabled = false;

    /**
     * Uid sent by the last applyLianMai. cancelLianMai sends a cancel only while it is non-zero
     * and then zeroes it, so a second cancel in a row sends nothing.
     */
    private long appliedUid = 0;

    private boolean lianMaiDialogShown = false;

    private LianMaiCountDownTimer lianMaiCountDownTimer;

    /**
     * Set by markManualSwitch and consumed by the next changeLianMaiSwitch, which tags only that
     * one request with isManual "1".
     */
    private boolean manualSwitch = false;
    /**
     * Set from the isManual entry of an auth reply and read once through
     * consumePendingManualSwitch.
     */
    private boolean pendingManualSwitch = false;

    /**
     * Turns true when onMediaVideoArrive sees a stream of type 1. onMediaVideoStop looks for an
     * exit only while it is true.
     */
    private boolean shouldExitTransChannelLianMai = false;
    private boolean transChannelLianMaiOn = false;
    private boolean transChannelResetFlag = false;

    /**
     * True for up to 15 seconds after acceptLianMaiApply. Volatile because isAcceptingApply may
     * read it off the handler thread that resets it.
     */
    private volatile boolean acceptingApply = false;

    /**
     * Posted by acceptLianMaiApply. It is removed and reposted on each accept, so the 15 seconds
     * restart from the latest accept.
     */
    private final Runnable acceptingApplyResetTask = new Runnable() {
        @Override
        public void run() {
            acceptingApply = false;
        }
    };

    /**
     * Only stored and returned by set1stLianMaiUserInfo and get1stLianMaiUserInfo.
     */
    private UserInfo firstLianMaiUserInfo;

    /**
     * Kept only for setSessionKey and getSessionKey. clearState sets it back to null.
     */
    private String sessionKey;


    public LianMaiCoreImpl() {
        ICoreManagerBase.addClient(this);
        LianmaiProtocols.registerProtocols();
        lianMaiState = new LianMaiSession();
        audienceState = new LianMaiInviteState();
    }

    /**
     * Anchor-side state: linkInfos keyed by buildLinkKey, currentInfo, sessionId, allowLink,
     * locked, linkCount and the drag-to-mic fields tuorenUid and lastUpdateTime. Both objects are
     * reset on leaving a channel.
     */
    private LianMaiSession lianMaiState;
    /**
     * Viewer-side state: inviting, inviterUid, allowInvite and valid.
     */
    private LianMaiInviteState audienceState;

    /**
     * Dispatches first on service id, then on URI. The instanceof check beside each URI test
     * guards the cast that follows. As the log lines show, type 0 is a request and type 1 a
     * response, and respond 0, 1 and 2 mean accept, refuse and cancel. result 0 means OK and 1
     * means FAIL; any other result is ignored.
     */
    @CoreEvent(value = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        if (protocol != null) {
            if (protocol.getServiceId().equals(LianmaiProtocols.LianmaiServices.lianmaiServiceId)) {
                if (protocol.getUri().equals(LianmaiProtocols.LianMaiRes.uri) && protocol instanceof LianmaiProtocols.LianMaiRes) {
                    // Code handed to onServerRespond. On the invitee side, accept gives 2, refuse
                    // 3 and cancel 4. On the inviter side, cancel gives 1. It stays 0 when no
                    // branch sets it, as for the invite notice.
                    int type = 0;
                    LianmaiProtocols.LianMaiRes pLianMaiRes = (LianmaiProtocols.LianMaiRes) protocol;
                    Logger2.d(TAG, "onReceive: pLianMaiRes  = " + pLianMaiRes);
                    if (pLianMaiRes.result.longValue() == 0L) {
                        Logger2.d(TAG, "res.result == LianMaiProtocol.Result.OK");
                        if (LoginUtil.isLogined()) {
                            long uid = LoginUtil.getUid();
                            // A server-generated notice. onServerRespond at the end of this branch
                            // fires for every such notice while logged in, even when the uid
                            // matches neither party, and then carries type 0.
                            if (pLianMaiRes.noticeByServer.longValue() == 1L) {
                                Logger2.d(TAG, "NOTICE_BY_SERVER_TRUE");
                                if (uid == pLianMaiRes.invitee.longValue()) {
                                    Logger2.d(TAG, "uid == res.invitee!");
                                    if (1L == pLianMaiRes.type.longValue()) {
                                        if (0L == pLianMaiRes.respond.longValue()) {
                                            //收到服务通知，主播接受连麦
                                            Logger2.d(TAG, "SERVER_RESPOND_TYPE_INVITEE_ACCEPT");
                                            // Marks this viewer as being in a LianMai, which
                                            // isInviting reports.
                                            audienceState.inviting = true;
                                            // inviterUid holds the inviter uid from this accept
                                            // notice, not a time. cancelLianMaiByInvitee later
                                            // sends it back as the inviter of the cancel request.
                                            audienceState.inviterUid = pLianMaiRes.inviter.longValue();
                                            type = 2;
                                        } else if (1L == pLianMaiRes.respond.longValue()) {
                                            //收到服务通知，主播拒绝连麦
                                            Logger2.d(TAG, "SERVER_RESPOND_TYPE_INVITEE_REFUSE");
                                            type = 3;
                                        } else if (2L == pLianMaiRes.respond.longValue()) {
                                            //收到服务通知，主播取消连麦
                                            Logger2.d(TAG, "SERVER_RESPOND_TYPE_INVITEE_CANCEL");
                                            audienceState.inviting = false;
                                            type = 4;
                                        }
                                    }
                                } else if (uid == pLianMaiRes.inviter.longValue()) {
                                    Logger2.d(TAG, "uid == res.inviter!");
                                    if (0L == pLianMaiRes.type.longValue()) {
                                        //收到服务通知，观众发出连麦邀请
                                        Logger2.d(TAG, "SERVER_RESPOND_TYPE_INVITER_INVITE");
                                    } else if (1L == pLianMaiRes.type.longValue()) {
                                        if (2L == pLianMaiRes.respond.longValue()) {
                                            //收到服务通知，观众取消连麦
                                            Logger2.d(TAG, "SERVER_RESPOND_TYPE_INVITER_CANCEL");
                                            // Resets the invitee's link to type 0 before asking
                                            // the channel link core to cancel, so listeners of
                                            // onInviteeLianMaiStateChanged hear about the reset
                                            // before the cancel.
                                            changeLianMaiType(0, pLianMaiRes.invitee.longValue(), pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());

                                            notifyChannelLinkCancel(pLianMaiRes.tcid.longValue(), pLianMaiRes.invitee.longValue(), pLianMaiRes.inviter.longValue());
                                            type = 1;
                                        }
                                    }
                                }
                                notifyClients(ILianMaiClient.class, "onServerRespond", type, pLianMaiRes.inviter.longValue(), pLianMaiRes.invitee.longValue(),
                                        pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());
                            } else {
                                Logger2.d(TAG, "NOTICE_BY_SERVER_FALSE");
                                // A message relayed from the other party rather than produced by
                                // the server.
                                if (uid == pLianMaiRes.invitee.longValue()) {
                                    Logger2.d(TAG, "uid == res.invitee!");
                                    if (0L == pLianMaiRes.type.longValue()) {
                                        //收到连麦邀请
                                        Logger2.d(TAG, "res.type == LianMaiProtocol.Type.TYPE_REQUEST");
                                        // allowInvite comes from the isAllowMic event. When it is
                                        // false, the invite is refused automatically with respond
                                        // 1 and errcode "1", and no client hears of it.
                                        if (audienceState.allowInvite) { // 观众同意连麦
                                            Logger2.d(TAG, "mAudienceLianMaiInfo.mIsAllowMic : true");
                                            notifyClients(ILianMaiClient.class, "onInviteLianMai", pLianMaiRes.inviter.longValue(), pLianMaiRes.invitee.longValue(), pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());
                                        } else { //观众屏蔽麦，发拒绝消息
                                            Logger2.d(TAG, "mAudienceLianMaiInfo.mIsAllowMic : false");
                                            Logger2.d(TAG, "refuse onInviteLianMai for mIsAllowMic:" + audienceState.allowInvite);
                                            respondLianMai(LoginUtil.getUid(), pLianMaiRes.inviter.longValue(), pLianMaiRes.invitee.longValue(), pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue(), 1, "1");
                                        }
                                    } else if (1L == pLianMaiRes.type.longValue() && 2L == pLianMaiRes.respond.longValue()) {
                                        //取消连麦
                                        Logger2.d(TAG, "res.type == LianMaiProtocol.Type.TYPE_RESPOND");
                                        Logger2.d(TAG, "res.respond == MobileLiveConstant.Respond.RESPOND_CANCEL");
                                        // A cancel from the anchor ends the viewer's inviting
                                        // state before clients are told.
                                        audienceState.inviting = false;
                                        notifyClients(ILianMaiClient.class, "onCancelLianMai", pLianMaiRes.inviter.longValue(), pLianMaiRes.invitee.longValue(), pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());
                                    }
                                } else if (uid == pLianMaiRes.inviter.longValue()) {
                                    Logger2.d(TAG, "uid == res.inviter!");
                                    if (1L == pLianMaiRes.type.longValue()) {
                                        Logger2.d(TAG, "res.type == LianMaiProtocol.Type.TYPE_RESPOND");
                                        if (2L == pLianMaiRes.respond.longValue()) {
                                            //主播取消连麦
                                            Logger2.d(TAG, "res.respond == MobileLiveConstant.Respond.RESPOND_CANCEL");
                                            changeLianMaiType(0, pLianMaiRes.invitee.longValue(), pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());
                                            notifyClients(ILianMaiClient.class, "onCancelLianMai", pLianMaiRes.inviter.longValue(), pLianMaiRes.invitee.longValue(), pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());

                                            notifyChannelLinkCancel(pLianMaiRes.tcid.longValue(), pLianMaiRes.invitee.longValue(), pLianMaiRes.inviter.longValue());
                                        } else {
                                            // The anchor is receiving the viewer's answer to its
                                            // invite. Respond 2 (cancel) was handled above, so
                                            // this branch covers accept, refuse and any other
                                            // value.
                                            if (pLianMaiRes.respond.longValue() == 0L) {
                                                Logger2.d(TAG, "res.respond == MobileLiveConstant.Respond.RESPOND_ACCEPT");
                                                // sessionId keeps the accepting invitee's uid.
                                                // cancelLianMaiByInviter later sends it as the
                                                // invitee of the cancel.
                                                lianMaiState.sessionId = pLianMaiRes.invitee.longValue();

                                                // Hands the accepted link to the channel link core.
                                                acceptChannelMic(pLianMaiRes.tcid.longValue(), pLianMaiRes.invitee.longValue(), pLianMaiRes.inviter.longValue());
                                                // The type here becomes the link's multiMicType, not
                                                // an onServerRespond code. Accept gives 2, refuse
                                                // resets to 0, and any respond above 2 gives 1.
                                                type = 2;
                                            } else if (pLianMaiRes.respond.longValue() == 1L) {
                                                Logger2.d(TAG, "res.respond == MobileLiveConstant.Respond.RESPOND_REFUSE");
                                                type = 0;
                                            } else {
                                                type = 1;
                                            }
                                            //非主播取消连麦的对主播的应答
                                            changeLianMaiType(type, pLianMaiRes.invitee.longValue(), pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());
                                            // TextUtils.isEmpty treats a missing entry and an
                                            // empty one alike, so clients always receive a
                                            // non-empty errcode, "0" when none came.
                                            String errcode = pLianMaiRes.extendInfo.get("errcode");

                                            if (TextUtils.isEmpty(errcode)) {
                                                errcode = "0";
                                            }

                                            notifyClients(ILianMaiClient.class, "onInviteeRespondLianMai", pLianMaiRes.inviter.longValue(), pLianMaiRes.invitee.longValue(), pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue(), pLianMaiRes.respond.longValue(), errcode);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (pLianMaiRes.result.longValue() == 1L) {
                        Logger2.d(TAG, "res.result == LianMaiProtocol.Result.FAIL");
                        if (LoginUtil.isLogined()) {
                            long uid = LoginUtil.getUid();
                            if (pLianMaiRes.respond.longValue() == 0L) {
                                Logger2.d(TAG, "res.respond == MobileLiveConstant.Respond.RESPOND_ACCEPT");

                                if (uid == pLianMaiRes.invitee.longValue()) {
                                    audienceState.inviting = false;
                                    notifyClients(ILianMaiClient.class, "onServerRespond", 4, pLianMaiRes.inviter.longValue(), pLianMaiRes.invitee.longValue(),
                                            pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());
                                }

                            } else if (pLianMaiRes.respond.longValue() == 2L) {
                                Logger2.d(TAG, "res.respond == MobileLiveConstant.Respond.RESPOND_CANCEL");
                                if (uid == pLianMaiRes.invitee.longValue()) {
                                    Logger2.d(TAG, "res.respond == MobileLiveConstant.Respond.RESPOND_CANCEL,uid == res.invitee");
                                    audienceState.inviting = false;
                                    notifyClients(ILianMaiClient.class, "onServerRespond", 4, pLianMaiRes.inviter.longValue(), pLianMaiRes.invitee.longValue(),
                                            pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());
                                } else if (uid == pLianMaiRes.inviter.longValue()) {
                                    Logger2.d(TAG, "res.respond == MobileLiveConstant.Respond.RESPOND_CANCEL,uid == res.inviter");
                                    changeLianMaiType(0, pLianMaiRes.invitee.longValue(), pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());
                                    notifyClients(ILianMaiClient.class, "onServerRespond", 1, pLianMaiRes.inviter.longValue(), pLianMaiRes.invitee.longValue(),
                                            pLianMaiRes.tcid.longValue(), pLianMaiRes.scid.longValue());
                                }
                            }
                        }
                    }
                } else if (protocol.getUri().equals(LianmaiProtocols.CheckLianMaiRes.uri) && protocol instanceof LianmaiProtocols.CheckLianMaiRes) {
                    LianmaiProtocols.CheckLianMaiRes pCheckLianMaiRes = (LianmaiProtocols.CheckLianMaiRes) protocol;
                    Logger2.d(TAG, "onReceive: PCheckLianMaiRes  = " + pCheckLianMaiRes);
                    // The valid flags change only when the check concerns the logged-in user. The
                    // link info, however, is cached for every checked uid, and that cache entry is
                    // what lets hasLinkInfo skip later checks for the same uid.
                    if (LoginUtil.getUid() == pCheckLianMaiRes.uid.longValue()) {
                        lianMaiState.valid = pCheckLianMaiRes.result.longValue() == 0L;
                        audienceState.valid = pCheckLianMaiRes.result.longValue() == 0L;
                    }
                    String key = buildLinkKey(pCheckLianMaiRes.uid.longValue(), pCheckLianMaiRes.tcid.longValue(), pCheckLianMaiRes.scid.longValue());
                    lianMaiState.linkInfos.put(key, toLianMaiInfo(pCheckLianMaiRes));
                    notifyClients(ILianMaiClient.class, "onCheckLianMaiAuth", pCheckLianMaiRes.result.longValue(), pCheckLianMaiRes.uid.longValue(), pCheckLianMaiRes.tcid.longValue(), pCheckLianMaiRes.scid.longValue());
                } else if (protocol.getUri().equals(LianmaiProtocols.QueryLianmaiAuthExResp.uri) && protocol instanceof LianmaiProtocols.QueryLianmaiAuthExResp) {
                    LianmaiProtocols.QueryLianmaiAuthExResp pQueryLianmaiAuthExResp = (LianmaiProtocols.QueryLianmaiAuthExResp) protocol;
                    Logger2.d(TAG, "onReceive: PQueryLianmaiAuthExResp  = " + pQueryLianmaiAuthExResp);
                    // Each reply builds a new object, so listeners that kept the old one do not
                    // see the update.
                    authExInfo = new LianMaiAuthExInfo();
                    authExInfo.resultCode = pQueryLianmaiAuthExResp.result.intValue();
                    authExInfo.anchorUid = pQueryLianmaiAuthExResp.anchorUid.longValue();
                    authExInfo.reqUid = pQueryLianmaiAuthExResp.reqUid.longValue();
                    authExInfo.tcid = pQueryLianmaiAuthExResp.tcid.longValue();
                    authExInfo.scid = pQueryLianmaiAuthExResp.scid.longValue();
                    String viewerAuthResult = pQueryLianmaiAuthExResp.extendInfo.get("checkViewerAuthResult");
                    String anchorAuthResult = pQueryLianmaiAuthExResp.extendInfo.get("checkAnchorAuthResult");
                    // Only the exact string "0" authorizes the anchor; a missing value or any
                    // other value counts as false.
                    authExInfo.anchorAuth = "0".equals(anchorAuthResult);
                    // No viewer result came back, for example after a query sent with
                    // checkViewerAuth "-1". The cached preference is used, defaulting to false,
                    // and the timestamp is left unchanged.
                    if (StringUtil.isNullOrEmpty(viewerAuthResult)) {
                        authExInfo.viewerAuth = PrefUtil.instance().getBoolean(authKey(), false);
                    } else if ("0".equals(viewerAuthResult)) {
                        authExInfo.viewerAuth = true;
                        PrefUtil.instance().putBoolean(authKey(), true);
                        PrefUtil.instance().putLong(authTimeKey(), Calendar.getInstance().getTime().getTime());
                        String secretCode = pQueryLianmaiAuthExResp.extendInfo.get("secretCode");
                        if (!StringUtil.isNullOrEmpty(secretCode)) {
                            PrefUtil.instance().putString(authSecretKey(), secretCode);
                        }
                    } else {
                        // Any other value is a refusal. It is still cached with a timestamp, so
                        // within 30 minutes a stored secret lets the next query skip the viewer
                        // check and reuse this false result.
                        authExInfo.viewerAuth = false;
                        PrefUtil.instance().putBoolean(authKey(), false);
                        PrefUtil.instance().putLong(authTimeKey(), Calendar.getInstance().getTime().getTime());
                        String secretCode = pQueryLianmaiAuthExResp.extendInfo.get("secretCode");
                        if (!StringUtil.isNullOrEmpty(secretCode)) {
                            PrefUtil.instance().putString(authSecretKey(), secretCode);
                        }
                    }

                    // Only "1" sets the pending flag; any other value or a missing entry clears
                    // it, so each reply overwrites the previous one.
                    String isManual = pQueryLianmaiAuthExResp.extendInfo.get("isManual");
                    if ("1".equals(isManual)) {
                        pendingManualSwitch = true;
                    } else {
                        pendingManualSwitch = false;
                    }
                    // The switch is shown only when the result is 0, the anchor is authorized, the
                    // reply's channel and anchor match the current ones, and the device is not
                    // low. Unlike updateCurrentChannelMicQueue, viewerAuth is not required here.
                    if (pQueryLianmaiAuthExResp.result.intValue() == 0
                            && authExInfo.anchorAuth
                            && authExInfo.scid == ICoreManagerBase.getChannelCore().getChannelInfo().subSid
                            && authExInfo.tcid == ICoreManagerBase.getChannelCore().getChannelInfo().topSid
                            && authExInfo.anchorUid == ICoreManagerBase.getChannelCore().getAnchorUid()
                            && !isPhoneLow()) {
                        setLianMaiSwitchShow(true);
                        notifyClients(IBasicFunctionClient.class, "onLianMaiSwitchChanged", true, authExInfo);
                    } else {
                        setLianMaiSwitchShow(false);
                        notifyClients(IBasicFunctionClient.class, "onLianMaiSwitchChanged", false, authExInfo);
                    }
                }
            } else if (protocol.getServiceId().equals(LianmaiProtocols.LianmaiServices.defaultServiceId)) {
                // Apply list reply. A success is delivered only to the logged-in user it was meant
                // for and only in the same channel; otherwise it is dropped without a callback. A
                // failure is reported with a null list whatever the uid.
                if (protocol.getUri().equals(LianmaiProtocols.GetApplyListRsp.uri) && protocol instanceof LianmaiProtocols.GetApplyListRsp) {
                    LianmaiProtocols.GetApplyListRsp pGetApplyListRsp = (LianmaiProtocols.GetApplyListRsp) protocol;
                    Logger2.d(TAG, "onReceive: PGetApplyListRsp  = " + pGetApplyListRsp);
                    if (pGetApplyListRsp.result.intValue() == 0) {
                        long uid = LoginUtil.getUid();
                        ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getChannelInfo();
                        Logger2.d(TAG, " uid = " + uid + " " + channelInfo.toString());
                        if (LoginUtil.isLogined()
                                && uid == pGetApplyListRsp.uid.longValue()) {
                            if (channelInfo.topSid == pGetApplyListRsp.cid.longValue()
                                    && channelInfo.subSid == pGetApplyListRsp.sid.longValue()) {
                                List<LianMaiApplyInfo> applyInfos = new ArrayList<>();

                                LianMaiApplyInfo applyInfo;
                                Map<String, String> map;
                                for (int i = 0; i < pGetApplyListRsp.applyList.size(); i++) {
                                    map = pGetApplyListRsp.applyList.get(i);
                                    applyInfo = new LianMaiApplyInfo();
                                    // Each entry's uid is parsed as a decimal long, so every map
                                    // in the list must carry a numeric uid entry.
                                    applyInfo.uid = Long.parseLong(map.get("uid"));
                                    applyInfo.nick = map.get("nick");
                                    applyInfo.logoUrl = map.get("logo");
                                    applyInfo.noble = map.get("noble");
                                    applyInfos.add(applyInfo);
                                }

                                notifyClients(ILianMaiClient.class, "onLianMaiApplyList", pGetApplyListRsp.result.longValue(), applyInfos);
                            }
                        }

                    } else {
                        notifyClients(ILianMaiClient.class, "onLianMaiApplyList", pGetApplyListRsp.result.longValue(), null);
                    }

                } else if (protocol.getUri().equals(LianmaiProtocols.NotifyApplyListInfo.uri) && protocol instanceof LianmaiProtocols.NotifyApplyListInfo) {
                    LianmaiProtocols.NotifyApplyListInfo pNotifyApplyListInfo = (LianmaiProtocols.NotifyApplyListInfo) protocol;
                    Logger2.d(TAG, "onReceive: PNotifyApplyListInfo  = " + pNotifyApplyListInfo);
                    ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getChannelInfo();
                    // Gated on isApplyAvailable. The count is stored only when the notice targets
                    // the logged-in anchor in the current channel, and clients are told only while
                    // trans-channel LianMai is off. The statistic is reported whenever applying is
                    // available, whoever the notice was for.
                    if (isApplyAvailable()) {
                        if (LoginUtil.isLogined()
                                && LoginUtil.getUid() == pNotifyApplyListInfo.anchorId.longValue()) {
                            if (channelInfo.topSid == pNotifyApplyListInfo.tid.longValue()
                                    && channelInfo.subSid == pNotifyApplyListInfo.sid.longValue()) {
                                lianMaiState.linkCount = pNotifyApplyListInfo.num.intValue();
                                if (!ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelLianMaiOn()) {
                                    notifyClients(ILianMaiClient.class, "notifyApplyNumber", pNotifyApplyListInfo.num.intValue());
                                }
                            }
                        }
                        IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                        hiidoStatisticCore.reportStatistic(LoginUtil.getUid(), "51029", "0005");
                    }


                } else if (protocol.getUri().equals(LianmaiProtocols.GetMySwitchWithSysRsp.uri) && protocol instanceof LianmaiProtocols.GetMySwitchWithSysRsp) {
                    LianmaiProtocols.GetMySwitchWithSysRsp pGetMySwitchRsp = (LianmaiProtocols.GetMySwitchWithSysRsp) protocol;
                    Logger2.d(TAG, "onReceive: PGetMySwitchRsp  = " + pGetMySwitchRsp);
                    if (pGetMySwitchRsp.result.longValue() == 0L) {
                        if (LoginUtil.isLogined()
                                && LoginUtil.getUid() == pGetMySwitchRsp.uid.longValue()) {
                            // switcher 1 allows links. sysSwitcher 1 sets locked, which
                            // isApplyEnabled requires to be true.
                            lianMaiState.allowLink = pGetMySwitchRsp.switcher.longValue() == 1L;
                            lianMaiState.locked = pGetMySwitchRsp.sysSwitcher.longValue() == 1L;
                            notifyClients(ILianMaiClient.class, "onLianMaiApplySwitchChanged", lianMaiState.allowLink);

                            Property property = new Property();
                            // The raw switcher value goes into the statistic property as its
                            // string form.
                            property.putString("key1", pGetMySwitchRsp.switcher.toString());
                            IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                            hiidoStatisticCore.reportStatisticWithProperty(LoginUtil.getUid(), "51029", "0012", property);
                        }
                    }
                } else if (protocol.getUri().equals(LianmaiProtocols.GetMySwitchRsp.uri) && protocol instanceof LianmaiProtocols.GetMySwitchRsp) {
                    // This reply updates only allowLink and leaves locked as it was. A non-zero
                    // result is reported as a failure to set the switch.
                    LianmaiProtocols.GetMySwitchRsp pSetMySwitchRsp = (LianmaiProtocols.GetMySwitchRsp) protocol;
                    Logger2.d(TAG, "onReceive: PSetMySwitchRsp  = " + pSetMySwitchRsp);

                    if (pSetMySwitchRsp.result.longValue() == 0L) {
                        if (LoginUtil.isLogined()
                                && LoginUtil.getUid() == pSetMySwitchRsp.uid.longValue()) {
                            lianMaiState.allowLink = pSetMySwitchRsp.switcher.longValue() == 1L;
                            notifyClients(ILianMaiClient.class, "onLianMaiApplySwitchChanged", lianMaiState.allowLink);
                        }
                    } else {
                        if (LoginUtil.isLogined()
                                && LoginUtil.getUid() == pSetMySwitchRsp.uid.longValue()) {
                            notifyClients(ILianMaiClient.class, "onSetLianMaiApplySwitchFailure");
                        }
                    }

                } else if (protocol.getUri().equals(LianmaiProtocols.ApplyLianMaiRsp.uri) && protocol instanceof LianmaiProtocols.ApplyLianMaiRsp) {
                    LianmaiProtocols.ApplyLianMaiRsp pApplyLianMaiRsp = (LianmaiProtocols.ApplyLianMaiRsp) protocol;
                    Logger2.d(TAG, "onReceive: PApplyLianMaiRsp  = " + pApplyLianMaiRsp);
                    LianMaiApplyRsInfo applyRsInfo = new LianMaiApplyRsInfo();
                    applyRsInfo.result = pApplyLianMaiRsp.result.intValue();
                    applyRsInfo.uid = pApplyLianMaiRsp.uid.longValue();
                    applyRsInfo.tcid = pApplyLianMaiRsp.tcid.longValue();
                    applyRsInfo.scid = pApplyLianMaiRsp.scid.longValue();
                    // The apply succeeds only when the result is 0 and the reply is for the
                    // logged-in user. setLianMaiActive also mirrors the value into the
                    // dialog-shown flag.
                    if (LoginUtil.isLogined()
                            && applyRsInfo.result == 0
                        && applyRsInfo.uid == LoginUtil.getUid()) {
                        setLianMaiActive(true);
                        notifyClients(ILianMaiClient.class, "onLianMaiAppRsp", true, applyRsInfo);
                    } else {
                        setLianMaiActive(false);
                        notifyClients(ILianMaiClient.class, "onLianMaiAppRsp", false, applyRsInfo);
                    }
                }
            }
        }
    }

    /**
     * Receives the request that failed, so it matches request URIs where onReceive matches
     * response URIs. Each branch produces the same callback a failed reply would.
     */
    @CoreEvent(value = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError error) {
        if (protocol.getServiceId().equals(LianmaiProtocols.LianmaiServices.lianmaiServiceId)) {
            if (protocol.getUri().equals(LianmaiProtocols.LianMaiReq.uri) && protocol instanceof LianmaiProtocols.LianMaiReq) {
                LianmaiProtocols.LianMaiReq pLianMaiReq = (LianmaiProtocols.LianMaiReq) protocol;
                Logger2.i(TAG, "onError: PLianMaiReq  = " + pLianMaiReq);
                long uid = LoginUtil.getUid();
                if (pLianMaiReq.type.longValue() == 1L
                        && pLianMaiReq.respond.longValue() == 2L) {
                    // A failed cancel only shows a Toast to the inviter. For the invitee it is
                    // treated as an ended LianMai (code 4), so the viewer's UI still leaves the
                    // LianMai.
                    if (uid == pLianMaiReq.inviter.longValue()) {
                        Toast.makeText(getContext(), "网络异常，取消连麦失败", Toast.LENGTH_SHORT).show();
                    } else if (uid == pLianMaiReq.invitee.longValue()) {
                        audienceState.inviting = false;
                        notifyClients(ILianMaiClient.class, "onServerRespond", 4, pLianMaiReq.inviter.longValue(), pLianMaiReq.invitee.longValue(), pLianMaiReq.tcid.longValue(), pLianMaiReq.scid.longValue());
                    }
                }
            } else if (protocol.getUri().equals(LianmaiProtocols.QueryLianmaiAuthExReq.uri) && protocol instanceof LianmaiProtocols.QueryLianmaiAuthExReq) {
                LianmaiProtocols.QueryLianmaiAuthExReq pQueryLianmaiAuthExReq = (LianmaiProtocols.QueryLianmaiAuthExReq) protocol;
                Logger2.d(TAG, "onReceive: PQueryLianmaiAuthExReq  = " + pQueryLianmaiAuthExReq);
                // resultCode -1 tells switch listeners the query failed in transport, as opposed
                // to a server result.
                LianMaiAuthExInfo info = new LianMaiAuthExInfo();
                info.resultCode = -1;
                setLianMaiSwitchShow(false);
                notifyClients(IBasicFunctionClient.class, "onLianMaiSwitchChanged", false, info);
            }
        } else if (protocol.getServiceId().equals(LianmaiProtocols.LianmaiServices.defaultServiceId)) {
            if (protocol.getUri().equals(LianmaiProtocols.GetApplyListReq.uri) && protocol instanceof LianmaiProtocols.GetApplyListReq) {
                LianmaiProtocols.GetApplyListReq pGetApplyListReq = (LianmaiProtocols.GetApplyListReq) protocol;
                Logger2.i(TAG, "onReceive: PGetApplyListReq  = " + pGetApplyListReq);
                if (LoginUtil.isLogined()
                        && LoginUtil.getUid() == pGetApplyListReq.uid.longValue()) {
                    // A failed request is reported with result 1 and a null list, the same shape
                    // as a server failure.
                    notifyClients(ILianMaiClient.class, "onLianMaiApplyList", 1, null);
                }
            } else if (protocol.getUri().equals(LianmaiProtocols.SetMySwitchReq.uri) && protocol instanceof LianmaiProtocols.SetMySwitchReq) {
                LianmaiProtocols.SetMySwitchReq pSetMySwitchReq = (LianmaiProtocols.SetMySwitchReq) protocol;
                Logger2.i(TAG, "onReceive: PSetMySwitchReq  = " + pSetMySwitchReq);
                if (LoginUtil.isLogined()
                        && LoginUtil.getUid() == pSetMySwitchReq.uid.longValue()) {
                    notifyClients(ILianMaiClient.class, "onSetLianMaiApplySwitchFailure");
                }
            } else if (protocol.getUri().equals(LianmaiProtocols.ApplyLianMaiReq.uri) && protocol instanceof LianmaiProtocols.ApplyLianMaiReq) {
                // Clears the active state before notifying, so listeners already read false from
                // isLianMaiActive.
                setLianMaiActive(false);
                LianmaiProtocols.ApplyLianMaiReq pApplyLianMaiReq = (LianmaiProtocols.ApplyLianMaiReq) protocol;
                Logger2.d(TAG, "onReceive: PApplyLianMaiReq  = " + pApplyLianMaiReq);
                LianMaiApplyRsInfo applyRsInfo = new LianMaiApplyRsInfo();
                applyRsInfo.result = -1;
                notifyClients(ILianMaiClient.class, "onLianMaiAppRsp", false, applyRsInfo);
            }
        }
    }

    /**
     * Sets whether incoming invites reach clients. When false, onReceive refuses them
     * automatically.
     */
    @CoreEvent(value = ILianMaiClient.class)
    public void isAllowMic(boolean isAllowMic) {
        Logger2.d(TAG, "set isAllowMic:" + isAllowMic);
        audienceState.allowInvite = isAllowMic;
    }

    /**
     * Maps a check reply to a cache entry. isMultiMicAuth is true only for result 0, and
     * multiMicType keeps the default LianMaiInfo gives it.
     */
    private LianMaiInfo toLianMaiInfo(LianmaiProtocols.CheckLianMaiRes pCheckLianMaiRes) {
        LianMaiInfo lianMaiInfo = new LianMaiInfo();
        lianMaiInfo.uid = pCheckLianMaiRes.uid.longValue();
        lianMaiInfo.tcid = pCheckLianMaiRes.tcid.longValue();
        lianMaiInfo.scid = pCheckLianMaiRes.scid.longValue();
        lianMaiInfo.extendInfo = pCheckLianMaiRes.extendInfo;
        lianMaiInfo.isMultiMicAuth = pCheckLianMaiRes.result.longValue() == 0L;

        return lianMaiInfo;
    }

    /**
     * For example uid 12, tcid 345, scid 678 give "12_345_678". Every lookup, insert and retain
     * set uses this one format, so keys must always come from here.
     */
    private String buildLinkKey(long uid, long tcid, long scid) {
        return uid + "_" + tcid + "_" + scid;
    }

    /**
     * Builds the entry cached for a user dragged onto the mic. Its channel comes from channelInfo,
     * and it has no extendInfo.
     */
    private LianMaiInfo createLianMaiInfo(ChannelInfo channelInfo, long uid, boolean isMultiMicAuth) {
        LianMaiInfo lianMaiInfo = new LianMaiInfo();
        lianMaiInfo.uid = uid;
        lianMaiInfo.tcid = channelInfo.topSid;
        lianMaiInfo.scid = channelInfo.subSid;
        lianMaiInfo.extendInfo = null;
        lianMaiInfo.isMultiMicAuth = isMultiMicAuth;

        return lianMaiInfo;
    }

    /**
     * Sends an invite (type 0) and marks the invitee's link as pending (type 1). It then arms a
     * 15-second timeout that cancels the invite unless an answer has moved the link off type 1.
     */
    @Override
    public void requestLianMai(final long uid, final long inviter, final long invitee, final long tcid, final long scid) {
        LianmaiProtocols.LianMaiReq lianMaiReq = new LianmaiProtocols.LianMaiReq();
        lianMaiReq.uid = new Uint32(uid);
        lianMaiReq.type = new Uint32(0);
        lianMaiReq.inviter = new Uint32(inviter);
        lianMaiReq.invitee = new Uint32(invitee);
        lianMaiReq.tcid = new Uint32(tcid);
        lianMaiReq.scid = new Uint32(scid);

        Logger2.d(TAG, "requestLianMai : " + lianMaiReq.toString());

        ICoreManagerBase.getEntCore().sendRequest(lianMaiReq, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
        changeLianMaiType(1, invitee, tcid, scid);

        // Only the latest invite can time out; an earlier pending timeout is dropped here.
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                LianMaiInfo currentInfo = lianMaiState.currentInfo;
                LianMaiInfo info = lianMaiState.linkInfos.get(buildLinkKey(invitee, tcid, scid));
                // The timeout acts only when the invitee's entry is still cached and is the
                // current link, compared by uid, with type 1. After an accept (type 2) or a reset
                // (type 0) it does nothing.
                if (info != null && currentInfo != null && info.uid == currentInfo.uid
                        && currentInfo.multiMicType == 1) {
                    Logger2.d(TAG, "LianMaiCoreImpl timeout");
                    // Cancels with respond 2 as the original sender, then resets the type, so the
                    // peer and the local listeners both leave the pending state.
                    respondLianMai(uid, inviter, invitee, tcid, scid, 2);
                    changeLianMaiType(0, invitee, tcid, scid);
                    Toast.makeText(getContext(), "连麦超时", Toast.LENGTH_SHORT).show();
                }
            }
        };

        handler.postDelayed(timeoutRunnable, 15 * 1000);
    }

    /**
     * Sends with an empty errcode and the default retry policy.
     */
    @Override
    public void respondLianMai(final long uid, final long inviter, final long invitee, final long tcid, final long scid, int respond) {
        respondLianMai(uid, inviter, invitee, tcid, scid, respond, "", null);
    }

    /**
     * Same as the full form, with the default retry policy.
     */
    @Override
    public void respondLianMai(final long uid, final long inviter, final long invitee, final long tcid, final long scid, int respond, String errcode) {
        respondLianMai(uid, inviter, invitee, tcid, scid, respond, errcode, null);
    }

    /**
     * Sends a response (type 1) carrying respond: 0 accept, 1 refuse, 2 cancel.
     */
    @Override
    public void respondLianMai(final long uid, final long inviter, final long invitee, final long tcid, final long scid, int respond, String errcode, EntRetryPolicy entRetryPolicy) {
        LianmaiProtocols.LianMaiReq lianMaiReq = new LianmaiProtocols.LianMaiReq();
        lianMaiReq.uid = new Uint32(uid);
        lianMaiReq.type = new Uint32(1);
        lianMaiReq.respond = new Uint32(respond);
        lianMaiReq.inviter = new Uint32(inviter);
        lianMaiReq.invitee = new Uint32(invitee);
        lianMaiReq.tcid = new Uint32(tcid);
        lianMaiReq.scid = new Uint32(scid);

        // A null errcode is sent as an empty string, so the request always carries the errcode
        // entry.
        lianMaiReq.extendInfo.put("errcode", errcode == null ? "" : errcode);

        Logger2.d(TAG, "respondLianMai : " + lianMaiReq.toString());

        // A null policy falls back to the same default used by the other requests in this class.
        ICoreManagerBase.getEntCore().sendRequest(lianMaiReq, entRetryPolicy == null ? new DefaultEntRetryPolicy(5000, 0, 0.5f, false) : entRetryPolicy);
    }

    /**
     * The reply arrives in onReceive as CheckLianMaiRes, which caches a LianMaiInfo for this uid
     * and channel and sets the valid flags when the uid is the user's own.
     */
    @Override
    public void checkLianMai(long uid, long tcid, long scid) {
        LianmaiProtocols.CheckLianMaiReq checkLianMaiReq = new LianmaiProtocols.CheckLianMaiReq();
        checkLianMaiReq.uid = new Uint32(uid);
        checkLianMaiReq.tcid = new Uint32(tcid);
        checkLianMaiReq.scid = new Uint32(scid);

        Logger2.d(TAG, "alice " + checkLianMaiReq.toString());
        ICoreManagerBase.getEntCore().sendRequest(checkLianMaiReq, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
    }

    /**
     * JSONP_URI is a static field, so this assignment stays in effect for every later
     * MobileLiveTranscodingReq until something else changes it.
     */
    @Override
    public void queryIsAllowMic() {
        Logger2.d(TAG, "queryIsAllowMic");
        MobileLiveTranscodingReq req = new MobileLiveTranscodingReq();
        MobileLiveTranscodingReq.JSONP_URI = "/mobtranscode/isAllowMicMob";
        ICoreManagerBase.getCore(IEntJSONPCore.class).send(req);
    }

    /**
     * Checks only the uids with no cached entry, then keeps the cache to exactly this list for the
     * current channel. With cache {A, B} and list [B, C], C is checked, B is kept and A is
     * dropped; C's entry appears when its reply arrives. An empty list clears the whole cache.
     */
    @Override
    public void checkLianMaiList(List<Long> uids) {
        long tcid = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().topSid;
        long scid = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().subSid;
        Set<String> set = new HashSet<String>();
        for (long uid : uids) {
            if (hasLinkInfo(uid, tcid, scid)) {
            } else {
                checkLianMai(uid, tcid, scid);
            }

            set.add(buildLinkKey(uid, tcid, scid));
        }

        //移除不需要的map
        retainLinkInfos(set);
    }

    /**
     * Same as checkLianMaiList for mic-top entries, but the lookup and the check go through the
     * ILianMaiCore found by ICoreManagerBase.
     */
    @Override
    public void checkLianMaiTop(List<MicTopInfo> topInfos) {
        long tcid = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().topSid;
        long scid = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().subSid;
        ILianMaiCore lianMaiCore = ICoreManagerBase.getCore(ILianMaiCore.class);
        Set<String> set = new HashSet<String>();
        for (MicTopInfo topInfo : topInfos) {
            if (lianMaiCore.hasLinkInfo(topInfo.uid, tcid, scid)) {
            } else {
                lianMaiCore.checkLianMai(topInfo.uid, tcid, scid);
            }

            set.add(buildLinkKey(topInfo.uid, tcid, scid));
        }

        retainLinkInfos(set);
    }

    @Override
    public boolean hasLinkInfo(long uid, long tcid, long scid) {
        // Null-safe, so callers may use it before the map exists.
        return lianMaiState.linkInfos != null && lianMaiState.linkInfos.containsKey(buildLinkKey(uid, tcid, scid));
    }

    /**
     * Removing through the iterator is what allows deletion during the walk without a
     * ConcurrentModificationException.
     */
    private void retainLinkInfos(Set<String> retains) {
        //检查需要删除的map
        if (lianMaiState.linkInfos != null) {
            Iterator<String> it = lianMaiState.linkInfos.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (retains.contains(key)) {

                } else {
                    it.remove();
                }
            }
        }
    }

    @Override
    public boolean isMultiMicAuth(long uid, long tcid, long scid) {
        // false when there is no cached entry.
        return hasLinkInfo(uid, tcid, scid) ? lianMaiState.linkInfos.get(buildLinkKey(uid, tcid, scid)).isMultiMicAuth : false;
    }

    @Override
    public boolean isMicTypeTwo(long uid, long tcid, long scid) {
        // true only for a cached link of type 2, the value set when an invitee accepts.
        return hasLinkInfo(uid, tcid, scid) ? lianMaiState.linkInfos.get(buildLinkKey(uid, tcid, scid)).multiMicType == 2 : false;
    }

    @Override
    public int getMicType(long uid, long tcid, long scid) {
        // 0 when there is no cached entry, the same value as a reset link.
        return hasLinkInfo(uid, tcid, scid) ? lianMaiState.linkInfos.get(buildLinkKey(uid, tcid, scid)).multiMicType : 0;
    }

    /**
     * Sets multiMicType on the user's cached entry and makes that entry the current link. A user
     * not in the channel's mic queue has its entry dropped first, so the lookup finds nothing and
     * currentInfo becomes null. Listeners are told the new type in every case.
     */
    private void changeLianMaiType(int type, long uid, long tcid, long scid) {
        Logger2.d(TAG, "changeLianMaiType(int type, long uid, long tcid, long scid):" + type + ", " + uid + ", " + tcid + ", " + scid);
        if (!isInMicQueue(uid)) {
            lianMaiState.linkInfos.remove(buildLinkKey(uid, tcid, scid));
        }

        LianMaiInfo linkInfo = lianMaiState.linkInfos.get(buildLinkKey(uid, tcid, scid));
        if (linkInfo != null) {
            linkInfo.multiMicType = type;
        } else {
            Logger2.w(TAG, "changeLianMaiType get info is null");
        }

        lianMaiState.currentInfo = linkInfo;
        notifyClients(ILianMaiClient.class, "onInviteeLianMaiStateChanged", type, uid, tcid, scid);
    }

    /**
     * Keeps the link cache to the given mic queue for the current channel. If the current link was
     * pruned, it is cleared and reported as type 0.
     */
    public void trimLianMaiMicQueue(List<Long> micQueue) {
        Logger2.d(TAG, "trimLianMaiMicQueue : " + micQueue.toString());

        long tcid = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().topSid;
        long scid = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().subSid;
        Set<String> set = new HashSet<String>();
        for (long uid : micQueue) {
            set.add(buildLinkKey(uid, tcid, scid));
        }

        //移除不需要的map
        retainLinkInfos(set);

        //连麦队列不包含当前连麦的人
        if (lianMaiState.currentInfo != null && !lianMaiState.linkInfos.containsValue(lianMaiState.currentInfo)) {
            Logger2.d(TAG, "notify onInviteeLianMaiStateChanged");
            //通知主窗口连麦状态改变，处于普通状态，进而可观看为新的上麦的人
            long uid = lianMaiState.currentInfo.uid;
            lianMaiState.currentInfo = null;
            notifyClients(ILianMaiClient.class, "onInviteeLianMaiStateChanged", 0, uid, tcid, scid);
        }
    }

    /**
     * A null or empty queue counts as not in the queue. contains boxes uid to Long and matches by
     * value.
     */
    private boolean isInMicQueue(long uid) {
        List<Long> list = ICoreManagerBase.getChannelCore().getMicQueue();
        if (list != null && list.size() > 0 && list.contains(uid)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isInviting() {
        return audienceState.inviting;
    }

    @Override
    public long getInviterUid() {
        return audienceState.inviterUid;
    }

    /**
     * Open when there is no transcoding info, or when it has trans mic infos, provided channel
     * info exists and the device is not low. It reads the phoneLow field directly, which stays
     * false until isPhoneLow has run once.
     */
    @Override
    public boolean isLianMaiOpen() {
        MobileLiveTranscodingInfo micTransInfo = ICoreManagerBase.getMediaCore().getMicTransInfo();
        if (micTransInfo == null || (micTransInfo != null && micTransInfo.hasTransMicInfos())) {
            IChannelLinkCore entStatCore = ICoreManagerBase.getCore(IChannelLinkCore.class);
            if (entStatCore.getChannelInfo() != null) {
                return !phoneLow;
            }
        } else {
            Logger2.d(TAG, "isLianMaiOpen false, micTransInfo:" + ICoreManagerBase.getMediaCore().getMicTransInfo());
        }

        return false;
    }

    @Override
    public boolean isPhoneLow() {
        // Computes once. After that the cached value is returned, even if the first computation
        // threw and kept its default.
        if (!phoneLowChecked) {
            phoneLow = computePhoneLow();
        }

        return phoneLow;
    }

    /**
     * Starts from low. Below API 18 the device stays low. At API 18 it is not low only with more
     * than 1 GiB of total memory, so exactly 1 GiB stays low. Above 18, one exact manufacturer
     * name is low at 1 GiB or less, and every other device is not low. For example, an API 21
     * device with 2 GiB is not low.
     */
    private synchronized boolean computePhoneLow() {
        boolean phoneLow = true;

        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        //获取当前系统的android版本号
        try {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            Logger2.d(TAG, "Build.VERSION.SDK_INT =" + currentapiVersion);

            if (currentapiVersion < 18) {
                phoneLow = true;
            } else if (currentapiVersion == 18) {
                if (mi.totalMem > 1024 * 1024 * 1024) {
                    phoneLow = false;
                }
                Logger2.d(TAG, "mi.totalMem =" + mi.totalMem);
            } else if (currentapiVersion > 18) {
                if (android.os.Build.MANUFACTURER.equals("Xiaomi")) {
                    phoneLow = mi.totalMem <= 1024 * 1024 * 1024;
                } else {
                    phoneLow = false;
                }
                Logger2.d(TAG, "mi.totalMem =" + mi.totalMem);
            }
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }

        Logger2.d(TAG, "isPhoneLow =" + phoneLow);

        phoneLowChecked = true;
        return phoneLow;
    }

    @Override
    public boolean isLianMaiAvailable() {
        // Available when multi-mic is either open or enabled in the channel link core.
        return ICoreManagerBase.getCore(IChannelLinkCore.class).isMultiMicOpen()
                || ICoreManagerBase.getCore(IChannelLinkCore.class).isMultiMicEnabled();
    }

    /**
     * Acts only when there is a current link. The anchor sends a cancel (respond 2) as both sender
     * and inviter, naming sessionId, the invitee uid recorded on accept, as the invitee.
     */
    @Override
    public void cancelLianMaiByInviter() {
        if (lianMaiState.currentInfo != null) {
            Logger2.d(TAG, "cancelLianMaiByInviter");
            // 主播取消连麦
            long uid = LoginUtil.getUid();
            respondLianMai(uid, uid, lianMaiState.sessionId,
                    ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().topSid,
                    ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().subSid, 2);
        }
    }

    @Override
    public void cancelLianMaiByInvitee() {
        Logger2.d(TAG, "cancelLianMaiByInvitee");
        // 观众取消连麦
        long uid = LoginUtil.getUid();
        // Sends respond 2 as the viewer, using the inviter uid stored in inviterUid. It is sent
        // even when no invite is active.
        respondLianMai(uid, audienceState.inviterUid, uid,
                ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().topSid,
                ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo().subSid, 2);
    }

    @Override
    public boolean isLianMaiStateValid() {
        return lianMaiState.valid;
    }

    @Override
    public boolean isAudienceValid() {
        // Forced true when logged out or when the user is not in the mic queue. Otherwise the last
        // CheckLianMaiRes result for the user's own uid stands. The call itself changes the stored
        // flag.
        if (!LoginUtil.isLogined() || (LoginUtil.isLogined() && !isInMicQueue(LoginUtil.getUid()))) {
            audienceState.valid = true;
        }
        return audienceState.valid;
    }


    @Override
    public LianMaiInfo getCurrentLianMaiInfo() {

        // Never returns null. When there is no link, it returns a new empty LianMaiInfo that is
        // not stored.
        if (lianMaiState.currentInfo == null) {
            return new LianMaiInfo();
        } else {
            return lianMaiState.currentInfo;
        }

    }

    @Override
    public int getCurrentMicType() {

        // 0 when there is no current link. Otherwise 1 while an invite is pending and 2 once it is
        // accepted.
        if (lianMaiState.currentInfo != null) {
            return lianMaiState.currentInfo.multiMicType;
        }

        return 0;

    }

    @Override
    public void setSessionKey(String key) {
        sessionKey = key;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Clears all per-channel state first. It then withdraws an active application and stops the
     * countdown, and hides the switch with resultCode 104 when logged in.
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        clearState();

        if (isFeatureEnabled()) {
            if (isLianMaiActive() && LoginUtil.isLogined()) {
                setLianMaiActive(false);
                cancelCountDownTimer();
                cancelLianMai();
            }

            if (LoginUtil.isLogined()) {
                LianMaiAuthExInfo info = new LianMaiAuthExInfo();
                info.resultCode = 104;
                setLianMaiSwitchShow(false);
                notifyClients(IBasicFunctionClient.class, "onLianMaiSwitchChanged", false, info);
            }
        }
    }

    private void clearState() {
        Logger2.d(TAG, "clear()");
        // Only the invite timeout is removed here. A pending drag timeout and the accepting-apply
        // reset stay posted and reset their own fields when they fire.
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        audienceState.reset();
        lianMaiState.reset();
        sessionKey = null;

        transChannelResetFlag = false;
        acceptingApply = false;
    }

    @Override
    public LianMaiAuthExInfo getAuthExInfo() {
        return authExInfo;
    }

    /**
     * The cast needs the registered IChannelLinkCore to be a ChannelLinkCore; otherwise it throws
     * ClassCastException.
     */
    @Override
    public void acceptChannelMic(long sessionKey, long tcid, long scid) {
        ((ChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).acceptChannelMic(sessionKey, tcid, scid);
    }

    /**
     * Same cast requirement as acceptChannelMic.
     */
    private void notifyChannelLinkCancel(long tcid, long sessionKey, long uid) {
        ((ChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).cancelChannelLink(tcid, sessionKey, uid);
    }

    /**
     * The reply is handled in onReceive by the switch branches, which set allowLink and notify
     * onLianMaiApplySwitchChanged.
     */
    @Override
    public void queryLianMaiSwitch() {
        LianmaiProtocols.GetMySwitchReq getMySwitchReq = new LianmaiProtocols.GetMySwitchReq();
        getMySwitchReq.uid = new Uint32(LoginUtil.getUid());

        Logger2.d(TAG, "alice queryLianMaiSwitch " + getMySwitchReq.toString());
        ICoreManagerBase.getEntCore().sendRequest(getMySwitchReq, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
    }

    @Override
    public void changeLianMaiSwitch(boolean isOpen) {
        LianmaiProtocols.SetMySwitchReq setMySwitchReq = new LianmaiProtocols.SetMySwitchReq();
        setMySwitchReq.uid = new Uint32(LoginUtil.getUid());
        // The switcher carries 1 for open and 0 for closed.
        setMySwitchReq.switcher = isOpen ? new Uint32(1) : new Uint32(0);

        // The manual mark applies to one request only and is cleared as soon as it is used.
        if (manualSwitch) {
            setMySwitchReq.extendInfo.put("isManual", "1");
            manualSwitch = false;
        } else {
            setMySwitchReq.extendInfo.put("isManual", "0");
        }

        Logger2.d(TAG, "alice changeLianMaiSwitch (0:open,1:close)" + setMySwitchReq.toString());
        ICoreManagerBase.getEntCore().sendRequest(setMySwitchReq, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
    }

    @Override
    public void markManualSwitch() {
        manualSwitch = true;
    }

    @Override
    public boolean consumePendingManualSwitch() {
        // Returns true at most once for each auth reply that carried isManual "1".
        boolean value = false;
        if (pendingManualSwitch) {
            value = true;
            pendingManualSwitch = false;
        }

        return value;
    }

    @Override
    public void queryLianMaiApplyList() {
        // The reply is handled in onReceive as GetApplyListRsp, or in onError with result 1 on
        // failure.
        LianmaiProtocols.GetApplyListReq getApplyListReq = new LianmaiProtocols.GetApplyListReq();
        getApplyListReq.uid = new Uint32(LoginUtil.getUid());

        Logger2.d(TAG, "alice queryLianMaiApplyList " + getApplyListReq.toString());
        ICoreManagerBase.getEntCore().sendRequest(getApplyListReq, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
    }

    @Override
    public void deleteApplys(List<Uint32> uids) {
        // Sends the given list as it is, so later changes to it by the caller may reach the
        // request.
        LianmaiProtocols.DeleteApplyReq deleteApplyReq = new LianmaiProtocols.DeleteApplyReq();
        deleteApplyReq.uids = uids;

        Logger2.d(TAG, "alice deleteApplys " + deleteApplyReq.toString());
        ICoreManagerBase.getEntCore().sendRequest(deleteApplyReq, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
    }

    @Override
    public boolean isApplyAvailable() {
        // Applying needs both the enabled conditions and the owner's allowLink switch.
        return isApplyEnabled() && isAllowLink();
    }

    @Override
    public boolean isAllowLink() {
        return lianMaiState.allowLink;
    }

    @Override
    public boolean isApplyEnabled() {
        // Enabled only when LianMai is open, the system switch has locked set, multi-mic is open,
        // and the live model type is 1.
        return isLianMaiOpen() && lianMaiState.locked
                && ICoreManagerBase.getCore(IChannelLinkCore.class).isMultiMicOpen()
                && MobileLiveModelManager.getInstance().getModelType() == 1;
    }

    @Override
    public int getLinkCount() {
        return lianMaiState.linkCount;
    }

    /**
     * Marks accepting for 15 seconds. A user already in the mic queue is invited at once.
     * Otherwise the channel is asked to drag the user onto the mic; success arrives in
     * channelMicStateDragAddMic, and failure in onMicTuorenFailure or the 5-second timeout.
     */
    @Override
    public void acceptLianMaiApply(final long uid) {
        Logger2.d(TAG, "acceptLianMaiApply uid " + uid);
        acceptingApply = true;
        handler.removeCallbacks(acceptingApplyResetTask);
        handler.postDelayed(acceptingApplyResetTask, 15000L);
        // This path reads the queue without a null check, unlike isInMicQueue.
        List<Long> queue = ICoreManagerBase.getChannelCore().getMicQueue();
        //如果列表里面存在该人就发送协议，否则通过时间加入到队列中去
        ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getChannelInfo();
        long myUid = LoginUtil.getUid();
        if (queue.contains(uid)) {
            requestLianMai(myUid, myUid, uid, channelInfo.topSid, channelInfo.subSid);
            IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
            hiidoStatisticCore.reportStatistic(LoginUtil.getUid(), "51029", "0008");
        } else {
            Logger2.d(TAG, "acceptLianMaiApply sessMicTuorenReq uid " + uid);
            // Records the drag target and the start time. The drag callbacks accept a result only
            // for this uid while isExpired is false.
            lianMaiState.lastUpdateTime = System.currentTimeMillis();
            lianMaiState.tuorenUid = uid;
            //发送协议，并记录当前时间
            if (micTuorenTimeoutTask != null) {
                handler.removeCallbacks(micTuorenTimeoutTask);
            }
            // The task clears the drag fields and reports failure, unless a callback removes it
            // first.
            if (micTuorenTimeoutTask == null) {
                micTuorenTimeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        Logger2.d(TAG, "channelMicStateDragAddMic timeout");
                        lianMaiState.lastUpdateTime = 0;
                        lianMaiState.tuorenUid = 0;
                        notifyClients(ILianMaiClient.class, "onLianMaiMicTuorenResult", false);
                    }
                };
            }
            handler.postDelayed(micTuorenTimeoutTask, 5 * 1000);
            ICoreManagerBase.getChannelCore().requestMicTuoren(uid);
        }
    }

    /**
     * 频道服务器拖人到上麦位置
     *
     * @param channelInfo
     * @param uid
     * @param uidAdmin
     */
    @CoreEvent(value = IChannelMicStateClient.class)
    public void channelMicStateDragAddMic(ChannelInfo channelInfo, long uid, long uidAdmin) {
        //拖人到上麦位置
        Logger2.d(TAG, "channelMicStateDragAddMic = " + uid + " adminUid " + uidAdmin);
        long myUid = LoginUtil.getUid();

        // tuorenUid holds the uid recorded by acceptLianMaiApply. Only the drag
        // for that user counts, and only while the session is not expired.
        if (uid == lianMaiState.tuorenUid && !lianMaiState.isExpired()) {
            // The authorized entry has to be cached before requestLianMai, so that its
            // changeLianMaiType call finds this user's entry and marks it pending.
            String key = buildLinkKey(lianMaiState.tuorenUid, channelInfo.topSid, channelInfo.subSid);
            lianMaiState.linkInfos.put(key, createLianMaiInfo(channelInfo, lianMaiState.tuorenUid, true));
            // Cancels the 5-second drag timeout so it cannot report a failure after this success.
            handler.removeCallbacks(micTuorenTimeoutTask);
            requestLianMai(myUid, myUid, lianMaiState.tuorenUid, channelInfo.topSid, channelInfo.subSid);
            Logger2.d(TAG, "onLianMaiMicTuorenResult success");
            notifyClients(ILianMaiClient.class, "onLianMaiMicTuorenResult", true);
            IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
            hiidoStatisticCore.reportStatistic(LoginUtil.getUid(), "51029", "0008");
        }
    }

    /**
     * 频道服务器拖人授权审核失败
     */
    @CoreEvent(value = IChannelMicStateClient.class)
    public void onMicTuorenFailure(long adminUid, long cid, long sid) {
        Logger2.d(TAG, "onMicTuorenFailure failure adminUid " + adminUid + " cid " + cid + " sid " + sid);
        long myUid = LoginUtil.getUid();
        ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getChannelInfo();
        // Handled only when this user is the admin the failure concerns and the channel matches
        // the current top channel; any other failure just shows a Toast.
        if (LoginUtil.isLogined()
                && myUid == adminUid
                && channelInfo.topSid == cid) {
            // An expired session was already ended, so nothing more is reported for it.
            if (!lianMaiState.isExpired()) {
                handler.removeCallbacks(micTuorenTimeoutTask);
                lianMaiState.lastUpdateTime = 0;
                lianMaiState.tuorenUid = 0;
                notifyClients(ILianMaiClient.class, "onLianMaiMicTuorenResult", false);
            }
        } else {
            Toast.makeText(getContext(), "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micQueue, long auth, long anchorUid, boolean isTuoren) {
        Logger2.d(TAG, "updateCurrentChannelMicQueue : " + micQueue + " " + auth + " " + anchorUid + " " + isTuoren);

        // isFeatureEnabled always returns true, so this branch always runs.
        if (isFeatureEnabled()) {
            // The switch is shown only with a non-empty queue, a positive anchor uid, and
            // authExInfo for that same anchor with viewer and anchor both authorized on a device
            // that is not low. Otherwise it is hidden with resultCode 104.
            if (micQueue != null && micQueue.size() > 0 && anchorUid > 0) {
                if (authExInfo != null && anchorUid == authExInfo.anchorUid && authExInfo.viewerAuth && authExInfo.anchorAuth && !isPhoneLow()) {
                    setLianMaiSwitchShow(true);
                    notifyClients(IBasicFunctionClient.class, "onLianMaiSwitchChanged", true, authExInfo);
                } else {
                    LianMaiAuthExInfo info = new LianMaiAuthExInfo();
                    info.resultCode = 104;
                    setLianMaiSwitchShow(false);
                    notifyClients(IBasicFunctionClient.class, "onLianMaiSwitchChanged", false, info);
                }
            } else {
                LianMaiAuthExInfo info = new LianMaiAuthExInfo();
                info.resultCode = 104;
                setLianMaiSwitchShow(false);
                notifyClients(IBasicFunctionClient.class, "onLianMaiSwitchChanged", false, info);
            }
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(final ChannelInfo channelInfo) {
        Logger2.d(TAG, "onJoinChannelSuccess : " + channelInfo);

        // Fetches the owner's switch only when LianMai is open and the live model type is 1.
        if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOpen()
                && MobileLiveModelManager.getInstance().getModelType() == 1) {
            ICoreManagerBase.getCore(ILianMaiCore.class).queryLianMaiSwitch();
        }

        if (isFeatureEnabled()) {
            // The old auth result is dropped at once, so a mic queue update that arrives before
            // the new reply hides the switch.
            authExInfo = null;
            if (channelInfo != null && !isPhoneLow()) {
                // The auth query runs 500 ms later on the task executor. shouldQueryAuth is
                // evaluated then, not at join time.
                TaskExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryLianmaiAuth(shouldQueryAuth(), channelInfo.topSid, channelInfo.subSid);
                    }
                }, 500);
            }
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onChannelTuoRenChanged(ChannelInfo channelInfo) {
        Logger2.d(TAG, "onChannelTuoRenChanged : " + channelInfo);

        if (isFeatureEnabled()) {
            authExInfo = null;
            // Same as the join path but immediate, and it also needs a login.
            if (LoginUtil.isLogined() && channelInfo != null && !isPhoneLow()) {

                queryLianmaiAuth(shouldQueryAuth(), channelInfo.topSid, channelInfo.subSid);
            }
        }
    }

    private boolean isFeatureEnabled() {
        // Always true, so every branch guarded by it runs.
        return true;
    }

    /**
     * Asks for the viewer check when the cached result is more than 30 minutes old or no secret is
     * stored. With a check 10 minutes ago and a stored secret it returns false, and the reply then
     * falls back to the cached preference. On first use lastAuthTime is 0, so it returns true.
     */
    private boolean shouldQueryAuth() {
        Date date = Calendar.getInstance().getTime();
        long lastAuthTime = PrefUtil.instance().getLong(authTimeKey(), 0);
        if (date.getTime() - lastAuthTime > 30 * 60 * 1000) { //query every 30min
            return true;
        }

        String key = PrefUtil.instance().getString(authSecretKey());
        if (key == null) {
            return true;
        }

        return false;
    }

    /**
     * The key is prefixed with the uid logged in at call time, for example
     * "42_PREF_VIEWER_LIANMAI_AUTH_TIME", so each account has its own cache.
     */
    private String authTimeKey() {
        long uid = LoginUtil.getUid();
        return uid + "_" + AUTH_TIME_PREF_KEY;
    }

    /**
     * Per-account key for the cached viewer auth result.
     */
    private String authKey() {
        long uid = LoginUtil.getUid();
        return uid + "_" + AUTH_PREF_KEY;
    }

    /**
     * Per-account key for the stored secret that applyLianMai sends.
     */
    private String authSecretKey() {
        long uid = LoginUtil.getUid();
        return uid + "_" + AUTH_SECRET_PREF_KEY;
    }

    public static final String AUTH_TIME_PREF_KEY = "PREF_VIEWER_LIANMAI_AUTH_TIME";

    public static final String AUTH_PREF_KEY = "PREF_VIEWER_LIANMAI_AUTH";

    public static final String AUTH_SECRET_PREF_KEY = "PREF_VIEWER_LIANMAI_AUTH_KEY";

    @Override
    public void applyLianMai(long uid) {
        Logger2.d(TAG, "applyLianMai : " + uid);
        if (isFeatureEnabled()) {
            // Recorded before sending, so cancelLianMai can withdraw the application even before a
            // reply arrives.
            appliedUid = uid;
            LianmaiProtocols.ApplyLianMaiReq applyLianMaiReq = new LianmaiProtocols.ApplyLianMaiReq();
            applyLianMaiReq.uid = new Uint32(uid);
            // The key is whatever secret the last auth reply stored for this account, or whatever
            // PrefUtil returns when none was stored.
            applyLianMaiReq.key = PrefUtil.instance().getString(authSecretKey());

            Logger2.d(TAG, "bobby " + applyLianMaiReq.toString());
            ICoreManagerBase.getEntCore().sendRequest(applyLianMaiReq, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
        }
    }

    @Override
    public void cancelLianMai() {
        Logger2.d(TAG, "cancelLianMai()");
        // A zero uid means there is nothing to cancel.
        if (appliedUid != 0) {
            LianmaiProtocols.CancelMyApplyReq cancelMyApplyReq = new LianmaiProtocols.CancelMyApplyReq();
            cancelMyApplyReq.uid = new Uint32(appliedUid);

            Logger2.d(TAG, "bobby " + cancelMyApplyReq.toString());
            ICoreManagerBase.getEntCore().sendRequest(cancelMyApplyReq, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
            appliedUid = 0;
        }
    }

    @CoreEvent(value = IMobileLiveClient.class)
    public void onNotifyStopCurrentLive() {
        Logger2.d(this, "onNotifyStopCurrentLive");
        // Withdraws a pending (1) or accepted (2) LianMai as the inviter when the live stops.
        if (getCurrentMicType() == 2
                || getCurrentMicType() == 1) {
            Logger2.d(this, "onNotifyStopCurrentLive : stopped");
            cancelLianMaiByInviter();
        }
    }

    @Override
    public void queryLianmaiAuth(boolean withViewerAuth, long tcid, long scid) {
        Logger2.d(TAG, "queryLianmaiAuth : " + withViewerAuth + " " + tcid + " " + scid);

        LianmaiProtocols.QueryLianmaiAuthExReq req = new LianmaiProtocols.QueryLianmaiAuthExReq();
        req.tcid = new Uint32(tcid);
        req.scid = new Uint32(scid);

        // The anchor check is always requested. The viewer check is requested with "1" or skipped
        // with "-1", and a skipped check leaves the reply without a viewer result.
        req.extendInfo.put("checkAnchorAuth", "1");

        if (withViewerAuth) {
            req.extendInfo.put("checkViewerAuth", "1");
        } else {
            req.extendInfo.put("checkViewerAuth", "-1");
        }

        Logger2.d(TAG, "bobby " + req.toString());
        // This request uses a different retry policy from the other requests in this class.
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(5000, 1, 0.5f, false));
    }

    @CoreEvent(value = ILianMaiClient.class)
    public void onLianMaiTimeout() {
        Logger2.d(TAG, "onLianMaiTimeout() : timeout");
        //取消连麦
        if (isLianMaiActive()) {
            cancelLianMai();
            Toast.makeText(getContext(), "主播未回应您的连麦申请", Toast.LENGTH_LONG).show();
        }

        setLianMaiActive(false);
    }

    @CoreEvent(value = ILianMaiClient.class)
    public void onInviteLianMai(long inviter, long invitee, long tcid, long scid) {
        Logger2.d(TAG, "onInviteLianMai : " + inviter + " " + invitee + " " + tcid + " " + scid);
        //接收到连麦邀请不要求取消申请连麦
        if (ICoreManagerBase.getChannelCore().getAnchorUid() == inviter) {
            updateLianMaiActive(false, false);
            cancelCountDownTimer();
        }
    }

    @CoreEvent(value = IBasicFunctionClient.class)
    public void onLianMaiSwitchChanged(boolean isShow, LianMaiAuthExInfo info) {
        Logger2.d(TAG, "onLianMaiSwitchChanged : isShow = " + isShow);
        // Any hide, including the ones this class broadcasts itself, withdraws an active
        // application and resets the active flag and the countdown.
        if (!isShow) {
            //取消连麦
            if (isLianMaiActive() && LoginUtil.isLogined()) {
                cancelLianMai();
            }

            setLianMaiSwitchShow(false);
            setLianMaiActive(false);
            cancelCountDownTimer();
        }
    }

    @CoreEvent(value = IMediaClient.class)
    public void onMediaVideoArrive(StreamInfo streamInfo, List<StreamInfo> streamInfoList) {
        Logger2.d(TAG, "onMediaVideoArrive : " + streamInfo + "streamList size = " + (streamInfoList == null ? 0 : streamInfoList.size()));

        // A null or empty list changes nothing. Otherwise one stream of type 1 is enough to start
        // the trans-channel LianMai; with none, it is marked as not running.
        if (streamInfoList != null && streamInfoList.size() > 0) {
            boolean shouldStartTransChannelLianMai = false;
            for (StreamInfo info : streamInfoList) {
                if (info.streamType == 1) {
                    shouldStartTransChannelLianMai = true;
                }
            }
            Logger2.d(TAG, "onMediaVideoArrive : shouldStartTransChannelLianMai " + shouldStartTransChannelLianMai);
            if (shouldStartTransChannelLianMai) {
                setShouldExitTransChannelLianMai(true);
                notifyClients(IMobileLiveClient.class, "onTransChannelLianMaiStart");
            } else {
                setShouldExitTransChannelLianMai(false);
                notifyClients(IMediaVideoBasicClient.class, "onTransChannelLianMai", false);
            }
        }
    }

    @CoreEvent(value = IMediaClient.class)
    public void onMediaVideoStop(StreamInfo streamInfo) {
        Logger2.d(TAG, "onMediaVideoStop : shouldExitTransChannelLianMai " + shouldExitTransChannelLianMai);
        // Exits only while a trans-channel LianMai was started and no other type-1 stream from a
        // different uid remains among the media core's video streams.
        if (shouldExitTransChannelLianMai) {
            boolean check = false;
            // The cast through a raw List only retypes the list of video streams so it can be
            // iterated as VideoStreamInfo.
            for (VideoStreamInfo info : (List<VideoStreamInfo>) (List) ICoreManagerBase.getMediaCore().getVideoStreams()) {
                if (info instanceof StreamInfo && info.getUid() != streamInfo.uid && ((StreamInfo) info).streamType == 1) {
                    check = true;
                }
            }

            if (!check) {
                setShouldExitTransChannelLianMai(false);
                notifyClients(IMobileLiveClient.class, "onTransChannelLianMaiExit");
            }
        }
    }

    @Override
    public void initCountDownTimer() {
        // 600 seconds with one-second ticks, a ten-minute countdown. It must be created here
        // before startCountDownTimer does anything.
        lianMaiCountDownTimer = new LianMaiCountDownTimer(600 * 1000, 1000);
    }

    @Override
    public void startCountDownTimer() {
        // Does nothing before initCountDownTimer.
        if (lianMaiCountDownTimer != null) {
            lianMaiCountDownTimer.start();
        }
    }

    @Override
    public void cancelCountDownTimer() {
        // Does nothing before initCountDownTimer.
        if (lianMaiCountDownTimer != null) {
            lianMaiCountDownTimer.cancel();
        }
    }

    @Override
    public boolean isLianMaiActive() {
        return lianMaiActive;
    }

    @Override
    public void setLianMaiActive(boolean isLianMaiActive) {
        updateLianMaiActive(isLianMaiActive, true);
    }

    /**
     * With needsAddComment true, dialog-shown follows the active flag; with false, only the active
     * flag changes.
     */
    private void updateLianMaiActive(boolean isLianMaiActive, boolean needsAddComment) {
        lianMaiActive = isLianMaiActive;
        if (needsAddComment) {
            setLianMaiDialogShown(isLianMaiActive);
        }
    }

    @Override
    public boolean isLianMaiSwitchShow() {
        return lianMaiSwitchShow;
    }

    public void setLianMaiSwitchShow(boolean lianMaiSwitchShow) {
        Logger2.d(TAG, "setLianMaiSwitchShow : " + lianMaiSwitchShow);
        this.lianMaiSwitchShow = lianMaiSwitchShow;
    }

    @Override
    public boolean isTransChannelEnabled() {
        return transChannelEnabled;
    }

    @Override
    public void setTransChannelEnabled(boolean enabled) {
        this.transChannelEnabled = enabled;
    }

    @Override
    public void setLianMaiDialogShown(boolean isLianMaiDialogShown) {
        lianMaiDialogShown = isLianMaiDialogShown;
    }

    @Override
    public boolean isLianMaiDialogShown() {
        return lianMaiDialogShown;
    }

    @Override
    public boolean isTransChannelLianMaiOn() {
        return transChannelLianMaiOn;
    }

    @Override
    public void startTransChannelLianMai(int tag, long uid, long tcid, int isMultiMicAuth) {
        Logger2.d(TAG, "startTransChannelLianMai : " + tag + " " + uid + " " + tcid + " " + isMultiMicAuth);
        ICoreManagerBase.getCore(TransChannelLianMaiCore.class).startTransChannelLianMaiMatching(tag, uid, tcid, isMultiMicAuth);
    }

    @Override
    public void exitTransChannelLianMai(int tag, long uid, long tcid, int isMultiMicAuth) {
        Logger2.d(TAG, "exitTransChannelLianMai : " + tag + " " + uid + " " + tcid + " " + isMultiMicAuth);
        ICoreManagerBase.getCore(TransChannelLianMaiCore.class).exitTransChannelLianMaiMatching(tag, uid, tcid, isMultiMicAuth);
    }

    @Override
    public void setTransChannelLianMaiOn(boolean on) {
        transChannelLianMaiOn = on;
    }

    @Override
    public boolean isShouldExitTransChannelLianMai() {
        return shouldExitTransChannelLianMai;
    }

    @Override
    public void setShouldExitTransChannelLianMai(boolean shouldExitTransChannelLianMai) {
        this.shouldExitTransChannelLianMai = shouldExitTransChannelLianMai;
    }

    @Override
    public void transChannelLianMaiReset() {
        Logger2.d(TAG, "transChannelLianMaiReset()");

        // Exits with -1 in every argument, removes two entries from the live config's metadata
        // map, stops server-side recording and clears the reset flag.
        exitTransChannelLianMai(-1, -1, -1, -1);
        ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).sdkMetaData.remove(Byte.valueOf((byte) 0x53));
        ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).sdkMetaData.remove(Byte.valueOf((byte) 0x56));
        ICoreManagerBase.getMediaCore().stopVideoServerRecord();
        transChannelResetFlag = false;
    }

    @Override
    public void toTransChannelLianMaiMode() {
        Logger2.d(TAG, "toTransChannelLianMaiMode()");
        // Only broadcasts; this class keeps no state for the mode.
        notifyClients(ILianMaiClient.class, "toTransChannelLianMaiMode");
    }

    @Override
    public void toUnTransChannelLianMaiMode() {
        Logger2.d(TAG, "toUnTransChannelLianMaiMode()");
        notifyClients(ILianMaiClient.class, "toUnTransChannelLianMaiMode");
    }

    @Override
    public void startTransChannelLianMaiMatching() {
        Logger2.d(TAG, "stratTransChannelLianMaiMatching()");
        // Only broadcasts to clients; the matching itself is done by startTransChannelLianMai.
        notifyClients(ILianMaiClient.class, "onTranTransChannelLianMaiMatchingStart");
    }

    @Override
    public void setTransChannelResetFlag(boolean flag) {
        this.transChannelResetFlag = flag;
    }

    @Override
    public boolean isTransChannelResetFlag() {
        return transChannelResetFlag;
    }

    @Override
    public void set1stLianMaiUserInfo(UserInfo userInfo) {
        Logger2.d(TAG, "set1stLianMaiUserInfo : " + userInfo);
        firstLianMaiUserInfo = userInfo;
    }

    @Override
    public UserInfo get1stLianMaiUserInfo() {
        Logger2.d(TAG, "get1stLianMaiUserInfo : " + firstLianMaiUserInfo);
        return firstLianMaiUserInfo;
    }

    @Override
    public boolean isAcceptingApply() {
        // True from acceptLianMaiApply until its 15-second reset or clearState.
        return acceptingApply;
    }

    @Override
    public void notifyTransChannelLianMaiInfo(long targetUid, long targetTopSid, long targetSubSid, int isWhite) {
        Logger2.d(TAG, "notifyTransChannelLianMaiInfo() called with: " + "targetUid = [" + targetUid + "], targetTopSid = [" + targetTopSid + "], targetSubSid = [" + targetSubSid + "]");
        // Relays the trans-channel target to clients without storing it.
        notifyClients(ILianMaiClient.class, "notifyTransChannelLianMaiInfo", targetUid, targetTopSid, targetSubSid, isWhite);
    }
}
