/*
 * Handles noble membership data. It sends noble requests on the ent channel, decodes each noble
 * response or broadcast in onReceive, and passes the results to IEntIdentityClient listeners.
 * Shared state lives in the static fields of EntIdentity (the logged-in user's noble status plus
 * the growth, level-up, honour and seat collections) and in three uid-keyed caches here, each
 * capped at 40 entries. Purchase, growth-card and VIP-entrance animations go through the shared
 * "noble_growup" queue, and the logged-in user's items are put at the front. A Handler drives the
 * flash-light retry and countdown timers, and onLogout both clears the EntIdentity state and drops
 * every pending callback.
 */
package com.garvato.core.noble;

import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.json.JsonUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.audience.SuperSeatInfo;
import com.garvato.core.channel.revenue.ChannelRevenueCore2;
import com.garvato.core.channel.userinterfaceQueue.QueueRegistry;
import com.garvato.core.channel.userinterfaceQueue.DelayedMessageQueue;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.noble.emotion.NobleEmotionProtocols;
import com.garvato.core.noble.emotion.NobleEmotionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NobleCore extends AbstractBaseCore implements NobleCore2 {

    /**
     * Cap on each uid cache. The eviction checks below test the literal 40 directly, so changing
     * the cap also means changing those checks.
     */
    private static final int MAX_CACHE_SIZE = 40;
    /**
     * Click types understood by isRedDotShown and setRedDotClicked, along with the literal
     * "click_type_me".
     */
    public static final String CLICK_TYPE_HEAD = "click_type_head";
    /**
     * Preference key for the JSON NobleNoticeObj. The code reads and writes the literal
     * "nobledue_notice", which equals this value.
     */
    public static final String NOBLE_DUE_NOTICE_KEY = "nobledue_notice";
    public static final String TITLE_RED_DOT = "title_red_dot";
    /**
     * Per-uid boolean preference. When it is true, growth-card requests carry isCloseNobleTips=1.
     */
    public static final String IS_CLOSE_NOBLE_TIPS = "isCloseNobleTips";
    /**
     * Lifetime of a single-uid cache entry. queryNobleInfo and queryNobleInfoByUids compare
     * against the literal 60000 ms.
     */
    static final int CACHE_TIMEOUT_MS = 60000;

    /**
     * Holds the latest uid and level, plus actNobleType when known, for any user seen in a
     * noble-info or query-by-uids reply; getNobleInfo reads it. LongSparseArray keeps its keys
     * sorted, so removeAt(0) on a full cache drops the entry with the smallest uid.
     */
    private LongSparseArray<NobleInfo> nobleInfoCache = new LongSparseArray();
    /**
     * Single-uid results of query-by-uids state 3, already converted to NobleInfoRsp keys.
     * queryNobleInfo uses them to answer within 60 s without sending a request.
     */
    private LongSparseArray<NobleCacheInfo> queryInfoCache = new LongSparseArray();
    /**
     * Single-uid results of query-by-uids state 2, kept in their raw response form.
     * queryNobleInfoByUids serves them for groupType 2.
     */
    private LongSparseArray<NobleCacheInfo> queryByUidsCache = new LongSparseArray();
    /**
     * Runs the retry, refresh and countdown runnables. onLogout removes everything posted to it.
     */
    private Handler handler = new UiHandler();
    /**
     * Copy of the own growthSeconds. updateGrowthCache writes it only when the value lies in (0,
     * 86400] and a countdown is running.
     */
    private long growthSeconds = 0;
    /**
     * Set from the endTime of the active flash-light item and stepped down by countdownRunnable.
     */
    private long countdownSeconds = 0;
    /**
     * Only setRequestPending changes this flag and only isRequestPending reads it.
     */
    private boolean requestPending = false;
    /** The step of the channel join the channel core last reported (1 or 2). */
    private int joinChannelFrom;
    /**
     * Time in ms of the last own growth-card request that got past the one-second throttle in
     * requestGrowupCard.
     */
    private long lastGrowupRequestTime = 0;
    /**
     * Attempt counter for flash-light requests. It goes back to 1 when a response arrives or the
     * retries run out.
     */
    int retryCount = 1;
    /**
     * Posted 3 s after each requestActFlastLight. Trace from count 1: at 3 s it becomes 2 and
     * re-requests, at 6 s it becomes 3 and re-requests, and at 9 s it sees 3, resets to 1 and
     * stops. Three requests go out in all unless a response cancels the retry first.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (retryCount == 3) {
                retryCount = 1;
                handler.removeCallbacks(retryRunnable);
            } else {
                retryCount++;
                requestActFlastLight(LoginUtil.getUid());
            }
        }
    };
    /**
     * Fired 5 s after the countdown reaches zero. It re-fetches the own growth card and
     * flash-light state, and the flash-light call arms its retry again.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            requestGrowupCard(LoginUtil.getUid());
            requestActFlastLight(LoginUtil.getUid());
        }
    };

    // Counts the remaining time down in steps of 30, then refreshes the noble data
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace with 60: 60 is above 30, so it becomes 30 and the runnable re-posts after 30
            // s. On the next run 30 is not above 30, so the value is zeroed, the runnable removed
            // and refreshRunnable scheduled. Only a value below 30 takes this first branch, which
            // re-posts with the remaining value as the delay argument.
            if (countdownSeconds - 30 < 0L) {
                handler.postDelayed(this, countdownSeconds);
            } else {
                if (countdownSeconds > 30L) {
                    countdownSeconds -= 30L;
                    handler.postDelayed(this, 30000L);
                } else {
                    countdownSeconds = 0L;
                    handler.removeCallbacks(this);
                    handler.postDelayed(refreshRunnable, 5000L);
                }
            }
        }
    };

    /**
     * Registers this core with ICoreManagerBase and sets up the noble and emotion protocol
     * classes. It then marks the shared noble_growup queue as running so queued animations start
     * being delivered.
     */
    public NobleCore() {
        ICoreManagerBase.addClient(this);
        NobleProtocol.init();
        NobleEmotionProtocols.register();
        QueueRegistry.getQueue("noble_growup").setRunning(true);
    }

    @Override
    public boolean isRequestPending() {
        return this.requestPending;
    }

    @Override
    public void setRequestPending(boolean pending) {
        this.requestPending = pending;
    }

    @Override
    public void setJoinChannelFrom(int from) {
        this.joinChannelFrom = from;
    }

    /**
     * Only a one-uid request can be answered from queryInfoCache. An entry younger than 60 s goes
     * straight to onNobleInfoRsp with code 0; an older one is evicted first. Every other case,
     * including several uids, queries by uids with groupType 3, and handleQueryInfoByUids turns
     * that reply into onNobleInfoRsp. A null vector sends nothing and notifies no one. cid and
     * subCid are not used.
     */
    @Override
    public void queryNobleInfo(Vector<Uint32> uids, long cid, long subCid) {
        if (uids != null) {
            if (uids.size() == 1) {
                NobleCore.NobleCacheInfo cacheInfo = this.queryInfoCache.get(uids.get(0).longValue());
                if (cacheInfo != null) {
                    // For example, an entry cached 59000 ms ago is served from memory, while one
                    // cached 60000 ms ago is refetched.
                    if (System.currentTimeMillis() - cacheInfo.cacheTime < 60000L) {
                        List list = new ArrayList();
                        list.add(cacheInfo.nobleInfo);
                        this.notifyClients(IEntIdentityClient.class, "onNobleInfoRsp", new Object[]{Integer.valueOf(0), list});
                    } else {
                        this.queryInfoCache.remove(uids.get(0).longValue());
                        this.queryNobleInfoByUids(LoginUtil.getUid(), new ArrayList(uids), 3);
                    }
                } else {
                    this.queryNobleInfoByUids(LoginUtil.getUid(), new ArrayList(uids), 3);
                }
            } else {
                this.queryNobleInfoByUids(LoginUtil.getUid(), new ArrayList(uids), 3);
            }

        }
    }

    /**
     * Changes the caller's extra map in place: it adds four fixed flags and then every medal entry
     * from ChannelRevenueCore2, which replaces any same-named key. extra must therefore be
     * non-null and writable. The outcome arrives in onReceive as nobleChatSendResult.
     */
    @Override
    public void sendNobleChat(String content, String nickname, long uid, long sid, long subSid, Map<String, String> extra) {
        NobleProtocol.NobleChatReq req = new NobleProtocol.NobleChatReq();
        req.content = content;
        req.nickName = nickname;
        req.uid = Uint32.toUInt(uid);
        req.sid = Uint32.toUInt(sid);
        req.subSid = Uint32.toUInt(subSid);
        extra.put("from", "android");
        extra.put("priv", "1");
        extra.put("ow", "1");
        extra.put("vp", "1");
        extra.putAll(CoreFactory.getCore(ChannelRevenueCore2.class).getMedalInfo());
        req.extras = extra;
        this.sendEntRequest(req);
    }

    /**
     * The reply is parsed in onReceive into onNobleChatRemainRsp, with nick_limit and chat_limit
     * pulled out of the extras.
     */
    @Override
    public void sendNobleChatRemain(Map<String, String> extra) {
        NobleProtocol.NobleChatRemainReq req = new NobleProtocol.NobleChatRemainReq();
        req.extras = extra;
        this.sendEntRequest(req);
    }

    /**
     * Empty here, though onLoginSucceed still calls it through CoreFactory.
     */
    @Override
    public void onUserLogin(long uid) {
    }

    /**
     * Dispatches on the packet's max type and then its message type. Each branch casts to the
     * matching response class, updates EntIdentity and the local caches, and notifies listeners.
     * Packets of other types fall through every branch, but EntIdentity.updateCurrent still runs
     * at the end for every packet received.
     */
    @CoreEvent(
        ipcClass = IEntClient.class
    )
    public void onReceive(IEntProtocol p) {
        if (p.getMsgMaxType().equals(NobleProtocol.MsgMaxType.NOBLE_INFO_TYPE)) {
            if (p.getMsgType().equals(NobleProtocol.NobleInfoRsp.NOBLE_INFO_MSG_TYPE)) {
                NobleProtocol.NobleInfoRsp rsp = (NobleProtocol.NobleInfoRsp) p;

                // Info values are strings. An entry whose uid does not parse above zero is left
                // out of the cache, but the whole list is still forwarded to listeners below.
                for (int i = 0; i < rsp.infos.size(); ++i) {
                    long uid = StringUtil.toLong((String) ((Map) rsp.infos.get(i)).get(NobleProtocol.NobleInfoRsp.KEY_UID));
                    if (uid > 0L) {
                        int level = StringUtil.toInt((String) ((Map) rsp.infos.get(i)).get(NobleProtocol.NobleInfoRsp.KEY_LEVEL));
                        // Only the logged-in user's entry updates the shared UserNobleInfo, while
                        // every valid entry goes into nobleInfoCache.
                        if (uid == LoginUtil.getUid()) {
                            EntIdentity.UserNobleInfo.uid = uid;
                            EntIdentity.UserNobleInfo.level = level;
                            EntIdentity.UserNobleInfo.nick = (String) ((Map) rsp.infos.get(i)).get(NobleProtocol.NobleInfoRsp.KEY_NICK);
                        }

                        // Eviction runs before put even when the uid is already cached. Refreshing
                        // an existing key on a full cache therefore still removes the smallest-uid
                        // entry.
                        if (nobleInfoCache.size() >= 40) {
                            nobleInfoCache.removeAt(0);
                        }

                        NobleInfo nobleInfo = new NobleInfo();
                        nobleInfo.uid = uid;
                        nobleInfo.level = level;
                        nobleInfoCache.put(uid, nobleInfo);
                    }
                }

                // Listeners get the raw info maps and the response code, not the NobleInfo objects
                // just cached.
                this.notifyClients(IEntIdentityClient.class, "onNobleInfoRsp", new Object[]{rsp.code.intValue(), rsp.infos});
            } else if (p.getMsgType().equals(NobleProtocol.PMobUserAddChannelNotifyRsp.ADD_CHANNEL_NOTIFY_TYPE)) {
                NobleProtocol.PMobUserAddChannelNotifyRsp rsp = (NobleProtocol.PMobUserAddChannelNotifyRsp) p;
            }
        } else if (p.getMsgMaxType().equals(NobleProtocol.MsgMaxType.NOBLE_CHAT_TYPE)) {
            String key;
            if (p.getMsgType().equals(NobleProtocol.NobleChatRsp.NOBLE_CHAT_RSP_TYPE)) {
                NobleProtocol.NobleChatRsp rsp = (NobleProtocol.NobleChatRsp) p;
                this.notifyClients(IEntIdentityClient.class, "nobleChatSendResult", new Object[]{rsp.resultCode.intValue(), rsp.subCode.intValue(), rsp.reason});
            } else {
                if (p.getMsgType().equals(NobleProtocol.NobleChatRemainRsp.NOBLE_CHAT_REMAIN_RSP_TYPE)) {
                    NobleProtocol.NobleChatRemainRsp rsp = (NobleProtocol.NobleChatRemainRsp) p;
                    // A missing or empty limit stays 0. A non-numeric value makes Integer.parseInt
                    // throw NumberFormatException, and then no notification is sent.
                    int nickLimit = 0;
                    key = "nick_limit";
                    if (rsp.extras.get(key) != null && !"".equals(rsp.extras.get(key))) {
                        nickLimit = Integer.parseInt(rsp.extras.get(key));
                    }

                    int chatLimit = 0;
                    key = "chat_limit";
                    if (rsp.extras.get(key) != null && !"".equals(rsp.extras.get(key))) {
                        chatLimit = Integer.parseInt(rsp.extras.get(key));
                    }

                    this.notifyClients(IEntIdentityClient.class, "onNobleChatRemainRsp", new Object[]{rsp.code.intValue(), rsp.uid.longValue(), rsp.chatFlag.intValue(), rsp.nickFlag.intValue(), nickLimit, chatLimit, rsp.extras});
                } else if (p.getMsgType().equals(NobleProtocol.NobleChatMsgBc.NOBLE_CHAT_MSG_BC_TYPE)) {
                    NobleProtocol.NobleChatMsgBc rsp = (NobleProtocol.NobleChatMsgBc) p;
                    if (rsp.messages != null) {
                        List videoChatList = new ArrayList();
                        List normalChatList = new ArrayList();

                        // Splits messages on KEY_VIDEO_FLAG. Those whose flag is not "1" go to
                        // videoChatList and the "1" ones to normalChatList; both lists are sent
                        // even when empty. A message without the flag throws NullPointerException
                        // at equals.
                        for (int i = 0; i < rsp.messages.size(); ++i) {
                            key = (String) ((Map) rsp.messages.get(i)).get(NobleProtocol.NobleChatMsgBc.KEY_VIDEO_FLAG);
                            if (!key.equals("1")) {
                                videoChatList.add(rsp.messages.get(i));
                            } else {
                                normalChatList.add(rsp.messages.get(i));
                            }
                        }

                        this.notifyClients(IEntIdentityClient.class, "onNobleChatMsgBcForVideo", new Object[]{videoChatList});
                        this.notifyClients(IEntIdentityClient.class, "onNobleChatMsgBcForCommonChat", new Object[]{normalChatList});
                    }
                }
            }
        } else if (p.getMsgMaxType().equals(NobleProtocol.MsgMaxType.BUY_NOBLE_TYPE)) {
            if (p.getMsgType().equals(NobleProtocol.BuyNobleBc.BUY_NOBLE_BC_TYPE)) {
                NobleProtocol.BuyNobleBc rsp5 = (NobleProtocol.BuyNobleBc) p;
                // Logs only when the build is not in debug mode, as every such check in this file
                // does.
                if (!Logger2.isDebug()) {
                    Logger2.info("hsj", "buyNobleBc nobleinfo=" + rsp5.nobleInfo.toString());
                }

                String uidStr = rsp5.nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_UID);
                // An empty or missing uid skips the queueing and the knight hooks, but
                // onBuyNobleBc is still sent with the raw map.
                if (uidStr != null && !uidStr.equals("")) {
                    if (Long.parseLong(uidStr) == LoginUtil.getUid()) {
                        // The own level is copied into both UserNobleInfo and growthInfo only when
                        // the broadcast carries a level. Integer.parseInt throws on a non-numeric
                        // level, and growthInfo must already exist here.
                        if (rsp5.nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_LEVEL) != null) {
                            EntIdentity.UserNobleInfo.uid = LoginUtil.getUid();
                            EntIdentity.UserNobleInfo.level = Integer.parseInt(rsp5.nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_LEVEL));
                            EntIdentity.UserNobleInfo.nick = rsp5.nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_NICK);
                            EntIdentity.growthInfo.level = EntIdentity.UserNobleInfo.level;
                            EntIdentity.growthInfo.nick = EntIdentity.UserNobleInfo.nick;
                        }

                        // The own purchase goes to the front of the shared queue and other users'
                        // purchases to the back; enqueueBuyNobleBc sets the delay from the level.
                        this.enqueueBuyNobleBc(uidStr, rsp5.nobleInfo, true);
                    } else {
                        this.enqueueBuyNobleBc(uidStr, rsp5.nobleInfo, false);
                    }

                    String notifyType = rsp5.nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_TYPE);
                    // Type "9" notifies cavalier listeners. Type "19" builds an upgrade channel
                    // message through CavalierCore and hands it to both the channel link core and
                    // gift listeners. enqueueBuyNobleBc marks both types as type 1.
                    if ("9".equals(notifyType)) {
                        this.notifyClients(ICavalierClient.class, "onToBeNobleByKnight", new Object[]{uidStr, rsp5.nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_NICK)});
                    }

                    if ("19".equals(notifyType)) {
                        ChannelMessage msg = ICoreManagerBase.getCore(CavalierCore.class).buildUpgradeMessage(StringUtil.toLong(uidStr), rsp5.nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_NICK), 4, 0L, 2);
                        if (msg != null) {
                            ICoreManagerBase.getChannelLinkCore().appendChannelMessage(msg);
                            ICoreManagerBase.notifyClients(IGiftClient.class, "addNormalMessage", new Object[]{msg});
                        }
                    }
                }

                this.notifyClients(IEntIdentityClient.class, "onBuyNobleBc", new Object[]{rsp5.nobleInfo});
            }
        } else if (p.getMsgMaxType().equals(NobleProtocol.MsgMaxType.NOBLE_GROWUP_TYPE)) {
            if (p.getMsgType().equals(NobleProtocol.NobleOverDueNoticeRsp.OVERDUE_NOTICE_TYPE)) {
                NobleProtocol.NobleOverDueNoticeRsp rsp6 = (NobleProtocol.NobleOverDueNoticeRsp) p;
                // Only the logged-in user's notice updates UserNobleInfo, but the stored notice
                // record below is consulted for any uid.
                if (rsp6.uid.longValue() == LoginUtil.getUid()) {
                    EntIdentity.UserNobleInfo.state = rsp6.state.intValue();
                    EntIdentity.UserNobleInfo.expireTime = rsp6.expireTime;
                    EntIdentity.UserNobleInfo.saveTime = rsp6.saveTime;
                    EntIdentity.UserNobleInfo.notifyType = rsp6.notifyType.intValue();
                }

                // The preference holds one NobleNoticeObj: a saveTime in seconds and two
                // uid-to-boolean maps for the 'me' and 'head' click flags. fromJson gives null
                // when nothing is stored, which leads to the final else branch.
                NobleNoticeObj obj = JsonUtils.fromJson(PrefUtil.getInstance().getString("nobledue_notice"), NobleNoticeObj.class);
                if (obj != null) {
                    // saveTime values are seconds held as strings. Long.parseLong throws on empty
                    // or non-numeric values.
                    long currentTime = Long.parseLong(rsp6.saveTime) * 1000L;
                    long lastNoticeTime = Long.parseLong(obj.saveTime) * 1000L;
                    // A newer notice on the same day as the stored one keeps the record and
                    // notifies once for each unset click flag. With neither flag set, listeners
                    // therefore get onNobleOverDue twice.
                    if (currentTime > lastNoticeTime && DateUtils.isSameDay(currentTime, lastNoticeTime)) {
                        if (obj.hasClickMeMap.get(rsp6.uid.longValue()) == null || !obj.hasClickMeMap.get(rsp6.uid.longValue()).booleanValue()) {
                            this.notifyClients(IEntIdentityClient.class, "onNobleOverDue", new Object[]{rsp6.code.intValue(), rsp6.uid.longValue(), rsp6.state.intValue(), rsp6.expireTime, rsp6.saveTime, rsp6.notifyType.intValue()});
                        }

                        if (obj.hasClickHeadMap.get(rsp6.uid.longValue()) == null || !obj.hasClickHeadMap.get(rsp6.uid.longValue()).booleanValue()) {
                            this.notifyClients(IEntIdentityClient.class, "onNobleOverDue", new Object[]{rsp6.code.intValue(), rsp6.uid.longValue(), rsp6.state.intValue(), rsp6.expireTime, rsp6.saveTime, rsp6.notifyType.intValue()});
                        }
                    } else if (rsp6.state.intValue() != 1) {
                        NobleNoticeObj tempnobleNoticeObj = new NobleNoticeObj();
                        tempnobleNoticeObj.saveTime = rsp6.saveTime;
                        tempnobleNoticeObj.hasClickMeMap.put(rsp6.uid.longValue(), false);
                        tempnobleNoticeObj.hasClickHeadMap.put(rsp6.uid.longValue(), false);
                        PrefUtil.getInstance().putString("nobledue_notice", JsonUtils.toJson(tempnobleNoticeObj));
                        this.notifyClients(IEntIdentityClient.class, "onNobleOverDue", new Object[]{rsp6.code.intValue(), rsp6.uid.longValue(), rsp6.state.intValue(), rsp6.expireTime, rsp6.saveTime, rsp6.notifyType.intValue()});
                    } else if (rsp6.state.intValue() == 1 && (obj.hasClickHeadMap.get(rsp6.uid.longValue()) == null || !obj.hasClickHeadMap.get(rsp6.uid.longValue()).booleanValue())) {
                        this.notifyClients(IEntIdentityClient.class, "onNobleOverDue", new Object[]{rsp6.code.intValue(), rsp6.uid.longValue(), rsp6.state.intValue(), rsp6.expireTime, rsp6.saveTime, rsp6.notifyType.intValue()});
                    }
                } else {
                    // With no stored record yet, one is written with both flags false and
                    // listeners are notified.
                    NobleNoticeObj tempnobleNoticeObj = new NobleNoticeObj();
                    tempnobleNoticeObj.saveTime = rsp6.saveTime;
                    tempnobleNoticeObj.hasClickMeMap.put(rsp6.uid.longValue(), false);
                    tempnobleNoticeObj.hasClickHeadMap.put(rsp6.uid.longValue(), false);
                    PrefUtil.getInstance().putString("nobledue_notice", JsonUtils.toJson(tempnobleNoticeObj));
                    this.notifyClients(IEntIdentityClient.class, "onNobleOverDue", new Object[]{rsp6.code.intValue(), rsp6.uid.longValue(), rsp6.state.intValue(), rsp6.expireTime, rsp6.saveTime, rsp6.notifyType.intValue()});
                }
            } else if (p.getMsgType().equals(NobleProtocol.PMobNobelGrowupCardRsp.GROWUP_CARD_RSP_TYPE)) {
                NobleProtocol.PMobNobelGrowupCardRsp rsp = (NobleProtocol.PMobNobelGrowupCardRsp) p;
                if (!Logger2.isDebug()) {
                    Logger2.info((Object) this, "PMobNobelGrowupCardRsp rsp=" + rsp);
                }

                // The own card replaces EntIdentity.growthInfo outright and copies level and
                // growthSeconds into UserNobleInfo. handleGrowupCard later overwrites expireTime
                // again.
                if (rsp.uid.longValue() == LoginUtil.getUid()) {
                    if (rsp.extras.containsKey("actNobleWarnExp")) {
                        EntIdentity.UserNobleInfo.warnExp = StringUtil.toInt(rsp.extras.get("actNobleWarnExp"));
                    } else {
                        EntIdentity.UserNobleInfo.warnExp = 0;
                    }

                    EntIdentity.growthInfo = new EntIdentity.NobleGrowthInfo(rsp);
                    EntIdentity.UserNobleInfo.level = EntIdentity.growthInfo.level;
                    EntIdentity.UserNobleInfo.expireTime = String.valueOf(EntIdentity.growthInfo.growthSeconds);

                    // For the own uid, a non-zero result is queued as a level-up only when the
                    // subcid extra equals the current subSid as text; for example, subSid 123
                    // matches "123". A zero result with isFengDingUp "1" is kept in growthInfos
                    // and queued at the front.
                    if (rsp.result.intValue() != 0) {
                        if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo() != null) {
                            String subSid = String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
                            if (subSid.equals(rsp.extras.get("subcid"))) {
                                EntIdentity.levelUpQueue.add(new EntIdentity.NobleGrowthInfo(rsp));
                            }
                        }
                    } else if ("1".equals(rsp.extras.get("isFengDingUp"))) {
                        EntIdentity.NobleGrowthInfo growthInfo = new EntIdentity.NobleGrowthInfo(rsp);
                        EntIdentity.growthInfos.add(growthInfo);
                        this.enqueueGrowthInfo(growthInfo, true);
                    }

                    // Runs only for the own card, after growthInfo has been replaced above.
                    this.updateGrowthCache();
                } else if (rsp.result.intValue() != 0) {
                    if ("1".equals(rsp.extras.get("showGif"))) {
                        ;
                    }

                    if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo() != null) {
                        long subsid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                        EntIdentity.growthQueue.add(new EntIdentity.NobleGrowthInfo(rsp));
                    }
                } else if ("1".equals(rsp.extras.get("isFengDingUp"))) {
                    EntIdentity.NobleGrowthInfo growthInfo = new EntIdentity.NobleGrowthInfo(rsp);
                    EntIdentity.tempGrowthQueue.add(growthInfo);
                    this.enqueueGrowthInfo(growthInfo, false);
                }

                // handleGrowupCard runs for every card, own or not, before listeners are told. The
                // emotion manager then rechecks its configuration for the current identity.
                this.handleGrowupCard(rsp);
                this.notifyClients(IEntIdentityClient.class, "onNobelGrowupCardRsp", new Object[]{rsp});
                String identity = NobleEmotionManager.getInstance().getIdentity();
                NobleEmotionManager.getInstance().checkConfig(identity);
            } else if (p.getMsgType().equals(NobleProtocol.PMobNobelActFlastLightRsp.ACT_FLASTLIGHT_RSP_TYPE)) {
                NobleProtocol.PMobNobelActFlastLightRsp rsp = (NobleProtocol.PMobNobelActFlastLightRsp) p;
                // Any flash-light response cancels all pending retries and resets the counter
                // before the data is read.
                this.handler.removeCallbacks(this.retryRunnable);
                this.retryCount = 1;
                EntIdentity.flastLightRsp = rsp;
                Iterator itemIterator = rsp.vecInfo.iterator();

                // Only the first item with state "2" is used. Its uri becomes EntIdentity.uri. A
                // type other than "0" loads countdownSeconds from endTime (0 when absent), while
                // type "0" with flashState 1 clears the uri again.
                while (itemIterator.hasNext()) {
                    Map<String, String> item = (Map) itemIterator.next();
                    if ("2".equals(item.get("state"))) {
                        EntIdentity.uri = item.get("uri");
                        int type = "0".equals(item.get("type")) ? 0 : 1;
                        if (type == 1) {
                            this.countdownSeconds = item.get("endTime") == null ? 0L : Long.parseLong(item.get("endTime"));
                        } else if (rsp.flashState.intValue() == 1) {
                            EntIdentity.uri = null;
                        }
                        break;
                    }
                }

                this.notifyClients(IEntIdentityClient.class, "onNobelActFlastLightRsp", new Object[]{rsp});
            } else if (p.getMsgType().equals(NobleProtocol.PMobSetNobelActFlastLightRsp.SET_ACT_FLASTLIGHT_RSP_TYPE)) {
                NobleProtocol.PMobSetNobelActFlastLightRsp rsp = (NobleProtocol.PMobSetNobelActFlastLightRsp) p;
                this.notifyClients(IEntIdentityClient.class, "onSetNobelActFlastLightRsp", new Object[]{rsp});
            } else if (p.getMsgType().equals(NobleProtocol.PMobNobelCardHonour.CARD_HONOUR_TYPE)) {
                NobleProtocol.PMobNobelCardHonour rsp = (NobleProtocol.PMobNobelCardHonour) p;
                if (!Logger2.isDebug()) {
                    Logger2.info((Object) this, "PMobNobelCardHonour rsp=" + rsp);
                }

                if (rsp.uid.longValue() == LoginUtil.getUid()) {
                    if (EntIdentity.growthInfo != null) {
                        EntIdentity.growthInfo.honourPoints = rsp.points.longValue();
                        EntIdentity.growthInfo.honourRank = rsp.rank.longValue();
                        if (rsp.extInfo != null && rsp.extInfo.get("jifen") != null) {
                            EntIdentity.growthInfo.jifen = rsp.extInfo.get("jifen");
                        }
                    }

                    EntIdentity.honours.add(new EntIdentity.NobelCardHonour(rsp));
                }

                this.notifyClients(IEntIdentityClient.class, "onNobleHonourChanged", new Object[]{rsp});
            } else if (p.getMsgType().equals(NobleProtocol.PNobleMobQueryInfoByUidsRsp.QUERY_BY_UIDS_RSP_TYPE)) {
                NobleProtocol.PNobleMobQueryInfoByUidsRsp rsp = (NobleProtocol.PNobleMobQueryInfoByUidsRsp) p;
                // State 3 is the form queryNobleInfo asks for, and it is translated for
                // onNobleInfoRsp. Single-item state 2 replies are cached raw for
                // queryNobleInfoByUids. onQueryNobleInfoByUids listeners receive every reply
                // whatever its state.
                if (rsp.state.intValue() == 3) {
                    this.handleQueryInfoByUids(rsp);
                }

                if (rsp.state.intValue() == 2 && rsp.items.size() == 1) {
                    if (queryByUidsCache.size() >= 40) {
                        queryByUidsCache.removeAt(0);
                    }

                    NobleCore.NobleCacheInfo cacheInfo = new NobleCacheInfo();
                    cacheInfo.cacheTime = System.currentTimeMillis();
                    cacheInfo.queryInfo = (Map) rsp.items.get(0);
                    // Keyed by the uid inside the returned item, not by the uid that sent the
                    // query.
                    queryByUidsCache.put(StringUtil.toLong((String) ((Map) rsp.items.get(0)).get("uid")), cacheInfo);
                }

                this.notifyClients(IEntIdentityClient.class, "onQueryNobleInfoByUids", new Object[]{rsp.uid.longValue(), rsp.state.intValue(), rsp.items});
            } else if (p.getMsgType().equals(NobleProtocol.PMobNobelMallVipStandRsp.MALL_VIP_STAND_RSP_TYPE)) {
                NobleProtocol.PMobNobelMallVipStandRsp rsp = (NobleProtocol.PMobNobelMallVipStandRsp) p;
                List<SuperSeatInfo> finalSeats = new ArrayList();
                Iterator seatIterator = rsp.seats.iterator();

                // Keys missing from a seat map leave the SuperSeatInfo default. Every seat goes to
                // listeners, but EntIdentity.superSeats only gains seats it does not already
                // contain according to contains.
                while (seatIterator.hasNext()) {
                    Map<String, String> tempInfo = (Map) seatIterator.next();
                    SuperSeatInfo info = new SuperSeatInfo();
                    if (tempInfo.containsKey("uid")) {
                        info.uid = StringUtil.toLong(tempInfo.get("uid"));
                    }

                    if (tempInfo.containsKey("grade")) {
                        info.grade = StringUtil.toInt(tempInfo.get("grade"));
                    }

                    if (tempInfo.containsKey("nick")) {
                        info.nick = tempInfo.get("nick");
                    }

                    if (tempInfo.containsKey("jifen")) {
                        info.jifen = tempInfo.get("jifen");
                    }

                    if (tempInfo.containsKey("showInChn")) {
                        info.showInChn = StringUtil.toInt(tempInfo.get("showInChn"));
                    }

                    if (tempInfo.containsKey("showTime")) {
                        info.showTime = StringUtil.toInt(tempInfo.get("showTime"));
                    }

                    if (tempInfo.containsKey("honour")) {
                        info.honour = StringUtil.toLong(tempInfo.get("honour"));
                    }

                    finalSeats.add(info);
                    if (!EntIdentity.superSeats.contains(info)) {
                        EntIdentity.superSeats.add(info);
                    }
                }

                // An extras value "first" of "0" is reported as an addition. Any other value, or
                // no extras at all, is reported as a full query result.
                if (rsp.extras != null && "0".equals(rsp.extras.get("first"))) {
                    this.notifyClients(IEntIdentityClient.class, "onNobelMallVipAdd", new Object[]{finalSeats});
                } else {
                    this.notifyClients(IEntIdentityClient.class, "onQueryNobelMallVip", new Object[]{finalSeats});
                }
            } else if (p.getMsgType().equals(NobleProtocol.PMobNobelMallVipStandRemove.MALL_VIP_REMOVE_TYPE)) {
                NobleProtocol.PMobNobelMallVipStandRemove rsp = (NobleProtocol.PMobNobelMallVipStandRemove) p;
                Iterator iterator = EntIdentity.superSeats.iterator();

                // Removes from the shared seat list every seat whose uid is listed. With null uids
                // nothing is removed, but listeners are still notified.
                while (iterator.hasNext()) {
                    SuperSeatInfo seat = (SuperSeatInfo) iterator.next();
                    if (rsp.uids != null) {
                        for (int i = 0; i < rsp.uids.size(); ++i) {
                            if (rsp.uids.get(i).longValue() == seat.uid) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }

                this.notifyClients(IEntIdentityClient.class, "onNobelMallVipRemove", new Object[]{rsp.uids});
            } else if (p.getMsgType().equals(NobleProtocol.PMobNobelMallBroadcast.MALL_BROADCAST_TYPE)) {
                NobleProtocol.PMobNobelMallBroadcast rsp = (NobleProtocol.PMobNobelMallBroadcast) p;
                ArrayList broadcastMessages = new ArrayList();
                Iterator channelIterator = rsp.channels.iterator();

                // Each entrant is returned to listeners in one batch and also queued on its own
                // for display through enqueueVipEnter.
                while (channelIterator.hasNext()) {
                    Map<String, String> map = (Map) channelIterator.next();
                    EntIdentity.NobleVipEnterChannelInfo enterInfo = new EntIdentity.NobleVipEnterChannelInfo();
                    if (map.containsKey("uid")) {
                        enterInfo.uid = StringUtil.toLong(map.get("uid"));
                    }

                    if (map.containsKey("grade")) {
                        enterInfo.grade = StringUtil.toInt(map.get("grade"));
                    }

                    if (map.containsKey("nick")) {
                        enterInfo.nick = map.get("nick");
                    }

                    if (map.containsKey("jifen")) {
                        enterInfo.jifen = map.get("jifen");
                    }

                    if (map.containsKey("showInChn")) {
                        enterInfo.showInChn = StringUtil.toInt(map.get("showInChn"));
                    }

                    broadcastMessages.add(enterInfo);
                    this.enqueueVipEnter(enterInfo);
                }

                this.notifyClients(IEntIdentityClient.class, "onNobelMallVipBroadcast", new Object[]{broadcastMessages});
            } else if (p.getMsgType().equals(NobleProtocol.PMobileSaleNobelCommissionWarn.COMMISSION_WARN_TYPE)) {
                NobleProtocol.PMobileSaleNobelCommissionWarn rsp = (NobleProtocol.PMobileSaleNobelCommissionWarn) p;
                // The warning object is built from the response by
                // EntIdentity.SaleNobelCommissionWarn and passed on as is.
                EntIdentity.SaleNobelCommissionWarn warn = new EntIdentity.SaleNobelCommissionWarn(rsp);
                if (!Logger2.isDebug()) {
                    Logger2.info((Object) this, "PMobileSaleNobelCommissionWarn " + rsp);
                }

                this.notifyClients(IEntIdentityClient.class, "onSaleNobelCommissionWarn", new Object[]{warn});
            } else if (p.getMsgType().equals(NobleProtocol.PMobileNobelSaleCommisionDetailResp.COMMISSION_DETAIL_RESP_TYPE)) {
                NobleProtocol.PMobileNobelSaleCommisionDetailResp rsp = (NobleProtocol.PMobileNobelSaleCommisionDetailResp) p;
                ArrayList news = new ArrayList();
                Iterator detailIterator = ((ArrayList) rsp.details).iterator();

                // Null maps are skipped. Each detail takes saleUid from the response, and fields
                // without a value keep their defaults.
                while (detailIterator.hasNext()) {
                    Map<String, String> map = (Map) detailIterator.next();
                    if (map != null) {
                        EntIdentity.SaleNobelCommissionWarn info = new EntIdentity.SaleNobelCommissionWarn();
                        info.saleUid = rsp.saleUid.longValue();
                        if (map.get("uid") != null) {
                            info.uid = StringUtil.toLong(map.get("uid"));
                        }

                        if (map.get("nobelLevel") != null) {
                            info.nobelLevel = StringUtil.toInt(map.get("nobelLevel"));
                        }

                        if (map.get("nick") != null) {
                            info.nick = map.get("nick");
                        }

                        if (map.get("commision") != null) {
                            info.commision = StringUtil.toLong(map.get("commision"));
                        }

                        if (map.get("time") != null) {
                            info.time = map.get("time");
                        }

                        news.add(info);
                    }
                }

                if (!Logger2.isDebug()) {
                    Logger2.info((Object) this, "PMobileNobelSaleCommisionDetailResp " + rsp);
                }

                this.notifyClients(IEntIdentityClient.class, "onSaleNobelCommissionResp", new Object[]{rsp.saleUid.longValue(), news});
            }
        } else if (p.getMsgMaxType().equals(NobleEmotionProtocols.RequestUri.uri) && p.getMsgType().equals(NobleEmotionProtocols.NobleEmotionInfo.receiveUri)) {
            NobleEmotionProtocols.NobleEmotionInfo rsp = (NobleEmotionProtocols.NobleEmotionInfo) p;
            Logger2.debug(this, "enQueue PNobleFromBlueDiamondRsp " + rsp.toString());
            QueueMessage queueMessage = new QueueMessage();
            EntIdentity.BuyNobleBcInfo buyInfo = new EntIdentity.BuyNobleBcInfo();
            buyInfo.uid = rsp.uid.longValue();
            buyInfo.level = rsp.level.intValue();
            buyInfo.nick = rsp.nick;
            buyInfo.type = 2;
            queueMessage.data = buyInfo;
            if (buyInfo.uid == LoginUtil.getUid()) {
                EntIdentity.UserNobleInfo.uid = LoginUtil.getUid();
                EntIdentity.UserNobleInfo.level = buyInfo.level;
                EntIdentity.UserNobleInfo.nick = buyInfo.nick;
                EntIdentity.growthInfo.level = EntIdentity.UserNobleInfo.level;
                EntIdentity.growthInfo.nick = EntIdentity.UserNobleInfo.nick;
            }

            // Higher levels get shorter queue delays: 2000 ms from level 6, 3000 ms for levels 3
            // to 5, and 5000 ms below 3. For example, level 4 gives 3000.
            if (buyInfo.level >= 6) {
                queueMessage.delay = 2000L;
            } else if (buyInfo.level >= 3) {
                queueMessage.delay = 3000L;
            } else {
                queueMessage.delay = 5000L;
            }

            if (buyInfo.uid == LoginUtil.getUid()) {
                QueueRegistry.getQueue("noble_growup").enqueueFirst(queueMessage);
            } else {
                QueueRegistry.getQueue("noble_growup").enqueue(queueMessage);
            }
        }
        EntIdentity.updateCurrent();

    }

    /**
     * Wraps a purchase broadcast in a QueueMessage for the shared queue. Types "9" and "19" are
     * marked type 1, and any other type keeps the BuyNobleBcInfo default. The delay falls with
     * level (6 and up 2000 ms, 3 to 5 3000 ms, otherwise 5000 ms), and isMyself puts the message
     * ahead of those already queued.
     */
    private void enqueueBuyNobleBc(String uidStr, Map<Uint32, String> nobleInfo, boolean isMyself) {
        if (!Logger2.isDebug()) {
            Logger2.info((Object) this, "enQueue nobleBuyBCInfo " + nobleInfo + ",isMyself=" + isMyself);
        }

        QueueMessage queueMessage = new QueueMessage();
        EntIdentity.BuyNobleBcInfo buyInfo = new EntIdentity.BuyNobleBcInfo();
        buyInfo.uid = StringUtil.toLong(uidStr);
        buyInfo.level = StringUtil.toInt(nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_LEVEL));
        buyInfo.nick = nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_NICK);
        queueMessage.data = buyInfo;
        String type = nobleInfo.get(NobleProtocol.BuyNobleBc.KEY_TYPE);
        if ("9".equals(type) || "19".equals(type)) {
            buyInfo.type = 1;
        }

        if (buyInfo.level >= 6) {
            queueMessage.delay = 2000L;
        } else if (buyInfo.level >= 3) {
            queueMessage.delay = 3000L;
        } else {
            queueMessage.delay = 5000L;
        }

        if (isMyself) {
            QueueRegistry.getQueue("noble_growup").enqueueFirst(queueMessage);
        } else {
            QueueRegistry.getQueue("noble_growup").enqueue(queueMessage);
        }

    }

    /**
     * A growth card with zero duration stays 6 s in the queue. Otherwise duration is treated as
     * seconds, so 4 becomes 4000 ms.
     */
    private void enqueueGrowthInfo(EntIdentity.NobleGrowthInfo growthInfo, boolean isMyself) {
        QueueMessage queueMessage = new QueueMessage();
        if (growthInfo.duration == 0L) {
            queueMessage.delay = 6000L;
        } else {
            queueMessage.delay = growthInfo.duration * 1000L;
        }

        queueMessage.data = growthInfo;
        if (isMyself) {
            QueueRegistry.getQueue("noble_growup").enqueueFirst(queueMessage);
        } else {
            QueueRegistry.getQueue("noble_growup").enqueue(queueMessage);
        }

    }

    /**
     * showInChn 2 and 3 both get 4000 ms, and other values keep the duration the info already had.
     * The own entrance is put first in both EntIdentity.vipEnterQueue and the shared queue; others
     * go last in both.
     */
    private void enqueueVipEnter(EntIdentity.NobleVipEnterChannelInfo enterInfo) {
        if (enterInfo.showInChn == 2) {
            enterInfo.duration = 4000L;
        } else if (enterInfo.showInChn == 3) {
            enterInfo.duration = 4000L;
        }

        if (enterInfo.uid == LoginUtil.getUid()) {
            EntIdentity.vipEnterQueue.addFirst(enterInfo);
            QueueMessage queueMessage = new QueueMessage();
            queueMessage.delay = enterInfo.duration;
            queueMessage.data = enterInfo;
            QueueRegistry.getQueue("noble_growup").enqueueFirst(queueMessage);
        } else {
            EntIdentity.vipEnterQueue.addLast(enterInfo);
            QueueMessage queueMessage = new QueueMessage();
            queueMessage.delay = enterInfo.duration;
            queueMessage.data = enterInfo;
            QueueRegistry.getQueue("noble_growup").enqueue(queueMessage);
        }

    }

    /**
     * Sets the display duration from how many VIP-entrance messages DelayedMessageQueue currently
     * holds. Above 30 the durations shorten (showInChn 2 gives 3000 ms, 3 gives 1000 ms);
     * otherwise they are 6000 and 3000 ms. For example, 31 queued entrances with showInChn 3 give
     * 1000 ms, while exactly 30 give 3000 ms. Other showInChn values are left unchanged.
     */
    private void adjustVipEnterDuration(EntIdentity.NobleVipEnterChannelInfo enterInfo) {
        int count = 0;
        Iterator iterator = DelayedMessageQueue.getInstance().getMessages().iterator();

        while (iterator.hasNext()) {
            QueueMessage message = (QueueMessage) iterator.next();
            if (message.data instanceof EntIdentity.NobleVipEnterChannelInfo) {
                ++count;
            }
        }

        if (count > 30) {
            if (enterInfo.showInChn == 2) {
                enterInfo.duration = 3000L;
            } else if (enterInfo.showInChn == 3) {
                enterInfo.duration = 1000L;
            }
        } else if (enterInfo.showInChn == 2) {
            enterInfo.duration = 6000L;
        } else if (enterInfo.showInChn == 3) {
            enterInfo.duration = 3000L;
        }

    }

    /**
     * Converts query-by-uids items to the NobleInfoRsp key layout, so onNobleInfoRsp listeners see
     * one shape from both sources. Along the way it refreshes nobleInfoCache and the own
     * UserNobleInfo. Every item is forwarded with code 0, including ones without a valid uid.
     */
    private void handleQueryInfoByUids(NobleProtocol.PNobleMobQueryInfoByUidsRsp rsp) {
        List normalList = new ArrayList();
        Iterator itemIterator = rsp.items.iterator();

        while (itemIterator.hasNext()) {
            Map<String, String> map = (Map) itemIterator.next();
            Map item = new HashMap();
            if (map.get("uid") != null) {
                item.put(NobleProtocol.NobleInfoRsp.KEY_UID, map.get("uid"));
            }

            if (map.get("nick") != null) {
                item.put(NobleProtocol.NobleInfoRsp.KEY_NICK, map.get("nick"));
            }

            if (map.get("nobelLevel") != null) {
                item.put(NobleProtocol.NobleInfoRsp.KEY_LEVEL, map.get("nobelLevel"));
            }

            if (map.get("hasSeat") != null) {
                item.put(NobleProtocol.NobleInfoRsp.KEY_HAS_SEAT, map.get("hasSeat"));
            }

            if (map.get("actNobleType") != null) {
                item.put(NobleProtocol.NobleInfoRsp.KEY_ACT_NOBLE_TYPE, map.get("actNobleType"));
            }

            // Items whose uid is missing or not above zero are still returned but are not added to
            // nobleInfoCache.
            long uid = StringUtil.toLong(map.get("uid"));
            if (uid > 0L) {
                int level = StringUtil.toInt(map.get("nobelLevel"));
                if (uid == LoginUtil.getUid()) {
                    EntIdentity.UserNobleInfo.uid = uid;
                    EntIdentity.UserNobleInfo.level = level;
                    // A missing nick or actNobleType falls back to "" and 0 for the own user.
                    EntIdentity.UserNobleInfo.nick = map.get("nick") != null ? map.get("nick") : "";
                    EntIdentity.UserNobleInfo.actNobleType = map.get("actNobleType") != null ? StringUtil.toInt(map.get("actNobleType")) : 0;
                }

                if (this.nobleInfoCache.size() >= 40) {
                    this.nobleInfoCache.removeAt(0);
                }

                NobleInfo nobleInfo = new NobleInfo();
                nobleInfo.uid = uid;
                nobleInfo.level = level;
                nobleInfo.actNobleType = map.get("actNobleType") != null ? StringUtil.toInt(map.get("actNobleType")) : 0;
                this.nobleInfoCache.put(uid, nobleInfo);
            }

            normalList.add(item);
            // Only a single-item reply fills queryInfoCache, matching the one-uid lookup in
            // queryNobleInfo. The key is the parsed uid even when it is not positive.
            if (rsp.items.size() == 1) {
                if (this.queryInfoCache.size() >= 40) {
                    this.queryInfoCache.removeAt(0);
                }

                NobleCore.NobleCacheInfo cacheInfo = new NobleCacheInfo();
                cacheInfo.cacheTime = System.currentTimeMillis();
                cacheInfo.nobleInfo = item;
                this.queryInfoCache.put(uid, cacheInfo);
            }
        }

        this.notifyClients(IEntIdentityClient.class, "onNobleInfoRsp", new Object[]{0, normalList});
    }

    /**
     * Works out state and expiry for the own uid and keeps the stored notice record up to date.
     * Card type 0 means state 2; otherwise state is 1 when EntIdentity.isNobleActive is true and 0
     * when it is not. Expiry in seconds is now plus countdownSeconds for state 1, now plus
     * growthSeconds for state 0, and 0 for state 2; for example, now 1000 and countdown 300 give
     * "1300".
     */
    private void handleGrowupCard(NobleProtocol.PMobNobelGrowupCardRsp growupCardRsp) {
        if (growupCardRsp.uid.longValue() == LoginUtil.getUid()) {
            if (growupCardRsp.type.intValue() == 0) {
                EntIdentity.UserNobleInfo.state = 2;
            } else {
                EntIdentity.UserNobleInfo.state = EntIdentity.isNobleActive() ? 1 : 0;
            }

            long currentTime = System.currentTimeMillis() / 1000L;
            long expireTime = 0L;
            if (EntIdentity.UserNobleInfo.state == 1) {
                expireTime = EntIdentity.growthInfo.countdownSeconds + currentTime;
            } else if (EntIdentity.UserNobleInfo.state == 0) {
                expireTime = EntIdentity.growthInfo.growthSeconds + currentTime;
            }

            EntIdentity.UserNobleInfo.expireTime = String.valueOf(expireTime);
            EntIdentity.UserNobleInfo.saveTime = String.valueOf(currentTime);
            EntIdentity.UserNobleInfo.notifyType = (int) EntIdentity.growthInfo.growthLevel;
        }

        NobleNoticeObj noticeObj = JsonUtils.fromJson(PrefUtil.getInstance().getString("nobledue_notice"), NobleNoticeObj.class);
        int voucherNum = 0;
        if (growupCardRsp.extras.get("voucherNum") != null) {
            voucherNum = StringUtil.toInt(growupCardRsp.extras.get("voucherNum"));
        }

        // A second state is computed from this card alone through EntIdentity.resolveState. It is
        // written to UserNobleInfo.state for every card, including cards for other uids, before
        // updateCurrent runs.
        int state = growupCardRsp.type.intValue() == 0 ? 2 : (EntIdentity.resolveState(growupCardRsp.type.intValue(), growupCardRsp.countdown.longValue(), growupCardRsp.growth.longValue()) ? 1 : 0);
        long current = System.currentTimeMillis() / 1000L;
        long expire = 0L;
        if (state == 1) {
            expire = growupCardRsp.countdown.longValue() + current;
        } else if (state == 0) {
            expire = growupCardRsp.growth.longValue() + current;
        }

        EntIdentity.UserNobleInfo.state = state;
        EntIdentity.updateCurrent();
        // Applies the same record rules as the overdue notice, but without notifying. The record
        // is rewritten with cleared flags only when none exists, or when the card is not both
        // later and on the same day and its state is not 1.
        if (noticeObj != null) {
            long currentTime = current * 1000L;
            long lastNoticeTime = Long.parseLong(noticeObj.saveTime) * 1000L;
            if (currentTime > lastNoticeTime && DateUtils.isSameDay(currentTime, lastNoticeTime)) {
                if (noticeObj.hasClickMeMap.get(growupCardRsp.uid.longValue()) != null && !noticeObj.hasClickMeMap.get(growupCardRsp.uid.longValue())) {
                    ;
                }

                if (noticeObj.hasClickHeadMap.get(growupCardRsp.uid.longValue()) != null && !noticeObj.hasClickHeadMap.get(growupCardRsp.uid.longValue())) {
                    ;
                }
            } else if (state != 1) {
                NobleNoticeObj tempnobleNoticeObj = new NobleNoticeObj();
                tempnobleNoticeObj.saveTime = String.valueOf(current);
                tempnobleNoticeObj.hasClickMeMap.put(growupCardRsp.uid.longValue(), false);
                tempnobleNoticeObj.hasClickHeadMap.put(growupCardRsp.uid.longValue(), false);
                PrefUtil.getInstance().putString("nobledue_notice", JsonUtils.toJson(tempnobleNoticeObj));
            } else if (state == 1 && noticeObj.hasClickHeadMap.get(growupCardRsp.uid.longValue()) != null && !noticeObj.hasClickHeadMap.get(growupCardRsp.uid.longValue())) {
                ;
            }
        } else {
            NobleNoticeObj tempnobleNoticeObj = new NobleNoticeObj();
            tempnobleNoticeObj.saveTime = String.valueOf(current);
            tempnobleNoticeObj.hasClickMeMap.put(growupCardRsp.uid.longValue(), false);
            tempnobleNoticeObj.hasClickHeadMap.put(growupCardRsp.uid.longValue(), false);
            PrefUtil.getInstance().putString("nobledue_notice", JsonUtils.toJson(tempnobleNoticeObj));
        }

    }

    /**
     * Only broadcasts the dismissal; the stored click flags stay as they are.
     */
    @Override
    public void dismissRedDot() {
        this.notifyClients(IEntIdentityClient.class, "dismissNobleNoticeRedDot", new Object[0]);
    }

    /**
     * Reads the stored click flag for the logged-in uid. "click_type_me" and "title_red_dot" both
     * read the me map, and "click_type_head" reads the head map. No record, no entry or an unknown
     * type gives false. clickType must be non-null.
     */
    @Override
    public boolean isRedDotShown(String clickType) {
        NobleNoticeObj obj = JsonUtils.fromJson(PrefUtil.getInstance().getString("nobledue_notice"), NobleNoticeObj.class);
        if (obj == null) {
            return false;
        } else if (clickType.equals("click_type_me")) {
            return obj.hasClickMeMap.get(LoginUtil.getUid()) == null ? false : obj.hasClickMeMap.get(LoginUtil.getUid());
        } else if (clickType.equals("click_type_head")) {
            return obj.hasClickHeadMap.get(LoginUtil.getUid()) == null ? false : obj.hasClickHeadMap.get(LoginUtil.getUid());
        } else {
            return clickType.equals("title_red_dot") ? (obj.hasClickMeMap.get(LoginUtil.getUid()) == null ? false : obj.hasClickMeMap.get(LoginUtil.getUid())) : false;
        }
    }

    /**
     * Without a record, a new one is created with saveTime from UserNobleInfo, the chosen map set
     * to clicked and the other set to false; an unknown type sets both to false. With a record,
     * only the chosen map changes, and an unknown type rewrites it unchanged. The record is always
     * saved back.
     */
    @Override
    public void setRedDotClicked(String clickType, boolean clicked) {
        NobleNoticeObj obj = JsonUtils.fromJson(PrefUtil.getInstance().getString("nobledue_notice"), NobleNoticeObj.class);
        if (obj == null) {
            obj = new NobleNoticeObj();
            obj.saveTime = EntIdentity.UserNobleInfo.saveTime;
            if (clickType.equals("click_type_me")) {
                obj.hasClickMeMap.put(LoginUtil.getUid(), clicked);
                obj.hasClickHeadMap.put(LoginUtil.getUid(), false);
            } else if (clickType.equals("click_type_head")) {
                obj.hasClickMeMap.put(LoginUtil.getUid(), false);
                obj.hasClickHeadMap.put(LoginUtil.getUid(), clicked);
            } else if (clickType.equals("title_red_dot")) {
                obj.hasClickMeMap.put(LoginUtil.getUid(), clicked);
                obj.hasClickHeadMap.put(LoginUtil.getUid(), false);
            } else {
                obj.hasClickMeMap.put(LoginUtil.getUid(), false);
                obj.hasClickHeadMap.put(LoginUtil.getUid(), false);
            }

        } else {
            if (clickType.equals("click_type_me")) {
                obj.hasClickMeMap.put(LoginUtil.getUid(), clicked);
            } else if (clickType.equals("click_type_head")) {
                obj.hasClickHeadMap.put(LoginUtil.getUid(), clicked);
            } else if (clickType.equals("title_red_dot")) {
                obj.hasClickMeMap.put(LoginUtil.getUid(), clicked);
            }
        }

        PrefUtil.getInstance().putString("nobledue_notice", JsonUtils.toJson(obj));
    }

    /**
     * Returns null for uids not in the 40-entry cache and never sends a request.
     */
    @Override
    public NobleInfo getNobleInfo(long uid) {
        return nobleInfoCache.get(uid, null);
    }

    /**
     * Restarts the shared queue even when logged out. The request itself is sent only while logged
     * in, with notifyType 4 and notify as channelType.
     */
    @Override
    public void addChannelNotify(int notify) {
        QueueRegistry.getQueue("noble_growup").setRunning(true);
        if (LoginUtil.isLogin()) {
            long uid = LoginUtil.getUid();
            NobleProtocol.PMobUserAddChannelNotifyReq req = new NobleProtocol.PMobUserAddChannelNotifyReq();
            req.uid = Uint32.toUInt(uid);
            req.channelType = new Uint32(notify);
            req.notifyType = Uint32.toUInt(4);
            this.sendEntRequest(req);
        }

    }

    /**
     * Throttles only the logged-in uid. A call within 1 s of the last unthrottled call is dropped
     * once growthInfo holds a uid; if growthInfo is not ready, the call is sent without moving the
     * timestamp. For example, calls at 0, 400 and 1200 ms with growthInfo known send at 0 and
     * 1200.
     */
    @Override
    public void requestGrowupCard(long uid) {
        if (uid == LoginUtil.getUid()) {
            long now = System.currentTimeMillis();
            // Skip a second request within one second once the own growth info is known
            if (now - this.lastGrowupRequestTime < 1000L) {
                if (EntIdentity.growthInfo != null && EntIdentity.growthInfo.uid > 0L) {
                    if (!Logger2.isDebug()) {
                        Logger2.info((Object) this, "Repeated calls");
                    }

                    return;
                }
            } else {
                this.lastGrowupRequestTime = now;
            }
        }

        NobleProtocol.PMobNobelGrowupCardReq req = new NobleProtocol.PMobNobelGrowupCardReq();
        req.uid = new Uint32(uid);
        req.extras.put("rule", "1");
        // The preference is read for the uid being requested, so a card for another user uses that
        // user's setting.
        if (PreferenceUtil.getPreference(uid).getBoolean("isCloseNobleTips", false)) {
            req.extras.put("isCloseNobleTips", "1");
        }

        this.sendEntRequest(req);
    }

    /**
     * Sends the same request as requestGrowupCard, for any uid, without the one-second throttle.
     */
    @Override
    public void sendGrowupCardReq(long uid) {
        NobleProtocol.PMobNobelGrowupCardReq req = new NobleProtocol.PMobNobelGrowupCardReq();
        req.uid = new Uint32(uid);
        req.extras.put("rule", "1");
        if (PreferenceUtil.getPreference(uid).getBoolean("isCloseNobleTips", false)) {
            req.extras.put("isCloseNobleTips", "1");
        }

        this.sendEntRequest(req);
    }

    /**
     * Each call posts another retryRunnable 3 s later, and a response removes all of them.
     */
    @Override
    public void requestActFlastLight(long uid) {
        NobleProtocol.PMobNobelActFlastLightReq req = new NobleProtocol.PMobNobelActFlastLightReq();
        req.uid = new Uint32(uid);
        this.sendEntRequest(req);
        this.handler.postDelayed(this.retryRunnable, 3000L);
    }

    @Override
    public void setActFlastLight(long uid, long flag) {
        NobleProtocol.PMobSetNobelActFlastLightReq req = new NobleProtocol.PMobSetNobelActFlastLightReq();
        req.uid = new Uint32(uid);
        req.flag = new Uint32(flag);
        this.sendEntRequest(req);
    }

    @Override
    public void updateSysHonour(long uid, String honour, int type) {
        NobleProtocol.PNobelMobSysHonourUpdateReq req = new NobleProtocol.PNobelMobSysHonourUpdateReq();
        req.honourText = honour;
        req.uid = new Uint32(uid);
        req.honourType = new Uint32(type);
        this.sendEntRequest(req);
    }

    /**
     * The first condition amounts to a non-null, non-empty list. Cached answers exist only for
     * groupType 2 with one uid: a fresh entry (under 60 s) is reported as (0, 2, list), and a
     * stale one is evicted and re-requested. In groupType 2, a single uid that is zero or negative
     * sends nothing and notifies no one.
     */
    @Override
    public void queryNobleInfoByUids(long owneruid, List<Uint32> uids, int groupType) {
        if (uids != null && (uids == null || uids.size() != 0)) {
            if (groupType == 2) {
                if (uids.size() == 1) {
                    if (uids.get(0).longValue() > 0L) {
                        NobleCore.NobleCacheInfo cacheInfo = this.queryByUidsCache.get(uids.get(0).longValue());
                        if (cacheInfo != null) {
                            if (System.currentTimeMillis() - cacheInfo.cacheTime < 60000L) {
                                List list = new ArrayList();
                                list.add(cacheInfo.queryInfo);
                                this.notifyClients(IEntIdentityClient.class, "onQueryNobleInfoByUids", new Object[]{0, 2, list});
                            } else {
                                this.queryByUidsCache.remove(uids.get(0).longValue());
                                this.sendQueryByUids(owneruid, uids, groupType);
                            }
                        } else {
                            this.sendQueryByUids(owneruid, uids, groupType);
                        }
                    }
                } else {
                    this.sendQueryByUids(owneruid, uids, groupType);
                }
            } else {
                this.sendQueryByUids(owneruid, uids, groupType);
            }

        }
    }

    /**
     * Sends the uid list as given, with owneruid and groupType as Uint32 values. Replies come back
     * through the query-by-uids branch of onReceive.
     */
    private void sendQueryByUids(long owneruid, List<Uint32> uids, int groupType) {
        NobleProtocol.PNobleMobQueryInfoByUidsReq req = new NobleProtocol.PNobleMobQueryInfoByUidsReq();
        req.uid = new Uint32(owneruid);
        req.type = new Uint32(groupType);
        req.uids = uids;
        this.sendEntRequest(req);
    }

    /**
     * Empties EntIdentity.superSeats first so the response rebuilds it. flag is "1" only while the
     * channel state is In_Channel.
     */
    @Override
    public void requestMallVipStand() {
        EntIdentity.superSeats.clear();
        NobleProtocol.PMobNobelMallVipStandReq req = new NobleProtocol.PMobNobelMallVipStandReq();
        req.params.put("flag", ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel ? "1" : "0");
        this.sendEntRequest(req);
    }

    @Override
    public void requestSaleCommisionDetail(long uid) {
        NobleProtocol.PMobileNobelSaleCommisionDetailReq req = new NobleProtocol.PMobileNobelSaleCommisionDetailReq();
        req.uid = new Uint32(uid);
        this.sendEntRequest(req);
    }

    /**
     * Fetches the own growth card, then the own noble info through the NobleCore2 core, which goes
     * through the cache check in queryNobleInfo.
     */
    @CoreEvent(
        ipcClass = IAuthClient.class
    )
    public void onLoginSucceed(long uid) {
        this.requestGrowupCard(uid);
        Vector<Uint32> uids = new Vector();
        uids.add(Uint32.toUInt(uid));
        CoreFactory.getCore(NobleCore2.class).queryNobleInfo(uids, 0L, 0L);
        CoreFactory.getCore(NobleCore2.class).onUserLogin(uid);
    }

    /**
     * Keeps growthSeconds only when it lies in (0, 86400] with a running countdown, for example
     * 3600 with countdown 10. Otherwise an active noble loses the flash-light uri.
     */
    private void updateGrowthCache() {
        if (EntIdentity.growthInfo.growthSeconds <= 86400L && EntIdentity.growthInfo.growthSeconds > 0L && EntIdentity.growthInfo.countdownSeconds > 0L) {
            this.growthSeconds = EntIdentity.growthInfo.growthSeconds;
        } else if (EntIdentity.isNobleActive()) {
            EntIdentity.uri = null;
        }

    }

    /**
     * Calls EntIdentity.initQueues with growthQueue and levelUpQueue, then drains growthQueue.
     * Each entry yields one message for onAppendLevelUpMsg listeners and a second, shorter one
     * appended to the channel. Nicknames over 15 characters are cut to 15 in the first message
     * only.
     */
    private void flushLevelUpMessages() {
        EntIdentity.initQueues(EntIdentity.growthQueue, EntIdentity.levelUpQueue);

        while (true) {
            EntIdentity.NobleGrowthInfo growthInfo = EntIdentity.growthQueue.poll();
            if (growthInfo == null) {
                return;
            }

            String nickname = growthInfo.nick;
            NobleLevelUpgradeChannelMessage msg = new NobleLevelUpgradeChannelMessage();
            msg.uid = growthInfo.uid;
            msg.text = "REPLACE_IMGE_FLAG";
            if (!StringUtils.isEmpty(nickname)) {
                if (nickname.length() > 15) {
                    nickname = nickname.substring(0, 15);
                }

                msg.text = msg.text + (TextUtils.isEmpty(nickname) ? "" : nickname);
            }

            SimpleDateFormat format = DateFormats.getDateFormat("MM\u6708dd\u65e5 HH:mm");
            // growthInfo.time is in seconds, so it is multiplied by 1000 before being formatted as
            // a Date.
            msg.text = msg.text + " \u4e8e" + format.format(new Date(StringUtil.toLong(growthInfo.time) * 1000L));
            // upgradeType 1 and 2 each add their own phrase, and any other value adds none.
            if (growthInfo.upgradeType == 1L) {
                msg.text = msg.text + "\u8363\u5347";
            } else if (growthInfo.upgradeType == 2L) {
                msg.text = msg.text + "\u8fde\u5347\u7b49\u7ea7\u81f3";
            }

            msg.text = msg.text + EntIdentity.levelName(growthInfo.level) + "LV" + growthInfo.levelNumber;
            msg.nobleLevel = growthInfo.level;
            msg.imageUri = growthInfo.imageUri;
            // sexFlag "1" maps to 1 and every other value, null included, maps to 2.
            msg.sex = "1".equals(growthInfo.sexFlag) ? 1 : 2;
            this.notifyClients(IEntIdentityClient.class, "onAppendLevelUpMsg", new Object[]{msg});
            NobleLevelUpgradeChannelMessage channelMsg = new NobleLevelUpgradeChannelMessage();
            channelMsg.uid = growthInfo.uid;
            channelMsg.nickname = growthInfo.nick;
            if (growthInfo.upgradeType == 1L) {
                channelMsg.text = " \u8363\u5347";
            } else if (growthInfo.upgradeType == 2L) {
                channelMsg.text = " \u8fde\u5347\u7b49\u7ea7\u81f3";
            }

            channelMsg.text = channelMsg.text + EntIdentity.levelName(growthInfo.level) + "LV." + growthInfo.levelNumber;
            channelMsg.nobleLevel = growthInfo.level;
            channelMsg.imageUri = growthInfo.imageUri;
            channelMsg.sex = "1".equals(growthInfo.sexFlag) ? 1 : 2;
            ICoreManagerBase.getChannelLinkCore().appendChannelMessage(channelMsg);
        }
    }

    /**
     * Clears the logged-in user's noble state, every EntIdentity queue and list, and every Handler
     * callback, so no pending retry, countdown or refresh fires after logout. The three local
     * caches keep their entries.
     */
    @CoreEvent(
        ipcClass = IAuthClient.class
    )
    public void onLogout() {
        EntIdentity.UserNobleInfo.uid = 0L;
        EntIdentity.UserNobleInfo.noticeUid = 0L;
        EntIdentity.UserNobleInfo.noticeLevel = 0L;
        EntIdentity.UserNobleInfo.level = 0;
        EntIdentity.UserNobleInfo.nick = "";
        EntIdentity.UserNobleInfo.actNobleType = 0;
        EntIdentity.UserNobleInfo.warnExp = 0;
        EntIdentity.updateCurrent();
        EntIdentity.levelUpQueue.clear();
        EntIdentity.growthQueue.clear();
        EntIdentity.tempGrowthQueue.clear();
        EntIdentity.growthInfos.clear();
        if (EntIdentity.growthInfo != null) {
            EntIdentity.growthInfo.reset();
        }

        EntIdentity.uri = null;
        // Passing null removes all runnables and messages posted to this handler.
        this.handler.removeCallbacksAndMessages((Object) null);
        EntIdentity.flastLightRsp = null;
        EntIdentity.honours.clear();
        EntIdentity.superSeats.clear();
        EntIdentity.vipEnterQueue.clear();
    }

    /**
     * Only a switch to an Ent or Ent_1931 channel type refreshes the growth card, flash light and
     * VIP stand; other types do nothing.
     */
    @CoreEvent(
        ipcClass = IChannelLinkClient.class
    )
    public void onCurrentChannelTypeChange(ChannelInfo channelInfo, ChannelInfo.ChannelType oldType, ChannelInfo.ChannelType newType) {
        if (newType == ChannelInfo.ChannelType.Ent_Type || newType == ChannelInfo.ChannelType.Ent_1931_Type) {
            long uid = LoginUtil.getUid();
            this.requestGrowupCard(uid);
            this.requestActFlastLight(uid);
            this.requestMallVipStand();
        }

    }

    /**
     * Cache entry stamped with its creation time in ms. queryInfoCache entries fill nobleInfo and
     * queryByUidsCache entries fill queryInfo, leaving the other field null. An entry counts as
     * fresh for 60000 ms.
     */
    class NobleCacheInfo {
        Map<Uint32, String> nobleInfo;
        Map<String, String> queryInfo;
        long cacheTime;
    }
}
