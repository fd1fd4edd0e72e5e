/*
 * Keeps a window of recommended channels around the one on screen so the user can swipe to the
 * next or previous channel, fetching more pages over HTTP as the window's ends are reached.
 * startSlipChannel seeds the current channel and requests page 1. Each response raises pageNum and
 * goes to the shared ChannelListParser on TaskScheduler. The parser drops channels already in
 * history or in the list on the main thread, then mergeChannelInfos appends or prepends them by
 * lastDirection and trims around currentIndex. getNextChannelInfo and getPreviousChannelInfo
 * return null while a page is loading, and ITouchComponentClient is later told through
 * silentChangeChannel to retry; channel-link events decide when finishIfNotJoining may reset
 * everything.
 */
package com.garvato.core.slipchannel;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.message.ChannelKickoffInfo;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.json.JsonUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.HomeApi;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.EnvUriSetting;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.LivingCoreConstant;
import com.garvato.core.UrlSettings;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.slipchannel.SlipChannelInfo;
import com.garvato.core.channel.slipchannel.SlipParam;
import com.garvato.core.live.LiveCore.ILiveCore;
import com.garvato.core.live.livedata.LocationInfo;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.utils.CommonParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 滑动切换频道的频道数据层.
 */
public class SlipChannelCoreImpl extends AbstractBaseCore implements ISlipChannelCore {
    public static final String logTag = "SlipChannelImp";
    /**
     * Keys read from the channel-list response (code, data) and from the config response (history,
     * livetime, enabled, neighbor, updown); pageKey names the page request parameter.
     */
    public static final String codeKey = "code";
    public static final String dataKey = "data";
    public static final String historyKey = "history";
    public static final String livetimeKey = "livetime";
    public static final String enabledKey = "enabled";
    public static final String neighborKey = "neighbor";
    public static final String pageKey = "page";
    public static final String updownKey = "updown";


    /**
     * These values are shared by lastDirection and ChannelListParser.loadMode. Only modeNext and
     * modePrevious produce notifications (1 and 3 respectively), while modeLast and modeFirst mark
     * quiet prefetches fired when a move lands on an end of the list.
     */
    public static final int modeNone = -1;
    public static int modeNext = 1;
    public static int modeLast = 3;
    public static int modePrevious = 2;
    public static int modeFirst = 4;
    public static int modeIdle = 0;

    /**
     * Bound to the main looper; the parser posts its filtering and merging here, and
     * clearDataRunnable is scheduled on it.
     */
    UiHandler mainHandler;
    /**
     * 存储当前频道列表
     */
    public List<SlipChannelInfo> channelInfoList = new LinkedList<>();
    /**
     * 存储历史频道列表
     */
    public Queue<SlipChannelInfo> historyQueue = new LinkedList<>();
    /**
     * 历史条数
     */
    public int historySize = 50;
    /**
     * 是否开启频道数据,默认开启
     */
    public int featureEnabled = 1;
    /**
     * 频道列表源的大小,默认是6
     */
    public int neighborCount = 6;
    /**
     * 直播时间
     */
    public long liveTimeSeconds = 120;
    /**
     * cachesize
     */
    public int updownCount = 10;
    /**
     * //页码
     */
    public int pageNum = 1;
    /**
     * //标识是否需要服务器的数据信息
     */
    public boolean canRequest;
    /**
     * Uids from pages fetched while sourceType is 14 and live state is 1. syncLiveUid removes a
     * uid once its channel is shown, and flushPendingUids sends whatever is left in one batch.
     */
    public List<Long> pendingUids;
    /**
     * //标识是否是摇一摇进入
     */
    public int shakeMode;
    /**
     * Passed to sendShakeUid for each uid reported singly; only configureRequest's case 14 sets
     * it, and resetState empties it.
     */
    public String shakeParam;
    /**
     * 当前频道请求数据的时候的id
     */
    public String shakeKey;
    /**
     * 模块id
     */
    public int moduleId;
    /**
     * 加载状态 1-正常并且有数据 2-正在加载 暂停接口反向请求 0-其他
     */
    public int loadState;
    /**
     * The channel on screen. It is not in channelInfoList until a merge finds or inserts it, so
     * currentIndex is only meaningful after the first merge.
     */
    private SlipChannelInfo currentChannelInfo = null;
    /**
     * 当前频道在列表中的位置
     */
    private int currentIndex = 0;
    /**
     * Chosen by configureRequest from sourceType; resetState and startChannelListUpdate put back
     * the recommend URL.
     */
    private String requestUrl;
    /**
     * Set by startChannelListUpdate and cleared only by resetState. While false, the parser
     * discards responses and the media callback does nothing.
     */
    private boolean isStarted;
    /**
     * Together with isJoinPending this gates finishIfNotJoining: state is reset only when both are
     * false.
     */
    private boolean isRequestActive;
    private boolean isJoinPending;
    /**
     * Stays 0 until configureRequest sets it. A value of 14 additionally turns on uid reporting in
     * syncLiveUid, flushPendingUids and the parser.
     */
    private int sourceType;
    /**
     * Set before each move's bounds check, so it holds the attempted direction even when the move
     * returned null; the merge and the no-video skip both read it.
     */
    private int lastDirection = modeIdle;
    /**
     * Stays true until the first merge; until then a channel without video is never skipped
     * automatically.
     */
    private boolean isFirstLoad = true;
    /**
     * Set false when media reports no video for the current channel. The next move then deletes
     * that channel from the list unless the template is social.
     */
    private boolean hasVideoStream = true;
    /**
     * 是否等待加入channel回调
     */
    public boolean awaitingJoin;
    /**
     * Filled by cacheChannelList; configureRequest's case 2 copies the entry under
     * slipParam.cacheKey into channelInfoList.
     */
    private HashMap<String, List<SlipChannelInfo>> cachedChannelLists = new HashMap<>();

    public SlipChannelCoreImpl() {
        this.isStarted = false;
        // Starting true means join failure and kick events cannot reset anything until
        // stopSlipChannel clears it.
        this.isRequestActive = true;
        this.isJoinPending = false;
        this.requestUrl = LinkUriProvider.SHAKE2_RECOMMEND_URL;
        this.mainHandler = new UiHandler(Looper.getMainLooper());
        this.sourceType = 0;
        this.currentIndex = 0;
        this.canRequest = true;
        this.pendingUids = new LinkedList<>();
        // 摇一摇
        this.shakeMode = 0;
        this.shakeParam = "";
        //加载状态
        this.loadState = 0;
        this.awaitingJoin = false;
        // register this core for events
        ICoreManagerBase.addClient(this);
    }

    /**
     * Repeat calls are ignored until resetState clears isStarted. If configureRequest ran first
     * and left a non-zero sourceType, its URL, parameters and seeded list are kept; otherwise all
     * state is reset to the recommend source.
     */
    public void startChannelListUpdate(long sid, long ssid, long uid, String vt, String tpl) {
        if (isStarted) {
            Logger2.info(logTag, "startUpdateChannelList already start!");
            return;
        }
        if (sourceType == 0) {
            // 设置默认值，并清理占用数据
            resetState();
            requestUrl = LinkUriProvider.SHAKE2_RECOMMEND_URL;
            // New parameters drop every key an earlier configureRequest added.
            requestParams = CommonParamUtil.createParams();
        }
        // Lets the first onJoinChannelSuccess after this start correct the seeded channel's sid
        // and ssid.
        awaitingJoin = true;

        isStarted = true;
        initCurrentChannelInfo(sid, ssid, uid, tpl);
        // With modeIdle, neither a failure nor a success of the first page sends a notification,
        // since both paths only notify for next or previous.
        channelListParser.setLoadMode(modeIdle);
        pageNum = 1;
        // Reports the starting channel's uid (case 14 only) before any list exists, so pendingUids
        // cannot contain it yet.
        syncLiveUid(currentChannelInfo.uid);
        requestChannelList(pageNum);
    }

    /**
     * One instance serves every request, so each response and each move overwrite its responseBody
     * and loadMode. The loadMode seen when the merge runs decides which notification is sent.
     */
    public ChannelListParser channelListParser = new ChannelListParser(); // 解析与执行频道列表响应


    /**
     * pageNum advances only on success, so a failed page is requested again under the same number.
     * Parsing is moved off the callback onto TaskScheduler with no delay.
     */
    ResponseListener<String> channelListListener = new ResponseListener<String>() {
        @Override
        public void onResponse(final String responseBody) {
            Logger2.info(logTag, "onResponse: %d", responseBody.length());
            // 成功
            pageNum++;
            canRequest = true;
            channelListParser.setResponseBody(responseBody);
            TaskScheduler.getInstance().postDelayed(channelListParser, 0);
        }
    };

    /**
     * Reopens the request gate so the next move can retry, and tells the UI that the move failed
     * (1 next, 3 previous). Failed modeLast, modeFirst and modeIdle prefetches are silent.
     */
    ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(RequestError error) {
            Logger2.warn(logTag, "[onErrorResponse]" + error);

            canRequest = true;
            if (channelListParser.loadMode == modePrevious) {
                notifyClients(ITouchComponentClient.class, "silentChangeChannelError", new Object[]{3});
            } else if (channelListParser.loadMode == modeNext) {
                notifyClients(ITouchComponentClient.class, "silentChangeChannelError", new Object[]{1});
            }
        }
    };

    /**
     * Shared by every list request; configureRequest adds location, uid, search and module keys,
     * and requestChannelList rewrites page each time.
     */
    HttpRequestParams requestParams = CommonParamUtil.createParams();

    /**
     * Allows one request at a time: a call made while one is outstanding is dropped, not queued.
     * For example, a modeLast prefetch is in flight and the user then swipes past the end. The
     * second request is dropped, but loadMode becomes modeNext and loadState 2, so the prefetch's
     * answer sends silentChangeChannel 1.
     */
    private void requestChannelList(int page) {
        if (canRequest) { //防止发起多次相同请求
            canRequest = false; //防止发起多次相同请求
            if (requestParams == null) {
                requestParams = CommonParamUtil.createParams();
            }
            requestParams.put(pageKey, String.valueOf(page));

            try {
                Logger2.info(logTag, "[requestData] page=" + page);
                // Exceptions thrown while sending are only logged.
                HttpRequestManager.getInstance().request(requestUrl, requestParams, channelListListener, errorListener);
                if (!Logger2.isDebug()) {
                    Logger2.debug(logTag, "[requestData] url=%s", HttpRequestManager.getRequestUrl(requestUrl, requestParams));
                }
            } catch (Throwable e) {
                Logger2.error(logTag, "requestChannelListInfoError! " + e);
            }
        }
    }

    /**
     * 初始化从外部传入的频道信息
     *
     * @param sid 频道id
     * @param ssid 子频道id
     * @param uid 主播id
     */
    private void initCurrentChannelInfo(long sid, long ssid, long uid, String tpl) {
        // currentIndex is set to 0 even though the channel is not in the list yet; the first merge
        // inserts it and corrects the index.
        SlipChannelInfo temp = new SlipChannelInfo();
        temp.sid = sid;
        temp.ssid = ssid;
        temp.uid = uid;
        try {
            // Long.valueOf throws NumberFormatException for a null or non-numeric tpl; that is
            // caught, and tpl keeps SlipChannelInfo's default.
            temp.tpl = Long.valueOf(tpl);
        } catch (Throwable tr) {
            Logger2.info(logTag, "tpl convert to long error!");
        }
        Logger2.info(logTag, "initCurrentChannelInfo" + " sid=" + temp.sid + ",ssid=" + temp.ssid + ",uid=" + temp.uid + ",tpl=" + temp.tpl);
        currentChannelInfo = temp;
        currentIndex = 0;
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // 清理数据
        channelInfoList.clear();
        historyQueue.clear();
        // Clearing isStarted makes any parse still in flight a no-op and allows
        // startChannelListUpdate to run again.
        isStarted = false;
        //加载状态
        loadState = 0;
        // With sourceType back to 0, the next start resets state itself unless configureRequest
        // runs first. pendingUids, cachedChannelLists, requestParams and the config values are
        // left untouched here.
        sourceType = 0;
        currentIndex = 0;
        currentChannelInfo = null;
        isFirstLoad = true;
        lastDirection = modeIdle;
        requestUrl = LinkUriProvider.SHAKE2_RECOMMEND_URL;
        hasVideoStream = true;
        pageNum = 1;
        canRequest = true;
        shakeMode = 0;
        shakeParam = "";
        moduleId = 0;
        shakeKey = "";
        awaitingJoin = false;
    }


    /**
     * 未加入频道，获取频道数据时调用
     */
    public void finishIfNotJoining() {
        //停止下载频道信息,
        //移除频道数据,
        if (!isRequestActive && !isJoinPending) {
            // The flush must come before the reset, because resetState zeroes sourceType and
            // shakeMode and the flush conditions would then fail.
            flushPendingUids();
            resetState();
        }
    }

    /**
     * Sends every uid fetched but never shown in one call, with shakeKey, moduleId and "2", then
     * empties the list. If live state is not 1 or shakeMode is not 1, the list is kept.
     */
    private void flushPendingUids() {
        if (sourceType == 14 && !StringUtils.isEmpty(pendingUids)) {
            if (ICoreManagerBase.getCore(ILiveCore.class).getLiveState() == 1 && shakeMode == 1) {
                ICoreManagerBase.getCore(ILiveCore.class).sendShakeUids(pendingUids, shakeKey, moduleId, "2");
                pendingUids.clear();
            }
        }
    }

    /**
     * A uid that came in a fetched page is only taken off pendingUids so it is not sent again in
     * the batch; any other uid is sent at once. For example, with pending [5, 7], showing uid 7
     * leaves [5], while showing uid 9 calls sendShakeUid for 9.
     */
    private void syncLiveUid(long uid) {
        if (sourceType == 14 && ICoreManagerBase.getCore(ILiveCore.class).getLiveState() == 1 && shakeMode == 1) {
            if (pendingUids.contains(uid)) {
                // Long.valueOf makes this call List.remove(Object) rather than the remove(int
                // index) overload.
                pendingUids.remove(Long.valueOf(uid));
            } else {
                ICoreManagerBase.getCore(ILiveCore.class).sendShakeUid(shakeParam, moduleId, uid);
            }
        }

    }

    /**
     * 把当前播放过的频道记录添加到history数据
     *
     * @param record 频道信息
     */
    private void addHistoryRecord(SlipChannelInfo record) {
        // Duplicates are found with contains, which relies on SlipChannelInfo.equals. Once the
        // queue holds historySize entries, the oldest is polled before the new one is offered.
        if (record != null) {
            if (!historyQueue.contains(record)) { //需要去重
                try {
                    String str = "";
                    if (historyQueue.size() >= historySize) {
                        SlipChannelInfo tmpInfo = historyQueue.poll();
                        historyQueue.offer(record);
                        str = tmpInfo == null ? "null" : tmpInfo.sid + "--" + tmpInfo.ssid + ",queue.size=" + historyQueue.size();
                        Logger2.info(logTag, "addHistoryRecords" + " channelInfo.sid=" + record.sid + ",ssid=" + record.ssid + ",tmpInfo=" + str);
                    } else {
                        historyQueue.offer(record);
                        str = "queue.size=" + historyQueue.size();
                        Logger2.info(logTag, "addHistoryRecords" + " channelInfo.sid=" + record.sid + ",ssid=" + record.ssid + "," + str);
                    }
                } catch (Throwable tr) {
                    Logger2.error(logTag, "addHistoryRecords error!");
                }
            }
        }
    }

    @Override
    public SlipChannelInfo getNextChannelInfo() {
        // Returns null when nothing can be shown yet. In that case loadState is 2, and once a page
        // is merged the UI is told to call again.
        try {
            SlipChannelInfo oldChannelInfo = currentChannelInfo;
            if (StringUtils.isEmpty(channelInfoList)) {
                // 重新请求数据
                channelListParser.setLoadMode(modeNext);
                loadState = 2;
                Logger2.info(logTag, "[getNextChannelInfo] mCurrentIndex=" + currentIndex + ",size=" + channelInfoList.size() + ",mPageNum=" + pageNum);
                requestChannelList(pageNum);
                return null;
            } else {
                addHistoryRecord(currentChannelInfo);

                if (!hasVideoStream && !isSocialBusiness()) {
                    if (currentIndex < channelInfoList.size()) {
                        channelInfoList.remove(currentIndex);
                        Logger2.info(logTag, "getNextChannelInfo remove stop open channel sid=" + currentChannelInfo.sid + ",ssid=" + currentChannelInfo.ssid);
                        // Pulls the index back one slot with wrap-around, so the increment below
                        // lands on the channel that followed the removed one. For example, with
                        // [A, B, C] and B removed at index 1, the list becomes [A, C], (2 + 1 - 1)
                        // % 2 = 0, and the increment picks C.
                        currentIndex = channelInfoList.isEmpty() ? 0 : (channelInfoList.size() + currentIndex - 1) % channelInfoList.size();
                    }
                }
                currentIndex += 1;
                lastDirection = modeNext;
                //判断是否越界
                if (currentIndex >= channelInfoList.size()) {
                    channelListParser.setLoadMode(modeNext);
                    Logger2.info(logTag, "[getNextChannelInfo] mCurrentIndex=" + currentIndex + ",size=" + channelInfoList.size() + ",mPageNum=" + pageNum);
                    requestChannelList(pageNum);
                    currentIndex -= 1;
                    loadState = 2;
                    return null;
                } else {
                    currentChannelInfo = channelInfoList.get(currentIndex);
                    syncLiveUid(currentChannelInfo.uid);
                    // Landing on the last entry prefetches the next page in modeLast. Its arrival
                    // sends no notification, because loadState is not 2.
                    if (currentIndex == channelInfoList.size() - 1) {
                        channelListParser.setLoadMode(modeLast);
                        Logger2.info(logTag, "[getNextChannelInfo] mCurrentIndex=" + currentIndex + ",size=" + channelInfoList.size() + ",mPageNum=" + pageNum);
                        requestChannelList(pageNum);
                    }
                    if (currentChannelInfo == null) {
                        loadState = 2;
                        Logger2.warn(logTag, "mCurrentIndex=" + currentIndex + ",mChannelInfoList.size=" + (channelInfoList == null ? 0 : channelInfoList.size()));
                    }

                }
                if (currentChannelInfo != null) {
                    // Clears the first-stream mark of the channel being left, so a no-video report
                    // can act on it again if the user returns.
                    oldChannelInfo.firstSteam = 0;
                    Logger2.info(logTag, "size=" + channelInfoList.size() + "mCurrentIndex=" + currentIndex + ",mCurrentChannelInfo,uid=" + currentChannelInfo.uid + ",sid=" + currentChannelInfo.sid + ",ssid=" + currentChannelInfo.ssid);
                }

                return currentChannelInfo;
            }
        } catch (Throwable tr) {
            // Any exception returns null without touching loadState.
            Logger2.error(logTag, "getNextChannelInfo error=" + tr);
            return null;
        }

    }


    /**
     * Run liveTimeSeconds after a successful join. The next move then finds an empty list and
     * fetches from the current pageNum; history is kept, so channels already seen stay filtered
     * out.
     */
    private void clearChannelData() {
        if (channelInfoList.size() > 0) {
            channelInfoList.clear();
            currentIndex = 0;
            flushPendingUids();
            Logger2.info(logTag, "checkIsClearData clear data");
        }
    }


    @Override
    public SlipChannelInfo getPreviousChannelInfo() {

        try {
            SlipChannelInfo oldChannelInfo = currentChannelInfo;
            if (StringUtils.isEmpty(channelInfoList)) {
                // 重新请求数据
                channelListParser.setLoadMode(modePrevious);
                loadState = 2;
                Logger2.info(logTag, "[getPreviousChannelInfo] mCurrentIndex=" + currentIndex + ",size=" + channelInfoList.size() + ",mPageNum=" + pageNum);
                requestChannelList(pageNum);
                return null;
            } else {
                addHistoryRecord(currentChannelInfo);

                if (!hasVideoStream && !isSocialBusiness()) {
                    if (currentIndex < channelInfoList.size()) {
                        channelInfoList.remove(currentIndex);
                        Logger2.info(logTag, "getPreviousChannelInfo remove stop open channel sid=" + currentChannelInfo.sid + ",ssid=" + currentChannelInfo.ssid);
                        // Keeps the index at the slot the removed channel held, so the decrement
                        // below reaches its predecessor. For example, with [A, B, C] and B
                        // removed, the list becomes [A, C], 1 % 2 = 1, and the decrement picks A.
                        currentIndex = channelInfoList.isEmpty() ? 0 : currentIndex % channelInfoList.size();
                    }
                }
                currentIndex--;
                lastDirection = modePrevious;
                if (currentIndex < 0) {
                    channelListParser.setLoadMode(modePrevious);
                    Logger2.info(logTag, "[getPreviousChannelInfo] mCurrentIndex=" + currentIndex + ",size=" + channelInfoList.size() + ",mPageNum=" + pageNum);
                    // Both directions draw from the same rising pageNum, so earlier channels are
                    // simply the next server page, placed in front by the merge because
                    // lastDirection is modePrevious.
                    requestChannelList(pageNum);
                    currentIndex += 1;
                    loadState = 2;
                    return null;
                } else {
                    currentChannelInfo = channelInfoList.get(currentIndex);
                    syncLiveUid(currentChannelInfo.uid);
                    // Landing on the first entry prefetches in modeFirst, which merges quietly.
                    if (currentIndex == 0) {
                        channelListParser.setLoadMode(modeFirst);
                        Logger2.info(logTag, "[getPreviousChannelInfo] mCurrentIndex=" + currentIndex + ",size=" + channelInfoList.size() + ",mPageNum=" + pageNum);
                        requestChannelList(pageNum);
                    }
                    if (currentChannelInfo == null) {
                        loadState = 2;
                        Logger2.warn(logTag, "mCurrentIndex=" + currentIndex + ",mChannelInfoList.size=" + (channelInfoList == null ? 0 : channelInfoList.size()));
                    }
                }
                if (currentChannelInfo != null) {
                    Logger2.info(logTag, "mCurrentIndex=" + currentIndex + ",mCurrentChannelInfo,uid=" + currentChannelInfo.uid + ",sid=" + currentChannelInfo.sid + ",ssid=" + currentChannelInfo.ssid);
                    oldChannelInfo.firstSteam = 0;
                }
                return currentChannelInfo;
            }
        } catch (Throwable tr) {
            Logger2.error(logTag, "getPreviousChannelInfo errot=" + tr);
            return null;
        }

    }

    @Override
    public void startSlipChannel(long sid, long ssid, long uid, String vt, String tpl) {
        // Reopens the gate that stopSlipChannel closed before starting or resuming the update.
        isRequestActive = true;
        startChannelListUpdate(sid, ssid, uid, vt, tpl);

    }

    @Override
    public void stopSlipChannel() {
        // The reset happens now only if no join is pending; otherwise it waits for the next join
        // failure, leave or kick event.
        isRequestActive = false;
        finishIfNotJoining();
    }

    /**
     * Runs on TaskScheduler to parse a list response and report failures. Usable pages go to the
     * main thread for filtering and merging.
     */
    public class ChannelListParser implements Runnable {

        private String responseBody;
        private int loadMode;

        public ChannelListParser(String responseBody) {
            this.responseBody = responseBody;
        }

        public ChannelListParser() {


        }

        public void setResponseBody(String responseBody) {
            this.responseBody = responseBody;
        }

        public void setLoadMode(int loadMode) {
            this.loadMode = loadMode;
        }

        /**
         * Appends for modeNext and prepends for modePrevious, then finds currentChannelInfo; if it
         * is missing, it is inserted at the middle. With updownCount 10, moving next through 25
         * entries with current at 15 keeps entries 5 to 24 and sets the index to 10. Moving
         * previous with current at 8 keeps entries 0 to 17 and leaves the index at 8. Any other
         * direction only appends and inserts.
         */
        private void mergeChannelInfos(final ArrayList<SlipChannelInfo> channelInfoList) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // From here on, a channel without video may be skipped automatically.
                    isFirstLoad = false;
                    if (lastDirection == modeNext) {
                        Logger2.info(logTag, "befor handle data index=" + currentIndex + ",current info size=" + SlipChannelCoreImpl.this.channelInfoList.size() + ",need add info size=" + channelInfoList.size());
                        SlipChannelCoreImpl.this.channelInfoList.addAll(channelInfoList);
                        currentIndex = SlipChannelCoreImpl.this.channelInfoList.indexOf(currentChannelInfo);
                        if (currentIndex == -1) {
                            // Example: a first page of 6 channels without the current one puts it
                            // at index 3 of 7.
                            SlipChannelCoreImpl.this.channelInfoList.add(SlipChannelCoreImpl.this.channelInfoList.size() / 2, currentChannelInfo); //选最中间
                            currentIndex = SlipChannelCoreImpl.this.channelInfoList.indexOf(currentChannelInfo);
                        } else {
                            if (SlipChannelCoreImpl.this.channelInfoList.size() > updownCount * 2) {
                                int start = currentIndex - updownCount < 0 ? 0 : currentIndex - updownCount;
                                SlipChannelCoreImpl.this.channelInfoList = SlipChannelCoreImpl.this.channelInfoList.subList(start, SlipChannelCoreImpl.this.channelInfoList.size());
                                currentIndex = currentIndex - start;
                            }
                        }
                    } else if (lastDirection == modePrevious) {
                        Logger2.info(logTag, "befor handle data index=" + currentIndex + ",current info size=" + SlipChannelCoreImpl.this.channelInfoList.size() + ",need add info size=" + channelInfoList.size());
                        SlipChannelCoreImpl.this.channelInfoList.addAll(0, channelInfoList);
                        currentIndex = SlipChannelCoreImpl.this.channelInfoList.indexOf(currentChannelInfo);
                        if (currentIndex == -1) {
                            SlipChannelCoreImpl.this.channelInfoList.add(SlipChannelCoreImpl.this.channelInfoList.size() / 2, currentChannelInfo); //选最中间
                            currentIndex = SlipChannelCoreImpl.this.channelInfoList.indexOf(currentChannelInfo);
                        } else {
                            if (SlipChannelCoreImpl.this.channelInfoList.size() > updownCount * 2) {
                                int end = currentIndex + updownCount > SlipChannelCoreImpl.this.channelInfoList.size() ? SlipChannelCoreImpl.this.channelInfoList.size() : currentIndex + updownCount;
                                SlipChannelCoreImpl.this.channelInfoList = SlipChannelCoreImpl.this.channelInfoList.subList(0, end);
                            }
                        }
                    } else {
                        Logger2.info(logTag, "befor handle data index=" + currentIndex + ",current info size=" + SlipChannelCoreImpl.this.channelInfoList.size() + ",need add info size=" + channelInfoList.size());
                        SlipChannelCoreImpl.this.channelInfoList.addAll(channelInfoList);
                        currentIndex = SlipChannelCoreImpl.this.channelInfoList.indexOf(currentChannelInfo);
                        if (currentIndex == -1) {
                            SlipChannelCoreImpl.this.channelInfoList.add(SlipChannelCoreImpl.this.channelInfoList.size() / 2, currentChannelInfo); //选最中间
                            currentIndex = SlipChannelCoreImpl.this.channelInfoList.indexOf(currentChannelInfo);
                        }
                    }
                    Logger2.info(logTag, "after handle data index=" + currentIndex + ",current info size=" + SlipChannelCoreImpl.this.channelInfoList.size());
                    // loadState 2 means a move returned null while waiting. Only then is the UI
                    // told to repeat the move, and loadState returns to 1.
                    if (loadState == 2) {
                        Logger2.info(logTag, "handleData---mChannelInfoList.size=" + SlipChannelCoreImpl.this.channelInfoList.size());
                        loadState = 1;
                        if (loadMode == modePrevious) {
                            notifyClients(ITouchComponentClient.class, "silentChangeChannel", 3);
                        } else if (loadMode == modeNext) {
                            notifyClients(ITouchComponentClient.class, "silentChangeChannel", 1);
                        }
                    }
                }
            });

        }

        @Override
        public void run() {
            try {
                Logger2.info(logTag, "ParserRunnable run mIsStart: " + isStarted);
                if (isStarted) {
                    if (StringUtils.isEmpty(responseBody)) {
                        Logger2.info(logTag, "response is null");
                        if (channelListParser.loadMode == modePrevious) {
                            notifyClients(ITouchComponentClient.class, "silentChangeChannelError", new Object[]{3});
                        } else if (channelListParser.loadMode == modeNext) {
                            notifyClients(ITouchComponentClient.class, "silentChangeChannelError", new Object[]{1});
                        }
                    } else {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObj = jsonParser.parse(responseBody).getAsJsonObject();
                        // A missing code field throws here and ends in the catch below.
                        int code = jsonObj.get(codeKey).getAsInt();
                        if (code == -1) {
                            Logger2.info(logTag, "ParserRunnable code is error");
                            if (channelListParser.loadMode == modePrevious) {
                                notifyClients(ITouchComponentClient.class, "silentChangeChannelError", new Object[]{3});
                            } else if (channelListParser.loadMode == modeNext) {
                                notifyClients(ITouchComponentClient.class, "silentChangeChannelError", new Object[]{1});
                            }
                        } else {


                            JsonArray jsonArray = jsonObj.getAsJsonArray(dataKey);
                            Logger2.info(logTag, "getAsJsonArray: " + (jsonArray != null));

                            if (jsonArray != null) {
                                final ArrayList<SlipChannelInfo> channelInfoList = (ArrayList<SlipChannelInfo>) JsonUtils.parseJsonList(jsonArray, SlipChannelInfo.class);
                                if (StringUtils.isEmpty(channelInfoList)) {
                                    Logger2.info(logTag, "ParserRunnable channelInfoList is null");
                                    if (channelListParser.loadMode == modePrevious) {
                                        notifyClients(ITouchComponentClient.class, "silentChangeChannelError", new Object[]{3});
                                    } else if (channelListParser.loadMode == modeNext) {
                                        notifyClients(ITouchComponentClient.class, "silentChangeChannelError", new Object[]{1});
                                    }
                                } else {
                                    Logger2.info(logTag, "channelInfoList." + "size=" + channelInfoList.size());
                                    // Filtering runs on the main thread, the same thread the merge
                                    // uses, when it reads historyQueue and channelInfoList.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                    // 去掉历史记录中已有的频道
                                    for (SlipChannelInfo info : historyQueue) {
                                        // Matching uses SlipChannelInfo.equals; remove drops the
                                        // first equal entry from the fetched page only.
                                        if (channelInfoList.contains(info)) {
                                            channelInfoList.remove(info);
                                        }
                                    }

                                    // 去掉当前列表中已有的频道
                                    if (SlipChannelCoreImpl.this.channelInfoList.size() > 0) {
                                        for (SlipChannelInfo info : SlipChannelCoreImpl.this.channelInfoList) {
                                            if (channelInfoList.contains(info)) {
                                                channelInfoList.remove(info);
                                            }
                                        }
                                    }
                                    // Remembers the new channels' uids for the batch report;
                                    // shakeMode is checked later, when they are sent.
                                    if (sourceType == 14 && ICoreManagerBase.getCore(ILiveCore.class).getLiveState() == 1) {
                                        for (SlipChannelInfo info : channelInfoList) {
                                            pendingUids.add(info.uid);
                                        }
                                    }
                                    // Posts once more, so the merge runs in a later main-thread
                                    // message. A page whose entries were all duplicates still
                                    // merges as an empty list and, with loadState 2, still sends
                                    // silentChangeChannel.
                                    mergeChannelInfos(channelInfoList);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (Throwable tr) {
                // Parse failures are only logged: no error notification is sent and loadState
                // stays as it was.
                Logger2.info(logTag, "ParserRunnable Throwable: " + tr.toString());

            }

        }
    }

    /**
     * Scheduled by onJoinChannelSuccess and cancelled by leaveCurrentChannel.
     */
    Runnable clearDataRunnable = new Runnable() {
        @Override
        public void run() {
            clearChannelData();
        }
    };

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onJoinChannelProgress(long sid, long ssid, int progress) {
        // A success event does not clear this flag, so after a join the reset waits for a leave,
        // failure or kick event.
        isJoinPending = true;
    }

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Only the first success after a start corrects the seeded channel. If the joined top sid
        // differs, for example seeded 100 but joined 200/201, the seeded object takes 200/201. A
        // different list entry with that pair then replaces it, and the seeded object is removed
        // from the list.
        if (awaitingJoin) {
            if (currentChannelInfo != null && currentChannelInfo.sid != channelInfo.topSid) {
                currentChannelInfo.sid = channelInfo.topSid;
                currentChannelInfo.ssid = channelInfo.subSid;
                SlipChannelInfo mediaChannelInfo = null;
                for (int i = 0; i < channelInfoList.size(); i++) {
                    SlipChannelInfo tempInfoiInfo = channelInfoList.get(i);
                    // The hashCode comparison skips the seeded object itself.
                    if (currentChannelInfo.sid == tempInfoiInfo.sid && currentChannelInfo.ssid == tempInfoiInfo.ssid && tempInfoiInfo.hashCode() != currentChannelInfo.hashCode()) {
                        mediaChannelInfo = tempInfoiInfo;
                        break;
                    }
                }
                if (mediaChannelInfo != null) {
                    channelInfoList.remove(currentChannelInfo);
                    currentChannelInfo = mediaChannelInfo;
                    // The index is looked up after the seeded object was removed, so it matches
                    // the shortened list.
                    currentIndex = channelInfoList.indexOf(mediaChannelInfo);
                }

            }
            awaitingJoin = false;
        }
        // Each success restarts one countdown, for example 120 s becomes a 120000 ms delay before
        // the list is dropped.
        mainHandler.removeCallbacks(clearDataRunnable);
        mainHandler.postDelayed(clearDataRunnable, liveTimeSeconds * 1000);
    }

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onRequestJoinChannelError(ChannelInfo info, CoreError error) {
        // Join failure: the reset takes effect only if stopSlipChannel already ran.
        isJoinPending = false;
        finishIfNotJoining();
    }

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onRequestJoinChannelTimeout(ChannelInfo info, CoreError error) {
        isJoinPending = false;
        finishIfNotJoining();
    }

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onRequestJoinChannelNoChannel(ChannelInfo info, CoreError error) {
        isJoinPending = false;
        finishIfNotJoining();
    }

    /**
     * An existing-join error leaves the join state as it is.
     */
    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onRequestJoinChannelExist(ChannelInfo info, CoreError error) {
    }

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onChangeChannelError(long sid, long ssid, ChannelInfo info, CoreError error) {
        isJoinPending = false;
        finishIfNotJoining();
    }

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info) {
        isJoinPending = false;
        finishIfNotJoining();
        // Also cancels the timed clear, so the list survives a leave that did not reset it.
        mainHandler.removeCallbacks(clearDataRunnable);
    }

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onCurrentMultiKickNotify(String str) {
        // A kick ends the pending join like a failure does.
        isJoinPending = false;
        finishIfNotJoining();
    }

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onCurrentMultiKick(SessMultiKick mk) {
        isJoinPending = false;
        finishIfNotJoining();
    }

    @CoreEvent(clientHandler = IChannelLinkClient.class)
    public void onCurrentChannelKickoff(ChannelKickoffInfo info) {
        // Only a kick out of the channel (toSid -1 or 0) ends the session here; others leave the data in place.
        if (info.toSid == -1L
                || info.toSid == 0L) {
            isJoinPending = false;
            finishIfNotJoining();
        }
    }

    /**
     * 直播流请求成功Media回调，用于检查当前频道是否有视频流
     */
    @CoreEvent(clientHandler = IMediaVideoBasicClient.class)
    public void onMediaVideoBasicFirstHasVideo(int type, long topAsid, long topSid, long subSid, boolean hasVideo) {
        // The report counts for the current channel when its sid matches topSid or topAsid and its
        // ssid is 0 or matches subSid. Video marks the channel (firstSteam 1). No video before any
        // first stream clears hasVideoStream and, once past the first load, skips onward in
        // lastDirection unless the template is social.
        if (isStarted) {
            Logger2.info(logTag, "onMediaVideoBasicFirstHasVideo," + "topAsid=" + topAsid + ", topsid=" + topSid + ",subid=" + subSid + ",hasVideo=" + hasVideo + ",mCurrentChannelInfo="
                    + (currentChannelInfo == null ? "null" : (currentChannelInfo.sid + "_" + currentChannelInfo.ssid)));
            if (currentChannelInfo != null && (currentChannelInfo.sid == topSid || currentChannelInfo.sid == topAsid)
                    && (currentChannelInfo.ssid == 0 || currentChannelInfo.ssid == subSid)) {
                if (hasVideo) {
                    currentChannelInfo.firstSteam = 1;
                    hasVideoStream = true;
                } else if (currentChannelInfo.firstSteam == 0) {
                    hasVideoStream = false;
                    if (!isFirstLoad && lastDirection != modeIdle && !isSocialBusiness()) {
                        // 通知触发换频道
                        if (lastDirection == modeNext) {
                            Logger2.info(logTag, "onMediaVideoBasicFirstHasVideo up" + " hasVideo=" + hasVideo);
                            notifyClients(ITouchComponentClient.class, "silentChangeChannel", 1);
                        } else {
                            Logger2.info(logTag, "onMediaVideoBasicFirstHasVideo down" + " hasVideo=" + hasVideo);
                            notifyClients(ITouchComponentClient.class, "silentChangeChannel", 3);
                        }
                    }
                }
            } else {
                // A report for another channel resets the flag, so it cannot mark the current
                // channel for removal.
                hasVideoStream = true;
            }
        }
    }

    @CoreEvent(clientHandler = IMediaClient.class)
    public void onVideoAutomaticallyStop() {
        // Only logs; the list is not changed.
        Logger2.info(logTag, "onVideoAutomaticallyStop");
    }

    /**
     * Fetches server config and parses it on TaskScheduler. Each key is optional and overwrites
     * its field; for example {"history":30,"livetime":60} gives a 30-entry history and a 60000 ms
     * clear delay on the next join. Values parsed before an exception are kept.
     */
    public void requestConfigInfo() {
        ResponseListener<String> responseListener = new ResponseListener<String>() {
            @Override
            public void onResponse(final String response) {
                TaskScheduler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isEmpty(response)) {
                            Logger2.info(logTag, "response is null");
                        } else {
                            try {
                                JsonParser jsonParser2 = new JsonParser();
                                JsonObject jsonObj2 = jsonParser2.parse(response).getAsJsonObject();
                                if (jsonObj2.has(historyKey)) {
                                    historySize = jsonObj2.get(historyKey).getAsInt();
                                }
                                if (jsonObj2.has(enabledKey)) {
                                    featureEnabled = jsonObj2.get(enabledKey).getAsInt();
                                }
                                if (jsonObj2.has(livetimeKey)) {
                                    liveTimeSeconds = jsonObj2.get(livetimeKey).getAsInt();
                                }
                                if (jsonObj2.has(updownKey)) {
                                    updownCount = jsonObj2.get(updownKey).getAsInt();
                                }
                                if (jsonObj2.has(neighborKey)) {
                                    neighborCount = jsonObj2.get(neighborKey).getAsInt();
                                }
                                Logger2.info(logTag, "requestConfigInfo" + " HISTORY_RECOREDS=" + historySize + ",isEnabled=" + featureEnabled);
                            } catch (Throwable tr) {
                                Logger2.warn(logTag, "requestConfigInfo onResponse Throwable");
                            }

                        }
                    }
                }, 0);

            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.warn(logTag, "get config error [onErrorResponse]" + error);
            }
        };

        HttpRequestManager.getInstance().request(LinkUriProvider.SHAKE2_CONFIG_URL, CommonParamUtil.createParams(), responseListener, errorListener);
    }

    /**
     * Returns the neighbor value from config, 6 until one arrives.
     */
    public int getNeighborCount() {
        return neighborCount;
    }

    @Override
    public int getShakeMode() {
        return shakeMode;
    }

    /**
     * Call before startSlipChannel: a non-zero sourceType stops the start from resetting this
     * setup. With a null slipParam, or sourceType 0, the later start discards it.
     */
    public void configureRequest(int sourceType, SlipParam slipParam) {
        resetState();
        if (slipParam != null) {
            this.sourceType = sourceType;
            // Drops the keys that only some sources set, so they cannot carry over from an earlier
            // source.
            requestParams.remove("moduleId");
            requestParams.remove("searchKey");
            LocationInfo lbsinfo = CoreFactory.getCore(ILiveCore.class).getLocationInfo();
            if (lbsinfo != null) {
                requestParams.put("lng", String.valueOf(lbsinfo.longitude));
                requestParams.put("lat", String.valueOf(lbsinfo.latitude));
                requestParams.put("cty", lbsinfo.country);
                requestParams.put("prv", lbsinfo.province);
                requestParams.put("city", lbsinfo.city);
            }
            requestParams.put("uid", String.valueOf(LoginUtil.getLoginUid()));
            // Values not listed, including 0, keep the recommend URL restored by resetState.
            switch (sourceType) {
                case -1: // 默认,请求推荐频道
                    requestUrl = LinkUriProvider.SHAKE2_RECOMMEND_URL;
                    break;

                case 1:
                case 16:
                    requestUrl = LinkUriProvider.SHAKE2_TREND_URL;
                    break;

                case 2: // 主播搜索
                    // Seeds the window from a list stored by cacheChannelList under
                    // slipParam.cacheKey, when there is one.
                    if (!StringUtils.isEmpty(getCachedChannelList(slipParam.cacheKey))) {
                        channelInfoList.clear();
                        channelInfoList.addAll(cachedChannelLists.get(slipParam.cacheKey));
                    }
                    requestUrl = LinkUriProvider.SHAKE2_SEARCH_URL;
                    requestParams.put("searchKey", slipParam.searchKey);
                    break;

                case 14:
                    if (!StringUtils.isEmpty(slipParam.channelInfos)) {
                        channelInfoList.clear();
                        channelInfoList.addAll(slipParam.channelInfos);
                    }
                    shakeMode = slipParam.shakeMode;
                    shakeParam = slipParam.shakeParam;
                    // If either part is empty, both fall back to index and idx, giving a path
                    // ending in /shake2/index/idx.
                    if (StringUtils.isEmpty(slipParam.shakeKey) || StringUtils.isEmpty(slipParam.shakeIdx)) {
                        slipParam.shakeKey = "index";
                        slipParam.shakeIdx = "idx";
                    }
                    requestUrl = LivingCoreConstant.getServerBaseUrl(slipParam.hostType) + "/"
                            + EnvUriSetting.getUriAppType() + "/shake2/" + slipParam.shakeKey + "/" + slipParam.shakeIdx;
                    requestParams.put("moduleId", String.valueOf(slipParam.moduleId));
                    moduleId = slipParam.moduleId;
                    shakeKey = slipParam.shakeKey;
                    break;

                case 15:
                    if (!StringUtils.isEmpty(slipParam.channelInfos)) {
                        channelInfoList.clear();
                        channelInfoList.addAll(slipParam.channelInfos);
                    }
                    // Without a shakeKey, the URL stays the recommend URL and only the seeded list
                    // applies.
                    if (slipParam.shakeKey != null) {
                        shakeMode = slipParam.shakeMode;
                        requestUrl = CoreApiManager.getInstance().getApi(HomeApi.class).getHostById(slipParam.hostType) + "/" + EnvUriSetting.getUriAppType() + "/shake2/" + slipParam.shakeKey + "/" + slipParam.shakeIdx;
                        requestParams.put("moduleId", String.valueOf(slipParam.moduleId));
                        moduleId = slipParam.moduleId;
                        shakeKey = slipParam.shakeKey;
                    }
                    break;

                case 20: //附近频道
                    if (!StringUtils.isEmpty(slipParam.channelInfos)) {
                        channelInfoList.clear();
                        channelInfoList.addAll(slipParam.channelInfos);
                    }
                    requestUrl = UrlSettings.DATA_BASE_URL + "/social/" + EnvUriSetting.getUriAppType() + "/near/shake%s";
                    // A null location or 附近 yields the path ending in /near/shake; any other
                    // location, say X, yields /near/shakeprv?prvOpt=X.
                    if (slipParam.location == null || slipParam.location.equals("附近")) {
                        requestUrl = String.format(requestUrl, "");
                    } else {
                        String location = "prv?prvOpt=" + slipParam.location;
                        requestUrl = String.format(requestUrl, location);
                    }
                    Logger2.info(logTag, "[SlipChannelImp][nora] RequestLocation=" + slipParam.location);
                    break;

                case 21: //NEW_RECOMMEND_SOCIAL
                    if (!StringUtils.isEmpty(slipParam.channelInfos)) {
                        channelInfoList.clear();
                        channelInfoList.addAll(slipParam.channelInfos);
                    }
                    requestUrl = UrlSettings.DATA_BASE_URL + "/social/" + EnvUriSetting.getUriAppType() + "/square/shake?%s";
                    // The location is appended after ? only when no device location is known and
                    // the location is neither null nor 附近.
                    if (lbsinfo != null || slipParam.location == null || slipParam.location.equals("附近")) {
                        requestUrl = String.format(requestUrl, "");
                    } else {
                        requestUrl = String.format(requestUrl, slipParam.location);
                    }
                    Logger2.info(logTag, "[SlipChannelImp][tom] RequestLocation=" + slipParam.location);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Stores the list object under the key, replacing any earlier entry; an empty key or a null
     * list is ignored.
     */
    public void cacheChannelList(String key, List<SlipChannelInfo> list) {
        if (!StringUtils.isEmpty(key) && list != null) {
            cachedChannelLists.put(key, list);
        }
    }

    /**
     * Returns null for an empty key or a key never cached.
     */
    public List<SlipChannelInfo> getCachedChannelList(String key) {
        return StringUtils.isEmpty(key) ? null : cachedChannelLists.get(key);
    }

    private List<SlipChannelInfo> defaultChannels = new ArrayList<>();
    private boolean isDefaultChannelsEnabled = false;

    /**
     * The two top sids of the default pair; pickDefaultChannel compares against them.
     */
    private long defaultSidOne = 69558604;
    private long defaultSidTwo = 1331946454;

    public boolean isDefaultChannelsEnabled() {
        return isDefaultChannelsEnabled;
    }

    /**
     * The pair is built once, on the first enable; later calls only flip the flag.
     */
    public void setDefaultChannelsEnabled(boolean enabled) {
        if (enabled && defaultChannels.size() == 0) {
            defaultChannels.add(new SlipChannelInfo(0, defaultSidOne, defaultSidOne, 16777217));
            defaultChannels.add(new SlipChannelInfo(0, defaultSidTwo, defaultSidTwo, 16777217));
        }
        isDefaultChannelsEnabled = enabled;
    }

    /**
     * Returns the default channel that is not the one currently joined, and the first one for any
     * other channel. setDefaultChannelsEnabled(true) must have filled the list, or get throws.
     */
    private SlipChannelInfo pickDefaultChannel() {
        if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid == defaultSidOne) {
            return defaultChannels.get(1);
        } else if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid == defaultSidTwo) {
            return defaultChannels.get(0);
        }
        return defaultChannels.get(0);
    }

    /**
     * When true, channels without video are neither removed on a move nor skipped automatically.
     */
    private boolean isSocialBusiness() {
        return TemplateConfigHolder.getInstance().getTemplateConfig() != null &&
                "social".equals(TemplateConfigHolder.getInstance().getTemplateConfig().businessId);
    }
}
