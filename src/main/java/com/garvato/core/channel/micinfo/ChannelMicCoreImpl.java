/*
 * Keeps the channel's mic queue (seat list) and its head entry in step with server replies and
 * pushes, and tells IChannelMicClient listeners when the list, the head or a head nickname
 * changes. Replies pass through buildMicQueue, which rebuilds micQueueList, fills names from noble
 * info and channel user info, and adds unseen uids to cachedTopInfos. Uids still lacking a
 * resolved name are fetched from the channel core. The resulting user info events come back
 * through onChangeCurrentChannelUserInfo and onQueryCurrentChannelUserInfo, which patch names in
 * the cache, the queue and the head. While the queue is non-empty, firstMicTopInfo is the same
 * object as micQueueList.get(0).
 */
package com.garvato.core.channel.micinfo;

import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelUserInfo;
import com.garvato.core.channel.audience.AudienceProtocol;
import com.garvato.core.channel.miccard.ChannelMicCardCore;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.media.IMicSpeakerCore;
import com.garvato.core.mic.uicore.IMicUiCore;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.subscribe.ISubscribeCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChannelMicCoreImpl extends AbstractBaseCore implements IChannelMicCore {
    private static final String TAG = "ChannelMicCoreImpl";
    /**
     * Bound to the main looper, so the delayed mic card refresh posted on a head change runs on
     * the main thread.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper());
    /**
     * Channel ids from the latest reply or push. They are overwritten even when the queue comes
     * back empty, and zeroed by clearChannelMicInfo.
     */
    private long topCid;
    private long subCid;
    /**
     * Every non-empty reply or push sets this to micQueueList.get(0) itself, not a copy, so
     * renaming the queue head renames this too. With an empty queue it is a fresh placeholder.
     */
    private MicTopInfo firstMicTopInfo;
    /**
     * Kept in server order; index 0 is the head seat. The same instance is reused and cleared,
     * never replaced, so references handed out by getMicQueueList stay live.
     */
    private List<MicTopInfo> micQueueList;
    /**
     * Keyed by uid. It holds the first MicTopInfo seen for each uid across rebuilds, so names
     * resolved earlier survive later pushes. Only clearChannelMicInfo empties it.
     */
    private HashMap<Long, MicTopInfo> cachedTopInfos;

    /**
     * Registering as a client is what lets the CoreEvent handlers below receive entertainment and
     * channel link events. The protocol registration comes before any reply needs decoding.
     */
    public ChannelMicCoreImpl() {
        ICoreManagerBase.addClient(this);
        MicInfoProtocols.registerProtocols();
        resetFirstMicTopInfo();
        micQueueList = new ArrayList<>();
        cachedTopInfos = new HashMap<>();
    }

    /**
     * The empty name means the head shown to listeners never carries a null nickname when the
     * queue is empty.
     */
    private void resetFirstMicTopInfo() {
        firstMicTopInfo = new MicTopInfo();
        firstMicTopInfo.name = "";
    }

    /**
     * Handles two messages from the mic info service: a query reply and an unsolicited push. Both
     * rebuild the queue, but only the push compares against the old head before refreshing the mic
     * card and profile.
     */
    @CoreEvent(value = IEntClient.class)
    public void onReceive(IEntProtocol proto) {
        if (proto.getServiceId().equals(MicInfoProtocols.MicInfoServiceIds.SERVICE_ID)) {
            if (proto.getUri().equals(MicInfoProtocols.QueryMicInfoRsp.URI)) {
                final MicInfoProtocols.QueryMicInfoRsp rsp = (MicInfoProtocols.QueryMicInfoRsp) proto;
                // These ids are stored before the size check, so an empty reply still moves the
                // core to the replied channel.
                topCid = rsp.topCid.longValue();
                subCid = rsp.subCid.longValue();
                if (rsp.micQueueList.size() > 0) {
                    // The queue must be rebuilt before the head is taken from index 0, otherwise
                    // the head would come from the previous list.
                    buildMicQueue(rsp.micQueueList, rsp.nobleInfoMap);
                    firstMicTopInfo = micQueueList.get(0);
                    // The card is reset before being pointed at the new head uid, so stale data
                    // from the previous head is not kept.
                    CoreFactory.getCore(ChannelMicCardCore.class).resetMicCard();
                    CoreFactory.getCore(ChannelMicCardCore.class).updateMicCard(topCid, subCid,
                            firstMicTopInfo.uid);
                    ICoreManagerBase.getCore(IProfileCore.class).prefetchProfile(firstMicTopInfo.uid);
                    CoreFactory.getCore(ISubscribeCore.class).checkSubscribe(firstMicTopInfo.uid);
                    CoreFactory.getCore(IProfileCore.class).refreshProfile(firstMicTopInfo.uid);
                    notifyClients(IChannelMicClient.class, "onQueryTopMicInfo", topCid, subCid, firstMicTopInfo);
                    //坐席列表
                    notifyClients(IChannelMicClient.class, "onAudienceQueryTopMicInfo", micQueueList);
                    // A query reply fetches user info for every uid in the queue, whereas a push
                    // fetches only unresolved ones.
                    ICoreManagerBase.getChannelCore().fetchUserInfos(extractUids(rsp.micQueueList));
                } else {
                    // With no seats, the head becomes a blank placeholder. The mic card is still
                    // updated with that placeholder's uid, and listeners receive the empty list.
                    resetFirstMicTopInfo();
                    micQueueList.clear();
                    CoreFactory.getCore(ChannelMicCardCore.class).resetMicCard();
                    CoreFactory.getCore(ChannelMicCardCore.class).updateMicCard(topCid, subCid,
                            firstMicTopInfo.uid);
                    notifyClients(IChannelMicClient.class, "onQueryTopMicInfo", topCid, subCid, firstMicTopInfo);
                    //坐席列表
                    notifyClients(IChannelMicClient.class, "onAudienceQueryTopMicInfo", micQueueList);
                }
                // Logs the whole list only when it has at most 10 entries; longer lists log just
                // their size.
                Logger2.info(TAG, "onQueryTopMicInfo rsp.result = " + rsp.result + " topCid = " + topCid + " subCid = " + subCid + " rsp.micQueueList.size = " + rsp.micQueueList.size() +
                        " mMicQueueListInfo =" + (micQueueList.size() > 10 ? micQueueList.size() : micQueueList));
            } else if (proto.getUri().equals(MicInfoProtocols.MicInfoPush.URI)) {
                final MicInfoProtocols.MicInfoPush rsp = (MicInfoProtocols.MicInfoPush) proto;
                topCid = rsp.topCid.longValue();
                subCid = rsp.subCid.longValue();
                if (rsp.micQueueList.size() > 0) {
                    // The old head uid is captured before buildMicQueue replaces the list, because
                    // the head-change check below compares it with the new index 0.
                    final long firstUid = firstMicTopInfo.uid;
                    buildMicQueue(rsp.micQueueList, rsp.nobleInfoMap);
                    LinkedList<MicInfoProtocols.MicInfoMarshall> unResloveList = new LinkedList<MicInfoProtocols.MicInfoMarshall>();
                    // For each pushed uid, a cached name fills an empty queue name. The uid is
                    // marked for fetching when the cache has no entry or its name is not yet
                    // resolved.
                    for (int i = 0; i < rsp.micQueueList.size(); i++) {
                        MicTopInfo cacheInfo = getCachedMicInfo(rsp.micQueueList.get(i).getUid());
                        if (cacheInfo != null)
                            fillEmptyName(cacheInfo);
                        if (cacheInfo == null || !cacheInfo.nameResolved)
                            unResloveList.add(rsp.micQueueList.get(i));
                    }
                    firstMicTopInfo = micQueueList.get(0);
                    // Card reset, the delayed refresh and onMicQueueChanged happen only when the
                    // head uid differs. A push that only reorders or renames later seats just
                    // refreshes the list.
                    if (firstUid != firstMicTopInfo.uid) {
                        CoreFactory.getCore(ChannelMicCardCore.class).resetMicCard();
                        //随机延迟0~3秒后刷新首位坐席信息
                        Random random = new Random();
                        // nextInt(4) yields 0 to 3, so the refresh runs after 0, 1000, 2000 or
                        // 3000 ms; a result of 2 gives a 2000 ms delay.
                        final int randomResult = random.nextInt(4);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The uid is read from firstMicTopInfo when the task runs, not
                                // when it was posted. If another push changes the head during the
                                // delay, the newer head is refreshed.
                                CoreFactory.getCore(ChannelMicCardCore.class).updateMicCard(topCid,
                                        subCid, firstMicTopInfo.uid);
                                ICoreManagerBase.getCore(IProfileCore.class).prefetchProfile(firstMicTopInfo.uid);
                                CoreFactory.getCore(ISubscribeCore.class).checkSubscribe(firstMicTopInfo.uid);
                                CoreFactory.getCore(IProfileCore.class).refreshProfile(firstMicTopInfo.uid);
                            }
                        }, randomResult * 1000);
                        notifyClients(IChannelMicClient.class, "onMicQueueChanged", topCid, subCid, firstMicTopInfo);
                    }
                    //坐席列表
                    notifyClients(IChannelMicClient.class, "onAudienceQueryTopMicInfo", micQueueList);


                    // Only seats whose cached name is unresolved are looked up, so repeated pushes
                    // of the same people trigger no new fetches.
                    if (unResloveList.size() > 0)
                        ICoreManagerBase.getChannelCore().fetchUserInfos(extractUids(unResloveList));
                } else {
                    // An empty push clears the queue the same way an empty query reply does, but
                    // notifies onMicQueueChanged instead of onQueryTopMicInfo.
                    resetFirstMicTopInfo();
                    micQueueList.clear();
                    CoreFactory.getCore(ChannelMicCardCore.class).resetMicCard();
                    CoreFactory.getCore(ChannelMicCardCore.class).updateMicCard(topCid, subCid,
                            firstMicTopInfo.uid);
                    notifyClients(IChannelMicClient.class, "onMicQueueChanged", topCid, subCid, firstMicTopInfo);
                    //坐席列表
                    notifyClients(IChannelMicClient.class, "onAudienceQueryTopMicInfo", micQueueList);
                }
                Logger2.info(TAG, "onMicQueueChanged  topCid = " + topCid + " subCid = " + subCid + " rsp.micQueueList.size = " + rsp.micQueueList.size() +
                        " mMicQueueListInfo =" + (micQueueList.size() > 10 ? micQueueList.size() : micQueueList));
            }
        }
    }

    /**
     * Does nothing when either channel id is 0. Otherwise it sends the query with a retry policy,
     * and the reply arrives later through onReceive.
     */
    @Override
    public void queryTopMicInfo(long tCid, long sCid, int size) {
        Logger2.info(TAG, "channel queryTopMicInfo request size = " + size + " topCid = " + tCid + " subCid = " + sCid);
        if (tCid != 0 && sCid != 0) {
            MicInfoProtocols.QueryMicInfoReq req = new MicInfoProtocols.QueryMicInfoReq();
            req.topCid = Uint32.toUInt(tCid);
            req.subCid = Uint32.toUInt(sCid);
            req.size = Uint32.toUInt(size);
            ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(5000, 2, 0.5f));
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later rebuilds and name or speaking
     * updates.
     */
    @Override
    public List<MicTopInfo> getMicQueueList() {
        return micQueueList != null ? micQueueList : new ArrayList<MicTopInfo>();
    }

    /**
     * Applies one resolved nickname to the cache, the queue entry and, when the entry is the head,
     * the head. An empty name never overwrites a stored one, but it still marks the entry as
     * resolved.
     */
    private void updateMicTopInfo(MicTopInfo topInfo) {
        if (topInfo != null) {
            MicTopInfo cacheTopInfo = cachedTopInfos.get(topInfo.uid);

            if (cacheTopInfo != null) {
                // The cache is touched only when both names are non-null. nameResolved is set even
                // when the name is unchanged, which keeps that uid out of later fetches.
                if (cacheTopInfo.name != null && topInfo.name != null) {
                    if (!cacheTopInfo.name.equals(topInfo.name)) {   //昵称不一致
                        if (!TextUtils.isEmpty(topInfo.name))   //更新的昵称不为空
                            cacheTopInfo.name = topInfo.name;
                    }
                    cacheTopInfo.nameResolved = true;
                    cachedTopInfos.put(cacheTopInfo.uid, cacheTopInfo);
                    if (!Logger2.isLoggable()) {
                        Logger2.debug(TAG, "changeMicQueueListInfo: hashMapLinkedLis cacheTopInfo.uid = " + cacheTopInfo.uid
                                + " cacheTopInfo.name = " + cacheTopInfo.name);
                    }
                }

            }


            if (micQueueList != null && micQueueList.size() > 0) {
                // This is computed before the queue entry is renamed. Since firstMicTopInfo is the
                // queue head object, checking afterwards would always find the names equal and
                // never fire onUpdateTopMicInfoNickName.
                boolean headNameChanged = firstMicTopInfo.uid == topInfo.uid && topInfo.name != null && !topInfo.name.equals(firstMicTopInfo.name) && !TextUtils.isEmpty(topInfo.name);
                // The lookup relies on MicTopInfo.equals matching this probe, which carries only
                // uid and name, against the queued entry.
                if (micQueueList.contains(topInfo)) {
                    if (topInfo.name != null) {
                        micQueueList.get(micQueueList.indexOf(topInfo)).nameResolved = true;
                        if (!TextUtils.isEmpty(topInfo.name)) {
                            micQueueList.get(micQueueList.indexOf(topInfo)).name = topInfo.name;
                            //坐席列表
                            notifyClients(IChannelMicClient.class, "onAudienceQueryTopMicInfo", micQueueList);
                        }
                    }
                }
                if (headNameChanged) {
                    firstMicTopInfo.name = topInfo.name;
                    Logger2.info(TAG, "changeMicQueueListInfo: onUpdateTopMicInfoNickName firstMicTopInfo.name = " + firstMicTopInfo.name);
                    notifyClients(IChannelMicClient.class, "onUpdateTopMicInfoNickName",
                            topCid, subCid, firstMicTopInfo);
                }
            } else {
                Logger2.info(TAG, "mMicQueueListInfo is null or size is 0");
            }
        }
    }

    /**
     * Batch form of updateMicTopInfo. It patches cache and queue names for several users, then
     * sends at most one list notification and one head nickname notification.
     */
    private void updateMicQueueInfos(List<MicTopInfo> micInfos) {
        if (micQueueList != null && micQueueList.size() > 0 && micInfos != null && micInfos.size() > 0) {
            boolean isNeedUpdateMicList = false;
            // The head name is snapshotted before the loop, because renaming micQueueList.get(0)
            // also renames firstMicTopInfo, which is the same object.
            String headNameBefore = firstMicTopInfo != null ? firstMicTopInfo.name : null;
            for (MicTopInfo topInfo : micInfos) {
                if (topInfo != null) {
                    MicTopInfo cacheTopInfo = cachedTopInfos.get(topInfo.uid);
                    if (cacheTopInfo != null) {
                        if (cacheTopInfo.name != null && topInfo.name != null) {
                            // Unlike updateMicTopInfo, the cached name here is replaced whenever
                            // it differs, with no emptiness check.
                            if (!cacheTopInfo.name.equals(topInfo.name)) {   //昵称不一致时替换缓存中的内容
                                cacheTopInfo.name = topInfo.name;
                            }
                            cacheTopInfo.nameResolved = true;
                            cachedTopInfos.put(cacheTopInfo.uid, cacheTopInfo);
                            if (!Logger2.isLoggable()) {
                                Logger2.debug(TAG, "changeMicQueueListInfo: hashMapLinkedList cacheTopInfo.uid = " + cacheTopInfo.uid
                                        + " cacheTopInfo.name = " + cacheTopInfo.name);
                            }
                        }
                    }

                    if (micQueueList.contains(topInfo)) {
                        if (topInfo.name != null) {
                            micQueueList.get(micQueueList.indexOf(topInfo)).nameResolved = true;
                            if (!TextUtils.isEmpty(topInfo.name)) {
                                micQueueList.get(micQueueList.indexOf(topInfo)).name = topInfo.name;
                                isNeedUpdateMicList = true;
                            }
                        }
                    }
                }
            }

            //坐席列表刷新
            if (isNeedUpdateMicList) {
                // Sent once for the whole batch, and only if at least one queue name was actually
                // set.
                notifyClients(IChannelMicClient.class, "onAudienceQueryTopMicInfo", micQueueList);
            }

            //第一个坐席
            if (micQueueList.size() > 0 && firstMicTopInfo != null && firstMicTopInfo.uid == micQueueList.get(0).uid && !TextUtils.equals(headNameBefore, micQueueList.get(0).name)) {
                // The head is compared with the snapshot taken before the loop. For example, if
                // the head was renamed from "" to "Ann" in the loop, the head nickname event fires
                // once with "Ann".
                firstMicTopInfo.name = micQueueList.get(0).name;
                Logger2.info(TAG, "changeMicQueueListInfo: onUpdateTopMicInfoNickName firstMicTopInfo.name = " + firstMicTopInfo.name);
                notifyClients(IChannelMicClient.class, "onUpdateTopMicInfoNickName",
                        topCid, subCid, firstMicTopInfo);
            }
        } else if (!Logger2.isLoggable()) {
            Logger2.debug(TAG, " mMicQueueListInfo is null or size is 0");
        }
    }

    /**
     * Resets the head, queue, cache and ids to their initial state, and also clears the mic UI
     * core's audience list.
     */
    @Override
    public void clearChannelMicInfo() {
        resetFirstMicTopInfo();
        micQueueList.clear();
        cachedTopInfos.clear();
        topCid = 0;
        subCid = 0;
        ICoreManagerBase.getCore(IMicUiCore.class).clearAudienceList();
    }

    /**
     * Replaces the queue contents with one new MicTopInfo per entry, in reply order. For each
     * entry, a non-null noble nick overrides the protocol nick, and a non-empty channel user name
     * overrides both.
     */
    private void buildMicQueue(LinkedList<MicInfoProtocols.MicInfoMarshall> rspMes, Map<String, MicInfoProtocols.NobleInfoStruct> map) {
        micQueueList.clear();
        for (MicInfoProtocols.MicInfoMarshall rspDetailMcs : rspMes) {
            MicTopInfo micTopInfo = new MicTopInfo();
            micTopInfo.uid = rspDetailMcs.getUid();
            micTopInfo.userId = micTopInfo.uid;
            micTopInfo.name = rspDetailMcs.getNick();
            // Noble info is keyed by the uid's decimal string, for example uid 42 is looked up
            // under "42".
            MicInfoProtocols.NobleInfoStruct info = map.get(String.valueOf(micTopInfo.uid));
            if (info != null && !CollectionUtil.isEmpty(info.nobleInfoMap)) {
                LongSparseArray<Integer> uidsMapResult = ICoreManagerBase.getCore(IMicSpeakerCore.class).getChannelUids();
                if (uidsMapResult != null && uidsMapResult.size() > 0) {
                    // A uid counts as speaking only if the speaker core maps it to 1; missing uids
                    // default to 0. Entries without noble info keep the default speaking value.
                    int speak = uidsMapResult.get(micTopInfo.uid, 0);
                    micTopInfo.speaking = speak == 1;
                } else {
                    micTopInfo.speaking = false;
                }
                String nobleNick = info.nobleInfoMap.get(AudienceProtocol.AudienceInfoKey.KEY_NICK_NAME);
                if (nobleNick != null) {
                    micTopInfo.name = nobleNick;
                }
                // Role, level, sex and extra become 0 when their key is absent or not a valid
                // integer.
                micTopInfo.role = parseIntSafe(info.nobleInfoMap.get(AudienceProtocol.AudienceInfoKey.KEY_ROLE));
                micTopInfo.level = parseIntSafe(info.nobleInfoMap.get(AudienceProtocol.AudienceInfoKey.KEY_LEVEL));
                micTopInfo.sex = parseIntSafe(info.nobleInfoMap.get(AudienceProtocol.AudienceInfoKey.KEY_SEX));
                micTopInfo.avatar = info.nobleInfoMap.get(AudienceProtocol.AudienceInfoKey.KEY_AVATAR);
                micTopInfo.extra = parseIntSafe(info.nobleInfoMap.get(AudienceProtocol.AudienceInfoKey.KEY_EXTRA));

                // Only a name already known to the channel core counts as resolved. Noble or
                // protocol nicks leave nameResolved unset.
                ChannelUserInfo userInfo = ICoreManagerBase.getChannelCore().getChannelUserInfo(micTopInfo.uid);
                if (userInfo != null && !TextUtils.isEmpty(userInfo.name)) {
                    micTopInfo.name = userInfo.name;
                    micTopInfo.nameResolved = true;
                }
            }
            // Existing cache entries are kept, so a uid already cached keeps its earlier instance
            // and resolved name instead of this new one.
            if (!cachedTopInfos.containsKey(micTopInfo.uid)) {
                cachedTopInfos.put(micTopInfo.uid, micTopInfo);
            }
            micQueueList.add(micTopInfo);
        }
    }

    /**
     * Copies a cached name into the matching queue entry only when that entry's name is null or
     * empty; a non-empty queue name is kept.
     */
    private void fillEmptyName(MicTopInfo cacheInfo) {
        if (micQueueList.contains(cacheInfo)) {
            if (TextUtils.isEmpty(micQueueList.get(micQueueList.indexOf(cacheInfo)).name))
                micQueueList.get(micQueueList.indexOf(cacheInfo)).name = cacheInfo.name;
        }
    }

    /**
     * Returns null for a null uid or a uid not in the cache.
     */
    public MicTopInfo getCachedMicInfo(Long uid) {
        return uid != null && cachedTopInfos != null && cachedTopInfos.size() > 0 && cachedTopInfos.containsKey(uid) ? cachedTopInfos.get(uid) : null;
    }

    /**
     * Converts each entry's unsigned uid field to a long, keeping order, for the channel core's
     * user info fetch.
     */
    private List<Long> extractUids(List<MicInfoProtocols.MicInfoMarshall> micInfos) {
        List<Long> list = new LinkedList<Long>();
        for (MicInfoProtocols.MicInfoMarshall micInfo : micInfos) {
            list.add(micInfo.uid.longValue());
        }

        return list;
    }


    /**
     * Returns 0 for null, empty or malformed input and logs the bad value. For example, "12" gives
     * 12 and "x" gives 0.
     */
    private int parseIntSafe(String str) {
        int num = 0;
        if (str != null && str.length() != 0) {
            try {
                num = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                Logger2.error(TAG, "parseInt error! str = " + str + ", error = " + e.toString());
            }
        }

        return num;
    }

    /**
     * Same contract as parseIntSafe for long values: null, empty or malformed input gives 0.
     */
    private long parseLongSafe(String str) {
        long num = 0;
        if (str != null && str.length() != 0) {
            try {
                num = Long.parseLong(str);
            } catch (NumberFormatException e) {
                Logger2.error(TAG, "parseInt error! str = " + str + ", error = " + e.toString());
            }
        }

        return num;
    }


    /**
     * Ignored while the queue is empty, or when the user id is not positive or the name is empty.
     * Otherwise the uid and name are wrapped in a probe for updateMicTopInfo.
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void onChangeCurrentChannelUserInfo(ChannelUserInfo userInfo) {
        if (micQueueList.size() > 0 && userInfo != null && userInfo.userId > 0 && !TextUtils.isEmpty(userInfo.name)) {
            MicTopInfo micTopInfo = new MicTopInfo();
            micTopInfo.name = userInfo.name;
            micTopInfo.uid = userInfo.userId;
            updateMicTopInfo(micTopInfo);
        }
    }

    /**
     * Users with empty names are dropped before the batch update, so an empty name never reaches
     * updateMicQueueInfos from here.
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void onQueryCurrentChannelUserInfo(List<ChannelUserInfo> userInfos) {
        if (!CollectionUtil.isEmpty(userInfos) && micQueueList.size() > 0) {
            List<MicTopInfo> micTopInfos = new ArrayList<MicTopInfo>();
            for (ChannelUserInfo userInfo : userInfos) {
                if (!TextUtils.isEmpty(userInfo.name)) {
                    MicTopInfo micTopInfo = new MicTopInfo();
                    micTopInfo.name = userInfo.name;
                    micTopInfo.uid = userInfo.userId;
                    micTopInfos.add(micTopInfo);

                }
            }
            updateMicQueueInfos(micTopInfos);
        }

    }


    /**
     * Only speak == 1 means speaking; any other value, such as 0 or 2, clears it.
     */
    @Override
    public void updateSpeakState(long uid, int speak) {
        MicTopInfo topInfo = new MicTopInfo();
        topInfo.uid = uid;
        // The cache and the queue can hold different instances for the same uid, because the cache
        // keeps the first one seen, so each is updated separately.
        if (cachedTopInfos.containsKey(topInfo.uid)) {
            cachedTopInfos.get(topInfo.uid).speaking = speak == 1;
        }

        if (micQueueList.size() > 0 && micQueueList.contains(topInfo)) {
            micQueueList.get(micQueueList.indexOf(topInfo)).speaking = speak == 1;
            if (!Logger2.isLoggable())
                Logger2.debug(TAG, "updateChannelMicDetailedInfoSpeakState uid = " + uid + " speak = " + speak);

            //坐席列表
            notifyClients(IChannelMicClient.class, "onAudienceQueryTopMicInfo", micQueueList);
        }
    }

    /**
     * Prefers the live queue head, falls back to firstMicTopInfo, and creates a blank entry if
     * both are missing, so callers never get null.
     */
    @Override
    public MicTopInfo getTopMicInfo() {
        MicTopInfo topMicTopInfo;
        if (micQueueList != null && micQueueList.size() > 0)
            topMicTopInfo = micQueueList.get(0);
        else
            topMicTopInfo = firstMicTopInfo;

        if (topMicTopInfo == null)
            topMicTopInfo = new MicTopInfo();

        // This sets the field on the returned object itself, which can be the queue head, rather
        // than on a copy.
        if (topMicTopInfo.name == null)
            topMicTopInfo.name = "";
        return topMicTopInfo;
    }


}
