/*
 * Replays the timed chat, gift and follow events of a recorded live show in step with video
 * playback. When a replay of protocol type 1 starts, the core requests a window of flow items plus
 * snapshots of types 2 and 3, and the replies arrive through onReceive. There each flow item is
 * routed by its appid/max/min key to a payload handler, which decodes it into a per-second bucket
 * held in ReplayInfo. Player time callbacks then read the bucket for each new second and notify
 * listeners. They also prefetch the next window as the current one runs out and drop buckets
 * already played, while a seek outside the fetched window clears the buckets and fetches again
 * from the new position.
 */
package com.garvato.core.mobilelive;

import android.text.TextUtils;
import android.util.Log;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.richtext.MedalRules;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSize;
import com.yy.mobile.ui.subscribebroadcast.SubscribeBroadcastProtocol;
import com.yy.mobile.ui.subscribebroadcast.SubscribeMessage;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.MobileServers;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.PublicChatMessage;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.protos.PMobcli;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLiveReplayCore extends AbstractBaseCore implements IMobileLiveReplayCore {
    /**
     * Not read anywhere in this class.
     */
    private int cacheTimeOfPullReq = 10;

    // request data if remain time < secondsOfReq.
    private int secondsOfReq = 5;

    /**
     * Seconds after the start time that snapshot requests cover, so one request spans up to an
     * hour of replay.
     */
    private int cacheLimitInSeconds = 3600;

    /**
     * Length in seconds of one flow window: requestFlow asks for [start, start + 9], and the time
     * and seek callbacks advance or test the window by this amount.
     */
    private int preloadTimeOfPull = 10;

    /**
     * Only 1 enables the flow, snapshot and per-second notification path; release sets it back to
     * 0, so later time and seek events are ignored until setupReplay runs again.
     */
    private int replayProtocolType = 0;

    /**
     * Filled once on the first requestFlow call and reused for every later flow request.
     */
    private List<MobileLiveReplayProtocol.MobileLiveReplayTypeMarshall> typeMarshalls = new ArrayList<>();
    /**
     * Shared by all handlers and callbacks; holds the identity of the current replay and every
     * cached per-second bucket.
     */
    private ReplayInfo replayInfo = new ReplayInfo();
    private ReplayChatManager replayChatManager;

    private int extraCount = 0;

    /**
     * Built in a field initializer, after replayInfo, because the inner handlers write into the
     * enclosing instance's replayInfo.
     */
    private ReplayHandlerRegistry handlerRegistry = new ReplayHandlerRegistry();

    public MobileLiveReplayCore() {
        // Registers this core for the @CoreEvent callbacks below; without it no replies or player
        // events reach it.
        ICoreManagerBase.addClient(this);
        MobileLiveReplayProtocol.registerProtocols();
    }

    /**
     * Flow replies are decoded per item. Snapshot replies either replace the gift resource string
     * or add a type 3 snapshot keyed by its offset from the replay start.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        if (protocol != null) {
            if (protocol.getMaxType().equals(MobileLiveReplayProtocol.MsgMaxType.MOBILE_LIVE_REPLAY)) {
                if (protocol.getMinType().equals(MobileLiveReplayProtocol.MsgMinType.FLOW_RES) &&
                        protocol instanceof MobileLiveReplayProtocol.PMobileLiveReplayFlowRes) {
                    MobileLiveReplayProtocol.PMobileLiveReplayFlowRes res = (MobileLiveReplayProtocol.PMobileLiveReplayFlowRes) protocol;
                    Logger2.info(this, "onReceive: PMobileLiveReplayFlowRes  = " + res, new Object[0]);
                    // The raw cast only reinterprets the list's element type; items of another
                    // class would fail at the loop variable.
                    List<MobileLiveReplayProtocol.MobileLiveReplayFlowMarshall> flows =
                            (List<MobileLiveReplayProtocol.MobileLiveReplayFlowMarshall>) (List) res.flowList;
                    for (MobileLiveReplayProtocol.MobileLiveReplayFlowMarshall marshall : flows) {
                        // Items with no registered handler for their key are skipped silently.
                        ReplayPayloadHandler handler = handlerRegistry.findHandler(marshall.appid, marshall.max.intValue(), marshall.min.intValue());
                        if (handler != null) {
                            // Offset in seconds from the replay start becomes the bucket key: with
                            // absoluteStartTime 1000 and ctime 1012 the item lands in bucket 12.
                            handler.handlePayload((int) (marshall.ctime.longValue() - replayInfo.absoluteStartTime), marshall.content);
                        }
                    }
                } else if (protocol.getMinType().equals(MobileLiveReplayProtocol.MsgMinType.SNAP_RES) &&
                        protocol instanceof MobileLiveReplayProtocol.PMobileLiveReplaySnapRes) {
                    MobileLiveReplayProtocol.PMobileLiveReplaySnapRes res = (MobileLiveReplayProtocol.PMobileLiveReplaySnapRes) protocol;
                    Logger2.info(this, "onReceive: PMobileLiveReplaySnapRes  = " + res, new Object[0]);
                    List<?> snaps = res.snapList;
                    if (snaps != null && snaps.size() > 0) {
                        for (int i = 0; i < snaps.size(); i++) {
                            // Type 2 carries the gift resource, which is cached for getGiftRes and
                            // pushed to listeners at once.
                            if (res.snapList.get(i).type.intValue() == 2) {
                                replayInfo.giftRes = res.snapList.get(i).content;
                                ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class,
                                        "notifyReplayGiftRes", replayInfo.giftRes);
                            } else if (res.snapList.get(i).type.intValue() == 3) {
                                long time = res.snapList.get(i).snapTime.longValue()
                                        - replayInfo.absoluteStartTime;
                                // Only the first snapshot for a given second is kept; later ones
                                // for the same offset are ignored.
                                if (!replayInfo.payOneGuestBossInfo.containsKey(time)) {
                                    replayInfo.payOneGuestBossInfo.put(time,
                                            res.snapList.get(i).content);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Failed flow and snapshot requests are only logged here; no state is reset and nothing is
     * re-requested.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError error) {
        if (protocol.getMaxType().equals(MobileLiveReplayProtocol.MsgMaxType.MOBILE_LIVE_REPLAY)) {
            if (protocol.getMinType().equals(MobileLiveReplayProtocol.MsgMinType.FLOW_REQ) &&
                    protocol instanceof MobileLiveReplayProtocol.PMobileLiveReplayFlowReq) {
                MobileLiveReplayProtocol.PMobileLiveReplayFlowReq req = (MobileLiveReplayProtocol.PMobileLiveReplayFlowReq) protocol;
                Logger2.error(this, "onError: PMobileLiveReplayFlowReq  = " + req + " entError " + error, new Object[0]);
            } else if (protocol.getMinType().equals(MobileLiveReplayProtocol.MsgMinType.SNAP_REQ) &&
                    protocol instanceof MobileLiveReplayProtocol.PMobileLiveReplaySnapReq) {
                MobileLiveReplayProtocol.PMobileLiveReplaySnapReq req = (MobileLiveReplayProtocol.PMobileLiveReplaySnapReq) protocol;
                Logger2.error(this, "onError: PMobileLiveReplaySnapReq  = " + req + " entError " + error, new Object[0]);
            }
        }
    }

    /**
     * Seeks inside [requestFlowTime, requestFlowTime + preloadTimeOfPull] reuse the cached
     * buckets. With requestFlowTime 20, a seek to 25000 ms keeps the cache, but a seek to 35000 ms
     * (35 > 30) clears it and requests from absoluteStartTime + 35.
     */
    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void onReplaySeekbarChanged(int timeMs) {
        if (replayProtocolType == 1) {
            // A tid of 0 means no replay is set up, since reset zeroes it.
            if (replayInfo.tid != 0) {
                int time = timeMs / 1000;
                if (time > (replayInfo.requestFlowTime + preloadTimeOfPull) ||
                        time < replayInfo.requestFlowTime) {
                    // Clearing also sets notifyTime to -1, so the next time callback notifies for
                    // the new position even if it is earlier than the last one.
                    replayInfo.clearFlowContent();
                    replayInfo.requestFlowTime = time;
                    requestFlow(replayInfo.pid, replayInfo.tid, replayInfo.sid, replayInfo.absoluteStartTime + time);
                }
                // Sent for every seek while a replay is active, whether or not a refetch happened.
                ICoreManagerBase.notifyClients(LiveGuestPlayTogetherStateClient.class, "onReplaySeekbarChangedWithJson");
            }
        }
    }

    /**
     * Runs on each player time tick. It prefetches first, then notifies at most once per whole
     * second, because notifyTime blocks repeats of a second already handled.
     */
    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void onReplayTimeChanged(String key, int curTime, int totalTime) {
        if (replayProtocolType == 1) {
            if (replayInfo.tid != 0) {
                final int curTimeSecond = curTime / 1000;
                // Prefetch once fewer than secondsOfReq seconds of the fetched window remain. With
                // requestFlowTime 0 and curTime 6000 ms, 0 + 10 - 6 = 4 < 5, so the window moves
                // to 10, the request covers offsets 10..19 and buckets 5 and earlier are dropped.
                if (replayInfo.requestFlowTime + preloadTimeOfPull - curTimeSecond < secondsOfReq) {
                    // The window advances only one step per tick, even if playback is far past it.
                    replayInfo.requestFlowTime += preloadTimeOfPull;
                    requestFlow(replayInfo.pid, replayInfo.tid, replayInfo.sid, replayInfo.absoluteStartTime + replayInfo.requestFlowTime);
                    replayInfo.removeFlowContentBefore(curTimeSecond - 1);
                }

                if (curTimeSecond > replayInfo.notifyTime) {
                    List<ChannelMessage> chats = null;
                    List<GiftProtocol.ComboFloatEffectsMobBC> combFloats = null;
                    List<GiftProtocol.PPaidGiftBroadcastMerge> giftFloads = null;
                    int messageCount = 0;

                    // Set before the bucket lookup, so a second with no cached content is still
                    // counted as handled.
                    replayInfo.notifyTime = curTimeSecond;
                    if (replayInfo.flowContentInfo.containsKey(curTimeSecond)) {
                        chats = replayInfo.flowContentInfo.get(curTimeSecond).channelMessages;
                        if (chats != null && chats.size() > 0) {
                            if (!Logger2.isLogLevelAboveDebug()){
                                Logger2.debug(this, "updateReplayCurrentMessage()  curTimeSecond = " + curTimeSecond + " size = " + chats.size() + " chats =" + chats, new Object[0]);
                            }
                            ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class,
                                    "updateReplayCurrentMessage", curTimeSecond, chats);
                            // The count covers chat and gift float items only; combo floats are
                            // delivered but not counted.
                            messageCount += chats.size();
                        }

                        combFloats = replayInfo.flowContentInfo.get(curTimeSecond).comboFloats;
                        if (combFloats != null && combFloats.size() > 0) {
                            if (!Logger2.isLogLevelAboveDebug()){
                                Logger2.debug(this, "updateReplayCurrentComboFloat()  curTimeSecond = " + curTimeSecond + " size = " + combFloats.size() + " combFloats =" + combFloats, new Object[0]);
                            }
                            ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class,
                                    "updateReplayCurrentComboFloat", curTimeSecond, combFloats);
                        }

                        giftFloads = replayInfo.flowContentInfo.get(curTimeSecond).giftFloats;
                        if (giftFloads != null && giftFloads.size() > 0) {
                            if (!Logger2.isLogLevelAboveDebug()){
                                Logger2.debug(this, "updateReplayCurrentGiftFloat()  curTimeSecond = " + curTimeSecond + " size = " + giftFloads.size() + " giftFloads =" + giftFloads, new Object[0]);
                            }
                            ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class,
                                    "updateReplayCurrentGiftFloat", curTimeSecond, giftFloads);
                            messageCount += giftFloads.size();
                        }
                    }

                    // Sent for every new second, with 0 when the bucket is missing or empty.
                    ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "notifyReplayMessageCount", messageCount);

                    // The boxing must be to Long: the map's keys are Long, and an Integer key
                    // would never match them because Integer and Long are never equal.
                    if (replayInfo.payOneGuestBossInfo.containsKey(new Long(curTimeSecond))) {
                        ICoreManagerBase.notifyClients(LiveGuestPlayTogetherStateClient.class,
                                "onReplayTimeChangedWithJson",
                                replayInfo.payOneGuestBossInfo.get(new Long(curTimeSecond)));
                    }
                }
            }
        }
    }

    @Override
    public void startReplay(String pid, long tid, long sid, long startTime, int protoType, long viewCount) {
        if (protoType == 1) {
            if (!"".equals(pid)) {
                replayProtocolType = 1;
                if (replayInfo == null) {
                    replayInfo = new ReplayInfo();
                }
                if (!TextUtils.equals(pid, replayInfo.pid) || tid != replayInfo.tid ||
                        sid != replayInfo.sid || startTime != replayInfo.absoluteStartTime ||
                        viewCount != replayInfo.viewCount) {
                    setupReplay(pid, tid, sid, startTime, protoType, viewCount);
                }
            }
        }
    }

    @Override
    public void setupReplay(String pid, long tid, long sid, long startTime, int protoType, long viewCount) {
        replayProtocolType = protoType;
        Logger2.info(this, "mReplayProtocolType =" + replayProtocolType + " viewCount =" + viewCount, new Object[0]);
        if (replayProtocolType == 1) {
            if (replayInfo == null) {
                replayInfo = new ReplayInfo();
            }

            // Reset must come before the identity fields are assigned, because reset blanks them.
            replayInfo.reset();
            replayInfo.pid = pid;
            replayInfo.tid = tid;
            replayInfo.sid = sid;
            replayInfo.absoluteStartTime = startTime;
            // Matches the first flow request below, which starts at offset 0.
            replayInfo.requestFlowTime = 0;

            requestFlow(pid, tid, sid, startTime);
            requestGiftSnaps(pid, tid, sid, startTime);
            requestBossSnaps(pid, tid, sid, startTime);
        } else {
            replayChatManager = new ReplayChatManager(getContext());
        }
        if (replayInfo == null) {
            replayInfo = new ReplayInfo();
        }
        // Set after reset, which would otherwise leave it at -1; this applies to both protocol
        // types.
        replayInfo.viewCount = viewCount;

        ICoreManagerBase.notifyClients(IMobileLiveReplayClient.class, "notifyReplayViewCount", replayInfo.viewCount);
    }

    /**
     * Each app id and type pair below appears both in requestFlow's type list and in a handler key
     * in ReplayHandlerRegistry, so a change here changes what is requested and how replies are
     * routed together.
     */
    private static final String replayAppId = "31";
    private static final int flowTypeId = 3104600;
    private static final int initialStartTime = 0;
    private static final int chatServiceId = 3100;
    private static final int chatSubType = 7;
    private static final int giftServiceId = 3100;
    private static final int giftSubType = 8;
    private static final int retryTimeoutMs = 5000;
    private static final int bossSnapSubType = 1045;

    /**
     * Asks for one window of flow items for the given absolute start second. The reply is handled
     * in onReceive.
     */
    private void requestFlow(String pid, long tid, long sid, long startTime) {
        if (typeMarshalls == null) {
            typeMarshalls = new ArrayList<>();
        }

        // The four requested types are the same triples the handler registry keys on, so each
        // requested type has a decoder.
        if (typeMarshalls.size() == 0) {
            MobileLiveReplayProtocol.MobileLiveReplayTypeMarshall types = new MobileLiveReplayProtocol.MobileLiveReplayTypeMarshall(
                    replayAppId, new Uint32(flowTypeId), new Uint32(initialStartTime));
            typeMarshalls.add(types);

            types = new MobileLiveReplayProtocol.MobileLiveReplayTypeMarshall(
                    MobileServers.SERVICE_APP.getAppId() + "",
                    new Uint32(chatServiceId),
                    new Uint32(chatSubType));
            typeMarshalls.add(types);

            types = new MobileLiveReplayProtocol.MobileLiveReplayTypeMarshall(
                    MobileServers.SERVICE_APP.getAppId() + "",
                    new Uint32(giftServiceId),
                    new Uint32(giftSubType));
            typeMarshalls.add(types);

            types = new MobileLiveReplayProtocol.MobileLiveReplayTypeMarshall(
                    MobileServers.SERVICE_APP.getAppId() + "",
                    new Uint32(retryTimeoutMs),
                    new Uint32(bossSnapSubType));
            typeMarshalls.add(types);
        }

        if(!Logger2.isLogLevelAboveDebug()){
            Logger2.debug(this, replayInfo.toString(), new Object[0]);
        }
        // Sent through the core registered for IMobileLiveReplayCore. The end is inclusive, so 10
        // seconds from 1000 gives the range 1000..1009.
        ICoreManagerBase.getCore(IMobileLiveReplayCore.class).sendFlowRequest(typeMarshalls, tid, sid, pid,
                startTime, startTime + preloadTimeOfPull - 1);
    }

    /**
     * Asks for type 2 snapshots, whose reply sets the gift resource, over the first ten seconds
     * after the start.
     */
    private void requestGiftSnaps(String pid, long tid, long sid, long startTime) {
        List<Integer> subTypes = new ArrayList<>();
        subTypes.add(2);

        ICoreManagerBase.getCore(IMobileLiveReplayCore.class).sendSnapRequest(subTypes, tid, sid, pid,
                startTime, startTime + 10);
    }

    /**
     * Asks for type 1 snapshots from ten seconds before the start to cacheLimitInSeconds after it.
     */
    private void requestMessageSnaps(String pid, long tid, long sid, long startTime) {
        List<Integer> subTypes = new ArrayList<>();
        subTypes.add(1);

        ICoreManagerBase.getCore(IMobileLiveReplayCore.class).sendSnapRequest(subTypes, tid, sid, pid,
                startTime - 10, startTime + cacheLimitInSeconds);
    }

    /**
     * Asks for type 3 snapshots over the same span, which onReceive stores by offset for the
     * per-second callbacks.
     */
    private void requestBossSnaps(String pid, long tid, long sid, long startTime) {
        Logger2.info("PMobileLiveReplaySnapRes", "requestBossSnap", new Object[0]);

        List<Integer> subTypes = new ArrayList<>();
        subTypes.add(3);
        ICoreManagerBase.getCore(IMobileLiveReplayCore.class).sendSnapRequest(subTypes, tid, sid, pid,
                startTime - 10, startTime + cacheLimitInSeconds);
    }

    @Override
    public void sendFlowRequest(List<MobileLiveReplayProtocol.MobileLiveReplayTypeMarshall> types, long tid, long sid,
                                String pkey, long start, long end) {
        MobileLiveReplayProtocol.PMobileLiveReplayFlowReq req = new MobileLiveReplayProtocol.PMobileLiveReplayFlowReq();
        req.typeList = types;
        req.tid = new Uint32(tid);
        req.sid = new Uint32(sid);
        req.pkey = pkey;
        req.startTime = new Uint32(start);
        req.endTime = new Uint32(end);

        req.extendInfo.put("send_uid", "" + LoginUtil.getUid());

        Logger2.info(this, req.toString(), new Object[0]);
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
    }

    @Override
    public void sendSnapRequest(List<Integer> subType, long tid, long sid, String pkey, long start, long end) {
        MobileLiveReplayProtocol.PMobileLiveReplaySnapReq req = new MobileLiveReplayProtocol.PMobileLiveReplaySnapReq();
        for (Integer i : subType) {
            req.typeList.add(new Uint32(i));
        }

        req.tid = new Uint32(tid);
        req.sid = new Uint32(sid);
        req.pkey = pkey;
        req.startTime = new Uint32(start);
        req.endTime = new Uint32(end);

        req.extendInfo.put("send_uid", "" + LoginUtil.getUid());

        Logger2.info(this, req.toString(), new Object[0]);
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(5000, 0, 0.5f, false));
    }

    @Override
    public MediaVideoViewSize getVideoSize() {
        return replayInfo.videoInfo;
    }

    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void onReplayVideoSize(MediaVideoViewSize info) {
        replayInfo.videoInfo = info;
    }

    @Override
    public String getGiftRes() {
        return replayInfo.giftRes;
    }

    @Override
    public void release() {
        replayProtocolType = 0;
        if (replayInfo != null) {
            replayInfo.reset();
        }

        if (replayChatManager != null) {
            // Only created for non-1 protocol types, hence the null check.
            replayChatManager.unregister();
            replayChatManager = null;
        }
    }

    @Override
    public int getReplayProtocolType() {
        return replayProtocolType;
    }

    @Override
    public long getViewCount() {
        // -1 means no view count is set, which is also the state after reset.
        return replayInfo != null ? replayInfo.viewCount : -1;
    }

    @Override
    public void setExtraCount(int count) {
        extraCount = count;
    }

    @Override
    public int getExtraCount() {
        return extraCount;
    }

    public String getPid() {
        // Never returns null, even when pid is unset.
        return replayInfo != null && !TextUtils.isEmpty(replayInfo.pid) ? replayInfo.pid : "";
    }

    /**
     * Per-replay state shared by the callbacks and payload handlers. Its time keys are seconds
     * since absoluteStartTime, and -1 in the time fields means not yet set.
     */
    private class ReplayInfo {
        String pid;
        long tid;
        long sid;
        long absoluteStartTime;
        String giftRes;
        long viewCount;
        /**
         * Offset in seconds where the current flow window starts; the window covers
         * preloadTimeOfPull seconds.
         */
        int requestFlowTime;
        /**
         * Last second for which bucket notifications were sent.
         */
        int notifyTime;
        Map<Integer, ReplayFlowContentInfo> flowContentInfo; // <curTime, content>
        /**
         * Keys are Long offsets because onReceive computes them as long differences.
         */
        Map<Long, String> payOneGuestBossInfo;
        Map<Integer, Integer> audienceNumInfo;

        int requestSnapTime;
        MediaVideoViewSize videoInfo;

        int audienceNumAtLastTime;

        private ReplayInfo() {
            giftRes = "";
            viewCount = -1;
            requestFlowTime = -1;
            notifyTime = -1;
            flowContentInfo = new HashMap<>();
            audienceNumInfo = new HashMap<>();
            payOneGuestBossInfo = new HashMap<>();
            requestSnapTime = -1;
            // Created once here; reset does not recreate it.
            videoInfo = new MediaVideoViewSize();
            audienceNumAtLastTime = -1;
        }

        /**
         * Clears every field except videoInfo, and keeps the same map instances.
         */
        public void reset() {
            pid = "";
            tid = 0;
            sid = 0;
            absoluteStartTime = 0;
            viewCount = -1;
            requestFlowTime = -1;
            notifyTime = -1;
            flowContentInfo.clear();
            payOneGuestBossInfo.clear();
            giftRes = "";
            audienceNumInfo.clear();
            audienceNumAtLastTime = -1;
            requestSnapTime = -1;
        }

        @Override
        public String toString() {
            return "ReplayInfo{" +
                    "pid='" + pid + '\'' +
                    ", tid=" + tid +
                    ", sid=" + sid +
                    ", absoluteStartTime=" + absoluteStartTime +
                    ", viewCount=" + viewCount +
                    ", giftRes='" + giftRes + '\'' +
                    ", requestFlowTime=" + requestFlowTime +
                    ", notifyTime=" + notifyTime +
                    ", flowContentInfo=" + flowContentInfo +
                    ", payOneGuestBossInfo=" + payOneGuestBossInfo +
                    ", audienceNumInfo=" + audienceNumInfo +
                    ", requestSnapTime=" + requestSnapTime +
                    ", videoInfo=" + videoInfo +
                    ", audienceNumAtLastTime=" + audienceNumAtLastTime +
                    '}';
        }

        /**
         * Used on seeks; the caller sets requestFlowTime again right after.
         */
        public void clearFlowContent() {
            flowContentInfo.clear();
            requestFlowTime = -1;
            notifyTime = -1;
        }

        /**
         * Removes every bucket whose key is at or below the argument, so the caller's
         * curTimeSecond - 1 keeps the current second and later ones. The iterator's own remove
         * avoids a ConcurrentModificationException while walking the key set.
         */
        public void removeFlowContentBefore(int curTimeSecond) {
            Iterator iterator = flowContentInfo.keySet().iterator();
            while (iterator.hasNext()){
                if ((int) iterator.next() <= curTimeSecond){
                    iterator.remove();
                }
            }
        }
    }

    /**
     * One second's worth of decoded replay items. The lists start empty so handlers can append
     * without null checks.
     */
    private class ReplayFlowContentInfo {
        int time;

        List<ChannelMessage> channelMessages;
        List<GiftProtocol.ComboFloatEffectsMobBC> comboFloats;
        List<GiftProtocol.PPaidGiftBroadcastMerge> giftFloats;

        private ReplayFlowContentInfo() {
            channelMessages = new ArrayList<ChannelMessage>();
            comboFloats = new ArrayList<GiftProtocol.ComboFloatEffectsMobBC>();
            giftFloats = new ArrayList<GiftProtocol.PPaidGiftBroadcastMerge>();
        }

        @Override
        public String toString() {
            return "ReplayFlowContentInfo { " +
                    "mTime = " + time +
                    ", channelMessages = " + channelMessages +
                    ", comboFloatEffectsList = " + comboFloats +
                    ", giftFloatList = " + giftFloats +
                    " }";
        }
    }

    /**
     * Maps "appid_max_min" strings to the handler for that flow item type.
     */
    public class ReplayHandlerRegistry {
        Map<String, ReplayPayloadHandler> payloadHandlers;

        public ReplayHandlerRegistry() {
            payloadHandlers = new HashMap<>();

            // Handlers must be in place before the first reply arrives, so they are registered in
            // the constructor.
            registerHandlers();
        }

        private void registerHandlers() {
            // Each handler key reuses one of the four triples sent in requestFlow; the handler
            // classes pair with those triples exactly as written here.
            ReplayPayloadHandler chatHandler = new ChatMessageHandler(replayAppId, flowTypeId, initialStartTime);
            ReplayPayloadHandler giftFloatHandler = new GiftFloatHandler(MobileServers.SERVICE_APP.getAppId() + "", chatServiceId, chatSubType);
            ReplayPayloadHandler comboFloatHandler = new ComboFloatHandler(MobileServers.SERVICE_APP.getAppId() + "", giftServiceId, giftSubType);

            ReplayPayloadHandler bossSnapHandler = new SubscribeBroadcastHandler(MobileServers.SERVICE_APP.getAppId() + "", retryTimeoutMs, bossSnapSubType);

            payloadHandlers.put(chatHandler.getKey(), chatHandler);
            payloadHandlers.put(giftFloatHandler.getKey(), giftFloatHandler);
            payloadHandlers.put(comboFloatHandler.getKey(), comboFloatHandler);
            payloadHandlers.put(bossSnapHandler.getKey(), bossSnapHandler);
        }

        /**
         * Returns null for an unregistered key, which onReceive treats as skip.
         */
        public ReplayPayloadHandler findHandler(String appid, int max, int min) {
            ReplayPayloadHandler handler = null;

            String key = buildKey(appid, max, min);
            if (payloadHandlers.containsKey(key)) {
                handler = payloadHandlers.get(key);
            }
            return handler;
        }

        /**
         * Must produce the same format as ReplayPayloadHandler.getKey, or no lookup would match.
         */
        private String buildKey(String appid, int max, int min) {
            return appid + "_" + max + "_" + min;
        }
    }

    /**
     * Base for per-type decoders. Each subclass turns one flow item's bytes into replay objects
     * and appends them to the bucket for its second.
     */
    public abstract class ReplayPayloadHandler {
        protected String appId;
        protected int maxType;
        protected int minType;

        public ReplayPayloadHandler(String appId, int maxType, int minType) {
            this.appId = appId;
            this.maxType = maxType;
            this.minType = minType;
        }

        /**
         * Handle the specify type of message.
         *
         * @param time    time of which the message belongs to.
         * @param payload message payload.
         */
        abstract public void handlePayload(int time, byte[] payload);

        public String getKey() {
            return appId + "_" + maxType + "_" + minType;
        }
    }

    /**
     * Decodes a text chat item into a public chat message flagged as replay.
     */
    public class ChatMessageHandler extends ReplayPayloadHandler {
        public ChatMessageHandler(String appId, int maxType, int minType) {
            super(appId, maxType, minType);
        }

        @Override
        public void handlePayload(int time, byte[] payload) {
            MobileLiveReplayProtocol.PTextChatServiceMarshall chat = new MobileLiveReplayProtocol.PTextChatServiceMarshall();
            chat.unmarshall(new ProtoReader(payload));
            PublicChatMessage message = new PublicChatMessage();
            message.uid = chat.from.longValue();
            message.sid = chat.sid.longValue();
            message.nickname = chat.nick;
            message.text = chat.textChat.msg;
            message.isReplay = true;

            // The bucket for a second is created by whichever handler first gets an item for it.
            if (!replayInfo.flowContentInfo.containsKey(time)) {
                replayInfo.flowContentInfo.put(time, new ReplayFlowContentInfo());
            }
            replayInfo.flowContentInfo.get(time).channelMessages.add(message);
        }
    }

    /**
     * The payload is a wrapper packet whose inner payload holds the combo float effect.
     */
    public class ComboFloatHandler extends ReplayPayloadHandler {
        public ComboFloatHandler(String appId, int maxType, int minType) {
            super(appId, maxType, minType);
        }

        @Override
        public void handlePayload(int time, byte[] payload) {
            // Outer decode first; only its inner payload is decoded as the broadcast.
            PMobcli.MobPacket mobPacket = new PMobcli.MobPacket();
            mobPacket.decode(new ProtoPacket(payload));

            GiftProtocol.ComboFloatEffectsMobBC res = new GiftProtocol.ComboFloatEffectsMobBC();
            res.decode(new ProtoPacket(mobPacket.payload));

            if (!replayInfo.flowContentInfo.containsKey(time)) {
                replayInfo.flowContentInfo.put(time, new ReplayFlowContentInfo());
            }
            replayInfo.flowContentInfo.get(time).comboFloats.add(res);
        }
    }

    /**
     * Same two-step decode as ComboFloatHandler, yielding a merged paid gift broadcast.
     */
    public class GiftFloatHandler extends ReplayPayloadHandler {
        public GiftFloatHandler(String appId, int maxType, int minType) {
            super(appId, maxType, minType);
        }

        @Override
        public void handlePayload(int time, byte[] payload) {
            PMobcli.MobPacket mobPacket = new PMobcli.MobPacket();
            mobPacket.decode(new ProtoPacket(payload));

            GiftProtocol.PPaidGiftBroadcastMerge res = new GiftProtocol.PPaidGiftBroadcastMerge();
            res.decode(new ProtoPacket(mobPacket.payload));

            if (!replayInfo.flowContentInfo.containsKey(time)) {
                replayInfo.flowContentInfo.put(time, new ReplayFlowContentInfo());
            }
            replayInfo.flowContentInfo.get(time).giftFloats.add(res);
        }
    }

    /**
     * Turns a subscribe broadcast into a chat-style follow message with fixed display text,
     * enriched from the optional extInfo JSON.
     */
    public class SubscribeBroadcastHandler extends ReplayPayloadHandler {
        public SubscribeBroadcastHandler(String appId, int maxType, int minType) {
            super(appId, maxType, minType);
        }

        @Override
        public void handlePayload(int time, byte[] payload) {
            PMobcli.MobPacket mobPacket = new PMobcli.MobPacket();
            mobPacket.decode(new ProtoPacket(payload));

            SubscribeBroadcastProtocol.PMobileSubscribeBroadcastRsp response = new SubscribeBroadcastProtocol.PMobileSubscribeBroadcastRsp();
            response.decode(new ProtoPacket(mobPacket.payload));
            SubscribeMessage message = new SubscribeMessage();
            message.nickname = response.broadcastInfo.fansNick;
            message.text = " 关注了主播";
            message.channel_message_type = ChannelMessage.ChannelMsgType.SUBSCRIBE_MESSAGE_TYPE;
            // The level is parsed with safeParseInt rather than Integer.parseInt.
            message.nobleLevel = StringUtil.safeParseInt(response.broadcastInfo.nobellevel);
            message.isReplay = true;

            // Absent extInfo leaves only the base fields set. A JSON parse error is logged, and
            // the message is still added below.
            if (!StringUtil.isNullOrEmpty(response.broadcastInfo.extInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(response.broadcastInfo.extInfo);
                    // optString and optBoolean return an empty string or false for absent keys, so
                    // the checks below skip missing fields.
                    final String trueLoveMedalName = jsonObject.optString("treasureGroupMedalName");
                    final String trueLoveMedalType = jsonObject.optString("treasureGroupMedalType");
                    final String trueLoveTailLevel = jsonObject.optString("treasureFansLevel");
                    final String comboTaskLevel = jsonObject.optString("comboTaskLevel");
                    final boolean songchooseTail = jsonObject.optBoolean("songchooseTail");
                    final String knightTail = jsonObject.optString("knightLevel");
                    final String userMedalWallKey = jsonObject.optString("UserMedalWallKey");
                    if (!StringUtil.isNullOrEmpty(trueLoveMedalName)) {
                        message.trueloveMedal = trueLoveMedalName;
                    }
                    if (!StringUtil.isNullOrEmpty(trueLoveTailLevel)) {
                        int intLevel = StringUtil.safeParseInt(trueLoveTailLevel);
                        message.trueLoveLevel = intLevel;
                    }
                    // The combo level tail is added only when it parses to a positive number.
                    if (!StringUtil.isNullOrEmpty(comboTaskLevel) && StringUtil.safeParseInt(comboTaskLevel) > 0) {
                        message.tailMap.put("comboTaskLevel", comboTaskLevel);
                    }
                    if (songchooseTail) {
                        message.tailMap.put("songchooseTail", "true");
                    }
                    if (!TextUtils.isEmpty(userMedalWallKey)) {
                        int medalId = ICoreManagerBase.getCore(UserMedalCore.class).parseComboWeight(userMedalWallKey);
                        message.tailMap.put("UserMedalWallKey", String.valueOf(medalId));
                    }
                    if (!StringUtil.isNullOrEmpty(knightTail)) {
                        int intLevel = StringUtil.safeParseInt(knightTail);
                        message.knightLevel = intLevel;
                    }
                    // An explicit medal type wins ("1" means true); without it the flag is derived
                    // from the medal name through MedalRules.
                    if (!TextUtils.isEmpty(trueLoveMedalType)) {
                        message.isCBA = "1".equals(trueLoveMedalType);
                    } else {
                        message.isCBA = MedalRules.isCbaMedal(message.trueloveMedal);
                    }
                } catch (JSONException e) {
                    //JSON error.
                    Log.e("MobileLiveReplayCImpl", "Empty Catch on unString", e);
                }
            }


            if (!replayInfo.flowContentInfo.containsKey(time)) {
                replayInfo.flowContentInfo.put(time, new ReplayFlowContentInfo());
            }
            replayInfo.flowContentInfo.get(time).channelMessages.add(message);
        }
    }
}
