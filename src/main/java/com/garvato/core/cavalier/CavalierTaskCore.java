/*
 * Runs a daily task and reward system against an entertainment service. It sends task, progress,
 * reward, device, registration and nickname requests, and onReceive sorts the responses from two
 * service ids into cached state and client notifications. App start, service-ready and login
 * events trigger the first queries. User actions (sending a lamp, a channel message, an artist
 * sign, a winning lottery spin) report progress for their task ids, using remaining counts from
 * the last task-list response to skip tasks with nothing left. Task-finish responses either notify
 * at once or wait in delayTipsMap until a delayed handler post or a client call shows them.
 */
package com.garvato.core.cavalier;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.guid.GuidPrefs;
import com.yy.mobile.ui.likelamp.core.ILikeLampClient;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.info.TurnTableLotteryResult;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.artist.IArtistClient;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.auth.LastLoginAccountInfo;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.CavalierProtocols.CavalierInfoReq;
import com.garvato.core.cavalier.CavalierProtocols.CavalierInfoRsp;
import com.garvato.core.cavalier.CavalierProtocols.CavalierServiceIds;
import com.garvato.core.cavalier.CavalierProtocols.CavalierUpGradeNotify;
import com.garvato.core.cavalier.CavalierProtocols.CavalierUpGradeReq;
import com.garvato.core.cavalier.CavalierProtocols.ComboBroadcastNotify;
import com.garvato.core.cavalier.CavalierProtocols.ComboTaskFinishNotify;
import com.garvato.core.cavalier.CavalierProtocols.ExtraInfoReq;
import com.garvato.core.cavalier.CavalierProtocols.ExtraInfoRsp;
import com.garvato.core.cavalier.CavalierProtocols.NewUserRsp;
import com.garvato.core.cavalier.CavalierProtocols.NickGuidReq;
import com.garvato.core.cavalier.CavalierProtocols.NickGuidRsp;
import com.garvato.core.cavalier.CavalierProtocols.TaskFinishRsp;
import com.garvato.core.cavalier.CavalierProtocols.TaskListReq;
import com.garvato.core.cavalier.CavalierProtocols.TaskListRsp;
import com.garvato.core.cavalier.CavalierProtocols.TaskOrderReq;
import com.garvato.core.cavalier.CavalierProtocols.TaskOrderRsp;
import com.garvato.core.cavalier.CavalierProtocols.TaskProgressListRsp;
import com.garvato.core.cavalier.CavalierProtocols.TaskProgressReq;
import com.garvato.core.cavalier.CavalierProtocols.TaskSurplusReq;
import com.garvato.core.cavalier.CavalierProtocols.TaskSurplusRsp;
import com.garvato.core.cavalier.CavalierProtocols.UserInfoUpdateReq;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.webview.IWebViewClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CavalierTaskCore extends AbstractBaseCore implements CavalierCore {

    /**
     * Colours for the recharge message: the nickname span uses the first and the appended text
     * span uses the second.
     */
    private String nickColorStart = "#ffda81";
    private String nickColorEnd = "#7bf0d6";

    /**
     * Delayed tip posts use tipsRunnable as their token, so onRemoveSendTaskTipsRunnable can
     * cancel them all with one call.
     */
    Handler mainHandler = new UiHandler(Looper.getMainLooper());
    /**
     * Filled only by CavalierInfoRsp entries whose uid is above zero; combo-finish notifications
     * then update comboLevel and comboDueTime on entries already here.
     */
    LongSparseArray<CavalierInfo> cavalierInfoMap = new LongSparseArray<>();

    /**
     * Award count from the last TaskOrderRsp; resetState puts it back to 0.
     */
    private int rewardCount = 0;
    /**
     * -1 means no value. A NickGuidRsp with hintType 1 sets both fields. resetState and
     * onLoginSucceed reset only nickGuidValue, so nickGuidCache keeps the number until
     * resetNickGuidCache is called.
     */
    private int nickGuidValue = -1;
    private int nickGuidCache = -1;
    /**
     * Set from every TaskOrderRsp, and from a TaskFinishRsp only when its dateStr is non-empty and
     * the task id is neither 256 nor 512.
     */
    private String rewardMessage = "";
    private boolean rewardPending = false;
    /**
     * Set by onNewUserFirstLoginSuccess and consumed by the next onLoginSucceed, which then sends
     * a registration report instead of the login task report.
     */
    private boolean firstLoginPending = false;
    private boolean meTabVisited = false;
    /**
     * Static, so the flag is shared by every instance; each TaskFinishRsp and resetState clear it.
     */
    private static boolean finishPending = false;
    /**
     * Guards onAppStart so its queries run once per instance, even though onSvcConnectChange calls
     * it on every ready state.
     */
    public boolean appStarted = false;

    /**
     * Time of the last release-build device report attempt, used to keep attempts at least 2000 ms
     * apart.
     */
    private long lastReportTime = 0;

    /**
     * Static, so once an ExtraInfoRsp arrives or the persisted flag is found, this process sends
     * no more device reports.
     */
    private static boolean newDeviceReported = false;
    /**
     * Counter sent with each registration report; it starts at 1 and rises after every send.
     */
    private static final String REG_COUNT_KEY = "NEW_USER_REGEISTER_COUNT";
    private static final String NEW_DEVICES_CRASH_KEY = "NEW_DEVICES_CRASH";
    private static final String NICK_GUID_KEY = "NEW_NICK_GUID";
    private static final String DEBUG_NICK_GUID_KEY = "DEBUG_NEW_NICK_GUID";

    /**
     * TASK_TYPE_FIRST doubles as the pf value in reports and as the login task id; TASK_TYPE_NICK
     * shares the value 2 and is used as a request flag.
     */
    private static final int TASK_TYPE_FIRST = 2;
    private static final int TASK_TYPE_THIRD = 3;

    /**
     * Task ids used as taskStatusMap keys and report taskIds; finish handling also compares
     * against the literal ids 32, 256 and 512.
     */
    private static final int TASK_TYPE_NICK = 2;
    private static final int TASK_TYPE_ARTIST = 8;
    private static final int TASK_TYPE_CHANNEL = 16;
    private static final int TASK_TYPE_LAMP = 64;
    private static final int TASK_TYPE_LOTTERY = 128;

    /**
     * Written to per-uid preferences by saveNextTask and read by loadNextTask; the date key limits
     * a saved id to the day it was written.
     */
    private static final String NEXT_TASK_TIME_KEY = "TASK_NEWGUID_NEXTTASKTIME";
    private static final String NEXT_TASK_ID_KEY = "TASK_NEWGUID_NEXTTASKID";

    public static final String TIP_NOTICE_KEY = "cavalier_tip_notice";
    public static final String TIP_GUID_KEY = "cavalier_tip_guid";
    /**
     * 180000 ms is three minutes.
     */
    static final int TIP_DELAY_MS = 180000;

    /**
     * Never run directly; it only serves as the token for queued tip posts.
     */
    TaskTipsRunnable tipsRunnable = new TaskTipsRunnable();

    /**
     * Maps a task id to its remaining count as sent by TaskListRsp. TaskSurplusRsp updates only
     * ids already present. Action handlers report a task only while its value is above zero.
     */
    private HashMap<Integer, Integer> taskStatusMap = new HashMap<Integer, Integer>();
    /**
     * Day string of the last TaskListRsp. While it is null, isNewDay returns false.
     */
    private String lastTaskDate;

    /**
     * The shared instance is the token for queued tip posts. Each post is its own runnable with its
     * own key, and removeCallbacksAndMessages with this token drops all of them at once.
     */
    class TaskTipsRunnable implements Runnable{
        /**
         * Key into delayTipsMap, which is the finished task id as a string.
         */
        String taskKey = "";

        public void setTaskKey(String taskKey) {
            this.taskKey = taskKey;
        }

        @Override
        public void run() {
            // Runs on the main looper. The entry is removed when shown, so if the post and a
            // client call both arrive for one key, only the first shows a tip.
            onShowTaskFinishTips(taskKey);
        }
    }

    private boolean artistTaskDone = false;
    private boolean lotteryTaskDone = false;

    // 任务完成通知信息
    private Map<String, TaskFinishRsp> delayTipsMap ;

    public CavalierTaskCore() {
        ICoreManagerBase.addClient(this);
        CavalierProtocols.registerProtocols();
        TaskProtocol.registerProtocols();
        delayTipsMap = new HashMap<String, TaskFinishRsp>();
    }

    @Override
    public void onAppStart() {
        Logger2.info("TaskSystem", "onAppStar");
        // When logged in, it reports the login task and fetches the task list. When not, it asks
        // for the nickname guide only if there is no stored account or that account has auto-login
        // off.
        if (!appStarted) {
            appStarted = true;
            if (LoginUtil.isLogined()) {
                reportLoginTasks();
                queryTaskList(LoginUtil.getUid());
            } else {
                LastLoginAccountInfo lastUserInfo = ICoreManagerBase.getAuthCore().getLastLoginAccount();
                if (lastUserInfo == null || lastUserInfo.autoLogin == false) {
                    queryNickGuid();
                }
            }
        }
    }

    /**
     * Debug builds send on every call until newDeviceReported is set. Release builds allow one
     * attempt per 2000 ms and skip the send when NEW_DEVICES_CRASH_KEY is already true. Since
     * lastReportTime starts at 0, the first release call always passes the time check. Calls at 0,
     * 1500 and 2000 ms send at 0 and 2000 only.
     */
    @Override
    public void reportNewDevice() {
        if (AppConfig.getInstance().isDebug()) {
            if (!newDeviceReported) {
                ExtraInfoReq req = new ExtraInfoReq();
                req.info.put("userid", String.valueOf(LoginUtil.getUid()));
                req.info.put("source", "2");
                req.info.put("userAgent", "");
                req.info.put("mac", DateUtil.getMac(AppConfig.getInstance().getAppContext()));
                req.info.put("imei", DateUtil.getImei(AppConfig.getInstance().getAppContext()));
                req.info.put("yyversion", VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
                req.info.put("IP","");
                req.info.put("IMSI","");
                req.info.put("hdid",
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid());

                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug("TaskSystem", "ReportNewDeviceReq hdid=" + req.info.get("hdid"));

                sendEntRequest(req);
            }
        } else {
            if (!newDeviceReported) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastReportTime >= 2000) {
                    lastReportTime = currentTime;
                    // The persisted flag is set by ExtraInfoRsp and outlives the process; finding
                    // it true here also sets the static flag, so later calls stop early.
                    if (!GuidPrefs.getInstance().getBoolean(NEW_DEVICES_CRASH_KEY,
                            false)) {
                        ExtraInfoReq req = new ExtraInfoReq();
                        req.info.put("userid", String.valueOf(LoginUtil.getUid()));
                        req.info.put("source", "2");
                        req.info.put("userAgent", "");
                        req.info.put("mac", DateUtil.getMac(AppConfig.getInstance().getAppContext()));
                        req.info.put("imei", DateUtil.getImei(AppConfig.getInstance().getAppContext()));
                        req.info.put("yyversion", VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
                        req.info.put("IP","");
                        req.info.put("IMSI","");
                        req.info.put("hdid",
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid());

                        if (!Logger2.isLogLevelAboveDebug())
                            Logger2.debug("TaskSystem", "ReportNewDeviceReq hdid=" + req.info.get("hdid"));
                        sendEntRequest(req);
                    } else {
                        newDeviceReported = true;
                    }
                }
            }
        }
    }

    /**
     * NICK_GUID_KEY is written only when a NickGuidRsp arrives, so every call sends again until a
     * response comes back. Debug builds send a second, identical request gated by their own key.
     */
    @Override
    public void queryNickGuid() {

        if (!GuidPrefs.getInstance().getBoolean(NICK_GUID_KEY, false)) {
            NickGuidReq req = new NickGuidReq();
            // The device MAC goes in avatarUrl and the statistics hdid goes in both nick and sign.
            req.avatarUrl = DateUtil.getMac(AppConfig.
                    getInstance().getAppContext());
            req.flag = new Uint32(TASK_TYPE_NICK);
            req.nick = ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid();
            req.sign = ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid();
            sendEntRequest(req);
            Logger2.info("TaskSystem", "[queryNickGuid] pf=" + req.flag + ", imei=" + req.nick);
        }
        if (AppConfig.getInstance().isDebug() &&
                !GuidPrefs.getInstance().getBoolean(DEBUG_NICK_GUID_KEY, false)) {
            NickGuidReq req = new NickGuidReq();
            req.avatarUrl = DateUtil.getMac(AppConfig.
                    getInstance().getAppContext());
            req.flag = new Uint32(TASK_TYPE_NICK);
            req.nick = ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid();
            req.sign = ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid();
            sendEntRequest(req);
            Logger2.info("TaskSystem", "[queryNickGuid] pf=" + req.flag + ", imei=" + req.nick);
        }
    }

    /**
     * Every value is put into the JSON as a string, and pf is always 2. The TaskSurplusRsp reply
     * updates taskStatusMap through updateTaskReported. On a JSONException nothing is sent, but
     * the info line is still logged.
     */
    @Override
    public void reportTask(long uid, int taskId, int actionCount) {
        TaskSurplusReq req = new TaskSurplusReq();
        JSONObject toService = new JSONObject();
        int dt = TASK_TYPE_FIRST;
        String imei = ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid();
        String mac = DateUtil.getMac(AppConfig.
                getInstance().getAppContext());
        String version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();

        try {
            toService.put("pf", String.valueOf(dt));
            toService.put("imei", imei);
            toService.put("mac", mac);
            toService.put("version", version);
            toService.put("uid", String.valueOf(uid));
            toService.put("taskId", String.valueOf(taskId));
            toService.put("count", String.valueOf(actionCount));

            req.content = toService.toString();

            sendEntRequest(req);

        } catch (JSONException e) {
            Logger2.error("TaskSystem", "toString error " + e);
        }
        Logger2.info("TaskSystem", "[reportTask] pf=" + dt + ", imei=" + imei + ", mac=" + mac + ", version=" + version + ", uid=" + uid + ", taskId=" + taskId
                + ", count=" + actionCount);
    }

    @Override
    public void queryTaskRewardList() {
        // Skipped entirely while UiUtils.isRestricted() is true. The TaskOrderRsp reply sets
        // rewardCount and rewardMessage.
        if (!UiUtils.isRestricted()) {
            TaskOrderReq req = new TaskOrderReq();
            JSONObject toService = new JSONObject();
            int dt = TASK_TYPE_FIRST;
            long uid = LoginUtil.getUid();
            String version = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
            try {
                toService.put("pf", "2");
                toService.put("version", version);
                toService.put("uid", String.valueOf(uid));

                req.content = toService.toString();
                sendEntRequest(req);

            } catch (JSONException e) {
                Logger2.error(this, "toString error " + e);
            }
            Logger2.info("TaskSystem", "[queryTaskRewardList] pf=" + dt + " version=" + version + ", uid=" + uid);
        }
    }

    @Override
    public void reportTaskRegister(String uid) {
        PrefUtil prefUtil = PrefUtil.instance();
        int count = prefUtil.getInt(REG_COUNT_KEY, 1);
        UserInfoUpdateReq req = new UserInfoUpdateReq();
        req.avatarUrl = DateUtil.getMac(AppConfig.
                getInstance().getAppContext());
        req.type = new Uint32(StringUtil.safeParseLong(uid));
        req.flagA = new Uint32(TASK_TYPE_FIRST);
        req.nick = ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid();
        req.region = ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid();
        req.sign = VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName();
        req.flagB = new Uint32(count);
        sendEntRequest(req);
        // The counter rises as soon as the request is sent, whether or not any reply comes.
        count += 1;
        prefUtil.putInt(REG_COUNT_KEY, count);

        Logger2.info("TaskSystem", "[reportTaskRegister] pf=" + req.flagA + ", imei=" + req.nick
                + ", mac=" + req.avatarUrl + ", version=" + req.sign + ", uid=" + req.type + ", count"
                + count);
    }

    /**
     * The TaskListRsp reply replaces taskStatusMap and sets lastTaskDate, which isNewDay compares
     * against.
     */
    @Override
    public void queryTaskList(long uid) {
        TaskListReq req = new TaskListReq();
        int dt = TASK_TYPE_FIRST;
        String imei = ICoreManagerBase.getCore(IHiidoStatisticCore.class).getHdid();
        String version = VersionUtil.getLocalVersion(AppConfig.
                getInstance().getAppContext()).getVersionName();
        String mac = DateUtil.getMac(AppConfig.
                getInstance().getAppContext());
        JSONObject toService = new JSONObject();
        try {
            toService.put("pf", "2");
            toService.put("imei", imei);
            toService.put("mac", mac);
            toService.put("version", version);
            toService.put("uid", String.valueOf(uid));
            req.content = toService.toString();
            sendEntRequest(req);
        } catch (JSONException e) {
            Logger2.error(this, "toString error " + e);
        }
        Logger2.info("TaskSystem",
                "[queryTaskList] pf=" + dt + ", imei=" + imei + ", mac=" + mac + ", version=" + version + ", uid=" + uid);
    }

    /**
     * The TaskProgressListRsp reply goes straight to clients as onTaskProgress and is not cached.
     */
    @Override
    public void queryTaskProgress(long uid) {
        TaskProgressReq req = new TaskProgressReq();
        String version = VersionUtil.getLocalVersion(AppConfig.
                getInstance().getAppContext()).getVersionName();
        JSONObject toService = new JSONObject();
        try {
            toService.put("pf", "2");
            toService.put("version", version);
            toService.put("uid", String.valueOf(uid));
            req.content = toService.toString();
            sendEntRequest(req);

        } catch (JSONException e) {
            Logger2.error(this, "toString error " + e);
        }
        Logger2.info("TaskSystem", "[queryTaskProgress] pf=2, version=" + version + ", uid=" + uid);
    }

    @Override
    public void queryCavalierInfo(long uid) {

        // The request is sent only if building the JSON threw nothing. Any Exception is caught
        // here, not just JSONException. The reply fills cavalierInfoMap.
        boolean flags = true;
        CavalierInfoReq req = new CavalierInfoReq();
        JSONObject toService = new JSONObject();

        try {
            toService.put("uid", String.valueOf(uid));
            toService.put("source", "2");
            req.content = toService.toString();
        } catch (Exception e) {
            flags = false;
            Logger2.error(this, "toString error " + e);
        }
        if (flags)
            sendEntRequest(req);
        Logger2.info("TaskSystem", "queryCavalierInfo params=" + toService.toString());
    }

    @Override
    public void queryCavalierOtherInfo(long uid) {

        // Sends the same uid and source JSON as queryCavalierInfo, inside the try, so a JSON
        // failure skips the send.
        CavalierUpGradeReq req = new CavalierUpGradeReq();
        JSONObject toService = new JSONObject();

        try {
            toService.put("uid", String.valueOf(uid));
            toService.put("source", "2");
            req.content = toService.toString();

            sendEntRequest(req);
        } catch (JSONException e) {
            Logger2.error(this, "toString error " + e);
        }
    }

    /**
     * Returns null until a CavalierInfoRsp for this uid has arrived.
     */
    @Override
    public CavalierInfo getCavalierInfo(long uid) {
        return cavalierInfoMap.get(uid);
    }

    @Override
    public int getRewardCount() {
        return rewardCount;
    }

    @Override
    public int getNickGuidValue() {
        return nickGuidValue;
    }

    @Override
    public void resetNickGuidValue() {
        nickGuidValue = -1;
    }

    @Override
    public int getNickGuidCache() {
        return nickGuidCache;
    }

    @Override
    public void resetNickGuidCache() {
        nickGuidCache = -1;
    }

    @Override
    public String getRewardMessage() {
        return rewardMessage;
    }

    /**************************************************************************************************/
    /********************************* ENT Notify *****************************************************/
    /**************************************************************************************************/

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol rsp) {

        // Dispatches first on service id, then on command id; each branch casts rsp to the type
        // registered for that command.
        if (rsp.getServiceId().equals(CavalierServiceIds.SERVICE_ID)) {
            if (rsp.getCommandId().equals(NickGuidRsp.COMMAND_ID)) {
                Logger2.info("TaskSystem", "NickGuidRsp=" + rsp.toString());
                NickGuidRsp nickGuidRsp = (NickGuidRsp) rsp;
                // Only hintType 1 stores the count. Clients are notified and the flag is persisted
                // for every response, which stops queryNickGuid from asking again.
                if (nickGuidRsp.hintType.intValue() == 1) {
                    nickGuidValue = nickGuidRsp.count.intValue();
                    nickGuidCache = nickGuidValue;
                }
                notifyClients(ICavalierClient.class, "onTaskNickGuid", nickGuidRsp.result.intValue(), nickGuidRsp.hintType.intValue(), nickGuidRsp.count.intValue());
                GuidPrefs.getInstance().putBoolean(NICK_GUID_KEY, true);
                if (AppConfig.getInstance().isDebug()) {
                    GuidPrefs.getInstance().putBoolean(DEBUG_NICK_GUID_KEY, true);
                }
            } else if (rsp.getCommandId().equals(NewUserRsp.COMMAND_ID)) {
                Logger2.info("TaskSystem", "NewUserRsp=" + rsp.toString());
                NewUserRsp newUserRsp = (NewUserRsp) rsp;
                notifyClients(ICavalierClient.class, "onTaskNewDevices", newUserRsp.result.intValue());
            } else if (rsp.getCommandId().equals(TaskSurplusRsp.COMMAND_ID)) {
                Logger2.info("TaskSystem", "TaskReportedRsp=" + rsp.toString());
                TaskSurplusRsp taskRsp = (TaskSurplusRsp) rsp;
                updateTaskReported(taskRsp);
            } else if (rsp.getCommandId().equals(TaskOrderRsp.COMMAND_ID)) {
                Logger2.info("TaskSystem", "TaskRewardRsp=" + rsp.toString());
                TaskOrderRsp taskRsp = (TaskOrderRsp) rsp;
                // Clients get onTaskReward before rewardMessage is updated, so getRewardMessage
                // read inside that callback still returns the previous text.
                rewardCount = taskRsp.awardCount;
                notifyClients(ICavalierClient.class, "onTaskReward", rewardCount);
                rewardMessage = taskRsp.dateStr;
            } else if (rsp.getCommandId().equals(TaskListRsp.COMMAND_ID)) {
                Logger2.info("TaskSystem", "TaskListRsp=" + rsp.toString());
                TaskListRsp listRsp = (TaskListRsp) rsp;
                // A zero result replaces the whole map. Any other result keeps the old entries.
                // lastTaskDate is refreshed in both cases, so isNewDay turns false either way.
                if (listRsp.result == 0) {
                    taskStatusMap.clear();
                    if (!listRsp.taskRewards.isEmpty())
                        taskStatusMap.putAll(listRsp.taskRewards);
                }
                lastTaskDate = DateUtils.formatDate(System.currentTimeMillis(), "year-mon-day");
            } else if (rsp.getCommandId().equals(TaskProgressListRsp.COMMAND_ID)) {
                Logger2.info("TaskSystem", "TaskProgerssRsp=" + rsp.toString());
                TaskProgressListRsp taskRsp = (TaskProgressListRsp) rsp;
                notifyClients(ICavalierClient.class, "onTaskProgress", taskRsp.result, taskRsp.taskRewards);
            } else if (rsp.getCommandId().equals(TaskFinishRsp.COMMAND_ID)) {
                Logger2.info("TaskSystem", "wwd TaskFinishRsp=" + rsp.toString());
                // The red-dot notification goes out before the response is looked at.
                ICoreManagerBase.notifyClients(ICavalierClient.class, "onTaskFinishRedDotState");

                TaskFinishRsp taskRsp = (TaskFinishRsp) rsp;
                setFinishPending(false);

                // The reward-pending flag is raised only when task 2 finishes with hintType 2.
                if (taskRsp.currentTaskId == TASK_TYPE_FIRST && taskRsp.hintType == 2) {
                    setRewardPending(true);
                }
                //任务完成，保存下一个任务id
                saveNextTask(taskRsp.nextKeyTaskId);

                // Finishes of tasks 256 and 512 never change rewardMessage.
                if (!(taskRsp.currentTaskId == 256
                        || taskRsp.currentTaskId == 512))  {
                if (taskRsp.dateStr != null && taskRsp.dateStr.length() > 0) {
                        rewardMessage = taskRsp.dateStr;
                    }
                }
                // Task 8 is parked for a later tip only when the badge manager is enabled,
                // otherwise it is announced at once. Tasks 32 and 256 are always parked. Every
                // other id is announced immediately.
                if(taskRsp.currentTaskId == TASK_TYPE_ARTIST){
                    if(KnightBadgeManager.getInstance().isBadgeEnabled()){
                        String key = String.valueOf(taskRsp.currentTaskId) ;
                        delayTipsMap.put(key, taskRsp);
                        notifyClients(ICavalierClient.class, "onTaskFinishDelayTips", key);
                    } else{
                        notifyClients(ICavalierClient.class, "onTaskFinish", taskRsp.hintType, taskRsp.currentTaskId, taskRsp.nextKeyTaskId, taskRsp.currentTaskName, taskRsp.taskTypeName);
                    }
                }else if(taskRsp.currentTaskId == 32 || taskRsp.currentTaskId == 256){
                    String key = String.valueOf(taskRsp.currentTaskId)  ;
                    delayTipsMap.put(key, taskRsp);
                    if(mainHandler!=null){
                        TaskTipsRunnable runnable = new TaskTipsRunnable();
                        runnable.setTaskKey(key);
                        // Posted for 1000 ms from now on the uptime clock under the shared token.
                        // The client is also told the key, and whichever path calls
                        // onShowTaskFinishTips first shows the tip.
                        mainHandler.postAtTime(runnable, tipsRunnable, SystemClock.uptimeMillis() + 1000);
                    }
                    notifyClients(ICavalierClient.class, "onTaskFinishDelayTips", key);
                } else {
                    notifyClients(ICavalierClient.class, "onTaskFinish", taskRsp.hintType, taskRsp.currentTaskId, taskRsp.nextKeyTaskId, taskRsp.currentTaskName, taskRsp.taskTypeName);
                }
            } else if (rsp.getCommandId().equals(CavalierUpGradeNotify.COMMAND_ID)) {
                CavalierUpGradeNotify upgradeRsp = (CavalierUpGradeNotify) rsp;
                notifyClients(ICavalierClient.class, "onCavalierOtherInfo", upgradeRsp.uid, upgradeRsp.level, upgradeRsp.medalLevel, upgradeRsp.comboLevel);
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug("TaskSystem", "onCavalierOtherInfo");
            }
            else if(rsp.getCommandId().equals(CavalierInfoRsp.COMMAND_ID)) {
                CavalierInfoRsp infoRsp = (CavalierInfoRsp)rsp;
                // Only infos with a positive uid are cached, but clients are notified even when
                // cavalierInfo is null.
                if(infoRsp.cavalierInfo != null && infoRsp.cavalierInfo.uid > 0) {
                    cavalierInfoMap.put(infoRsp.cavalierInfo.uid, infoRsp.cavalierInfo);
                }

                if(!Logger2.isLogLevelAboveDebug())
                    Logger2.debug("TaskSystem", "CavalierInfoRsp " + infoRsp);
                notifyClients(ICavalierClient.class, "onQueryCalavierInfo",infoRsp.cavalierInfo);
            }
            else if(rsp.getCommandId().equals(ComboBroadcastNotify.COMMAND_ID)) {
                ComboBroadcastNotify broadcastNotify = (ComboBroadcastNotify)rsp;
                if(broadcastNotify.comboInfo != null && broadcastNotify.comboInfo.uid > 0)
                    notifyClients(ICavalierClient.class, "onComboTaskBroadcast",broadcastNotify.comboInfo);
            }
            else if(rsp.getCommandId().equals(ComboTaskFinishNotify.COMMAND_ID)) {
                ComboTaskFinishNotify finishInfoNotify = (ComboTaskFinishNotify)rsp;
                if(finishInfoNotify.finishInfo != null && finishInfoNotify.finishInfo.uid > 0) {
                    // Keeps the highest level per uid: a notice with an equal or higher curLevel
                    // replaces the stored one, and a lower one is ignored. With level 3 stored, 3
                    // or 5 is accepted and 2 is dropped.
                    if(comboTaskFinishMap.get(finishInfoNotify.finishInfo.uid) == null
                            || comboTaskFinishMap.get(finishInfoNotify.finishInfo.uid).curLevel <= finishInfoNotify.finishInfo.curLevel) {
                        // A new entry starts visible; setComboTaskWebViewState can change this
                        // later.
                        finishInfoNotify.finishInfo.isWebShow = true;
                        comboTaskFinishMap.put(finishInfoNotify.finishInfo.uid, finishInfoNotify.finishInfo);

                        if(cavalierInfoMap.get(finishInfoNotify.finishInfo.uid) != null) {
                            cavalierInfoMap.get(finishInfoNotify.finishInfo.uid).comboLevel = finishInfoNotify.finishInfo.curLevel;
                            // tailLight is added as a number of days to the current time to make
                            // the due time.
                            String tailTime = formatExpireTime(finishInfoNotify.finishInfo.tailLight);
                            cavalierInfoMap.get(finishInfoNotify.finishInfo.uid).comboDueTime = tailTime;
                        }

                        notifyClients(ICavalierClient.class, "onComboTaskFinish");
                    }
                } else{
                    Logger2.info(this,"wwd rsp.comboTaskFinishInfo is null");
                }
            }
        } else if (rsp.getServiceId().equals(CavalierServiceIds.EXTRA_SERVICE_ID)) {
            if (rsp.getCommandId().equals(ExtraInfoRsp.COMMAND_ID)) {
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "ReportNewDeviceRsp");
                // Sets both the persisted and the static flag, which stops reportNewDevice from
                // sending again.
                GuidPrefs.getInstance().putBoolean(NEW_DEVICES_CRASH_KEY, true);
                newDeviceReported = true;
            }
        }
    }

    /**
     * Adds expireTime days to the current time and formats the result in the default time zone
     * down to the second. A value of 7 gives the moment seven days ahead; negative values give
     * past dates.
     */
    public static String formatExpireTime( int expireTime){
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,expireTime);
        String newDate = simpleDateFormat.format(calendar.getTime());
        return newDate;
    }

    /**
     * Clears only per-login task state. nickGuidCache, cavalierInfoMap, delayTipsMap, lastTaskDate
     * and rewardMessage are left as they are.
     */
    private void resetState() {
        taskStatusMap.clear();
        rewardCount = 0;
        resetNickGuidValue();
        setFinishPending(false);
        firstLoginPending = false;
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onRemoveSendTaskTipsRunnable(){
        if(mainHandler!=null){
            // Cancels every pending tip post, but the parked responses stay in delayTipsMap until
            // onShowTaskFinishTips removes them.
            mainHandler.removeCallbacksAndMessages(tipsRunnable);
        }
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onShowTaskFinishTips(String key){
        // Removes the parked response for the key and re-sends it to clients as a normal
        // onTaskFinish. A key already shown finds no entry and does nothing.
        if(!StringUtils.isEmpty(delayTipsMap) && delayTipsMap.containsKey(key)){
            TaskFinishRsp taskRsp = delayTipsMap.remove(key);
            if(taskRsp != null){
                Logger2.info(this, "onShowTaskFinishTips key="+key);
                notifyClients(ICavalierClient.class, "onTaskFinish", taskRsp.hintType, taskRsp.currentTaskId, taskRsp.nextKeyTaskId, taskRsp.currentTaskName, taskRsp.taskTypeName);
            }
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onSvcConnectChange(IEntClient.SvcConnectState connectState){
        // Every ready state sends a device report, unless restricted. onAppStart does its queries
        // only the first time.
        if (connectState == IEntClient.SvcConnectState.STATE_READY) {
            Logger2.info("TaskSystem", "onSvcConnectChange");
            if (!UiUtils.isRestricted()) {
                reportNewDevice();
                onAppStart();
            }
        }
    }

    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void onRefreshTaskSystem(int type) {
        // Any type refreshes the reward list; the type is only logged.
        Logger2.info("TaskSystem", "onRefreshTaskSystem type=" + type);
        queryTaskRewardList();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onNewUserFirstLoginSuccess(String phoneNum) {
        firstLoginPending = true;
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        resetState();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] bs, int reason) {
        resetState();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        // A first login after new-user sign-up sends the registration report; any other login
        // sends the login task report. Both paths then refresh the task list, reset the nickname
        // value and query medal data for this uid.
        if (firstLoginPending) {
            firstLoginPending = false;
            reportTaskRegister(String.valueOf(uid));
        } else {
            reportLoginTasks();
        }
        queryTaskList(uid);
        resetNickGuidValue();
        List<Uint32> uids = new ArrayList<Uint32>();
        uids.add(new Uint32(uid));
        ICoreManagerBase.getCore(UserMedalCore.class).queryUserMedalInfo(uids, TaskProtocol.MEDAL_TYPE.MOB_DATA_ALL);
    }

    /**************************************************************************************************/
    /************************************ Utils *******************************************************/
    /**************************************************************************************************/

    public TaskMessage createEmptyMessage(long uid, String nickName, int level, int type, int newMsgCount) {
        return null;
    }

    /**
     * Returns null when the name is null or empty, or when upgrade is neither 1 nor 2. For name
     * "Ann", level 3 and upgrade 1, the text becomes " 完成LV3充值任务, 喜获红包奖励"; the name span covers 0
     * to 3 and the text span covers 3 to the end.
     */
    public TaskMessage buildRechargeMessage(long uid, String userName, int level, long num, int upgrade) {
        TaskMessage channelMessage = null;
        if (userName != null && !"".equals(userName)) {
            channelMessage = new TaskMessage();
            channelMessage.channel_message_type = ChannelMessage.ChannelMsgType.CUSTOMS_MESSAGE_TYPE;
            channelMessage.uid = uid;
            channelMessage.nickname = userName;

            if (upgrade == 1) {
                channelMessage.text = String.format(" 完成LV%d充值任务, 喜获红包奖励", level);
            } else if (upgrade == 2) {
                channelMessage.text = String.format(" 完成LV%d充值任务, 晋升子爵", level);
            }

            if (channelMessage.text != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(userName);
                int start = builder.length();
                builder.append(channelMessage.text);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(nickColorStart)), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(nickColorEnd)), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                channelMessage.spannable = builder;
            } else {
                channelMessage = null;
            }
        } else {
            Logger2.error("RechargeTaskUpGradeNotify", "userName=" + userName);
        }
        return channelMessage;
    }

    /**
     * Ignores non-zero results and task ids not already in the map, so only tasks from the last
     * list get updated.
     */
    private void updateTaskReported(TaskSurplusRsp rsp) {
        if (rsp.result == 0 && taskStatusMap.containsKey(rsp.taskId)) {
            taskStatusMap.put(rsp.taskId, rsp.surplus);
        }
    }

    /**
     * Reports task 2 with a count of 1, and only while logged in.
     */
    private void reportLoginTasks() {
        if (LoginUtil.isLogined()) {
            reportTask(LoginUtil.getUid(), TASK_TYPE_FIRST, 1);
        }
    }

    @Override
    public void setFinishPending(boolean flag) {
        finishPending = flag;
    }

    @Override
    public boolean isFinishPending() {
        return finishPending;
    }

    /**
     * On a new day the full lamp count is reported and the list refreshed. On the same day, 1 is
     * reported only while the lamp task has a remaining count above zero. Before the first list
     * arrives, isNewDay is false and the map is empty, so nothing is sent.
     */
    @CoreEvent(coreClientClass = ILikeLampClient.class)
    public void onSendLamp(int count) {
        if (isNewDay()) {
            reportTask(LoginUtil.getUid(), TASK_TYPE_LAMP, count);
            queryTaskList(LoginUtil.getUid());
        } else {
            // containsKey is checked first so that get never returns a null that would fail when
            // unboxed.
            if (taskStatusMap.containsKey(TASK_TYPE_LAMP) && taskStatusMap.get(TASK_TYPE_LAMP) > 0) {
                reportTask(LoginUtil.getUid(), TASK_TYPE_LAMP, 1);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onSendChannelMessage() {
        if (isNewDay()) {
            reportTask(LoginUtil.getUid(), TASK_TYPE_CHANNEL, 1);
            queryTaskList(LoginUtil.getUid());
        } else {
            if (taskStatusMap.containsKey(TASK_TYPE_CHANNEL) && taskStatusMap.get(TASK_TYPE_CHANNEL) > 0) {
                reportTask(LoginUtil.getUid(), TASK_TYPE_CHANNEL, 1);
            }
        }
    }

    @CoreEvent(coreClientClass = IArtistClient.class)
    public void onArtistSign(int result, int result2, long uid, long uid2, int count, int guid, int guid2, int rank, int rank2, int guid3, int guid4) {
        if (isNewDay()) {
            reportTask(LoginUtil.getUid(), TASK_TYPE_ARTIST, 1);
            queryTaskList(LoginUtil.getUid());
        } else {
            if (taskStatusMap.containsKey(TASK_TYPE_ARTIST) && taskStatusMap.get(TASK_TYPE_ARTIST) > 0) {
                reportTask(LoginUtil.getUid(), TASK_TYPE_ARTIST, 1);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void onLottery(TurnTableLotteryResult lotteryResult) {
        // Only non-null results with result 0 count toward the lottery task.
        if (lotteryResult != null && lotteryResult.result == 0) {
            if (isNewDay()) {
                reportTask(LoginUtil.getUid(), TASK_TYPE_LOTTERY, 1);
                queryTaskList(LoginUtil.getUid());
            } else {
                if (taskStatusMap.containsKey(TASK_TYPE_LOTTERY) && taskStatusMap.get(TASK_TYPE_LOTTERY) > 0) {
                    reportTask(LoginUtil.getUid(), TASK_TYPE_LOTTERY, 1);
                }
            }
        }
    }

    /**
     * Compares today's day string with the one stored at the last task list. If lastTaskDate holds
     * yesterday's string, this returns true until the refreshed list response updates it.
     */
    private boolean isNewDay() {
        String currentDate = DateUtils.formatDate(System.currentTimeMillis(), "year-mon-day");
        return currentDate != null && lastTaskDate != null && !currentDate.equals(lastTaskDate);
    }

    private void saveNextTask(int nextTaskId) {
        // Only positive ids are saved, together with today's day string.
        if (nextTaskId > 0) {
            PreferenceUtil pref = PreferenceUtil.instance(LoginUtil.getUid());
            pref.putString(NEXT_TASK_TIME_KEY, DateUtils.formatDate(System.currentTimeMillis(), "year-mon-day"));
            pref.putString(NEXT_TASK_ID_KEY, String.valueOf(nextTaskId));
        }
    }

    @Override
    public int loadNextTask() {
        PreferenceUtil pref = PreferenceUtil.instance(LoginUtil.getUid());
        String savedDate = pref.getString(NEXT_TASK_TIME_KEY, null);
        String currentDate = DateUtils.formatDate(System.currentTimeMillis(), "year-mon-day");
        int nextTaskId = pref.getInt(NEXT_TASK_ID_KEY, 0);

        if (savedDate != null && currentDate != null && currentDate.equals(savedDate) && nextTaskId > 0) {
            pref.putString(NEXT_TASK_ID_KEY, "");
            if (nextTaskId == TASK_TYPE_ARTIST) {
                artistTaskDone = true;
            } else if (nextTaskId == 32) {
                lotteryTaskDone = true;
            }
        } else {
            nextTaskId = 0;
        }
        return nextTaskId;
    }

    @Override
    public void setRewardPending(boolean flag) {
        rewardPending = flag;
    }

    @Override
    public boolean isRewardPending() {
        return rewardPending;
    }

    @Override
    public void setMeTabVisited(boolean visited) {
        meTabVisited = visited;
    }

    @Override
    public boolean isMeTabVisited() {
        return meTabVisited;
    }
    /**
     * Passes through to buildRechargeMessage, so it carries the same null cases.
     */
    @Override
    public ChannelMessage buildUpgradeMessage(long uid, String nickName, int level, long num, int upgrade) {
        return buildRechargeMessage(uid, nickName, level, num, upgrade);
    }

    @Override
    public ChannelMessage buildEmptyMessage(long uid, String nickName, int level, int type, int newMsgCount) {
        // Returns whatever createEmptyMessage gives.
        return createEmptyMessage(uid, nickName, level, type, newMsgCount);
    }

    /**
     * Static map keyed by uid, shared by all instances. It is written by ComboTaskFinishNotify
     * handling and has no entries removed here; lookups for an unknown uid return null.
     */
    private static HashMap<Long, ComboTaskFinishInfo> comboTaskFinishMap = new HashMap<>();
    public static ComboTaskFinishInfo getComboTaskFinishInfo(long uid){
        return comboTaskFinishMap.get(Long.valueOf(uid));
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void setComboTaskWebViewState(long uid,boolean isShow){
        if(comboTaskFinishMap.get(Long.valueOf(uid)) != null) {
            comboTaskFinishMap.get(Long.valueOf(uid)).isWebShow = isShow;
        }
    }
}
