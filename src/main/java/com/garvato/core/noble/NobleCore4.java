/*
 * Tracks the logged-in user's noble status by sending type and info requests over the
 * entertainment protocol and caching the beans that come back. Auth and channel events reach the
 * CoreEvent handlers: login and channel join call requestNobleData, and logout or kick-off clear
 * the cache. onReceive dispatches on service and message type. It stores type responses, merges
 * info notifications and records downgrades in preferences, and applies common broadcasts that
 * refresh asset, type, level and thresholds and post upgrade events. Effects go onto the
 * "noble_growup" queue or wait behind the pendingUpGradeEffect and downGradePending flags, which
 * UI code reads and clears through the getters.
 */
package com.garvato.core.noble;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.AppEventBus;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.util.ParseUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.AppLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.userinterfaceQueue.QueueRegistry;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.bean.NobleCommenBCBean;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.noble.bean.NobleTypeBean;
import com.garvato.core.noble.emotion.NobleEmotionManager;
import com.garvato.core.noble.event.NobleEvent;
import com.garvato.core.noble.event.NobleUpGradeEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a core client in the constructor, so the annotated handlers below receive
 * auth, channel and protocol events; all state lives in plain instance fields changed by those
 * handlers.
 */
public class NobleCore4 extends AbstractBaseCore implements NobleCore3 {

    /**
     * Last bean from a NobleInfoNotify; it is null before the first one arrives and after logout,
     * so most readers check for null first.
     */
    private NobleInfoBean nobleInfo;
    /**
     * Last type bean whose uid matched the logged-in user; info notifications and broadcasts later
     * overwrite its type and level in place.
     */
    private NobleTypeBean nobleType;
    /**
     * Rebuilt from the user's own enter broadcast while channelLeft is false, starting unread each
     * time.
     */
    private NNobleEnterBroadCastEntity enterBroadCast;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int state;

    /**
     * Epoch milliseconds of the last fetch; 0 means no fetch since the last reset, which forces
     * the next request.
     */
    private long lastQueryTime = 0L;
    /**
     * When true, every channel join fetches, whatever the interval.
     */
    private boolean forceQuery;
    /**
     * One minute (60 * 1000 ms); channel joins within this window of the last fetch are skipped.
     */
    private long queryIntervalMillis = 60*1000L;

    private final int defaultDelay = 1000;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    /**
     * typeThree is the value getBaseNobleType returns.
     */
    private final int typeThree = 3;

    /**
     * Read through isPendingUpGradeEffect and reset through clearPendingUpGradeEffect; it is set
     * only when an upgrade effect is wanted while inChannel is false.
     */
    private boolean pendingUpGradeEffect; // 升级动效待播放（不在频道内时延后触发）

    /**
     * Set only when a downgrade arrives while the gift UI is hidden; clearDownGradeState and
     * resetNobleState turn it off.
     */
    private boolean downGradePending = false; // 降级弹窗待显示

    /**
     * Lets one expiry trigger a single info request in checkExpire; the next NobleInfoNotify
     * carrying a bean clears it.
     */
    private boolean expireQueried = false; // 过期后查询是否已触发

    private NobleTypeBean defaultNobleType = new NobleTypeBean();

    /**
     * Decides whether an upgrade notification is sent at once or deferred through
     * pendingUpGradeEffect; in this class it becomes true only through setInChannel.
     */
    private boolean inChannel = false;


    public NobleCore4() {
        // Read once here, so later changes in BaseEnv do not affect this instance.
        forceQuery = BaseEnv.getInstance().isForceQuery();
        // Registration is what lets the CoreEvent-annotated methods below receive events.
        ICoreManagerBase.addClient(this);
        // Runs before any request can be sent from this instance.
        NobleProtocolRegistry.registerProtocols();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        // Passing false bypasses the interval check, so each successful login sends both requests.
        requestNobleData(false);
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        // inChannel, channelLeft, enterBroadCast and pendingUpGradeEffect survive logout; only the
        // fields in resetNobleState are cleared.
        resetNobleState();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] extendInfo, int kickoffReason) {
        resetNobleState();
    }

    /**
     * Zeroing lastQueryTime makes the next requestNobleData fetch unconditionally. The downgrade
     * values saved in CommonPref are left alone; clearDownGradeState removes those.
     */
    private void resetNobleState() {
        nobleType = null;
        nobleInfo = null;
        lastQueryTime = 0;
        downGradePending = false;
        expireQueried = false;
    }

    @Override
    public void queryNobleTaskProgress(String spreadOrderId) {
        JSONObject params = new JSONObject();
        String versionName = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        try {
            // The spreadOrderId string is sent under the "uid" key.
            params.put("uid", spreadOrderId);
            params.put("source", 2);
            params.put("version", versionName);
        } catch (JSONException e) {
            AppLog.error(this, "wwd onQueryNobleTaskProgress error!");
        }

        NobleProtocolRegistry.NobleSimpleReq request = new NobleProtocolRegistry.NobleSimpleReq();
        request.json = params.toString();
        // The payload is logged only when the log level is not above debug.
        if(!AppLog.isLogLevelAboveDebug()){
            AppLog.info(this, "wwd onQueryNobleTaskProgress "+params.toString());
        }
        sendEntRequest(request);
    }

    /**
     * While true, the user's own enter broadcast is not cached, and onReceive forwards every enter
     * broadcast to clients.
     */
    private boolean channelLeft = false;

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        // Leaving a channel sets both flags to false; in this class channelLeft becomes true only
        // through setChannelLeft.
        setChannelLeft(false);
        setInChannel(false);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Passing true means a join fetches only on the first query, after the one-minute
        // interval, or when forced.
        requestNobleData(true);
    }

    /**
     * Does nothing when logged out. Example: lastQueryTime 100000, a join at 130000 gives interval
     * 30000, which is not above 60000, so it is skipped unless forceQuery is set. A join at 170000
     * gives 70000 and fetches.
     */
    private void requestNobleData(boolean isJoinChannel) {
        if (LoginUtil.isLogined()) {
            long curTime = System.currentTimeMillis();
            long interval = curTime - lastQueryTime;
            // 首次、超过查询间隔、强制查询或非进频道触发时才拉取
            if (lastQueryTime == 0 || interval > queryIntervalMillis || forceQuery || !isJoinChannel) {
                // The timestamp is updated before sending, so a second trigger inside the window
                // is suppressed even before any response arrives.
                lastQueryTime = curTime;
                // Both requests go out together and their responses are handled separately in
                // onReceive; the info branch copes with nobleType still being null.
                requestNobleType(LoginUtil.getUid());
                requestNobleInfo(LoginUtil.getUid());
            }
        }

    }

    /**
     * 设置是否要播放贵族icon动画
     *
     * @param needPlayIconEffect  true播放，false不播放
     */
    @Override
    public void setNeedPlayIconEffect(boolean needPlayIconEffect) {
        // Nothing happens when no info bean is cached yet.
        if (nobleInfo != null) {
            nobleInfo.needPlayIconEffect = needPlayIconEffect;
            // iconEffectEnabled is set to the opposite of the requested playback, and
            // handleCommonBroadcast reads that flag to decide whether to snapshot asset into
            // upgradeValue.
            setIconEffectEnabled(!needPlayIconEffect);
        }
    }

    /**
     * When true, the next own broadcast with both beans cached copies asset into upgradeValue and
     * turns this flag off.
     */
    private boolean iconEffectEnabled = true;

    @Override
    public void setIconEffectEnabled(boolean enable){
        this.iconEffectEnabled = enable;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean isChannelLeft(){
        return this.channelLeft;
    }

    @Override
    public void setChannelLeft(boolean channelLeft){
        this.channelLeft = channelLeft;
    }

    @Override
    public NNobleEnterBroadCastEntity getEnterBroadCast() {
        return enterBroadCast;
    }

    @Override
    public void setEnterBroadCastRead(boolean enterBroadCastRead) {
        if (enterBroadCast != null) {
            // Only marks an existing entity; with no cached broadcast the call has no effect.
            enterBroadCast.isRead = enterBroadCastRead;
        }
    }

    @Override
    public void requestNobleType(long uid) {
        NobleProtocolRegistry.NobleTypeReq request = new NobleProtocolRegistry.NobleTypeReq();
        // The uid is wrapped as an unsigned 32-bit protocol value, as in requestNobleInfo.
        request.uid = new Uint32(uid);
        sendEntRequest(request);
        AppLog.info(this, "wwd noble " + request.toString());
    }

    @Override
    public void requestNobleInfo(long uid) {
        NobleProtocolRegistry.NobleInfoReq request = new NobleProtocolRegistry.NobleInfoReq();
        request.uid = new Uint32(uid);
        sendEntRequest(request);
        AppLog.info(this, "wwd noble " + request.toString());
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol signalData) {
        if (signalData.getServiceType() == NobleProtocolRegistry.NobleServiceIds.SERVICE_TASK) {
            if (signalData.getMessageType() == NobleProtocolRegistry.NobleCommonRes.PROTOCOL_ID) {
                NobleProtocolRegistry.NobleCommonRes nobleProtocol = (NobleProtocolRegistry.NobleCommonRes) signalData;
                // A matching broadcast replaces any earlier cached entity and starts out unread.
                if (nobleProtocol.uid.longValue() == LoginUtil.getUid() && !channelLeft) {
                    enterBroadCast = new NNobleEnterBroadCastEntity();
                    enterBroadCast.uid = nobleProtocol.uid.longValue();
                    enterBroadCast.nick = nobleProtocol.content;
                    enterBroadCast.noble_type = nobleProtocol.type.intValue();
                    enterBroadCast.extendInfo = nobleProtocol.extendInfo;
                    enterBroadCast.isRead = false;
                }
                // Forwarding does not depend on the uid check above: it happens for any user when
                // channelLeft is true or mobile live is active.
                if (channelLeft || ICoreManagerBase.getCore(IMobileLiveCore.class).isLiveActive()) {
                    ICoreManagerBase.notifyClients(INNobleClient.class, "onNobleEnterBroadCast", nobleProtocol.uid.longValue(), nobleProtocol.content, nobleProtocol.type.intValue(), nobleProtocol.extendInfo);
                }
            }
        } else if (signalData.getServiceType().equals(NobleProtocolRegistry.NobleServiceIds.SERVICE_INFO)) {
            if (signalData.getMessageType().equals(NobleProtocolRegistry.NobleTypeRes.PROTOCOL_ID)) {
                NobleProtocolRegistry.NobleTypeRes response = (NobleProtocolRegistry.NobleTypeRes) signalData;
                // A null bean means nothing is stored or forwarded, but the log line below still
                // runs.
                if (response.bean != null) {
                    // Type responses for other users are not cached but are still forwarded to
                    // both client interfaces.
                    if (response.bean.uid == LoginUtil.getUid()) {
                        nobleType = response.bean;
                        // The user's noble identity: the address of the noble emotions that go with it.
                        EntIdentity.current.identity = response.bean.extendInfo.get("chatEmotionProps");
                        // The emotion config is checked against the value just stored, so it
                        // follows each of the user's own type responses.
                        NobleEmotionManager.getInstance().checkConfig(EntIdentity.current.identity);
                    }
                    ICoreManagerBase.notifyClients(INNobleClient.class, "onNobleV2TypeRsp", response.bean.uid, response.bean.type, response.bean.level, response.bean.extendInfo);
                    ICoreManagerBase.notifyClients(IEntIdentityClient.class, "onNNobleInfoNotify", response.bean.uid, response.bean.type, response.bean.level, response.bean.extendInfo);
                }
                AppLog.info(this, "wwd noble " + response.bean);
            } else if (signalData.getMessageType().equals(NobleProtocolRegistry.NobleInfoNotify.PROTOCOL_ID)) {
                NobleProtocolRegistry.NobleInfoNotify response = (NobleProtocolRegistry.NobleInfoNotify) signalData;
                AppLog.info(this, "wwd noble=>" + response.bean);
                if (response.bean != null) {
                    // Any info notification with a bean ends the pending expiry query, which lets
                    // checkExpire fire again later.
                    if (expireQueried) {
                        expireQueried = false;  // 已查询返回，重置标记
                    }
                    // Comparison needs a previously cached bean for the same uid, so the first
                    // notification after login skips downgrade detection and type syncing.
                    if (nobleInfo != null && nobleInfo.uid == response.bean.uid) {
                        // A result of 2 is the downgrade case, using the same scale as
                        // refreshNobleData.
                        int changeState = NobleUtil.compareType(nobleInfo.type, response.bean.type);
                        AppLog.info(this, "wwd noble userNobleInfoBean.type=" + nobleInfo.type + "|bn.type=" + response.bean.type + "|DownLevelType=" + changeState);
                        // 设置贵族状态
                        if (isOldNoble()) {
                            if (changeState == 2) {
                                // If the gift UI is showing, the downgrade event is posted now;
                                // otherwise it waits for a caller that reads isDownGradePending.
                                if (ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
                                    AppEventBus.getDefault().post(new NobleEvent<Integer>(0, 243)); // 立即弹窗提示
                                } else {
                                    downGradePending = true; // 暂不弹，稍后弹出
                                }

                                // 保存降级状态到SharedPreferences，存储 uid 对应的降级类型
                                {
                                    // Keys are the uid followed by a suffix, so uid 123 writes
                                    // "123DownGradeStateKey"; clearDownGradeState resets the same
                                    // three keys.
                                    CommonPref.instance().putBoolean(LoginUtil.getUid() + "DownGradeStateKey", true);
                                    AppLog.info(this, "wwd noble downGrade from=" + nobleInfo.type);
                                    CommonPref.instance().putInt(LoginUtil.getUid() + "DownGradeTypeFromKey", nobleInfo.type);
                                    AppLog.info(this, "wwd noble downGrade to=" + response.bean.type);
                                    CommonPref.instance().putInt(LoginUtil.getUid() + "DownGradeTypeToKey", response.bean.type);
                                }
                            }
                        }
                        // If the type bean has not arrived yet, no sync happens; the later type
                        // response sets it directly.
                        if (nobleType == null) {
                            // 类型尚未返回，暂不同步
                        } else if (response.bean.isOldNobleExpired == 0) {
                            nobleType.type = response.bean.type;
                            nobleType.level = response.bean.level;
                        } else {
                            nobleType.type = 0;
                            nobleType.level = 0;
                        }
                    }
                    // Values set locally on the previous bean, such as needPlayIconEffect,
                    // upgradeValue or a cleared rebate, are replaced by the new bean's fields.
                    nobleInfo = response.bean;
                    if (nobleInfo.first_in) {
                        // FIRST_IN is set only when first_in_value is 1; otherwise the bean keeps
                        // its received animationType.
                        if (nobleInfo.first_in_value == 1) {
                            nobleInfo.animationType = NobleInfoBean.AnimationType.FIRST_IN;
                        }

                        // The effect is skipped when one is already pending or the gift UI is
                        // showing.
                        if (nobleInfo.needPlayIconEffect || ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {

                            // 跳过
                        } else {
                            nobleInfo.needPlayIconEffect = true; // 主动触发
                            // Inside a channel, clients are notified at once; outside, the effect
                            // waits on pendingUpGradeEffect.
                            if(inChannel){
                                ICoreManagerBase.notifyClients(INNobleClient.class, "onNobleTaskUpGradeNotify");
                            }else{
                                pendingUpGradeEffect = true;
                            }
                        }
                    }

                }
            } else if (signalData.getMessageType().equals(NobleProtocolRegistry.NobleCommenBCNotify.PROTOCOL_ID)) {
                NobleProtocolRegistry.NobleCommenBCNotify response = (NobleProtocolRegistry.NobleCommenBCNotify) signalData;
                NobleCommenBCBean bn = response.bean;
                AppLog.info(this, "wwd noble=>" + bn.toString());
                // Only the presence of these keys matters; their values are only logged.
                boolean hasFirstNoble = false, hasFromOld = false;
                if (bn.extendInfo.containsKey("first_noble")) {
                    hasFirstNoble = true;
                    AppLog.info(this, "wwd noble first_noble=" + bn.extendInfo.get("first_noble"));
                }
                if (bn.extendInfo.containsKey("from_old")) {
                    hasFromOld = true;
                    AppLog.info(this, "wwd noble from_old=" + bn.extendInfo.get("from_old"));
                }

                // The user's own broadcast updates both cached beans. Another user's broadcast
                // only queues an effect, and only for a first noble or an old-to-new conversion.
                if (bn.uid == LoginUtil.getUid()) {  // 是本人
                    handleCommonBroadcast(bn, hasFirstNoble, hasFromOld);
                    // This runs after handleCommonBroadcast, so it overrides any asset_get that
                    // refreshNobleData just set.
                    if ((hasFirstNoble || hasFromOld) && nobleInfo != null) {  // 重置 asset_get
                        nobleInfo.asset_get = 0;
                    }
                } else {
                    if (hasFromOld || hasFirstNoble) {
                        showNobleEffect(bn, false); // 播放其他人贵族开通/新老贵族转化情况下动效
                    }
                }


            }
        }
    }

    /**
     * 处理贵族升级通知（本人）
     */
    private void handleCommonBroadcast(NobleCommenBCBean bn, boolean hasFirstNoble, boolean hasFromOld) {
        if (bn != null && nobleInfo != null && nobleType != null) {
            boolean needEffect = false;

            if (iconEffectEnabled) {
                // The snapshot is taken before refreshNobleData raises asset, so upgradeValue
                // holds the asset from before this broadcast.
                iconEffectEnabled = false;
                nobleInfo.upgradeValue = nobleInfo.asset;
            }

            // When first_noble or from_old is also present, the next branch overrides FIRST_ASSET
            // with FIRST_NOBLE.
            if (bn.extendInfo.containsKey("first_asset")) {
                nobleInfo.animationType = NobleInfoBean.AnimationType.FIRST_ASSET;
                needEffect = true;
            }
            if (hasFirstNoble || hasFromOld) {
                nobleInfo.animationType = NobleInfoBean.AnimationType.FIRST_NOBLE;
                needEffect = true;
                // The user's own effect goes to the front of the queue.
                showNobleEffect(bn, true); // 播放本人的动效
            }


            if (bn.notice_type == 1) {
                // If an icon effect is already pending, a FIRST_ASSET animation is promoted to
                // FIRST_NOBLE.
                if (nobleInfo.needPlayIconEffect && nobleInfo.animationType == NobleInfoBean.AnimationType.FIRST_ASSET) {
                    nobleInfo.animationType = NobleInfoBean.AnimationType.FIRST_NOBLE;
                }
                refreshNobleData(bn);
                AppEventBus.getDefault().post(new NobleUpGradeEvent(1));
            } else if (bn.notice_type == 2) {
                refreshNobleData(bn);
            } else if (bn.notice_type == 3) {
                // Type and level are read before refreshNobleData changes them, so the event below
                // carries the pre-upgrade values.
                int type = nobleType.type;
                int noblelevel = nobleType.level;
                // next_type must be present and numeric, because Integer.parseInt throws
                // otherwise; next_level below has the same requirement when it is reached.
                int nextType = Integer.parseInt(bn.extendInfo.get("next_type"));
                int reachType = nextType;
                // Example: nextType 3 with asset 500 and next_asset 400 gives reachType 3.
                // nextType 2 with next_level 1 gives reachType 3. nextType 2 with next_level 2
                // stays at 2.
                if (isOldNoble()) {
                    if (nextType == 3 && bn.asset >= ParseUtil.safeParseInt(bn.extendInfo.get("next_asset"))) {
                        reachType = nextType;
                    } else if (Integer.parseInt(bn.extendInfo.get("next_level")) > 1) {
                        reachType = nextType;
                    } else {
                        reachType = nextType + 1;
                    }
                } else {
                    // The server's reach_type is used directly, and it must parse as an integer.
                    reachType = Integer.parseInt(bn.extendInfo.get("reach_type"));
                }
                refreshNobleData(bn);

                AppLog.info(this, "wwd noble bn.nextType = " + nextType + ",new noble type =" + reachType);
                if (isOldNoble()) {
                    // The first branch passes fixed values in place of the captured type and
                    // level.
                    AppEventBus.getDefault().post(new NobleUpGradeEvent(2, 1002, 4, reachType));
                } else {
                    AppEventBus.getDefault().post(new NobleUpGradeEvent(2, type, noblelevel, reachType));
                }
            }

            if (bn.rebate > 0) {
                // A positive rebate is narrowed from long to int and notice is reset to 0; a
                // rebate of zero or less leaves both fields alone.
                nobleInfo.rebate = (int) bn.rebate;
                nobleInfo.notice = 0;
            }
            // One notification at most, and only when a flag above asked for an effect, none is
            // already pending, and the gift UI is hidden.
            if (needEffect && !nobleInfo.needPlayIconEffect && !ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
                nobleInfo.needPlayIconEffect = true;
                if (nobleInfo.animationType == NobleInfoBean.AnimationType.CAN_TONNOBLE && !inChannel) {
                    pendingUpGradeEffect = true;  // 不在频道内时延后播放
                } else {
                    ICoreManagerBase.notifyClients(INNobleClient.class, "onNobleTaskUpGradeNotify");
                }
            }
        }
    }

    /**
     * Merges a broadcast into both cached beans; the caller guarantees both are non-null. Asset
     * and expire_time only move upward, next_* fields and the threshold change only on positive
     * values, and asset_get is overwritten every time.
     */
    private void refreshNobleData(NobleCommenBCBean bn) {
        AppLog.info(this, "wwd noble old=>" + nobleInfo.toString());
        if (bn.asset > nobleInfo.asset) {
            nobleInfo.asset = bn.asset;
        }
        // 0,不变；1，升；2，降
        int changeState = NobleUtil.compareType(nobleType.type, bn.type);
        // On a downgrade (2), the type is left unchanged in both beans.
        if (changeState != 2) {
            nobleInfo.type = bn.type;
            // An expired old noble keeps the type bean at 0 while the info bean still takes the
            // new type.
            if (nobleInfo.isOldNobleExpired == 1) {
                nobleType.type = 0;
            } else {
                nobleType.type = bn.type;
            }
        }
        AppLog.info(this, "wwd noble changeState=" + changeState);
        // && binds tighter than ||, so the level updates when the type is unchanged and the new
        // level is higher, or whenever the type rose. Example: same type, level 3 to 5 updates; a
        // type rise with level 1 also updates.
        if (changeState == 0 && nobleInfo.level < bn.level || (changeState == 1)) {
            nobleInfo.level = bn.level;
            if (nobleInfo.isOldNobleExpired == 1) {
                nobleType.level = 0;
            } else {
                nobleType.level = bn.level;
            }
        }

        // The variable is reused for next_type, next_level and next_asset; each overwrites its
        // field only when the parsed value is positive.
        int nextlevel = ParseUtil.safeParseInt(bn.extendInfo.get("next_type"));
        if (nextlevel > 0) {
            nobleInfo.next_type = nextlevel;
        }
        nextlevel = ParseUtil.safeParseInt(bn.extendInfo.get("next_level"));
        if (nextlevel > 0) {
            nobleInfo.next_level = nextlevel;
        }
        nextlevel = ParseUtil.safeParseInt(bn.extendInfo.get("next_asset"));
        if (nextlevel > 0) {
            nobleInfo.next_asset = nextlevel;
        }

        // expire_time is only extended, never shortened, by a broadcast.
        long expire_time = ParseUtil.safeParseLong(bn.extendInfo.get("expire_time"));
        if (expire_time > nobleInfo.expire_time) {
            nobleInfo.expire_time = expire_time;
        }

        // Unlike the neighbouring fields, asset_get is reset to 0 when the parsed value is not
        // positive.
        int assetget = ParseUtil.safeParseInt(bn.extendInfo.get("asset_get"));
        if (assetget > 0) {
            nobleInfo.asset_get = assetget;
        } else {
            nobleInfo.asset_get = 0;
        }

        // retain_num is stored as asset_threshold when positive.
        int threshold = ParseUtil.safeParseInt(bn.extendInfo.get("retain_num"));
        if (threshold > 0) {
            nobleInfo.asset_threshold = threshold;
        }
        AppLog.info(this, "wwd noble refreshData=> " + nobleInfo.toString());
    }

    /**
     * 将贵族开通动效加入播放队列
     */
    private void showNobleEffect(NobleCommenBCBean bn, boolean isOwn){
        AppLog.info(this, "wwd noble NobleEffectInit");
        Map map = new HashMap<Uint32, String>();
        map.put(NobleProtocol.BuyNobleBc.KEY_UID, String.valueOf(bn.uid));
        map.put(NobleProtocol.BuyNobleBc.KEY_NICK, bn.extendInfo.get("nick"));
        map.put(NobleProtocol.BuyNobleBc.KEY_TYPE, String.valueOf(bn.type));
        enqueueBuyNobleBc(String.valueOf(bn.uid), map, isOwn);
    }

    /*
     * 进入队列
     */
    private void enqueueBuyNobleBc(String extendInfoStr, Map<Uint32, String> extendInfo, boolean isOwn) {
        AppLog.info(this, "wwd noble enQueue nobleBuyBCInfo " + extendInfo + ",isMyself=" + isOwn);
        QueueMessage message = new QueueMessage();
        EntIdentity.BuyNobleBcInfo buyNobleInfo = new EntIdentity.BuyNobleBcInfo();
        buyNobleInfo.uid = ParseUtil.safeParseLong(extendInfoStr);
        buyNobleInfo.type = ParseUtil.safeParseInt(extendInfo.get(NobleProtocol.BuyNobleBc.KEY_TYPE));
        buyNobleInfo.nick = extendInfo.get(NobleProtocol.BuyNobleBc.KEY_NICK);
        message.data = buyNobleInfo;
        // Queue delay depends on type: 6 and up gives 2000 ms, 3 to 5 gives 3000 ms, below 3 gives
        // 5000 ms. For example, type 4 waits 3000 ms.
        if (buyNobleInfo.type >= 6) {
            message.delay = 2000;
        } else if (buyNobleInfo.type >= 3) {
            message.delay = 3000;
        } else {
            message.delay = 5000;
        }
        // Own effects jump ahead of others on the same "noble_growup" queue.
        if (isOwn) {
            QueueRegistry.getQueue("noble_growup").enqueueFirst(message);
        } else {
            QueueRegistry.getQueue("noble_growup").enqueue(message);
        }
    }

    @Override
    public int getDefaultDelay() {
        return defaultDelay;
    }

    @Override
    public NobleTypeBean getNobleType() {
        return nobleType;
    }

    @Override
    public NobleInfoBean getNobleInfo() {
        return nobleInfo;
    }

    @Override
    public boolean hasRebate() {
        return nobleInfo != null && nobleInfo.rebate > 0;
    }

    @Override
    public void setRebateClaimed(boolean claimed) {
        // Passing false does nothing; passing true zeroes a positive rebate.
        if (claimed && nobleInfo != null && nobleInfo.rebate > 0) {
            nobleInfo.rebate = 0;
        }
    }

    /**
     * Compares expire_time, in seconds, with the current time in milliseconds divided by 1000.
     * Example: expire_time 5000 and a current time of 5000999 ms give 5000 >= 5000, so one info
     * request is sent and expireQueried stops repeats until the reply.
     */
    @Override
    public void checkExpire() {
        if (nobleInfo != null && nobleInfo.expire_time > 0) {
            long curTime = System.currentTimeMillis();
            AppLog.info(this, "wwd noble currentTime=" + curTime);
            if (curTime / 1000 >= nobleInfo.expire_time && !expireQueried) {
                expireQueried = true;
                requestNobleInfo(LoginUtil.getUid());
            }
        }
    }

    /**
     * isOldNobleKey 不为 "1" 时返回 true
     */
    @Override
    public boolean isOldNoble() {
        // With no info bean, oldNoble stays empty, so the method returns true; a cached bean needs
        // a non-null extendInfo.
        String oldNoble = "";
        if (nobleInfo != null)
        {
            oldNoble = nobleInfo.extendInfo.get("isOldNobleKey");
        }
        boolean isOldNoble = oldNoble != null && oldNoble.equals("1");
        return !isOldNoble;
    }

    /**
     * The old nobles are types 1 to 7 (their icons in NobleResources); higher types are sent packed with their level.
     */
    @Override
    public int getMaxNobleType() {
        // The value is a fixed constant, independent of the cached beans.
        return 8;
    }

    @Override
    public int getBaseNobleType() {
        return typeThree;
    }

    @Override
    public boolean hasNobleRecord() {
        // True only when a cached info bean has isOldNobleExpired set to 1.
        return nobleInfo != null && nobleInfo.isOldNobleExpired == 1;
    }

    @Override
    public int getVulgarTag() {
        // Packs level into the ten-thousands place: type 5 and level 3 give 30005. Without an info
        // bean the result is 0.
        return nobleInfo == null ? 0 : nobleInfo.type + nobleInfo.level * 10000;
    }

    @Override
    public void setInChannel(boolean inChannel) {
        this.inChannel = inChannel;
    }

    /**
     * 升级动效待播放
     */
    @Override
    public boolean isPendingUpGradeEffect() {
        return pendingUpGradeEffect;
    }

    @Override
    public void clearPendingUpGradeEffect() {
        pendingUpGradeEffect = false;
    }

    @Override
    public boolean isDownGradePending() {
        return downGradePending;
    }

    @Override
    public void clearDownGradeState() {
        // Resets the flag and the three uid-keyed preferences written in onReceive, using the uid
        // logged in at call time.
        downGradePending = false;
        CommonPref.instance().putBoolean(LoginUtil.getUid() + "DownGradeStateKey", false);
        CommonPref.instance().putInt(LoginUtil.getUid() + "DownGradeTypeFromKey", 0);
        CommonPref.instance().putInt(LoginUtil.getUid() + "DownGradeTypeToKey", 0);
    }

}
