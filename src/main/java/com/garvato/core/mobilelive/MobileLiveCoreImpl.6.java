package com.garvato.core.mobilelive;
import android.content.Context;
import android.graphics.Bitmap;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.ent.DefaultEntRetryPolicy;
import com.garvato.core.foundation.ILocationClient;
import com.garvato.core.foundation.ILocationCore;
import com.garvato.core.foundation.LocationCache;
import com.garvato.core.im.TaskIDUtil;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MobileLiveCoreImpl extends AbstractBaseCore implements
        ConfigApi, ConfigListener,MobileLiveCoreExt {

    public static final boolean DEBUG_ENABLED = AppConfig.getInstance().isDebuggable();

    public boolean mobileLiveEnabled2;

    private boolean replayEnabled = true;

    private boolean localLikeAdded = false;

    private UiHandler handler = new UiHandler();

    private MobileLiveInfo mobileLiveInfo;

    /**
     * Only this map is synchronized. The other collections rely on being used from one thread.
     */
    private Map<Long, Long> pendingTimes = Collections.synchronizedMap(new HashMap<Long, Long>());

    private LinkedList<Long> virtualUserIds = new LinkedList<>();

    private long virtualUserCount;

    private Bitmap cachedScreenshot;

    private Map<Long, PendingLocationRequest> pendingLocationRequests = new HashMap<>();

    private class PendingLocationRequest {
        long taskId;
        String source;
        ResponseListener<String> callback;
        ErrorListener errorCallback;
        int flag;
        String extra;
    }

    private int randomDelayBound;

    private Random random = new Random();

    /**
     * Only logs a warning and requests no location.
     */
    public void getLocationFromBaiduMap(Context mContext) {
        Logger2.warn("MobileLiveCoreImpl", "getLocationFromBaiduMap no exit! Context = " + mContext, new Object[0]);
    }

    public void requestFindLocation(Context mContext, String source, ResponseListener<String> callback, ErrorListener errorCallback, int flag, String extra) {
        // A null context returns without notifying anyone, so neither callback is invoked.
        if (mContext == null) {
            return;
        }
        // With a cached location the clients are notified right away on this call. Otherwise the
        // answer arrives later through onReceiveLocation.
        LocationCache cache = ICoreManagerBase.getCore(ILocationCore.class).getCachedLocation();
        if (cache != null) {
            notifyClients(IMobileLiveClient.class,
                    "onGetFindLocation",
                    cache, source, callback, errorCallback, flag, extra);
        } else {
            // No cached location yet: remember the request and answer it in onReceiveLocation
            PendingLocationRequest request = new PendingLocationRequest();
            request.taskId = TaskIDUtil.getInstance().nextTaskId();
            request.source = source;
            request.callback = callback;
            request.errorCallback = errorCallback;
            request.flag = flag;
            request.extra = extra;
            // The request is keyed by its task id so onReceiveLocation can match the reply.
            pendingLocationRequests.put(request.taskId, request);
            ICoreManagerBase.getCore(ILocationCore.class).requestLocation(request.taskId, 0);
        }
    }

    @CoreEvent(coreClientKey = ILocationClient.class)
    public void onReceiveLocation(long taskId, LocationCache locationCache) {
        Logger2.info("MobileLiveCoreImpl", "taskId=" + taskId, new Object[0]);
        // Task ids not created by requestFindLocation find no entry and are ignored. A null
        // location is not forwarded.
        PendingLocationRequest request = pendingLocationRequests.get(taskId);
        if (request != null && locationCache != null) {
            notifyClients(IMobileLiveClient.class,
                    "onGetFindLocation",
                    locationCache, request.source, request.callback, request.errorCallback, request.flag, request.extra);
        }
    }

    @Override
    public boolean isCurrentUserAnchor() {
        // All four conditions must hold. A zero anchorUid or authCid means no anchor, even for a
        // logged-in user whose uid is zero.
        return LoginUtil.isLogined()
                && mobileLiveInfo.anchorUid > 0
                && mobileLiveInfo.anchorUid == LoginUtil.getUid()
                && mobileLiveInfo.authCid > 0;
    }

    public void requestLiveSync() {
        MobileLiveModelManager.getInstance().stopModelAfterRequest(20);
    }

    public boolean isMobileLiveState() {
        return mobileLiveEnabled2;
    }

    public void setMobileLiveState(boolean enabled) {
        mobileLiveEnabled2 = enabled;
        Logger2.info("setmobilelivestate", "set mobile live state =" + enabled, new Object[0]);
    }

    @Override
    public Bitmap getCoverBitmap() {
        return cachedScreenshot;
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap) {
        cachedScreenshot = bitmap;
    }

    @Override
    public void clearCoverBitmap() {
        cachedScreenshot = null;
    }

    private void postDelayedTask(long delay) {
        // Removing first keeps at most one screenshot task queued. Repeated calls push its run
        // time back rather than stacking runs.
        handler.removeCallbacks(cacheScreenshotTask);
        handler.postDelayed(cacheScreenshotTask, delay);
    }

    private void updateVirtualUser(long count) {
        // Both checks are needed to build the log string, which happens only in debuggable builds
        // at debug level.
        if (DEBUG_ENABLED && !Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("MobileLiveCoreImpl", "updateVirtualUser virtualUserCount=" + count, new Object[0]);
        }
        // The anchor schedules local count increases, while every other user asks the server for
        // virtual user info.
        if (isCurrentUserAnchor()) {
            if (virtualUserIds.isEmpty()) {
                return;
            }
            // Spread the virtual users randomly over one minute
            randomDelayBound = 60000 / virtualUserIds.size();
            handler.postDelayed(increaseCountTask, random.nextInt(randomDelayBound));
        } else {
            List<Long> list = null;
            // For a viewer, list stays null when there are no virtual ids, and virtualUserCount
            // keeps its old value in that case. It is only refreshed from the current queue size
            // when the queue is non-empty.
            if (!StringUtils.isEmpty(virtualUserIds)) {
                list = new ArrayList<>();
                list.addAll(virtualUserIds);
                virtualUserCount = virtualUserIds.size();
            }
            ICoreManagerBase.getCore(IMobileLiveRequestVirtualUserInfoCore.class).requestVirtualUserInfo(list, count, count);
        }
    }

    @Override
    public void requestTapeFansCount(String tapeId) {
        MobileLiveProtocol.GetTapeFansReq req =
                new MobileLiveProtocol.GetTapeFansReq();
        req.tapeId = tapeId;

        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "requestTapeFansCount: req = " + req.toString(), new Object[0]);
    }

    int lastTime = -1;

    @Override
    public void initLastTime() {
        lastTime = -1;
        Logger2.info("MobileLiveCoreImpl", "initLastTime: mLastTime=" + lastTime, new Object[0]);
    }

    @Override
    public void requestTape(String tapeId, int currentTime) {
        MobileLiveProtocol.GetTapeReq req =
                new MobileLiveProtocol.GetTapeReq();
        req.tapeId = tapeId;
        req.currentTime = Uint32.toUInt(currentTime);
        //同一个时间点的请求只发送一次
        if (lastTime != currentTime) {
            // lastTime is updated before the send, so a repeat call is suppressed even if this
            // send fails.
            lastTime = currentTime;
            sendEntRequest(req);
            Logger2.info("MobileLiveCoreImpl", "requestTape: req = " + req.toString(), new Object[0]);
        }

    }

    @Override
    public void onReplayProgress(long progress) {
    }

    @Override
    public void onReplayTimeChanged(long time) {
    }

    @Override
    public void updateReplayBallotInfo(long liveTime, long ballotNum, int ballotChanged) {
        notifyClients(IMobileLiveClient.class, "updateReplayCurrentBallotInfo", liveTime, ballotNum, ballotChanged);
    }

    @Override
    public void updateReplayTanmuInfo(long liveTime, MobileLiveTanmuInfo tanmuInfo) {
        notifyClients(IMobileLiveClient.class, "updateReplayCurrentTanmuInfo", liveTime, tanmuInfo);
    }

    public void notifyShowControlBar(boolean currentShow) {
        notifyClients(IMobileLiveClient.class, "onGetShowControlBar", currentShow);
    }

    @Override
    public void getReplayInfos(String liveId) {
        MobileLiveProtocol.QueryVideoUrlReq req = new MobileLiveProtocol.QueryVideoUrlReq();
        req.liveId = liveId;
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(10000, 0, 0.5F, false));
        Logger2.info("MobileLiveCoreImpl", "getReplayInfos: req = " + req.toString(), new Object[0]);
    }

    public void getReplayInfosWithTimestamp(String liveId, String timestamp) {
        MobileLiveProtocol.QueryVideoUrlReq req = new MobileLiveProtocol.QueryVideoUrlReq();
        req.liveId = liveId;
        // Same request as getReplayInfos, with the timestamp carried in extendInfo.
        req.extendInfo.put("timestamp", timestamp);
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(10000, 0, 0.5F, false));
        Logger2.info("MobileLiveCoreImpl", "getReplayInfos: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void notifyReplayPlayOrPause(boolean ifPlay) {
        notifyClients(IMobileLiveClient.class, "onReplayPlayOrPause", ifPlay);
    }

    @Override
    public void notifyBallotNum(long ballotNum) {
        notifyClients(IMobileLiveClient.class, "onUpateBallotNum", ballotNum);
    }

    @Override
    public void queryReplayNum(long uid) {
        MobileLiveProtocol.QueryReplayNumReq req = new MobileLiveProtocol.QueryReplayNumReq();
        req.uid = Uint32.toUInt(uid);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "QueryReplayNumReq: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void setMobileLiveTitle(String title) {
        MobileLiveProtocol.AnchorAlterTitleReq req = new MobileLiveProtocol.AnchorAlterTitleReq();
        req.title = title;
        ICoreManagerBase.getEntCore().sendRequest(req, new DefaultEntRetryPolicy(5000, 1, 0.5F, false));
        Logger2.info("MobileLiveCoreImpl", "setMobileLiveTitle: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void deleteReplayHistories(List<String> pidList) {
        // A null list only logs and sends nothing. An empty list still sends a request with no
        // ids.
        if (null == pidList) {
            Logger2.info("MobileLiveCoreImpl", "deleteMobileLiveReplayHistories: pidList = null", new Object[0]);
        } else {
            MobileLiveProtocol.DeleteRecordHistoryReq req = new MobileLiveProtocol.DeleteRecordHistoryReq();
            req.pidList.addAll(pidList);
            sendEntRequest(req);
            Logger2.info("MobileLiveCoreImpl", "deleteMobileLiveReplayHistories: req = " + req.toString(), new Object[0]);

        }
    }

    public boolean hasChannelPower() {
        return ICoreManagerBase.getChannelCore().hasChannelPower();
    }

    public ChannelLoginUserPowerInfo getChannelLoginUserPowerInfo() {
        return ICoreManagerBase.getChannelCore().getChannelLoginUserPowerInfo();
    }

    /**
     * Returns null for null input and an empty map when the input has no entries.
     */
    private Map<Integer, List<MobileLiveTanmuInfo>> parseTanmuMap(Map<Uint32, MobileLiveProtocol.MobileLiveTanmuList> tanmuList) {
        if (tanmuList == null) {
            return null;
        }
        Map<Integer, List<MobileLiveTanmuInfo>> tanmuMap = new HashMap<>();

        Iterator<Uint32> mapIterator = tanmuList.keySet().iterator();

        if (mapIterator == null) {
            return tanmuMap;
        }

        while (mapIterator.hasNext()) {
            List<MobileLiveTanmuInfo> tempTanmuList = new ArrayList<>();
            Uint32 key = mapIterator.next();
            MobileLiveProtocol.MobileLiveTanmuList temp = tanmuList.get(key);
            if (temp == null) {
                continue;
            }
            List<MobileLiveProtocol.MobileLiveTanmuInfoMarshall> tempList = temp.content;
            List<String> nickList = new ArrayList<>();
            if (temp.extendInfo.containsKey("nicks")) {
                String nicks = temp.extendInfo.get("nicks");
                try {
                    nickList = JsonParser.parseJsonList(nicks, String.class);
                } catch (Exception e) {
                    Logger2.error("MobileLiveCoreImpl", e);
                }
            }
            // A list with no content is dropped without adding its key, so the result can have
            // fewer keys than the input.
            if (tempList == null) {
                continue;
            }
            for (int i = 0; i < tempList.size(); i++) {
                MobileLiveTanmuInfo info = new MobileLiveTanmuInfo();
                MobileLiveProtocol.MobileLiveTanmuInfoMarshall marshallInfo = tempList.get(i);
                if (marshallInfo == null) {
                    continue;
                }
                info.uid = marshallInfo.uid.longValue();
                info.content = marshallInfo.content;
                // Nicks are matched to content by index. A skipped null entry still consumes its
                // index, so later nicks stay aligned with their original positions. A missing or
                // unparsable "nicks" value leaves the list empty and info.nick unset.
                if (nickList.size() > i) {
                    if (nickList.get(i) != null) {
                        info.nick = nickList.get(i);
                    }
                }
                tempTanmuList.add(info);
            }
            // The Uint32 key is stored as an int key in the returned map.
            tanmuMap.put(key.intValue(), tempTanmuList);
        }
        return tanmuMap;
    }

    public void reset() {
        // State is cleared before the refresh is posted, so the refresh sees the emptied
        // collections and a zero count.
        pendingTimes.clear();
        virtualUserIds.clear();
        virtualUserCount = 0;
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Same remove-then-post pattern, so the refresh runs once as soon as possible however many
        // times it is scheduled.
        handler.removeCallbacks(onlineUserListTask);
        handler.post(onlineUserListTask);
    }

    /**
     * Returns null, not an empty list, for null or empty input. If every row fails to parse, the
     * result has an empty replayList.
     */
    private ReplayList parseReplayList(List<Map<String, String>> datas) {
        ReplayList info = null;
        if (datas != null && datas.size() > 0) {

            info = new ReplayList();
            info.replayList = new ArrayList<>();

            for (Map<String, String> data : datas) {
                if (data == null || data.size() <= 0) {
                    continue;
                }
                // Each row is parsed on its own. A missing or non-numeric numeric field throws and
                // is caught here, so only that row is dropped and the rest still parse.
                try {
                    ReplayList.ReplayItem item = new ReplayList.ReplayItem();
                    item.anchorUid = Long.parseLong(data.get("uid"));
                    item.ballotCount = Integer.parseInt(data.get("ballot"));
                    item.guestCount = Integer.parseInt(data.get("viewer"));
                    item.record_viewer = Integer.parseInt(data.get("record_viewer"));
                    item.title = data.get("title");
                    item.startTime = Long.parseLong(data.get("t_begin"));
                    item.endTime = Long.parseLong(data.get("t_end"));
                    item.video_url = data.get("video_url");
                    item.image_url = data.get("image_url");
                    item.flag = Integer.parseInt(data.get("flag"));
                    item.live_id = data.get("live_id");

                    // Location prefers key "1" and falls back to "position" when "1" is null or
                    // empty. The fallback may itself be null.
                    String location = data.get("1");
                    if (location != null && !location.isEmpty()) {
                        item.location = location;
                    } else {
                        location = data.get("position");
                        item.location = location;
                    }

                    info.replayList.add(item);
                } catch (Exception e) {
                    Logger2.error("MobileLiveCoreImpl", e);
                }
            }
            Logger2.info("MobileLiveCoreImpl", "LeaveReplayInfo=" + info, new Object[0]);
        }
        return info;
    }

    /**
     * Same rules as parseReplayList, with "vr" also required as a number. page is always 1 and
     * isLastPage is copied unchanged.
     */
    private AnchorReplayInfo parseAnchorReplayInfo(List<Map<String, String>> datas, int isLast) {
        AnchorReplayInfo info = null;
        if (datas != null && datas.size() > 0) {

            info = new AnchorReplayInfo();
            info.isLastPage = isLast;

            info.replayList = new ArrayList<>();
            info.page = 1;

            for (Map<String, String> data : datas) {
                if (data == null || data.size() <= 0) {
                    continue;
                }
                try {
                    AnchorReplayInfo.AnchorReplayPageInfo replayInfo = new AnchorReplayInfo.AnchorReplayPageInfo();
                    replayInfo.anchorUid = Long.parseLong(data.get("uid"));
                    replayInfo.ballotCount = Integer.parseInt(data.get("ballot"));
                    replayInfo.guestCount = Integer.parseInt(data.get("viewer"));
                    replayInfo.record_viewer = Integer.parseInt(data.get("record_viewer"));
                    replayInfo.title = data.get("title");
                    replayInfo.startTime = Long.parseLong(data.get("t_begin"));
                    replayInfo.endTime = Long.parseLong(data.get("t_end"));
                    replayInfo.video_url = data.get("video_url");
                    replayInfo.image_url = data.get("image_url");
                    replayInfo.flag = Integer.parseInt(data.get("flag"));
                    replayInfo.live_id = data.get("live_id");
                    replayInfo.vr = Integer.parseInt(data.get("vr"));

                    String location = data.get("1");
                    if (location != null && !location.isEmpty()) {
                        replayInfo.location = location;
                    } else {
                        location = data.get("position");
                        replayInfo.location = location;
                    }

                    info.replayList.add(replayInfo);
                } catch (Exception e) {
                    Logger2.error("MobileLiveCoreImpl", e);
                }
            }
            Logger2.info("MobileLiveCoreImpl", "AnchorReplayInfo=" + info, new Object[0]);
        }
        return info;
    }

    @Override
    public void setReplayEnabled2(boolean enabled) {
        replayEnabled = enabled;
    }

    public boolean isReplayEnabled2() {
        return replayEnabled;
    }

    @Override
    public void anchorQueryPredict() {
        MobileLiveProtocol.AnchorQueryPredictReq req = new MobileLiveProtocol.AnchorQueryPredictReq();
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "anchorQueryPredict: req = " + req.toString(), new Object[0]);
    }

    @Override
    public void anchorStartPredict(long count, String title) {
        MobileLiveProtocol.AnchorStartPredictReq req = new MobileLiveProtocol.AnchorStartPredictReq();
        req.title = title;
        req.count = Uint32.toUInt(count);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "anchorStartPredict: req = " + req.toString(), new Object[0]);
    }

    public void addLocalLike() {
        // Only notifies clients and does not change localLikeAdded.
        notifyClients(IMobileLiveClient.class, "onAddLocalLike");
    }

    public boolean isLocalLikeAdded() {
        return localLikeAdded;
    }

    //-------------------------------预测事件START-------------------------

    @Override
    public void anchorAbandonPredict(long pid) {
        MobileLiveProtocol.AnchorAbandonPredictReq req = new MobileLiveProtocol.AnchorAbandonPredictReq();
        req.pid = Uint32.toUInt(pid);
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "anchorAbandonPredict: req = " + req.toString(), new Object[0]);
    }
    //-------------------------------预测事件STOP-------------------------

    @Override
    public long getServerTime() {
        // The current sub-channel's online count plus the virtual users last counted in
        // updateVirtualUser.
        return ICoreManagerBase.getChannelCore().getOnlineCount(ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid) + virtualUserCount;
    }

    @Override
    public void getBs2Token(String sName) {
        MobileLiveProtocol.GetBs2TokenReq req = new MobileLiveProtocol.GetBs2TokenReq();
        req.name = sName;
        sendEntRequest(req);
        Logger2.info("MobileLiveCoreImpl", "getBs2TokenReq: req = " + req.toString(), new Object[0]);
    }
}
