/*
 * Turns incoming uid lists into audience entries published to IMicUiCore, resolving at most 50 at
 * a time. addUserList queues uids in pendingUids. When no batch is in flight, it moves up to 50 of
 * them into onlineVirtualUserMap, takes names from the user cache, and asks IUserCore for any that
 * are missing. Either the matching onRequestBasicUserInfo event or the 20-second timeout then
 * calls flushVirtualUsers. That method publishes the batch, clears it, and calls addUserList again
 * while uids remain queued. leaveCurrentChannel clears the queue, both maps and the query
 * bookkeeping.
 */
package com.garvato.core.mobilelive;

import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.mic.uicore.IMicUiCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileLiveVirtualUserInfoCore extends AbstractBaseCore implements IMobileLiveRequestVirtualUserInfoCore {


    /**
     * Every uid put into a batch since the last channel leave. It keeps a uid from being added to
     * a later batch a second time.
     */
    private Map<Long, AudienceInfo> virtualUserMap = new HashMap<>();
    /**
     * The batch currently being resolved. An empty map means no query is in flight and a new batch
     * may start.
     */
    private Map<Long, AudienceInfo> onlineVirtualUserMap = new HashMap<>();
    /**
     * Uids waiting for a batch, kept in arrival order. addAll does not check for duplicates, so a
     * uid can appear here more than once.
     */
    private List<Long> pendingUids = new ArrayList<>();

    public static final int maxOnlineUsers = 800;			//最大在线用户数，超过则不再请求用户信息
    /**
     * Number of uids sent in the last server query. The callback compares it with its own uid
     * count to recognise the matching reply.
     */
    private int pendingQueryCount = 0;
    /**
     * Codes returned by requestBasicUserInfo. A callback is considered only if its code is in this
     * list, and the list is cleared only on channel leave.
     */
    private List<String> queryIds = new ArrayList<>();
    private final static long queryTimeoutMs = 20 * 1000;	//查询用户的超时时间
    private UiHandler timeoutHandler = new UiHandler();		//查询超时定时器
    private final static int pageSize = 50;					//每次查询用户信息的数量
    private Runnable queryTimeoutTask = new Runnable() {	//请求用户信息超时的定时器任务

        @Override
        public void run() {

            Logger2.info("queryUidTaskTimeout", "queryUidTaskTimeout");

            flushVirtualUsers();
        }
    };

    /**
     * Registers this instance with ICoreManagerBase.addClient as soon as it is constructed.
     */
    public MobileLiveVirtualUserInfoCore() {
        ICoreManagerBase.addClient(this);
    }

    /**
     * The total count is forwarded before the size check, so it is updated even when the new uids
     * are discarded.
     */
    @Override
    public void addUserList(List<Long> uids, long increaseCount, long totalCount) {
        ICoreManagerBase.getCore(IMicUiCore.class).setTotalUserCount(totalCount);
        // Once the audience list holds 800 or more entries, the whole queue is discarded, not just
        // the uids from this call.
        if (ICoreManagerBase.getCore(IMicUiCore.class).getAudienceListSize() >= maxOnlineUsers) {	//超过最大用户数量，不处理
            Logger2.info(this, "query user more than " + maxOnlineUsers);
            pendingUids.clear();
        } else {	//在用户数量许可的范围内，请求添加用户的逻辑
            //累加用户id
            if (!StringUtils.isEmpty(uids)) {
                // One call adds at most 800 uids to the queue. For example, with 1000 uids only
                // indexes 0 to 799 are queued.
                if (uids.size() <= maxOnlineUsers) {
                    pendingUids.addAll(uids);
                } else {
                    pendingUids.addAll(uids.subList(0, maxOnlineUsers));
                }
            }
            Logger2.info(this, "addUserList size=" + (uids == null ? "null" : uids.size()) + ",mOnlineUserCache=" + pendingUids.size() + ",increaseCount=" + increaseCount + ",totalCount="
                    + totalCount);

            // A new batch starts only after the previous one has been flushed. Until then, new
            // uids simply wait in pendingUids.
            if (onlineVirtualUserMap.size() == 0 && pendingUids.size() != 0) {
                List<Long> needQueryUids = new ArrayList<>();		//需要查询的uid列表
                List<Long> currentBatchUids = new ArrayList<>();	//本批次查询的uid列表

                // Example: with 120 queued uids this pass takes 50 and leaves 70. The later passes
                // triggered by flushVirtualUsers take 50 and then 20.
                if(pendingUids.size() > pageSize){	//超过每页最大值
                    currentBatchUids.addAll(pendingUids.subList(0, pageSize));
                    // removeAll drops every occurrence of the batch uids, so duplicates further
                    // back in the queue are removed along with them.
                    pendingUids.removeAll(currentBatchUids);
                } else {							//不超过单页最大值，一次性全部查询
                    currentBatchUids.addAll(pendingUids);
                    pendingUids.clear();
                }


                for(Long uid : currentBatchUids) {		//遍历当前查询的用户id列表
                    AudienceInfo audienceInfo = new AudienceInfo();
                    audienceInfo.uid = uid;
                    audienceInfo.nickName = "手机YY新人";
                    // Cached users get their real nickname and icon at once. Uncached users keep
                    // the default nickname until the server reply fills them in.
                    UserInfo info = ICoreManagerBase.getCore(IUserCore.class).getCachedUserInfo(uid);	//首先从缓存里面取值
                    if (info == null) {	//本地缓存不存在，加入待查询列表
                        // The current user's own uid is never sent to the server. If it is not
                        // cached, it keeps the default nickname.
                        if (!ICoreManagerBase.getAuthCore().isCurrentUid(uid)) {
                            needQueryUids.add(uid);
                        }
                    } else {	//存在则直接展示
                        audienceInfo.uid = info.userId;
                        audienceInfo.nickName = info.nickName;
                        audienceInfo.iconUrl = info.iconUrl;
                    }
                    // A uid that was shown in an earlier batch is not added to this batch,
                    // although it may still have been put into needQueryUids above.
                    if (!virtualUserMap.containsKey(uid)) {	//防止重复添加用户
                        onlineVirtualUserMap.put(uid, audienceInfo);
                        virtualUserMap.put(uid, audienceInfo);
                    }
                }

                //请求没有查询过的虚拟用户的基础信息的逻辑
                if(!StringUtils.isEmpty(needQueryUids)) {	//本地缓存有未查询到的用户信息，需要向服务器请求
                    // Stored so that the callback can tell this query's reply apart by comparing
                    // uid counts.
                    pendingQueryCount = needQueryUids.size();
                    String queryCode = ICoreManagerBase.getCore(IUserCore.class).requestBasicUserInfo(needQueryUids, false);//请求需要查询的用户信息
                    queryIds.add(queryCode);

                    if (timeoutHandler != null) {    //启动查询超时监控
                        // Removing the callback first leaves only one timeout pending and restarts
                        // the 20 seconds for this query.
                        timeoutHandler.removeCallbacks(queryTimeoutTask);
                        timeoutHandler.postDelayed(queryTimeoutTask, queryTimeoutMs);
                    }
                } else {
                    Logger2.info(this, "addUserList do not need query! mOnlineVirtualUserMap.size=" + onlineVirtualUserMap.size());
                    // There is nothing to wait for, so the batch is published at once. This also
                    // moves on to the next batch.
                    flushVirtualUsers();    //直接显示本地缓存的虚拟用户列表
                }
            }
        }
    }

    /**
     * Publishes the current batch as a new list, then clears the batch and the count before
     * calling addUserList again. The clearing must come first, because addUserList starts a batch
     * only when onlineVirtualUserMap is empty.
     */
    private void flushVirtualUsers() {
        ArrayList<AudienceInfo> audienceInfoList = new ArrayList<>();
        audienceInfoList.addAll(onlineVirtualUserMap.values());

        ICoreManagerBase.getCore(IMicUiCore.class).setAudienceList(audienceInfoList);

        onlineVirtualUserMap.clear();
        pendingQueryCount = 0;

        if(!(StringUtils.isEmpty(pendingUids))){	//还有待查询的uid，继续查询下一批
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("MobileLiveCoreImpl", "MobileLiveCoreImpl MobileLiveRequestVirtualUserInfoCoreImpl increaseCount = 0  totalCount = 0");
            }
            // A null uid list adds nothing to the queue. The call only pulls the next batch out of
            // pendingUids.
            addUserList(null, 0, 0);
        }
    }

    /**
     * A reply is accepted only if its code was issued here, the batch is non-empty and its uid
     * count equals pendingQueryCount. For example, a reply for 50 uids while 30 are pending is
     * ignored.
     */
    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestBasicUserInfo(List<Long> uids, List<UserInfo> userInfoList, boolean isFromNet, CoreError error, String code) {
        if (queryIds.contains(code)) {
            if (!(StringUtils.isMapEmpty(onlineVirtualUserMap)) && pendingQueryCount == uids.size()) {	//仅处理当前批次的查询结果
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacks(queryTimeoutTask);
                }

                // Errors and empty lists still flush, so the batch appears with default names
                // instead of holding back the rest of the queue.
                if (error == null && !StringUtils.isEmpty(userInfoList) && !StringUtils.isEmpty(uids)) {
                    for (UserInfo userInfo : userInfoList) {
                        // Results are matched by userId, so returned users that are not in the
                        // current batch are skipped.
                        AudienceInfo audienceInfo = onlineVirtualUserMap.get(userInfo.userId);
                        if (audienceInfo != null) {
                            audienceInfo.nickName = userInfo.nickName;
                            audienceInfo.iconUrl = userInfo.iconUrl;
                        }
                    }
                    Logger2.info(this, "onRequestBasicUserInfo userInfoList.size=" + userInfoList.size() + ",mOnlineVirtualUserMap.size=" + onlineVirtualUserMap.size());
                    flushVirtualUsers();
                } else {
                    Logger2.info("onRequestBasicUserInfo", "data is null");
                    flushVirtualUsers();
                }
            } else {
                Logger2.info(this, "onRequestBasicUserInfo is not a virtual user!");
            }
        }
    }

    /**
     * Clears the queue, both maps, the count and the query codes, so the next channel starts with
     * no remembered uids.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info) {
        onlineVirtualUserMap.clear();
        pendingUids.clear();
        pendingQueryCount = 0;
        virtualUserMap.clear();
        queryIds.clear();
    }
}
