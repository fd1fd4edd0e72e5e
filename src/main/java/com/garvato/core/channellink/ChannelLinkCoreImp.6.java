package com.garvato.core.channellink;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import com.yy.mobile.bizmodel.user.UserInfoItem;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.message.ChannelOneChatEvent;
import com.yy.mobile.liveapi.message.SessionListInfo;
import com.yy.mobile.liveapi.message.ChannelKickoffInfo;
import com.yy.mobile.liveapi.message.VoiceRoomMessage;
import com.yy.mobile.liveapi.message.TlvReader;
import com.yy.mobile.sdkwrapper.yylive.YyLiveSdk;
import com.yy.mobile.sdkwrapper.yylive.event.SessKickoffEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessMultiKickEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessListEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessOneChatEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessTextEvent;
import com.yy.mobile.sdkwrapper.yylive.event.SessVoiceRoomEvent;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.ui.notify.INotifyClient;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.SharedPref;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.accountchanged.ChannelLinkAccountChangedManager;
import com.garvato.core.accountchanged.MobileLiveHostAccountChanged;
import com.garvato.core.accountchanged.ChannelLinkAccountChanged;
import com.garvato.core.channellink.kick.ChannelLinkUserKickOffManager;
import com.garvato.core.channellink.kick.ChannelLinkKickOff;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelAdminListInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channelrole.RolesChangeFeedbackUtils;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.wspx.IFreeDataServiceCallback;
import com.garvato.core.wspx.IFreeDataServiceCore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChannelLinkCoreImp extends AbstractBaseCore implements ChannelLinkCore {

    private HashMap<String, String> extendInfo;
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    private boolean isReleased;
    private String mTemplateId = "0";
    /**
     * These counters are shared by every task of the same kind, not kept per task.
     */
    public int kickOffRetryCount = 0;
    public int loginRetryCount = 0;

    // 接受消息的频率控制
    private long lastMsgTime = 0;
    private long msgIntervalMs = 0;

    private ChannelInfo currentChannelInfo;
    private ChannelAdminListInfo adminListInfo;
    private List<Long> channelSidList;
    private LongSparseArray<Long> micMutiList;

    /** 参考 IChannelLinkClient#onAppendChannelMsg 文档 */
    @Override
    public void appendChannelMessage(ChannelMessage message) {
        //只对他人发送的非公告消息做频率控制
        if (message.uid != LoginUtil.getUid() && !message.channel_message_type
                .equals(ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE)) {
            long now = System.currentTimeMillis();
            // 单位是毫秒，间隔太短的消息直接丢弃
            if (now - lastMsgTime < msgIntervalMs && lastMsgTime <= now) {
                Logger2.info("ChannelLinkCoreImp", "appendChannelMsg interval too short, thrown away message :" + message);
            } else {
                // Only delivered messages move the window. A burst therefore cannot keep extending
                // the quiet period by itself.
                lastMsgTime = now;
                notifyClients(IChannelLinkClient.class, "onAppendChannelMsg", message);
            }
        } else {
            //自己的消息和公告消息不用控制
            notifyClients(IChannelLinkClient.class, "onAppendChannelMsg", message);
        }
    }

    @Override
    public boolean isFlagOn() {
        String templateId = getTemplateId();
        // The flag is on only for the exact template id "1". A null or empty id counts as off.
        return StringUtils.isNullOrEmpty(templateId) ? false : templateId.equals("1");
    }

    @CoreEvent(coreClientCls = INotifyClient.class)
    public void onPhoneTypeChange() {
        // Devices with deviceLevel below 2 get a 200 ms gap and all others 100 ms. Until this
        // event arrives, msgIntervalMs is 0 and no message is dropped.
        msgIntervalMs = AppConfig.getInstance().deviceLevel < 2 ? 200 : 100; // 低配机型间隔200毫秒，其它100毫秒
    }

    /** 参考 ChannelLinkCore#queryUserChatCtrl 文档 */
    @Override
    public void queryUserChatCtrl(long uid) {
        // 普通用户聊天状态在当前频道查询
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "reqeustUserChatCtrl uid=" + uid);
        }
        // currentChannelInfo must already be set. Its topSid and subSid select the channel being
        // queried.
        YyLiveSdk.SdkChannelApi.getInstance().queryUserForbidden(uid, currentChannelInfo.topSid, currentChannelInfo.subSid);
    }

    private boolean chatCtrlEnabled;

    /** 参考 ChannelLinkCore#setChatCtrlEnabled 文档 */
    @Override
    public void setChatCtrlEnabled(boolean enabled) {
        chatCtrlEnabled = enabled;
    }

    /** 参考 ChannelLinkCore#isChatCtrlEnabled 文档 */
    @Override
    public boolean isChatCtrlEnabled() {
        return chatCtrlEnabled;
    }

    /** 参考 ChannelLinkCore#getAdminInfo 文档 */
    @Override
    public AdminInfo getAdminInfo(long uid) {

        // adminListInfo must already be set before any lookup.
        return (AdminInfo) adminListInfo.channelAdminMap.get(uid);
    }

    /** 参考 ChannelLinkCore#setUserChannelRole 文档 */
    @Override
    public void setUserChannelRole(long sid, long sessionId, long uid, int type, int role) {
        // When logged out, no role request is sent and no feedback is observed. The call is only
        // logged.
        if (LoginUtil.isLogined()) {
            YyLiveSdk.SdkChannelApi.getInstance().changeUserRole(uid, sid, sessionId, type, role);
            RolesChangeFeedbackUtils.getInstance().observeRoleChange(uid);
        } else {
            Logger2.info("ChannelLinkCoreImp", "setUserChannelRoler userId is on login");
        }
    }

    @Override
    public boolean isInManagerList(long uid) { //管理员频道
        // A uid of 0 is never treated as a manager. A null or empty list also gives false.
        if (uid != 0 && channelSidList != null && channelSidList.size() > 0 && channelSidList
                .contains(uid)) {
            return true;
        }
        return false;
    }

    /** 参考 ChannelLinkCore#getUserRoleCache 文档 */
    @Override
    public LongSparseArray<Long> getUserRoleCache() {

        // The cache is created lazily and the same instance is returned on every call. Callers'
        // edits to it persist.
        if (micMutiList == null) {
            micMutiList = new LongSparseArray<>();
        }
        return micMutiList;
    }

    protected SessOnText convertToSessOnText(SessTextEvent onText) {

        SessOnText sessOnText = new SessOnText();

        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.topSid = onText.getTopSid();
        sessOnText.subSid = onText.getSubSid();
        sessOnText.uid = onText.getUid();
        sessOnText.text = onText.getText();
        // Extra info is copied entry by entry in index order. The resulting copy has the same keys
        // as the event.
        for (int i = 0; i < onText.getExtraInfo().size(); i++) {
            int key = onText.getExtraInfo().keyAt(i);
            sessOnText.extraInfo.append(key, onText.getExtraInfo().get(key));
        }
        return sessOnText;
    }

    protected VoiceRoomMessage convertToSessionArg(SessVoiceRoomEvent onText) {
        VoiceRoomMessage sessOnText = new VoiceRoomMessage();
        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.sid = onText.getSid();
        sessOnText.ssid = onText.getSsid();
        sessOnText.timestamp = onText.getTimestamp();
        sessOnText.resultCode = onText.getResultCode();
        sessOnText.extras = new SparseArray<>();
        // The extras are copied into a fresh SparseArray, so this message gets its own container.
        for (int i = 0; i < onText.getExtras().getValues().size(); i++) {
            int key = onText.getExtras().getValues().keyAt(i);
            sessOnText.extras.append(key, onText.getExtras().getValue(key));
        }
        return sessOnText;
    }


    protected SessMultiKick convertToSessMultiKick(SessMultiKickEvent onText) {

        SessMultiKick sessOnText = new SessMultiKick();

        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.adminUid = onText.getAdminUid();
        sessOnText.kickedUids = onText.getKickedUids();
        return sessOnText;
    }

    protected ChannelKickoffInfo convertToSessionInfo(SessKickoffEvent onText) {
        ChannelKickoffInfo sessOnText = new ChannelKickoffInfo();
        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.topSid = onText.getTopSid();
        sessOnText.subSid = onText.getSubSid();
        sessOnText.adminUid = onText.getAdminUid();
        sessOnText.kickedUid = onText.getKickedUid();
        sessOnText.reason = onText.getReason();
        sessOnText.kickSeconds = onText.getKickSeconds();
        sessOnText.toSid = onText.getToSid();

        return sessOnText;
    }

    protected ChannelOneChatEvent convertToSessionKick(SessOneChatEvent onText) {
        ChannelOneChatEvent sessOnText = new ChannelOneChatEvent();

        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());
        sessOnText.fromUid = onText.getFromUid();
        sessOnText.toUid = onText.getToUid();
        sessOnText.text = onText.getText();


        return sessOnText;
    }

    protected SessionListInfo convertToSessionList(SessListEvent onText) {
        SessionListInfo sessOnText = new SessionListInfo();
        sessOnText.setTimestamp(onText.getTimestamp());
        sessOnText.setSeq(onText.getSeq());
        sessOnText.setEventType(onText.getEventType());

        sessOnText.topSid = onText.getTopSid();
        // An event with no items leaves items as null rather than an empty array. Readers must
        // handle null.
        if (onText.getItems().size() > 0) {
            sessOnText.items = new TlvReader[onText.getItems().size()];
            for (int i = 0; i < onText.getItems().size(); i++) {
                sessOnText.items[i] =
                        convertToSessionItem((UserInfoItem) onText.getItems().get(i));
            }
        }


        return sessOnText;
    }


    protected TlvReader convertToSessionItem(UserInfoItem record) {
        TlvReader sessOnTextInfo = new TlvReader();

        sessOnTextInfo.intValues = record.getIntValues();
        sessOnTextInfo.bytesValues = record.getBytesValues();

        return sessOnTextInfo;
    }

    @Override
    public String getRecommend() {
        // The result falls back to "0" when extendInfo is absent, the key is missing, or the value
        // is null or empty. The key is read exactly as spelled.
        String recommend = "0";
        if (this.extendInfo != null) {
            if (this.extendInfo.containsKey("recommed")) {
                recommend = this.extendInfo.get("recommed");
            }
        }
        if (TextUtils.isEmpty(recommend)) {
            recommend = "0";
        }
        return recommend;
    }

    @Override
    public String getToken() {
        // The same "0" fallback applies as for the recommend value.
        String token = "0";
        if (this.extendInfo != null) {
            if (this.extendInfo.containsKey("token")) {
                token = this.extendInfo.get("token");
            }
        }
        if (TextUtils.isEmpty(token)) {
            token = "0";
        }
        return token;
    }

    @Override
    public void reqUserPermissions2(long sid, long uid) {
        YyLiveSdk.SdkChannelApi.getInstance().reqUserPermissions(sid, uid);
        Logger2.info("ChannelLinkCoreImp", "getUserPerm topSid = " + sid + " uid = " + uid);
    }

    @Override
    public void reqMicInvitedChorus(long sid, long chorusUid, long modUid) {
        YyLiveSdk.SdkChannelApi.getInstance().reqMicInvited(chorusUid, modUid, sid, true);
        Logger2.info("ChannelLinkCoreImp",
                "micInviteModChorusMic topSid:" + sid + ", inviteeUid:" + chorusUid + ", invitedUid:" + modUid);
    }

    @Override
    public void reqMicInviteCancel(long sid, long chorusUid, long modUid) {
        YyLiveSdk.SdkChannelApi.getInstance().reqMicInvited(chorusUid, modUid, sid, false);
    }
    @Override
    public String getHomeClickToken(){
        // Unlike getToken and getRecommend, this returns null when extendInfo is absent or the key
        // is missing.
        return extendInfo!=null?extendInfo.get("home_click_token"):null;
    }

    // 根据免流服务的健康状态设置媒体传输的服务类型
    private void resetServiceType() {
        IFreeDataServiceCore freeDataServiceCore = (IFreeDataServiceCore)ICoreManagerBase.getCore(
                IFreeDataServiceCore.class);

        // A healthy free-data service selects type 4. Any other state selects 0.
        int serviceType = 0;
        if (freeDataServiceCore.isHealth()) {
            serviceType = 4;
        }

        MediaEngine.Instance.getInstance().setServiceType(serviceType);

        Logger2.info("ChannelLinkCoreImp", "resetServiceType, health: %b, serviceType: %d", freeDataServiceCore.isHealth(), serviceType);
    }

    @CoreEvent(coreClientCls = IFreeDataServiceCallback.class)
    public void onHealthChanged(boolean health) {
        // Every health change re-applies the service type, so the media engine follows the latest
        // state.
        resetServiceType();
    }

    private static class ChannelLinkPref extends SharedPref {
        private static volatile ChannelLinkPref instance;

        private ChannelLinkPref(SharedPreferences sp) {
            super(sp);
        }

        /**
         * One instance is created per process, backed by the private preferences file
         * "ChannelLinkPref".
         */
        private static synchronized ChannelLinkPref getInstance() {
            if (instance == null) {
                synchronized (ChannelLinkPref.class) {
                    if (instance == null) {
                        instance = new ChannelLinkPref(AppConfig.getInstance().getAppContext().getSharedPreferences("ChannelLinkPref", Context.MODE_PRIVATE));
                    }
                }
            }
            return instance;
        }
    }

    public class LoginAccountChangedTask implements Runnable {
        long newUid;
        long oldUid;

        /**
         * The argument order is old uid first, then new uid. The fields are assigned crosswise to
         * match.
         */
        public LoginAccountChangedTask(long uid, long uid1) {
            newUid = uid1;
            oldUid = uid;
        }

        @Override
        public void run() {
            // 条件不满足时每秒重试一次
            if (isReleased || loginRetryCount > 3) {
                loginRetryCount++;
                mainHandler.postDelayed(this, 1000);
                return;
            }
            loginRetryCount = 0;

            ChannelLinkAccountChanged channelLinkAccountChanged;
            final IMobileLiveCore mobileLiveCore = (IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class);
            // The mobile live host case wins over the template-based lookup.
            if(mobileLiveCore.isMobileLiveHost()){
                channelLinkAccountChanged = new MobileLiveHostAccountChanged();
            }else{
                // The handler is picked from mTemplateId when the task runs, not when it was
                // posted. A template change in between therefore decides which handler gets the
                // event.
                channelLinkAccountChanged = ChannelLinkAccountChangedManager.getAccountChanged(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(mTemplateId));
            }
            Logger2.info("ChannelLinkCoreImp", "onLoginAccountChangedRunnable onLoginAccountChanged oldUid = " + oldUid + " newUid " + newUid + " mTemplateId = " + mTemplateId + " channelLinkAccountChanged = " + channelLinkAccountChanged);
            // If no handler is found, nothing happens beyond the log line.
            if (channelLinkAccountChanged != null){
                channelLinkAccountChanged.onLoginAccountChanged(oldUid, newUid);
            }
        }
    }

    public class KickOffTask implements Runnable {
        byte[] reasonBytes;
        int reasonCode;

        public KickOffTask(byte[] reason, int code) {
            this.reasonBytes = reason;
            this.reasonCode = code;
        }

        @Override
        public void run() {
            // 条件不满足时每秒重试一次
            if (isReleased || kickOffRetryCount > 3) {
                kickOffRetryCount++;
                mainHandler.postDelayed(this, 1000);
                return;
            }
            kickOffRetryCount = 0;
            // The handler is picked from mTemplateId at run time. If no handler is registered for
            // that type, the event is only logged.
            ChannelLinkKickOff channelLinkKickOff = ChannelLinkUserKickOffManager.getKickOff(LinkChannelConstants.getLinkChannelTypeOrdinalFromTemplateId(mTemplateId));
            Logger2.info("ChannelLinkCoreImp", "onLoginKickOffRunnable onKickOff strReason = " + Arrays.toString(reasonBytes) + " uReason " + reasonCode + " mTemplateId = " + mTemplateId + " channelLinkKickOff = " + channelLinkKickOff);
            if (channelLinkKickOff != null ){
                channelLinkKickOff.channelLinkKickOff(reasonBytes, reasonCode);
            }
        }
    }
}
