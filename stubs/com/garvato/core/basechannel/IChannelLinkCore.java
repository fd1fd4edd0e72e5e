// Stand-in for the host framework's channel-link core interface; the plug-in's ChannelLinkCoreImp implements it.
package com.garvato.core.basechannel;

import com.yy.mobile.ui.subscribebroadcast.SubscribeMessage;

import android.support.v4.util.LongSparseArray;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;
import com.garvato.core.IBaseCore;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelAdminListInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.ChannelUserInfo;
import com.garvato.core.channellink.ChannelSendRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The channel the user is in: join and leave, its state, sub-channels, mic queue, roles and text.
 * Callers reach several operations under other names; those are the default methods.
 */
public interface IChannelLinkCore extends IBaseCore {

    void joinChannelNoPassword(long topSid, long subSid, String templateId, String from, HashMap<String, String> extendInfo);

    void joinChannelWithTemplate(long topSid, long subSid, String pwd, String templateId, String from, HashMap<String, String> extendInfo);

    void joinChannelByKick(long topSid, long subSid, SessMultiKick multiKick, String templateId, String from, HashMap<String, String> extendInfo);

    void leaveChannel();

    ChannelState getChannelState();

    ChannelInfo getCurrentChannelInfo();

    List<ChannelInfo> getChannelInfoList();

    void requestChannelInfoList();

    String getTemplateId();

    HashMap<String, String> getExtendInfo();

    String getToken();

    String getExtraTag();

    long getPreTopSid();

    long getPreSubSid();

    ChannelLoginUserPowerInfo getUserPowerInfo();

    ChannelAdminListInfo getAdminListInfo();

    AdminInfo getAdminInfo(long uid);

    LongSparseArray<AdminInfo> getManagerAdmins();

    boolean isOw();

    boolean hasChannelVp();

    boolean isPolice();

    List<Long> getChannelSidList();

    LongSparseArray<Long> getUserRoleCache();

    long getCurrentMicUid();

    long getInTopMicInterval();

    ArrayList<Long> getChannelUids();

    int getOnlineCount(long topSid);

    TreeMap<Long, Integer> getOnlineCounts();

    boolean isMicOpened();

    void openMic();

    void closeMic();

    void requestMicJoin();

    void requestMicLeave();

    void requestMicInvite(long userId);

    void requestKickOffMic(long uid);

    void inviteChorusMic(long micUid, boolean isOK);

    void sendMessage(ChannelSendRequest req);

    void appendChannelMessage(ChannelMessage message);

    /** A private chat line to another user of the channel. */
    void sendChannelOneChat(SessOneChat req);

    void requestChannelUserInfo(long channelUid);

    void requestChannelUserInfos(List<Long> channelUids);

    void setUserChannelRole(long sid, long sessionId, long uid, int type, int role);

    void forbidUser(long topSid, long operUid, boolean forbidden, long uid, byte[] reason);

    void requestForbidText(long topSid, long subSid, int type);

    void requestSubChannelForbiddenList(long topSid, long subSid);

    void requestUserStructByPos(long topSid, long subSid, int startPos);

    void requestMicStatus(boolean isDisableState);

    void subscribeChannelOnlineStat(long topSid, boolean subscribe);

    LongSparseArray<ChannelUserInfo> getChannelDataCache();

    ChannelUserInfo getChannelUserInfo(Long uid);

    void addScreenCapUid(long uid);

    void removeScreenCapUid(long uid);

    void setCurrentUid(long uid);

    void setCurrentUid(long uid, boolean fromChannel);

    void setStopFlag(boolean stop);

    default void joinChannel(long topSid, long subSid, String templateId, String from, HashMap<String, String> extendInfo) {
        joinChannelNoPassword(topSid, subSid, templateId, from, extendInfo);
    }

    default void joinChannel(long topSid, long subSid, String pwd, String templateId, String from, HashMap<String, String> extendInfo) {
        joinChannelWithTemplate(topSid, subSid, pwd, templateId, from, extendInfo);
    }

    default void joinChannelWithPassword(long topSid, long subSid, String pwd, String templateId, String from, HashMap<String, String> extendInfo) {
        joinChannelWithTemplate(topSid, subSid, pwd, templateId, from, extendInfo);
    }

    default void rejoinAfterKick(long topSid, long subSid, SessMultiKick multiKick, String templateId, String from, HashMap<String, String> extendInfo) {
        joinChannelByKick(topSid, subSid, multiKick, templateId, from, extendInfo);
    }

    default void leaveCurrentChannel() {
        leaveChannel();
    }

    default void backToLobby() {
        leaveChannel();
    }

    default void releaseLiveResources() {
        leaveChannel();
    }

    default void resetChannelLink() {
        leaveChannel();
    }

    default void resetChannelState() {
        leaveChannel();
    }

    default ChannelState channelState() {
        return getChannelState();
    }

    default ChannelState getCurrentState() {
        return getChannelState();
    }

    default boolean isChannelLinking() {
        return getChannelState() == ChannelState.Entering_Channel;
    }

    default boolean isChannelBusy() {
        return getChannelState() == ChannelState.Entering_Channel;
    }

    default ChannelInfo getChannelInfo() {
        return getCurrentChannelInfo();
    }

    default ChannelInfo getCurrentChannel() {
        return getCurrentChannelInfo();
    }

    default ChannelInfo getCurrentTopChannelInfo() {
        return getCurrentChannelInfo();
    }

    default List<ChannelInfo> getCurrentChannelInfoList() {
        return getChannelInfoList();
    }

    default void requestCurrentChannelInfoList() {
        requestChannelInfoList();
    }

    default long getCurrentSid() {
        return getCurrentChannelInfo().topSid;
    }

    default long getChannelSid() {
        return getCurrentChannelInfo().topSid;
    }

    default long getCurrentChannelId() {
        return getCurrentChannelInfo().topSid;
    }

    default long getLinkedChannelId() {
        return getCurrentChannelInfo().topSid;
    }

    default long getCurrentSubSid() {
        return getCurrentChannelInfo().subSid;
    }

    default long getCurrentSubChannelId() {
        return getCurrentChannelInfo().subSid;
    }

    default long getPreSid() {
        return getPreTopSid();
    }

    default String getCurrentTplType() {
        return getTemplateId();
    }

    default String getMsgSendType() {
        return getTemplateId();
    }

    default String getJoinSource() {
        return getTemplateId();
    }

    default String getFromKey() {
        return getTemplateId();
    }

    default HashMap<String, String> getJoinExtra() {
        return getExtendInfo();
    }

    default HashMap<String, String> getExtraParams() {
        return getExtendInfo();
    }

    default HashMap<String, String> getTemplateExtra() {
        return getExtendInfo();
    }

    default String getSuggToken() {
        return getToken();
    }

    default String getSuggestToken() {
        return getToken();
    }

    default String getTimestamp() {
        return getExtraTag();
    }

    default boolean isMobileLive() {
        LinkChannelConstants.LinkChannelType type = LinkChannelConstants.getLinkChannelTypeFromTemplateId(getTemplateId());
        return type == LinkChannelConstants.LinkChannelType.MOBILE_LIVE || type == LinkChannelConstants.LinkChannelType.MOBILE_LIVE_HOST;
    }

    default long getCurrentTopMicId() {
        return getCurrentMicUid();
    }

    default long getCurrentTopMicUid() {
        return getCurrentMicUid();
    }

    default long getTopMicId() {
        return getCurrentMicUid();
    }

    default long getTopMicUid() {
        return getCurrentMicUid();
    }

    default long getFirstMicUid() {
        return getCurrentMicUid();
    }

    default long getCurrentAnchorUid() {
        return getCurrentMicUid();
    }

    default long getAnchorUid() {
        return getCurrentMicUid();
    }

    default long getAnchorId() {
        return getCurrentMicUid();
    }

    default long getTopAnchorUid() {
        return getCurrentMicUid();
    }

    default long getPresenterUid() {
        return getCurrentMicUid();
    }

    default long getOwnerUid() {
        return getCurrentMicUid();
    }

    default long getUid() {
        return getCurrentMicUid();
    }

    default String getTreasureLoveId() {
        return String.valueOf(getCurrentMicUid());
    }

    default long getFirstMicTime() {
        return getInTopMicInterval();
    }

    /** The uid on the top mic (the room's anchor): red packets go to it, 0 when the mic is empty. */
    default long getCurrentUid() {
        return getCurrentTopMicId();
    }

    default long getMyUid() {
        return LoginUtil.getUid();
    }

    default List<Long> getCurrentChannelMicQueue() {
        return getChannelSidList();
    }

    default List<Long> getCurrentMicQueue() {
        return getChannelSidList();
    }

    default List<Long> getMicQueue() {
        return getChannelSidList();
    }

    default List<Long> getMicList() {
        return getChannelSidList();
    }

    default List<Long> getMicUids() {
        return getChannelSidList();
    }

    default List<Long> getOnMicUids() {
        return getChannelSidList();
    }

    default List<Long> getMiceQueueUsers() {
        return getChannelSidList();
    }

    default List<Long> getMicUsers() {
        return getChannelSidList();
    }

    default List<Long> getChannelUsers() {
        return getChannelSidList();
    }

    default List<Long> getCurrentMicInfo() {
        return getChannelSidList().isEmpty() ? null : getChannelSidList();
    }

    default boolean isMicInList(long uid) {
        return getChannelSidList().contains(uid);
    }

    default LongSparseArray<Long> getMultiMicList() {
        return getUserRoleCache();
    }

    default boolean isMultiMicOpen() {
        return getUserRoleCache().size() > 0;
    }

    default boolean isMultiMicEnabled() {
        return getUserRoleCache().size() > 0;
    }

    default boolean isChannelAdminMicMode() {
        return getCurrentChannelInfo().channelMode == ChannelInfo.ChannelMode.ADMIN_Mode;
    }

    /** The mic queue's listen mode: 0, the normal one, in which a user on the queue may leave it. */
    default int getMicListenMode() {
        return 0;
    }

    default ChannelAdminListInfo getChannelAdminListInfo() {
        return getAdminListInfo();
    }

    default ChannelAdminListInfo getCurrentChannelAdminListInfo() {
        return getAdminListInfo();
    }

    default AdminInfo getChannelAdmin(long uid) {
        return getAdminInfo(uid);
    }

    default LongSparseArray<AdminInfo> getAdminList() {
        return getManagerAdmins();
    }

    default List<Long> getManagerUids() {
        return getAdminListInfo().channelAdminList;
    }

    default ChannelLoginUserPowerInfo getCurrentUserPowerInfo() {
        return getUserPowerInfo();
    }

    default ChannelLoginUserPowerInfo getChannelLoginUserPowerInfo() {
        return getUserPowerInfo();
    }

    default ChannelLoginUserPowerInfo getCurrentChannelLoginUserPowerInfo() {
        return getUserPowerInfo();
    }

    default ChannelLoginUserPowerInfo getChannelMemberInfo() {
        return getUserPowerInfo();
    }

    default ChannelLoginUserPowerInfo getChannelPermission() {
        return getUserPowerInfo();
    }

    default ChannelLoginUserPowerInfo getChannelUserCore() {
        return getUserPowerInfo();
    }

    default ChannelLoginUserPowerInfo getChannelRoles() {
        return getUserPowerInfo();
    }

    default ChannelLoginUserPowerInfo getRolesCore() {
        return getUserPowerInfo();
    }

    default ChannelLoginUserPowerInfo getChannelAdminHelper() {
        return getUserPowerInfo();
    }

    default int getCurrentRole() {
        ChannelInfo info = getCurrentChannelInfo();
        return getUserPowerInfo().getRole(info.topSid, info.subSid);
    }

    default boolean isChannelOW() {
        return isOw();
    }

    default boolean isOwner() {
        return isOw();
    }

    default boolean isChannelOwner() {
        return isOw();
    }

    default boolean isChannelVP() {
        return hasChannelVp();
    }

    default boolean isChannelAdmin() {
        ChannelInfo info = getCurrentChannelInfo();
        return getUserPowerInfo().isChannelAdmin(info.topSid, info.subSid);
    }

    default boolean isAdmin() {
        return isChannelAdmin();
    }

    default boolean isManager() {
        return isChannelAdmin();
    }

    default boolean isChannelManager() {
        return isChannelAdmin();
    }

    default boolean isLiveRoomSettingAllowed() {
        return isChannelAdmin();
    }

    default boolean isCancelLiveRoomAllowed() {
        return isChannelAdmin();
    }

    default boolean isChannelPolice() {
        return isPolice();
    }

    default boolean isChannelPoliceUser() {
        return isPolice();
    }

    default boolean isUserPoliceLimited() {
        return getUserPowerInfo().disableText;
    }

    default boolean isForbiddenByChannelPolice() {
        return getUserPowerInfo().disableVoice;
    }

    default boolean isForbidSpeaking() {
        return getUserPowerInfo().disableVoice;
    }

    default boolean isSendForbidden() {
        return getUserPowerInfo().disableText;
    }

    default ArrayList<Long> getForbiddenUids() {
        return getChannelUids();
    }

    default ArrayList<Long> getForbiddenUserIds() {
        return getChannelUids();
    }

    default ArrayList<Long> getTempBannUsers() {
        return getChannelUids();
    }

    default ArrayList<Long> getBlockedUids() {
        return getChannelUids();
    }

    default ArrayList<Long> getKeyList() {
        return getChannelUids();
    }

    default int getChannelOnlineCount(long subSid) {
        return getOnlineCount(subSid);
    }

    default int getOnlineAudienceCount(long subSid) {
        return getOnlineCount(subSid);
    }

    default int getOnlineAudienceNum(long subSid) {
        return getOnlineCount(subSid);
    }

    default int getOnlineNum(long subSid) {
        return getOnlineCount(subSid);
    }

    default int getOnlineNums(long subSid) {
        return getOnlineCount(subSid);
    }

    default int getSubOnlineCount(long subSid) {
        return getOnlineCount(subSid);
    }

    default boolean isMicOpen() {
        return isMicOpened();
    }

    default boolean isSpeaking() {
        return isMicOpened();
    }

    default void startSpeaking() {
        openMic();
    }

    default void openMicrophone() {
        openMic();
    }

    default void applySpeak() {
        openMic();
    }

    default void updateMicState(boolean open) {
        if (open) {
            openMic();
        } else {
            closeMic();
        }
    }

    default void stopSpeaking() {
        closeMic();
    }

    default void closeMicrophone() {
        closeMic();
    }

    default void releaseSpeak() {
        closeMic();
    }

    default void joinMicQueue() {
        requestMicJoin();
    }

    default void leaveMicQueue() {
        requestMicLeave();
    }

    default void addMic(long uid) {
        requestMicInvite(uid);
    }

    default void upMic(long uid) {
        requestMicInvite(uid);
    }

    default void requestMicTuoren(long uid) {
        requestMicInvite(uid);
    }

    default void dragAddMic(long uid) {
        requestMicInvite(uid);
    }

    default void removeMic(long uid) {
        requestKickOffMic(uid);
    }

    default void removeFromMic(long uid) {
        requestKickOffMic(uid);
    }

    default void replyMicInvite(long micUid, boolean isOK) {
        inviteChorusMic(micUid, isOK);
    }

    default void sendRequest(ChannelSendRequest req) {
        sendMessage(req);
    }

    default void addChannelMessage(ChannelMessage message) {
        appendChannelMessage(message);
    }

    default void addLocalMessage(ChannelMessage message) {
        appendChannelMessage(message);
    }

    default void publishNotice(ChannelMessage message) {
        appendChannelMessage(message);
    }

    default void sendChinneMessage(ChannelMessage message) {
        appendChannelMessage(message);
    }

    default void requestUserInfo(long uid) {
        requestChannelUserInfo(uid);
    }

    default void fetchUserInfos(List<Long> uids) {
        requestChannelUserInfos(uids);
    }

    default void setUserRole(int topSid, int subSid, long uid, int type, int role) {
        setUserChannelRole(topSid, subSid, uid, type, role);
    }

    default void changeUserTextForbidden(long topSid, long operUid, boolean forbidden, long uid, byte[] reason) {
        forbidUser(topSid, operUid, forbidden, uid, reason);
    }

    default void setForbidSpeech(long topSid, long operUid, boolean forbidden, long uid, byte[] reason) {
        forbidUser(topSid, operUid, forbidden, uid, reason);
    }

    default void setForbidden(long topSid, long operUid, boolean forbidden, long uid, byte[] reason) {
        forbidUser(topSid, operUid, forbidden, uid, reason);
    }

    default void setDisableAllText(long topSid, long subSid, int type) {
        requestForbidText(topSid, subSid, type);
    }

    default void requestForbiddenUsersList(long topSid, long subSid) {
        requestSubChannelForbiddenList(topSid, subSid);
    }

    default void queryOnlineUserList(long topSid, long subSid, int count) {
        requestUserStructByPos(topSid, subSid, 0);
    }

    default void queryChannelDetail(long topSid, boolean refresh) {
        requestChannelInfoList();
    }

    default void updateChannelSids(long topSid, long subSid) {
        subscribeChannelOnlineStat(topSid, true);
    }

    default void setMicQueueDisabled(boolean disabled) {
        requestMicStatus(disabled);
    }

    /** An anchor's broadcast speaks through the channel mic while it runs. */
    default void setMobileLiving(boolean living) {
        updateMicState(living);
    }

    default void clearMobileLiving() {
        closeMic();
    }

    default void joinChannelWithKick(long topSid, long subSid, SessMultiKick multiKick, String templateId, String from, HashMap<String, String> extendInfo) {
        joinChannelByKick(topSid, subSid, multiKick, templateId, from, extendInfo);
    }

    default void sendChannelMessage(ChannelMessage message) {
        appendChannelMessage(message);
    }

    default AdminInfo getUserRole(long uid) {
        return getAdminInfo(uid);
    }

    default int getSubChannelUserCount(long subSid) {
        return getOnlineCount(subSid);
    }

    default ChannelInfo.ChannelType getChannelType() {
        return getCurrentChannelInfo().channelType;
    }

    default boolean hasChannelPower() {
        return isChannelAdmin();
    }

    default void setCardLevel(int topSid, int subSid, long uid, int type, int role) {
        setUserChannelRole(topSid, subSid, uid, type, role);
    }

    default AdminInfo getTempRole(long uid) {
        return getAdminInfo(uid);
    }

    default void addTempBannUser(long topSid, long subSid, boolean forbidden, long uid, byte[] reason) {
        forbidUser(topSid, LoginUtil.getUid(), forbidden, uid, reason);
    }

    default void kickMiceQueueUser(long uid) {
        requestKickOffMic(uid);
    }

    default void pushMiceQueueUser(long uid) {
        requestMicInvite(uid);
    }

    default void setAdminUser(int topSid, int subSid, long uid, int type, int role) {
        setUserChannelRole(topSid, subSid, uid, type, role);
    }

    default void appendChatMessage(SubscribeMessage message) {
        appendChannelMessage(message);
    }
}
