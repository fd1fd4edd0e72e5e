/*
 * Turns incoming protocol messages from a consumption-task service, a medal-wall service and a
 * combo-task service into client notifications, and caches a few results: finish info per uid, the
 * logged-in user's medal info, and the heaviest combo task seen. It also manages medal-wall URL
 * configuration. A config-info response carries a version key and a download URL. If the key
 * differs from the version stored in preferences, or no cached file exists, the config is fetched
 * over HTTP, parsed into medalConfigMap and written to a file; otherwise the file is parsed. The
 * medalConfigParsing and medalConfigReady flags keep loads from overlapping and gate lookups in
 * getMedalWallUrl. After each load, a message to a main-looper handler re-sends the user's own
 * medal data.
 */
package com.garvato.core.cavalier;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.user.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalTaskCore extends AbstractBaseCore implements UserMedalCore {
    /**
     * Preference key holding the last config version taken from a MedalWallInfoRsp key; a mismatch
     * with a new key forces a download.
     */
    private static final String MEDAL_VERSION_KEY = "PREF_KEY_MEDAL_VERSION";
    /**
     * Heaviest combo finish info since the last clearComboTaskInfo; on equal weight the newer one
     * replaces it.
     */
    private NTCommonInfo lastComboTaskInfo;
    private boolean comboWebShown = false;
    private boolean marqueeVisible = false;
    /**
     * Incremented once per ComboTaskFinishDetailRsp and only reset through setComboFinishCount.
     */
    private int comboFinishCount = 0;
    private final int initialVersion = 1;
    /**
     * Set only when a load leaves at least one entry in medalConfigMap; cleared again by the HTTP
     * error listener.
     */
    private boolean medalConfigReady = false;
    /**
     * True from the moment a config response is accepted until the save or parse step finishes or
     * the download fails; while set, further config responses are dropped.
     */
    private boolean medalConfigParsing = false;
    /**
     * Keyed by uid; only pushes with uid above zero are stored, and each stored entry starts with
     * isWebShow set to true.
     */
    private HashMap<Long, ComsumeTaskFinishInfo> consumeTaskFinishMap = new HashMap<>();
    LinkedList<String> pendingUrls = new LinkedList<String>();
    /**
     * Outer key is each key under the config's "jdata" object, looked up as String.valueOf(type)
     * in getMedalWallUrl; the inner map goes from a field name such as "mob_medal_wall" to its
     * URL.
     */
    private HashMap<String, Map<String, String>> medalConfigMap = new HashMap<>();
    private String configFileName = "medalConfigFile";
    /**
     * Entry from a MedalConfigRsp whose uid matches the logged-in user; cleared on logout and
     * kick-off.
     */
    private UserMedalInfo selfMedalInfo;
    /**
     * Bound to the main looper, so notifyOriginMedalRsp runs on the main thread even though config
     * loading runs on TaskScheduler; message 1 is sent at the end of every save or parse.
     */
    private UiHandler configHandler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                notifyOriginMedalRsp();
            }
        }
    };

    public MedalTaskCore() {
        ICoreManagerBase.addClient(this);
        TaskProtocol.registerProtocols();
    }

    /**
     * Dispatches first on service type, then on command type; any other combination is ignored.
     */
    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol proto) {
        if (proto.getServiceType().equals(CavalierProtocols.CavalierServiceIds.SERVICE_ID)) {
            if (proto.getCommandType().equals(CavalierProtocols.ComsumeTaskEnterRsp.COMMAND_ID)) {
                // 进场通知
                final CavalierProtocols.ComsumeTaskEnterRsp inEnter = (CavalierProtocols.ComsumeTaskEnterRsp) proto;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("TaskSystem", "wwd2 ComsumeTaskEnterRsp uid=" + inEnter.uid + " name=" + inEnter.nick + " level=" + inEnter.level + " result=" + inEnter.result);
                }
                notifyClients(ICavalierClient.class, "onComsumeTaskEnterChannel", inEnter.uid, inEnter.nick, inEnter.level, inEnter.nobleLevel);
            } else if (proto.getCommandType().equals(CavalierProtocols.ComsumeTaskFinishRsp.COMMAND_ID)) {
                final CavalierProtocols.ComsumeTaskFinishRsp finishPush = (CavalierProtocols.ComsumeTaskFinishRsp) proto;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("TaskSystem", "wwd2 onComsumeTaskFinish " + finishPush.finishInfo.toString());
                }
                // A push with uid zero or below is still forwarded to clients, but it is not
                // cached for getComsumeTaskFinishInfo.
                if (finishPush.finishInfo.uid > 0) {
                    finishPush.finishInfo.isWebShow = true;
                    consumeTaskFinishMap.put(finishPush.finishInfo.uid, finishPush.finishInfo);
                }
                notifyClients(ICavalierClient.class, "onComsumeTaskFinish", finishPush.finishInfo);
            } else if (proto.getCommandType().equals(CavalierProtocols.ComsumeTaskJoinChannelRsp.COMMAND_ID)) {
                CavalierProtocols.ComsumeTaskJoinChannelRsp joinRsp = (CavalierProtocols.ComsumeTaskJoinChannelRsp) proto;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("TaskSystem", "wwd2 ComsumeTaskEnterRsp uid=" + joinRsp.uid + " result=" + joinRsp.result + " level=" + joinRsp.level + " nick=" + joinRsp.nick);
                }
                notifyClients(ICavalierClient.class, "onComsumeTaskJoinChannelSuccess", joinRsp.result, joinRsp.uid, joinRsp.nick, joinRsp.level, joinRsp.nobleLevel);
            }
        } else if (proto.getServiceType().equals(TaskProtocol.Cmd.MEDAL_CMD)) {
            // 勋章墙系统
            if (proto.getCommandType().equals(TaskProtocol.MedalConfigRsp.SUB_CMD)) {
                final TaskProtocol.MedalConfigRsp medalConfigRsp = (TaskProtocol.MedalConfigRsp) proto;
                // A non-zero code is only logged, and no client is notified.
                if (medalConfigRsp.code.intValue() != 0) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "wwd PQueryShowedMedalRsp result != 0! result=" + medalConfigRsp.code.intValue());
                    }
                } else {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "wwd PQueryShowedMedalRsp = 0");
                    }
                    List<UserMedalInfo> queryResultList = new ArrayList<UserMedalInfo>();
                    // Each entry maps a uid to its shown medal ids; the first id goes into
                    // MaxPriorityMedalId, while an empty list leaves that unset and count at 0.
                    for (Iterator it = medalConfigRsp.configs.entrySet().iterator(); it.hasNext(); ) {
                        UserMedalInfo info = new UserMedalInfo();
                        Map.Entry e = (Map.Entry) it.next();
                        Uint32 uid = (Uint32) e.getKey();
                        List<Uint32> medalList = (List<Uint32>) e.getValue();
                        info.uid = uid.longValue();
                        info.count = medalList.size();
                        if (medalList.size() > 0) {
                            info.MaxPriorityMedalId = medalList.get(0);
                        }
                        info.medalIdList = medalList;
                        queryResultList.add(info);

                        // Only the logged-in user's entry is kept, which feeds fillMedalWallParams
                        // and notifyOriginMedalRsp.
                        if (LoginUtil.isLogined() && LoginUtil.getUid() == info.uid) {
                            selfMedalInfo = info;
                        }
                    }

                    notifyClients(ICavalierClient.class, "onPQueryShowedMedalRsp", queryResultList);
                    notifyClients(ICavalierClient.class, "onOriginPQueryShowedMedalRsp", medalConfigRsp.code.intValue(), medalConfigRsp.configs, medalConfigRsp.values);
                }
            } else if (proto.getCommandType().equals(TaskProtocol.MedalWallStatusRsp.SUB_CMD)) {
                TaskProtocol.MedalWallStatusRsp medalUpdatedRsp = (TaskProtocol.MedalWallStatusRsp) proto;
                // Clients are notified whatever the code is. Only code 1 with a status that prints
                // as the logged-in uid triggers a refetch: with uid 12345, a status of "12345"
                // calls querySelfMedalInfo.
                notifyClients(ICavalierClient.class, "onPQueryMedalUpdatedRsp", medalUpdatedRsp.code.intValue(), medalUpdatedRsp.status.longValue(), medalUpdatedRsp.status);
                if (medalUpdatedRsp.code.intValue() != 1) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "wwd PQueryMedalUpdatedRsp result != 1! result=" + medalUpdatedRsp.code.intValue());
                    }
                } else if (String.valueOf(LoginUtil.getUid()).equals(medalUpdatedRsp.status.toString())) {
                    // 勋章墙 == 1 表示目前有勋章数据更新，需要请求勋章数据
                    querySelfMedalInfo();
                }
            } else if (proto.getCommandType().equals(TaskProtocol.MedalWallInfoRsp.SUB_CMD)) {
                final TaskProtocol.MedalWallInfoRsp medalConfigRsp = (TaskProtocol.MedalWallInfoRsp) proto;
                if (medalConfigRsp.code.intValue() != 0) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "wwd PQueryMedalConfigRsp result != 0! result=" + medalConfigRsp.code.intValue());
                    }
                } else {
                    // Duplicate config responses during a load are dropped, and once a load has
                    // succeeded every later response in this instance's lifetime is ignored.
                    if (medalConfigReady || medalConfigParsing) {
                        return;
                    }
                    medalConfigParsing = true;
                    // Example: stored version 3 and key "4" stores 4 and downloads; key "3" parses
                    // the cached file if it exists and downloads if it does not.
                    int localVersion = PrefUtil.instance().getInt(MEDAL_VERSION_KEY);
                    if (StringUtil.safeParseInt(medalConfigRsp.key) != localVersion) {
                        // The version is saved before the download completes, so a later response
                        // with the same key takes the file branch and downloads again only when no
                        // file exists.
                        PrefUtil.instance().putInt(MEDAL_VERSION_KEY, StringUtil.safeParseInt(medalConfigRsp.key));
                        // Download and parsing run on TaskScheduler rather than on the thread that
                        // delivered the message.
                        TaskScheduler.instance().execute(new Runnable() {
                            @Override
                            public void run() {
                                requestMedalConfig(medalConfigRsp.value);
                            }
                        }, 0);
                    } else {
                        File medalConfigFile = getMedalConfigFile();
                        if (medalConfigFile.exists()) {
                            // local loading
                            TaskScheduler.instance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    loadLocalMedalConfig();
                                }
                            }, 0);
                        } else {
                            // need query
                            if (!Logger2.isLogLevelAboveDebug()) {
                                Logger2.debug(this, "wwd local medal config file not exists!");
                            }
                            TaskScheduler.instance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    requestMedalConfig(medalConfigRsp.value);
                                }
                            }, 0);
                        }
                    }
                }
            }
        } else if (proto.getServiceType().equals(TaskProtocol.Cmd.TASK_CMD)) {
            //combo任务
            if (proto.getCommandType().equals(TaskProtocol.TaskCountRsp.SUB_CMD)) {
                final TaskProtocol.TaskCountRsp taskCountRsp = (TaskProtocol.TaskCountRsp) proto;
                if (taskCountRsp.result == 0) {
                    notifyClients(ICavalierClient.class, "onUploadComboClickedEventRsp", taskCountRsp.uid, taskCountRsp.count);
                } else {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "wwd UploadComobClickedEventRsp msg=" + taskCountRsp.msg);
                    }
                }
            } else if (proto.getCommandType().equals(TaskProtocol.ComboTaskFinishDetailRsp.SUB_CMD)) {
                final TaskProtocol.ComboTaskFinishDetailRsp comboTaskInfo = (TaskProtocol.ComboTaskFinishDetailRsp) proto;
                // Counted and forwarded for every detail, whether or not it replaces the cached
                // info.
                comboFinishCount++;
                if (lastComboTaskInfo == null) {
                    lastComboTaskInfo = comboTaskInfo.info;
                } else {
                    if (lastComboTaskInfo != null) {
                        // Weights are compared as integers: with a stored "5", a new "5" or "8"
                        // replaces it and a new "3" does not.
                        if (StringUtil.safeParseInt(lastComboTaskInfo.weight) <= StringUtil.safeParseInt(comboTaskInfo.info.weight)) {
                            lastComboTaskInfo = comboTaskInfo.info;
                        }
                    }
                }
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd onNComboTaskFinishRsp=========>" + comboFinishCount);
                }
                notifyClients(ICavalierClient.class, "onNComboTaskFinishRsp", comboTaskInfo.info);
            } else if (proto.getCommandType().equals(TaskProtocol.ComboTaskFinishRsp.SUB_CMD)) {
                final TaskProtocol.ComboTaskFinishRsp comboTaskFinish = (TaskProtocol.ComboTaskFinishRsp) proto;
                notifyClients(ICavalierClient.class, "onComboTaskFinishNotifyRsp", comboTaskFinish.info);
            }
        }
    }

    /**
     * The server answers with ComsumeTaskJoinChannelRsp, handled in onReceive.
     */
    @Override
    public void queryComsumeTaskInfo(long uid, long topCid, long subCid) {
        CavalierProtocols.ComsumeTaskJoinChannelReq req = new CavalierProtocols.ComsumeTaskJoinChannelReq();
        String version = VersionUtil.getLocalVersion(AppConfig.instance().getAppContext()).getVersionName();
        JSONObject jsonObject = new JSONObject();
        // Nick falls back to an empty string when the user is not in the cache.
        UserInfo userInfo = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(uid);
        try {
            jsonObject.put("pf", "2");
            jsonObject.put("version", version);
            jsonObject.put("nick", userInfo != null ? userInfo.nickName : "");
            jsonObject.put("uid", String.valueOf(uid));
            jsonObject.put("topCid", topCid);
            jsonObject.put("subCid", subCid);
            // nobleLevel is added only when a current identity exists, so the server may receive
            // the JSON without it.
            if (!EntIdentity.isIdentityEmpty()) {
                jsonObject.put("nobleLevel", EntIdentity.current.nobleLevel);
            }
            // On JSONException nothing is sent, but the info log below still runs.
            req.content = jsonObject.toString();
            sendEntRequest(req);
        } catch (JSONException e) {
            Logger2.error(this, "toString error " + e);
        }
        Logger2.info("TaskSystem", "[quereyComsumeTaskInfo] pf=" + 2 + ", version=" + version + ", uid=" + uid);
    }

    /**
     * Reports for the logged-in uid in the current channel; this JSON uses "name" where
     * queryComsumeTaskInfo uses "nick", and it travels in the request's key field.
     */
    @Override
    public void reportComsumeTaskCount(int count) {
        TaskProtocol.MedalWallKeyReq req = new TaskProtocol.MedalWallKeyReq();
        String version = VersionUtil.getLocalVersion(AppConfig.instance().getAppContext()).getVersionName();
        long uid = LoginUtil.getUid();
        UserInfo userInfo = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(uid);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pf", "2");
            jsonObject.put("version", version);
            jsonObject.put("name", userInfo != null ? userInfo.nickName : "");
            jsonObject.put("uid", String.valueOf(uid));
            jsonObject.put("count", count);
            jsonObject.put("topCid", ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
            jsonObject.put("subCid", ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
            req.key = jsonObject.toString();
            sendEntRequest(req);
        } catch (JSONException e) {
            Logger2.error(this, "toString error " + e);
        }
    }

    /**
     * Keeps no state; it only relays the flag to ICavalierClient listeners.
     */
    @Override
    public void setComboTaskWebState(long uid, boolean isWebViewShow) {
        notifyClients(ICavalierClient.class, "setComboTaskWebViewState", uid, isWebViewShow);
    }

    @Override
    public ComsumeTaskFinishInfo getComsumeTaskFinishInfo(long uid) {
        return consumeTaskFinishMap.get(uid);
    }

    /**
     * Does nothing for a uid with no cached finish info.
     */
    @Override
    public void setComsumeTaskWebShown(long uid, boolean isShow) {
        if (consumeTaskFinishMap.get(uid) != null) {
            consumeTaskFinishMap.get(uid).isWebShow = isShow;
        }
    }

    @Override
    public boolean isComboWebShown() {
        return comboWebShown;
    }

    @Override
    public void setComboWebShown(boolean isComboWebShown) {
        comboWebShown = isComboWebShown;
    }

    /** Whether the room's marquee (the runway of knight and noble messages) is showing. */
    @Override
    public void setMarqueeVisible(boolean visible) {
        marqueeVisible = visible;
    }

    /**
     * Returns the marquee flag set by setMarqueeVisible.
     */
    @Override
    public boolean isRevenueBlocked() {
        return marqueeVisible;
    }

    /**
     * The uid travels as the wall type with empty params; the answer arrives as
     * MedalWallStatusRsp.
     */
    @Override
    public void queryMedalWall(long uid) {
        Uint32 puid = new Uint32(uid);
        HashMap<String, String> params = new HashMap<>();
        TaskProtocol.MedalWallStatusReq req = new TaskProtocol.MedalWallStatusReq();
        req.wallType = puid;
        req.params = params;
        sendEntRequest(req);
    }

    /**
     * getMedalWallUrl calls this with 1; the answer arrives as MedalWallInfoRsp, which decides
     * between download and cached file.
     */
    @Override
    public void queryMedalConfig(Uint32 uid) {
        TaskProtocol.MedalWallInfoReq req = new TaskProtocol.MedalWallInfoReq();
        HashMap<String, String> params = new HashMap<>();
        req.wallType = uid;
        req.params = params;
        sendEntRequest(req);
    }

    /**
     * The answer arrives as MedalConfigRsp, which builds UserMedalInfo items and may update
     * selfMedalInfo.
     */
    @Override
    public void queryUserMedalInfo(List<Uint32> uidlist, TaskProtocol.MEDAL_TYPE key) {
        TaskProtocol.MedalConfigReq req = new TaskProtocol.MedalConfigReq();
        req.types = uidlist;
        req.type = key;
        req.params = new HashMap<>();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd queryUserMedalInfo====>");
        }
        sendEntRequest(req);
    }

    private void clearSelfMedalInfo() {
        selfMedalInfo = null;
    }

    /**
     * Clears cached self info so a later user does not see the previous user's medals in
     * fillMedalWallParams.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        clearSelfMedalInfo();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] user, int kickType) {
        clearSelfMedalInfo();
    }

    /**
     * Left empty; self medal info is fetched on channel join and on medal-wall status updates
     * instead.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long resultCode) {

    }

    /**
     * Every successful channel join refetches the user's own medals.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        querySelfMedalInfo();
    }

    /**
     * Asks for the logged-in uid only, with MOB_DATA_ALL as the type.
     */
    private void querySelfMedalInfo() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd querySelfMedalInfo");
        }
        List<Uint32> uidList = new ArrayList<>();
        uidList.add(new Uint32(LoginUtil.getUid()));
        queryUserMedalInfo(uidList, TaskProtocol.MEDAL_TYPE.MOB_DATA_ALL);
    }

    @Override
    public UserMedalInfo getSelfMedalInfo() {
        return selfMedalInfo;
    }

    @Override
    public void fillMedalWallParams(Map<String, String> params) {
        // 勋章墙参数
        // user medal wall params
        if (selfMedalInfo != null && selfMedalInfo.count > 0) {
            List<Integer> data = new ArrayList<>();

            if (selfMedalInfo.medalIdList != null) {
                for (Uint32 id : selfMedalInfo.medalIdList) {
                    data.add(id.intValue());
                }
                // The value is the list's toString, so ids 3 and 7 give "[3, 7]".
                params.put("UserMedalWallKey", data.toString());
            }
        }
    }

    /**
     * A success hands the body to TaskScheduler for saving; a failure clears both flags so the
     * next getMedalWallUrl call can query again.
     */
    public void requestMedalConfig(String url) {
        HttpRequestManager.instance().submitStringRequest(url, null, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                onMedalConfigResponse(response);
            }

            public void onMedalConfigResponse(final String content) {
                TaskScheduler.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveMedalConfig(content);
                    }
                }, 0);
            }

        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.info(this, "visit url failed");
                medalConfigParsing = false;
                medalConfigReady = false;
            }
        });
    }

    public void saveMedalConfig(final String content) {
        // create cache
        try {
            // Expects a top-level "jdata" object whose keys each map to an object of URL fields; a
            // field that is absent is stored as an empty string by optString.
            JSONObject resultJdata = new JSONObject(content).getJSONObject("jdata");
            Iterator it = resultJdata.keys();
            // Cleared after "jdata" is read, so content without it leaves the previous map in
            // place.
            medalConfigMap.clear();
            while (it.hasNext()) {
                String uid = (String) it.next();
                JSONObject jsonUrl = (JSONObject) resultJdata.opt(uid);
                String userPersonalUrl = jsonUrl.optString("mob_personal_center");
                String mobDataPageUrl = jsonUrl.optString("mob_data_card");
                String welledUrl = jsonUrl.optString("mob_medal_wall");
                String welledLampUrl = jsonUrl.optString("mob_taillight");
                String dataPageUrl = jsonUrl.optString("mob_data_page");
                HashMap<String, String> urlmap = new HashMap<>();
                urlmap.put("mob_personal_center", userPersonalUrl);
                urlmap.put("mob_data_card", mobDataPageUrl);
                urlmap.put("mob_medal_wall", welledUrl);
                urlmap.put("mob_taillight", welledLampUrl);
                urlmap.put("mob_data_page", dataPageUrl);
                medalConfigMap.put(uid, urlmap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // save to file
        File configFile = getMedalConfigFile();
        File file = configFile.getParentFile();
        try {
            // Creates the parent directory first, since FileOutputStream cannot create missing
            // directories.
            if (file != null && !file.exists()) {
                file.mkdirs();
            }
            OutputStream outStream = new FileOutputStream(configFile);
            try {
                outStream.write(content.getBytes());
            } finally {
                outStream.close();
            }

        } catch (FileNotFoundException p) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "medalWallConfig failure FileNotFoundException");
            }
        } catch (IOException p) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "medalWallConfig failure IOException");
            }
        }
        // Ready requires at least one entry, but parsing is cleared in every case, so an empty
        // result lets getMedalWallUrl query again.
        if (medalConfigMap.size() > 0) {
            medalConfigReady = true;
        }
        medalConfigParsing = false;
        Logger2.info(this, "wwd medalWallConfig is redy mapsize = " + medalConfigMap.size());
        // Hands off to the main thread so clients are told to re-render once the URLs are
        // available.
        configHandler.sendEmptyMessage(1);
    }

    /**
     * The path is fixed inside the app's internal files directory, so save and parse always use
     * the same file.
     */
    private File getMedalConfigFile() {
        return new File(AppConfig.instance().getAppContext().getFilesDir(), configFileName);
    }

    /**
     * The onReceive caller ignores the returned map; only the side effects on medalConfigMap and
     * the flags matter.
     */
    private HashMap<String, Map<String, String>> loadLocalMedalConfig() {
        parseLocalMedalConfig();
        return medalConfigMap;
    }

    public void parseLocalMedalConfig() {
        StringBuilder sb = new StringBuilder();
        File file = getMedalConfigFile();
        try {
            InputStream inputStream = new FileInputStream(file);
            try {
                int cInt;
                // Reads byte by byte and casts each byte to a char, then parses the assembled text
                // as JSON.
                while ((cInt = inputStream.read()) != -1) {
                    sb.append((char) cInt);
                }
            } finally {
                inputStream.close();
            }

			/* save to cache */
            JSONObject resultJdata = new JSONObject(sb.toString()).getJSONObject("jdata");
            Iterator it = resultJdata.keys();
            medalConfigMap.clear();
            while (it.hasNext()) {
                String uid = (String) it.next();
                JSONObject jsonUrl = (JSONObject) resultJdata.opt(uid);
                String userPersonalUrl = jsonUrl.optString("mob_personal_center");
                String mobDataPageUrl = jsonUrl.optString("mob_data_card");
                String welledUrl = jsonUrl.optString("mob_medal_wall");
                String welledLampUrl = jsonUrl.optString("mob_taillight");
                String dataPageUrl = jsonUrl.optString("mob_data_page");
                HashMap<String, String> urlmap = new HashMap<>();
                // Stored under MOB_PERSONAL_CENTER's key, which is what getMedalWallUrl looks up
                // when passed that type.
                urlmap.put(TaskProtocol.MEDAL_TYPE.MOB_PERSONAL_CENTER.getKey(), userPersonalUrl);
                urlmap.put("mob_data_card", mobDataPageUrl);
                urlmap.put("mob_medal_wall", welledUrl);
                urlmap.put("mob_taillight", welledLampUrl);
                urlmap.put("mob_data_page", dataPageUrl);
                medalConfigMap.put(uid, urlmap);
            }
        } catch (FileNotFoundException p) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "medalWallConfig failure FileNotFoundException");
            }
        } catch (IOException p) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "medalWallConfig failure IOException");
            }
        } catch (JSONException p) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "medalWallConfig failure JSONException");
            }
        }
        // Ends the same way as saveMedalConfig: ready only on a non-empty map, parsing always
        // cleared, and then the main-thread notification.
        if (medalConfigMap.size() > 0) {
            medalConfigReady = true;
        }
        medalConfigParsing = false;
        Logger2.info(this, "wwd medalWallConfig is redy mapsize = " + medalConfigMap.size());
        configHandler.sendEmptyMessage(1);
    }

    /**
     * Proceeds only when the user is logged in, self medal info is cached and config is loaded. It
     * then repeats the MedalConfigRsp callback with code 0, a single-entry map for the own uid and
     * an empty raw map.
     */
    private void notifyOriginMedalRsp() {
        if (!LoginUtil.isLogined()) {
            return;
        }
        if (selfMedalInfo == null) {
            return;
        }
        if (medalConfigMap.size() <= 0) {
            return;
        }
        Map<Uint32, List<Uint32>> map = new HashMap<>();
        map.put(new Uint32(LoginUtil.getUid()), selfMedalInfo.medalIdList);
        HashMap<String, Uint32> rawData = new HashMap<>();
        notifyClients(ICavalierClient.class, "onOriginPQueryShowedMedalRsp", 0, map, rawData);
    }

    @Override
    public String getMedalWallUrl(int type, TaskProtocol.MEDAL_TYPE key) {
        // With no load in progress and no config ready, this call starts a config query with wall
        // type 1 and still returns an empty string.
        if (!medalConfigParsing && !medalConfigReady) {
            Logger2.info(this, "wwd medalWallConfig is null need query!");
            queryMedalConfig(new Uint32(1));
        }
        String url = "";
        if (medalConfigReady && !medalConfigParsing) {
            // Example: type 2 looks up the "2" entry; if that entry exists but lacks the requested
            // key, HashMap.get makes the result null rather than "".
            Map<String, String> map = medalConfigMap.get(String.valueOf(type));
            if (map != null) {
                String Key = key.getKey();
                url = map.get(Key);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd key=" + Key +"|url=" +url );
                }
            }
        } else {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "wwd medalWallConfigRedy=" +medalConfigReady +"  medalConfigParsering=" +medalConfigParsing);
            }
        }
        return url;
    }

    @Override
    public int parseComboWeight(String weight) {
        // The weight is JSON array text, and its first element is parsed: "[12,3]" gives 12. An
        // empty string, malformed text or an empty array gives 0, since every exception is caught.
        if (!TextUtils.isEmpty(weight)) {
            try {
                JSONArray jsonArray = new JSONArray(weight);
                String res = jsonArray.get(0).toString();
                return StringUtil.safeParseInt(res);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public NTCommonInfo getComboTaskInfo() {
        return lastComboTaskInfo;
    }

    /**
     * After clearing, the next ComboTaskFinishDetailRsp is stored without a weight comparison.
     */
    @Override
    public void clearComboTaskInfo() {
        this.lastComboTaskInfo = null;
    }

    @Override
    public int getComboFinishCount() {
        return comboFinishCount;
    }

    /**
     * Lets callers reset or adjust the count that onReceive increments for each combo detail.
     */
    @Override
    public void setComboFinishCount(int comboFinishCount) {
        this.comboFinishCount = comboFinishCount;
    }

    /**
     * Mirrors the flag that getMedalWallUrl checks before returning any URL.
     */
    @Override
    public boolean isMedalConfigReady() {
        return medalConfigReady;
    }
}
