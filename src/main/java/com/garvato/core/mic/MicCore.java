/*
 * Tracks whether the logged-in user has reached the head of the channel mic queue. Using the
 * turn-authorization info held by AnchorLunMaiAuthCore2, it tells IMicClient listeners once per
 * turn whether that user may go on air. Queue updates, mic adds, auth responses and a delayed
 * recheck after start-live all lead into checkAnchorLunMaiAuth, which relies on currentFirstMicUid
 * to avoid repeating a notice. A clock event separately warns the user in the second slot once. It
 * also merges user-info replies into a shared map and passes video queries to the media core.
 */
package com.garvato.core.mic;

import android.os.Looper;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthClient;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthCore2;
import com.garvato.core.anchorlunmaiauth.AnchorLunMaiAuthInfo;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.IChannelMicStateClient;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as a core client in its constructor so the annotated event methods run; turn state is
 * reset when the channel is left.
 */
public class MicCore extends AbstractBaseCore implements IMicUserInfoCore {

    /**
     * Head-of-queue uid for which an auth notice was last sent; 0 means none, so the next
     * qualifying check announces again.
     */
    private long currentFirstMicUid; /*第一麦现在id*/

    /**
     * Second-slot uid already shown the upcoming-turn tip, so later clock events for the same user
     * stay silent; cleared only by resetMicState.
     */
    private long secondMicUid; /*第二紫麦id*/

    /**
     * Bound to the main looper, so the delayed recheck runs on the UI thread.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper());

    /**
     * Created on the first start-live check and reused, which lets removeCallbacks cancel a
     * pending run by identity.
     */
    private Runnable startLiveCheckTask;

    /**
     * Accumulates info from every successful user-info reply; entries are removed only when the
     * channel is left.
     */
    private HashMap<Long, UserInfo> micUserInfoMap = new HashMap<Long, UserInfo>();

    private IChannelLinkCore channelLinkCore;

    /**
     * Lazily caches the channel link core; a null result is not cached, so the lookup is retried
     * on the next call.
     */
    private IChannelLinkCore getChannelLinkCore() {
        if (channelLinkCore == null) {
            channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        }
        return channelLinkCore;
    }

    /**
     * Registers with the core manager so the annotated event methods below receive notifications.
     */
    public MicCore(){
        ICoreManagerBase.addClient(this);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micUids, long ts, long oldTs, boolean forceUpdate) {

        // Clears the per-turn marker when the user is logged out, the queue is empty, or someone
        // else heads it, so a later return to the head is announced afresh. Example: queue [7, 42]
        // with login uid 42 resets it to 0, while queue [42, 7] keeps it.
        if (!LoginUtil.isLogined() ||
                (micUids == null || micUids.size() == 0) ||
                (LoginUtil.isLogined() && micUids.size() > 0 && micUids.get(0) != LoginUtil.getUid())) {
            Logger2.info(this, "updateCurrentChannelMicQueue currentFirstMicUid reset 0");
            currentFirstMicUid = 0;
        }
        if (!LoginUtil.isLogined() || micUids == null || micUids.size() <= 0) {
            return;
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "updateCurrentChannelMicQueue = " + micUids.size());
        }
        // Only reached with a logged-in user and a non-empty queue.
        checkAnchorLunMaiAuth(micUids);
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void checkLunMaiStartLive() {
        Logger2.info(this, "checkLunMaiStartLive");
        // Cleared so the delayed check is not skipped by the duplicate-turn guard.
        currentFirstMicUid = 0;
        // Cancels any pending check, so repeated start events within 3 seconds lead to a single
        // run 3000 ms after the last one.
        if (startLiveCheckTask != null) {
            handler.removeCallbacks(startLiveCheckTask);
        }
        if (startLiveCheckTask == null) {
            startLiveCheckTask = new Runnable() {
                @Override
                public void run() {
                    // Reads the queue when it runs rather than capturing it now, so it sees the
                    // state after the delay.
                    checkAnchorLunMaiAuth(ICoreManagerBase.getChannelLinkCore().getCurrentChannelMicQueue());
                }
            };
        }
        handler.postDelayed(startLiveCheckTask, 3000);
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateFirstAddMic(ChannelInfo ci, long uid) {
        Logger2.info(this, "channelMicStateFirstAddMic = " + uid );
        if(!LoginUtil.isLogined()){
            return;
        }
        long ownerId = LoginUtil.getUid();

        // Only the logged-in user's own mic add triggers an auth request for the current top and
        // sub channel ids.
        if(uid == ownerId){
            long sid = getChannelLinkCore().getCurrentChannelInfo().topSid;
            long ssid = getChannelLinkCore().getCurrentChannelInfo().subSid;
            ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).requestAnchorLunMaiAuth(ownerId, sid, ssid, true);
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateDragAddMic(ChannelInfo ci, long uid, long admin) {
        Logger2.info(this, "channelMicStateDragAddMic = " + uid + " adminUid " + admin );
        if(!LoginUtil.isLogined()){
            return;
        }
        long ownerId = LoginUtil.getUid();

        if(uid == ownerId) {
            long sid = getChannelLinkCore().getCurrentChannelInfo().topSid;
            long ssid = getChannelLinkCore().getCurrentChannelInfo().subSid;
            ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).requestAnchorLunMaiAuth(ownerId, sid, ssid, true);
            // Without a context the tip is skipped, but the auth request above has already been
            // sent.
            if (getContext() != null) {
                String tipText = getContext().getResources().getString(R.string.pull_mic_tips);
                notifyClients(IMicClient.class, "notifyAnchorImMediateOPlayer", tipText);
            }
        }
    }


    /**
     * 检查轮麦授权
     * @param micUids
     */
    private void checkAnchorLunMaiAuth(List<Long> micUids){
        // Proceeds only when the logged-in user heads the queue and that head differs from
        // currentFirstMicUid, so each turn is announced at most once. Example: queue [42, 9],
        // login 42, marker 0 proceeds; a second update with [42, 9] returns early.
        long ownerId = LoginUtil.getUid();

        if(!LoginUtil.isLogined() ||
                getChannelLinkCore() == null ||
                getChannelLinkCore().getCurrentChannelInfo() == null ||
                micUids == null ||
                micUids.size() <= 0 ||
                !micUids.contains(ownerId) ||
                micUids.get(0) != ownerId ||
                currentFirstMicUid ==  micUids.get(0)
                ){
            return;
        }

        long sid = getChannelLinkCore().getCurrentChannelInfo().topSid;
        long ssid = getChannelLinkCore().getCurrentChannelInfo().subSid;
        AnchorLunMaiAuthInfo authInfo = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).getAnchorLunMaiAuthInfo(ownerId, sid, ssid);
        // Available auth announces with a final flag of true, unavailable auth with false; any
        // other state, including null info, leaves the marker unchanged so a later event can
        // retry.
        if(authInfo != null && authInfo.anchorLunMaiAuthAvailable()){
            boolean isLoginUserMobileLive = ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive();
            Logger2.info(this, "updateOnAnchorLunMaiAuth notifyAnchorAuthTurnInfo anchorLunMaiAuth =" +
                    authInfo + "isLoginUserMobileLive = " + isLoginUserMobileLive);
            // The marker is set even for mobile-live users, who get no notification, so the same
            // turn is not checked again.
            currentFirstMicUid = micUids.get(0);
            /**
             *主播显示以下信息
             */
            if (!isLoginUserMobileLive) {
                notifyClients(IMicClient.class, "notifyAnchorAuthTurnInfo", null, null,
                        null, null, null, false, getChannelLinkCore().getCurrentChannelInfo().topSid,
                        getChannelLinkCore().getCurrentChannelInfo().subSid, authInfo.ctype, true);
            }
        } else if(authInfo != null && authInfo.anchorLunMaiAuthUnAvailable()){
            boolean isLoginUserMobileLive = ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive();
            Logger2.info(this, "updateOnAnchorLunMaiAuth notifyAnchorAuthTurnInfo anchorLunMaiAuth =" +
                    authInfo + "isLoginUserMobileLive = " + isLoginUserMobileLive);
            currentFirstMicUid = micUids.get(0);
            /**
             * 主播显示下麦授权信息
             */
            if (!isLoginUserMobileLive) {
                notifyClients(IMicClient.class, "notifyAnchorAuthTurnInfo", null, null,
                        null, null, null, false, getChannelLinkCore().getCurrentChannelInfo().topSid,
                        getChannelLinkCore().getCurrentChannelInfo().subSid, authInfo.ctype, false);
            }
        }
    }

    @CoreEvent(coreClientClass = AnchorLunMaiAuthClient.class)
    public void onAnchorLunMaiAuth(boolean isSucceed, AnchorLunMaiAuthInfo authInfo, boolean isLunMaiAuth) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onAnchorLunMaiAuth isAuth = " + isLunMaiAuth + " success= " + isSucceed + "  authInfo = " +
                    authInfo + " isLoginUserMobileLive = " + ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive());
        }

        // Only turn-authorization responses for users not in mobile live prompt a recheck.
        if (!isLunMaiAuth || ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive()) {
            return;
        }

        if (LoginUtil.isLogined() && ICoreManagerBase.getChannelLinkCore().getCurrentChannelMicQueue() != null && ICoreManagerBase.getChannelLinkCore().getCurrentChannelMicQueue().size() > 0) {
            Logger2.info(this, "onAnchorLunMaiAuth updateOnAnchorLunMaiAuth  success= " + isSucceed + "  authInfo = " +
                    authInfo + " micList = " + ICoreManagerBase.getChannelLinkCore().getCurrentChannelMicQueue().size());
            // Rechecks against the current queue, so the duplicate-turn guard still applies.
            checkAnchorLunMaiAuth(ICoreManagerBase.getChannelLinkCore().getCurrentChannelMicQueue());
        }
    }

    @CoreEvent(coreClientClass = IChannelMicStateClient.class)
    public void channelMicStateFirstMicUpdateClock(ChannelInfo ci, long clock) {
        List<Long> temp = ICoreManagerBase.getChannelLinkCore().getCurrentChannelMicQueue();
        // Needs at least two entries because the tip is for the user in the second slot.
        if(temp == null || temp.size() < 2){
            return;
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "channelMicStateFirstMicUpdateClock1 interval =" + clock);
        }
        // Fires only while the clock value lies in 1..60 and the logged-in user is second; for
        // example 45 qualifies, while 0 or 61 does not.
        if (temp.get(1) == LoginUtil.getUid() && clock <= 60 && clock > 0) {
            long ownerId = LoginUtil.getUid();
            long sid = getChannelLinkCore().getCurrentChannelInfo().topSid;
            long ssid = getChannelLinkCore().getCurrentChannelInfo().subSid;
            AnchorLunMaiAuthInfo authInfo = ICoreManagerBase.getCore(AnchorLunMaiAuthCore2.class).getAnchorLunMaiAuthInfo(ownerId, sid, ssid);
            // Comparing with secondMicUid makes the tip appear once per user reaching the second
            // slot; later events with the same uid do nothing.
            if (secondMicUid != temp.get(1) && authInfo != null && authInfo.anchorLunMaiAuthAvailable()) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "channelMicStateFirstMicUpdateClock3 interval =" + clock);
                }
                /**
                 * C2提示
                 */
                if (getContext() != null) {
                    String tipText = getContext().getResources().getString(R.string.mic_tips);
                    notifyClients(IMicClient.class, "notifyAnchorImMediateOPlayer", tipText);
                }
                // Recorded even when there is no context, so a missing context does not cause a
                // repeat later.
                secondMicUid = temp.get(1);
            }
        }
    }


    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channel) {
        // Resets the turn markers and cancels the pending check before dropping the cached user
        // info.
        resetMicState();
        micUserInfoMap.clear();
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestBasicUserInfo(List<Long> userId, List<UserInfo> infos, boolean error, CoreError coreError, String ctx) {
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onRequestBasicUserInfo " + userId.size() + "    " + infos.size() + "  ctx =  " + ctx);
        }
        // Failed replies are ignored, and every successful reply is merged whatever its ctx; infos
        // needs an entry for each index of userId, otherwise get(i) throws.
        if(!error) {
            for (int i = 0; i < userId.size(); i++) {
                micUserInfoMap.put(userId.get(i), infos.get(i));
            }
            // Sends the whole accumulated map, not just this batch.
            notifyClients(IMicClient.class, "onMicOderLineUserInfo", micUserInfoMap);
        }
    }
    @Override
    public void resetMicState() {
        currentFirstMicUid = 0;
        secondMicUid = 0;
        // Cancels a pending delayed check so it cannot announce after the reset.
        if (startLiveCheckTask != null) {
            handler.removeCallbacks(startLiveCheckTask);
        }
    }

    @Override
    public Map<Long, UserInfo> getMicUserInfoMap() {
        // Returns the field itself, so callers see later merges and the clear when the channel is
        // left.
        return micUserInfoMap;

    }

    @Override
    public long getFirstLianmaiUid() {
        // This and the next three getters delegate to the media core and keep no state here.
        return ICoreManagerBase.getMediaCore().getFirstLianmaiUid();
    }

    @Override
    public long getSecondLianmaiUid() {
        return ICoreManagerBase.getMediaCore().getSecondLianmaiUid();
    }

    @Override
    public long getVideoId() {
        return ICoreManagerBase.getMediaCore().getVideoId();
    }

    @Override
    public int getVideoAppId() {
        return ICoreManagerBase.getMediaCore().getVideoAppId();
    }
}
