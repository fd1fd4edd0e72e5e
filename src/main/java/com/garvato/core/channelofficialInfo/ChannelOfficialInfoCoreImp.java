/*
 * Fetches official channel program info, anchor lists and program preview lists over HTTP, and
 * sends and receives program reservation messages, reporting results to IChannelOfficialInfoClient
 * listeners. Official info flows from the HTTP response to a TaskScheduler task that parses it,
 * stores the raw array in ChannelOfficialPrefs under CACHE_KEY, and merges it into officialInfos
 * keyed by sid. On failure a retry is posted to the main looper after 5000 ms while the shared
 * retryCount lasts, and the cached JSON is merged instead. getOfficialProgramInfo triggers both a
 * cache load and a network request whenever the map is empty. reserveProgramPre stores the ids
 * that onReceive later reports with the reservation result.
 */
package com.garvato.core.channelofficialInfo;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.RequestTag;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.ui.channelofficialInfo.AnchorInfo;
import com.yy.mobile.ui.channelofficialInfo.ProgramPreListInfo;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.json.JsonUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.pref.BasePrefs;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.live.LiveCore.ILiveCoreProtocol;
import com.garvato.core.utils.CommonParamUtil;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 官方/一般 频道信息
 *
 */
public class ChannelOfficialInfoCoreImp extends AbstractBaseCore implements IChannelOfficialInfoCore {

    /**
     * JSON field holding the server result code; every parser here treats 0 as success and
     * anything else as failure.
     */
    public static final String CODE_KEY = "code";

    private static final String TAG = ChannelOfficialInfoCoreImp.class.getSimpleName();

    /**
     * The same key is used in ChannelOfficialPrefs and in PrefUtil; the PrefUtil value is only
     * read as a fallback when the ChannelOfficialPrefs value is empty.
     */
    private static String CACHE_KEY = "oficial_channel_info";
    /**
     * Sent as the code of a failed preview-list notification, and also the starting code before
     * the response is parsed.
     */
    private static int INVALID_VALUE = -1;

    /**
     * Set by reserveProgramPre together with pendingReserveId and echoed back in
     * onReserveProgramPreResult; a second reservation sent before the first response overwrites
     * both, so the first response is reported with the second call's ids.
     */
    private Uint32 reservationId;
    /** 用于回调 */
    private int pendingReserveId = -1;

    /**
     * Only stored and returned here; nothing in this class interprets the value.
     */
    private int previewState = 0;

    /**
     * Attached only to the official-info request, not to the anchor or preview requests.
     */
    private final RequestTag requestTag = new RequestTag();

    /**
     * Retries are posted here so they run on the main looper whichever thread hit the failure.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    /*
     * 数据网络加载失败后，重试次数
     */
    private int retryCount;
    /**
     * Entries are only added or overwritten, never removed here, so fresh data merges over cached
     * data. It is a synchronized map because writes come from background tasks and error callbacks
     * while getOfficialProgramInfo reads from callers' threads.
     */
    public volatile Map<Long, OfficialInfo> officialInfos = Collections.synchronizedMap(new HashMap<Long, OfficialInfo>());

    public ChannelOfficialInfoCoreImp() {
        ICoreManagerBase.addClient(this);
        ILiveCoreProtocol.register();
        retryCount = 5;
    }

    @Override
    public void requestAnchorList(long topSid, long subSid) {
        // For example, topSid 100 and subSid 200 give ANCHOR_LIST_URL + "/100/200".
        String url = UriProvider.ANCHOR_LIST_URL + "/" + topSid + "/" + subSid;

        HttpRequestParams requestParams = CommonParamUtil.getDefaultParams();
        ResponseListener<String> listener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                parseAnchorList(response);
            }

            // Notifies listeners once per call: with an empty list on a non-zero code or a missing
            // "data" array, with the parsed list on success, and with the still-empty list if
            // parsing throws.
            public void parseAnchorList(String json) {
                List<AnchorInfo> listInfo = new ArrayList<>();
                try {
                    JSONObject jsonObj = new JSONObject(json);

                    if (jsonObj.optInt(CODE_KEY) != 0) {
                        notifyClients(IChannelOfficialInfoClient.class, "OnReqAnchorListRsp", listInfo);
                        return;
                    }
                    JSONArray data = jsonObj.optJSONArray("data");
                    if (data != null) {
                        listInfo = JsonUtil.parseJsonList(data.toString(), AnchorInfo.class);
                    }
                } catch (Exception e) {
                    Log.e("ChannelOfficialInfoCImp", "Empty Catch on onResponse", e);
                }
                notifyClients(IChannelOfficialInfoClient.class, "OnReqAnchorListRsp", listInfo);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError e) {
                // A network error produces the same event with an empty list, so listeners cannot
                // tell it from a channel with no anchors.
                notifyClients(IChannelOfficialInfoClient.class, "OnReqAnchorListRsp", new ArrayList<AnchorInfo>());
            }
        };

        HttpRequestManager.instance().submitRequest(url, requestParams, listener, errorListener);
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState previousState,
                                     IConnectivityCore.ConnectivityState currentState) {
        Logger2.info(TAG, "onConnectivityChange previousState = " + previousState.name() + ", currentState = " + currentState.name());

        // Only a move from NetworkUnavailable to some other state refetches; changes between two
        // connected states do not.
        if (previousState == IConnectivityCore.ConnectivityState.NetworkUnavailable &&
                currentState != IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            requestOfficialProgramInfo();
        }
    }


    @Override
    public void requestOfficialProgramInfo() {
        ResponseListener<String> listener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                handleOfficialInfo(response);
            }

            public void handleOfficialInfo(final String json) {
                // Parsing and the cache write run on a TaskScheduler task with no delay, off the
                // HTTP callback thread.
                TaskScheduler.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<OfficialInfo> listInfo = new ArrayList<>();
                            JSONObject jsonObj = new JSONObject(json);
                            Logger2.info(TAG, "reqOfficialProgramInfo  = " + (jsonObj != null ? jsonObj.toString() : "null"));
                            // On a non-zero code, both the delayed retry and the cache load happen
                            // only while retries remain; after five failures this branch does
                            // nothing.
                            if (jsonObj.optInt(CODE_KEY) != 0) {
                                if (consumeRetry()) {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestOfficialProgramInfo();
                                        }
                                    }, 5000);

                                    loadCachedOfficialInfo();
                                }

                            } else {
                                JSONArray data = jsonObj.optJSONArray("data");
                                String dataString = data != null ? data.toString() : null;
                                if (data != null && !TextUtils.isEmpty(dataString)) {
                                    // Removing the PrefUtil copy leaves ChannelOfficialPrefs as
                                    // the only place the fresh data is stored.
                                    if (PrefUtil.instance().contains(CACHE_KEY)) {
                                        PrefUtil.instance().remove(CACHE_KEY);
                                    }
                                    // Writes only when the text differs from what is stored, so
                                    // identical responses don't rewrite the preferences.
                                    if (!StringUtil.equal(ChannelOfficialPrefs.getInstance().getString(CACHE_KEY), dataString)) {
                                        ChannelOfficialPrefs.getInstance().putString(CACHE_KEY, dataString);
                                    }
                                    listInfo = JsonUtil.parseJsonList(dataString, OfficialInfo.class);
                                }
                                // An empty list is handled like a failure code. An empty array
                                // "[]" still has a non-empty string, so it has already replaced
                                // the cached data above before this check sends it to the retry
                                // path.
                                if (officialInfos == null || listInfo == null || listInfo.size() <= 0) {
                                    if (consumeRetry()) {
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                requestOfficialProgramInfo();
                                            }
                                        }, 5000);
                                        loadCachedOfficialInfo();
                                    }

                                } else {
                                    // Merges by sid; a later entry with the same sid replaces an
                                    // earlier one, including one loaded from the cache.
                                    for (int index = 0; index < listInfo.size(); index++) {
                                        officialInfos.put(listInfo.get(index).getSid(), listInfo.get(index));
                                    }
                                    Logger2.info(TAG, "mOfficialInfos  = " + (officialInfos == null ? 0 : officialInfos.size()));
                                }
                            }
                        } catch (Throwable e) {
                            // Any throwable, such as malformed JSON, falls back to the cache
                            // without using a retry.
                            loadCachedOfficialInfo();
                            Logger2.error(TAG, "tmarsh, exception is ChannelOfficialInfoCoreImp class reqOfficialProgramInfo method,e = " + e);
                        }
                    }
                }, 0);

            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError e) {
                Logger2.error(TAG, "reqOfficialProgramInfo onErrorResponse  = " + e);
                // Unlike the success path, an HTTP error merges the cache even after the retries
                // are used up; only the delayed re-request depends on consumeRetry.
                if (officialInfos != null) {
                    if (consumeRetry()) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestOfficialProgramInfo();
                            }
                        }, 5000);
                    }
                    loadCachedOfficialInfo();
                }
            }
        };

        String url = UriProvider.OFFICIAL_PROGRAM_INFO_URL;
        // Network availability is only logged; the request is submitted either way.
        if (ICoreManagerBase.getAppContext() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
            Logger2.info(TAG, "reqOfficialProgramInfo url = " + url + "  isNetworkAvailable = "

                    + CoreApiManager.getInstance().getApi(BaseFragmentApi.class).isNetworkAvailable(
                    ICoreManagerBase.getAppContext()));
        } else {
            Logger2.info(TAG, "reqOfficialProgramInfo url = " + url);
        }
        HttpRequestParams requestParams = CommonParamUtil.getDefaultParams();
        requestParams.setTag(requestTag);
        HttpRequestManager.instance().submitRequest(url, requestParams, listener, errorListener);
    }

    /**
     * Synchronized because it is called from the background parse task and the error listener.
     * With the initial 5 it returns true five times, decrementing to 0, then false forever.
     */
    private synchronized boolean consumeRetry() {
        if (retryCount > 0) {
            retryCount--;
            return true;
        }
        return false;
    }

    /**
     * Reads the ChannelOfficialPrefs copy and falls back to PrefUtil only when that is empty, then
     * merges into officialInfos without clearing it and without notifying anyone.
     */
    private void loadCachedOfficialInfo() {

        String jsonString = ChannelOfficialPrefs.getInstance().getString(CACHE_KEY);
        if (StringUtil.isNullOrEmpty(jsonString) && PrefUtil.instance().contains(CACHE_KEY)) {
            jsonString = PrefUtil.instance().getString(CACHE_KEY);
        }

        Logger2.info(TAG, "getOfficialChannelInfo  officialChannelInfo = " + jsonString);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                List<OfficialInfo> listInfo = JsonUtil.parseJsonList(jsonString, OfficialInfo.class);
                if (officialInfos != null && listInfo != null && listInfo.size() > 0) {
                    for (int index = 0; index < listInfo.size(); index++) {
                        officialInfos.put(listInfo.get(index).getSid(), listInfo.get(index));
                    }

                }
            } catch (Exception e) {
                Log.e("ChannelOfficialInfoCImp", "Empty Catch on getOfficialChannelInfo", e);
            }
        }
    }

    @Override
    public OfficialInfo getOfficialProgramInfo(long sid) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("getOfficialProgramInfo", "sid  = " + sid + " mOfficialInfos.size = " + (officialInfos != null ? officialInfos.size() : 0));
        }
        // Recreates the map if it was set to null, since the field is public.
        if (officialInfos == null) {
            officialInfos = Collections.synchronizedMap(new HashMap<Long, OfficialInfo>());
        }

        // With an empty map the cache is merged synchronously before returning, so this call can
        // only answer from the cache; the request completes later. Every call made while the map
        // stays empty starts another request.
        if (officialInfos != null && officialInfos.size() == 0) {
            loadCachedOfficialInfo();
            requestOfficialProgramInfo();
        }
        // A sid of zero or below always yields null, even if the map holds that key.
        return officialInfos != null && officialInfos.containsKey(sid) && sid > 0 ? officialInfos.get(sid) : null;
    }

    @Override
    public boolean hasOfficialProgramInfo(long sid) {
        // Shares getOfficialProgramInfo's side effects, so an empty map also triggers a cache load
        // and a request here.
        return getOfficialProgramInfo(sid) != null;
    }

    @Override
    public void releaseResources() {

    }


    @Override
    public void requestProgramPreList() {
        // When requests are disabled nothing is sent and no failure notification is posted either.
        if (!UiUtils.isRequestDisabled()) {
            ResponseListener<String> listener = new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    handleProgramPreList(response);
                }

                public void handleProgramPreList(final String json) {
                    // A blank body fails immediately, without starting a background task.
                    if (StringUtils.isBlank(json)) {
                        notifyProgramPreListFailure();
                    } else {
                        TaskScheduler.instance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int code = INVALID_VALUE;

                                    JsonObject rootNode = new JsonParser().parse(json).getAsJsonObject();
                                    // A body that is not a JSON object, or one with no code field,
                                    // throws here; the throwable is caught below and reported as a
                                    // failure.
                                    code = rootNode != null ? rootNode.get(CODE_KEY).getAsInt() : code;
                                    // Any non-zero code, or an unparsed root, counts as failure.
                                    // Only code 0 goes on to parsing.
                                    if (code != 0) {
                                        notifyProgramPreListFailure();
                                    } else {
                                        // Reaching this point means code was 0; a null parse
                                        // result is still reported as a failure.
                                        ProgramPreListInfo programPreListInfo = JsonUtil.parseJsonObject(rootNode, ProgramPreListInfo.class);
                                        if (programPreListInfo == null) {
                                            notifyProgramPreListFailure();
                                        } else {
                                            // Success is posted through IHandlerCore with code 0
                                            // and the parsed data field.
                                            CoreFactory.getCore(IHandlerCore.class).postNotifyClients(
                                                    IChannelOfficialInfoClient.class,
                                                    "onRequestProgramPreList",
                                                    new Object[]{
                                                            0,
                                                            programPreListInfo.data
                                                    }
                                            );
                                        }
                                    }
                                } catch (Throwable throwable) {

                                    notifyProgramPreListFailure();
                                }
                            }
                        }, 0);
                    }

                }
            };

            ErrorListener errorListener = new ErrorListener() {
                @Override
                public void onErrorResponse(RequestError e) {
                    notifyProgramPreListFailure();
                }
            };
            IChannelLinkCore channelCore = ICoreManagerBase.getChannelLinkCore();
            // The base URL is joined directly to "live/", e.g. topSid 100 and subSid 200 give
            // PROGRAM_PREVIEW_URL + "live/100/200".
            long topSid = channelCore.getCurrentChannelInfo().topSid;
            long subId = channelCore.getCurrentChannelInfo().subSid;
            String url = UriProvider.PROGRAM_PREVIEW_URL + "live/" + topSid + "/" + subId;
            HttpRequestParams requestParams = CommonParamUtil.getDefaultParams();
            HttpRequestManager.instance().submitRequest(url, requestParams, listener, errorListener);
            Logger2.info(TAG, "[channelpreview].[request]");
        }

    }


    /**
     * Uses the same event name as success, so listeners tell the two apart by the first argument:
     * -1 with null data here, 0 with data on success.
     */
    void notifyProgramPreListFailure() {

        CoreFactory.getCore(IHandlerCore.class).postNotifyClients(
                IChannelOfficialInfoClient.class,
                "onRequestProgramPreList",
                new Object[]{
                        INVALID_VALUE,
                        null
                }
        );
    }

    @Override
    public int getPreviewState() {
        return previewState;
    }

    @Override
    public void setPreviewState(int v) {
        previewState = v;
    }

    @Override
    public String getReservationUrl() {
        return UriProvider.RESERVATION_URL;
    }

    @Override
    public void queryReserveProgramPreState(List<Integer> list) {
        // Builds a single request with every id converted to Uint32 in list order; nothing is sent
        // when the list check fails.
        if (!StringUtils.isEmpty(list)) {
            ILiveCoreProtocol.PIsReservationProgramReq req = new ILiveCoreProtocol.PIsReservationProgramReq();
            for (int i = 0; i < list.size(); ++i) {
                req.programIds.add(new Uint32(list.get(i).intValue()));
            }
            Logger2.info(TAG, "isReserveProgramPreState: req = " + req.toString());
            sendEntRequest(req);
        }
    }

    @Override
    public void reserveProgramPre(int sourceId, Uint32 value) {
        ILiveCoreProtocol.PReservationProgramReq req = new ILiveCoreProtocol.PReservationProgramReq();
        // Stored before sending so onReceive can report which program the result belongs to.
        pendingReserveId = sourceId;
        reservationId = value;
        req.programId = new Uint32(sourceId);
        req.value = value;
        sendEntRequest(req);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "reserveProgramPreResult: req = " + req.toString());
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        // Handles only messages of this max type and these two min types; everything else is
        // ignored.
        if (protocol.getMaxType().equals(ILiveCoreProtocol.MsgMaxType.MAX_TYPE)) {
            if (protocol.getMinType().equals(ILiveCoreProtocol.PIsReservationProgramRsp.MIN_TYPE)) {
                ILiveCoreProtocol.PIsReservationProgramRsp rsp = (ILiveCoreProtocol.PIsReservationProgramRsp) protocol;
                Logger2.info(this, " onReceive: PIsReservationProgramRsp = " + rsp.toString());
                Map<Integer, Boolean> map = toReserveStateMap(rsp.reserveStates);
                notifyClients(IChannelOfficialInfoClient.class, "onReserveProgramPreState", map);
            } else if (protocol.getMinType().equals(ILiveCoreProtocol.PReservationProgramRsp.MIN_TYPE)) {
                ILiveCoreProtocol.PReservationProgramRsp rsp = (ILiveCoreProtocol.PReservationProgramRsp) protocol;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "onReceive: PReservationProgramRsp = " + rsp.toString());
                }
                // A result of 0 counts as success; any other value is reported as false.
                boolean isSuccess = rsp.result.intValue() == 0;
                notifyClients(IChannelOfficialInfoClient.class, "onReserveProgramPreResult",
                        isSuccess, pendingReserveId, reservationId);
            }
        }
    }

    /**
     * Returns null for a null map. Otherwise each value equal to 1 becomes true and any other
     * value false, e.g. {7→1, 8→0} gives {7=true, 8=false}.
     */
    private Map<Integer, Boolean> toReserveStateMap(Map<Uint32, Uint32> map) {
        if (map == null) {
            return null;
        }

        Map<Integer, Boolean> reserveList = new HashMap<Integer, Boolean>();
        Iterator<Uint32> iterator = map.keySet().iterator();

        Uint32 key = null;
        boolean value = false;
        if (iterator != null) {
            while (iterator.hasNext()) {
                key = iterator.next();
                value = map.get(key).intValue() == 1;
                reserveList.put(key.intValue(), value);
            }
        }
        return reserveList;
    }

    /**
     * 官方频道信息缓存 SharedPreferences
     */
    public static class ChannelOfficialPrefs extends BasePrefs {

        private static final String PREFS_NAME = "ChannelOfficial";
        /**
         * Volatile so the double-checked lazy creation in getInstance publishes a fully built
         * object.
         */
        private static volatile ChannelOfficialPrefs INSTANCE;

        private ChannelOfficialPrefs(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * Creates the wrapper on first use over the "ChannelOfficial" preferences file opened with
         * mode 0, which is Context.MODE_PRIVATE.
         */
        public static synchronized ChannelOfficialPrefs getInstance() {
            if (INSTANCE == null) {
                synchronized (ChannelOfficialPrefs.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new
                                ChannelOfficialPrefs(AppConfig.instance().getContext()
                                .getSharedPreferences(PREFS_NAME, 0));
                    }
                }
            }

            return INSTANCE;
        }

    }

}
